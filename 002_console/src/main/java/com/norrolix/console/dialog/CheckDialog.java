/*
 * Collects the inputs for verifying a backup set (its directory, a disk or tape device, device
 * parameters and an optional ini file) and runs the check through BackupRestoreService. One Check
 * object is created with the dialog. addPages builds the widgets and then prefills them, and
 * checkField copies the validated form values into that Check. Only after that does okPressed run
 * the service and report the outcome. service wraps any failure in a ServiceException, and
 * okPressed unwraps the returned throwable to its root cause to choose between a warning and a
 * full exception dialog. okPressed never closes the dialog, after either success or failure.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Check;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * 校验备份集
 */
public class CheckDialog extends AbstractPropertyDialog {
	private BackupSet backupset;
	private Text iniPathCombo;
	private Text backupsetPathText;
	private Combo deviceTypeCombo;
	private Text deviceParaText;
	/**
	 * The same instance is reused for every OK press; checkField overwrites each of its fields
	 * before the service sees it.
	 */
	private Check check;
	private RmanConfigure rmanConfigure;
	private String dcrIni;
	private String dfsIni;
	
	public CheckDialog(Shell parentShell, BackupSet backupset, RmanConfigure rmanConfigure, String dcrIni, String dfsIni) {
		this.backupset = backupset;
		this.check = new Check();
		this.rmanConfigure = rmanConfigure;
		this.dcrIni = dcrIni;
		this.dfsIni = dfsIni;
	}	
	
	/**
	 * Prefills the directory from the backup set's file info only when both are present; otherwise
	 * the field starts blank.
	 */
	private void init() {
		if (backupset != null) {
			BackupFileInfo fileInfo = backupset.getFileInfo();
			if (fileInfo != null) {
				backupsetPathText.setText(fileInfo.getBackupDirectory()); 
			}
		}
		// The order of these two entries matters, because checkField maps index 1 to tape and
		// every other index to disk.
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getOkButton().setText(Messages.getMessage("console.dialog.check.button.okpress"));
	}
	
	protected void addPages() {
		// Page creation must come first: init writes to backupsetPathText and deviceTypeCombo,
		// which stay null until addCommonPage creates them.
		addCommonPage();
		init();
	}
	
	private void addCommonPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		// The three columns are label, field and browse button; rows without a button span their
		// field over two cells.
		gridLayout.numColumns = 3;

		Label backupsetPathLabel = new Label(rootContainer, SWT.NONE);
		backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		backupsetPathText = new Text(rootContainer, SWT.BORDER);
		backupsetPathText.setLayoutData(gridData);

		Button backupsetDirBrowserButton = new Button(rootContainer, SWT.NONE);
		backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
		backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String dir = directoryDialog.open();
				if (dir != null) {
					backupsetPathText.setText(dir);
				}
			};
		});
		
		Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
		parallel_dirLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));
		deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));
		deviceParaText = new Text(rootContainer, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		Label iniPathLabel = new Label(rootContainer, SWT.NONE);
		iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));
		iniPathCombo = new Text(rootContainer, SWT.BORDER);
		iniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		Button iniBrowseBtn = new Button(rootContainer, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] {"*.ini"}); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") }); //$NON-NLS-1$
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// The limit counts bytes in the platform charset, not characters. Under UTF-8,
					// a path of 100 CJK characters is 300 bytes and is rejected, and the field
					// keeps its previous text.
					if(newPath.getBytes().length > 256){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					iniPathCombo.setText(newPath);
				}
			}
		});
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.check.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.Check");
	}
	
	/**
	 * Relies on okPressed having run checkField first, so check carries the current form values.
	 */
	protected void service() {
		try {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.checkBackset(dcrIni, dfsIni, check, false, rmanConfigure, null);
		} catch (Throwable e) {
			// Any Throwable, including errors, is rewrapped with an empty message, so the useful
			// text is only found further down the cause chain.
			throw new ServiceException("", e);
		}
	}
	
	@Override
	protected void okPressed() {
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				String message = "";
				// Walks to the deepest cause. For example, a ServiceException wrapping an
				// SQLException reports the SQLException's own message.
				while (t.getCause() != null)
					t = t.getCause();
				message = t.getMessage();
				if (t instanceof SQLException) {
					// An SQLException with a positive vendor error code gets a plain warning. A
					// code of zero or below, like any other throwable, gets the exception dialog
					// with the check-error prefix.
					if (((SQLException) t).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(getShell(), message);
					} else {
						ExceptionDialog.showException(
								getShell(),
								Messages.getMessage("console.dialog.check.error.check_error") + StringUtil.LINE_SEPARATOR + message,
								t);
					}
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("console.dialog.check.error.check_error") + StringUtil.LINE_SEPARATOR + message,
							t);
				}

				return;
			}
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("console.dialog.check.message.check.success"));
		}
	}
	
	private boolean checkField() {
		String value = backupsetPathText.getText();
		if (StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.check.backupsetdir.isempty"));
			backupsetPathText.forceFocus();
			return false;
		}
		
		check.setBaksetPath(value);
		
		// Index 0, or -1 when nothing is selected, gives "disk"; only index 1 gives "tape".
		String diskType = "disk";
		if (deviceTypeCombo.getSelectionIndex() == 1)
			diskType = "tape";
		check.setDeviceType(diskType);
		check.setDeviceParas(deviceParaText.getText().trim());
		
		value = iniPathCombo.getText().trim();
		// When the ini path is blank, the ini path on check is set to the empty value.
		if (StringUtil.isNotEmpty(value)) {
			// Only a non-blank path is tested. File.exists is also true for a directory, so a
			// directory path passes this check.
			File iniFile = new File(value);
			if(!iniFile.exists()){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.check.inipath.noexist"));
				iniPathCombo.forceFocus();
				return false;
			}
		}
		check.setIniPath(value);
		return true;
	}
}
