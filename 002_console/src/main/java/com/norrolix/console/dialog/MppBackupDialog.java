/*
 * Collects the settings for a backup that spans several sites and then starts that backup. A
 * general page holds the choices that every site shares: database or archive range, backup set
 * name, piece size limit, full or incremental type, archive selection rules and a description. One
 * more page per site configuration read from XML holds that site's backup directory and its
 * incremental base. Selection listeners enable and disable the dependent widgets, and the range
 * radio switches a StackLayout on the general page and on every site page together. On OK,
 * checkField turns these widgets into one BackupSet per site in backupSets, and service stamps all
 * of them with one shared timestamp and runs one NewBackupSetTask per site through
 * BackupRestoreExecutor.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupMetadata;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * Pages are created through the inherited newPage. dfsIni and rmanConfigure are also inherited
 * from MppDialog and are passed on to each site task.
 */
public class MppBackupDialog extends MppDialog {

	/**
	 * Holds "database" or "archive" and is written by rangeChanged. It stays null until initPage
	 * first triggers rangeChanged, and checkField calls equals on it, so addPages must have run
	 * before OK is handled.
	 */
	private String range;
	
	private Button dbBackupBtn;
	private Button archBackupBtn;
	private Composite rangeComp;
	private StackLayout rangeStackLayout;
	private Composite dbBackupComposite;
	private Composite archBackupComposite;
	private Text backupsetNameText;
	
	private Button fullBackupButton;
	private Button incrBackupButton;
	private Button sizeButton;
	private Spinner maxSizeSpinner;
	private Button advanceButton;
	private Button ddlCloneButton;
	private Button cumulativeBackupButton;
	private Text backupDbDescText;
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
	private Button notBackedUpButton;
	private Group notBackedUpComp;
	private Button notBackedUpAllButton;
	private Button notBackedUpNumButton;
	private Button notBackedUpTimeButton;
	private NumberTextViewer notBackedUpNumText;
	private DateChooserCombo notBackedUpTimeDate;
	private SWTTimeChooser notBackedUpTimeTime;
	private Text backupArchDescText;
	/**
	 * One entry per site configuration, in the order the XML service returned them. Listeners on
	 * the general page loop over this list, so it must be filled before initPage fires the range
	 * listener.
	 */
	private List<SiteBackupPage> sitePages = new ArrayList<SiteBackupPage>();
	/**
	 * Rebuilt from scratch by checkField on every OK press and read by service. It holds one set
	 * per site page, or fewer when validation stops early.
	 */
	private List<BackupSet> backupSets = new ArrayList<BackupSet>();
	//高级备份
	private BackupSet advanceBackSet;

	public MppBackupDialog(Shell parent, RmanConfigure rmanConfigure, String dfsIni) {
		super(parent, rmanConfigure, dfsIni);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The help context id ties workbench help requests made from this shell to that id.
		newShell.setText(Messages.getMessage("backup.dialog.new.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppBackupDialog");
	}

	/**
	 * The general page is built first, so its widgets exist before any site page, and site pages
	 * follow in XML order. A null or empty configuration list gives a dialog with the general page
	 * only.
	 */
	protected void addPages() {
		addCommonPage();
		BackupRestoreService service = new BackupRestoreService();
		List<MppSiteConfig> mppSiteConfigs = service.getMppSiteConfigsFromXML();
		if (mppSiteConfigs != null && mppSiteConfigs.size() > 0) {
			for (int i = 0; i < mppSiteConfigs.size(); i++) {
				addSitePage(mppSiteConfigs.get(i));
			}
		}
		
		// Must come last because the range listener it triggers iterates sitePages and tells each
		// site page which composite to show.
		initPage();
	}

	private void initPage() {
		dbBackupBtn.setSelection(true);
		// In SWT, setSelection alone sends no Selection event. The listener is therefore invoked
		// by hand to run rangeChanged, which sets range and shows the database composites.
		dbBackupBtn.notifyListeners(SWT.Selection, null);
	}

	private void addCommonPage() {
		Composite rootContainer = this.newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		// Three columns: a label, a growing field, and a trailing cell. The trailing cell is the
		// name prefix label, or the size row, which spans the last two columns.
		gridLayout.numColumns = 3;
		
		Composite rangeComposite = new Composite(rootContainer, SWT.NONE);
		rangeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		rangeComposite.setLayout(new GridLayout(2, false));
		dbBackupBtn = new Button(rangeComposite, SWT.RADIO);
		dbBackupBtn.setText(Messages.getMessage("console.dialog.backup_dialog.button.range.db"));
		// Only the database radio has a listener. In SWT a radio that loses its selection also
		// receives a Selection event, so picking the archive radio still reaches rangeChanged
		// through this listener.
		dbBackupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rangeChanged();
			}
		});
		archBackupBtn = new Button(rangeComposite, SWT.RADIO);
		archBackupBtn.setText(Messages.getMessage("console.dialog.backup_dialog.button.range.arch"));

		Label backupsetNameLabel = new Label(rootContainer, SWT.NONE);
		backupsetNameLabel.setText(Messages.getMessage("console.dialog.backup.label.backupsetname"));
		// checkField combines this text per site as name + "_" + site instance and limits the
		// result to 128 bytes. If the text is left empty, no backup name is set on the metadata.
		backupsetNameText = new Text(rootContainer, SWT.BORDER);
		backupsetNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		Label backupsetNamePrefixLabel = new Label(rootContainer, SWT.NONE);
		backupsetNamePrefixLabel.setText(Messages.getMessage("console.dialog.mppbackup.label.backupsetname.prefix"));
		
		Label maxSizeLabel = new Label(rootContainer, SWT.NONE);
		maxSizeLabel.setText(Messages.getMessage("console.dialog.backup.label.piece.maxsize"));
		
		Composite composite = new Composite(rootContainer, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 30;
		composite.setLayout(layout);
		
		// Checked means no piece size limit. The spinner is then disabled, and checkField stores
		// -1 as the max size instead of the spinner value.
		sizeButton = new Button(composite, SWT.CHECK);
		sizeButton.setSelection(true);
		sizeButton.setText(Messages.getMessage("backup.button.unlimit"));
		sizeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sizeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sizeButton.getSelection()) {
					maxSizeSpinner.setEnabled(false);
				} else {
					maxSizeSpinner.setEnabled(true);
				}
			}
		});
		maxSizeSpinner = new Spinner(composite, SWT.BORDER);
		maxSizeSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Starts at 2048 and ranges from 128 to 131072, with no decimal digits, step 1 and page
        // step 10. The unit label after it uses the unit.mega message, and the value is read only
        // when the unlimited box is cleared.
        maxSizeSpinner.setValues(2048, 128, 131072, 0, 1, 10);
        maxSizeSpinner.setToolTipText(Messages.getMessage("console.dialog.backup.spinner.piece.maxsize.tooltip"));
		// Disabled to match the unlimited box, which starts checked.
		maxSizeSpinner.setEnabled(false);
		Label mLabel = new Label(composite, SWT.NONE);
		mLabel.setText(Messages.getMessage("unit.mega"));
		
		// A StackLayout shows only its topControl. rangeChanged sets it to either the database or
		// the archive composite, and neither is shown until that first call.
		rangeComp = new Composite(rootContainer, SWT.NONE);
		rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		rangeStackLayout = new StackLayout();
		rangeComp.setLayout(rangeStackLayout);
		dbBackupComposite = new Composite(rangeComp, SWT.FILL);
		createDbBackupComposite(dbBackupComposite); 
		archBackupComposite = new Composite(rangeComp, SWT.FILL);
		createArchBackupComposite(archBackupComposite); 
		
		// This invisible filler takes the first grid column, so the advanced button spans the last
		// two columns and sits at the right edge.
		Label none = new Label(rootContainer, SWT.NONE);
		none.setVisible(false);
		advanceButton = new Button(rootContainer, SWT.PUSH);
		advanceButton.setText(Messages.getMessage("console.dialog.mppbackup.button.advance"));
		advanceButton.setLayoutData(new GridData(GridData.END, SWT.FILL, false, false,2,1));
		advanceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The advanced dialog receives the current advanceBackSet, which is null on first
				// use. Its result is kept only when it returns OK.
				MPPBackupAdvanceDialog advanceDialog = new MPPBackupAdvanceDialog(getShell(), advanceBackSet);
				if (advanceDialog.open() == IDialogConstants.OK_ID) {
					advanceBackSet = advanceDialog.getBackupSet();
				}
			}
		});
	}

	/**
	 * Builds the full/incremental choice with its two companion checkboxes and the database
	 * description. The full radio starts selected, so ddl clone starts enabled and cumulative
	 * starts disabled.
	 */
	private void createDbBackupComposite(Composite rootContainer) {
		GridLayout gridLayout = new GridLayout(3, false);
		rootContainer.setLayout(gridLayout);
		
		Label backupTypeLabel = new Label(rootContainer, SWT.NONE);
		backupTypeLabel.setText(Messages.getMessage("backup.label.backuptype"));
		Composite backupTypeComposite = new Composite(rootContainer, SWT.NONE);
		backupTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false ,2,1));
		GridLayout backupTypeLayout = new GridLayout();
		backupTypeLayout.numColumns = 2;
		backupTypeComposite.setLayout(backupTypeLayout);
		fullBackupButton = new Button(backupTypeComposite, SWT.RADIO);
		fullBackupButton.setText(Messages.getMessage("backup.radiobutton.fullbackup"));
		fullBackupButton.setSelection(true);
		fullBackupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting full turns off every site page's incremental base controls. The
				// incremental radio's listener also fires on deselection and disables the same
				// group through setIncrRootCompEnable(false).
				if (fullBackupButton.getSelection()) {
					if (sitePages != null) {
						for (int i = 0; i < sitePages.size(); i++) {
							sitePages.get(i).getAddButton().setEnabled(false);
							sitePages.get(i).getDelButton().setEnabled(false);
							sitePages.get(i).getBasePathList().setEnabled(false);
							sitePages.get(i).getBaseBackupSetText().setEnabled(false);
							sitePages.get(i).getBaseBackupSetButtonn().setEnabled(false);
						}
					}
					// ddl clone is enabled only for full backups and cumulative only for
					// incremental ones. checkField also forces cumulative to false for a full
					// backup.
					ddlCloneButton.setEnabled(true);
					cumulativeBackupButton.setEnabled(false);
				}
			}
		});
		
		ddlCloneButton = new Button(backupTypeComposite, SWT.CHECK);
		ddlCloneButton.setText(Messages.getMessage("console.dailog.backup.label.ddlclone"));
		ddlCloneButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Its state is read only in checkField when a full backup is built, so nothing needs to
		// react here.
		ddlCloneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		
		incrBackupButton = new Button(backupTypeComposite, SWT.RADIO);
		incrBackupButton.setText(Messages.getMessage("backup.radiobutton.incrbackup"));
		incrBackupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs on both selection and deselection, because SWT also notifies the radio that
				// loses its selection. Each branch therefore sets every dependent widget to a
				// definite state.
				if (incrBackupButton.getSelection()) {
					if (sitePages != null) {
						for (int i = 0; i < sitePages.size(); i++) {
							sitePages.get(i).setIncrRootCompEnable(true);
						}
					}
					ddlCloneButton.setEnabled(false);
					cumulativeBackupButton.setEnabled(true);
				} else {
					if (sitePages != null) {
						for (int i = 0; i < sitePages.size(); i++) {
							sitePages.get(i).setIncrRootCompEnable(false);
						}
					}
					ddlCloneButton.setEnabled(true);
					cumulativeBackupButton.setEnabled(false);
				}
			}
		});
		//累积备份
		cumulativeBackupButton = new Button(backupTypeComposite, SWT.CHECK);
		cumulativeBackupButton.setText(Messages.getMessage("console.dailog.backup.label.cumulative"));
		cumulativeBackupButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Like the ddl clone box, its value is read only in checkField, where it becomes the
		// metadata's cumulative flag.
		cumulativeBackupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		cumulativeBackupButton.setEnabled(false);
		
		Label backupDescLabel = new Label(rootContainer, SWT.NONE);
		backupDescLabel.setText(Messages.getMessage("backup.label.backupdesc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		// Kept separate from the archive description; checkField reads this one only for the
		// database range.
		backupDbDescText = new Text(rootContainer, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		backupDbDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}
	
	/**
	 * Builds the archive options: which archived logs to take (all, by lsn range or by time
	 * range), an optional not-backed-up filter, a delete-input checkbox and the archive
	 * description.
	 */
	private void createArchBackupComposite(Composite rootContainer) {
		GridLayout gridLayout = new GridLayout(3, false);
		rootContainer.setLayout(gridLayout);
		archBakTypeComp = new Group(rootContainer, SWT.FLAT);
		archBakTypeComp.setText(Messages.getMessage("console.dialog.backup_dialog.lable.archive_backup_type"));
		// Five columns so each range row fits: radio, from checkbox, from text, until checkbox,
		// until text. The "all" radio spans all five columns on its own row.
		GridLayout gl = new GridLayout(5, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		archBakTypeComp.setLayout(gl);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		archBakTypeComp.setLayoutData(gridData);

		archAllButton = new Button(archBakTypeComp, SWT.RADIO);
		archAllButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_all"));
		archAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		archAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resetArchBackupType();
			}
		});
		archLsnButton = new Button(archBakTypeComp, SWT.RADIO);
		archLsnButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn"));
		archLsnButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resetArchBackupType();
			}
		});

		lsnFromButton = new Button(archBakTypeComp, SWT.CHECK);
		lsnFromButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn_from"));
		lsnFromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Each bound checkbox enables only its own text, so the from and until ends can be
				// used independently. resetArchBackupType reapplies this rule whenever the radio
				// changes.
				lsnFromText.setEnabled(lsnFromButton.getSelection());
			}
		});
		lsnFromText = new Text(archBakTypeComp, SWT.BORDER);
		lsnFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		lsnUntilButton = new Button(archBakTypeComp, SWT.CHECK);
		lsnUntilButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_lsn_until"));
		lsnUntilButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				lsnUntilText.setEnabled(lsnUntilButton.getSelection());
			}
		});
		lsnUntilText = new Text(archBakTypeComp, SWT.BORDER);
		lsnUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		archTimeButton = new Button(archBakTypeComp, SWT.RADIO);
		archTimeButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time"));
		archTimeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resetArchBackupType();
			}
		});

		timeFromButton = new Button(archBakTypeComp, SWT.CHECK);
		timeFromButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time_from"));
		timeFromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				timeFromText.setEnabled(timeFromButton.getSelection());
			}
		});
		timeFromText = new Text(archBakTypeComp, SWT.BORDER);
		timeFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		timeUntilButton = new Button(archBakTypeComp, SWT.CHECK);
		timeUntilButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_time_until"));
		timeUntilButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				timeUntilText.setEnabled(timeUntilButton.getSelection());
			}
		});
		timeUntilText = new Text(archBakTypeComp, SWT.BORDER);
		timeUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		notBackedUpButton = new Button(rootContainer, SWT.CHECK);
		notBackedUpButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up"));
		notBackedUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		notBackedUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resetNotBackedUpStatus();
			}
		});
		notBackedUpComp = new Group(rootContainer, SWT.FLAT);
		// Four columns. The count row holds the radio, the number field and two empty filler
		// labels, which push the time radio onto the next row beside its date and time choosers.
		gl = new GridLayout(4, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		notBackedUpComp.setLayout(gl);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		notBackedUpComp.setLayoutData(gridData);
		notBackedUpAllButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpAllButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_all"));
		notBackedUpAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		notBackedUpNumButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpNumButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_num"));
		notBackedUpNumButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (notBackedUpNumButton.getSelection()) {
					notBackedUpNumText.getControl().setEnabled(true);
				} else {
					notBackedUpNumText.getControl().setEnabled(false);
				}
			}
		});
		notBackedUpNumText = new NumberTextViewer(notBackedUpComp, SWT.BORDER);
		new Label(notBackedUpComp, SWT.NONE);
		new Label(notBackedUpComp, SWT.NONE);
		notBackedUpTimeButton = new Button(notBackedUpComp, SWT.RADIO);
		notBackedUpTimeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_time"));
		notBackedUpTimeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (notBackedUpTimeButton.getSelection()) {
					notBackedUpTimeDate.setEnabled(true);
					notBackedUpTimeTime.setEnabled(true);
				} else {
					notBackedUpTimeDate.setEnabled(false);
					notBackedUpTimeTime.setEnabled(false);
				}
			}
		});
		notBackedUpTimeDate = new DateChooserCombo(notBackedUpComp, SWT.BORDER);
		// The display and edit patterns are both yyyy-MM-dd, and the value starts at the current
		// date. checkField joins this text and the time chooser's text with a space.
		notBackedUpTimeDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		notBackedUpTimeDate.setValue(new Date());
		notBackedUpTimeTime = new SWTTimeChooser(notBackedUpComp, SWT.BORDER);
		// Starts with the filter off and "all" preselected. resetNotBackedUpStatus then disables
		// the whole group to match.
		notBackedUpButton.setSelection(false);
		notBackedUpAllButton.setSelection(true);
		resetNotBackedUpStatus();
		archDeleteButton = new Button(rootContainer, SWT.CHECK);
		archDeleteButton.setText(Messages.getMessage("console.dialog.backup_dialog.arch_delete_input"));
		archDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		archAllButton.setSelection(true);
		// Sends the Selection event that setSelection alone does not, so resetArchBackupType
		// disables every lsn and time control for the default "all" choice.
		archAllButton.notifyListeners(SWT.Selection, null);
		
		Label backupDescLabel = new Label(rootContainer, SWT.NONE);
		backupDescLabel.setText(Messages.getMessage("backup.label.backupdesc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		backupArchDescText = new Text(rootContainer, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		backupArchDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
	}
	
	/**
	 * Enables only the controls of the chosen archive mode. Within that mode each text follows its
	 * checkbox, so a from box left unchecked keeps its text disabled. If no radio is selected,
	 * nothing changes.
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
	 * Called by the filter checkbox and once during construction. With the filter on, all three
	 * radios are enabled, and each radio's input stays enabled only while that radio is selected.
	 * With the filter off, the group and all its controls are disabled.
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

	private void addSitePage(MppSiteConfig mppSiteConfig) {
		// The page title is the site's instance, the same value that checkField appends to the
		// backup set name.
		Composite rootContainer = this.newPage(mppSiteConfig.getInstance());
		this.sitePages.add(new SiteBackupPage(rootContainer, mppSiteConfig));
	}
	
	/**
	 * Keeps range and the visible composites in step, so the general page and every site page
	 * switch to the database or archive composite together. If neither radio is selected, range
	 * keeps its old value and only a relayout happens.
	 */
	private void rangeChanged() {
		if (dbBackupBtn.getSelection()) {
			range = "database";
			rangeStackLayout.topControl = dbBackupComposite;
			if (sitePages != null) {
				for (int i = 0; i < sitePages.size(); i++) {
					sitePages.get(i).showDbBackupComposite();
				}
			}
		} else if (archBackupBtn.getSelection()) {
			range = "archive";
			rangeStackLayout.topControl = archBackupComposite;
			if (sitePages != null) {
				for (int i = 0; i < sitePages.size(); i++) {
					sitePages.get(i).showArchBackupComposite();
				}
			}
		}
		// A change of topControl has no visible effect until the composite is laid out again.
		rangeComp.layout();
	}
	
	/**
	 * Expects backupSets to be filled already by checkField. It runs every site's backup through
	 * one executor call and reports any failure by throwing.
	 */
	protected void service() {
		try {
			NewBackupSetTask[] newBackupsTasks = new NewBackupSetTask[backupSets.size()];
			BackupSet backupSet = null;
			// Taken once before the loop, so every site's metadata carries the same millisecond
			// string. For example, three sites all receive an identical value.
			String timeStamp = System.currentTimeMillis() + "";
			for (int i = 0; i < backupSets.size(); i++) {
				backupSet = backupSets.get(i);
				BackupMetadata metadata = backupSet.getMetadata();
				// Creates metadata when a set has none, so the timestamp always has somewhere to
				// go.
				if(metadata == null){
					metadata = new BackupMetadata();
					backupSet.setMetadata(metadata);
				}
				metadata.setMppTimestamp(timeStamp);
				// The thread name message receives the index i, so site tasks are told apart as 0,
				// 1, 2 and so on in list order.
				newBackupsTasks[i] = new NewBackupSetTask(Messages.getMessage("console.form.backuprestore.manageBackupTask.createBackup.threadName", new Object[] { i }), backupSet, backupSet.getMppSiteConfig(), dfsIni);
			}
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			// A single call runs all site tasks. Any failure surfaces as a Throwable and is caught
			// below.
			executor.run(newBackupsTasks);
		} catch (Throwable e) {
			// Any Throwable, including an Error, is wrapped with an empty message; the real
			// failure is kept as the cause.
			throw new ServiceException("", e);
		}
	}
	
	@Override
	protected void okPressed() {
		if(checkField()){
			Throwable t = doService();
			if(t != null){
				String message = "";
				// Walks to the innermost cause, so wrappers such as a ServiceException are skipped
				// and the root message is the one shown.
				while(t.getCause() != null){
					t = t.getCause();
				}
				message = t.getMessage();
				// A SQLException with a positive error code gets a plain warning with its message.
				// A zero or negative code, and every other exception type, gets the full exception
				// dialog under the backup error text.
				if(t instanceof SQLException){
					if(((SQLException) t).getErrorCode() > 0){
						SimpleMessageDialog.openWarning(getShell(), message);
					} else {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.backup_error") + StringUtil.LINE_SEPARATOR, t);
					}
				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("error.backup_error") + StringUtil.LINE_SEPARATOR, t);
				}
				// Returning without calling super.okPressed keeps the dialog open with the entered
				// values, so the user can adjust them and press OK again.
				return;
			}
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.backup.success"));
			// Closes the dialog with OK, but only after the success message.
			super.okPressed();
		}
	}
	
	/**
	 * Builds one BackupSet per site page from the shared general-page widgets plus that page's own
	 * directory and incremental base. It returns false at the first invalid field, after showing
	 * an error and focusing the field. Shared fields are checked for each site, so an error in
	 * them stops the first pass. With no site pages it passes and leaves the list empty.
	 */
	private boolean checkField() {
		// Clearing first means a failed or repeated OK never leaves sets from an earlier press in
		// the list.
		backupSets.clear();
		BackupSet backupSet = null;
		SiteBackupPage sitePage = null;
		for (int i = 0; i < sitePages.size(); i++) {
			sitePage = sitePages.get(i);
			backupSet = new BackupSet();
			backupSet.setMppSiteConfig(sitePage.getMppSiteConfig());
			BackupMetadata metadata = backupSet.getMetadata();
			// A new BackupSet may have no metadata, so one is created here and attached at the end
			// of the loop body.
			if (metadata == null) {
				metadata = new BackupMetadata();
			}
			metadata.setRange(range);
			String value = backupsetNameText.getText();
			if (StringUtil.isNotEmpty(value)) {
				// Appending the site instance gives each site its own name. For example, "nightly"
				// for instance "s1" becomes "nightly_s1", which is 10 bytes. The limit counts
				// bytes in the platform default charset, so multi-byte characters use up the 128
				// faster.
				value = value + "_" + sitePage.getMppSiteConfig().getInstance();
				if (value.getBytes().length > 128) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.backup.error.toolongbackupsetname"));
					backupsetNameText.forceFocus();
					return false;
				}
				metadata.setBackupName(value);
			}
			// Only "database" and "archive" are handled; the fields of the other range are not
			// set.
			if(range.equals("database")){
				//data backup
				String backupType = "FULL";
				boolean ddl_clone = false;
				if (incrBackupButton.getSelection()) {
					backupType = "INCREMENT";
					// The incremental base code follows the radio selected on this site page. It
					// is 2 for an explicit base set path, 4 for a list of search directories, and
					// 3 for the remaining latest-base radio.
					if (sitePage.incrBaseSetRadioButton.getSelection()) {
						String baseSet = StringUtil.trimToEmpty(sitePage.baseBackupSetText.getText());
						if (StringUtil.isEmpty(baseSet)) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.base_backup_set_can_not_be_null"));
							sitePage.baseBackupSetText.setFocus();
							return false;
						}
						metadata.setIncrBaseType(2);
						metadata.setBasePath(baseSet);
					} else if (sitePage.incrDirsButton.getSelection()) {
						if (sitePage.basePathList.getItems() != null) {
							StringBuffer baseSearchPath = new StringBuffer();
							for (int j = 0; j < sitePage.basePathList.getItemCount(); j++) {
								// Each directory is wrapped in single quotes and the entries are
								// joined with commas, so items /a and /b give "'/a','/b'". An
								// empty list gives an empty string, and the type is still 4.
								baseSearchPath.append("'" + sitePage.basePathList.getItems()[j] + "'");
								if (j != sitePage.basePathList.getItemCount() - 1) {
									baseSearchPath.append(",");
								}
							}
							metadata.setBaseSearchPath(baseSearchPath.toString());
						}
						metadata.setIncrBaseType(4);
					} else {
						metadata.setIncrBaseType(3);
					}
					// Stores the cumulative checkbox, which is enabled only while incremental is
					// selected.
					metadata.setCumulative(cumulativeBackupButton.getSelection());
				} else {
					// ddl clone is taken only for full backups; for incremental ones it stays
					// false.
					ddl_clone = ddlCloneButton.getSelection();
					metadata.setCumulative(false);
				}
				metadata.setType(backupType);
				metadata.setDdlClone(ddl_clone);
				metadata.setDescription(backupDbDescText.getText());
			}
			
			if(range.equals("archive")){
				//arch backup
				metadata.setDescription(backupArchDescText.getText());
				// Archive selection codes are 1 for all, 2 for an lsn range and 3 for a time
				// range. At least one end of a range must be checked, and each checked end needs
				// non-empty text. For example, if only until is checked with text, archUntil is
				// set and archFrom stays unset.
				if (archAllButton.getSelection()) {
					metadata.setArchBakType(1);
				} else if (archLsnButton.getSelection()) {
					if (!lsnFromButton.getSelection() && !lsnUntilButton.getSelection()) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn"));
						lsnFromButton.forceFocus();
						// Index 0 is the general page, added first in addPages, which is where all
						// the archive widgets live.
						selectPage(0);
						return false;
					}
					if (lsnFromButton.getSelection()) {
						if (StringUtil.isEmpty(lsnFromText.getText())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_from"));
							lsnFromText.forceFocus();
							selectPage(0);
							return false;
						}
						metadata.setArchFrom(lsnFromText.getText());
					}
					if (lsnUntilButton.getSelection()) {
						if (StringUtil.isEmpty(lsnUntilText.getText())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_until"));
							lsnUntilText.forceFocus();
							selectPage(0);
							return false;
						}
						metadata.setArchUntil(lsnUntilText.getText());
					}
					metadata.setArchBakType(2);
				} else {
					if (!timeFromButton.getSelection() && !timeUntilButton.getSelection()) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time"));
						timeFromButton.forceFocus();
						selectPage(0);
						return false;
					}
					if (timeFromButton.getSelection()) {
						if (StringUtil.isEmpty(timeFromText.getText())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_from"));
							timeFromText.forceFocus();
							selectPage(0);
							return false;
						}
						metadata.setArchFrom(timeFromText.getText());
					}
					if (timeUntilButton.getSelection()) {
						if (StringUtil.isEmpty(timeUntilText.getText())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_until"));
							timeUntilText.forceFocus();
							selectPage(0);
							return false;
						}
						metadata.setArchUntil(timeUntilText.getText());
					}
					metadata.setArchBakType(3);
				}
				// Not-backed-up codes are 0 when the filter is off, 1 for all, 2 with a trimmed
				// non-empty count, and 3 with a date and time string.
				if (notBackedUpButton.getSelection()) {
					if (notBackedUpAllButton.getSelection()) {
						metadata.setNotBackedUpType(1);
					} else if (notBackedUpNumButton.getSelection()) {
						value = StringUtil.trimToEmpty(notBackedUpNumText.getControl().getText());
						if (StringUtil.isEmpty(value)) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_not_backed_up_num_empty"));
							notBackedUpNumText.getControl().forceFocus();
							selectPage(0);
							return false;
						}
						metadata.setNotBackedUpNum(value);
						metadata.setNotBackedUpType(2);
					} else if (notBackedUpTimeButton.getSelection()) {
						// Joins the yyyy-MM-dd date text and the time chooser's editor text with a
						// single space.
						metadata.setNotBackedUpTime(notBackedUpTimeDate.getText() + " " + notBackedUpTimeTime.getTimeEditor().getText());
						metadata.setNotBackedUpType(3);
					}

				} else {
					metadata.setNotBackedUpType(0);
				}
				// The delete flag is stored only for archive backups.
				metadata.setArchDelete(archDeleteButton.getSelection());
			}
			
			// backup set info
			BackupFileInfo fileInfo = new BackupFileInfo();
			// Each site's directory comes from its own page, while every other setting comes from
			// the shared widgets.
			fileInfo.setBackupDirectory(sitePage.backupsetPathText.getText());
			// Unlimited maps to -1. Otherwise the spinner value is stored, which ranges from 128
			// to 131072 and defaults to 2048.
			if (sizeButton.getSelection()) {
				fileInfo.setMaxSize(-1);
			} else {
				fileInfo.setMaxSize(maxSizeSpinner.getSelection());
			}
			// advanceBackSet is null until the Advanced dialog is confirmed with OK. When set, its
			// device, encryption, compression, log, task thread, parallel and read-size settings
			// are copied into every site's metadata.
			if(advanceBackSet != null){
				metadata.setDeviceType(advanceBackSet.getMetadata().getDeviceType());
				metadata.setDeviceParas(advanceBackSet.getMetadata().getDeviceParas());
				metadata.setEncryptType(advanceBackSet.getMetadata().getEncryptType());
				metadata.setEncryptPassword(advanceBackSet.getMetadata().getEncryptPassword());
				metadata.setEncryptCipher(advanceBackSet.getMetadata().getEncryptCipher());
				metadata.setCompress(advanceBackSet.getMetadata().getCompress());
				metadata.setWithoutLog(advanceBackSet.getMetadata().isWithoutLog());
				metadata.setTaskThread(advanceBackSet.getMetadata().getTaskThread());
				metadata.setParallel(advanceBackSet.getMetadata().useParallel());
				metadata.setParallelNum(advanceBackSet.getMetadata().getParallelNum());
				metadata.setReadSize(advanceBackSet.getMetadata().getReadSize());
			}
			// Attaches the metadata created above in the case where the new set had none.
			backupSet.setMetadata(metadata);
			backupSet.setFileInfo(fileInfo);
			backupSets.add(backupSet);
		}
		// Reached only after every site page has produced a set, so backupSets now holds one entry
		// per page.
		return true;
	}
	
	/**
	 * Returns the live list, so callers see the sets from the last checkField run.
	 */
	public List<BackupSet> getBackupSets(){
		return backupSets;
	}
	
	/**
	 * One site's page: a backup directory picked through a remote file dialog for that site, and a
	 * stack that follows the general page's range. The database side holds the incremental base
	 * choice (latest, search directories, or a base backup set path), and the archive side is an
	 * empty composite. The outer dialog reads these widgets directly in checkField and toggles
	 * them from its full and incremental listeners.
	 */
	class SiteBackupPage {
		
		private Text backupsetPathText;
		private Button addButton;
		private Button delButton;
		private org.eclipse.swt.widgets.List basePathList;
		private Text baseBackupSetText;
		private Composite rangeComp;
		private StackLayout rangeStackLayout;
		private Composite dbBackupComposite;
		private Composite archBackupComposite;
		private MppSiteConfig mppSiteConfig;
		private Button baseBackupSetButtonn;
		private Group incrRootComp;
		private Button incrBaseLatestRadioButton;
		private Button incrDirsButton;
		private Button incrBaseSetRadioButton;
		
		public SiteBackupPage(final Composite rootContainer, final MppSiteConfig mppSiteConfig) {
			this.mppSiteConfig = mppSiteConfig;
			// Assumes newPage gives the container a GridLayout, as the general page does too. The
			// three columns hold the label, the path text and the browse button.
			GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
			gridLayout.numColumns = 3;
			Label backupPathLabel = new Label(rootContainer, SWT.NONE);
			backupPathLabel.setText(Messages.getMessage("console.dialog.backup.label.backupsetdir"));
			backupsetPathText = new Text(rootContainer, SWT.BORDER);
			backupsetPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			Button browseButton = new Button(rootContainer, SWT.PUSH);
			browseButton.setText(Messages.getMessage("console.dialog.backup.button.backupsetdir.browse"));
			browseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The file dialog receives this site's configuration, and the path text
					// changes only on OK.
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), mppSiteConfig);
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						backupsetPathText.setText(newPath);
					}
				}
			});
			
			// Switched by showDbBackupComposite and showArchBackupComposite, which rangeChanged
			// calls for each site page.
			rangeComp = new Composite(rootContainer, SWT.NONE);
			rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			rangeStackLayout = new StackLayout();
			rangeComp.setLayout(rangeStackLayout);
			dbBackupComposite = new Composite(rangeComp, SWT.FILL);
			gridLayout = new GridLayout(3, false);
			dbBackupComposite.setLayout(gridLayout);
			//创建增量备份选择组
			incrRootComp = new Group(dbBackupComposite, SWT.FLAT);
			incrRootComp.setText("");
			GridLayout gl = new GridLayout(3, false);
			gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
			gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
			incrRootComp.setLayout(gl);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			incrRootComp.setLayoutData(gridData);
			// Latest is the default incremental base, matching code 3, which checkField uses when
			// neither of the other radios is selected.
			incrBaseLatestRadioButton = new Button(incrRootComp, SWT.RADIO);
			incrBaseLatestRadioButton.setText(Messages.getMessage("manager.dialog.backup_dialog.radiobtn_incr_base_latest"));
			incrBaseLatestRadioButton.setSelection(true);
			incrBaseLatestRadioButton.addSelectionListener(getIncrBaseListener());
			incrBaseLatestRadioButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
			//添加远程路径
			incrDirsButton = new Button(incrRootComp, SWT.RADIO);
			incrDirsButton.setText(Messages.getMessage("console.dialog.backup.label.basesearchpath"));
			incrDirsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
			incrDirsButton.setSelection(false);
			incrDirsButton.addSelectionListener(getIncrBaseListener());
			basePathList = new org.eclipse.swt.widgets.List(incrRootComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			basePathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			basePathList.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Delete is enabled only while at least one path is selected.
					delButton.setEnabled(basePathList.getSelectionCount() > 0);
				}
			});
			Composite btnComp = new Composite(incrRootComp, SWT.NONE);
			GridLayout layout2 = new GridLayout(1, false);
			layout2.marginHeight = 0;
			layout2.marginWidth = 0;
			btnComp.setLayout(layout2);
			addButton = new Button(btnComp, SWT.PUSH);
			addButton.setText(Messages.getMessage("action.add"));
			addButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each chosen directory is added once. A path already in the list triggers a
					// warning and is not added again, so a later removal by value removes that
					// single entry.
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, mppSiteConfig);
					int reslut = directoryDialog.open();
					if (reslut == Window.OK) {
						String path = directoryDialog.getDirectory();
						if (path != null) {
							boolean isExist = false ;
							for (String item : basePathList.getItems()) {
								if (item.equals(path)) {
									SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
									isExist = true;
									break ;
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
					// Removes each selected path by value. Afterwards the first remaining path is
					// selected, or delete is disabled when the list is empty.
					String[] paths = basePathList.getSelection();
					if(paths == null || paths.length == 0){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
						return;
					}
					for (String path : paths) {
						basePathList.remove(path);
					}
					if (basePathList.getItemCount() > 0) {
						basePathList.select(0);
					} else {
						delButton.setEnabled(false);
					}
				}
			});
			// These start disabled because the latest radio is selected; the incremental base
			// listener enables them when the directories radio is chosen.
			basePathList.setEnabled(false);
			addButton.setEnabled(false);
			delButton.setEnabled(false);
			//备份集路径
			incrBaseSetRadioButton = new Button(incrRootComp, SWT.RADIO);
			incrBaseSetRadioButton.setText(Messages.getMessage("console.dialog.backup.label.basebackupsetpath"));
			incrBaseSetRadioButton.setSelection(false);
			incrBaseSetRadioButton.addSelectionListener(getIncrBaseListener());
			baseBackupSetText = new Text(incrRootComp, SWT.BORDER);
			baseBackupSetText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			baseBackupSetText.setEnabled(false);
			baseBackupSetButtonn = new Button(incrRootComp, SWT.PUSH);
			baseBackupSetButtonn.setText(Messages.getMessage("console.dialog.backup.button.basebackupset.browse"));
			baseBackupSetButtonn.setEnabled(false);
			baseBackupSetButtonn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, mppSiteConfig);
					int reslut = directoryDialog.open();
					if (reslut == Window.OK) {
						String path = directoryDialog.getDirectory();
						if (path != null) {
							baseBackupSetText.setText(path);
						}

					}
				}
			});
			
			// The whole incremental group starts disabled, matching the full backup that is
			// preselected on the general page.
			setIncrRootCompEnable(false);
			
			// The archive side has no per-site options, so this composite has no children.
			archBackupComposite = new Composite(rangeComp, SWT.FILL);
		}

		/**
		 * Each radio gets a new listener with the same logic. SWT notifies both the radio gaining
		 * selection and the one losing it, so the listener reads the current radio states rather
		 * than the event source. The base set path controls follow the base set radio. The
		 * directory list and add button follow the directories radio, and delete also needs a list
		 * selection.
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
		 * Called from the general page's incremental listener and once during construction. The
		 * group and the three radios follow the flag, while each dependent control follows whether
		 * its own radio is selected. The null check skips everything if the group has not been
		 * built.
		 */
		private void setIncrRootCompEnable(boolean enable) {
			if (incrRootComp != null) {
				incrRootComp.setEnabled(enable);
				incrBaseLatestRadioButton.setEnabled(enable);
				incrBaseSetRadioButton.setEnabled(enable);
				baseBackupSetButtonn.setEnabled(incrBaseSetRadioButton.getSelection());
				baseBackupSetText.setEnabled(incrBaseSetRadioButton.getSelection());
				incrDirsButton.setEnabled(enable);
				basePathList.setEnabled(incrDirsButton.getSelection());
				addButton.setEnabled(incrDirsButton.getSelection());
				delButton.setEnabled(incrDirsButton.getSelection());
			}
		}
		
		/**
		 * The stack shows nothing until this method or showArchBackupComposite sets its top
		 * control and lays it out.
		 */
		public void showDbBackupComposite() {
			rangeStackLayout.topControl = dbBackupComposite;
			rangeComp.layout();
		}
		
		public void showArchBackupComposite() {
			rangeStackLayout.topControl = archBackupComposite;
			rangeComp.layout();
		}

		public Text getBackupsetPathText() {
			return backupsetPathText;
		}

		public Button getAddButton() {
			return addButton;
		}

		public Button getDelButton() {
			return delButton;
		}

		public org.eclipse.swt.widgets.List getBasePathList() {
			return basePathList;
		}

		public Text getBaseBackupSetText() {
			return baseBackupSetText;
		}

		public Button getBaseBackupSetButtonn() {
			return baseBackupSetButtonn;
		}

		public MppSiteConfig getMppSiteConfig() {
			return mppSiteConfig;
		}
		
		/**
		 * Builds the same quoted, comma-separated string as checkField, for example "'/a','/b'",
		 * and gives an empty string for an empty list.
		 */
		public String getBaseSearchPath() {
			if (basePathList.getItems() != null) {
				StringBuffer baseSearchPath = new StringBuffer();
				for (int i = 0; i < basePathList.getItemCount(); i++) {
					baseSearchPath.append("'" + basePathList.getItems()[i]+ "'");
					if (i != basePathList.getItemCount() - 1) {
						baseSearchPath.append(",");
					}
				}
				return baseSearchPath.toString();
			}
			return null;
		}
	}
	
	/**
	 * Wraps one site's backup as a task for BackupRestoreExecutor. The name, site configuration
	 * and dfsIni go to BaseBackupRestoreTask, and run reads mppSiteConfig and dfsIni from that
	 * base class.
	 */
	class NewBackupSetTask extends BaseBackupRestoreTask {

		private BackupSet backupset;

		public NewBackupSetTask(String name, BackupSet backupset, MppSiteConfig mppSiteConfig, String dfsIni) {
			super(name, mppSiteConfig, dfsIni);
			this.backupset = backupset;
		}

		@Override
		public Object run() throws Exception {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			// Copies the site's ini path onto the set before the set is handed to the service.
			backupset.setIniPath(mppSiteConfig.getIniPath());
			// rmanConfigure comes from the enclosing dialog, so every site task shares that one
			// configuration object. Any exception from the service propagates out of run.
			backupRestoreService.newBackupSet(null, dfsIni, backupset, true, MppBackupDialog.this.rmanConfigure, mppSiteConfig);
			// Reached only when newBackupSet returns without throwing.
			return true;
		}
	}

}
