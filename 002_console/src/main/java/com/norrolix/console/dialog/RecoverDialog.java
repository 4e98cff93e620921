/*
 * Collects the settings for a database recovery and runs it through BackupRestoreService. addPages
 * builds the widgets and then init fills them from the backup set, the cipher list and the known
 * instances. The page shown is picked by nested stack layouts: the updateDBMagic flag, fixed at
 * construction, selects either the normal page or the magic-update page. On the normal page, radio
 * buttons switch between database and tablespace range, and a combo switches the database range
 * between backup-set and archive recovery. On OK, checkField turns the visible fields into a fresh
 * Recover, service hands it to the backend, and the dialog closes only when that run succeeds.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Instance;
import com.norrolix.console.model.Recover;
import com.norrolix.console.model.RecoverArchDir;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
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
 * 恢复数据库对话框
 */
public class RecoverDialog extends AbstractPropertyDialog {

	private Button dbRecoverBtn;
	private Button tsRecoverBtn;
	/**
	 * The two range pages are children of rangeComp; rangeStackLayout decides which one is
	 * visible, and rangeChanged updates it.
	 */
	private Composite dbRecoverComp;
	private Composite tsRecoverComp;
	private Composite rangeComp;
	private StackLayout rangeStackLayout;

	/**
	 * The selection index of this combo is used directly as the Recover type code in checkField,
	 * so 0 must stay the backup-set entry and 1 the archive entry.
	 */
	private Combo recoverTypeCombo;
	private Button forceButton;

	private Combo normalIniPathCombo;
	private Combo archIniPathCombo;
	private Combo tsIniPathCombo;
	private Combo magicIniPathCombo;
	private Text backupsetPathText;

	private Text passwordText;

	private Combo encCipherCombo;
	private Text dbMagicText;

	private Button restoreToTimeCheckButton;
	private DateChooserCombo datePickerCombo;
	private SWTTimeChooser timeChooser;

	private Button restoreToLSNCheckButton;
	private Text inputLSNText;

	private Button addButton;
	private Button delButton;
	private CommonTableViewer archDirTV;

	private Combo deviceTypeCombo;
	private Text deviceParaText;

	/**
	 * May be null. When present, it supplies the default backup-set directory and the tablespace
	 * names offered on the tablespace page.
	 */
	private BackupSet backupSet;

	/**
	 * Rebuilt by each checkField call and read by service. It is only meaningful after checkField
	 * has returned true.
	 */
	private Recover recover;

	/**
	 * Passed unchanged to recoverBackupset along with dcrIni and dfsIni. The dialog itself never
	 * reads them.
	 */
	private RmanConfigure rmanConfigure;

	private String dcrIni;

	/**
	 * Chooses the magic-update page, the title and the help context, and makes checkField force
	 * type 2 regardless of the other controls.
	 */
	private boolean updateDBMagic;

	private Combo tsNameCombo;
	private Text tsDbMagicText;
	private CommonTableViewer tsArchDirTV;
	private Button tsAddButton;
	private Button tsDelButton;

	private String dfsIni;

	/**
	 * Leaves updateDBMagic false, so the dialog opens on the normal recovery page.
	 */
	public RecoverDialog(Shell parentShell, BackupSet backupSet, RmanConfigure rmanConfigure, String dcrIni, String dfsIni) {
		super(parentShell);
		this.backupSet = backupSet;
		this.rmanConfigure = rmanConfigure;
		this.dcrIni = dcrIni;
		this.dfsIni = dfsIni;
	}

	/**
	 * Passing true opens the magic-update variant instead of the normal recovery page.
	 */
	public RecoverDialog(Shell parentShell, BackupSet backupSet, RmanConfigure rmanConfigure, String dcrIni, String dfsIni,
			boolean updateDBMagic) {
		super(parentShell);
		this.backupSet = backupSet;
		this.rmanConfigure = rmanConfigure;
		this.dcrIni = dcrIni;
		this.dfsIni = dfsIni;
		this.updateDBMagic = updateDBMagic;
	}

	/*
	 * 初始化控件内容。
	 */
	private void init() {
		// Marks database range as chosen and shows its page by hand, because setSelection does not
		// fire rangeChanged. Before this runs, rangeStackLayout has no top control and the range
		// area is blank.
		dbRecoverBtn.setSelection(true);
		rangeStackLayout.topControl = dbRecoverComp;
		// Only the first two entries are mapped to pages by the recover-type listener. Index 0 is
		// selected so the backup-set page and type 0 line up from the start.
		recoverTypeCombo.setItems(updateDBMagic ? Recover.UPDATE_TYPE_ITEMS : Recover.RECOVER_TYPE_ITMES);
		recoverTypeCombo.select(0);

		// The add order makes index 0 disk and index 1 tape, which checkField relies on when it
		// maps the selection back to a device string.
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);
		if (backupSet != null) {
			BackupFileInfo fileInfo = backupSet.getFileInfo();
			if (fileInfo != null && backupsetPathText != null) {
				backupsetPathText.setText(fileInfo.getBackupDirectory());
				// Collecting group names in a HashSet drops duplicates when several data files
				// belong to one tablespace. The order in the combo, and so the name selected by
				// select(0), follows HashSet iteration order rather than file order.
				List<BackupFileInfo_dataFile> dataFiles = fileInfo.getDataFiles();
				Set<String> tsNameSet = new HashSet<String>();
				if (dataFiles != null)
					for (BackupFileInfo_dataFile dataFile : dataFiles) {
						tsNameSet.add(dataFile.getGroupName());
					}
				// If the backup has no data files the combo gets no items, and SWT ignores the
				// out-of-range select(0), leaving it empty.
				tsNameCombo.setItems(tsNameSet.toArray(new String[0]));
				tsNameCombo.select(0);
			}
		}

		if (encCipherCombo != null) {
			// The blank first entry is selected by default, so checkField passes an empty cipher
			// unless the user picks or types one.
			encCipherCombo.add("");
			for (String cipher : Util.getCiphers()) {
				encCipherCombo.add(cipher);
			}
			encCipherCombo.select(0);
		}

		// Every ini-path combo gets the same list of instance paths, with the first one
		// preselected. With no instances they stay empty and the user must browse or type a path.
		List<Instance> instanceList = Util.getInstances();
		if (instanceList != null && instanceList.size() > 0) {
			if (normalIniPathCombo != null) {
				normalIniPathCombo.removeAll();
				for (Instance instance : instanceList) {
					normalIniPathCombo.add(instance.getIniPath());
				}
				normalIniPathCombo.select(0);
			}

			if (archIniPathCombo != null) {
				archIniPathCombo.removeAll();
				for (Instance instance : instanceList) {
					archIniPathCombo.add(instance.getIniPath());
				}
				archIniPathCombo.select(0);
			}

			if (magicIniPathCombo != null) {
				magicIniPathCombo.removeAll();
				for (Instance instance : instanceList) {
					magicIniPathCombo.add(instance.getIniPath());
				}
				magicIniPathCombo.select(0);
			}

			if (tsIniPathCombo != null) {
				tsIniPathCombo.removeAll();
				for (Instance instance : instanceList) {
					tsIniPathCombo.add(instance.getIniPath());
				}
				tsIniPathCombo.select(0);
			}
		}
	}

	/*
	 * 添加各种属性页。 (non-Javadoc)
	 * @see com.norrolix.common.gui.dialog.AbstractPropertyDialog#addPages()
	 */
	@Override
	protected void addPages() {
		// Must run before init, because init writes to widgets that only exist once the page has
		// been built.
		addCommonPage();

		init();
	}

	/**
	 * Create the general (common) page
	 */
	private void addCommonPage() {

		// general page
		Composite rootContainer = newPage(Messages.getMessage("page.general"));

		Composite rootComp = new Composite(rootContainer, SWT.FILL);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This outer stack is set once, below, and no listener changes it later, so a dialog never
		// switches between the normal and magic pages.
		StackLayout stackLayout = new StackLayout();
		rootComp.setLayout(stackLayout);

		Composite normalComp = new Composite(rootComp, SWT.FILL);
		createNormalComp(normalComp);

		Composite magicComp = new Composite(rootComp, SWT.FILL);
		createMagicComp(magicComp);

		stackLayout.topControl = updateDBMagic ? magicComp : normalComp;
	}

	private void createNormalComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(1, false);
		comp.setLayout(gridLayout);

		// Three columns are given, but only the two radio buttons are placed in this row.
		Composite rangeBtnComp = new Composite(comp, SWT.FILL);
		rangeBtnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		rangeBtnComp.setLayout(new GridLayout(3, false));

		dbRecoverBtn = new Button(rangeBtnComp, SWT.RADIO);
		dbRecoverBtn.setText(Messages.getMessage("console.dialog.recover.button.range.db"));
		dbRecoverBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event both to the radio being selected and to the one
				// being cleared. rangeChanged reads the current selections, so running it twice
				// gives the same result.
				rangeChanged();
			}
		});

		tsRecoverBtn = new Button(rangeBtnComp, SWT.RADIO);
		tsRecoverBtn.setText(Messages.getMessage("console.dialog.recover.button.range.ts"));
		tsRecoverBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rangeChanged();
			}
		});

		rangeComp = new Composite(comp, SWT.FILL);
		rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		rangeStackLayout = new StackLayout();
		rangeComp.setLayout(rangeStackLayout);

		dbRecoverComp = new Composite(rangeComp, SWT.FILL);
		createDbRecoverComp(dbRecoverComp);

		tsRecoverComp = new Composite(rangeComp, SWT.FILL);
		createTsRecoverComp(tsRecoverComp);
	}

	private void rangeChanged() {
		// If neither radio is selected, the top control is left as it was.
		if (dbRecoverBtn.getSelection()) {
			rangeStackLayout.topControl = dbRecoverComp;
		} else if (tsRecoverBtn.getSelection()) {
			rangeStackLayout.topControl = tsRecoverComp;
		}
		// StackLayout only shows a new top control after the parent is laid out again.
		rangeComp.layout();
	}

	private void createDbRecoverComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);

		Label label = new Label(comp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.recovertype"));

		recoverTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		recoverTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// checkField reads this checkbox only for types 0 and 1, even though it sits above both
		// the backup-set and archive pages.
		forceButton = new Button(comp, SWT.CHECK);
		forceButton.setText(Messages.getMessage("console.dialog.recover.button.force.txt"));
		forceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));

		final Composite recoverTypeComp = new Composite(comp, SWT.FILL);
		recoverTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		final StackLayout recoverTypeStackLayout = new StackLayout();
		recoverTypeComp.setLayout(recoverTypeStackLayout);

		final Composite backupsetComp = new Composite(recoverTypeComp, SWT.FILL);
		createBackupsetComp(backupsetComp);

		final Composite archComp = new Composite(recoverTypeComp, SWT.FILL);
		createArchComp(archComp);

		// Matches the index 0 that init selects, so the backup-set page is visible before the user
		// touches the combo.
		recoverTypeStackLayout.topControl = backupsetComp;

		recoverTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0 shows the backup-set page and index 1 shows the archive page. Any other
				// index keeps the current page but still reaches checkField as the type code.
				switch (recoverTypeCombo.getSelectionIndex()) {
				case 0:
					recoverTypeStackLayout.topControl = backupsetComp;
					break;
				case 1:
					recoverTypeStackLayout.topControl = archComp;
					break;
				default:
					break;
				}
				recoverTypeComp.layout();
			}
		});

	}

	private void createTsRecoverComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);

		Label label = new Label(comp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.inipath"));

		// Not read-only, so a typed path is accepted. checkField trims it and checks that the file
		// exists.
		tsIniPathCombo = new Combo(comp, SWT.BORDER);
		tsIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Button iniBrowseBtn = new Button(comp, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// The limit counts bytes in the platform default charset, so multibyte
					// characters count more than once. A 100-character path of 3-byte characters
					// is 300 bytes.
					if (newPath.getBytes().length > 256) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					tsIniPathCombo.setText(newPath);
				}
			}
		});
		label = new Label(comp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.tsName"));

		// Editable, so the user can enter a tablespace name that is not in the backup's group
		// list.
		tsNameCombo = new Combo(comp, SWT.BORDER);
		tsNameCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		label = new Label(comp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.archdir"));

		// Only column 0 gets text, the archive directory string of each RecoverArchDir. Rows are
		// read back as RecoverArchDir in checkField, so only such objects may be added.
		tsArchDirTV = new CommonTableViewer(comp, (SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				RecoverArchDir recoverArchDir = (RecoverArchDir) element;
				String str = "";
				switch (columnIndex) {
				case 0:
					str = recoverArchDir.getArchdirList();
					break;
				default:
					break;
				}
				return str;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 200;
				case 1:
					return 100;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			public boolean isLinesVisible() {
				return false;
			}
		};
		// One header and an empty element array make the table start with no rows.
		tsArchDirTV.setElements(new String[] { Messages.getMessage("console.dialog.recover.archdir.dir") }, new Object[0]);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 100;
		tsArchDirTV.getTable().setLayoutData(gd);

		tsArchDirTV.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Keeps the delete button in step with the selection: it is enabled only while at
				// least one row is selected.
				tsDelButton.setEnabled(tsArchDirTV.getSelectionElements() != null && tsArchDirTV.getSelectionElements().length > 0);
			}
		});

		Composite btnComp = new Composite(comp, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		btnComp.setLayout(layout2);

		tsAddButton = new Button(btnComp, SWT.PUSH);
		tsAddButton.setText(Messages.getMessage("action.add"));
		tsAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new directory is compared against every listed one ignoring case, so "/ARCH"
				// is rejected as a duplicate of "/arch". A rejected entry is dropped with a
				// warning and the table is left unchanged.
				AddRecoverArchDirDialog directoryDialog = new AddRecoverArchDirDialog(getShell(), null);
				if (directoryDialog.open() == Window.OK) {
					RecoverArchDir newRecoverArchDir = directoryDialog.getRecoverArchDir();
					if (newRecoverArchDir != null) {
						for (Object element : tsArchDirTV.getElements()) {
							if (((RecoverArchDir) element).getArchdirList().equalsIgnoreCase(newRecoverArchDir.getArchdirList())) {
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								newRecoverArchDir = null;
								break;
							}
						}
					}
					if (newRecoverArchDir != null) {
						tsArchDirTV.add(newRecoverArchDir);
					}
				}
			}
		});

		tsDelButton = new Button(btnComp, SWT.PUSH);
		tsDelButton.setText(Messages.getMessage("action.del"));
		tsDelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected row, then selects the first remaining row so delete can
				// be pressed again. When the table ends up empty, the button is disabled.
				Object[] paths = tsArchDirTV.getSelectionElements();
				if (paths == null || paths.length == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				for (Object path : paths) {
					tsArchDirTV.remove(path);
				}
				if (tsArchDirTV.getElementCount() > 0) {
					tsArchDirTV.setSelection(0);
				} else {
					tsDelButton.setEnabled(false);
				}
			}
		});
		// Starts disabled because the table starts empty, so no row can be selected yet.
		tsDelButton.setEnabled(false);

		label = new Label(comp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.dbmagic"));

		// Optional. If filled in, checkField requires it to parse as a long.
		tsDbMagicText = new Text(comp, SWT.BORDER);
		tsDbMagicText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
	}

	/**
	 * The parameter shadows the rangeComp field. All widgets here go into the backup-set page
	 * passed in, not into the range stack.
	 */
	private void createBackupsetComp(Composite rangeComp) {
		GridLayout gridLayout = new GridLayout(3, false);
		rangeComp.setLayout(gridLayout);

		Label iniPathLabel = new Label(rangeComp, SWT.NORMAL);
		iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));

		// This is the combo checkField reads for type 0, and init fills it with instance paths.
		normalIniPathCombo = new Combo(rangeComp, SWT.BORDER);
		normalIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Button iniBrowseBtn = new Button(rangeComp, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// Same byte-length rule as the tablespace browse button.
					if (newPath.getBytes().length > 256) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					normalIniPathCombo.setText(newPath);
				}
			}
		});

		Label backupsetPathLabel = new Label(rangeComp, SWT.NONE);
		backupsetPathLabel.setText(Messages.getMessage("console.dialog.recover.label.backupsetdir"));
		GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false);
		backupsetPathText = new Text(rangeComp, SWT.BORDER);
		backupsetPathText.setLayoutData(gridDataBkDir);

		Button backupsetDirBrowserButton = new Button(rangeComp, SWT.NONE);
		backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.recover.button.backupsetdirBrowse"));
		backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// open returns null on cancel, in which case the current directory text is kept.
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String dir = directoryDialog.open();
				if (dir != null) {
					backupsetPathText.setText(dir);
				}
			}
		});

		Label parallel_dirLabel = new Label(rangeComp, SWT.NORMAL);
		parallel_dirLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));

		// Read-only, so the index is always one of the two entries init adds.
		deviceTypeCombo = new Combo(rangeComp, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label deviceParaLabel = new Label(rangeComp, SWT.NORMAL);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));

		deviceParaText = new Text(rangeComp, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label passwordLabel = new Label(rangeComp, SWT.NORMAL);
		passwordLabel.setText(Messages.getMessage("console.dialog.recover.label.recoverpassword"));

		// Masked input. checkField passes the text untrimmed, and an empty password is allowed.
		passwordText = new Text(rangeComp, SWT.BORDER | SWT.PASSWORD);

		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		passwordText.setLayoutData(gridData);

		// enccipher
		Label encCipherLabel = new Label(rangeComp, SWT.NULL);
		encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));

		// Not read-only, so a cipher name outside Util.getCiphers can be typed and is passed on as
		// entered.
		encCipherCombo = new Combo(rangeComp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);

	}

	private void createArchComp(Composite archComp) {
		GridLayout gridLayout = new GridLayout(3, false);
		archComp.setLayout(gridLayout);

		Label iniPathLabel = new Label(archComp, SWT.NORMAL);
		iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));

		// This is the combo checkField reads for type 1, and it is checked the same way as the
		// backup-set ini path.
		archIniPathCombo = new Combo(archComp, SWT.BORDER);
		archIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Button iniBrowseBtn = new Button(archComp, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// The same 256-byte limit on the chosen path as the other browse buttons.
					if (newPath.getBytes().length > 256) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					archIniPathCombo.setText(newPath);
				}
			}
		});

		Label basePathLabel = new Label(archComp, SWT.NORMAL);
		basePathLabel.setText(Messages.getMessage("console.dialog.recover.label.archdir"));

		archDirTV = new CommonTableViewer(archComp, (SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				RecoverArchDir recoverArchDir = (RecoverArchDir) element;
				String str = "";
				switch (columnIndex) {
				case 0:
					str = recoverArchDir.getArchdirList();
					break;
				default:
					break;
				}
				return str;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 200;
				case 1:
					return 100;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			public boolean isLinesVisible() {
				return false;
			}
		};
		// Rows added here become the archive directory list for type 1. An empty table is allowed
		// and gives an empty list.
		archDirTV.setElements(new String[] { Messages.getMessage("console.dialog.recover.archdir.dir") }, new Object[0]);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Gives the archive table a fixed preferred height of 200, whereas the tablespace table
		// only has a minimum of 100 and grows to fill space.
		gd.heightHint = 200;
		archDirTV.getTable().setLayoutData(gd);

		archDirTV.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Same rule as the tablespace table: delete is enabled only while rows are
				// selected.
				delButton.setEnabled(archDirTV.getSelectionElements() != null && archDirTV.getSelectionElements().length > 0);
			}
		});

		Composite btnComp = new Composite(archComp, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		btnComp.setLayout(layout2);

		addButton = new Button(btnComp, SWT.PUSH);
		addButton.setText(Messages.getMessage("action.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same case-insensitive duplicate check as the tablespace add button, applied to
				// this table's rows.
				AddRecoverArchDirDialog directoryDialog = new AddRecoverArchDirDialog(getShell(), null);
				if (directoryDialog.open() == Window.OK) {
					RecoverArchDir newRecoverArchDir = directoryDialog.getRecoverArchDir();
					if (newRecoverArchDir != null) {
						for (Object element : archDirTV.getElements()) {
							if (((RecoverArchDir) element).getArchdirList().equalsIgnoreCase(newRecoverArchDir.getArchdirList())) {
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								newRecoverArchDir = null;
								break;
							}
						}
					}
					if (newRecoverArchDir != null) {
						archDirTV.add(newRecoverArchDir);
					}
				}
			}
		});

		delButton = new Button(btnComp, SWT.PUSH);
		delButton.setText(Messages.getMessage("action.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same removal and reselection steps as the tablespace delete button, on the
				// archive table.
				Object[] paths = archDirTV.getSelectionElements();
				if (paths == null || paths.length == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				for (Object path : paths) {
					archDirTV.remove(path);
				}
				if (archDirTV.getElementCount() > 0) {
					archDirTV.setSelection(0);
				} else {
					delButton.setEnabled(false);
				}
			}
		});
		delButton.setEnabled(false);

		Label dbMagicLabel = new Label(archComp, SWT.NORMAL);
		dbMagicLabel.setText(Messages.getMessage("console.dialog.recover.label.dbmagic"));

		dbMagicText = new Text(archComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		dbMagicText.setLayoutData(gd);

		restoreToTimeCheckButton = new Button(archComp, SWT.CHECK);
		restoreToTimeCheckButton.setText(Messages.getMessage("console.dialog.recover.button.recovertotime"));

		restoreToTimeCheckButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both the date and time widgets follow this checkbox. checkField reads them only
				// when it is checked.
				boolean enable = restoreToTimeCheckButton.getSelection();

				datePickerCombo.setEditable(enable);
				datePickerCombo.setEnabled(enable);

				timeChooser.setEnabled(enable);
			}
		});

		Composite restoreToTimeComposite = new Composite(archComp, SWT.NONE);
		restoreToTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		restoreToTimeComposite.setLayout(gridLayout);

		datePickerCombo = new DateChooserCombo(restoreToTimeComposite, SWT.BORDER);
		// The date text is always formatted as yyyy-MM-dd. checkField appends a space and the time
		// editor text to it to build the restore-to-time string.
		datePickerCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		// Defaults to the current date, so checking the box alone targets today at whatever the
		// time chooser shows.
		datePickerCombo.setValue(new Date());
		datePickerCombo.setEditable(false);
		datePickerCombo.setEnabled(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		datePickerCombo.setLayoutData(gridData);

		timeChooser = new SWTTimeChooser(restoreToTimeComposite, SWT.BORDER);
		// Disabled until the restore-to-time box is checked, matching the date picker.
		timeChooser.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		timeChooser.setLayoutData(gridData);

		restoreToLSNCheckButton = new Button(archComp, SWT.CHECK);
		restoreToLSNCheckButton.setText(Messages.getMessage("console.dialog.recover.button.recovertoLSN"));

		restoreToLSNCheckButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The LSN text is only editable while this box is checked. The time and LSN boxes
				// are independent, so both can be set at once.
				boolean enable = restoreToLSNCheckButton.getSelection();

				inputLSNText.setEditable(enable);
				inputLSNText.setEnabled(enable);
			}
		});

		// The LSN is not validated anywhere in this class; its text goes to Recover as typed.
		inputLSNText = new Text(archComp, SWT.BORDER);
		inputLSNText.setEditable(false);
		inputLSNText.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 100;
		inputLSNText.setLayoutData(gridData);
	}

	private void createMagicComp(Composite magicComp) {
		GridLayout gridLayout = new GridLayout(3, false);
		magicComp.setLayout(gridLayout);

		Label label = new Label(magicComp, SWT.NORMAL);
		label.setText(Messages.getMessage("console.dialog.recover.label.recovertype"));

		// A local combo that shadows the field of the same name. Its fixed selection is only for
		// display, since type 2 comes from updateDBMagic in checkField.
		Combo recoverTypeCombo = new Combo(magicComp, SWT.BORDER | SWT.READ_ONLY);
		recoverTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		recoverTypeCombo.setItems(Recover.UPDATE_TYPE_ITEMS);
		recoverTypeCombo.select(0);

		Label iniPathLabel = new Label(magicComp, SWT.NORMAL);
		iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));

		// This is the combo checkField reads for type 2, and the only input on the magic-update
		// page.
		magicIniPathCombo = new Combo(magicComp, SWT.BORDER);
		magicIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Button iniBrowseBtn = new Button(magicComp, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					if (newPath.getBytes().length > 256) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					magicIniPathCombo.setText(newPath);
				}
			}
		});

	}

	/*
	 * 设置Dialog标题及帮助。
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Runs after the constructor has set updateDBMagic, so the flag is already known when the
		// title and help context are chosen.
		super.configureShell(newShell);
		newShell.setText(updateDBMagic ? Messages.getMessage("console.dialog.update.title") : Messages
				.getMessage("console.dialog.recover.title"));

		if (updateDBMagic) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.RecoverUpdateMagic");
		} else {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.Recover");
		}
	}

	@Override
	protected void service() {
		try {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			// Uses the Recover built by checkField, which okPressed runs first, so this call
			// always sees the values of the latest validation.
			backupRestoreService.recoverBackupset(dcrIni, dfsIni, recover, false, rmanConfigure, null);
		} catch (Throwable e) {
			// Any Throwable, including Errors, is rethrown as the OSGi ServiceException with an
			// empty message. The original stays as its cause, where okPressed finds it by walking
			// the cause chain.
			throw new ServiceException("", e);
		}
	}

	@Override
	protected void okPressed() {

		// If validation fails, the dialog stays open and the focused field shows the problem.
		if (checkField()) {
			// A non-null result means the run failed. Errors are reported from the innermost cause
			// in the chain.
			Throwable t = doService();
			if (t != null) {
				String message = "";
				// Walks to the root cause. For example, a ServiceException wrapping an
				// SQLException yields the SQLException and its own message.
				while (t.getCause() != null) {
					t = t.getCause();
				}
				message = t.getMessage();
				if (t instanceof SQLException) {
					// An SQLException with a positive vendor code is shown as a plain warning with
					// only its message. Code zero or below, and any other exception type, get the
					// full exception dialog with the generic recover-error prefix.
					if (((SQLException) t).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(getShell(), message);
					} else {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.recover_error") + StringUtil.LINE_SEPARATOR
								+ message, t);
					}
				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("error.recover_error") + StringUtil.LINE_SEPARATOR
							+ message, t);
				}
				// Returns without calling super.okPressed, so a failed run leaves the dialog open
				// with all inputs intact for another try.
				return;
			}
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.recover.success"));
			// Closes the dialog only after the success message has been acknowledged.
			super.okPressed();
		}
	}

	/**
	 * 验证控件值是否合法，并生成恢复参数。
	 * @return
	 */
	private boolean checkField() {
		// A new Recover on each call ensures that values from an earlier, rejected attempt, such
		// as another type's archive directories, are not sent along.
		recover = new Recover();

		// 类型：0 备份集，1 归档，2 更新DB_MAGIC，3 表空间
		if (updateDBMagic) {
			recover.setType(2);
		} else if (tsRecoverBtn.getSelection()) {
			recover.setType(3);
		} else {
			// On the database range this is the recover-type combo index, normally 0 or 1. An
			// index of -1 or above 3 falls to the default error below.
			recover.setType(recoverTypeCombo.getSelectionIndex());
		}

		String value;
		int type = recover.getType();

		Combo iniPathCombo = null;

		// Each type reads its own ini-path combo, because every page has a separate one. Type 2
		// only happens in updateDBMagic mode.
		switch (type) {
		case 0:
			iniPathCombo = normalIniPathCombo;
			break;
		case 1:
			iniPathCombo = archIniPathCombo;
			break;
		case 2:
			iniPathCombo = magicIniPathCombo;
			break;
		case 3:
			iniPathCombo = tsIniPathCombo;
			break;
		default:
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.recover_error"));
			return false;
		}

		// The path is trimmed before both checks. File.exists resolves a relative path against the
		// process working directory.
		value = iniPathCombo.getText().trim();
		if (StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.inipath.isempty"));
			iniPathCombo.forceFocus();
			return false;
		}
		File iniFile = new File(value);
		if (!iniFile.exists()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.inipath.noexist"));
			iniPathCombo.forceFocus();
			return false;
		}
		recover.setIniPath(value);

		// Only type 0 needs the backup-set directory, device and encryption settings, so they are
		// read only here.
		if (type == 0) {
			if (forceButton != null) {
				recover.setForce(forceButton.getSelection());
			}
			// Unlike the ini path, this text is not trimmed before the emptiness check or before
			// it is stored.
			value = backupsetPathText.getText();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.backupsetdir.isempty"));
				backupsetPathText.forceFocus();
				return false;
			}
			recover.setBackupsetPath(value);

			// set deviceType
			String diskType = "disk";
			// Index 1 maps to tape; every other index, including the default 0, maps to disk.
			if (deviceTypeCombo.getSelectionIndex() == 1)
				diskType = "tape";
			recover.setDeviceType(diskType);

			// Device parameters are optional and are stored trimmed, possibly empty.
			recover.setDeviceParas(deviceParaText.getText().trim());

			recover.setEncryptPassword(passwordText.getText());
			recover.setEncryptCipher(encCipherCombo.getText());

		} else if (type == 1) {

			if (forceButton != null) {
				recover.setForce(forceButton.getSelection());
			}

			// Every table row is copied in display order. An empty table gives an empty list, not
			// an error.
			Object[] elements = archDirTV.getElements();
			List<RecoverArchDir> archDirs = new ArrayList<RecoverArchDir>();
			if (elements != null) {
				for (Object element : elements) {
					archDirs.add((RecoverArchDir) element);
				}
			}
			recover.setWithArchDirs(archDirs);

			// The magic value is optional. When present it must parse as a long, but it is stored
			// as the original string. It is not trimmed here, so "12 " fails the parse, while the
			// tablespace branch trims first.
			value = dbMagicText.getText();
			if (StringUtil.isNotEmpty(value)) {
				try {
					Long.parseLong(value);
				} catch (Exception e) {
					// The error message is given the full long range as its arguments.
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.dbmagic.range",
							Long.MIN_VALUE, Long.MAX_VALUE));
					dbMagicText.forceFocus();
					return false;
				}
			}
			recover.setDbMagic(value);

			// The time string is built only when the box is checked, as the picker's yyyy-MM-dd
			// text, a space and the time editor text. Otherwise restore-to-time is not set on this
			// Recover.
			if (restoreToTimeCheckButton.getSelection()) {
				recover.setRestoreToTime(datePickerCombo.getText() + " " + timeChooser.getTimeEditor().getText());
			}

			// The LSN text is stored untrimmed and unchecked. An empty field with the box checked
			// is passed as an empty string.
			if (restoreToLSNCheckButton.getSelection()) {
				recover.setRestoreToLSN(inputLSNText.getText());
			}

		} else if (type == 2) {
			// 该处UI为空，故不写代码。
		} else if (type == 3) {

			// Only the tablespace name is required here; the archive directory list and the magic
			// value may be left empty.
			value = tsNameCombo.getText().trim();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.tsname.isempty"));
				tsNameCombo.forceFocus();
				return false;
			}
			recover.setTsName(value);

			Object[] elements = tsArchDirTV.getElements();
			List<RecoverArchDir> archDirs = new ArrayList<RecoverArchDir>();
			if (elements != null) {
				for (Object element : elements) {
					archDirs.add((RecoverArchDir) element);
				}
			}
			recover.setWithArchDirs(archDirs);

			// Trimmed before parsing, so " 42 " passes the check, but the stored value is the
			// trimmed "42".
			value = tsDbMagicText.getText().trim();
			if (StringUtil.isNotEmpty(value)) {
				try {
					Long.parseLong(value);
				} catch (Exception e) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.recover.dbmagic.range",
							Long.MIN_VALUE, Long.MAX_VALUE));
					tsDbMagicText.forceFocus();
					return false;
				}
			}
			recover.setDbMagic(value);
		}

		// Reaching here means the chosen type's required fields were accepted and recover is ready
		// for service.
		return true;
	}
}
