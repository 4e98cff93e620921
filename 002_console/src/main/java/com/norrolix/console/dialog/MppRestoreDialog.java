/*
 * Collects restore settings for one or more sites and starts one restore per site. Page 0 holds
 * the shared settings: the restore range, device, password, cipher, thread count and the options
 * for each range. A SiteRestorePage is added for each BackupSet and holds that site's paths.
 * rangeChanged switches the stacked panels on page 0 and on every site page together, so all pages
 * show the same range. On OK, checkField builds one Restore2 per site into restores. service then
 * wraps each Restore2 in a RestoreTask and runs them all through a BackupRestoreExecutor.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.remote.RemoteConnector;
import com.norrolix.common.remote.RemoteConnectorFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Dump;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.Restore2;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * Pages are numbered in the order addPages creates them. The common page is 0 and the site page
 * for backupsets[i] is i + 1, which is the mapping selectSitePage relies on.
 */
public class MppRestoreDialog extends MppDialog {
	/**
	 * Holds "database", "archive" or "tablespace", whichever rangeChanged last set. checkField and
	 * genMappedFile compare it with equals, so it must be set before either runs; initPage makes
	 * sure of that.
	 */
	private String range;

	private Button dbRestoreBtn;
	private Button archRestoreBtn;
	private Button tsRestoreBtn;

	private Composite commonComp;

	private Composite rangeComp;
	private StackLayout rangeStackLayout;
	private Composite dbRestoreComposite;
	private Composite archRestoreComposite;
	private Composite tsRestoreComposite;

	private Combo deviceTypeCombo;
	private Text deviceParaText;
	private Text passwordText;
	private Combo encCipherCombo;
	private NumberTextViewer taskThreadsText;

	private Text renameToText;

	private Button archAllButton;
	private Button archLsnButton;
	private Button archTimeButton;
	private Group archBakTypeComp;
	private Text lsnFromText;
	private Text lsnUntilText;
	private Text timeFromText;
	private Text timeUntilText;

	private Button lsnFromButton;
	private Button lsnUntilButton;
	private Button timeFromButton;
	private Button timeUntilButton;

	private Combo overwriteCombo;

	/**
	 * Each element becomes one site page. The first element also decides which range is selected
	 * when the dialog opens.
	 */
	private BackupSet[] backupsets;

	/**
	 * Kept in the same order as backupsets, so list index i matches dialog page i + 1 and restores
	 * index i.
	 */
	private List<SiteRestorePage> sitePages = new ArrayList<SiteRestorePage>();

	/**
	 * checkField rebuilds this list on each OK attempt and service reads it. A Restore2 is added
	 * only after every check for its site passes.
	 */
	List<Restore2> restores = new ArrayList<Restore2>();

	/**
	 * Shared instance used by the tablespace backup-set path listener to read data files.
	 * RestoreTask and genMappedFile create their own instances instead.
	 */
	private BackupRestoreService backupRestoreService = new BackupRestoreService();

	/**
	 * Used only by isRemoteFileExist, which opens and closes a fresh connection on every call.
	 */
	private RemoteConnector remoteConnector = RemoteConnectorFactory.getRemoteConnector();

	/**
	 * Only stores the sets. addPages builds the pages from them.
	 */
	public MppRestoreDialog(Shell parentShell, BackupSet[] backupsets, RmanConfigure rmanConfigure, String dfsIni) {
		super(parentShell, rmanConfigure, dfsIni);
		this.backupsets = backupsets;
	}

	/**
	 * The order matters. The common page must exist before the site pages so it gets index 0, and
	 * every site page must be in sitePages before initPage runs. Otherwise the rangeChanged call
	 * that initPage triggers would not switch their panels.
	 */
	protected void addPages() {
		addCommonPage();

		// With a null or empty array no site page is added, checkField builds no Restore2, and
		// service runs an empty task array.
		if ((backupsets != null) && (backupsets.length > 0)) {
			for (int i = 0; i < backupsets.length; i++)
				addSitePage(backupsets[i]);
		}
		initPage();
	}

	/**
	 * Sets the starting range and fills the three combos on the common page. Their controls were
	 * created in addCommonPage and are filled here, after that page exists.
	 */
	private void initPage() {
		if ((backupsets != null) && (backupsets.length > 0)) {
			// Only the first backup set decides the default. Its metadata and range must not be
			// null, or equals throws. Any range other than "archive" falls back to database, so
			// tablespace is never preselected.
			if (backupsets[0].getMetadata().getRange().equals("archive")) {
				this.archRestoreBtn.setSelection(true);
				// setSelection by itself raises no event, so the listeners are notified by hand.
				// This runs rangeChanged, which sets range and shows the archive panels on every
				// page.
				this.archRestoreBtn.notifyListeners(13, null);
			} else {
				this.dbRestoreBtn.setSelection(true);
				this.dbRestoreBtn.notifyListeners(13, null);
			}
		} else {
			this.dbRestoreBtn.setSelection(true);
			this.dbRestoreBtn.notifyListeners(13, null);
		}

		// The blank first entry is selected below, so by default an empty cipher name is passed
		// on. The combo is editable, so any typed name is passed as it is.
		this.encCipherCombo.add("");
		String[] cipherArr = Util.getCiphers();
		for (String cipher : cipherArr) {
			this.encCipherCombo.add(cipher);
		}
		this.encCipherCombo.select(0);

		// Index 0 is selected, which getOverwriteLevelFromComboIndex turns into level 1.
		this.overwriteCombo.setItems(Restore2.OVERWRITE_LEVEL_STRS);
		this.overwriteCombo.select(0);

		// The order of these items is a contract with checkField: index 1 becomes "tape" and
		// anything else becomes "disk".
		this.deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		this.deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		this.deviceTypeCombo.select(0);
	}

	/**
	 * Builds page 0 in three parts: a row of range radios, a fixed block of settings shared by all
	 * ranges, and a StackLayout area with one panel per range. rangeChanged switches that area.
	 */
	private void addCommonPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		// The range row and stack area ask for a span of 5 while this grid has 3 columns. SWT
		// limits a span to the columns available.
		gridLayout.numColumns = 3;

		Composite rangeComposite = new Composite(rootContainer, SWT.NONE);
		rangeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 5, 1));
		rangeComposite.setLayout(new GridLayout(3, false));

		// All three radios sit in the same parent, so SWT keeps exactly one selected. Each one
		// calls rangeChanged, which reads back whichever is selected.
		this.dbRestoreBtn = new Button(rangeComposite, SWT.RADIO);
		this.dbRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.db"));
		this.dbRestoreBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.rangeChanged();
			}
		});
		this.archRestoreBtn = new Button(rangeComposite, SWT.RADIO);
		this.archRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.arch"));
		this.archRestoreBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.rangeChanged();
			}
		});

		this.tsRestoreBtn = new Button(rangeComposite, SWT.RADIO);
		this.tsRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.ts"));
		this.tsRestoreBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.rangeChanged();
			}
		});

		// These controls stay visible for every range. checkField copies their values into each
		// site's Restore2.
		this.commonComp = new Composite(rootContainer, SWT.NONE);
		this.commonComp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, 3, 1));
		this.commonComp.setLayout(new GridLayout(3, false));

		Label diviceLabel = new Label(this.commonComp, SWT.NONE);
		diviceLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));

		// Read-only, so the selection index is always one of the two entries added in initPage.
		this.deviceTypeCombo = new Combo(this.commonComp, SWT.BORDER | SWT.READ_ONLY);
		this.deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label deviceParaLabel = new Label(this.commonComp, SWT.NONE);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));

		this.deviceParaText = new Text(this.commonComp, SWT.BORDER);
		this.deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label passwordLabel = new Label(this.commonComp, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("backup.label.restorepassword"));

		// The password is passed to setEncryptPassword as typed, without trimming.
		this.passwordText = new Text(this.commonComp, SWT.BORDER | SWT.PASSWORD);
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		this.passwordText.setLayoutData(gridData);

		Label encCipherLabel = new Label(this.commonComp, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("console.dialog.restore.label.enccipherName"));

		this.encCipherCombo = new Combo(this.commonComp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		this.encCipherCombo.setLayoutData(gd);

		Label taskThreadLabel = new Label(this.commonComp, SWT.NONE);
		taskThreadLabel.setText(Messages.getMessage("console.dialog.restore.label.tashthread"));

		// checkField accepts this value only when it is empty (stored as -1) or a whole number
		// from 1 to 64.
		this.taskThreadsText = new NumberTextViewer(this.commonComp, 2048);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		this.taskThreadsText.getControl().setLayoutData(gridData);

		// Only the topControl of this StackLayout is shown. rangeChanged sets it to one of the
		// three panels built below.
		this.rangeComp = new Composite(rootContainer, SWT.NONE);
		this.rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		this.rangeStackLayout = new StackLayout();
		this.rangeComp.setLayout(this.rangeStackLayout);

		// The database panel holds only the rename-to field. Its text goes unchanged into every
		// site's Restore2 for the database range.
		this.dbRestoreComposite = new Composite(this.rangeComp, 4);
		gridLayout = new GridLayout(3, false);
		this.dbRestoreComposite.setLayout(gridLayout);

		Label renameToLabel = new Label(this.dbRestoreComposite, SWT.NONE);
		renameToLabel.setText(Messages.getMessage("console.dialog.restore.label.renameTo"));

		this.renameToText = new Text(this.dbRestoreComposite, SWT.BORDER);
		this.renameToText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// The archive panel holds the archive backup type choice and the overwrite level. Like
		// every other common-page setting, they apply to all sites.
		this.archRestoreComposite = new Composite(this.rangeComp, 4);
		createArchRestoreComposite(this.archRestoreComposite);

		// Left without controls. For the tablespace range every option comes from the site pages.
		this.tsRestoreComposite = new Composite(this.rangeComp, 4);
	}

	/**
	 * Builds three radios (all, by LSN, by time), each with optional from/until check boxes and
	 * text fields, then the overwrite combo. The radios call resetArchBackupType and the check
	 * boxes enable their own text fields.
	 */
	private void createArchRestoreComposite(Composite rootContainer) {
		GridLayout gridLayout = new GridLayout(5, false);
		rootContainer.setLayout(gridLayout);

		this.archBakTypeComp = new Group(rootContainer, 8388608);
		this.archBakTypeComp.setText(Messages.getMessage("console.dialog.restore_dialog.lable.archive_backup_type"));
		GridLayout gl = new GridLayout(5, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		this.archBakTypeComp.setLayout(gl);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);

		this.archBakTypeComp.setLayoutData(gridData);

		// Spans all 5 columns, so it takes a row of its own. The LSN and time radios each start a
		// row with two check box and text pairs, 5 cells in all.
		this.archAllButton = new Button(this.archBakTypeComp, SWT.RADIO);
		this.archAllButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_all"));
		this.archAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		this.archAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.resetArchBackupType();
			}
		});

		this.archLsnButton = new Button(this.archBakTypeComp, SWT.RADIO);
		this.archLsnButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn"));
		this.archLsnButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.resetArchBackupType();
			}
		});

		// Checking the box only enables its text field. checkField reads the box to decide whether
		// a from bound is required.
		this.lsnFromButton = new Button(this.archBakTypeComp, SWT.CHECK);
		this.lsnFromButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn_from"));
		this.lsnFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.lsnFromText.setEnabled(MppRestoreDialog.this.lsnFromButton.getSelection());
			}
		});
		this.lsnFromText = new Text(this.archBakTypeComp, SWT.BORDER);
		this.lsnFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		this.lsnUntilButton = new Button(this.archBakTypeComp, SWT.CHECK);
		this.lsnUntilButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn_until"));
		this.lsnUntilButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.lsnUntilText.setEnabled(MppRestoreDialog.this.lsnUntilButton.getSelection());
			}
		});
		this.lsnUntilText = new Text(this.archBakTypeComp, SWT.BORDER);
		this.lsnUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Starts the time row. The checks for this choice are in the final else of checkField's
		// archive branch.
		this.archTimeButton = new Button(this.archBakTypeComp, SWT.RADIO);
		this.archTimeButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time"));
		this.archTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.resetArchBackupType();
			}
		});

		this.timeFromButton = new Button(this.archBakTypeComp, SWT.CHECK);
		this.timeFromButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time_from"));
		this.timeFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.timeFromText.setEnabled(MppRestoreDialog.this.timeFromButton.getSelection());
			}
		});
		this.timeFromText = new Text(this.archBakTypeComp, SWT.BORDER);
		this.timeFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		this.timeUntilButton = new Button(this.archBakTypeComp, SWT.CHECK);
		this.timeUntilButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time_until"));
		this.timeUntilButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MppRestoreDialog.this.timeUntilText.setEnabled(MppRestoreDialog.this.timeUntilButton.getSelection());
			}
		});
		this.timeUntilText = new Text(this.archBakTypeComp, SWT.BORDER);
		this.timeUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Starts with "all" selected. The notification runs resetArchBackupType, which disables
		// all eight range controls until LSN or time is picked.
		this.archAllButton.setSelection(true);
		this.archAllButton.notifyListeners(13, null);

		Label overwriteLabel = new Label(rootContainer, SWT.NONE);
		overwriteLabel.setText(Messages.getMessage("console.dialog.restore_dialog.label.overwrite"));

		// Not read-only, so typed text leaves the selection index at -1.
		// getOverwriteLevelFromComboIndex then turns that into -1.
		this.overwriteCombo = new Combo(rootContainer, SWT.BORDER);
		this.overwriteCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
	}

	/**
	 * Enables only the bound controls of the chosen archive type. A text field is enabled only
	 * when its box is also checked, so a field keeps its text but cannot be edited while its box
	 * is off.
	 */
	private void resetArchBackupType() {
		if (this.archAllButton.getSelection()) {
			this.lsnFromButton.setEnabled(false);
			this.lsnFromText.setEnabled(false);

			this.lsnUntilButton.setEnabled(false);
			this.lsnUntilText.setEnabled(false);

			this.timeFromButton.setEnabled(false);
			this.timeFromText.setEnabled(false);

			this.timeUntilButton.setEnabled(false);
			this.timeUntilText.setEnabled(false);
		} else if (this.archLsnButton.getSelection()) {
			this.lsnFromButton.setEnabled(true);
			this.lsnFromText.setEnabled(this.lsnFromButton.getSelection());

			this.lsnUntilButton.setEnabled(true);
			this.lsnUntilText.setEnabled(this.lsnUntilButton.getSelection());

			this.timeFromButton.setEnabled(false);
			this.timeFromText.setEnabled(false);

			this.timeUntilButton.setEnabled(false);
			this.timeUntilText.setEnabled(false);
		} else if (this.archTimeButton.getSelection()) {
			this.lsnFromButton.setEnabled(false);
			this.lsnFromText.setEnabled(false);

			this.lsnUntilButton.setEnabled(false);
			this.lsnUntilText.setEnabled(false);

			this.timeFromButton.setEnabled(true);
			this.timeFromText.setEnabled(this.timeFromButton.getSelection());

			this.timeUntilButton.setEnabled(true);
			this.timeUntilText.setEnabled(this.timeUntilButton.getSelection());
		}
	}

	/**
	 * Keeps the whole dialog on one range. It stores the range string, shows the matching panel on
	 * page 0, and tells every site page to show its panel for the same range.
	 */
	private void rangeChanged() {
		// commonComp is made visible again for every range; nothing in this dialog hides it.
		this.commonComp.setVisible(true);
		if (this.dbRestoreBtn.getSelection()) {
			// checkField uses this exact string to pick the validation branch, and genMappedFile
			// uses it to pick the panel.
			this.range = "database";
			this.rangeStackLayout.topControl = this.dbRestoreComposite;
			// The site pages already exist at this point, because addPages adds them before
			// initPage triggers the first call.
			if (this.sitePages != null)
				for (int i = 0; i < this.sitePages.size(); i++)
					this.sitePages.get(i).showDbBackupComposite();
		} else if (this.archRestoreBtn.getSelection()) {
			this.range = "archive";
			this.rangeStackLayout.topControl = this.archRestoreComposite;
			if (this.sitePages != null)
				for (int i = 0; i < this.sitePages.size(); i++)
					this.sitePages.get(i).showArchBackupComposite();
		} else if (this.tsRestoreBtn.getSelection()) {
			this.range = "tablespace";
			this.rangeStackLayout.topControl = this.tsRestoreComposite;
			if (this.sitePages != null)
				for (int i = 0; i < this.sitePages.size(); i++)
					this.sitePages.get(i).showTsBackupComposite();
		}

		// A StackLayout shows a new topControl only after the parent is laid out again. Without
		// this call the old panel would stay on screen.
		this.rangeComp.layout();
	}

	/**
	 * The page title is the site's instance from its MppSiteConfig. The page is added in order, so
	 * it lands at index sitePages.size() + 1.
	 */
	private void addSitePage(BackupSet backupSet) {
		Composite rootContainer = newPage(backupSet.getMppSiteConfig().getInstance());
		this.sitePages.add(new SiteRestorePage(rootContainer, backupSet));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("backup.dialog.restore.title"));

		WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppRestoreDialog");
	}

	/**
	 * Turns the Restore2 list built by checkField into one named task per site, then hands them
	 * all to the executor in one run call.
	 */
	protected void service() {
		try {
			int siteCount = this.restores.size();
			RestoreTask[] restoreTasks = new RestoreTask[siteCount];
			for (int i = 0; i < siteCount; i++) {
				Restore2 restore = this.restores.get(i);
				// The thread name message gets the site index, so the task for restores[2] is
				// given index 2.
				restoreTasks[i] = new RestoreTask(Messages.getMessage(
						"console.form.backuprestore.manageBackupTask.restoreBackup.threadName",
						new Object[] { Integer.valueOf(i) }), restore.getMppSiteConfig(), restore, this.dfsIni);
			}
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			// Per-site failures come back through this call. Any Throwable is then wrapped below.
			executor.run(restoreTasks);
		} catch (Throwable e) {
			// The ServiceException gets an empty message and the original failure as its cause.
			// okPressed follows causes down to the root, so the wrapper's own message is never
			// shown.
			throw new ServiceException("", e);
		}
	}

	@Override
	protected void okPressed() {
		// Nothing runs unless every site passes checkField. On a failed check the dialog stays
		// open on the page that holds the bad field.
		if (checkField()) {
			// A null result means the restore succeeded. Any other value is the failure to report.
			Throwable t = doService();
			if (t != null) {
				String message = "";
				// Goes down to the innermost cause. For example, a ServiceException caused by a
				// RuntimeException caused by an SQLException ends at the SQLException, whose code
				// and message decide the dialog shown.
				while ((t.getCause() != null)) {
					t = t.getCause();
				}
				message = t.getMessage();
				if ((t instanceof SQLException)) {
					// An SQLException with a positive error code shows only its message as a
					// warning. A code of zero or less, or any other exception type, opens the full
					// exception dialog.
					if (((SQLException) t).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(getShell(), message);
					} else {
						ExceptionDialog.showException(getShell(),
								Messages.getMessage("error.restore_error") + StringUtil.LINE_SEPARATOR, t);
					}
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("error.restore_error") + StringUtil.LINE_SEPARATOR, t);
				}
				// Returns without calling super.okPressed, so the dialog stays open after a
				// failure and the user can change the settings and try again.
				return;
			}
			// The success message comes first, and the dialog closes only after the user dismisses
			// it.
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.restore.success"));
			super.okPressed();
		}
	}

	/**
	 * Turns a combo position into a restore overwrite level: 0 gives 1, 1 gives 2, 2 gives 3. Any
	 * other index, such as -1 when the user typed a value instead of choosing one, gives -1.
	 */
	private int getOverwriteLevelFromComboIndex(int index) {
		switch (index) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Page 0 is the common page, so site i is on page i + 1. For example, site 0 is shown as page
	 * 1.
	 */
	private void selectSitePage(int siteIndex) {
		selectPage(siteIndex + 1);
	}

	/**
	 * Validates and collects settings site by site. On the first empty or out-of-range value it
	 * shows an error, moves to the page that holds the field, and returns false. Sites checked
	 * before that point already have a Restore2 in restores, but okPressed runs nothing unless the
	 * result is true.
	 */
	private boolean checkField() {
		// Cleared first, so a failed earlier attempt cannot leave partial or stale Restore2
		// objects for the next run.
		this.restores.clear();
		for (int i = 0; i < this.sitePages.size(); i++) {
			SiteRestorePage sitePage = this.sitePages.get(i);
			Restore2 restore = new Restore2();
			// range was set by initPage through rangeChanged before the dialog could be confirmed,
			// so the equals calls below always have a value to compare.
			restore.setRange(this.range);
			restore.setMppSiteConfig(sitePage.getMppSiteConfig());
			if (this.range.equals("database")) {
				// The database panel's own backup set path field. The archive and tablespace
				// panels each keep a separate one, all three filled from the same directory in
				// init.
				String value = sitePage.getDbBackupsetPath();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
					selectSitePage(i);
					return false;
				}
				restore.setBaksetPath(value);
				// 1 means restore through an ini file and 2 means restore into a database
				// directory. A 0 result, when neither radio is on, skips both checks and passes no
				// ini path or directory.
				int destType = sitePage.getDestType();
				restore.setDestType(destType);
				if (destType == 1) {
					// The value is trimmed before the empty check, so a path of only spaces is
					// rejected.
					value = sitePage.getIniPath().trim();
					if (StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.restore.inipath.isempty"));
						selectSitePage(i);
						return false;
					}
					restore.setIniPath(value);
					// The reuse-ini and force options are read only for the ini destination. For
					// the directory destination they are never set on the Restore2.
					restore.setReuseDmIni(sitePage.getReuseDmIni());
					restore.setForce(sitePage.isForce());
				} else if (destType == 2) {
					value = sitePage.getDbPath().trim();
					if (StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.restore.dbpath.isempty"));
						selectSitePage(i);
						return false;
					}
					restore.setDbPath(value);
				}
				// The overwrite-directory flag, search paths and mapped file are sent whatever the
				// destination type.
				restore.setOverwriteDbPath(sitePage.getOverwriteDbPath());
				restore.setBaseSearchPath(sitePage.getBaseSearchPath());
				restore.setMappedFile(sitePage.getMappedFile());
				// rename-to comes from page 0, so every site gets the same value.
				restore.setRenameTo(this.renameToText.getText());
			} else if (this.range.equals("archive")) {
				String value = sitePage.getArchBackupsetPath();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
					selectSitePage(i);
					return false;
				}

				restore.setBaksetPath(value);
				// toDbButton and toArchButton are radios in one parent, so only one of the two
				// blocks below applies.
				if (sitePage.getToDbButton().getSelection()) {
					value = sitePage.getToIniPathCombo().getText();
					if (StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.restore.inipath.isempty"));
						// Focus is forced before switching pages. The switch brings the site page
						// forward so the focused combo can be seen.
						sitePage.getToIniPathCombo().forceFocus();
						selectSitePage(i);
						return false;
					}
					restore.setIniPath(value);
				}
				if (sitePage.getToArchButton().getSelection()) {
					value = sitePage.archPathText.getText();
					if (StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.restore.archpath.isempty"));
						selectSitePage(i);
						return false;
					}
					restore.setArchDir(value);
				}

				// An error in the shared bounds sends the user to page 0. Because every site reads
				// the same fields, such an error is always raised while the first site is being
				// checked.
				if (this.archAllButton.getSelection()) {
					restore.setArchBakType(1);
				} else if (this.archLsnButton.getSelection()) {
					// At least one of from and until must be checked, but either may be left out.
					// For example, only "until" checked with a value gives an open lower bound,
					// and archFrom is never set.
					if ((!this.lsnFromButton.getSelection()) && (!this.lsnUntilButton.getSelection())) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn"));
						this.lsnFromButton.forceFocus();
						selectPage(0);
						return false;
					}
					if (this.lsnFromButton.getSelection()) {
						if (StringUtil.isEmpty(this.lsnFromText.getText())) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_from"));
							this.lsnFromText.forceFocus();
							selectPage(0);
							return false;
						}
						restore.setArchFrom(this.lsnFromText.getText());
					}
					if (this.lsnUntilButton.getSelection()) {
						if (StringUtil.isEmpty(this.lsnUntilText.getText())) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_until"));
							this.lsnUntilText.forceFocus();
							selectPage(0);
							return false;
						}
						restore.setArchUntil(this.lsnUntilText.getText());
					}
					// The type is set only after both bounds pass, so the type is never stored
					// with a missing bound.
					restore.setArchBakType(2);
				} else {
					// Reached when neither "all" nor "LSN" is selected, so it covers the time
					// option. It has the same rules as LSN: at least one bound, and any checked
					// bound must have text.
					if ((!this.timeFromButton.getSelection()) && (!this.timeUntilButton.getSelection())) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time"));
						this.timeFromButton.forceFocus();
						selectPage(0);
						return false;
					}
					if (this.timeFromButton.getSelection()) {
						if (StringUtil.isEmpty(this.timeFromText.getText())) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_from"));
							this.timeFromText.forceFocus();
							selectPage(0);
							return false;
						}
						restore.setArchFrom(this.timeFromText.getText());
					}
					if (this.timeUntilButton.getSelection()) {
						if (StringUtil.isEmpty(this.timeUntilText.getText())) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_until"));
							this.timeUntilText.forceFocus();
							selectPage(0);
							return false;
						}
						restore.setArchUntil(this.timeUntilText.getText());
					}
					restore.setArchBakType(3);
				}

				// The overwrite level is set only for the archive range.
				restore.setOverwriteLevel(getOverwriteLevelFromComboIndex(this.overwriteCombo.getSelectionIndex()));
			} else if (this.range.equals("tablespace")) {
				String value = sitePage.getTsBackupsetPath();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
					selectSitePage(i);
					return false;
				}
				restore.setBaksetPath(value);
				value = sitePage.getTsIniPath();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.inipath.isempty"));
					selectSitePage(i);
					return false;
				}
				restore.setIniPath(value);

				// tsNameCombo is read-only and filled from the backup set's data files, so it is
				// empty only when no data files were found.
				String tsName = sitePage.getTsName();
				if (StringUtil.isEmpty(tsName)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.restore_dialog.check_ts_name_empty"));
					// Both page switches run and the second one wins, so the user ends up on the
					// site page that holds the tablespace combo.
					selectPage(0);
					selectSitePage(i);
					return false;
				}
				restore.setTsName(tsName);

				List<BackupFileInfo_dataFile> datafileList = null;
				// Data files are collected only when the box is both enabled and checked. If the
				// box is checked, at least one table row must be checked as well.
				if ((sitePage.getDatafileButton().isEnabled()) && (sitePage.getDatafileButton().getSelection())) {
					datafileList = sitePage.getDataFiles();
					if (datafileList.size() == 0) {
						SimpleMessageDialog.openError(getShell(), sitePage.getMppSiteConfig().getInstance()
								+ Messages.getMessage("manager.dialog.restore_dialog.check_restorefile_empty"));
						selectSitePage(i);
						return false;
					}
				}
				// Stays null when the box is off, so the Restore2 carries no data file list at
				// all. Checking the box with no rows checked fails the check instead.
				restore.setDataFiles(datafileList);

				restore.setMappedFile(sitePage.getTsMappedFile());
				restore.setBaseSearchPath(sitePage.getTsBaseSearchPath());
			}

			// Index 1 of the read-only device combo becomes "tape". Index 0, and any other value,
			// becomes "disk".
			String diskType = "disk";
			if (this.deviceTypeCombo.getSelectionIndex() == 1)
				diskType = "tape";
			restore.setDeviceType(diskType);
			// Device parameters are trimmed, while the password and cipher name are passed exactly
			// as entered.
			restore.setDeviceParas(this.deviceParaText.getText().trim());
			restore.setEncryptPassword(this.passwordText.getText());
			restore.setEncryptCipher(this.encCipherCombo.getText());

			// This common-page value is parsed again for every site. For example, an empty field
			// gives -1 for all sites, and "8" gives 8 for all sites.
			String value = this.taskThreadsText.getControl().getText();
			if (StringUtil.isEmpty(value)) {
				restore.setTaskThread(-1);
			} else {
				int taskThread = -1;
				try {
					taskThread = Integer.parseInt(value);
					// Values outside 1 to 64 are refused. For example, "0" and "65" both show the
					// range error and move to page 0.
					if ((taskThread < 1) || (taskThread > 64)) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.restore.taskthread.range"));
						selectPage(0);
						return false;
					}
				} catch (Exception e) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.taskthread.range"));
					selectPage(0);
					return false;
				}
				restore.setTaskThread(taskThread);
			}

			// A Restore2 is added only after all of its site's checks pass, so restores holds
			// entries in site order.
			this.restores.add(restore);
		}
		return true;
	}

	/**
	 * Splits the path at its last '/' and asks the site host whether that name exists in that
	 * directory, using the site's address and login. Any exception, whether from splitting,
	 * connecting or the check itself, gives false.
	 */
	private boolean isRemoteFileExist(MppSiteConfig mppSiteConfig, String file) {
		Object conn = null;
		try {
			// For example, "/opt/map/a.txt" gives directory "/opt/map" and name "a.txt". A path
			// with no '/' makes substring throw, and the catch turns that into false.
			String fileDirectory = file.substring(0, file.lastIndexOf('/'));
			String fileName = file.substring(file.lastIndexOf('/') + 1, file.length());
			conn = this.remoteConnector.createConnect(mppSiteConfig.getIp());
			this.remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			return this.remoteConnector.isFileExisted(conn, fileName, fileDirectory);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// conn is null only if createConnect failed, so a connection that was opened is always
			// closed here. An error while closing is printed and does not change the result.
			if (conn != null) {
				try {
					this.remoteConnector.closeConnect(conn);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the restore for one site with that site's Restore2, using the dialog's rmanConfigure
	 * and the dfsIni passed in.
	 */
	class RestoreTask extends BaseBackupRestoreTask {
		private Restore2 restore;

		public RestoreTask(String name, MppSiteConfig mppSiteConfig, Restore2 restore, String dfsIni) {
			super(name, mppSiteConfig, dfsIni);
			this.restore = restore;
		}

		@Override
		public Object run() throws Exception {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.restoreBackupset(null, dfsIni, this.restore, true,
					MppRestoreDialog.this.rmanConfigure, mppSiteConfig);
			return Boolean.valueOf(true);
		}
	}

	/**
	 * The per-site page. It holds a stacked panel for each range, mirroring page 0, with that
	 * site's paths, destination choices, search paths, mapped file and tablespace data files.
	 * Every remote browse and check uses this site's MppSiteConfig.
	 */
	class SiteRestorePage {
		private Text dbBackupsetPathText;
		private Text archBackupsetPathText;
		private Text tsBackupsetPathText;
		private Button addButton;
		private Button editButton;
		private Button delButton;
		private org.eclipse.swt.widgets.List basePathList;

		private Composite rangeComp;
		private StackLayout rangeStackLayout;
		private Composite dbBackupComposite;
		private Button toDbIniButton;
		private Button toDbDirButton;
		private Composite toDbTypeComp;
		private StackLayout toDbTypeLayout;
		private Composite toDbIniComp;
		private Composite toDbDirComp;

		private Combo iniPathCombo;
		private Button reuseDmIniButton;
		private Button forceButton;
		private Text dbPathText;
		private Button overwriteDbPathButton;
		private Text mappedFileText;
		private Button mappedBrowseBtn;
		private Button mappedGenBtn;
		private Button mappedEditBtn;

		private Composite archBackupComposite;

		private BackupSet backupSet;

		private Button toDbButton;

		private Button toArchButton;
		private Composite toComp;
		private StackLayout toStackLayout;
		private Composite toDbComposite;
		private Composite toArchComposite;

		private Combo toIniPathCombo;

		private Text archPathText;

		private Composite tsBackupComposite;

		private Text tsMappedFileText;
		private Button tsMappedBrowseBtn;
		private Button tsMappedGenBtn;
		private Button tsMappedEditBtn;

		private Combo tsIniPathCombo;
		private Combo tsNameCombo;
		private Button datafileButton;
		private CommonTableViewer datafileTv;
		private Button addTsBasePathButton;
		private Button editTsBasePathButton;
		private Button delTsBasePathButton;
		private org.eclipse.swt.widgets.List tsBasePathList;
		/**
		 * Maps a data file's group name to its files, as grouped by backupSetChanged. The keys
		 * fill tsNameCombo, and the chosen key's list fills datafileTv.
		 */
		private Map<String, List<BackupFileInfo_dataFile>> tsDataFileMap = new HashMap<String, List<BackupFileInfo_dataFile>>();

		/**
		 * Builds the database, archive and tablespace panels into one stack. Which panel is on top
		 * is set later by rangeChanged. init is called last because it writes into controls
		 * created here.
		 */
		public SiteRestorePage(Composite rootContainer, BackupSet backupSet) {
			this.backupSet = backupSet;
			GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
			gridLayout.numColumns = 3;

			this.rangeComp = new Composite(rootContainer, SWT.NONE);
			this.rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			this.rangeStackLayout = new StackLayout();
			this.rangeComp.setLayout(this.rangeStackLayout);

			// The database panel uses a 5-column grid. Controls that span 5 take a full row, and
			// the path field spanning 3 plus its label and button also make 5.
			this.dbBackupComposite = new Composite(this.rangeComp, 4);
			gridLayout = new GridLayout(5, false);
			this.dbBackupComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			this.dbBackupComposite.setLayout(gridLayout);

			Label backupsetPathLabel = new Label(this.dbBackupComposite, SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));

			GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
			this.dbBackupsetPathText = new Text(this.dbBackupComposite, SWT.BORDER);
			this.dbBackupsetPathText.setLayoutData(gridDataBkDir);

			Button backupsetDirBrowserButton = new Button(this.dbBackupComposite, SWT.NONE);
			backupsetDirBrowserButton
					.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					// The chosen path is copied into the field only when open returns 0. Any other
					// result leaves the field as it was.
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.dbBackupsetPathText.setText(newPath);
					}
				}
			});

			Composite toDbRadioComposite = new Composite(this.dbBackupComposite, SWT.NONE);
			toDbRadioComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 5, 1));
			toDbRadioComposite.setLayout(new GridLayout(2, false));

			// Only the ini radio has a listener. SWT also notifies a radio when it is deselected,
			// so choosing the directory radio still runs dbRestoreToChanged.
			this.toDbIniButton = new Button(toDbRadioComposite, SWT.RADIO);
			this.toDbIniButton.setText(Messages.getMessage("console.dialog.restore.button.inipath"));
			this.toDbIniButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MppRestoreDialog.SiteRestorePage.this.dbRestoreToChanged();
				}
			});

			this.toDbDirButton = new Button(toDbRadioComposite, SWT.RADIO);
			this.toDbDirButton.setText(Messages.getMessage("console.dialog.restore.button.dbpath"));

			this.toDbTypeComp = new Composite(this.dbBackupComposite, SWT.NONE);
			this.toDbTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1));
			this.toDbTypeLayout = new StackLayout();
			this.toDbTypeComp.setLayout(this.toDbTypeLayout);

			this.toDbIniComp = new Composite(this.toDbTypeComp, 4);
			this.toDbIniComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
			gridLayout = new GridLayout(5, false);
			this.toDbIniComp.setLayout(gridLayout);

			Label iniPathLabel = new Label(this.toDbIniComp, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));

			this.iniPathCombo = new Combo(this.toDbIniComp, SWT.BORDER);
			this.iniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

			Button iniBrowseBtn = new Button(this.toDbIniComp, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						// An over-long path is refused with the message.
						// getBytes uses the platform charset, so a multi-byte character counts as
						// several bytes.
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
									Messages.getMessage("error.iniPath.length"));
							return;
						}
						MppRestoreDialog.SiteRestorePage.this.iniPathCombo.setText(newPath);
					}
				}
			});
			// Reuse and force share the ini row of the stack, so they are hidden when a directory
			// destination is chosen.
			this.reuseDmIniButton = new Button(this.toDbIniComp, SWT.CHECK);
			this.reuseDmIniButton.setText(Messages.getMessage("console.dialog.restore.button.reusedmini"));
			this.reuseDmIniButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));

			this.forceButton = new Button(this.toDbIniComp, SWT.CHECK);
			this.forceButton.setText(Messages.getMessage("console.dialog.restore.button.force.txt"));
			this.forceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

			this.toDbDirComp = new Composite(this.toDbTypeComp, 4);
			this.toDbDirComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
			gridLayout = new GridLayout(5, false);
			this.toDbDirComp.setLayout(gridLayout);

			Label dbPathLabel = new Label(this.toDbDirComp, SWT.NONE);
			dbPathLabel.setText(Messages.getMessage("console.dialog.restore.label.dbpath"));

			this.dbPathText = new Text(this.toDbDirComp, SWT.BORDER);
			this.dbPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

			Button dbBrowseBtn = new Button(this.toDbDirComp, SWT.PUSH);
			dbBrowseBtn.setText(Messages.getMessage("file.browse"));
			dbBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.dbPathText.setText(newPath);
					}
				}
			});
			// Starts with the ini destination selected and its panel on top, so getDestType
			// returns 1 unless the user switches.
			this.toDbIniButton.setSelection(true);
			this.toDbIniButton.notifyListeners(13, null);

			// Placed outside the destination stack, so it shows and is read for either
			// destination.
			this.overwriteDbPathButton = new Button(this.dbBackupComposite, SWT.CHECK);
			this.overwriteDbPathButton.setText(Messages.getMessage("console.dialog.restore.button.overwritedbdir"));
			this.overwriteDbPathButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));

			Label mappedFileLabel = new Label(this.dbBackupComposite, SWT.NONE);
			mappedFileLabel.setText(Messages.getMessage("console.dialog.restore.label.mappedfile"));

			this.mappedFileText = new Text(this.dbBackupComposite, SWT.BORDER);
			GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			this.mappedFileText.setLayoutData(gridData);

			this.mappedBrowseBtn = new Button(this.dbBackupComposite, SWT.PUSH);
			this.mappedBrowseBtn.setText(Messages.getMessage("console.dialog.dump.button.mppedfileBrowse"));
			this.mappedBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.mappedFileText.setText(newPath);
					}
				}
			});
			// Generates the mapped file on the remote site through genMappedFile, using the fields
			// of whichever range is active.
			this.mappedGenBtn = new Button(this.dbBackupComposite, SWT.PUSH);
			this.mappedGenBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.gen"));
			this.mappedGenBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					MppRestoreDialog.SiteRestorePage.this.genMappedFile();
				}
			});
			// Edits only a mapped file that already exists on the site. The name comes from
			// getMappedFile, so a name without .txt is looked up with .txt added.
			this.mappedEditBtn = new Button(this.dbBackupComposite, SWT.PUSH);
			this.mappedEditBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.config"));
			this.mappedEditBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					String mappedFile = MppRestoreDialog.SiteRestorePage.this.getMappedFile().trim();

					if (StringUtil.isEmpty(mappedFile)) {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("console.dialog.restore.edit.mappedfile.isempty"));
						return;
					}
					// Each click opens a new remote connection. A failed connection also leads to
					// the "does not exist" message, because isRemoteFileExist returns false on any
					// error.
					if (!MppRestoreDialog.this.isRemoteFileExist(MppRestoreDialog.SiteRestorePage.this.backupSet
							.getMppSiteConfig(), mappedFile)) {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("console.dialog.restore.edit.mappedfile.noexist"));
						return;
					}
					EditMappedFileDialog dlg = new EditMappedFileDialog(mappedFile, true,
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					dlg.open();
				}
			});

			Label basePathLabel = new Label(this.dbBackupComposite, SWT.NONE);
			basePathLabel.setText(Messages.getMessage("console.dialog.restore.label.bashsearchpath"));

			this.basePathList = new org.eclipse.swt.widgets.List(this.dbBackupComposite, 2816);
			this.basePathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			// Edit and delete are enabled only while at least one path is selected.
			this.basePathList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MppRestoreDialog.SiteRestorePage.this.editButton.setEnabled(MppRestoreDialog.SiteRestorePage.this.basePathList
							.getSelectionCount() > 0);
					MppRestoreDialog.SiteRestorePage.this.delButton.setEnabled(MppRestoreDialog.SiteRestorePage.this.basePathList
							.getSelectionCount() > 0);
				}
			});
			Composite btnComp = new Composite(this.dbBackupComposite, SWT.NONE);
			GridLayout layout2 = new GridLayout(1, false);
			layout2.marginHeight = 0;
			layout2.marginWidth = 0;
			btnComp.setLayout(layout2);

			this.addButton = new Button(btnComp, SWT.PUSH);
			this.addButton.setText(Messages.getMessage("action.add"));
			// Adds a remote directory chosen on the site. A path already in the list is refused
			// with a warning, so the list holds no duplicates.
			this.addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(MppRestoreDialog.this.getShell(),
							null, MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (directoryDialog.open() == 0) {
						String path = directoryDialog.getDirectory();
						if (path != null) {
							boolean isExist = false;
							for (String item : MppRestoreDialog.SiteRestorePage.this.basePathList.getItems()) {
								if (item.equals(path)) {
									isExist = true;
									SimpleMessageDialog.openWarning(MppRestoreDialog.this.getShell(),
											Messages.getMessage("backup.error.directory.exist"));
									break;
								}
							}
							if (!isExist)
								MppRestoreDialog.SiteRestorePage.this.basePathList.add(path);
						}
					}
				}
			});
			this.editButton = new Button(btnComp, SWT.PUSH);
			this.editButton.setText(Messages.getMessage("action.edit"));
			// Replaces the first selected path with the new choice. If the new path is already in
			// the list, nothing changes and no message is shown.
			this.editButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String[] paths = MppRestoreDialog.SiteRestorePage.this.basePathList.getSelection();
					if ((paths != null) && (paths.length != 0)) {
						RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(MppRestoreDialog.this.getShell(),
								paths[0], MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
						if (directoryDialog.open() == 0) {
							String path = directoryDialog.getDirectory();
							if (path != null) {
								boolean isExist = false;
								for (String item : MppRestoreDialog.SiteRestorePage.this.basePathList.getItems()) {
									if (item.equals(path)) {
										isExist = true;
										break;
									}
								}
								if (!isExist)
									MppRestoreDialog.SiteRestorePage.this.basePathList.setItem(
											MppRestoreDialog.SiteRestorePage.this.basePathList.indexOf(paths[0]),
											path);
							}
						}
					} else {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("error.dir.nochoose.edit"));
					}
				}
			});
			this.editButton.setEnabled(false);

			this.delButton = new Button(btnComp, SWT.PUSH);
			this.delButton.setText(Messages.getMessage("action.del"));
			// Removes every selected path by value. If any remain, the first is selected;
			// otherwise edit and delete are disabled because nothing can be selected.
			this.delButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String[] paths = MppRestoreDialog.SiteRestorePage.this.basePathList.getSelection();
					if ((paths != null) && (paths.length != 0)) {
						for (String path : paths) {
							MppRestoreDialog.SiteRestorePage.this.basePathList.remove(path);
						}
						// select does not notify listeners, so the buttons keep the state they
						// had, which was enabled because paths were selected.
						if (MppRestoreDialog.SiteRestorePage.this.basePathList.getItemCount() > 0) {
							MppRestoreDialog.SiteRestorePage.this.basePathList.select(0);
						} else {
							MppRestoreDialog.SiteRestorePage.this.editButton.setEnabled(false);
							MppRestoreDialog.SiteRestorePage.this.delButton.setEnabled(false);
						}
					} else {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("error.dir.nochoose.del"));
					}
				}
			});
			this.delButton.setEnabled(false);

			// The archive panel has the site's own backup set path and a choice between restoring
			// into a database through an ini file or into an archive directory.
			this.archBackupComposite = new Composite(this.rangeComp, 4);
			this.archBackupComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			this.archBackupComposite.setLayout(new GridLayout(3, false));

			backupsetPathLabel = new Label(this.archBackupComposite, SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));

			gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false);
			this.archBackupsetPathText = new Text(this.archBackupComposite, SWT.BORDER);
			this.archBackupsetPathText.setLayoutData(gridDataBkDir);

			backupsetDirBrowserButton = new Button(this.archBackupComposite, SWT.NONE);
			backupsetDirBrowserButton
					.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.archBackupsetPathText.setText(newPath);
					}
				}
			});
			// As with the database radios, only toDbButton has a listener. Deselecting it when
			// toArchButton is chosen still runs fromChanged.
			this.toDbButton = new Button(this.archBackupComposite, SWT.RADIO);
			this.toDbButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.todb"));
			this.toDbButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MppRestoreDialog.SiteRestorePage.this.fromChanged();
				}
			});
			this.toArchButton = new Button(this.archBackupComposite, SWT.RADIO);
			this.toArchButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.toarch"));

			this.toComp = new Composite(this.archBackupComposite, SWT.NONE);
			this.toComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			this.toStackLayout = new StackLayout();
			this.toComp.setLayout(this.toStackLayout);
			this.toDbComposite = new Composite(this.toComp, 4);
			gridLayout = new GridLayout(5, false);
			this.toDbComposite.setLayout(gridLayout);

			Label toIniPathLabel = new Label(this.toDbComposite, SWT.NONE);
			toIniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));

			this.toIniPathCombo = new Combo(this.toDbComposite, SWT.BORDER);
			this.toIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

			Button toIniBrowseBtn = new Button(this.toDbComposite, SWT.PUSH);
			toIniBrowseBtn.setText(Messages.getMessage("file.browse"));
			toIniBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						// The same 256-byte limit applies here as for the database ini path.
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
									Messages.getMessage("error.iniPath.length"));
							return;
						}
						MppRestoreDialog.SiteRestorePage.this.toIniPathCombo.setText(newPath);
					}
				}
			});
			this.toArchComposite = new Composite(this.toComp, 4);
			gridLayout = new GridLayout(5, false);
			this.toArchComposite.setLayout(gridLayout);

			Label archPathLabel = new Label(this.toArchComposite, SWT.NONE);
			archPathLabel.setText(Messages.getMessage("console.dialog.restore_dialog.label.archdir"));

			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);

			// Each site page keeps its own archive directory Text. checkField reads each site's
			// value for that site when it restores to an archive directory.
			this.archPathText = new Text(this.toArchComposite, SWT.BORDER);
			this.archPathText.setLayoutData(gridData);

			Button archDirBrowserButton = new Button(this.toArchComposite, SWT.NONE);
			archDirBrowserButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.browse.archdir"));
			archDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.archPathText.setText(newPath);
					}
				}
			});
			// Starts with the database target, so checkField requires an ini path for the archive
			// range unless the user switches to a directory.
			this.toDbButton.setSelection(true);
			this.toDbButton.notifyListeners(13, null);

			// The tablespace panel is built by createEpTsComposite before init runs, because init
			// fills tsNameCombo and the data file table.
			this.tsBackupComposite = new Composite(this.rangeComp, 4);
			this.tsBackupComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			createEpTsComposite(this.tsBackupComposite);
			init();
		}

		/**
		 * Builds the tablespace panel: backup set path, ini path, tablespace name, an optional
		 * data file table, base search paths and a mapped file. Changing the name refills the
		 * table, and the box enables the table.
		 */
		private void createEpTsComposite(Composite tsComposite) {
			GridLayout gridLayout = new GridLayout(5, false);
			gridLayout.marginWidth = 0;
			tsComposite.setLayout(gridLayout);

			Label backupsetPathLabel = new Label(tsComposite, SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));

			GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
			this.tsBackupsetPathText = new Text(tsComposite, SWT.BORDER);
			this.tsBackupsetPathText.setLayoutData(gridDataBkDir);

			Button backupsetDirBrowserButton = new Button(tsComposite, SWT.NONE);
			backupsetDirBrowserButton
					.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.tsBackupsetPathText.setText(newPath);
					}
				}
			});
			Label iniPathLabel = new Label(tsComposite, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));

			this.tsIniPathCombo = new Combo(tsComposite, SWT.BORDER);
			this.tsIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

			Button iniBrowseBtn = new Button(tsComposite, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
									Messages.getMessage("error.iniPath.length"));
							return;
						}
						MppRestoreDialog.SiteRestorePage.this.tsIniPathCombo.setText(newPath);
					}
				}
			});
			Label tsNameLabel = new Label(tsComposite, SWT.NONE);
			tsNameLabel.setText(Messages.getMessage("console.dialog.restore.label.tsName"));

			// Read-only, so the name is always one of the groups found in the backup set, or empty
			// when none were found.
			this.tsNameCombo = new Combo(tsComposite, SWT.BORDER | SWT.READ_ONLY);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
			this.tsNameCombo.setLayoutData(gd);
			// Choosing another tablespace reloads the table with that group's files, all checked
			// again.
			this.tsNameCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MppRestoreDialog.SiteRestorePage.this.resetDatafileTv();
				}
			});
			this.datafileButton = new Button(tsComposite, SWT.CHECK);
			this.datafileButton.setText(Messages.getMessage("console.dialog.restore_dialog.label_restorefile"));
			// Only turns the table on or off. getDataFiles still reads the check marks whatever
			// the table's state, but checkField calls it only when this box is checked.
			this.datafileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (MppRestoreDialog.SiteRestorePage.this.datafileButton.getSelection())
						MppRestoreDialog.SiteRestorePage.this.datafileTv.getTable().setEnabled(true);
					else
						MppRestoreDialog.SiteRestorePage.this.datafileTv.getTable().setEnabled(false);
					MppRestoreDialog.SiteRestorePage.this.datafileTv.getTable().redraw();
				}
			});
			// Column 0 shows no text; columns 1 and 2 show the file id and file name.
			this.datafileTv = new CommonTableViewer(tsComposite, 68384) {
				// Any column other than 1 or 2 gets an empty string.
				protected Object getColumnText(Object element, int columnIndex) {
					String text = "";
					BackupFileInfo_dataFile file = (BackupFileInfo_dataFile) element;
					switch (columnIndex) {
					case 1:
						text = String.valueOf(file.getFileId());
						break;
					case 2:
						text = file.getFileName();
						break;
					}
					return text;
				}

				@Override
				protected int getColumnWidth(int columnIndex) {
					switch (columnIndex) {
					case 0:
						return 30;
					case 1:
						return 60;
					case 2:
						return 350;
					case 3:
						return 80;
					}
					return 100;
				}

				public boolean isRowHeaderVisible() {
					return false;
				}

				protected int getColumnStyle(int columnIndex) {
					switch (columnIndex) {
					case 0:
						return 16777216;
					}
					return 16384;
				}
			};
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);

			gd.minimumHeight = 100;
			gd.heightHint = 125;
			this.datafileTv.getTable().setLayoutData(gd);
			// The first column header is blank. No elements are given until backupSetChanged
			// supplies data files.
			String[] columnNames = { "",
					Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_id"),
					Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_path") };

			this.datafileTv.setElements(columnNames, null);

			Label basePathLabel = new Label(tsComposite, SWT.NONE);
			basePathLabel.setText(Messages.getMessage("console.dialog.restore.label.bashsearchpath"));

			// Same add, edit and delete rules as the database search path list, kept separately
			// for the tablespace range.
			this.tsBasePathList = new org.eclipse.swt.widgets.List(tsComposite, 2816);
			this.tsBasePathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			this.tsBasePathList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MppRestoreDialog.SiteRestorePage.this.editTsBasePathButton
							.setEnabled(MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getSelectionCount() > 0);
					MppRestoreDialog.SiteRestorePage.this.delTsBasePathButton
							.setEnabled(MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getSelectionCount() > 0);
				}
			});
			Composite btnComp = new Composite(tsComposite, SWT.NONE);
			GridLayout layout2 = new GridLayout(1, false);
			layout2.marginHeight = 0;
			layout2.marginWidth = 0;
			btnComp.setLayout(layout2);

			this.addTsBasePathButton = new Button(btnComp, SWT.PUSH);
			this.addTsBasePathButton.setText(Messages.getMessage("action.add"));
			this.addTsBasePathButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(MppRestoreDialog.this.getShell(),
							null, MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (directoryDialog.open() == 0) {
						String path = directoryDialog.getDirectory();
						if (path != null) {
							boolean isExist = false;
							for (String item : MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getItems()) {
								if (item.equals(path)) {
									isExist = true;
									SimpleMessageDialog.openWarning(MppRestoreDialog.this.getShell(),
											Messages.getMessage("backup.error.directory.exist"));
									break;
								}
							}
							if (!isExist)
								MppRestoreDialog.SiteRestorePage.this.tsBasePathList.add(path);
						}
					}
				}
			});
			this.editTsBasePathButton = new Button(btnComp, SWT.PUSH);
			this.editTsBasePathButton.setText(Messages.getMessage("action.edit"));
			this.editTsBasePathButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String[] paths = MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getSelection();
					if ((paths != null) && (paths.length != 0)) {
						RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(MppRestoreDialog.this.getShell(),
								paths[0], MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
						if (directoryDialog.open() == 0) {
							String path = directoryDialog.getDirectory();
							if (path != null) {
								boolean isExist = false;
								for (String item : MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getItems()) {
									if (item.equals(path)) {
										isExist = true;
										break;
									}
								}
								if (!isExist)
									MppRestoreDialog.SiteRestorePage.this.tsBasePathList.setItem(
											MppRestoreDialog.SiteRestorePage.this.tsBasePathList.indexOf(paths[0]),
											path);
							}
						}
					} else {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("error.dir.nochoose.edit"));
					}
				}
			});
			this.editTsBasePathButton.setEnabled(false);

			this.delTsBasePathButton = new Button(btnComp, SWT.PUSH);
			this.delTsBasePathButton.setText(Messages.getMessage("action.del"));
			this.delTsBasePathButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String[] paths = MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getSelection();
					if ((paths != null) && (paths.length != 0)) {
						for (String path : paths) {
							MppRestoreDialog.SiteRestorePage.this.tsBasePathList.remove(path);
						}
						if (MppRestoreDialog.SiteRestorePage.this.tsBasePathList.getItemCount() > 0) {
							MppRestoreDialog.SiteRestorePage.this.tsBasePathList.select(0);
						} else {
							MppRestoreDialog.SiteRestorePage.this.editTsBasePathButton.setEnabled(false);
							MppRestoreDialog.SiteRestorePage.this.delTsBasePathButton.setEnabled(false);
						}
					} else {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("error.dir.nochoose.del"));
					}
				}
			});
			this.delTsBasePathButton.setEnabled(false);

			Label mappedFileLabel = new Label(tsComposite, SWT.NONE);
			mappedFileLabel.setText(Messages.getMessage("console.dialog.restore.label.mappedfile"));

			this.tsMappedFileText = new Text(tsComposite, SWT.BORDER);
			GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			this.tsMappedFileText.setLayoutData(gridData);

			this.tsMappedBrowseBtn = new Button(tsComposite, SWT.PUSH);
			this.tsMappedBrowseBtn.setText(Messages.getMessage("console.dialog.dump.button.mppedfileBrowse"));
			this.tsMappedBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(MppRestoreDialog.this.getShell(),
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						MppRestoreDialog.SiteRestorePage.this.tsMappedFileText.setText(newPath);
					}
				}
			});
			this.tsMappedGenBtn = new Button(tsComposite, SWT.PUSH);
			this.tsMappedGenBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.gen"));
			this.tsMappedGenBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					MppRestoreDialog.SiteRestorePage.this.genMappedFile();
				}
			});
			this.tsMappedEditBtn = new Button(tsComposite, SWT.PUSH);
			this.tsMappedEditBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.config"));
			this.tsMappedEditBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Uses getTsMappedFile, so the .txt rule applies here too before the existence
					// check.
					String mappedFile = MppRestoreDialog.SiteRestorePage.this.getTsMappedFile().trim();

					if (StringUtil.isEmpty(mappedFile)) {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("console.dialog.restore.edit.mappedfile.isempty"));
						return;
					}
					if (!MppRestoreDialog.this.isRemoteFileExist(MppRestoreDialog.SiteRestorePage.this.backupSet
							.getMppSiteConfig(), mappedFile)) {
						SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
								Messages.getMessage("console.dialog.restore.edit.mappedfile.noexist"));
						return;
					}
					EditMappedFileDialog dlg = new EditMappedFileDialog(mappedFile, true,
							MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig());
					dlg.open();
				}
			});
		}

		/**
		 * Groups the data files by group name into tsDataFileMap and shows the group names in the
		 * tablespace combo. For example, files in groups A, A, B give two entries, with A holding
		 * two files. A null list empties the map and the combo.
		 */
		private void backupSetChanged(List<BackupFileInfo_dataFile> dataFiles) {
			this.tsDataFileMap.clear();
			if (dataFiles != null) {
				for (BackupFileInfo_dataFile dataFile : dataFiles) {
					if (this.tsDataFileMap.get(dataFile.getGroupName()) == null) {
						this.tsDataFileMap.put(dataFile.getGroupName(), new ArrayList<BackupFileInfo_dataFile>());
					}
					this.tsDataFileMap.get(dataFile.getGroupName()).add(dataFile);
				}
			}
			// The names appear in the HashMap's key order, not in file order or sorted.
			this.tsNameCombo.setItems(this.tsDataFileMap.keySet().toArray(new String[0]));
			// The notification runs resetDatafileTv so the table follows the first name. With no
			// names the combo text is empty and the table is cleared.
			this.tsNameCombo.select(0);
			this.tsNameCombo.notifyListeners(13, null);
		}

		/**
		 * Shows the data files of the chosen tablespace with every row checked. An empty name
		 * clears the table.
		 */
		private void resetDatafileTv() {
			if (StringUtil.isNotEmpty(this.tsNameCombo.getText())) {
				// The map lookup is safe here because the combo's names are exactly the map's
				// keys.
				this.datafileTv.setElements(this.tsDataFileMap.get(this.tsNameCombo.getText()).toArray(new BackupFileInfo_dataFile[0]));

				for (Object element : this.datafileTv.getElements())
					this.datafileTv.setChecked(element, true);
			} else {
				this.datafileTv.setElements(null);
			}
		}

		/**
		 * Shows the ini or directory panel to match the destination radios. With neither selected
		 * the stack stays as it was.
		 */
		private void dbRestoreToChanged() {
			if (this.toDbIniButton.getSelection()) {
				this.toDbTypeLayout.topControl = this.toDbIniComp;
			} else if (this.toDbDirButton.getSelection()) {
				this.toDbTypeLayout.topControl = this.toDbDirComp;
			}
			this.toDbTypeComp.layout();
		}

		/**
		 * Shows the database or archive directory target panel of the archive range to match
		 * toDbButton and toArchButton.
		 */
		private void fromChanged() {
			if (this.toDbButton.getSelection()) {
				this.toStackLayout.topControl = this.toDbComposite;
			} else if (this.toArchButton.getSelection()) {
				this.toStackLayout.topControl = this.toArchComposite;
			}
			this.toComp.layout();
		}

		public Button getDatafileButton() {
			return this.datafileButton;
		}

		/**
		 * These three methods are called only from rangeChanged, which keeps the site page's panel
		 * in step with page 0.
		 */
		public void showDbBackupComposite() {
			this.rangeStackLayout.topControl = this.dbBackupComposite;
			this.rangeComp.layout();
		}

		public void showArchBackupComposite() {
			this.rangeStackLayout.topControl = this.archBackupComposite;
			this.rangeComp.layout();
		}

		public void showTsBackupComposite() {
			this.rangeStackLayout.topControl = this.tsBackupComposite;
			this.rangeComp.layout();
		}

		public Button getToDbButton() {
			return this.toDbButton;
		}

		public Button getToArchButton() {
			return this.toArchButton;
		}

		public Combo getToIniPathCombo() {
			return this.toIniPathCombo;
		}

		// The mapped file by the .txt rule of genMappedFile, so Edit and Restore take the file it made.
		public String getMappedFile() {
			String mappedFile = this.mappedFileText.getText();
			return StringUtil.isEmpty(mappedFile) || mappedFile.toUpperCase().endsWith(".TXT") ? mappedFile : mappedFile + ".txt";
		}

		public String getTsMappedFile() {
			String mappedFile = this.tsMappedFileText.getText();
			return StringUtil.isEmpty(mappedFile) || mappedFile.toUpperCase().endsWith(".TXT") ? mappedFile : mappedFile + ".txt";
		}

		/**
		 * 1 for the ini radio, 2 for the directory radio, 0 if neither is selected. checkField
		 * stores the value as the destination type.
		 */
		public int getDestType() {
			int destType = 0;
			if (this.toDbIniButton.getSelection()) {
				destType = 1;
			} else if (this.toDbDirButton.getSelection()) {
				destType = 2;
			}
			return destType;
		}

		public String getIniPath() {
			return this.iniPathCombo.getText();
		}

		public boolean getReuseDmIni() {
			return this.reuseDmIniButton.getSelection();
		}

		public boolean isForce() {
			return this.forceButton.getSelection();
		}

		public String getDbPath() {
			return this.dbPathText.getText();
		}

		public boolean getOverwriteDbPath() {
			return this.overwriteDbPathButton.getSelection();
		}

		public String getDbBackupsetPath() {
			return this.dbBackupsetPathText.getText();
		}

		public String getArchBackupsetPath() {
			return this.archBackupsetPathText.getText();
		}

		public String getTsBackupsetPath() {
			return this.tsBackupsetPathText.getText();
		}

		/**
		 * Joins the list items, each in single quotes, with commas. For example, "/a" and "/b"
		 * give "'/a','/b'", and an empty list gives an empty string.
		 */
		public String getBaseSearchPath() {
			if (this.basePathList.getItems() != null) {
				StringBuffer baseSearchPath = new StringBuffer();
				for (int i = 0; i < this.basePathList.getItemCount(); i++) {
					// getItems is called again on every pass, so each step copies the whole list.
					// The result is the same as joining once.
					baseSearchPath.append("'" + this.basePathList.getItems()[i] + "'");
					if (i != this.basePathList.getItemCount() - 1)
						baseSearchPath.append(",");
				}
				return baseSearchPath.toString();
			}
			return null;
		}

		public String getTsIniPath() {
			return this.tsIniPathCombo.getText();
		}

		public String getTsName() {
			return this.tsNameCombo.getText();
		}

		/**
		 * Returns only the rows that are checked, in table order. If none are checked the list is
		 * empty, which checkField rejects.
		 */
		public List<BackupFileInfo_dataFile> getDataFiles() {
			ArrayList<BackupFileInfo_dataFile> datafileList = new ArrayList<BackupFileInfo_dataFile>();
			for (int i = 0; i < this.datafileTv.getElementCount(); i++) {
				if (this.datafileTv.isChecked(i)) {
					datafileList.add((BackupFileInfo_dataFile) this.datafileTv.getElement(i));
				}
			}

			return datafileList;
		}

		public String getTsBaseSearchPath() {
			if (this.tsBasePathList.getItems() != null) {
				StringBuffer baseSearchPath = new StringBuffer();
				for (int i = 0; i < this.tsBasePathList.getItemCount(); i++) {
					baseSearchPath.append("'" + this.tsBasePathList.getItems()[i] + "'");
					if (i != this.tsBasePathList.getItemCount() - 1)
						baseSearchPath.append(",");
				}
				return baseSearchPath.toString();
			}
			return null;
		}

		public MppSiteConfig getMppSiteConfig() {
			return this.backupSet.getMppSiteConfig();
		}

		/**
		 * Fills the three backup set path fields and the three ini combos from the site's backup
		 * set and config, then adds the listener that reloads data files. The listener is added
		 * last, so the setText calls above do not trigger a remote data file read.
		 */
		private void init() {
			if (this.backupSet != null) {
				BackupFileInfo fileInfo = this.backupSet.getFileInfo();
				if (fileInfo != null) {
					// All three ranges start from the same backup directory. They are separate
					// fields afterwards and can be edited one by one.
					this.dbBackupsetPathText.setText(fileInfo.getBackupDirectory());
					this.archBackupsetPathText.setText(fileInfo.getBackupDirectory());
					this.tsBackupsetPathText.setText(fileInfo.getBackupDirectory());
					// Uses the data files already in the backup set's file info, so no remote call
					// is needed to fill the tablespace combo at first.
					backupSetChanged(fileInfo.getDataFiles());
				}
				// The site's own ini path is offered in all three ini combos only when it is not
				// empty; otherwise they start blank.
				if ((this.backupSet.getMppSiteConfig() != null)
						&& (StringUtil.isNotEmpty(this.backupSet.getMppSiteConfig().getIniPath()))) {
					String[] iniPaths = { this.backupSet.getMppSiteConfig().getIniPath() };
					this.iniPathCombo.setItems(iniPaths);
					this.iniPathCombo.select(0);
					this.toIniPathCombo.setItems(iniPaths);
					this.toIniPathCombo.select(0);
					this.tsIniPathCombo.setItems(iniPaths);
					this.tsIniPathCombo.select(0);
				}
			}
			// The data file box starts unchecked, and the notification disables the table to
			// match.
			this.datafileButton.setSelection(false);
			this.datafileButton.notifyListeners(13, null);

			// Each edit of the tablespace backup set path asks the site for that set's data files.
			// Each keystroke can trigger one remote call.
			this.tsBackupsetPathText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					List<BackupFileInfo_dataFile> dataFiles = null;
					try {
						// Any failure, such as a path that is not complete yet, is caught silently
						// and leaves dataFiles null. backupSetChanged then clears the names and
						// the table.
						dataFiles = MppRestoreDialog.this.backupRestoreService.getDataFileFromBackupSet(null,
								MppRestoreDialog.this.dfsIni, StringUtil.trim(MppRestoreDialog.SiteRestorePage.this.tsBackupsetPathText
										.getText()), true,
										MppRestoreDialog.SiteRestorePage.this.backupSet.getMppSiteConfig(),
										MppRestoreDialog.this.rmanConfigure);
					} catch (Exception e1) {
					}
					MppRestoreDialog.SiteRestorePage.this.backupSetChanged(dataFiles);
				}
			});
		}

		/**
		 * Builds a Dump from the active range's backup set path, mapped file and ini path, then
		 * asks the site to write the mapped file. Only the database and tablespace ranges have
		 * fields for this.
		 */
		private void genMappedFile() {
			Dump dump = new Dump();
			Text backupsetPath = null;
			Text mapFile = null;
			Combo iniCombo = null;
			if (MppRestoreDialog.this.range.equals("database")) {
				backupsetPath = this.dbBackupsetPathText;
				iniCombo = this.iniPathCombo;
				mapFile = this.mappedFileText;

				// For the database range the dump type follows the destination radios: ini gives 1
				// and directory gives 2. The tablespace range always uses 1.
				if (this.toDbIniButton.getSelection())
					dump.setType(1);
				else if (this.toDbDirButton.getSelection())
					dump.setType(2);
			} else if (MppRestoreDialog.this.range.equals("tablespace")) {
				backupsetPath = this.tsBackupsetPathText;
				iniCombo = this.tsIniPathCombo;
				mapFile = this.tsMappedFileText;
				dump.setType(1);
			} else {
				ExceptionDialog.openError(MppRestoreDialog.this.getShell(),
						Messages.getMessage("console.dialog.dump.error.dump_invalid_range"));
			}
			// The backup set path is trimmed and must not be empty; if it is, focus moves to the
			// field and nothing is sent.
			String value = backupsetPath.getText().trim();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
						Messages.getMessage("console.dialog.dump.backupsetdir.isempty"));
				backupsetPath.forceFocus();
				return;
			}
			dump.setBaksetPath(value);
			value = mapFile.getText();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(MppRestoreDialog.this.getShell(),
						Messages.getMessage("console.dialog.dump.mppedfile.isempty"));
				mapFile.forceFocus();
				return;
			}
			// The same .txt rule as getMappedFile. For example, "map" becomes "map.txt" while
			// "MAP.TXT" is kept, so Edit and Restore later look for the same name.
			if (!value.toUpperCase().endsWith(".TXT")) {
				value = value + ".txt";
			}
			dump.setMappedFile(value);

			// The ini path is optional. It is set only when not empty after trimming.
			value = iniCombo.getText().trim();

			if (StringUtil.isNotEmpty(value)) {
				dump.setIniPath(value);
			}

			// The system directory is taken from the database panel's directory field and set only
			// when not empty.
			value = this.dbPathText.getText().trim();
			if (StringUtil.isNotEmpty(value)) {
				dump.setSystemDir(value);
			}
			try {
				BackupRestoreService backupRestoreService = new BackupRestoreService();
				backupRestoreService.dumpToMapped(null, MppRestoreDialog.this.dfsIni, dump, true,
						MppRestoreDialog.this.rmanConfigure, this.backupSet.getMppSiteConfig());

				SimpleMessageDialog.openInformation(MppRestoreDialog.this.getShell(),
						Messages.getMessage("console.dialog.dump.message.dump.success"));
			} catch (Throwable e) {
				Throwable e1 = e;
				String message = "";
				while ((e1.getCause() != null)) {
					e1 = e1.getCause();
				}
				message = e1.getMessage();
				if ((e1 instanceof SQLException))
					if (((SQLException) e1).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(MppRestoreDialog.this.getShell(), message);
					} else {
						ExceptionDialog.showException(MppRestoreDialog.this.getShell(),
								Messages.getMessage("console.dialog.dump.error.dump_error")
								+ StringUtil.LINE_SEPARATOR + message, e1);
					}
				else
					ExceptionDialog.showException(MppRestoreDialog.this.getShell(),
							Messages.getMessage("console.dialog.dump.error.dump_error") + StringUtil.LINE_SEPARATOR
							+ message, e1);
			}
		}
	}
}
