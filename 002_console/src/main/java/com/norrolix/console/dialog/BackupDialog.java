/*
 * Builds a two-page property dialog that gathers the options for a new backup, of either a
 * database or its archive logs, and runs that backup through BackupRestoreService when OK is
 * pressed. addPages creates the General and Advanced pages and then initData sets the defaults.
 * Selection listeners enable or disable dependent controls as radio buttons and checkboxes change.
 * The General page stacks a database panel and an archive panel in one StackLayout, and the range
 * field records which panel is showing. okPressed validates the widgets in turn, fills
 * BackupMetadata and BackupFileInfo into backupSet, runs the service, then either closes the
 * dialog or reports the root cause of the failure.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupMetadata;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Instance;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * The widget fields are created by addCommonPage and addAdvancePage and are read back only in
 * okPressed. Several listeners refer to fields created later in the same builder, so a field is
 * only safe to touch once both builders have run, which is why initData comes last in addPages.
 */
public class BackupDialog extends AbstractPropertyDialog {
	/**
	 * Editable combo: the user can pick the ini path of a known instance or type any path.
	 * okPressed rejects an empty value or a path that does not exist on the local file system.
	 */
	private Combo iniPathCombo;
	private Text backupDbDescText;
	private Text backupArchDescText;
	private Text backupsetPathText;
	private Text backupsetNameText;
	private Button addButton;
	private Button delButton;

	private List basePathList;
	private Text baseBackupSetText;
	private Button baseBackupSetButtonn;
	private Button fullBackupButton;
	private Button incrBackupButton;// 增量备份
	private Button ddlCloneButton;// DDL 克隆备份
	private Button cumulativeBackupButton;// 累积增量备份
	/**
	 * When checked, the piece size is unlimited and okPressed stores -1 as the maximum size; when
	 * unchecked, the spinner value in megabytes is used.
	 */
	private Button sizeButton;
	private Spinner maxSizeSpinner;

	/**
	 * Created only when Globals.BMJ is false, so the field stays null otherwise. Every use checks
	 * for null first, and okPressed then falls through to simple or full encryption.
	 */
	private Button noEncryptButton;
	private Button simpleEncryptButton;
	private Button fullEncryptButton;

	private Text passwordText;
	private Text confirmPasswordText;
	private Combo encCipherCombo; // 加密算法

	private Button noCompressedButton;
	private Button compressedButton;
	private Spinner compressedSpinner;

	private Combo deviceTypeCombo;
	private Text deviceParaText;

	private Button noParallelButton;
	private Button parallelButton;
	private NumberTextViewer parallelText;
	private NumberTextViewer readSizeText;

	private Button archAllButton;
	private Button archLsnButton;
	private Button archTimeButton;
	private Group archBakTypeComp;
	private Text lsnFromText;
	private Text lsnUntilText;
	private Text timeFromText;
	private Text timeUntilText;
	private Button archDeleteButton;
	private Button lsnFromButton;
	private Button lsnUntilButton;
	private Button timeFromButton;
	private Button timeUntilButton;

	/**
	 * Optional filter for archive logs that have not been backed up. When it is unchecked, the
	 * whole notBackedUpComp group is disabled and okPressed records type 0.
	 */
	private Button notBackedUpButton;
	private Group notBackedUpComp;
	private Button notBackedUpAllButton;
	private Button notBackedUpNumButton;
	private Button notBackedUpTimeButton;
	private NumberTextViewer notBackedUpNumText;
	private DateChooserCombo notBackedUpTimeDate;
	private SWTTimeChooser notBackedUpTimeTime;

	/**
	 * Built once with the dialog and filled in by okPressed. If validation or the service fails,
	 * the same instance is filled again on the next OK, and getBackupSet hands it to the caller.
	 */
	private BackupSet backupSet = new BackupSet();

	/**
	 * Either "database" or "archive", set only by rangeChanged. okPressed calls equals on it, so
	 * it must be non-null before OK; initData makes sure of this by firing the database radio's
	 * listener.
	 */
	private String range;
	private Button dbBackupBtn;
	private Button archBackupBtn;
	private Composite rangeComp;
	/**
	 * Only one of dbBackupComposite and archBackupComposite is shown, namely the one in
	 * topControl; rangeChanged swaps it and relays out rangeComp.
	 */
	private StackLayout rangeStackLayout;
	private Composite dbBackupComposite;
	private Composite archBackupComposite;

	/**
	 * Passed unchanged, together with dcrIni and dfsIni, to BackupRestoreService.newBackupSet in
	 * service().
	 */
	private RmanConfigure rmanConfigure;

	private String dcrIni;
	private Text taskThreadText;
	private Button withoutLogButton;
	private Button withLogButton;
	private Group incrRootComp;

	private Button incrBaseLatestRadioButton;
	private Button incrDirsButton;
	private Button incrBaseSetRadioButton;

	private String dfsIni;

	/**
	 * Only stores the service inputs. The widgets are built later, when the base dialog calls
	 * addPages.
	 */
	public BackupDialog(Shell parentShell, RmanConfigure rmanConfigure, String dcrIni, String dfsIni) {
		super(parentShell);
		this.rmanConfigure = rmanConfigure;
		this.dcrIni = dcrIni;
		this.dfsIni = dfsIni;
	}


	/**
	 * Sets the window title and binds the shell to the help context used for backup.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("backup.dialog.new.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.Backup");
	}

	@Override
	protected void addPages() {
		addCommonPage();
		addAdvancePage();
		initData();
	}

	private void addCommonPage() {
		// The cast assumes newPage returns a composite whose layout is a GridLayout. Three columns
		// give each row a label, a field and an optional button.
		Composite rootContainer = this.newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		Composite rangeComposite = new Composite(rootContainer, SWT.NONE);
		rangeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		rangeComposite.setLayout(new GridLayout(2, false));
		// Only this radio has a listener. SWT sends a Selection event to the radio that loses
		// selection as well as to the one that gains it, so clicking the archive radio also runs
		// this listener, and rangeChanged then sees the archive radio selected.
		dbBackupBtn = new Button(rangeComposite, SWT.RADIO);
		dbBackupBtn.setText(Messages.getMessage("console.dialog.backup_dialog.button.range.db"));
		dbBackupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rangeChanged();
			}
		});
		archBackupBtn = new Button(rangeComposite, SWT.RADIO);
		archBackupBtn.setText(Messages.getMessage("console.dialog.backup_dialog.button.range.arch"));

		Label iniPathLabel = new Label(rootContainer, SWT.NONE);
		iniPathLabel.setText(Messages.getMessage("console.dialog.backup.label.inipath"));
		iniPathCombo = new Combo(rootContainer, SWT.BORDER);

		iniPathCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Button iniBrowseBtn = new Button(rootContainer, SWT.PUSH);
		iniBrowseBtn.setText(Messages.getMessage("file.browse"));
		iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Shows only *.ini files. A cancelled dialog returns null, which isNotEmpty
				// filters out, and the combo keeps its old text.
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.ini" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
				String newPath = fileDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					// The limit is on bytes in the platform default charset, not on characters.
					// Under UTF-8, a path of 100 three-byte characters is 300 bytes and is
					// rejected even though it is only 100 characters long.
					if (newPath.getBytes().length > 256) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
						return;
					}
					iniPathCombo.setText(newPath);
				}
			}
		});
		Label backupsetNameLabel = new Label(rootContainer, SWT.NONE);
		backupsetNameLabel.setText(Messages.getMessage("console.dialog.backup.label.backupsetname"));
		backupsetNameText = new Text(rootContainer, SWT.BORDER);

		backupsetNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		Label backupPathLabel = new Label(rootContainer, SWT.NONE);
		backupPathLabel.setText(Messages.getMessage("console.dialog.backup.label.backupsetdir"));
		backupsetPathText = new Text(rootContainer, SWT.BORDER);
		backupsetPathText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		Button browseButton = new Button(rootContainer, SWT.PUSH);
		browseButton.setText(Messages.getMessage("console.dialog.backup.button.backupsetdir.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// DirectoryDialog.open returns null on cancel; the text field then keeps its old
				// value.
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String path = directoryDialog.open();
				if (path != null) {
					backupsetPathText.setText(path);
				}
			}
		});

		// 最大备份集大小
		Label maxSizeLabel = new Label(rootContainer, SWT.NONE);
		maxSizeLabel.setText(Messages.getMessage("console.dialog.backup.label.piece.maxsize"));
		Composite composite = new Composite(rootContainer, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 30;
		composite.setLayout(layout);

		sizeButton = new Button(composite, SWT.CHECK);
		// Starts checked, which means unlimited, so the spinner below is created disabled to
		// match.
		sizeButton.setSelection(true);
		sizeButton.setText(Messages.getMessage("backup.button.unlimit"));
		sizeButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		sizeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sizeButton.getSelection()) {
					maxSizeSpinner.setEnabled(false);
				} else {
					maxSizeSpinner.setEnabled(true);
				}
			}
		});
		maxSizeSpinner = new Spinner(composite, SWT.BORDER);
		maxSizeSpinner.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		// setValues arguments are selection, minimum, maximum, digits, increment and page
		// increment. The default is 2048 MB, the range is 32 to 131072, there are no decimals,
		// arrows step by 1 and page keys by 10.
		maxSizeSpinner.setValues(2048, 32, 131072, 0, 1, 10);
		maxSizeSpinner.setToolTipText(Messages.getMessage("console.dialog.backup.spinner.piece.maxsize.tooltip"));
		maxSizeSpinner.setEnabled(false);
		Label mLabel = new Label(composite, SWT.NONE);
		mLabel.setText(Messages.getMessage("unit.mega"));

		// Both range panels are children of rangeComp. Neither is visible until rangeChanged sets
		// topControl, which initData triggers.
		rangeComp = new Composite(rootContainer, SWT.NONE);
		rangeComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
		rangeStackLayout = new StackLayout();
		rangeComp.setLayout(rangeStackLayout);
		dbBackupComposite = new Composite(rangeComp, SWT.SINGLE);
		createDbBackupComposite(dbBackupComposite);
		archBackupComposite = new Composite(rangeComp, SWT.SINGLE);
		createArchBackupComposite(archBackupComposite);

	}

	/**
	 * Lays out the database panel: full or incremental backup type, the base chosen for an
	 * incremental backup, and a description.
	 */
	private void createDbBackupComposite(Composite rootContainer) {
		GridLayout gridLayout = new GridLayout(3, false);
		rootContainer.setLayout(gridLayout);

		// 备份类型
		Label backupTypeLabel = new Label(rootContainer, SWT.NONE);
		backupTypeLabel.setText(Messages.getMessage("backup.label.backuptype"));
		Composite backupTypeComposite = new Composite(rootContainer, SWT.NONE);
		backupTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 3;
		backupTypeComposite.setLayout(gridLayout_1);
		fullBackupButton = new Button(backupTypeComposite, SWT.RADIO);
		fullBackupButton.setText(Messages.getMessage("backup.radiobutton.fullbackup"));
		fullBackupButton.setSelection(true);
		// Runs only when full becomes selected. The deselect event sent to the incremental radio
		// also runs that radio's listener, so the two handlers together disable the incremental
		// options.
		fullBackupButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fullBackupButton.getSelection()) {
					// Guards against calls made before these fields exist, since this listener is
					// registered before addButton, delButton and ddlCloneButton are created.
					if (addButton != null) addButton.setEnabled(false);
					if (delButton != null) delButton.setEnabled(false);
					if (ddlCloneButton != null) ddlCloneButton.setEnabled(true);
					cumulativeBackupButton.setEnabled(false);
					basePathList.setEnabled(false);
					baseBackupSetText.setEnabled(false);
					baseBackupSetButtonn.setEnabled(false);
				}
			}

		});
		// Read in okPressed only when incremental is not selected. The incremental listener
		// disables it, so it applies only to full backups.
		ddlCloneButton = new Button(backupTypeComposite, SWT.CHECK);
		ddlCloneButton.setText(Messages.getMessage("console.dailog.backup.label.ddlclone"));
		ddlCloneButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		ddlCloneButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		// Fires on both select and deselect. On select it enables the base-choice group and the
		// cumulative option and disables DDL clone; on deselect it reverses all three.
		incrBackupButton = new Button(backupTypeComposite, SWT.RADIO);
		incrBackupButton.setText(Messages.getMessage("backup.radiobutton.incrbackup"));
		incrBackupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (incrBackupButton.getSelection()) {
					setIncrRootCompEnable(true);
					if (ddlCloneButton != null) {
						ddlCloneButton.setEnabled(false);
					}
					cumulativeBackupButton.setEnabled(true);
				} else {
					setIncrRootCompEnable(false);
					if (ddlCloneButton != null) {
						ddlCloneButton.setEnabled(true);
					}
					cumulativeBackupButton.setEnabled(false);
				}
			}
		});
		// Starts disabled because full backup is the default. It is enabled only while incremental
		// is selected, and okPressed reads it only for incremental backups.
		cumulativeBackupButton = new Button(backupTypeComposite, SWT.CHECK);
		cumulativeBackupButton.setText(Messages.getMessage("console.dailog.backup.label.cumulative"));
		cumulativeBackupButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		cumulativeBackupButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		cumulativeBackupButton.setEnabled(false);

		// 增量备份根据集合
		incrRootComp = new Group(rootContainer, SWT.FLAT);
		incrRootComp.setText("");
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		incrRootComp.setLayout(gl);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
		incrRootComp.setLayoutData(gridData);

		// All three base radios get their own instance of the same listener, which recomputes the
		// enabled state from the current selections. Running it for both the deselected and the
		// selected radio therefore gives the same result.
		incrBaseLatestRadioButton = new Button(incrRootComp, SWT.RADIO);
		incrBaseLatestRadioButton.setText(Messages.getMessage("manager.dialog.backup_dialog.radiobtn_incr_base_latest"));
		incrBaseLatestRadioButton.setSelection(true);
		incrBaseLatestRadioButton.addSelectionListener(getIncrBaseListener());
		incrBaseLatestRadioButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));

		incrDirsButton = new Button(incrRootComp, SWT.RADIO);
		incrDirsButton.setText(Messages.getMessage("console.dialog.backup.label.basesearchpath"));
		incrDirsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		incrDirsButton.setSelection(false);
		incrDirsButton.addSelectionListener(getIncrBaseListener());

		// Holds the base search directories. okPressed joins them into one quoted, comma-separated
		// string.
		basePathList = new List(incrRootComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		basePathList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		basePathList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete is usable only while at least one entry is selected.
				delButton.setEnabled(basePathList.getSelectionCount() > 0);
			}
		});
		Composite btnComp = new Composite(incrRootComp, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		btnComp.setLayout(layout);
		addButton = new Button(btnComp, SWT.PUSH);
		addButton.setText(Messages.getMessage("action.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// A path is added only when the dialog returns OK with a non-null directory, and
				// paths already in the list are refused with a warning.
				RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, null);
				if (directoryDialog.open() == Window.OK) {
					String path = directoryDialog.getDirectory();
					if (path != null) {
						boolean isExist = false;
						// Duplicates are compared as exact strings, so "/data" and "/data/" count
						// as different entries.
						for (String item : basePathList.getItems()) {
							if (item.equals(path)) {
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								isExist = true;
								break;
							}
						}
						if (!isExist) {
							basePathList.add(path);
						}
					}

				}

			}
		});
		delButton = new Button(btnComp, SWT.PUSH);
		delButton.setText(Messages.getMessage("action.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes each selected entry by value. Since the add handler refuses duplicates,
				// each value removes exactly one entry.
				String[] paths = basePathList.getSelection();
				if (paths != null && paths.length != 0) {
					for (String path : paths) {
						basePathList.remove(path);
					}

					// Selecting the first remaining entry keeps Delete usable. List.select does
					// not fire a selection event, so the button state is set directly here: it
					// stays enabled, or it is disabled when the list is now empty.
					if (basePathList.getItemCount() > 0) {
						basePathList.select(0);
					} else {
						delButton.setEnabled(false);
					}
				} else {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
				}
			}

		});
		// The directory list and its buttons start disabled; they become usable only when
		// incremental backup and the search-directory base are both chosen.
		basePathList.setEnabled(false);
		addButton.setEnabled(false);
		delButton.setEnabled(false);

		incrBaseSetRadioButton = new Button(incrRootComp, SWT.RADIO);
		incrBaseSetRadioButton.setText(Messages.getMessage("console.dialog.backup.label.basebackupsetpath"));
		incrBaseSetRadioButton.setSelection(false);
		incrBaseSetRadioButton.addSelectionListener(getIncrBaseListener());

		baseBackupSetText = new Text(incrRootComp, SWT.BORDER);
		baseBackupSetText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		baseBackupSetText.setEnabled(false);

		baseBackupSetButtonn = new Button(incrRootComp, SWT.PUSH);
		baseBackupSetButtonn.setText(Messages.getMessage("console.dialog.backup.button.basebackupset.browse"));
		baseBackupSetButtonn.setEnabled(false);
		// Picks a base backup set directory with a local DirectoryDialog, unlike the add button
		// for search paths. Cancel leaves the text unchanged.
		baseBackupSetButtonn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String path = directoryDialog.open();
				if (path != null) {
					baseBackupSetText.setText(path);
				}
			}
		});

		// The database panel has its own description field; okPressed reads it only when range is
		// "database", and reads backupArchDescText for archives.
		Label backupDescLabel = new Label(rootContainer, SWT.NONE);
		backupDescLabel.setText(Messages.getMessage("backup.label.backupdesc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		backupDbDescText = new Text(rootContainer, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		backupDbDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	/**
	 * Lays out the archive panel: which archives to back up (all, an LSN range or a time range),
	 * the optional not-backed-up filter, deletion of the input archives, and a description.
	 */
	private void createArchBackupComposite(Composite rootContainer) {
		GridLayout gridLayout = new GridLayout(3, false);
		rootContainer.setLayout(gridLayout);

		archBakTypeComp = new Group(rootContainer, SWT.FLAT);
		archBakTypeComp.setText(Messages.getMessage("console.dialog.backup_dialog.lable.archive_backup_type"));
		// Five columns fit a range row: the radio, then a From checkbox and text, then an Until
		// checkbox and text.
		GridLayout gl = new GridLayout(5, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		archBakTypeComp.setLayout(gl);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1);
		archBakTypeComp.setLayoutData(gridData);

		archAllButton = new Button(archBakTypeComp, SWT.RADIO);
		archAllButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_all"));
		archAllButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 5, 1));
		archAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetArchBackupType();
			}
		});
		archLsnButton = new Button(archBakTypeComp, SWT.RADIO);
		archLsnButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn"));
		archLsnButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetArchBackupType();
			}
		});
		// Each bound has its own checkbox, so either end of the range may be left open. okPressed
		// requires at least one bound and a non-empty text for each bound that is checked.
		lsnFromButton = new Button(archBakTypeComp, SWT.CHECK);
		lsnFromButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn_from"));
		lsnFromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lsnFromText.setEnabled(lsnFromButton.getSelection());
			}
		});
		lsnFromText = new Text(archBakTypeComp, SWT.BORDER);
		lsnFromText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		lsnUntilButton = new Button(archBakTypeComp, SWT.CHECK);
		lsnUntilButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn_until"));
		lsnUntilButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lsnUntilText.setEnabled(lsnUntilButton.getSelection());
			}
		});
		lsnUntilText = new Text(archBakTypeComp, SWT.BORDER);
		lsnUntilText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		archTimeButton = new Button(archBakTypeComp, SWT.RADIO);
		archTimeButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time"));
		archTimeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetArchBackupType();
			}
		});
		timeFromButton = new Button(archBakTypeComp, SWT.CHECK);
		timeFromButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time_from"));
		timeFromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				timeFromText.setEnabled(timeFromButton.getSelection());
			}
		});
		timeFromText = new Text(archBakTypeComp, SWT.BORDER);
		timeFromText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		timeUntilButton = new Button(archBakTypeComp, SWT.CHECK);
		timeUntilButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time_until"));
		timeUntilButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				timeUntilText.setEnabled(timeUntilButton.getSelection());
			}
		});
		timeUntilText = new Text(archBakTypeComp, SWT.BORDER);
		timeUntilText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		// Its listener calls resetNotBackedUpStatus, which enables or disables the whole group
		// below according to this checkbox and the radio chosen inside the group.
		notBackedUpButton = new Button(rootContainer, SWT.CHECK);
		notBackedUpButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up"));
		notBackedUpButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 5, 1));
		notBackedUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetNotBackedUpStatus();
			}
		});
		notBackedUpComp = new Group(rootContainer, SWT.FLAT);
		// The GridLayout variable is reused with a new instance, so the type group's five-column
		// layout is unchanged. This group uses four columns: radio, value field and two filler
		// cells.
		gl = new GridLayout(4, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		notBackedUpComp.setLayout(gl);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1);
		notBackedUpComp.setLayoutData(gridData);
		notBackedUpAllButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpAllButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_all"));
		notBackedUpAllButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 5, 1));
		notBackedUpNumButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpNumButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_num"));
		notBackedUpNumButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (notBackedUpNumButton.getSelection()) {
					notBackedUpNumText.getControl().setEnabled(true);
				} else {
					notBackedUpNumText.getControl().setEnabled(false);
				}
			}
		});
		notBackedUpNumText = new NumberTextViewer(notBackedUpComp, SWT.BORDER);
		// The two empty labels fill the rest of the count row (radio, number field, label, label =
		// 4 cells), so the time radio starts on a new row.
		new Label(notBackedUpComp, SWT.NONE);// 占位
		new Label(notBackedUpComp, SWT.NONE);// 占位
		notBackedUpTimeButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpTimeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_time"));
		notBackedUpTimeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (notBackedUpTimeButton.getSelection()) {
					notBackedUpTimeDate.setEnabled(true);
					notBackedUpTimeTime.setEnabled(true);
				} else {
					notBackedUpTimeDate.setEnabled(false);
					notBackedUpTimeTime.setEnabled(false);
				}
			}
		});
		// The date shows as yyyy-MM-dd and starts at the current date. okPressed joins its text, a
		// space and the time editor text into the not-backed-up time.
		notBackedUpTimeDate = new DateChooserCombo(notBackedUpComp, SWT.BORDER);
		notBackedUpTimeDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		notBackedUpTimeDate.setValue(new Date());
		notBackedUpTimeTime = new SWTTimeChooser(notBackedUpComp, SWT.BORDER);

		archDeleteButton = new Button(rootContainer, SWT.CHECK);
		archDeleteButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_delete_input"));
		archDeleteButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1));
		
		// setSelection on its own fires no event in SWT, so notifyListeners is needed to run
		// resetArchBackupType and disable the LSN and time controls for the default "all" choice.
		archAllButton.setSelection(true);
		archAllButton.notifyListeners(SWT.Selection, null);

		Label backupDescLabel = new Label(rootContainer, SWT.NONE);
		backupDescLabel.setText(Messages.getMessage("backup.label.backupdesc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		backupArchDescText = new Text(rootContainer, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		backupArchDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	/**
	 * If neither radio is selected, range and topControl keep their previous values. layout() is
	 * needed because changing topControl alone does not redraw the stack.
	 */
	private void rangeChanged() {
		if (dbBackupBtn.getSelection()) {
			this.range = "database";
			this.rangeStackLayout.topControl = dbBackupComposite;
		} else if (archBackupBtn.getSelection()) {
			this.range = "archive";
			this.rangeStackLayout.topControl = archBackupComposite;
		}
		this.rangeComp.layout();
	}

	/**
	 * Enables the group's radios only while the filter checkbox is on. Even then, each value
	 * control follows its own radio: the count field needs the count radio, and the date and time
	 * need the time radio.
	 */
	protected void resetNotBackedUpStatus() {
		if (notBackedUpButton.getSelection()) {
			notBackedUpComp.setEnabled(true);
			notBackedUpAllButton.setEnabled(true);
			notBackedUpNumButton.setEnabled(true);
			if (notBackedUpNumButton.getSelection()) {
				notBackedUpNumText.getControl().setEnabled(true);
			} else {
				notBackedUpNumText.getControl().setEnabled(false);
			}
			notBackedUpTimeButton.setEnabled(true);
			if (notBackedUpTimeButton.getSelection()) {
				notBackedUpTimeDate.setEnabled(true);
				notBackedUpTimeTime.setEnabled(true);
			} else {
				notBackedUpTimeDate.setEnabled(false);
				notBackedUpTimeTime.setEnabled(false);
			}
		} else {
			notBackedUpComp.setEnabled(false);
			notBackedUpAllButton.setEnabled(false);
			notBackedUpNumButton.setEnabled(false);
			notBackedUpNumText.getControl().setEnabled(false);
			notBackedUpTimeButton.setEnabled(false);
			notBackedUpTimeDate.setEnabled(false);
			notBackedUpTimeTime.setEnabled(false);
		}
	}

	/**
	 * Builds the Advanced page: compression, logging, encryption, device, task threads and
	 * parallel backup.
	 */
	private void addAdvancePage() {
		Composite rootContainer = newPage(Messages.getMessage("page.advance"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		// 备份压缩
		Label compressedLabel = new Label(rootContainer, SWT.NONE);
		compressedLabel.setText(Messages.getMessage("backup.label.compressed"));
		// This one layout instance is given to the compression, log and parallel composites.
		// Setting numColumns to 5 further down changes it for all three, because they share the
		// object.
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 3;
		Composite compressedComposite = new Composite(rootContainer, SWT.NONE);
		compressedComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		compressedComposite.setLayout(gridLayout_1);
		noCompressedButton = new Button(compressedComposite, SWT.RADIO);
		noCompressedButton.setText(Messages.getMessage("backup.radiobutton.nocompressed"));
		noCompressedButton.setSelection(true);
		compressedButton = new Button(compressedComposite, SWT.RADIO);
		compressedButton.setText(Messages.getMessage("console.dialog.backup.label.compress.level"));
		compressedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				compressedSpinner.setEnabled(compressedButton.getSelection());
			}
		});
		compressedSpinner = new Spinner(compressedComposite, SWT.BORDER);
		compressedSpinner.setEnabled(false);
		compressedSpinner.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		// Compression level runs from 1 to 9 and starts at 1. The spinner is read only when the
		// compressed radio is selected; otherwise okPressed stores -1.
		compressedSpinner.setValues(1, 1, 9, 0, 1, 10);

		compressedSpinner.setToolTipText(Messages.getMessage("console.dialog.backup.spinner.comprress.level.tooltip"));

		// 备份日志
		Label backupLogLabel = new Label(rootContainer, SWT.NONE);
		backupLogLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_log"));
		Composite backupLogComposite = new Composite(rootContainer, SWT.NONE);
		backupLogComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		backupLogComposite.setLayout(gridLayout_1);
		withoutLogButton = new Button(backupLogComposite, SWT.RADIO);
		withoutLogButton.setText(Messages.getMessage("console.dialog.backup_dialog.button.backup_without_log"));
		withLogButton = new Button(backupLogComposite, SWT.RADIO);
		withLogButton.setText(Messages.getMessage("console.dialog.backup_dialog.button.backup_with_log"));
		withLogButton.setSelection(true);

		// 备份加密
		Label encryptTypeLabel = new Label(rootContainer, SWT.NONE);
		encryptTypeLabel.setText(Messages.getMessage("backup.label.encrypttype"));
		Composite encryptTypeComposite = new Composite(rootContainer, SWT.NONE);
		encryptTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 3;
		encryptTypeComposite.setLayout(gridLayout_2);
		// When Globals.BMJ is true there is no "no encryption" choice, and initData selects simple
		// encryption instead.
		if (!Globals.BMJ) {
			noEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
			noEncryptButton.setText(Messages.getMessage("backup.radiobutton.noencrypt"));
			noEncryptButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
					encCipherCombo.setEnabled(false);
				}

			});
		}
		simpleEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		simpleEncryptButton.setText(Messages.getMessage("backup.radiobutton.simpleencrypt"));
		simpleEncryptButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
				passwordText.setFocus();
			}
		});
		fullEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		fullEncryptButton.setText(Messages.getMessage("backup.radiobutton.fullencrypt"));
		fullEncryptButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				passwordText.setFocus();
				encCipherCombo.setEnabled(true);
			}
		});

		Label passwordLabel = new Label(rootContainer, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("backup.label.password"));
		passwordText = new Text(rootContainer, SWT.BORDER);

		passwordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// The password field masks input with an echo character, while the confirm field uses the
		// PASSWORD style; okPressed compares the two texts exactly.
		passwordText.setEchoChar('*');

		Label confirmPasswordLabel = new Label(rootContainer, SWT.NONE);
		confirmPasswordLabel.setText(Messages.getMessage("console.dialog.backup_dialog.label.compire_password"));
		confirmPasswordText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);

		confirmPasswordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Label encCipherLabel = new Label(rootContainer, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));
		encCipherCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
		// The leading empty entry is selected by default, so unless the user picks a cipher,
		// okPressed stores an empty cipher name when encryption is on.
		encCipherCombo.add("");
		String[] cipherList = Util.getCiphers();
		for (String cipher : cipherList) {
			encCipherCombo.add(cipher);
		}
		encCipherCombo.select(0);

		// 备份介质
		Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
		parallel_dirLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));
		// Read-only and filled in initData with disk at index 0 and tape at index 1; okPressed
		// maps the selected index to "disk" or "tape".
		deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));
		deviceParaText = new Text(rootContainer, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		// 任务线程数
		Label taskThreadLabel = new Label(rootContainer, SWT.NONE);
		taskThreadLabel.setText(Messages.getMessage("console.dialog.backup.label.task_thread"));
		// Only the viewer's Text control is kept. okPressed parses it with Integer.valueOf and
		// stores -1 when it is empty.
		taskThreadText = (new NumberTextViewer(rootContainer, SWT.BORDER)).getControl();

		taskThreadText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1));

		// 并行备份
		Label parallelLabel = new Label(rootContainer, SWT.NONE);
		parallelLabel.setText(Messages.getMessage("console.dialog.backup.label.parallel"));
		// Five columns hold the parallel row: no-parallel radio, parallel radio, count field,
		// read-size label and read-size field.
		gridLayout_1.numColumns = 5;
		Composite parallelComposite = new Composite(rootContainer, SWT.NONE);
		parallelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		parallelComposite.setLayout(gridLayout_1);
		noParallelButton = new Button(parallelComposite, SWT.RADIO);
		noParallelButton.setText(Messages.getMessage("console.dialog.backup.radiobutton.noprarllel"));
		noParallelButton.setSelection(true);
		parallelButton = new Button(parallelComposite, SWT.RADIO);
		parallelButton.setText(Messages.getMessage("console.dialog.backup.radiobutton.parallel"));
		parallelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both numeric fields follow the parallel radio. The radio-group deselect event
				// also runs this listener, so choosing no-parallel disables them again.
				parallelText.getControl().setEnabled(parallelButton.getSelection());
				readSizeText.getControl().setEnabled(parallelButton.getSelection());
			}
		});

		parallelText = new NumberTextViewer(parallelComposite, SWT.BORDER);
		parallelText.getControl().setEnabled(false);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 60;
		parallelText.getControl().setLayoutData(gridData);
		parallelText.getControl().setToolTipText(Messages.getMessage("console.dialog.backup.text.desc.parallel.number"));
		// The default parallel count is 4. okPressed passes the text through unchanged, only when
		// parallel is selected.
		parallelText.getControl().setText("4");

		// I/O读块大小
		Label readSizeLabel = new Label(parallelComposite, SWT.NONE);
		readSizeLabel.setText(Messages.getMessage("console.dialog.backup.label.readSize"));
		readSizeText = new NumberTextViewer(parallelComposite, SWT.BORDER);
		readSizeText.getControl().setEnabled(false);
		gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 60;
		readSizeText.getControl().setLayoutData(gridData);
		readSizeText.getControl().setToolTipText(Messages.getMessage("console.dialog.backup.text.desc.readSize"));
		// The read-size label and field are shown only when Globals.DM8 is true. okPressed still
		// reads the field whenever parallel is chosen, so it may send an empty or unseen value.
		readSizeLabel.setVisible(Globals.DM8);
		readSizeText.getControl().setVisible(Globals.DM8);

	}

	/**
	 * Enables only the bound checkboxes of the selected range type; each bound's text is enabled
	 * only if its checkbox is also checked. If no type is selected, nothing changes.
	 */
	private void resetArchBackupType() {
		if (archAllButton.getSelection()) {
			lsnFromButton.setEnabled(false);
			lsnFromText.setEnabled(false);
			lsnUntilButton.setEnabled(false);
			lsnUntilText.setEnabled(false);
			timeFromButton.setEnabled(false);
			timeFromText.setEnabled(false);
			timeUntilButton.setEnabled(false);
			timeUntilText.setEnabled(false);
		} else if (archLsnButton.getSelection()) {
			lsnFromButton.setEnabled(true);
			lsnFromText.setEnabled(lsnFromButton.getSelection());
			lsnUntilButton.setEnabled(true);
			lsnUntilText.setEnabled(lsnUntilButton.getSelection());
			timeFromButton.setEnabled(false);
			timeFromText.setEnabled(false);
			timeUntilButton.setEnabled(false);
			timeUntilText.setEnabled(false);
		} else if (archTimeButton.getSelection()) {
			lsnFromButton.setEnabled(false);
			lsnFromText.setEnabled(false);
			lsnUntilButton.setEnabled(false);
			lsnUntilText.setEnabled(false);
			timeFromButton.setEnabled(true);
			timeFromText.setEnabled(timeFromButton.getSelection());
			timeUntilButton.setEnabled(true);
			timeUntilText.setEnabled(timeUntilButton.getSelection());
		}
	}

	/**
	 * Sets the default choices that span both pages. It fires the database radio's listener so
	 * that range is set and the database panel is shown before the user can press OK.
	 */
	private void initData() {
		this.dbBackupBtn.setSelection(true);
		this.dbBackupBtn.notifyListeners(SWT.Selection, null);
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);
		
		// When instances are known, the combo is replaced with their ini paths and the first one
		// is preselected. With no instances the combo stays empty and the user must browse or type
		// a path.
		java.util.List<Instance> instanceList = Util.getInstances();
		if (instanceList != null && instanceList.size() > 0) {
			iniPathCombo.removeAll();
			for (Instance instance : instanceList) {
				iniPathCombo.add(instance.getIniPath());
			}
			iniPathCombo.select(0);
		}
		// Selecting a radio here fires no listener, so the password, confirm and cipher fields are
		// enabled or disabled directly to match the chosen encryption mode.
		if (Globals.BMJ) {
			simpleEncryptButton.setSelection(true);
			passwordText.setEnabled(true);
			confirmPasswordText.setEnabled(true);
			encCipherCombo.setEnabled(true);
		} else {
			this.noEncryptButton.setSelection(true);
			passwordText.setEnabled(false);
			confirmPasswordText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		}
		// Starts with the filter off but "all" preselected inside it, so turning the filter on
		// immediately gives a valid choice.
		if (notBackedUpButton != null) {
			notBackedUpButton.setSelection(false);
			notBackedUpAllButton.setSelection(true);
			resetNotBackedUpStatus();
		}

		// Disables the incremental base group to match the default full backup.
		setIncrRootCompEnable(false);
	}

	/**
	 * Any failure, checked or not, is wrapped in an osgi ServiceException with an empty message.
	 * okPressed then unwraps the cause chain to its root for display. The false and null arguments
	 * are passed to newBackupSet as they are.
	 */
	protected void service() {
		try {
			BackupRestoreService service = new BackupRestoreService();
			service.newBackupSet(dcrIni, dfsIni, backupSet, false, rmanConfigure, null);
		} catch (Throwable e) {
			throw new org.osgi.framework.ServiceException("", e);
		}
	}

	/**
	 * Validates and collects in a fixed order: ini path, name, range-specific options, task
	 * threads, device and size, encryption, compression, log and parallel settings. On any failure
	 * it shows an error, may switch pages and focus the field, and returns with the dialog still
	 * open and nothing submitted.
	 */
	@Override
	protected void okPressed() {
		String value = iniPathCombo.getText().trim();
		if (StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup.inipath.isempty"));
			iniPathCombo.forceFocus();
			return;
		}
		// The existence check runs on the machine hosting this dialog, so the ini path must be
		// visible locally.
		File iniFile = new File(value);
		if (!iniFile.exists()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup.inipath.noexist"));
			iniPathCombo.forceFocus();
			return;
		}
		backupSet.setIniPath(value);

		// A new metadata object is built on each OK, so values from an earlier rejected attempt do
		// not carry over.
		BackupMetadata metadata = new BackupMetadata();
		metadata.setRange(this.range);
		value = backupsetNameText.getText().trim();
		if (StringUtil.isNotEmpty(value)) {
			// Like the ini path, the name limit counts bytes in the platform default charset: 128
			// bytes allows at most 42 three-byte characters under UTF-8. An empty name is simply
			// not set.
			if (value.getBytes().length > 128) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.backup.error.toolongbackupsetname"));
				return;
			}
			metadata.setBackupName(value);
		}

		// range is never null here because initData has already fired rangeChanged; only
		// "database" and "archive" are handled.
		if (this.range.equals("database")) {
			// 备份类型
			String backupType = "FULL";
			if (incrBackupButton.getSelection()) {
				backupType = "INCREMENT";
				if (this.incrBaseSetRadioButton.getSelection()) {// 增量备份指定基备份集
					String baseSet = StringUtil.trimToEmpty(this.baseBackupSetText.getText());
					if (StringUtil.isEmpty(baseSet)) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.base_backup_set_can_not_be_null"));
						this.selectPage(0);
						this.baseBackupSetText.setFocus();
						return;
					}
					metadata.setIncrBaseType(2);
					metadata.setBasePath(baseSet);
				} else if (this.incrDirsButton.getSelection()) {// 增量备份指定基备份搜索目录
					// Each directory is single-quoted and the quoted entries are separated by
					// commas. For example, items /a and /b give "'/a','/b'"; an empty list gives
					// an empty string.
					if (this.basePathList.getItems() != null) {
						StringBuffer baseSearchPath = new StringBuffer();
						for (int i = 0; i < this.basePathList.getItemCount(); i++) {
							baseSearchPath.append("'" + this.basePathList.getItems()[i] + "'");
							if (i != this.basePathList.getItemCount() - 1)
								baseSearchPath.append(",");
						}
						metadata.setBaseSearchPath(baseSearchPath.toString());
					}
					// Type 4 is stored even when the list is empty, in which case the search path
					// is the empty string.
					metadata.setIncrBaseType(4);
				} else {// 增量备份默认基于最新备份
					metadata.setIncrBaseType(3);
				}
				metadata.setCumulative(cumulativeBackupButton.getSelection());
			} else if (ddlCloneButton != null) {
				metadata.setDdlClone(ddlCloneButton.getSelection());
			}
			metadata.setType(backupType);
			metadata.setDescription(backupDbDescText.getText());
		}
		// Checked separately from the database branch; exactly one of the two runs, because range
		// holds only one of the two values.
		if (range.equals("archive")) {
			metadata.setDescription(backupArchDescText.getText());
			// 备份类型
			if (archAllButton.getSelection()) {
				// Archive type codes: 1 for all archives, 2 for an LSN range and 3 for a time
				// range.
				metadata.setArchBakType(1);
			} else if (archLsnButton.getSelection()) {
				// lsn范围
				if (!lsnFromButton.getSelection() && !lsnUntilButton.getSelection()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn"));
					lsnFromButton.forceFocus();
					selectPage(0);
					return;
				}
				if (lsnFromButton.getSelection()) {
					if (StringUtil.isEmpty(lsnFromText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_from"));
						lsnFromText.forceFocus();
						selectPage(0);
						return;
					}
					metadata.setArchFrom(lsnFromText.getText());
				}
				if (lsnUntilButton.getSelection()) {
					if (StringUtil.isEmpty(lsnUntilText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_until"));
						lsnUntilText.forceFocus();
						selectPage(0);
						return;
					}
					metadata.setArchUntil(lsnUntilText.getText());
				}

				metadata.setArchBakType(2);
			} else {// 时间范围
				if (!timeFromButton.getSelection() && !timeUntilButton.getSelection()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time"));
					timeFromButton.forceFocus();
					selectPage(0);
					return;
				}
				if (timeFromButton.getSelection()) {
					if (StringUtil.isEmpty(timeFromText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_from"));
						timeFromText.forceFocus();
						selectPage(0);
						return;
					}
					metadata.setArchFrom(timeFromText.getText());
				}

				if (timeUntilButton.getSelection()) {
					if (StringUtil.isEmpty(timeUntilText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_until"));
						timeUntilText.forceFocus();
						selectPage(0);
						return;
					}
					metadata.setArchUntil(timeUntilText.getText());
				}
				metadata.setArchBakType(3);
			}

			// 未备份下归档
			if (notBackedUpButton.getSelection()) {
				if (notBackedUpAllButton.getSelection()) {
					metadata.setNotBackedUpType(1);
				} else if (notBackedUpNumButton.getSelection()) {
					value = StringUtil.trimToEmpty(notBackedUpNumText.getControl().getText());
					if (StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_not_backed_up_num_empty"));
						notBackedUpNumText.getControl().forceFocus();
						selectPage(0);
						return;
					}
					metadata.setNotBackedUpNum(value);
					metadata.setNotBackedUpType(2);
				} else if (notBackedUpTimeButton.getSelection()) {
					// The stored value is the date text, one space, then the time editor text,
					// with no check on the time part.
					metadata.setNotBackedUpTime(notBackedUpTimeDate.getText() + " " + notBackedUpTimeTime.getTimeEditor().getText());
					metadata.setNotBackedUpType(3);
				}
			} else {
				metadata.setNotBackedUpType(0);
			}
			// 删除已备份的归档日志文件
			metadata.setArchDelete(archDeleteButton.getSelection());
		}
		// A non-numeric value, or one outside int range, makes Integer.valueOf throw; that is
		// reported on the Advanced page (index 1). An empty field stores -1.
		if (this.taskThreadText != null) {
			value = this.taskThreadText.getText();
			if (StringUtil.isNotEmpty(value)) {
				try {
					metadata.setTaskThread(Integer.valueOf(value));
				} catch (Exception e) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup.label.invalid_task_thread"));
					this.selectPage(1);
					this.taskThreadText.forceFocus();
					return;
				}
			} else
				metadata.setTaskThread(-1);
		}
		BackupFileInfo fileInfo = new BackupFileInfo();
		// 备份集路径
		fileInfo.setBackupDirectory(backupsetPathText.getText().trim());
		String diskType = "disk";// 备份介质
		if (deviceTypeCombo.getSelectionIndex() == 1) {
			diskType = "tape";
		}
		metadata.setDeviceType(diskType);
		metadata.setDeviceParas(deviceParaText.getText().trim());
		// -1 marks an unlimited piece size; otherwise the spinner value in MB is stored, 32 to
		// 131072.
		if (sizeButton.getSelection()) {
			fileInfo.setMaxSize(-1);
		} else {
			fileInfo.setMaxSize(maxSizeSpinner.getSelection());
		}
		// 加密类型
		int encryptType;
		String encryptCipher = null;
		String encryptPassword;
		// Types: 0 for none with an empty password, 1 for simple and 2 for full. Type 2 is also
		// the fallback when neither of the first two radios is selected, which is how full is
		// reached under Globals.BMJ.
		if (noEncryptButton != null && noEncryptButton.getSelection()) {
			encryptType = 0;
			encryptPassword = "";
		} else if (simpleEncryptButton.getSelection()) {// 简单加密
			encryptType = 1;
			// 加密密码
			encryptPassword = passwordText.getText();
			// Unlike most errors below, the empty-password error does not switch to the Advanced
			// page, so the focus call only takes effect if that page is already showing.
			if (StringUtil.isEmpty(encryptPassword)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptypassword"));
				passwordText.setFocus();
				return;
			}
			// As with the name, the limit counts bytes in the default charset, not characters.
			if (encryptPassword.getBytes().length > 128) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.password_outof_size"));
				this.selectPage(1);
				passwordText.setFocus();
				return;
			}

			// 核验密码的一致性
			if (!StringUtil.equals(encryptPassword, confirmPasswordText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.password_not_fit"));
				this.selectPage(1);
				confirmPasswordText.setFocus();
				return;
			}
			// The cipher name is the combo text, which is the empty string when the leading blank
			// entry is still selected.
			encryptCipher = encCipherCombo.getText();
		} else {
			// 全加密
			encryptType = 2;
			// 加密密码
			encryptPassword = passwordText.getText();
			if (StringUtil.isEmpty(encryptPassword)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptypassword"));
				passwordText.setFocus();
				return;
			}
			if (encryptPassword.getBytes().length > 128) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.password_outof_size"));
				this.selectPage(1);
				passwordText.setFocus();
				return;
			}
			// 核验密码的一致性
			if (!StringUtil.equals(encryptPassword, confirmPasswordText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.password_not_fit"));
				this.selectPage(1);
				confirmPasswordText.setFocus();
				return;
			}
			encryptCipher = encCipherCombo.getText();
		}
		metadata.setEncryptType(encryptType);
		metadata.setEncryptPassword(encryptPassword);
		metadata.setEncryptCipher(encryptCipher);
		// -1 means no compression; otherwise the level from 1 to 9 is stored.
		if (noCompressedButton.getSelection()) {
			metadata.setCompress(-1);
		} else {
			metadata.setCompress(compressedSpinner.getSelection());
		}
		metadata.setWithoutLog(withoutLogButton.getSelection());
		// 并行参数
		if (noParallelButton.getSelection()) {
			metadata.setParallel(false);
		} else {
			metadata.setParallel(true);
			metadata.setParallelNum(parallelText.getControl().getText());
			metadata.setReadSize(readSizeText.getControl().getText());
		}
		// Metadata and file info are attached to the shared backupSet just before the service
		// runs, so a failure leaves them attached until the next OK replaces them.
		backupSet.setMetadata(metadata);
		backupSet.setFileInfo(fileInfo);
		// A null result is treated as success. A non-null result is cast to ServiceException,
		// matching the wrapper that service() throws.
		Throwable ex = (ServiceException) doService();
		if (ex == null) {
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.backup.success"));
			super.okPressed();
		} else {
			String message = "";
			// Walks to the innermost cause, so the message shown comes from the root error, not
			// from the empty-message wrapper.
			while (ex.getCause() != null) {
				ex = ex.getCause();
			}
			message = ex.getMessage();
			// A database error with a positive vendor code is shown as a plain warning with its
			// message. A code of zero or below, and any other exception type, opens the full
			// exception dialog with the backup error prefix.
			if (ex instanceof SQLException) {
				if (((SQLException) ex).getErrorCode() > 0) {
					SimpleMessageDialog.openWarning(getShell(), message);
				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("error.backup_error") + StringUtil.LINE_SEPARATOR + message, ex);
				}
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.backup_error") + StringUtil.LINE_SEPARATOR + message, ex);
			}
		}
	}

	/**
	 * Returns the shared set that okPressed filled in. Its metadata is present only once OK has
	 * gotten past validation.
	 */
	public BackupSet getBackupSet() {
		return backupSet;
	}

	/**
	 * Each call returns a new listener. It derives all states from the current radio selections,
	 * so running it for both the deselected and the selected radio gives the same result.
	 */
	private SelectionAdapter getIncrBaseListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (incrBaseSetRadioButton.getSelection()) {
					baseBackupSetButtonn.setEnabled(true);
					baseBackupSetText.setEnabled(true);
					basePathList.setEnabled(false);
					addButton.setEnabled(false);
					delButton.setEnabled(false);
				} else if (incrDirsButton.getSelection()) {
					baseBackupSetButtonn.setEnabled(false);
					baseBackupSetText.setEnabled(false);
					basePathList.setEnabled(true);
					addButton.setEnabled(true);
					// Delete follows the current list selection, so switching to directories
					// without a selected entry leaves it disabled.
					delButton.setEnabled(basePathList.getSelectionCount() > 0);
				} else {
					baseBackupSetButtonn.setEnabled(false);
					baseBackupSetText.setEnabled(false);
					basePathList.setEnabled(false);
					addButton.setEnabled(false);
					delButton.setEnabled(false);
				}
			}
		};
	}

	/**
	 * Turns the incremental base choice on or off. The radios follow the flag, while each base's
	 * own controls follow whether its radio is selected, whatever the flag. Delete is tied to the
	 * directory radio rather than to a list selection. The null check covers calls made before the
	 * database panel exists.
	 */
	private void setIncrRootCompEnable(boolean enable) {
		if (incrRootComp != null) {
			incrRootComp.setEnabled(enable);
			this.incrBaseLatestRadioButton.setEnabled(enable);

			this.incrBaseSetRadioButton.setEnabled(enable);
			this.baseBackupSetButtonn.setEnabled(incrBaseSetRadioButton.getSelection());
			this.baseBackupSetText.setEnabled(incrBaseSetRadioButton.getSelection());

			this.incrDirsButton.setEnabled(enable);
			this.basePathList.setEnabled(incrDirsButton.getSelection());
			this.addButton.setEnabled(incrDirsButton.getSelection());
			this.delButton.setEnabled(incrDirsButton.getSelection());
		}
	}
}
