/*
 * Dialog for registering a new instance from up to three ini paths: a required main ini file plus
 * optional dcr and dfs ini files, each typed in or picked with a browse button. On OK, the main
 * path must be non-empty and absolute. It is then parsed by Util.readIni into a fresh Instance,
 * which must yield an instance name. The optional paths must be absolute when they are filled in.
 * The instance is compared by ini path, ignoring case, with those from Util.getInstances, and only
 * a new one is written with Util.saveInstanceToXML before the dialog closes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddInstanceDialog extends AbstractDialog {
	private Text initPathText;
	private Text dcrIniPathText;
	private Text dfsIniPathText;
	/**
	 * Stays null until OK is pressed, and is set back to null when the ini path is already
	 * registered.
	 */
	private Instance instance;
	
	public AddInstanceDialog(Shell parentShell) {
		// Resizable, closable, titled and bordered; SWT.NONE adds no style bits.
		super(parentShell, SWT.NONE | SWT.RESIZE | SWT.CLOSE 
			| SWT.TITLE | SWT.BORDER);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed starting size that fits the three path rows with their 300-pixel width hints.
		newShell.setSize(450, 220);
		
		newShell.setText(Messages.getMessage("dialog.addinstance.title"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddInstance");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) rootContainer.getLayout();
		// Three columns give each row a label, a stretching text field and a browse button, so the
		// widgets below must be created in that order.
		layout.numColumns = 3;
		// init path
		Label initPathlabel = new Label(rootContainer, SWT.NONE);
		initPathlabel.setText(Messages.getMessage("dialog.addinstance.label.inipath"));
		
		initPathText = new Text(rootContainer, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		initPathText.setLayoutData(gridData);
		
		Button browseButton = new Button(rootContainer, SWT.PUSH);
		browseButton.setText(Messages.getMessage("file.browse"));
		// Open "File Dialog" dialog when the button is pressed
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				// The chooser opens in the Globals.DM_HOME directory and lists only *.ini files; a
				// cancelled chooser returns null and leaves the field unchanged.
				fileDialog.setFilterPath(Globals.DM_HOME + File.separator);
				fileDialog.setFilterNames(new String[] {Messages.getMessage("file.filter.ini")});
				fileDialog.setFilterExtensions(new String[] {"*.ini"});
				String fileName = fileDialog.open();
				if (fileName != null) {
					initPathText.setText(fileName);
				}
			}
		});
		setButtonLayoutData(browseButton);
		
		// dcrIni path
		Label dcrIniPathlabel = new Label(rootContainer, SWT.NONE);
		dcrIniPathlabel.setText(Messages.getMessage("console.dialog.addinstance.label.dcrInipath"));
		
		dcrIniPathText = new Text(rootContainer, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		dcrIniPathText.setLayoutData(gridData);
		
		Button browseDcrIniButton = new Button(rootContainer, SWT.PUSH);
		browseDcrIniButton.setText(Messages.getMessage("console.dialog.addinstance.button.browseDcrIni"));
		// Open "File Dialog" dialog when the button is pressed
		browseDcrIniButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterPath(Globals.DM_HOME + File.separator);
				fileDialog.setFilterNames(new String[] {Messages.getMessage("file.filter.ini")});
				fileDialog.setFilterExtensions(new String[] {"*.ini"});
				String fileName = fileDialog.open();
				if (fileName != null) {
					dcrIniPathText.setText(fileName);
				}
			}
		});
		setButtonLayoutData(browseDcrIniButton);

		// dfsIni path
		Label dfsIniPathlabel = new Label(rootContainer, SWT.NONE);
		dfsIniPathlabel.setText(Messages.getMessage("console.dialog.addinstance.label.dfsInipath"));

		dfsIniPathText = new Text(rootContainer, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		dfsIniPathText.setLayoutData(gridData);

		Button browseDfsIniButton = new Button(rootContainer, SWT.PUSH);
		browseDfsIniButton.setText(Messages.getMessage("console.dialog.addinstance.button.browseDfsIni"));
		// Open "File Dialog" dialog when the button is pressed
		browseDfsIniButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterPath(Globals.DM_HOME + File.separator);
				fileDialog.setFilterNames(new String[] {Messages.getMessage("file.filter.ini")});
				fileDialog.setFilterExtensions(new String[] {"*.ini"});
				String fileName = fileDialog.open();
				if (fileName != null) {
					dfsIniPathText.setText(fileName);
				}
			}
		});
		setButtonLayoutData(browseDfsIniButton);
		
		// Focus starts in the required main path field.
		initPathText.setFocus();
		
		return rootContainer;
	}

	/**
	 * Validates the ini paths and saves the new instance.
	 */
	protected void okPressed() {
		String iniPath = initPathText.getText();
		if (StringUtil.isEmpty(iniPath)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", iniPath), null);
			return;
		}
		File file = new File(iniPath);
		// Relative paths are rejected, e.g. "conf/a.ini", while "/opt/x/a.ini" passes; no
		// existence check happens here.
		if (!file.isAbsolute()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null);
			return;
		}

		instance = new Instance();
		// Any exception from Util.readIni ends OK handling with an error message and keeps the
		// dialog open.
		try {
			Util.readIni(iniPath, instance);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.error.getvalue.serviceFile", iniPath), null);
			return;
		}
		// An ini file that parses but yields no instance name is refused.
		if (StringUtil.isEmpty(instance.getInstanceName())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.instance.ini"), null);
			return;
		}
		instance.setIniPath(iniPath);

		// check dcrIni
		String dcrIniPath = dcrIniPathText.getText();
		// The dcr and dfs paths are optional: empty text skips the absolute check and is stored as
		// it is.
		if(StringUtil.isNotEmpty(dcrIniPath)) {
			file = new File(dcrIniPath);
			if (!file.isAbsolute()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null);
				return;
			}
		}
		instance.setDcrIniPath(dcrIniPath);

		// checkDfsIni
		String dfsIniPath = dfsIniPathText.getText();
		if(StringUtil.isNotEmpty(dfsIniPath)) {
			file = new File(dfsIniPath);
			if (!file.isAbsolute()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null);
				return;
			}
		}
		instance.setDfsIniPath(dfsIniPath);

		
		// The duplicate check compares only the main ini path and ignores case, so "C:\A.ini" and
		// "c:\a.ini" count as the same instance.
		List<Instance> instances = Util.getInstances();
		if (instances != null && instances.size() > 0) {
			for (Instance ins : instances) {
				if (ins.getIniPath().equalsIgnoreCase(iniPath)) {
					instance = null;
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.instance.exist"), null);
					return;
				}

			}
		}
		if (instance != null) {
			Util.saveInstanceToXML(instance);
		}
		// Reached only after a save; every error path returns earlier and keeps the dialog open.
		super.okPressed();
	}
	
	/**
	 * Meant to be read after the dialog closes, to get the instance the last successful OK press
	 * saved.
	 */
	public Instance getInstance() {
		return instance;
	}

}
