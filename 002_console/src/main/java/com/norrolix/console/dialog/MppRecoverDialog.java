/*
 * Builds a multi-page dialog that restores MPP backup sets. A general page holds options shared by
 * all sites, and each backup set gets its own site page for its ini path, backup directory,
 * archive directories or tablespace name. The general page's range radios and recovery-type combo
 * decide which panel each site page shows, through that page's StackLayout. On OK, checkField
 * turns the shared fields and each site page into one Recover per site in the recovers list,
 * stopping at the first missing or malformed value. service then wraps each Recover in a
 * RecoverTask and passes the task array to BackupRestoreExecutor. In updateDBMagic mode both page
 * kinds show the DB magic panels, and every Recover gets type 2.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.Recover;
import com.norrolix.console.model.RecoverArchDir;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * 描述：MPP备份集恢复对话框
 */
public class MppRecoverDialog extends MppDialog {

	/**
	 * Radio pair choosing whole-database recovery or tablespace recovery; rangeChanged and
	 * checkField read their current selection.
	 */
	private Button dbRecoverBtn, tsRecoverBtn;
	private Composite dbRecoverComp;
	private Composite tsRecoverComp;
	/**
	 * Stacks dbRecoverComp and tsRecoverComp; rangeStackLayout.topControl picks which one is
	 * visible.
	 */
	private Composite rangeComp;
	private StackLayout rangeStackLayout;

	/**
	 * Index 0 is backup set recovery and 1 is archive recovery, and checkField stores the index
	 * directly as the Recover type, so the item order must match those type codes.
	 */
	private Combo recoverTypeCombo;
	/**
	 * The fields from here down are shared: checkField copies their values into the Recover of
	 * every site.
	 */
	private Text passwordText;
	private Combo encCipherCombo;
	private Text dbMagicText;
	private Button restoreToTimeCheckButton;
	private DateChooserCombo datePickerCombo;
	private SWTTimeChooser timeChooser;
	private Button restoreToLSNCheckButton;
	private Text inputLSNText;
	private Combo deviceTypeCombo;
	private Text deviceParaText;

	/**
	 * One site page is created per element, in array order, so site i ends up at dialog page i + 1
	 * after the general page.
	 */
	private BackupSet[] backupsets;
	// 恢复信息列表，按站点存放
	private List<Recover> recovers = new ArrayList<Recover>();
	/**
	 * Indexed in step with the sites: checkField reads page i to build recovers entry i.
	 */
	private List<SiteRecoverPage> sitePages = new ArrayList<SiteRecoverPage>();

	/**
	 * Fixed at construction; it picks the shell title and help id, the visible panels, the combo
	 * items and Recover type 2.
	 */
	private boolean updateDBMagic = false;
	/**
	 * DB magic for tablespace recovery, kept apart from dbMagicText on the archive panel; both are
	 * checked the same way.
	 */
	private Text tsDbMagicText;

	/**
	 * Normal recovery mode: updateDBMagic keeps its false default.
	 */
	public MppRecoverDialog(Shell parentShell, BackupSet[] backupsets, RmanConfigure rmanConfigure, String dfsIni) {
		super(parentShell, rmanConfigure, dfsIni);
		this.backupsets = backupsets;
	}

	public MppRecoverDialog(Shell parentShell, BackupSet[] backupsets, RmanConfigure rmanConfigure, String dfsIni,
			boolean updateDBMagic) {
		super(parentShell, rmanConfigure, dfsIni);
		this.backupsets = backupsets;
		this.updateDBMagic = updateDBMagic;
	}

	/**
	 * initPage must run after the site pages exist, because the Selection event it fires on
	 * recoverTypeCombo loops over sitePages to show each site's backup set panel.
	 */
	protected void addPages() {
		addCommonPage();
		// With no backup sets only the general page is added, so checkField builds no Recover and
		// recovers stays empty.
		if (backupsets != null && backupsets.length > 0) {
			for (int i = 0; i < backupsets.length; i++) {
				addSitePage(backupsets[i]);
			}
		}
		initPage();
	}

	/**
	 * 创建通用参数页面
	 */
	private void addCommonPage() {
		Composite rootContainer = this.newPage(Messages.getMessage("page.general"));
		Composite rootComp = new Composite(rootContainer, 4);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both the normal and the magic panels are built, and the StackLayout shows exactly one of
		// them.
		final StackLayout stackLayout = new StackLayout();
		rootComp.setLayout(stackLayout);

		Composite normalComp = new Composite(rootComp, 4);
		createNormalComp(normalComp);
		Composite magicComp = new Composite(rootComp, 4);
		createMagicComp(magicComp);

		// The choice is made once; nothing in this class changes this stack's topControl
		// afterwards.
		stackLayout.topControl = updateDBMagic ? magicComp : normalComp;
	}

	private void createNormalComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(1, false);
		comp.setLayout(gridLayout);

		Composite rangeBtnComp = new Composite(comp, 4);
		rangeBtnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		rangeBtnComp.setLayout(new GridLayout(3, false));
		// An SWT radio click notifies both the newly selected and the deselected button, so
		// rangeChanged can run twice. It reads the current selections each time, so both runs
		// reach the same state.
		dbRecoverBtn = new Button(rangeBtnComp, SWT.RADIO);
		dbRecoverBtn.setText(Messages.getMessage("console.dialog.recover.button.range.db"));
		dbRecoverBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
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

		rangeComp = new Composite(comp, 4);
		rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		rangeStackLayout = new StackLayout();
		rangeComp.setLayout(rangeStackLayout);

		dbRecoverComp = new Composite(rangeComp, 4);
		createDbRecoverComp(dbRecoverComp);

		tsRecoverComp = new Composite(rangeComp, 4);
		createTsRecoverComp(tsRecoverComp);
	}

	/**
	 * Keeps the site pages in line with the chosen range. For the database range, the site panel
	 * follows recoverTypeCombo: index 0 shows the normal panel and index 1 the archive panel. Any
	 * other index leaves the site pages as they are. For example, switching back from tablespace
	 * to database while archive is selected shows every site's archive panel again. The tablespace
	 * range forces every site's tablespace panel.
	 */
	private void rangeChanged() {
		if (dbRecoverBtn.getSelection()) {
			rangeStackLayout.topControl = dbRecoverComp;

			if (sitePages != null) {
				for (SiteRecoverPage sitePage : sitePages) {
					if (recoverTypeCombo.getSelectionIndex() == 0) {
						sitePage.showNormalComp();
					} else if (recoverTypeCombo.getSelectionIndex() == 1) {
						sitePage.showArchComp();
					}
				}
			}

		} else if (tsRecoverBtn.getSelection()) {
			rangeStackLayout.topControl = tsRecoverComp;

			if (sitePages != null) {
				for (SiteRecoverPage sitePage : sitePages) {
					sitePage.showTsComp();
				}
			}
		}
		// A StackLayout change to topControl only shows after a layout pass on the parent.
		rangeComp.layout();
	}

	/**
	 * 创建数据库恢复范围页面
	 */
	private void createDbRecoverComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);

		Label recoverTypeLabel = new Label(comp, SWT.NONE);
		recoverTypeLabel.setText(Messages.getMessage("console.dialog.recover.label.recovertype"));
		// Its items are filled in initPage, once the updateDBMagic mode decides which item list
		// applies.
		recoverTypeCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		recoverTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		final Composite recoverTypeComp = new Composite(comp, SWT.NONE);
		recoverTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		final StackLayout recoverTypeStackLayout = new StackLayout();
		recoverTypeComp.setLayout(recoverTypeStackLayout);

		// Both panels are built up front and only topControl is swapped, so values typed into one
		// survive a switch to the other.
		final Composite backupsetComp = new Composite(recoverTypeComp, 4);
		final Composite archComp = new Composite(recoverTypeComp, 4);
		createBackupsetComp(backupsetComp);
		createArchComp(archComp);
		recoverTypeStackLayout.topControl = backupsetComp;

		// Besides user clicks, initPage fires this listener programmatically with a null event to
		// apply the first selection.
		recoverTypeCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				switch (recoverTypeCombo.getSelectionIndex()) {
				case 0:
					recoverTypeStackLayout.topControl = backupsetComp;

					if (sitePages != null) {
						for (SiteRecoverPage sitePage : sitePages) {
							sitePage.showNormalComp();
						}
					}
					break;
				case 1:
					recoverTypeStackLayout.topControl = archComp;

					if (sitePages != null) {
						for (SiteRecoverPage sitePage : sitePages) {
							sitePage.showArchComp();
						}
					}
					break;
				default:
					break;
				}
				// Relayout so the new topControl becomes visible.
				recoverTypeComp.layout();
			}
		});
	}

	/**
	 * 构造恢复全部表空间界面
	 */
	private void createTsRecoverComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);

		// 系统DB magic
		Label dbMagicLabel = new Label(comp, SWT.NONE);
		dbMagicLabel.setText(Messages.getMessage("console.dialog.recover.label.dbmagic"));
		// Optional; if non-empty after trimming, checkField requires it to parse as a long.
		tsDbMagicText = new Text(comp, SWT.BORDER);
		tsDbMagicText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
	}

	/**
	 * 构造系统备份集恢复界面
	 */
	private void createBackupsetComp(Composite comp) {
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);

		// 设备类型
		final Label deviceTypeLabel = new Label(comp, SWT.NONE);
		deviceTypeLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));
		// Items are added in initPage; checkField maps index 1 to "tape" and every other index to
		// "disk".
		deviceTypeCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// 设备参数
		Label deviceParaLabel = new Label(comp, SWT.NONE);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));
		deviceParaText = new Text(comp, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// 解密密码
		Label passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("console.dialog.recover.label.recoverpassword"));
		// Sent to the Recover exactly as typed, with no trimming, so leading or trailing spaces
		// stay part of the password.
		passwordText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		GridData gdPwd = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		passwordText.setLayoutData(gdPwd);

		// 加密算法
		Label encCipherLabel = new Label(comp, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));
		// Not READ_ONLY, so a cipher name missing from the list can be typed; initPage puts an
		// empty entry first and selects it.
		encCipherCombo = new Combo(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
	}

	/**
	 * 构造归档备份集恢复界面
	 */
	private void createArchComp(Composite archComp) {
		GridLayout gridLayout = new GridLayout(3, false);
		archComp.setLayout(gridLayout);

		// 系统DB magic
		Label dbMagicLabel = new Label(archComp, SWT.NONE);
		dbMagicLabel.setText(Messages.getMessage("console.dialog.recover.label.dbmagic"));
		// Optional; a non-empty value must parse as a long, but the original text, not the parsed
		// number, is stored on the Recover.
		dbMagicText = new Text(archComp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		dbMagicText.setLayoutData(gd);

		// 有条件的恢复
		restoreToTimeCheckButton = new Button(archComp, SWT.CHECK);
		restoreToTimeCheckButton.setText(Messages.getMessage("console.dialog.recover.button.recovertotime"));
		// Enables the date and time pickers together; checkField reads them only while this box is
		// checked.
		restoreToTimeCheckButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToTimeCheckButton.getSelection();
				datePickerCombo.setEditable(enable);
				datePickerCombo.setEnabled(enable);
				timeChooser.setEnabled(enable);
			}

		});
		final Composite restoreToTimeComposite = new Composite(archComp, SWT.NONE);
		restoreToTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		restoreToTimeComposite.setLayout(gridLayout);
		// 恢复到时间，日期选择框
		datePickerCombo = new DateChooserCombo(restoreToTimeComposite, SWT.BORDER);
		// The date text comes out as yyyy-MM-dd, and checkField appends a space and the time
		// editor text to form the restore-to time.
		datePickerCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		datePickerCombo.setValue(new Date());
		// The picker starts disabled to match the unchecked box.
		datePickerCombo.setEditable(false);
		datePickerCombo.setEnabled(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		datePickerCombo.setLayoutData(gridData);
		// 时间选择框
		timeChooser = new SWTTimeChooser(restoreToTimeComposite, SWT.BORDER);
		timeChooser.setEnabled(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		timeChooser.setLayoutData(gridData);

		// 恢复到LSN
		restoreToLSNCheckButton = new Button(archComp, SWT.CHECK);
		restoreToLSNCheckButton.setText(Messages.getMessage("console.dialog.recover.button.recovertoLSN"));
		// Enables the LSN field only while checked; an unchecked box makes checkField pass a null
		// LSN.
		restoreToLSNCheckButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				boolean enable = restoreToLSNCheckButton.getSelection();
				inputLSNText.setEditable(enable);
				inputLSNText.setEnabled(enable);
			}

		});
		// The LSN text goes to the Recover unparsed and untrimmed.
		inputLSNText = new Text(archComp, SWT.BORDER);
		inputLSNText.setEditable(false);
		inputLSNText.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 100;
		inputLSNText.setLayoutData(gridData);
	}

	/**
	 * Magic-mode panel on the general page. Its combo is local and only shows the update type;
	 * checkField sets type 2 whatever is selected here.
	 */
	private void createMagicComp(Composite magicComp) {
		GridLayout gridLayout = new GridLayout(3, false);
		magicComp.setLayout(gridLayout);

		Label recoverTypeLabel = new Label(magicComp, SWT.NONE);
		recoverTypeLabel.setText(Messages.getMessage("console.dialog.recover.label.recovertype"));
		Combo recoverTypeCombo = new Combo(magicComp, SWT.READ_ONLY | SWT.BORDER);
		recoverTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		recoverTypeCombo.setItems(Recover.UPDATE_TYPE_ITEMS);
		recoverTypeCombo.select(0);
	}

	/**
	 * The page title is the site instance, so backupSet and its MppSiteConfig must be non-null
	 * here.
	 */
	private void addSitePage(BackupSet backupSet) {
		Composite rootContainer = newPage(backupSet.getMppSiteConfig().getInstance());
		sitePages.add(new SiteRecoverPage(rootContainer, backupSet));
	}

	/**
	 * The database range is selected directly; setting a selection this way fires no event, so the
	 * range stack is set by hand as well.
	 */
	private void initPage() {
		dbRecoverBtn.setSelection(true);
		rangeStackLayout.topControl = dbRecoverComp;

		recoverTypeCombo.setItems(updateDBMagic ? Recover.UPDATE_TYPE_ITEMS : Recover.RECOVER_TYPE_ITMES);
		recoverTypeCombo.select(0);
		if (!updateDBMagic) {
			// setItems and select fire no Selection event, so the listener is invoked by hand to
			// show the backup set panel and push showNormalComp to every site page. In magic mode
			// this is skipped so the site pages keep their magic panel.
			recoverTypeCombo.notifyListeners(SWT.Selection, null);
		}

		// The order matters: checkField treats index 1 as tape.
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);

		if (encCipherCombo != null) {
			// The empty string is added first and selected, so the default cipher text is "".
			encCipherCombo.add("");
			String[] ciphers = Util.getCiphers();
			for (String cipher : ciphers) {
				encCipherCombo.add(cipher);
			}
			encCipherCombo.select(0);
		}

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(updateDBMagic ? Messages.getMessage("console.dialog.update.title")
				: Messages.getMessage("console.dialog.recover.title"));
		if (updateDBMagic) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppRecoverUpdateMagicDialog");
		} else {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppRecoverDialog");
		}
	}

	/**
	 * Turns each Recover built by the last successful checkField into a task named with its site
	 * index i. Any Throwable while building or running the tasks is rethrown wrapped in a
	 * ServiceException.
	 */
	protected void service() {
		try {
			int siteCount = recovers.size();
			RecoverTask[] recoverTasks = new RecoverTask[siteCount];
			for (int i = 0; i < siteCount; i++) {
				Recover recover = recovers.get(i);
				recoverTasks[i] = new RecoverTask(
						Messages.getMessage("console.form.backuprestore.manageBackupTask.restoreBackup.threadName",
								new Object[] { i }),
						recover.getMppSiteConfig(), recover, dfsIni);
			}
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			executor.run(recoverTasks);
		} catch (Throwable e) {
			throw new ServiceException("", e);
		}
	}

	@Override
	protected void okPressed() {
		if (checkField()) {
			Throwable t = this.doService();
			if (t != null) {
				String message = "";
				// Unwraps to the root cause, so a ServiceException wrapping an executor error
				// wrapping an SQLException reports the SQLException.
				while (t.getCause() != null) {
					t = t.getCause();
				}
				message = t.getMessage();
				// 错误号大于0,是数据库返回的错误信息，以警告框显示
				if (t instanceof SQLException) {
					// A positive vendor error code shows only the message in a warning box; zero,
					// negative codes and non-SQL failures get the full exception dialog with a
					// recovery-error header.
					if (((SQLException) t).getErrorCode() > 0) {
						SimpleMessageDialog.openWarning(getShell(), message);

					} else {
						ExceptionDialog
								.showException(
										getShell(), new StringBuilder(
												String.valueOf(Messages.getMessage("error.recover_error")))
														.append(StringUtil.LINE_SEPARATOR).toString(),
										t);
					}
				} else {
					ExceptionDialog
							.showException(
									getShell(), new StringBuilder(String.valueOf(Messages.getMessage("error.recover_error")))
											.append(StringUtil.LINE_SEPARATOR).toString(),
									t);
				}
			} else {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.recover.success"));
				super.okPressed();
			}
		}
	}

	/**
	 * Rebuilds recovers from scratch on every OK press, so a retry after a failed check adds no
	 * duplicate entries. The type for all sites comes from one place: magic mode gives 2, the
	 * tablespace radio gives 3, and otherwise the recoverTypeCombo index (0 or 1) is used. On the
	 * first invalid field it shows an error, points the user at it and returns false, leaving
	 * recovers partly filled.
	 */
	private boolean checkField() {
		recovers.clear();
		for (int i = 0; i < sitePages.size(); i++) {
			SiteRecoverPage sitepage = sitePages.get(i);
			Recover recover = new Recover();
			recover.setMppSiteConfig(sitepage.getMppSiteConfig());
			if (updateDBMagic) {
				recover.setType(2);
			} else {

				if (tsRecoverBtn.getSelection()) {
					recover.setType(3);
				} else {
					recover.setType(recoverTypeCombo.getSelectionIndex());
				}
			}
			// 类型：0 备份集恢复，1 归档恢复，2 更新DB magic，3 表空间恢复
			int type = recover.getType();
			String value = null;
			// Each type reads the ini path from its own site panel, so a path typed on a hidden
			// panel is ignored.
			if (type == 0) {
				value = sitepage.getNormalIniPath().trim();
			} else if (type == 1) {
				value = sitepage.getArchIniPath().trim();
			} else if (type == 2) {
				value = sitepage.getMagicIniPath().trim();
			} else if (type == 3) {
				value = sitepage.getTsIniPath();
			}

			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog
						.openError(getShell(), Messages.getMessage("console.dialog.recover.inipath.isempty"));
				// Site i is dialog page i + 1 because the general page comes first.
				selectPage(i + 1);
				return false;
			}
			recover.setIniPath(value);

			if (type == 0) {

				value = sitepage.getBackupSetPath();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.recover.backupsetdir.isempty"));
					selectPage(i + 1);
					return false;
				}
				recover.setBackupsetPath(value);

				// Any device type index other than 1, including -1 for no selection, gives "disk".
				String diskType = "disk";
				if (deviceTypeCombo.getSelectionIndex() == 1) {
					diskType = "tape";
				}
				recover.setDeviceType(diskType);
				// Device parameters are trimmed, while the password on the next line is not.
				recover.setDeviceParas(deviceParaText.getText().trim());

				recover.setEncryptPassword(passwordText.getText());
				recover.setEncryptCipher(encCipherCombo.getText());

				recover.setForce(sitepage.isNormalForce());

			} else if (type == 1) {
				// At least one archive directory is required for archive recovery, whereas for
				// tablespace recovery the list may be empty.
				Object[] elements = sitepage.getArchDirs();
				if (elements == null || elements.length == 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.recover.archlogdir.isempty"));
					selectPage(i + 1);
					return false;
				}
				List<RecoverArchDir> archDirs = new ArrayList<RecoverArchDir>();
				for (Object element : elements) {
					archDirs.add((RecoverArchDir) element);
				}

				recover.setWithArchDirs(archDirs);

				value = dbMagicText.getText();
				if (StringUtil.isNotEmpty(value)) {
					try {
						// Used only to validate. For example, "123" passes and is stored as "123",
						// while "12a" or "9223372036854775808" fails and the error message shows
						// the Long.MIN_VALUE to Long.MAX_VALUE range.
						Long.parseLong(value);
					} catch (Exception e) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage(
								"console.dialog.recover.dbmagic.range", new Object[] { Long.MIN_VALUE, Long.MAX_VALUE }));
						selectPage(i);
						return false;
					}
				}
				recover.setDbMagic(value);

				String restoreToTime = null;
				if (restoreToTimeCheckButton.getSelection()) {
					// For example, a date text D and a time editor text T give "D T".
					restoreToTime = new StringBuilder(String.valueOf(datePickerCombo.getText())).append(" ")
							.append(timeChooser.getTimeEditor().getText()).toString();
				}
				recover.setRestoreToTime(restoreToTime);

				String restoreToLSN = null;
				if (restoreToLSNCheckButton.getSelection()) {
					restoreToLSN = inputLSNText.getText();
				}
				recover.setRestoreToLSN(restoreToLSN);

				recover.setForce(sitepage.isArchForce());

			} else if (type == 3) {
				value = sitepage.getTsName();
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.recover.tsname.isempty"));
					selectPage(i + 1);
					return false;
				}
				recover.setTsName(value);

				Object[] elements = sitepage.getTsArchDirs();
				// An empty list, rather than nothing, is stored when the site has no tablespace
				// archive directories.
				List<RecoverArchDir> archDirs = new ArrayList<RecoverArchDir>();
				if (elements != null) {
					for (Object element : elements) {
						archDirs.add((RecoverArchDir) element);
					}
				}

				recover.setWithArchDirs(archDirs);

				value = tsDbMagicText.getText().trim();
				if (StringUtil.isNotEmpty(value)) {
					try {
						Long.parseLong(value);
					} catch (Exception e) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage(
								"console.dialog.recover.dbmagic.range", new Object[] { Long.MIN_VALUE, Long.MAX_VALUE }));
						// tsDbMagicText is on the general page, so focus moves to the field and
						// the site page is not selected.
						tsDbMagicText.forceFocus();
						return false;
					}
				}
				recover.setDbMagic(value);
			}
			// A Recover is added only after all its checks pass.
			recovers.add(recover);
		}
		return true;
	}

	/**
	 * Runs one site's recovery. run makes a new BackupRestoreService for each call, passes the
	 * dialog's rmanConfigure together with this task's dfsIni and mppSiteConfig, and returns true
	 * once recoverBackupset completes; any exception it throws propagates out of run.
	 */
	class RecoverTask extends BaseBackupRestoreTask {

		private Recover recover;

		public RecoverTask(String name, MppSiteConfig mppSiteConfig, Recover recover, String dfsIni) {
			super(name, mppSiteConfig, dfsIni);
			this.recover = recover;
		}

		@Override
		public Object run() throws Exception {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.recoverBackupset(null, dfsIni, recover, true, MppRecoverDialog.this.rmanConfigure,
					mppSiteConfig);
			return true;
		}
	}

	/**
	 * Per-site page that stacks four panels: backup set, archive, DB magic and tablespace. The
	 * outer dialog switches between them through the show methods. At OK time, checkField reads
	 * the visible panel's widgets through the getters.
	 */
	class SiteRecoverPage {
		private Combo normalIniPathCombo, archIniPathCombo, magicIniPathCombo, tsIniPathCombo;
		private Text backupsetPathText;
		private Button addButton, delButton;

		private Composite typeComp;
		private StackLayout stackLayout;// 恢复类型

		private Composite nomalComp, archComp, magicComp, tsComp;
		private CommonTableViewer archDirTV, tsArchDirTV;
		private Button tsAddButton, tsDelButton;// 归档目录

		private BackupSet backupSet;

		private Combo tsNameCombo;

		private Button normalForceButton, archForceButton;

		public SiteRecoverPage(Composite rootContainer, BackupSet backupSet) {
			this.backupSet = backupSet;

			// This requires the page container from newPage to use a GridLayout, or the cast
			// fails; the layout is widened to three columns.
			GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
			gridLayout.numColumns = 3;

			typeComp = new Composite(rootContainer, SWT.NONE);
			typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			stackLayout = new StackLayout();
			typeComp.setLayout(stackLayout);

			nomalComp = new Composite(typeComp, 4);
			archComp = new Composite(typeComp, 4);
			magicComp = new Composite(typeComp, 4);
			tsComp = new Composite(typeComp, 4);
			// All four panels are built before init, since init fills widgets across several
			// panels.
			createNomalComp(nomalComp);
			createArchComp(archComp);
			createMagicComp(magicComp);
			createTsComp(tsComp);

			// In normal mode no topControl is set here; initPage's fired Selection event later
			// shows the backup set panel.
			if (updateDBMagic) {
				showMagicComp();
			}

			init();
		}

		public void showNormalComp() {
			stackLayout.topControl = nomalComp;
			typeComp.layout();
		}

		public void showArchComp() {
			stackLayout.topControl = archComp;
			typeComp.layout();
		}

		public void showMagicComp() {
			stackLayout.topControl = magicComp;
			typeComp.layout();
		}

		public void showTsComp() {
			stackLayout.topControl = tsComp;
			typeComp.layout();
		}

		/**
		 * Prefills the page from the backup set. The backup directory goes into the path field,
		 * and the distinct group names of its data files fill the tablespace combo. The site's ini
		 * path, when non-empty, is copied into all four ini combos and selected.
		 */
		private void init() {
			if (backupSet != null) {
				BackupFileInfo fileInfo = backupSet.getFileInfo();
				if (fileInfo != null && backupsetPathText != null) {
					backupsetPathText.setText(fileInfo.getBackupDirectory());
					List<BackupFileInfo_dataFile> dataFiles = fileInfo.getDataFiles();
					Set<String> tsNameSet = new HashSet<String>();
					if (dataFiles != null) {
						for (BackupFileInfo_dataFile dataFile : dataFiles) {
							// The HashSet drops duplicates: data files in groups A, A and B give
							// two items.
							tsNameSet.add(dataFile.getGroupName());
						}
					}
					// HashSet iteration order is not defined, so which tablespace name sits at
					// index 0 and gets preselected is not fixed.
					tsNameCombo.setItems(tsNameSet.toArray(new String[0]));
					tsNameCombo.select(0);
				}

				MppSiteConfig mppSiteConfig = backupSet.getMppSiteConfig();
				if (mppSiteConfig != null && StringUtil.isNotEmpty(mppSiteConfig.getIniPath())) {
					String[] iniPaths = { mppSiteConfig.getIniPath() };
					normalIniPathCombo.setItems(iniPaths);
					normalIniPathCombo.select(0);
					archIniPathCombo.setItems(iniPaths);
					archIniPathCombo.select(0);
					magicIniPathCombo.setItems(iniPaths);
					magicIniPathCombo.select(0);
					tsIniPathCombo.setItems(iniPaths);
					tsIniPathCombo.select(0);
				}
			}

		}

		private void createNomalComp(Composite rangeComp) {
			GridLayout gridLayout = new GridLayout(3, false);
			rangeComp.setLayout(gridLayout);

			Label iniPathLabel = new Label(rangeComp, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));
			normalIniPathCombo = new Combo(rangeComp, SWT.BORDER);
			normalIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

			Button iniBrowseBtn = new Button(rangeComp, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// The file dialog is opened against this site's MppSiteConfig.
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupSet.getMppSiteConfig());
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						// The limit counts bytes in the platform default encoding, not characters.
						// For example, 100 characters of 3 bytes each make 300 bytes and are
						// rejected, and the combo keeps its old text.
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
							return;
						}
						normalIniPathCombo.setText(newPath);
					}
				}
			});

			// 创建备份集路径
			Label backupsetPathLabel = new Label(rangeComp, SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.recover.label.backupsetdir"));
			GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false);
			backupsetPathText = new Text(rangeComp, SWT.BORDER);
			backupsetPathText.setLayoutData(gridDataBkDir);

			// 浏览按钮
			Button backupsetDirBrowserButton = new Button(rangeComp, SWT.NONE);
			backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.recover.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// Unlike the ini path, the chosen backup set directory has no length check.
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupSet.getMppSiteConfig());
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						backupsetPathText.setText(newPath);
					}
				}

			});

			// Read by isNormalForce into the Recover force flag for backup set recovery.
			normalForceButton = new Button(rangeComp, SWT.CHECK);
			normalForceButton.setText(Messages.getMessage("console.dialog.recover.button.force.txt"));
			normalForceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		}

		private void createArchComp(Composite archComp) {
			GridLayout gridLayout = new GridLayout(3, false);
			archComp.setLayout(gridLayout);

			Label iniPathLabel = new Label(archComp, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));
			archIniPathCombo = new Combo(archComp, SWT.BORDER);
			archIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

			Button iniBrowseBtn = new Button(archComp, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupSet.getMppSiteConfig());
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
							return;
						}
						archIniPathCombo.setText(newPath);
					}
				}
			});

			// 归档目录
			Label basePathLabel = new Label(archComp, SWT.NONE);
			basePathLabel.setText(Messages.getMessage("console.dialog.recover.label.archdir"));
			// A single-column table of RecoverArchDir elements, showing getArchdirList; checkField
			// casts every element back to RecoverArchDir.
			archDirTV = new CommonTableViewer(archComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

				@Override
				protected Object getColumnText(Object element, int columnIndex) {
					RecoverArchDir recoverArchDir = (RecoverArchDir) element;
					String str = "";
					switch (columnIndex) {
					case 0:
						str = recoverArchDir.getArchdirList();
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
					}
					return super.getColumnWidth(columnIndex);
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

			// One column header and no rows at the start, so archive recovery fails validation
			// until a directory is added.
			archDirTV.setElements(new String[] { Messages.getMessage("console.dialog.recover.archdir.dir") },
					new Object[] {});
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.heightHint = 200;
			archDirTV.getTable().setLayoutData(gd);

			Composite btnComp = new Composite(archComp, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			btnComp.setLayout(layout);

			addButton = new Button(btnComp, SWT.PUSH);
			addButton.setText(Messages.getMessage("action.add"));
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					AddRecoverArchDirDialog directoryDialog = new AddRecoverArchDirDialog(getShell(), null,
							backupSet.getMppSiteConfig());
					if (directoryDialog.open() == Dialog.OK) {
						// Each confirmed directory is appended to the table.
						archDirTV.add(directoryDialog.getRecoverArchDir());
					}
				}
			});

			delButton = new Button(btnComp, SWT.PUSH);
			delButton.setText(Messages.getMessage("action.del"));
			delButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] paths = archDirTV.getSelectionElements();
					if (paths == null || paths.length == 0) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));

					} else {

						// Every selected row is removed, so a multi-selection is deleted in one
						// click.
						for (Object path : paths) {
							archDirTV.remove(path);
						}
					}
				}
			});

			archForceButton = new Button(archComp, SWT.CHECK);
			archForceButton.setText(Messages.getMessage("console.dialog.recover.button.force.txt"));
			archForceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		}

		private void createMagicComp(Composite magicComp) {
			GridLayout gridLayout = new GridLayout(3, false);
			magicComp.setLayout(gridLayout);

			Label iniPathLabel = new Label(magicComp, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));
			magicIniPathCombo = new Combo(magicComp, SWT.BORDER);
			magicIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			Button iniBrowseBtn = new Button(magicComp, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupSet.getMppSiteConfig());
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
							return;
						}
						magicIniPathCombo.setText(newPath);
					}
				}
			});
		}

		/**
		 * Tablespace panel: ini path, tablespace name and an optional list of archive directories.
		 * Its delete button is enabled only while rows are selected.
		 */
		private void createTsComp(Composite tsComp) {
			GridLayout gridLayout = new GridLayout(3, false);
			tsComp.setLayout(gridLayout);

			Label iniPathLabel = new Label(tsComp, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.recover.label.inipath"));
			tsIniPathCombo = new Combo(tsComp, SWT.BORDER);
			tsIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

			Button iniBrowseBtn = new Button(tsComp, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupSet.getMppSiteConfig());
					if (fileDialog.open() == Dialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						if (newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
							return;
						}
						tsIniPathCombo.setText(newPath);
					}
				}
			});

			Label lable = new Label(tsComp, SWT.NONE);
			lable.setText(Messages.getMessage("console.dialog.recover.label.tsName"));
			// Editable, so a tablespace name missing from the backup's data files can be typed.
			tsNameCombo = new Combo(tsComp, SWT.BORDER);
			tsNameCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

			// 归档目录
			Label basePathLabel = new Label(tsComp, SWT.NONE);
			basePathLabel.setText(Messages.getMessage("console.dialog.recover.label.archdir"));
			{
				tsArchDirTV = new CommonTableViewer(tsComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

					@Override
					protected Object getColumnText(Object element, int columnIndex) {
						RecoverArchDir recoverArchDir = (RecoverArchDir) element;
						String str = "";
						switch (columnIndex) {
						case 0:
							str = recoverArchDir.getArchdirList();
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
						}
						return super.getColumnWidth(columnIndex);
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
			}

			tsArchDirTV.setElements(new String[] { Messages.getMessage("console.dialog.recover.archdir.dir") },
					new Object[] {});
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.heightHint = 200;
			tsArchDirTV.getTable().setLayoutData(gd);
			tsArchDirTV.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Enables delete only while at least one row is selected.
					tsDelButton.setEnabled(tsArchDirTV.getSelectionElements() != null
							&& tsArchDirTV.getSelectionElements().length > 0);
				}
			});

			Composite btnComp = new Composite(tsComp, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			btnComp.setLayout(layout);

			tsAddButton = new Button(btnComp, SWT.PUSH);
			tsAddButton.setText(Messages.getMessage("action.add"));
			tsAddButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					AddRecoverArchDirDialog directoryDialog = new AddRecoverArchDirDialog(getShell(), null,
							backupSet.getMppSiteConfig());
					if (directoryDialog.open() == Dialog.OK) {
						tsArchDirTV.add(directoryDialog.getRecoverArchDir());
					}
				}
			});

			tsDelButton = new Button(btnComp, SWT.PUSH);
			tsDelButton.setText(Messages.getMessage("action.del"));
			tsDelButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] paths = tsArchDirTV.getSelectionElements();
					if (paths == null || paths.length == 0) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					} else {
						for (Object path : paths) {
							tsArchDirTV.remove(path);
						}
						// After deleting, the first remaining row is selected so delete stays
						// usable; an empty table disables the button.
						int count = tsArchDirTV.getElementCount();
						if (count > 0) {
							tsArchDirTV.setSelection(0);
						} else {
							tsDelButton.setEnabled(false);
						}
					}
				}
			});

			// Starts disabled because the table starts empty with no selection.
			tsDelButton.setEnabled(false);
		}

		/**
		 * Returns untrimmed text; checkField trims it before the emptiness check.
		 */
		public String getNormalIniPath() {
			return normalIniPathCombo.getText();
		}

		public String getArchIniPath() {
			return archIniPathCombo.getText();
		}

		public String getMagicIniPath() {
			return magicIniPathCombo.getText();
		}

		/**
		 * Unlike the other ini getters, this one trims, so checkField uses its result as is.
		 */
		public String getTsIniPath() {
			return tsIniPathCombo.getText().trim();
		}

		public String getBackupSetPath() {
			return backupsetPathText.getText();
		}

		public String getTsName() {
			return tsNameCombo.getText().trim();
		}

		/**
		 * Returns the table's current rows, which checkField requires to be non-empty for archive
		 * recovery.
		 */
		public Object[] getArchDirs() {
			return archDirTV.getElements();
		}

		public Object[] getTsArchDirs() {
			return tsArchDirTV.getElements();
		}

		public MppSiteConfig getMppSiteConfig() {
			return backupSet.getMppSiteConfig();
		}

		/**
		 * A site's force flag applies only to its own Recover, so each site can differ.
		 */
		public boolean isNormalForce() {
			return normalForceButton.getSelection();
		}

		public boolean isArchForce() {
			return archForceButton.getSelection();
		}
	}
}
