/*
 * Collects the inputs for writing a backup set's contents to a mapped text file and runs that dump
 * through BackupRestoreService. addPages builds the single page and then init fills defaults, so
 * widgets exist before they are written. On OK, checkField validates the fields in screen order
 * and copies each accepted value into the shared Dump. okPressed then calls doService and shows
 * success or the root cause of a failure. The target is given either by an ini file or by a
 * database directory; a StackLayout shows only the fields for the chosen radio button.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Dump;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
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
 * Single-page property dialog; the Dump built here is the only data handed to the service,
 * together with the configuration and ini values passed to the constructor.
 */
public class DumpDialog extends AbstractPropertyDialog {

	/**
	 * Read only by init, to prefill the backup set directory when the set has file info.
	 */
	private BackupSet backupset;
	/**
	 * Single-line text field holding the ini path when the ini option is selected.
	 */
	private Text iniPathCombo;
	private Text backupsetPathText; // 备份集路径
	private Text mappedFileText;

	private Combo deviceTypeCombo; // 设备类型
	private Text deviceParaText; // 设备参数

	private Button toDbIniButton;
	private Button toDbDirButton;
	private Composite toDbTypeComp;
	private StackLayout toDbTypeLayout;

	private Composite toDbIniComp;
	private Composite toDbDirComp;
	private Text dbPathText;

	/**
	 * Filled field by field in checkField and read by service, so a failed check can leave values
	 * from an earlier attempt in it.
	 */
	private Dump dump;

	/**
	 * These three values are passed unchanged to dumpToMapped.
	 */
	private RmanConfigure rmanConfigure;
	private String dcrIni;
	private String dfsIni;

	/**
	 * Only stores the arguments; no widget exists until addPages runs.
	 */
	public DumpDialog(Shell parentShell, BackupSet backupset,
			RmanConfigure rmanConfigure, String dcrIni, String dfsIni) {
		this.backupset = backupset;
		this.dump = new Dump();
		this.rmanConfigure = rmanConfigure;
		this.dcrIni = dcrIni;
		this.dfsIni = dfsIni;
	}

	/**
	 * Must run after addCommonPage, because every widget touched here is created there.
	 */
	private void init() {
		if (backupset != null) {
			BackupFileInfo fileInfo = backupset.getFileInfo();
			if (fileInfo != null) {
				backupsetPathText.setText(fileInfo.getBackupDirectory());
			}
		}
		// Entry order matters: checkField maps index 1 to "tape" and any other index to "disk".
		deviceTypeCombo.add(Messages
				.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages
				.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);

		toDbIniButton.setSelection(true);
		// In SWT, setSelection fires no selection event, so the listener is triggered by hand;
		// without it the StackLayout has no top control and neither target panel is visible.
		toDbIniButton.notifyListeners(SWT.Selection, null);
	}

	protected void addPages() {
		addCommonPage();
		init();
	}

	private void addCommonPage() {
		Composite rootContainer = newPage(Messages
				.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		// Three columns per row: label, input, and browse button or filler.
		gridLayout.numColumns = 3;

		Label backupsetPathLabel = new Label(rootContainer, SWT.NONE);
		backupsetPathLabel.setText(Messages
				.getMessage("console.dialog.restore.label.backupsetdir"));
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		backupsetPathText = new Text(rootContainer, SWT.BORDER);
		backupsetPathText.setLayoutData(gridData);

		Button backupsetDirBrowserButton = new Button(rootContainer, SWT.NONE);
		backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
		backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String dir = directoryDialog.open();
				if (dir != null) {
					backupsetPathText.setText(dir);
				}
			}
		});

		Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
		parallel_dirLabel
				.setText(Messages
						.getMessage("console.dialog.backup.label.device.type"));
		// READ_ONLY limits the choice to the two entries added in init.
		deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 2, 1));

		Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
		deviceParaLabel
				.setText(Messages
						.getMessage("console.dialog.backup.label.device.para"));
		deviceParaText = new Text(rootContainer, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 2, 1));

		// Radio buttons sharing a parent are mutually exclusive in SWT, so selecting one clears
		// the other.
		toDbIniButton = new Button(rootContainer, SWT.RADIO);
		toDbIniButton.setText(Messages
				.getMessage("console.dialog.restore.button.inipath"));
		toDbIniButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				dumpToChanged();
			}
		});

		toDbDirButton = new Button(rootContainer, SWT.RADIO);
		toDbDirButton.setText(Messages
				.getMessage("console.dialog.restore.button.dbpath"));

		toDbTypeComp = new Composite(rootContainer, SWT.NONE);
		toDbTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false, 5, 1));
		// A StackLayout paints only its topControl; dumpToChanged switches it between the ini
		// panel and the directory panel.
		toDbTypeLayout = new StackLayout();
		toDbTypeComp.setLayout(toDbTypeLayout);

		toDbIniComp = new Composite(toDbTypeComp, SWT.FILL);
		toDbIniComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				5, 1));
		gridLayout = new GridLayout(5, false);
		toDbIniComp.setLayout(gridLayout);
		Label iniPathLabel = new Label(toDbIniComp, SWT.NONE);
		iniPathLabel.setText(Messages
				.getMessage("console.dialog.restore.label.inipath"));
		iniPathCombo = new Text(toDbIniComp, SWT.BORDER);
		iniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false));
		Button iniBrowseBtn = new Button(toDbIniComp, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" }); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] { Messages
						.getMessage("file.filter.ini") }); //$NON-NLS-1$

				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// The limit counts bytes in the platform default encoding, not characters; for
					// example, 100 Chinese characters in UTF-8 take 300 bytes and are rejected,
					// while 200 ASCII characters are accepted.
					if (newPath.getBytes().length > 256)
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("error.iniPath.length"));
					else
						iniPathCombo.setText(newPath);
				}
			}
		});

		toDbDirComp = new Composite(toDbTypeComp, SWT.FILL);
		toDbDirComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				5, 1));
		gridLayout = new GridLayout(5, false);
		toDbDirComp.setLayout(gridLayout);
		Label dbPathLabel = new Label(toDbDirComp, SWT.NONE);
		dbPathLabel.setText(Messages
				.getMessage("console.dialog.restore.label.dbpath"));
		dbPathText = new Text(toDbDirComp, SWT.BORDER);
		dbPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,
				3, 1));
		Button dbBrowseBtn = new Button(toDbDirComp, SWT.PUSH);
		dbBrowseBtn.setText(Messages.getMessage("file.browse"));
		dbBrowseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog directoryDialog = new DirectoryDialog(
						getShell());
				String dir = directoryDialog.open();
				if (dir != null) {
					dbPathText.setText(dir);
				}
			}
		});

		Label mappedFileLabel = new Label(rootContainer, SWT.NONE);
		mappedFileLabel
				.setText(Messages
						.getMessage("console.dialog.restore.label.mappedfile"));
		mappedFileText = new Text(rootContainer, SWT.BORDER);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mappedFileText.setLayoutData(gridData);
		Button mappedBrowseBtn = new Button(rootContainer, SWT.PUSH);
		mappedBrowseBtn
				.setText(Messages
						.getMessage("console.dialog.dump.button.mppedfileBrowse"));
		mappedBrowseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				// The second pattern shows all files, so a mapped file without a .TXT extension
				// can still be picked.
				fileDialog.setFilterExtensions(new String[] { "*.TXT", "*.*;*" }); //$NON-NLS-1$ //$NON-NLS-2$
				fileDialog.setFilterNames(new String[] {
						Messages.getMessage("file.filter.txt"),
						Messages.getMessage("file.filter.txt") }); //$NON-NLS-1$ //$NON-NLS-2$

				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					mappedFileText.setText(newPath);
				}
			}
		});
	}

	/**
	 * Reads the radio states and raises the matching panel. If neither radio is selected, the top
	 * control stays as it was.
	 */
	private void dumpToChanged() {
		if (toDbIniButton.getSelection()) {
			toDbTypeLayout.topControl = toDbIniComp;
		} else if (toDbDirButton.getSelection()) {
			toDbTypeLayout.topControl = toDbDirComp;
		}
		// The StackLayout change takes effect only when the composite is laid out again.
		toDbTypeComp.layout();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.dump.title"));
		// Attaches the help context id so the platform help key opens this dialog's help page.
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.GenerateMappedFile");
	}

	/**
	 * Runs with the Dump prepared by checkField. Any Throwable, checked or not, is rethrown as a
	 * ServiceException with an empty message, so the useful text is on its cause.
	 */
	protected void service() {
		try {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.dumpToMapped(dcrIni, dfsIni, dump, false,
					rmanConfigure, null);
		} catch (Throwable e) {
			throw new ServiceException("", e);
		}
	}

	/**
	 * Nothing happens until checkField passes. A null result from doService is treated as success
	 * and closes the dialog; otherwise the dialog stays open with an error.
	 */
	protected void okPressed() {
		if (checkField()) {
			Throwable t = doService();
			if (t == null) {
				SimpleMessageDialog.openInformation(getShell(), Messages
						.getMessage("console.dialog.dump.message.dump.success"));
				super.okPressed();
			} else {
				String message = "";
				// Unwraps to the innermost cause. For example, a ServiceException wrapping an
				// SQLException leaves t as the SQLException, whose message is shown instead of the
				// empty wrapper message.
				while (t.getCause() != null) {
					t = t.getCause();
				}
				message = t.getMessage();
				if (t instanceof SQLException) {
					// A positive vendor error code is shown as a plain warning. A zero or negative
					// code, and any non-SQL failure, opens the full exception dialog with the dump
					// error prefix.
					if (((SQLException) t).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(getShell(), message);
					} else {
						ExceptionDialog.showException(
								getShell(),
								Messages.getMessage("console.dialog.dump.error.dump_error")
										+ StringUtil.LINE_SEPARATOR + message,
								t);
					}
				} else {
					ExceptionDialog.showException(getShell(), Messages
							.getMessage("console.dialog.dump.error.dump_error")
							+ StringUtil.LINE_SEPARATOR + message, t);
				}
			}
		}
	}

	/**
	 * Checks run in screen order. The first failure shows an error, moves focus to that field and
	 * returns false. Each field that passes is written into dump right away, so the object is
	 * complete only when true is returned.
	 */
	private boolean checkField() {
		// Unlike the target fields, this value is not trimmed before the emptiness check or before
		// storing.
		String value = backupsetPathText.getText();
		if (StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("console.dialog.dump.backupsetdir.isempty"));
			backupsetPathText.forceFocus();
			return false;
		} else {
			dump.setBaksetPath(value);
		}

		// Index 1 becomes "tape"; index 0, or -1 with nothing selected, stays "disk".
		String diskType = "disk";
		if (deviceTypeCombo.getSelectionIndex() == 1) {
			diskType = "tape";
		}
		dump.setDeviceType(diskType);
		// Device parameters are optional; an empty string is stored as is.
		dump.setDeviceParas(deviceParaText.getText().trim());

		if (toDbIniButton.getSelection()) {
			// Type 1 means the target comes from an ini file and type 2 means it comes from a
			// database directory; only the matching path field is set on dump.
			dump.setType(1);
			value = iniPathCombo.getText().trim();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("console.dialog.dump.inipath.isempty"));
				iniPathCombo.forceFocus();
				return false;
			}
			if (StringUtil.isNotEmpty(value)) {
				// exists() accepts any existing path, whether file or directory.
				File iniFile = new File(value);
				if (!iniFile.exists()) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("console.dialog.dump.inipath.noexist"));
					iniPathCombo.forceFocus();
					return false;
				}
				dump.setIniPath(value);
			}
		} else {
			dump.setType(2);
			value = dbPathText.getText().trim();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("console.dialog.restore.dbpath.isempty"));
				dbPathText.forceFocus();
				return false;
			}
			// The directory path is checked for existence only, the same way as the ini path.
			File iniFile = new File(value);
			if (!iniFile.exists()) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("console.dialog.restore.dbpath.noexist"));
				dbPathText.forceFocus();
				return false;
			}
			dump.setSystemDir(value);
		}

		// Not trimmed, so surrounding spaces stay part of the file name.
		value = mappedFileText.getText();
		if (StringUtil.isEmpty(value)) {
			SimpleMessageDialog
					.openError(getShell(), Messages
							.getMessage("console.dialog.dump.mppedfile.isempty"));
			mappedFileText.forceFocus();
			return false;
		} else {
			// The check ignores case. For example, "map.TXT" is kept unchanged, "map" becomes
			// "map.txt", and "map.dat" becomes "map.dat.txt".
			if (!value.toUpperCase().endsWith(".TXT")) {
				value += ".txt";
			}
			dump.setMappedFile(value);
		}
		return true;
	}
}
