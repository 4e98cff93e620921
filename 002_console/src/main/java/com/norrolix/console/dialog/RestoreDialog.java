/*
 * Builds and runs a database restore dialog whose mode, held in restore_type and fixed by the
 * constructor used, decides which pages addPages builds and which restore service() performs. In
 * the single-backup mode, init copies the backup's details and file list into read-only fields and
 * two editable path tables, and only after both pages exist; the table viewers check each new
 * destination path as it is edited. When OK is pressed, checkField reads every control the current
 * mode created into a fresh Restore object and stops with an error dialog at the first invalid
 * input. Only then does okPressed call doService and report its error or success. service()
 * restores through BackupRestoreService locally or remotely, or for the multi-site mode runs one
 * RestoreTask per backup through BackupRestoreExecutor and fails unless every task returns true.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.BackupDbFile;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.Restore;
import com.norrolix.console.model.Row;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.console.view.table.ConsoleTableViewer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

@SuppressWarnings({ "unused", "deprecation" })
public class RestoreDialog extends AbstractPropertyDialog {

	private Text dbNameText;
	private Text backupNameText;

	// Backup being restored in mode 0; it stays null in the other modes, so checkField and init
	// guard or skip every use of it there.
	private Backup backup;

	private ConsoleTableViewer resFilePathTableViewer;
	private ConsoleTableViewer resMirrorPathTableViewer;
	private Text defaultBackupDirText;
	private Button defaultBackupDirBrowserButton;

	private Text backupTypeText;

	private Button restoreToTimeCheckButton;
	private DateChooserCombo datePickerCombo;
	private SWTTimeChooser timeChooser;
	// Filled by checkField as the picker's date text, a space and the time editor's text, or null
	// when the time checkbox is off.
	private String restoreToTime;

	private Button restoreToLSNCheckButton;
	private Text inputLSNText;
	private String restoreToLSN;

	private Text passwordText;
	private Combo encCipherCombo;

	private String dbName;
	private String strIniPath;
	private Text para_dirText;
	private String para_dir;
	// Directories passed to the request as search directories. Only the mode-0 constructor
	// replaces this empty list, so the other modes send an empty array.
	private List<String> bakDirs = new ArrayList<>(0);
	// Maps each listed data file's source path to its 1-based position in the backup's file list,
	// e.g. the third BackupDbFile maps to 3; checkField turns these positions into the request's
	// file sequence array.
	private Map<String, Integer> dataPaths_src = new HashMap<>();
	// Same source-path-to-position map as dataPaths_src, but for mirror paths; checkField looks it
	// up to build the destination-to-position mirror map.
	private Map<String, Integer> mirrorPaths_src = new HashMap<>();
	private org.eclipse.swt.widgets.List archPathList;
	private Button addArchButton;
	private Button delArchButton;
	private String[] archPaths;
	// Request object rebuilt from scratch on every OK press by checkField, then read by service()
	// and shared by all parallel tasks in mode 99.
	private Restore restore;
	// Selects both the pages that are built and the service path. 0 restores a backup. 2 restores
	// from archives only. 100 picks archive directories through RemoteDirectoryDialog, but the
	// service has no restore for it and reports an error. 99 restores every site in backups in
	// parallel.
	private int restore_type = 0;
	// Timestamp text shown read-only on the multi-site page.
	private String timeSeq;
	// One backup per site; service() starts one remote restore task for each entry.
	private List<Backup> backups;
	// In mode 0, true sends the restore to the backup's site through restoreRemoteBackup and skips
	// the local server-running check.
	private boolean isRemote = false;

	// Mode 0 constructor: restores one backup, locally or on a remote site, with restore_type left
	// at its default 0.
	public RestoreDialog(Shell parentShell, Backup backup, String strIniPath, List<String> bakDirs, boolean isRemote) {
		this.backup = backup;
		this.strIniPath = strIniPath;
		this.bakDirs = bakDirs;
		this.isRemote = isRemote;
	}

	/**
	 * 仅归档恢复界面
	 * 
	 * @param parentShell
	 * @param strIniPath
	 */
	public RestoreDialog(Shell parentShell, String strIniPath) {
		this.strIniPath = strIniPath;
		restore_type = 2;
	}

	/**
	 * 仅归档恢复界面（远程选择归档目录）
	 * 
	 * @param parentShell
	 */
	public RestoreDialog(Shell parentShell) {
		restore_type = 100;
	}

	// Multi-site constructor (mode 99); backup stays null and bakDirs stays empty, so only the
	// time, LSN, archive, password and cipher inputs reach the request.
	public RestoreDialog(Shell parentShell, String timeSeq, List<Backup> backups) {
		this.timeSeq = timeSeq;
		this.backups = backups;
		restore_type = 99;
	}

	// Fills the mode-0 widgets from the backup, so it needs both the common and the advance page
	// to exist already, because it touches passwordText and encCipherCombo as well as the tables.
	private void init() {
		if (null != backup.getDbName()) {
			dbName = backup.getDbName();
			dbNameText.setText(dbName);
		}
		backupNameText.setText(backup.getBackupName());
		backupNameText.setEditable(false);
		backupTypeText.setEditable(false);
		// Type 0 shows full and 1 incremental; every other value is shown as the btree type.
		if (backup.getBackupType() == 0) {
			backupTypeText.setText(Messages.getMessage("backup.type.full"));
		} else {
			if (backup.getBackupType() == 1) {
				backupTypeText.setText(Messages.getMessage("backup.type.incr"));
			} else {
				backupTypeText.setText(Messages.getMessage("backup.type.btree"));
			}
		}
		// Password and cipher inputs are enabled only for encrypted backups, i.e. encrypt type
		// other than 0.
		if (backup.getEncryptType() == 0) {
			passwordText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		} else {
			passwordText.setEnabled(true);
			encCipherCombo.setEnabled(true);
		}
		if (backup.getDefaultBackupDir() != null) {
			defaultBackupDirText.setText(backup.getDefaultBackupDir());
		}
		// 显示文件名称
		List<BackupDbFile> backupDbFiles = backup.getBackupDbFiles();
		// Each entry may add one row to the data table and one to the mirror table; rows hold
		// source path, destination path and type label in columns 0 to 2.
		if ((backupDbFiles != null) && (backupDbFiles.size() > 0)) {
			int len = backupDbFiles.size();
			for (int i = 0; i < len; i++) {
				BackupDbFile backupDbFile = backupDbFiles.get(i);
				String filePath = backupDbFile.getFile_path();
				String mirrorPath = backupDbFile.getMirror_path();

				if (!StringUtil.isEmpty(filePath)) {
					Row row = new Row(3);
					// The position is recorded before the control-file check, so control files are
					// in the map even though no row is added for them.
					dataPaths_src.put(filePath, i + 1);
					row.setValue(0, filePath);
					String fileName = new File(filePath).getName();
					// Default destination is the ini file's directory plus the file name, e.g.
					// source /old/MAIN.DBF with ini /db/dm.ini gives /db/MAIN.DBF, so such a row
					// usually differs from its source and is sent as a relocation.
					row.setValue(1, new File(strIniPath).getParent() + File.separator + fileName);
					// 控制文件不加入列表，并跳过该项的其余处理
					if (filePath.toLowerCase().endsWith(".ctl")) {
						// The continue moves straight to the next entry, so a mirror path in the
						// same entry is not listed either and the refresh below is not reached for
						// this pass.
						continue;
					}
					if (filePath.toLowerCase().endsWith(".dbf")) {
						row.setValue(2, Messages.getMessage("file.filter.dbf"));
					} else if (filePath.toLowerCase().endsWith(".log")) {
						row.setValue(2, Messages.getMessage("file.filter.log"));
					} else if (filePath.toLowerCase().endsWith(".rol")) {
						row.setValue(2, Messages.getMessage("file.filter.rol"));
					} else {
						row.setValue(2, "");
					}
					resFilePathTableViewer.add(row);
				}

				// mircor
				if (!StringUtil.isEmpty(mirrorPath)) {
					// Mirror rows start with destination equal to source, so checkField ignores
					// them unless the user edits the destination.
					Row row = new Row(3);
					mirrorPaths_src.put(mirrorPath, i + 1);
					row.setValue(0, mirrorPath);
					row.setValue(1, mirrorPath);
					// 控制文件不加入列表，并跳过该项的其余处理
					if (mirrorPath.toLowerCase().endsWith(".ctl")) {
						// As above, the continue skips the refresh for this entry.
						continue;
					}
					if (mirrorPath.toLowerCase().endsWith(".dbf")) {
						row.setValue(2, Messages.getMessage("file.mirror.filter.dbf"));
					} else if (mirrorPath.toLowerCase().endsWith(".log")) {
						row.setValue(2, Messages.getMessage("file.filter.log"));
					} else if (mirrorPath.toLowerCase().endsWith(".rol")) {
						row.setValue(2, Messages.getMessage("file.filter.rol"));
					} else {
						row.setValue(2, "");
					}
					resMirrorPathTableViewer.add(row);
				}
				// Both tables are refreshed after each entry rather than once at the end.
				resFilePathTableViewer.refresh();
				resMirrorPathTableViewer.refresh();
			}
		}
	}

	// restore_type picks the pages: mode 0 gets the general and advanced pages plus init, modes 2
	// and 100 only the archive-only page, and mode 99 only the multi-site page; any other value
	// builds no page.
	protected void addPages() {
		if (restore_type == 0) {
			addCommonPage();
			addAdvancePage();
			// Must come last, since init writes into widgets created by both pages above.
			init();
		} else if ((restore_type == 2) || (restore_type == 100)) {
			addAdvancePage();
		} else if (restore_type == 99) {
			addMPPCommonPage();
		}
	}

	// Builds the single page for mode 99: timestamp, restore-to-time, restore-to-LSN, archive
	// directories, password and cipher, all in a three-column grid.
	private void addMPPCommonPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		Label dbLabel = new Label(rootContainer, SWT.NONE);
		dbLabel.setText(Messages.getMessage("console.dialog.restore.label.timestamp"));
		Text timeSeqText = new Text(rootContainer, SWT.READ_ONLY | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		timeSeqText.setLayoutData(gridData);
		timeSeqText.setText(timeSeq);

		restoreToTimeCheckButton = new Button(rootContainer, SWT.CHECK);
		restoreToTimeCheckButton.setText(Messages.getMessage("backup.button.restoretotime"));
		// Toggling the box enables or disables the date and time pickers together; both start
		// disabled, so no target time is read unless it is checked.
		restoreToTimeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToTimeCheckButton.getSelection();
				datePickerCombo.setEditable(enable);
				datePickerCombo.setEnabled(enable);
				timeChooser.setEnabled(enable);
			}
		});

		Composite restoreToTimeComposite = new Composite(rootContainer, SWT.NONE);
		restoreToTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		restoreToTimeComposite.setLayout(gridLayout);

		datePickerCombo = new DateChooserCombo(restoreToTimeComposite, SWT.BORDER);
		datePickerCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		datePickerCombo.setValue(new Date());
		datePickerCombo.setEditable(false);
		datePickerCombo.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		datePickerCombo.setLayoutData(gridData);

		timeChooser = new SWTTimeChooser(restoreToTimeComposite, SWT.BORDER);
		timeChooser.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		timeChooser.setLayoutData(gridData);

		restoreToLSNCheckButton = new Button(rootContainer, SWT.CHECK);
		restoreToLSNCheckButton.setText(Messages.getMessage("backup.button.restoretoLSN"));
		restoreToLSNCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToLSNCheckButton.getSelection();
				inputLSNText.setEditable(enable);
				inputLSNText.setEnabled(enable);
			}
		});

		inputLSNText = new Text(rootContainer, SWT.BORDER);
		inputLSNText.setEditable(false);
		inputLSNText.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 100;
		inputLSNText.setLayoutData(gridData);

		Label archPathLabel = new Label(rootContainer, SWT.NONE);
		archPathLabel.setText(Messages.getMessage("backup.label.archivepath"));
		archPathList = new org.eclipse.swt.widgets.List(rootContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		archPathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite btnComp = new Composite(rootContainer, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		btnComp.setLayout(layout);
		addArchButton = new Button(btnComp, SWT.PUSH);
		addArchButton.setText(Messages.getMessage("action.add"));
		addArchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Archive directories on this page are always picked through
				// RemoteDirectoryDialog, with open() returning 0 taken as confirmation.
				RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, null);
				if (directoryDialog.open() == 0) {
					String path = directoryDialog.getDirectory();
					if (path == null) {
						return;
					}
					// An exact string match against existing items skips duplicates, so each
					// directory appears once.
					boolean isExist = false;
					for (String item : archPathList.getItems()) {
						if (item.equals(path)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						archPathList.add(path);
					}
				}
			}
		});

		delArchButton = new Button(btnComp, SWT.PUSH);
		delArchButton.setText(Messages.getMessage("action.del"));
		delArchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected item by its string; since items are unique, each removal
				// drops exactly one entry.
				String[] paths = archPathList.getSelection();
				if ((paths == null) || (paths.length == 0)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				for (String path : paths) {
					archPathList.remove(path);
				}
			}
		});
		// restore
		Label passwordLabel = new Label(rootContainer, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("backup.label.restorepassword"));
		passwordText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		passwordText.setLayoutData(gridData);

		Label encCipherLabel = new Label(rootContainer, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));
		encCipherCombo = new Combo(rootContainer, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
		// The first item is an empty cipher name and is selected by default, so checkField sends
		// an empty name unless the user picks a cipher.
		encCipherCombo.add("");
		for (String cipher : Util.getCiphers()) {
			encCipherCombo.add(cipher);
		}
		encCipherCombo.select(0);
	}

	// Builds the mode-0 general page: read-only database, backup name and type fields, an editable
	// default backup directory, and the data-file and mirror-file tables whose column 1 is edited
	// through a directory picker.
	private void addCommonPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		Label dbLabel = new Label(rootContainer, SWT.NONE);
		dbLabel.setText(Messages.getMessage("backup.label.dbname"));
		dbNameText = new Text(rootContainer, SWT.READ_ONLY | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		dbNameText.setLayoutData(gridData);

		Label backupNameLabel = new Label(rootContainer, SWT.NONE);
		backupNameLabel.setText(Messages.getMessage("backup.label.backupname"));
		backupNameText = new Text(rootContainer, SWT.READ_ONLY | SWT.BORDER);
		backupNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label backupTypeLabel = new Label(rootContainer, SWT.NONE);
		backupTypeLabel.setText(Messages.getMessage("backup.label.backuptype"));
		backupTypeText = new Text(rootContainer, SWT.READ_ONLY | SWT.BORDER);
		backupTypeText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label defaultBackupPathLabel = new Label(rootContainer, SWT.NONE);
		defaultBackupPathLabel.setText(Messages.getMessage("backup.label.defaultbackupdir"));
		GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false);
		defaultBackupDirText = new Text(rootContainer, SWT.BORDER);
		defaultBackupDirText.setLayoutData(gridDataBkDir);
		defaultBackupDirBrowserButton = new Button(rootContainer, SWT.NONE);
		defaultBackupDirBrowserButton.setText(Messages.getMessage("file.browse"));
		// A cancelled local directory dialog returns null and leaves the text unchanged.
		defaultBackupDirBrowserButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String dir = directoryDialog.open();
				if (dir != null) {
					defaultBackupDirText.setText(dir);
				}
			}
		});

		Label restoreFileListLabel = new Label(rootContainer, SWT.NONE);
		restoreFileListLabel.setText(Messages.getMessage("backup.label.filelist"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		restoreFileListLabel.setLayoutData(gridData);

		resFilePathTableViewer = createResFilePathTableViewer(rootContainer);
		// Column-1 editor for data files: picks a new directory and keeps the file name, so only
		// the folder of a destination can change through the button.
		resFilePathTableViewer.setCellEditor(1, new TableTextButtonCellEditor(resFilePathTableViewer.getTable()) {
			protected Object openDialogBox(Control cellEditorWindow) {
				Object[] elements = resFilePathTableViewer.getSelectionElements();
				if (elements.length == 1) {
					Row row = (Row) elements[0];
					DirectoryDialog directoryDialog = new DirectoryDialog(resFilePathTableViewer.getTable()
							.getShell());
					// The starting folder and the kept file name come from the current destination
					// in column 1, not from the source path.
					String strDataPath = row.getValue(1).toString();
					File dataFile = new File(strDataPath);
					String strDataName = dataFile.getName();
					String strFilter = dataFile.getParent();
					directoryDialog.setFilterPath(strFilter);
					// A cancelled or empty choice returns null, which modify rejects with the
					// empty-path error.
					String newFilterPath = directoryDialog.open();
					if (StringUtil.isNotEmpty(newFilterPath)) {
						// Avoids a doubled separator, e.g. /new/ plus MAIN.DBF gives
						// /new/MAIN.DBF, the same as /new.
						if (newFilterPath.endsWith(File.separator))
							return newFilterPath + strDataName;
						else
							return newFilterPath + File.separator + strDataName;
					}
				}
				return null;
			}
		});
		// Both tables span all three grid columns and take the spare vertical space.
		resFilePathTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		resFilePathTableViewer.setElements(new String[] { Messages.getMessage("backup.column.srcfiledir"),
				Messages.getMessage("backup.column.restorefiledir"), Messages.getMessage("backup.column.filetype") },
				new Object[0]);

		resMirrorPathTableViewer = createResFilePathTableViewer(rootContainer);
		// Mirror editor works like the data one, but takes folder and name from the source path in
		// column 0.
		resMirrorPathTableViewer.setCellEditor(1, new TableTextButtonCellEditor(resMirrorPathTableViewer.getTable()) {
			protected Object openDialogBox(Control cellEditorWindow) {
				Object[] elements = resMirrorPathTableViewer.getSelectionElements();
				if (elements.length == 1) {
					Row row = (Row) elements[0];
					DirectoryDialog directoryDialog = new DirectoryDialog(resMirrorPathTableViewer.getTable()
							.getShell());
					String strMirrorPath = row.getValue(0).toString();
					String strMirrorName = strMirrorPath;
					String strFilter = "";
					// Splits at the last separator, e.g. /m/x.dbf gives folder /m and name x.dbf;
					// with no separator the folder stays empty and the whole path is the name.
					int index = strMirrorPath.lastIndexOf(File.separator);
					if (index != -1) {
						strFilter = strMirrorPath.substring(0, index);
						strMirrorName = strMirrorPath.substring(index + 1);
					}
					directoryDialog.setFilterPath(strFilter);
					String newFilterPath = directoryDialog.open();
					if (StringUtil.isNotEmpty(newFilterPath)) {
						if (newFilterPath.endsWith(File.separator))
							return newFilterPath + strMirrorName;
						else
							return newFilterPath + File.separator + strMirrorName;
					}
				}
				return null;
			}
		});
		resMirrorPathTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		resMirrorPathTableViewer.setElements(new String[] { Messages.getMessage("backup.column.srcfiledir"),
				Messages.getMessage("backup.column.restorefiledir"), Messages.getMessage("backup.column.filetype") },
				new Object[0]);
	}

	// Builds the advanced page for mode 0 or the archive-only page for modes 2 and 100, holding
	// the time, LSN and archive-directory inputs; only mode 0 adds password, cipher and parallel
	// directory.
	private void addAdvancePage() {
		Composite rootContainer;
		// The page title is the only difference between mode 0 and the archive-only modes at this
		// point.
		if (restore_type == 0) {
			rootContainer = newPage(Messages.getMessage("page.advance"));
		} else {
			rootContainer = newPage(Messages.getMessage("page.restore_arch_only"));
		}
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		restoreToTimeCheckButton = new Button(rootContainer, SWT.CHECK);
		restoreToTimeCheckButton.setText(Messages.getMessage("backup.button.restoretotime"));
		restoreToTimeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToTimeCheckButton.getSelection();
				datePickerCombo.setEditable(enable);
				datePickerCombo.setEnabled(enable);
				timeChooser.setEnabled(enable);
			}
		});

		Composite restoreToTimeComposite = new Composite(rootContainer, SWT.NONE);
		restoreToTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		restoreToTimeComposite.setLayout(gridLayout);

		datePickerCombo = new DateChooserCombo(restoreToTimeComposite, SWT.BORDER);
		datePickerCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		datePickerCombo.setValue(new Date());
		datePickerCombo.setEditable(false);
		datePickerCombo.setEnabled(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		datePickerCombo.setLayoutData(gridData);

		timeChooser = new SWTTimeChooser(restoreToTimeComposite, SWT.BORDER);
		timeChooser.setEnabled(false);

		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		timeChooser.setLayoutData(gridData);

		restoreToLSNCheckButton = new Button(rootContainer, SWT.CHECK);
		restoreToLSNCheckButton.setText(Messages.getMessage("backup.button.restoretoLSN"));
		restoreToLSNCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToLSNCheckButton.getSelection();
				inputLSNText.setEditable(enable);
				inputLSNText.setEnabled(enable);
			}
		});

		inputLSNText = new Text(rootContainer, SWT.BORDER);
		inputLSNText.setEditable(false);
		inputLSNText.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 100;
		inputLSNText.setLayoutData(gridData);

		Label archPathLabel = new Label(rootContainer, SWT.NONE);
		archPathLabel.setText(Messages.getMessage("backup.label.archivepath"));
		archPathList = new org.eclipse.swt.widgets.List(rootContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		archPathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite btnComp = new Composite(rootContainer, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		btnComp.setLayout(layout);
		addArchButton = new Button(btnComp, SWT.PUSH);
		addArchButton.setText(Messages.getMessage("action.add"));
		addArchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String path = null;
				// Mode 100 picks archive directories with RemoteDirectoryDialog; every other mode
				// uses the local DirectoryDialog, and a cancel from either leaves path null.
				if (restore_type == 100) {
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, null);
					if (directoryDialog.open() == 0) {
						path = directoryDialog.getDirectory();
					}
				} else {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					path = directoryDialog.open();
				}

				// Duplicates are skipped by exact string match, as on the multi-site page.
				if (path == null) {
					return;
				}
				boolean isExist = false;
				for (String item : archPathList.getItems()) {
					if (item.equals(path)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					archPathList.add(path);
				}
			}
		});

		delArchButton = new Button(btnComp, SWT.PUSH);
		delArchButton.setText(Messages.getMessage("action.del"));
		delArchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] paths = archPathList.getSelection();
				if ((paths == null) || (paths.length == 0)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				// Removal by string drops one item per selection because items are kept unique.
				for (String path : paths) {
					archPathList.remove(path);
				}
			}
		});
		// In modes 2 and 100 these widgets are never created and stay null, so checkField leaves
		// password, cipher and parallel path unset for them.
		if (restore_type == 0) {
			// restore
			Label passwordLabel = new Label(rootContainer, SWT.NONE);
			passwordLabel.setText(Messages.getMessage("backup.label.restorepassword"));
			passwordText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
			passwordText.setLayoutData(gridData);

			Label encCipherLabel = new Label(rootContainer, SWT.NONE);
			encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));
			encCipherCombo = new Combo(rootContainer, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
			encCipherCombo.setLayoutData(gd);
			// Empty first entry selected by default means no cipher name unless the user picks
			// one.
			encCipherCombo.add("");
			for (String cipher : Util.getCiphers()) {
				encCipherCombo.add(cipher);
			}
			encCipherCombo.select(0);
			Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
			parallel_dirLabel.setText(Messages.getMessage("backup.label.para_dir"));
			para_dirText = new Text(rootContainer, SWT.BORDER);
			para_dirText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			Button para_dirButton = new Button(rootContainer, SWT.PUSH);
			para_dirButton.setText(Messages.getMessage("file.browse"));
			// The browse button only fills the text; checkField later requires a non-empty value
			// to be an existing local directory.
			para_dirButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					String path = directoryDialog.open();
					if (path != null) {
						para_dirText.setText(path);
					}
				}
			});
		}
	}

	// Creates a path table where only column 1, the destination, can be edited and each edit is
	// checked before it is stored in the Row.
	private ConsoleTableViewer createResFilePathTableViewer(Composite parent) {
		return new ConsoleTableViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {
			protected int getColumnStyle(int columnIndex) {
				return 0x4000;
			}

			protected int getColumnWidth(int columnIndex) {
				// Source and destination columns are 200 wide, the type column 100.
				if ((columnIndex == 0) || (columnIndex == 1)) {
					return 200;
				}
				return 100;
			}

			// Checks run in order: non-empty, absolute path, same extension as the source, then no
			// clash with another row's destination; the first failure shows an error and keeps the
			// old value.
			protected void modify(Object element, int columnIndex, Object newValue) {
				// Covers a cancelled directory picker, which returns null.
				if ((newValue == null) || (StringUtil.isEmpty(newValue.toString()))) {
					SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
							Messages.getMessage("restore.error.filepathempty"));
					return;
				}
				Row row = (Row) element;
				String oldFilePath = row.getValue(0).toString();
				String filePath = newValue.toString();

				File file = new File(filePath);
				// Relative paths are rejected, e.g. data/MAIN.DBF fails while /db/MAIN.DBF passes.
				if (!file.isAbsolute()) {
					SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
							Messages.getMessage("backup.error.invalidpath"));
					return;
				}
				// The extension is taken from the source in column 0 and compared in lower case,
				// so a source MAIN.DBF accepts main.dbf; a source with none of these four
				// extensions accepts any name.
				if (oldFilePath.toLowerCase().endsWith(".dbf")) {
					if (!filePath.toLowerCase().endsWith(".dbf")) {
						SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
								Messages.getMessage("restore.error.filetype.datafile"));
						return;
					}
				} else if (oldFilePath.toLowerCase().endsWith(".ctl")) {
					if (!filePath.toLowerCase().endsWith(".ctl")) {
						SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
								Messages.getMessage("restore.error.filetype.ctlfile"));
						return;
					}
				} else if (oldFilePath.toLowerCase().endsWith(".log")) {
					if (!filePath.toLowerCase().endsWith(".log")) {
						SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
								Messages.getMessage("restore.error.filetype.logfile"));
						return;
					}
				} else if (oldFilePath.toLowerCase().endsWith(".rol")) {
					if (!filePath.toLowerCase().endsWith(".rol")) {
						SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
								Messages.getMessage("restore.error.filetype.rolfile"));
						return;
					}
				}
				// The table's own element index is passed so a row matching its own destination
				// does not count as a repeat.
				if (isFilePathRepeated(this, filePath, indexOf(element))) {
					SimpleMessageDialog.openError(RestoreDialog.this.getShell(),
							Messages.getMessage("restore.error.filepathrepeate"));
					return;
				}
				// Stores the value in the Row first so the later checkField scan sees the new
				// destination.
				row.setValue(columnIndex, newValue);
				super.modify(element, columnIndex, newValue);
			}

			// Only column 1 is editable; source and type columns are fixed.
			protected boolean canModify(Object element, int columnIndex) {
				if (columnIndex == 1) {
					return true;
				}
				return false;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				return ((Row) element).getValue(columnIndex).toString();
			}
		};
	}

	// Returns true if any other row's destination in column 1 equals filePath ignoring case, e.g.
	// with row 0 at /db/A.DBF, setting row 1 to /DB/a.dbf is a repeat while setting row 0 to it is
	// not.
	private boolean isFilePathRepeated(ConsoleTableViewer tv, String filePath, int rowIndex) {
		Object[] rows = tv.getElements();
		int i = 0;
		for (Object row : rows) {
			// Ignoring case keeps two destinations that differ only in letter case from both being
			// accepted.
			if ((((Row) row).getValue(1).toString().equalsIgnoreCase(filePath)) && (rowIndex != i)) {
				return true;
			}
			++i;
		}
		return false;
	}

	// Sets the restore title and links the shell to its help context.
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("backup.dialog.restore.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.Restore");
	}

	// Runs the restore chosen by restore_type with the request built by checkField; mode 2 always
	// restores locally, and mode 100 and unknown modes always fail.
	protected void service() {
		try {
			if (restore_type == 0) {
				BackupRestoreService backupRestoreService = new BackupRestoreService();
				// Local restore reports failure only by throwing; the remote call also returns
				// false on failure, which is turned into an error here.
				if (!isRemote) {
					backupRestoreService.restoreBackup(restore);
				} else {
					// The remote restore targets the site and backup path stored on the backup.
					if (!backupRestoreService.restoreRemoteBackup(backup.getMppSiteConfig(), restore, backup.getBackupPath())) {
						throw new ServiceException(Messages.getMessage("error.restore_error"));
					}
				}
			} else if (restore_type == 2) {
				BackupRestoreService backupRestoreService = new BackupRestoreService();
				backupRestoreService.restoreBackup(restore);
			} else if (restore_type == 99) {
				// Every task gets the same Restore object and its own site and backup path, e.g.
				// three backups give three tasks named with indexes 0, 1 and 2.
				int siteCount = backups.size();
				RestoreTask[] restoreTasks = new RestoreTask[siteCount];
				for (int i = 0; i < siteCount; i++) {
					Backup backup = backups.get(i);
					restoreTasks[i] = new RestoreTask(
							Messages.getMessage(
									"console.form.backuprestore.manageBackupTask.restoreBackup.threadName",
									new Object[] { i }),
							backup.getMppSiteConfig(), restore, backup.getBackupPath());
				}
				BackupRestoreExecutor executor = new BackupRestoreExecutor();
				// Each result is taken as a Boolean, and one false among them fails the whole
				// restore.
				List<Object> results = executor.run(restoreTasks);
				boolean success = true;
				for (Object result : results) {
					success = success && (Boolean) result;
				}
				if (!success) {
					throw new ServiceException(Messages.getMessage("error.restore_error"));
				}
			} else {
				// The remote archive-only mode (100) has no restore to run, so it fails.
				throw new ServiceException(Messages.getMessage("error.restore_error"));
			}
		} catch (Throwable e) {
			// Every throwable, including the ServiceExceptions raised above, is caught here and
			// rethrown with the restore error heading, a line break and the deepest cause's
			// message.
			String message = "";
			Throwable cause = e;
			// Walks to the root cause so the user sees the lowest-level message rather than a
			// wrapper's.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			message = cause.getMessage();
			throw new ServiceException(Messages.getMessage("error.restore_error") + StringUtil.LINE_SEPARATOR
					+ message);
		}
	}

	// Closes the dialog only when validation passes and the service succeeds; on failure the
	// dialog stays open with the error shown.
	protected void okPressed() {
		Throwable t;
		if (checkField()) {
			// doService returns null when nothing went wrong and the throwable otherwise.
			t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), t.getMessage(), t);
			} else {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.restore.success"));
				// Called only after a successful restore, before the dialog closes.
				BackupDLL.dll_res_release();
				super.okPressed();
			}
		}
	}

	// Builds a new Restore from the widgets that exist in the current mode, null-checking each
	// one, and returns false after showing an error at the first invalid value.
	private boolean checkField() {
		restore = new Restore();
		restore.setRestoreType(restore_type);
		// Local mode 0 and mode 2 need the server stopped; remote mode 0 skips that check, and
		// modes 99 and 100 never run it.
		if (restore_type == 0) {
			if (!isRemote) {
				if (!checkServerRunning()) {
					return false;
				}
			}
			restore.setIniPath(strIniPath);
		} else if (restore_type == 2) {
			if (!checkServerRunning()) {
				return false;
			}
		}
		if (null != restoreToTimeCheckButton) {
			if (restoreToTimeCheckButton.getSelection()) {
				// Joins the picker's yyyy-MM-dd date and the time editor's text with a space, e.g.
				// a date of 2-digit month and day followed by the time text.
				restoreToTime = datePickerCombo.getText() + " " + timeChooser.getTimeEditor().getText();
			} else {
				restoreToTime = null;
			}
			restore.setRestoreToTime(restoreToTime);
		}
		if (null != restoreToLSNCheckButton) {
			if (restoreToLSNCheckButton.getSelection()) {
				restoreToLSN = inputLSNText.getText();
			} else
				restoreToLSN = null;
			restore.setRestoreToLSN(restoreToLSN);
		}
		if (archPathList != null) {
			archPaths = archPathList.getItems();
			// At most 8 archive directories are accepted, so 9 listed entries stop the restore.
			if (archPaths.length > 8) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.archdir.toomuch"));
				return false;
			}
			restore.setArchDirs(archPaths);
		}

		if (null != defaultBackupDirText) {
			restore.setDefaultBackupDir(defaultBackupDirText.getText());
		}
		if (null != passwordText) {
			String passwordStr = passwordText.getText().trim();
			// A password is required only when a mode-0 backup is encrypted; backup is null in the
			// other modes, so this check never applies there.
			if ((backup != null) && (backup.getEncryptType() != 0) && (StringUtil.isEmpty(passwordStr))) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.encrypt.empty"));
				passwordText.setFocus();
				return false;
			}
			// The limit is counted in bytes of the default charset after trimming, so multi-byte
			// characters reach 128 sooner than the character count suggests.
			if ((passwordStr.getBytes().length) > 128) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.encrypt.toolong"));
				passwordText.setFocus();
				return false;
			}
			// The trimmed password is also stored on the backup itself when there is one.
			if ((backup != null) && (passwordStr != null)) {
				backup.setPassword(passwordStr);
			}
			restore.setPassword(passwordStr);
		}
		if (encCipherCombo != null) {
			String encryptName = encCipherCombo.getText();
			restore.setEncryptName(encryptName);
		}
		if (para_dirText != null) {
			para_dir = para_dirText.getText();
			// An empty parallel directory is allowed and sent as empty; a non-empty one must be an
			// existing local directory.
			if (!para_dir.equals("")) {
				if (!new File(para_dir).isDirectory()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.para_dir.novailid"));
					return false;
				}
			}
			restore.setParallelPath(para_dir);
		}
		// Only mode 0 has a backup, so other modes send no backup path.
		if (backup != null) {
			restore.setBakPath(backup.getBackupPath());
		}
		if (resFilePathTableViewer != null) {
			List<String> dataPaths = new ArrayList<String>();
			List<Integer> file_seqs = new ArrayList<Integer>();
			// Only rows whose destination differs from the source, ignoring case, are sent, paired
			// with the source's file position.
			for (Object row : resFilePathTableViewer.getElements()) {
				String dataPath_src = ((Row) row).getValue(0).toString();
				String dataPath_dest = ((Row) row).getValue(1).toString();
				if (!dataPath_src.equalsIgnoreCase(dataPath_dest)) {
					dataPaths.add(dataPath_dest);
					// Positions stay aligned with dataPaths by index, e.g. rows A to A and B to C
					// give data files [C] and sequences [position of B].
					file_seqs.add(dataPaths_src.get(dataPath_src));
				}
			}
			// Unboxes the positions into the int array the request holds.
			int[] fileSeqArr = new int[file_seqs.size()];
			for (int i = 0; i < file_seqs.size(); i++) {
				fileSeqArr[i] = (int) file_seqs.get(i);
			}
			restore.setFileSeqArr(fileSeqArr);
			restore.setDataFiles(dataPaths.toArray(new String[0]));
		}
		if (resMirrorPathTableViewer != null) {
			Map<String, Integer> mirrorPathsMap = new HashMap<String, Integer>();
			for (Object row : resMirrorPathTableViewer.getElements()) {
				String dataPath_src = ((Row) row).getValue(0).toString();
				String dataPath_dest = ((Row) row).getValue(1).toString();
				if (!dataPath_src.equalsIgnoreCase(dataPath_dest)) {
					// Keyed by destination path; the repeat check in modify keeps two edited rows
					// from sharing a key.
					mirrorPathsMap.put(dataPath_dest, mirrorPaths_src.get(dataPath_src));
				}
			}
			restore.setMirrorPathsMap(mirrorPathsMap);
		}
		// Mode 0 sends the constructor's directories; other modes send the empty default list as
		// an empty array.
		restore.setSearchDirs(bakDirs.toArray(new String[0]));
		return true;
	}

	// Returns true only when the server for the ini file is reported as stopped; a null answer
	// fails without a dialog here, and a running server shows an error.
	private boolean checkServerRunning() {
		Boolean flag = Util.isServerRunning(strIniPath);
		if (flag == null) {
			return false;
		}
		if (flag) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.server.close"));
			return false;
		}
		// Also records the ini path on the request, so mode 2 gets it only through this method.
		restore.setIniPath(strIniPath);
		return true;

	}

	// One parallel mode-99 job restoring a single site's backup path with the shared Restore
	// request.
	class RestoreTask extends BaseBackupRestoreTask {

		private Restore restore;
		private String backkupFile;

		public RestoreTask(String name, MppSiteConfig mppSiteConfig, Restore restore, String backkupFile) {
			// The site config is handed to the base class and read back through the inherited
			// mppSiteConfig field in run.
			super(name, mppSiteConfig, null);
			this.restore = restore;
			this.backkupFile = backkupFile;
		}

		@Override
		public Object run() throws Exception {
			// Returns the Boolean from the remote restore, which service() requires to be true for
			// every site.
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			return backupRestoreService.restoreRemoteBackup(mppSiteConfig, restore, backkupFile);
		}
	}
}
