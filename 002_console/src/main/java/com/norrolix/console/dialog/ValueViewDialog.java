/*
 * Displays a single string read-only in a bordered multi-line text box that fills the dialog. The
 * window is 450×300 with only an OK button and reports no help; the string comes from the
 * constructor.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ValueViewDialog extends AbstractDialog {
	private String text;
	
	public ValueViewDialog(Shell parent,String text) {
		super(parent);
		this.text = text;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.valueview.title"));
		newShell.setSize(450, 300);
		SWTUtility.centerShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		// This replaces the parent's layout with a single equal-width column, so the text box
		// takes the whole area.
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);
		// There is no SWT.WRAP or SWT.V_SCROLL, so long lines scroll sideways and are not wrapped.
		Text contentText = new Text(comp,SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL| SWT.BORDER);
		GridData gd = new GridData(SWT.FILL , SWT.FILL , true, true);
		contentText.setLayoutData(gd);
		// SWT's Text.setText rejects null, so the constructor's text must be non-null before the
		// dialog area is built.
		contentText.setText(text);
		return comp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		   // Only an OK button is created, marked as the default button, so Enter closes the
		   // dialog.
		   createButton(parent, IDialogConstants.OK_ID,Messages.getMessage("button.label.OK"), true); 
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
}
