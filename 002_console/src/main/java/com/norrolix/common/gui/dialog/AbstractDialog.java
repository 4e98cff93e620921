package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Base dialog with a help button. The work behind OK goes in service(), which doService() runs
 * under a busy cursor.
 */
public abstract class AbstractDialog extends TrayDialog {

	public AbstractDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The style is the shell style; the dialog is application modal unless it asks for another
	 * modality.
	 */
	public AbstractDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle((style & (SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0 ? style : style | SWT.APPLICATION_MODAL);
	}

	@Override
	public void create() {
		super.create();
		afterCreate();
	}

	/**
	 * Called once the dialog's controls exist, before it opens.
	 */
	protected void afterCreate() {
	}

	/**
	 * The work of the dialog; failures are thrown.
	 */
	protected void service() {
	}

	/**
	 * Runs service() and returns what it threw, or null when it succeeded.
	 */
	protected Throwable doService() {
		final Throwable[] error = new Throwable[1];
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				try {
					service();
				} catch (Throwable t) {
					error[0] = t;
				}
			}
		});
		return error[0];
	}

	/**
	 * Focuses the first enabled, visible input control in the control, searching nested
	 * composites depth-first. Returns whether one took the focus.
	 */
	protected boolean setFocusControl(Control control) {
		if (!control.getEnabled() || !control.getVisible()) {
			return false;
		}
		if ((control instanceof Text && ((Text) control).getEditable())
				|| (control instanceof Combo && (control.getStyle() & SWT.READ_ONLY) == 0)
				|| (control instanceof CCombo && ((CCombo) control).getEditable()) || control instanceof StyledText
				|| control instanceof Spinner || control instanceof Table || control instanceof Tree) {
			return control.setFocus();
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (setFocusControl(child)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The OK button, once the button bar exists.
	 */
	protected Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	@Override
	public boolean isHelpAvailable() {
		return true;
	}
}
