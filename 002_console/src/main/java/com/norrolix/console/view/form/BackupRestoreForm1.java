/*
 * Builds a two-page SWT form for managing backups and restores. On the first page the user picks a
 * mode: every backup found, or restore against an ini file, each optionally for an MPP cluster.
 * That page also collects either local backup search directories or cluster site configurations.
 * The second page lists backups and offers new, default-directory, restore, delete and property
 * actions through buttons and a context menu. Entering the second page loads backups, either
 * locally through BackupRestoreService.getBaks or per cluster site in parallel through
 * ManageBackupTask and BackupRestoreExecutor. The first page's listeners and the table selection
 * set isMpp, mppSiteConfigs, bakSearchPaths, selectBackup and selectBackups, which the action
 * methods then read.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.dialog.BackupPropertyDialog;
import com.norrolix.console.dialog.MppSiteConfigDialog;
import com.norrolix.console.dialog.NewBackupDialog;
import com.norrolix.console.dialog.RestoreDialog;
import com.norrolix.console.dialog.SetDefaultBackupDirDialog;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.Instance;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.Restore;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.console.view.table.BackupRestoreTableViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;

/**
 * Fields such as fastBackupButton, fastRestoreButton, pageTitleLabel, pageTitles, pages,
 * pageStackLayout and pageComposite are not declared here and come from BaseBackupRestoreForm, as
 * do newPage, selectPage and the page-change callback overridden below.
 */
public class BackupRestoreForm1 extends BaseBackupRestoreForm {

    // 环境
    // 是否仅显示可用备份
    private Button showBakOnlyButton;
    // 是否仅显示可用备份（mpp备份）
    private Button mppShowBakOnlyButton;
    // ini还原备份
    private Button bakRestoreButton;
    // mpp还原备份
    private Button mppBakRestoreButton;
    // mpp连接
    private Button mppConnectButton;
    // 选择ini路径
    private Combo iniComb;
    // 浏览按钮
    private Button defIniPathBtn;
    // 获取默认备份目录
    private Button defaultBakDirButton;
    // 添加备份目录
    private Button addBakPathBtn;
    // 删除备份目录
    private Button delBakPathBtn;
    // 备份目录列表
    private CommonTableViewer bakSearchPathTableViewer;
    /**
     * Shows one row per MppSiteConfig, with the columns ip, ini path, bin path and search paths.
     * Its rows are reloaded from XML each time an MPP check box is ticked and each time the
     * connect dialog closes.
     */
    private CommonTableViewer mppSiteConfigTableViewer;
    // 选中的备份搜索目录
    private List<String> bakSearchPaths = new ArrayList<String>();

    // 具体的备份列表
    private BackupRestoreTableViewer backupRestoreTblViewer;

    // 新建备份
    private Button newBakBtn;
    // 设置默认备份目录
    private Button setDefaultBackupDirBtn;
    // 备份恢复
    private Button restoreBtn;
    // 仅应用恢复
    private Button restoreArchOnlyBtn;
    // 删除备份
    private Button delBakBtn;
    // 备份属性
    private Button bakPropertyBtn;

    // 选择备份信息
    private Object selectBackup;

    // 选中的备份组下的备份
    private List<Backup> selectBackups = new ArrayList<Backup>();

    /**
     * Context-menu actions for the backup table, created in initialPopMenu. The table's selection
     * listener and selectionPageChanged enable or disable them alongside the matching buttons.
     */
    private Action newBackupAction;
    private Action setDefaultBackupDirAction;
    private Action restoreAction;
    private Action deleteAction;
    private Action propertyAction;

    // table 页面
    private Composite contentComp;
    /**
     * Stacks mppComp and searchComp inside contentComp so that only topControl is visible; every
     * handler that changes topControl calls contentComp.layout() afterwards, or the switch would
     * not appear.
     */
    private StackLayout contentsStackLayout;
    private Composite mppComp;
    private Composite searchComp;

    /**
     * 备份还原服务
     */
    private BackupRestoreService backupRestoreManager = new BackupRestoreService();

    // 是否是集群
    private boolean isMpp = false;
    /**
     * Stays null until an MPP check box is ticked, and is refreshed from XML after that; the MPP
     * branches of the list, search, new-backup and delete code read it and rely on it being loaded
     * first.
     */
    private List<MppSiteConfig> mppSiteConfigs = null;

    /**
     * Registers the help context id for the whole form; building the pages themselves goes through
     * addPages.
     */
    public BackupRestoreForm1(Composite parent) {
        super(parent);
        WorkbenchManager.setHelp(this, "com.norrolix.console.BackupRestore");
    }

    /**
     * The order matters: the environment page becomes page index 0 and the backup list becomes
     * index 1, which selectionPageChanged tests for with index == 1.
     */
    @Override
    protected void addPages() {
        // 环境
        addEnvPage();
        addBackupRestorePage();
    }

    /**
     * Lays out a four-column grid. Row one holds the show-only radio, its hidden MPP check box and
     * a spacer. Row two holds the ini radio, its MPP check box, the ini combo and the browse
     * button. The stacked search/MPP area sits below.
     */
    private Composite addEnvPage() {
        Composite topComposite = newPage(Messages.getMessage("backup.enviroment"));
        ((GridLayout) topComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        ((GridLayout) topComposite.getLayout()).numColumns = 4;
        ((GridLayout) topComposite.getLayout()).horizontalSpacing = 2;

        // Each control gets a fresh GridData object, because SWT controls must not share one
        // layout data instance; the variable is reassigned before each new control that needs
        // different settings.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);

        // 第一行
        // 是否仅显示可用备份
        showBakOnlyButton = new Button(topComposite, SWT.RADIO);
        showBakOnlyButton.setText(Messages.getMessage("form.backuprestore.button.showBakuponly"));
        showBakOnlyButton.setLayoutData(gridData);
        showBakOnlyButton.setBackground(topComposite.getBackground());

        // 是否仅显示可用备份
        mppShowBakOnlyButton = new Button(topComposite, SWT.CHECK);
        // The show-only MPP check box starts hidden; selectChanged makes it visible only when the
        // show-only radio is chosen, and hides the ini-mode MPP check box at the same time.
        mppShowBakOnlyButton.setText("MPP(&M)");
        mppShowBakOnlyButton.setBackground(topComposite.getBackground());
        mppShowBakOnlyButton.setVisible(false);
        mppShowBakOnlyButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Ticking reloads the site list from XML on each tick, so the table reflects the
                // file as it is now, puts mppComp on top and sets isMpp; unticking returns to the
                // directory list and clears isMpp.
                if (mppShowBakOnlyButton.getSelection()) {
                    mppSiteConfigs = backupRestoreManager.getMppSiteConfigsFromXML();
                    mppSiteConfigTableViewer.setElements(mppSiteConfigs.toArray(new MppSiteConfig[0]));
                    contentsStackLayout.topControl = mppComp;
                    isMpp = true;
                }
                else {
                    contentsStackLayout.topControl = searchComp;
                    isMpp = false;
                }
                contentComp.layout();
            }
        });

        // The invisible label spans the last two of the four columns, so 1 + 1 + 2 fills row one
        // and bakRestoreButton starts row two.
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        Label label = new Label(topComposite, SWT.NONE);
        label.setLayoutData(gridData);
        label.setVisible(false);

        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // ini还原备份
        bakRestoreButton = new Button(topComposite, SWT.RADIO);
        bakRestoreButton.setText(Messages.getMessage("form.backuprestore.button.ini"));
        // The ini radio starts selected and searchComp starts on top, so the form opens in local
        // ini mode with isMpp false.
        bakRestoreButton.setSelection(true);
        bakRestoreButton.setBackground(topComposite.getBackground());
        bakRestoreButton.setLayoutData(gridData);
        // SWT sends a selection event to a radio both when it becomes selected and when it is
        // deselected, so this single listener also runs when the user switches to
        // showBakOnlyButton, and selectChanged reads the new state.
        bakRestoreButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectChanged();
            }
        });

        // mpp还原备份
        mppBakRestoreButton = new Button(topComposite, SWT.CHECK);
        mppBakRestoreButton.setText("MPP(&M)");
        mppBakRestoreButton.setBackground(topComposite.getBackground());
        mppBakRestoreButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // In ini MPP mode the ini combo, the browse button and both fast buttons are
                // hidden, because each of them works on one local ini path rather than on the
                // cluster site list.
                if (mppBakRestoreButton.getSelection()) {
                    // ini下拉框以及浏览按钮需要隐藏
                    iniComb.setVisible(false);
                    defIniPathBtn.setVisible(false);
                    mppSiteConfigs = backupRestoreManager.getMppSiteConfigsFromXML();
                    mppSiteConfigTableViewer.setElements(mppSiteConfigs.toArray(new MppSiteConfig[0]));
                    contentsStackLayout.topControl = mppComp;
                    fastBackupButton.setVisible(false);
                    fastRestoreButton.setVisible(false);
                    isMpp = true;
                }
                else {
                    iniComb.setVisible(true);
                    defIniPathBtn.setVisible(true);
                    contentsStackLayout.topControl = searchComp;
                    fastBackupButton.setVisible(true);
                    fastRestoreButton.setVisible(true);
                    isMpp = false;
                }
                contentComp.layout();
            }
        });

        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        iniComb = new Combo(topComposite, SWT.BORDER);
        iniComb.setLayoutData(gridData);
        iniComb.setEnabled(true);
        // The combo is filled with the ini path of each instance Util.getInstances returns, and
        // the first is selected; if the list is null or empty the combo stays empty and actions
        // needing an ini report backup.error.ini.nochoose.
        List<Instance> instanceList = Util.getInstances();
        if (null != instanceList && instanceList.size() > 0) {
            iniComb.removeAll();
            for (Instance instance : instanceList) {
                String iniPath = instance.getIniPath();
                iniComb.add(iniPath);
            }
            iniComb.select(0);
        }

        defIniPathBtn = new Button(topComposite, SWT.PUSH);
        defIniPathBtn.setText(Messages.getMessage("file.browse"));
        defIniPathBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Opens a file chooser filtered to *.ini files; a cancelled dialog returns null,
                // which StringUtil.isNotEmpty rejects, leaving the combo unchanged.
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[] { "*.ini" });
                fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath)) {
                    // The limit counts bytes in the platform default charset, not characters. A
                    // path of 100 characters that each take three bytes is 300 bytes and is
                    // rejected, even though a 200-character ASCII path passes.
                    if (newPath.getBytes().length > 256) {
                        SimpleMessageDialog.openError(
                                getShell(),
                                Messages.getMessage("error.iniPath.length"));
                        return;
                    }
                    iniComb.setText(newPath);
                    // A chosen ini path makes the default-directory lookup meaningful again, so
                    // its button is re-enabled.
                    defaultBakDirButton.setEnabled(true);
                }
            }

        });
        defIniPathBtn.setEnabled(true);

        // 表格区
        contentComp = new Composite(topComposite, SWT.NONE);
        contentComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        contentsStackLayout = new StackLayout();
        contentComp.setLayout(contentsStackLayout);
        mppComp = new Composite(contentComp, SWT.FILL);
        searchComp = new Composite(contentComp, SWT.FILL);
        searchComp.setLayout(new GridLayout());
        createMppComp(mppComp);
        createSearchComp(searchComp);
        contentsStackLayout.topControl = searchComp;

        return topComposite;
    }

    /**
     * Lays out three columns: a caption, an invisible spacer that takes the free width, and a
     * connect button aligned to the end. The site table spans all three columns below them.
     */
    private void createMppComp(Composite topComposite) {
        GridLayout layout = new GridLayout(3, false);
        topComposite.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        Label mppSiteConfigLabel = new Label(topComposite, SWT.NONE);
        mppSiteConfigLabel.setText(Messages.getMessage("console.form.backuprestore.label.mppSiteConfig"));
        mppSiteConfigLabel.setLayoutData(gridData);

        Label label = new Label(topComposite, SWT.NONE);
        label.setVisible(false);

        gridData = new GridData(SWT.END, SWT.FILL, false, false);
        mppConnectButton = new Button(topComposite, SWT.PUSH);
        mppConnectButton.setText(Messages.getMessage("console.form.backuprestore.btn.mppConnect"));
        mppConnectButton.setBackground(topComposite.getBackground());
        mppConnectButton.setLayoutData(gridData);
        mppConnectButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // The dialog receives the current list, and the table is reloaded from XML after
                // the dialog closes, whatever its result, so the rows always show what the XML now
                // holds rather than the in-memory list.
                MppSiteConfigDialog mppSiteConfigDialog = new MppSiteConfigDialog(mppSiteConfigs);
                mppSiteConfigDialog.open();
                if (null != mppSiteConfigTableViewer) {
                    mppSiteConfigs = backupRestoreManager.getMppSiteConfigsFromXML();
                    mppSiteConfigTableViewer.setElements(mppSiteConfigs.toArray(new MppSiteConfig[0]));
                }
            }
        });

        // Each row element is an MppSiteConfig. getColumnText maps columns 0 to 3 onto ip, ini
        // path, bin path and search paths, and any other index shows an empty string.
        mppSiteConfigTableViewer = new CommonTableViewer(topComposite, 68354) {

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                MppSiteConfig item = (MppSiteConfig) element;
                String value = "";
                switch (columnIndex) {
                case 0:
                    value = item.getIp();
                    break;
                case 1:
                    value = item.getIniPath();
                    break;
                case 2:
                    value = item.getBinPath();
                    break;
                case 3:
                    value = item.getSearchPaths();
                    break;
                default:
                    break;
                }
                return value;
            }
        };

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        mppSiteConfigTableViewer.getTable().setLayoutData(gridData);
        // The first argument supplies the four column headers, matching indexes 0 to 3 in
        // getColumnText; the empty element array leaves the table with no rows until MPP mode
        // loads them.
        mppSiteConfigTableViewer.setElements(
                new String[] { Messages.getMessage("console.form.backuprestore.tv.mppSiteConfig.column.ip"),
                        Messages.getMessage("console.form.backuprestore.tv.mppSiteConfig.column.inipath"),
                        Messages.getMessage("console.form.backuprestore.tv.mppSiteConfig.column.binpath"),
                        Messages.getMessage("console.form.backuprestore.tv.mppSiteConfig.column.searchpath") },
                new MppSiteConfig[0]);

    }

    /**
     * Builds the list of local backup search directories, with a table on the left and a column of
     * buttons on the right, split by a sash. Only checked rows count as selected search paths.
     */
    private void createSearchComp(Composite topComposite) {
        // 备份列表
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        Label bakSearchPathLabel = new Label(topComposite, SWT.NONE);
        bakSearchPathLabel.setText(Messages.getMessage("backup.backupfilesearchpath"));
        bakSearchPathLabel.setLayoutData(gridData);

        // 表格区
        SashForm sashForm = new SashForm(topComposite, SWT.HORIZONTAL | SWT.FILL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

        // Column 0 shows no text and column 1 shows the path at width 250. The viewer holds plain
        // path strings, and getSelectionElements returns the raw selected elements from proxy.
        bakSearchPathTableViewer = new CommonTableViewer(sashForm, 68386) {
            public int getTableType() {
                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (1 == columnIndex) {
                    return String.valueOf(element);
                }
                return "";
            }

            @Override
            public Object[] getSelectionElements() {
                StructuredSelection selection = (StructuredSelection) proxy.getSelection();
                return selection.toArray();
            }

            public boolean isLinesVisible() {
                return false;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                if (1 == columnIndex) {
                    return 250;
                }
                return super.getColumnWidth(columnIndex);
            }
        };
        // Keeps bakSearchPaths in step with the check boxes: checking a row adds its path,
        // unchecking removes it. The comparison ignores case, so rows differing only in letter
        // case are checked or unchecked together.
        bakSearchPathTableViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // 选中相同路径的目录
                if (event.getChecked()) {
                    Object bakpath = event.getElement();
                    for (Object element : bakSearchPathTableViewer.getElements()) {
                        if (String.valueOf(bakpath).equalsIgnoreCase(String.valueOf(element))) {
                            bakSearchPathTableViewer.setChecked(bakSearchPathTableViewer.getItem(element), true);
                            bakSearchPaths.add(String.valueOf(element));
                        }
                    }
                }
                // 取消相同路径的目录
                else {
                    Object bakpath = event.getElement();
                    for (Object element : bakSearchPathTableViewer.getElements()) {
                        if (String.valueOf(bakpath).equalsIgnoreCase(String.valueOf(element))) {
                            bakSearchPaths.remove(String.valueOf(element));
                            bakSearchPathTableViewer.setChecked(element, false);
                        }
                    }
                }
            }
        });

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        bakSearchPathTableViewer.getTable().setLayoutData(gridData);
        // Two empty headers match the two columns read in getColumnText; the table starts with no
        // rows until the default or add buttons fill it.
        bakSearchPathTableViewer.setElements(new String[] { "", "" }, new Object[0]);

        // 按钮区
        Composite buttonComposite = new Composite(sashForm, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        buttonComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 10;
        buttonComposite.setLayout(gridLayout);

        // Asks the service for the default backup directory of the chosen ini and appends it as a
        // new, unchecked row. An empty ini text stops with an error before the service is called.
        defaultBakDirButton = new Button(buttonComposite, SWT.PUSH);
        defaultBakDirButton.setText(Messages.getMessage("backup.button.defaultpath"));
        defaultBakDirButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (StringUtil.isEmpty(iniComb.getText())) {
                    SimpleMessageDialog
                            .openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"));
                    return;
                }
                String iniPath = iniComb.getText();
                String defaultBakDir = "";
                try {
                    defaultBakDir = backupRestoreManager.getDefaultBakDir(iniPath);
                }
                catch (Exception e) {
                    SimpleMessageDialog.openWarning(getShell(), e.getMessage());
                    bakSearchPathTableViewer.remove(bakSearchPathTableViewer.getElements());
                    bakSearchPaths.clear();
                    return;
                }
                // The duplicate test ignores case. For example, with "D:\bak" already listed, a
                // default of "d:\bak" shows the warning and blanks defaultBakDir, so nothing is
                // added.
                for (Object element : bakSearchPathTableViewer.getElements()) {
                    if (String.valueOf(element).equalsIgnoreCase(defaultBakDir)) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("error.defaultpath.exist"));
                        defaultBakDir = "";
                    }
                }
                if (StringUtil.isNotEmpty(defaultBakDir) && !bakSearchPaths.contains(defaultBakDir)) {
                    bakSearchPathTableViewer.add(defaultBakDir);
                }
            }
        });
        defaultBakDirButton.setEnabled(true);

        // Adds a directory chosen by the user as an unchecked row, so it is not in bakSearchPaths
        // until checked. A cancelled dialog returns null and a case-insensitive duplicate is
        // warned about and dropped.
        addBakPathBtn = new Button(buttonComposite, SWT.PUSH);
        addBakPathBtn.setText(Messages.getMessage("action.add"));
        addBakPathBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                DirectoryDialog directoryDialog = new DirectoryDialog(
                        getShell());
                directoryDialog.setMessage(Messages.getMessage("backup.backupfile.searchdir"));
                String newPath = directoryDialog.open();
                if (null != newPath) {
                    for (Object element : bakSearchPathTableViewer.getElements()) {
                        if (String.valueOf(element).equalsIgnoreCase(newPath)) {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("backup.error.directory.exist"));
                            newPath = null;
                        }
                    }
                }
                if (!StringUtil.isEmpty(newPath)) {
                    bakSearchPathTableViewer.add(newPath);
                }
            }
        });

        // Removes every checked row and drops its path from bakSearchPaths, so the two stay
        // consistent; unchecked rows are kept even if they are selected.
        delBakPathBtn = new Button(buttonComposite, SWT.PUSH);
        delBakPathBtn.setText(Messages.getMessage("backup.button.del"));
        delBakPathBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                for (Item item : bakSearchPathTableViewer.getItems()) {
                    if (bakSearchPathTableViewer.isChecked(item)) {
                        String delBakDir = String.valueOf(item.getData());
                        bakSearchPaths.remove(delBakDir);
                        bakSearchPathTableViewer.remove(delBakDir);
                    }
                }
            }
        });
        // The 8:2 weights give the directory table four fifths of the sash width and the button
        // column the rest.
        sashForm.setWeights(new int[] { 8, 2 });
    }

    /**
     * Syncs visibility, the stacked panel and isMpp with the radio pair and the check box that
     * belongs to the chosen radio. For example, ini radio with MPP ticked shows mppComp, hides the
     * ini combo and fast buttons, and sets isMpp true. With the show-only radio, the ini controls,
     * default-dir button and fast buttons stay hidden whichever way its MPP box is set.
     */
    private void selectChanged() {
        if (bakRestoreButton.getSelection()) {
            // 所有组件显示为ini状态
            mppShowBakOnlyButton.setVisible(false);
            mppBakRestoreButton.setVisible(true);

            // In ini mode the state follows mppBakRestoreButton; the show-only MPP box is hidden
            // here but keeps whatever tick it had.
            if (mppBakRestoreButton.getSelection()) {
                contentsStackLayout.topControl = mppComp;
                iniComb.setVisible(false);
                defIniPathBtn.setVisible(false);
                defaultBakDirButton.setVisible(false);
                fastBackupButton.setVisible(false);
                fastRestoreButton.setVisible(false);
                isMpp = true;
            }
            else {
                contentsStackLayout.topControl = searchComp;
                iniComb.setVisible(true);
                defIniPathBtn.setVisible(true);
                defaultBakDirButton.setVisible(true);
                fastBackupButton.setVisible(true);
                fastRestoreButton.setVisible(true);
                isMpp = false;
            }
        }
        else {
            iniComb.setVisible(false);
            defIniPathBtn.setVisible(false);
            mppShowBakOnlyButton.setVisible(true);
            mppBakRestoreButton.setVisible(false);
            // In show-only mode isMpp follows mppShowBakOnlyButton instead, so each mode keeps its
            // own MPP choice.
            if (mppShowBakOnlyButton.getSelection()) {
                contentsStackLayout.topControl = mppComp;
                defaultBakDirButton.setVisible(false);
                fastBackupButton.setVisible(false);
                fastRestoreButton.setVisible(false);
                isMpp = true;
            }
            else {
                contentsStackLayout.topControl = searchComp;
                defaultBakDirButton.setVisible(false);
                fastBackupButton.setVisible(false);
                fastRestoreButton.setVisible(false);
                isMpp = false;
            }
        }
        contentComp.layout();
    }

    /**
     * Builds the backup list page: a BackupRestoreTableViewer on the left and the action buttons
     * on the right, split 8:2. Its context menu is added at the end by initialPopMenu.
     */
    private Composite addBackupRestorePage() {
        Composite topComposite = newPage(Messages.getMessage("backup.backuplist"));
        ((GridLayout) topComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        ((GridLayout) topComposite.getLayout()).numColumns = 3;

        SashForm sashForm = new SashForm(topComposite, SWT.HORIZONTAL | SWT.FILL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        backupRestoreTblViewer = new BackupRestoreTableViewer(sashForm);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        backupRestoreTblViewer.getTable().setLayoutData(gridData);
        // Tracks the current row. Restore is allowed only with a selection and not in show-only
        // mode. Delete needs only a selection. An empty selection disables both but leaves
        // selectBackup, selectBackups and the property controls as they were.
        backupRestoreTblViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event
                        .getSelection();
                restoreBtn.setEnabled(!selection.isEmpty() && !showBakOnlyButton.getSelection());
                delBakBtn.setEnabled(!selection.isEmpty());
                restoreAction.setEnabled(!selection.isEmpty() && !showBakOnlyButton.getSelection());
                deleteAction.setEnabled(!selection.isEmpty());
                if (!selection.isEmpty()) {
                    // selectBackups is cleared on every non-empty selection so that backups from
                    // an earlier group row don't pile up in it.
                    selectBackups.clear();
                    selectBackup = ((AbstractTreeNode) selection
                            .getFirstElement()).getNodeObject();
                    // A row whose node object is a String is a group row. Its child nodes' Backup
                    // objects are copied into selectBackups, and properties are disabled because
                    // bakProperty casts selectBackup to Backup.
                    if (selectBackup instanceof String) {
                        for (ITreeNode node : ((AbstractTreeNode) selection
                                .getFirstElement()).getChildren()) {
                            selectBackups.add((Backup) node.getNodeObject());
                        }
                        propertyAction.setEnabled(false);
                        bakPropertyBtn.setEnabled(false);
                    }
                    else {
                        propertyAction.setEnabled(true);
                        bakPropertyBtn.setEnabled(true);
                    }
                }
            }
        });

        Composite btnComposite = new Composite(sashForm, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        btnComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 10;
        gridData.heightHint = 150;
        btnComposite.setLayout(gridLayout);

        // 新建备份
        newBakBtn = new Button(btnComposite, SWT.PUSH);
        newBakBtn.setText(Messages.getMessage("backup.menu.new"));
        newBakBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                newBackup();
            }
        });

        // 设置默认备份目录
        setDefaultBackupDirBtn = new Button(btnComposite, SWT.PUSH);
        setDefaultBackupDirBtn.setText(Messages.getMessage("backup.menu.setdefbakdir"));
        setDefaultBackupDirBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                setDefaultBackupDir();
            }
        });

        // 仅应用恢复
        restoreArchOnlyBtn = new Button(btnComposite, SWT.PUSH);
        restoreArchOnlyBtn.setText(Messages.getMessage("backup.menu.restore_arch_only"));
        restoreArchOnlyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                restoreArchOnly();
            }
        });

        // 备份恢复
        restoreBtn = new Button(btnComposite, SWT.PUSH);
        restoreBtn.setText(Messages.getMessage("backup.menu.restore"));
        restoreBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                restore();
            }
        });

        delBakBtn = new Button(btnComposite, SWT.PUSH);
        delBakBtn.setText(Messages.getMessage("backup.menu.delete"));
        delBakBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                delBak();
            }
        });

        // 备份属性
        bakPropertyBtn = new Button(btnComposite, SWT.PUSH);
        bakPropertyBtn.setText(Messages.getMessage("backup.menu.property"));
        bakPropertyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                bakProperty();
            }
        });

        sashForm.setWeights(new int[] { 8, 2 });

        // Runs after the table and buttons exist, because the menu is attached to
        // backupRestoreTblViewer's table. It also runs before any selection can fire the listener
        // above, which uses restoreAction, deleteAction and propertyAction.
        initialPopMenu();

        return topComposite;
    }

    /**
     * The menu offers new, set default directory, restore, delete and properties, in groups split
     * by separators. Each action runs the same method as its button.
     */
    private void initialPopMenu() {
        newBackupAction = new NewBackupAction();
        setDefaultBackupDirAction = new SetDefaultBackupDirAction();
        restoreAction = new RestoreAction();
        deleteAction = new DeleteAction();
        propertyAction = new PropertyAction();

        MenuManager tableMenuManager = new MenuManager();
        tableMenuManager.add(newBackupAction);
        tableMenuManager.add(setDefaultBackupDirAction);
        tableMenuManager.add(new Separator());
        tableMenuManager.add(restoreAction);
        tableMenuManager.add(new Separator());
        tableMenuManager.add(deleteAction);
        tableMenuManager.add(new Separator());
        tableMenuManager.add(propertyAction);
        backupRestoreTblViewer.getTable().setMenu(
                tableMenuManager.createContextMenu(backupRestoreTblViewer
                        .getTable()));
    }

    /**
     * 切换到备份列表页时刷新按钮状态和备份列表
     */
    @Override
    protected void selectionPageChanged(int index) {
        // Index 1 is the backup list page. Restore, delete and properties always start disabled
        // because the table is about to be reloaded with no selection. In ini mode new backup is
        // enabled, while set-default and restore-archive-only need local mode. In show-only mode
        // every action is off and showBakOnly is passed on.
        if (index == 1) {
            boolean showBakOnly = false;
            if (bakRestoreButton.getSelection()) {
                newBakBtn.setEnabled(true);
                setDefaultBackupDirBtn.setEnabled(!isMpp);
                restoreArchOnlyBtn.setEnabled(!isMpp);
                restoreBtn.setEnabled(false);
                delBakBtn.setEnabled(false);
                bakPropertyBtn.setEnabled(false);

                newBackupAction.setEnabled(true);
                setDefaultBackupDirAction.setEnabled(!isMpp);
                restoreAction.setEnabled(false);
                deleteAction.setEnabled(false);
                propertyAction.setEnabled(false);
                showBakOnly = false;
            }
            else {
                newBakBtn.setEnabled(false);
                setDefaultBackupDirBtn.setEnabled(false);
                restoreArchOnlyBtn.setEnabled(false);
                restoreBtn.setEnabled(false);
                delBakBtn.setEnabled(false);
                bakPropertyBtn.setEnabled(false);

                newBackupAction.setEnabled(false);
                setDefaultBackupDirAction.setEnabled(false);
                restoreAction.setEnabled(false);
                deleteAction.setEnabled(false);
                propertyAction.setEnabled(false);
                showBakOnly = true;

            }

            // In MPP mode the backups are read from every site inside a progress dialog. The page
            // switch itself happens in the asyncExec block only after the load succeeds; on
            // failure handleException returns to page 0.
            if (isMpp) {
                ProgressDialog.Task task = new ProgressDialog.Task() {

                    @Override
                    public void run() throws Exception {
                        // One search task is built per configured site, with the site index as the
                        // thread name argument. This relies on mppSiteConfigs having been loaded
                        // when the MPP box was ticked.
                        int siteCount = mppSiteConfigs.size();
                        ManageBackupTask[] readBackupsTasks = new ManageBackupTask[siteCount];
                        for (int i = 0; i < siteCount; i++) {
                            readBackupsTasks[i] = new ManageBackupTask(Messages.getMessage(
                                    "console.form.backuprestore.manageBackupTask.searchBackups.threadName",
                                    new Object[] { i }),
                                    mppSiteConfigs.get(i), ManageBackupTask.TYPE_SEARCH);
                        }
                        final List<Backup> backups = new ArrayList<Backup>();
                        try {
                            BackupRestoreExecutor executor = new BackupRestoreExecutor();
                            // The executor returns one result per task, and each result is the
                            // List<Backup> that getRemoteBaks produced for that site.
                            List<Object> results = executor.run(readBackupsTasks);
                            for (Object result : results) {
                                List<Backup> backupList = (List<Backup>) result;
                                for (Backup backup : backupList) {
                                    // 同一节点同一路径的备份只保留一个
                                    if (!checkRepBackup(backups, backup)) {
                                        backups.add(backup);
                                    }
                                }
                            }
                        }
                        catch (Exception e1) {
                            throw e1;
                        }

                        // Table and page changes are posted with asyncExec so that they run on the
                        // display thread, which SWT requires for widget access, whichever thread
                        // runs the task body.
                        BackupRestoreForm1.this.getDisplay().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                backupRestoreTblViewer.setElements(backups.toArray());
                                // Performs the page switch by hand: it sets the title, brings
                                // pages.get(1) to the top of pageStackLayout, lays out
                                // pageComposite and focuses the new page.
                                pageTitleLabel.setText(pageTitles.get(1));
                                Composite comp = pages.get(1);
                                pageStackLayout.topControl = comp;
                                pageComposite.layout();
                                setFocusControl(comp);
                            }
                        });
                    }

                    @Override
                    public String getTitle() {
                        return Messages
                                .getMessage("console.form.backuprestore.manageBackupTask.searchBackups.title");
                    }

                    @Override
                    public String getName() {
                        return Messages.getMessage("console.form.backuprestore.manageBackupTask.searchBackups.name");
                    }

                    @Override
                    public void handleException(Throwable t) {
                        // On failure the form goes back to the environment page before showing the
                        // error, so the list page is never left showing stale data.
                        BackupRestoreForm1.this.selectPage(0);
                        SimpleMessageDialog.openError(BackupRestoreForm1.this.getShell(),
                                Messages.getMessage("error.manageBackupTask.searchBackups.fail"), t);
                    }

                };
                ProgressDialog.runWithProgress(getShell(), task);
            }
            else {
                // In local mode only the checked search paths and the combo's ini text are used.
                // On an error the form goes back to page 0 and returns before the super call, so
                // the list page is not shown.
                List<Backup> backups = new ArrayList<Backup>();
                try {
                    backups = backupRestoreManager.getBaks(bakSearchPaths, iniComb.getText(), showBakOnly);
                }
                catch (Exception e) {
                    SimpleMessageDialog.openError(getShell(), e.getMessage());
                    super.selectPage(0);
                    return;
                }
                backupRestoreTblViewer.setElements(backups.toArray());
                super.selectionPageChanged(index);
            }

        }
        else {
            super.selectionPageChanged(index);
        }
    }

    // 查询备份文件
    private void searchBackups() {
        // Reloads the backup table without changing page, after a new backup or an MPP delete. It
        // follows the same two paths as selectionPageChanged, and the local show-only flag is
        // taken as !bakRestoreButton.getSelection().
        if (isMpp) {
            ProgressDialog.Task task = new ProgressDialog.Task() {

                @Override
                public void run() throws Exception {
                    int siteCount = mppSiteConfigs.size();
                    ManageBackupTask[] readBackupsTasks = new ManageBackupTask[siteCount];
                    for (int i = 0; i < siteCount; i++) {
                        readBackupsTasks[i] = new ManageBackupTask(Messages.getMessage(
                                "console.form.backuprestore.manageBackupTask.searchBackups.threadName",
                                new Object[] { i }),
                                mppSiteConfigs.get(i), ManageBackupTask.TYPE_SEARCH);
                    }
                    final List<Backup> backups = new ArrayList<Backup>();
                    try {
                        BackupRestoreExecutor executor = new BackupRestoreExecutor();
                        List<Object> results = executor.run(readBackupsTasks);
                        for (Object result : results) {
                            List<Backup> backupList = (List<Backup>) result;
                            for (Backup backup : backupList) {
                                if (!checkRepBackup(backups, backup)) {
                                    backups.add(backup);
                                }
                            }
                        }
                    }
                    catch (Exception e1) {
                        throw e1;
                    }

                    // Only the table is refreshed here; the page stays as it is because the caller
                    // is already on the list page.
                    BackupRestoreForm1.this.getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            backupRestoreTblViewer.setElements(backups.toArray());

                        }
                    });
                }

                @Override
                public String getTitle() {
                    return Messages
                            .getMessage("console.form.backuprestore.manageBackupTask.searchBackups.title");
                }

                @Override
                public String getName() {
                    return Messages.getMessage("console.form.backuprestore.manageBackupTask.searchBackups.name");
                }

                @Override
                public void handleException(Throwable t) {
                    // A failed refresh also returns to the environment page, as a failed
                    // page-change load does.
                    BackupRestoreForm1.this.selectPage(0);
                    SimpleMessageDialog.openError(BackupRestoreForm1.this.getShell(),
                            Messages.getMessage("error.manageBackupTask.searchBackups.fail"), t);
                }

            };
            ProgressDialog.runWithProgress(getShell(), task);
        }
        else {
            List<Backup> backups = new ArrayList<Backup>();
            try {
                backups = backupRestoreManager.getBaks(bakSearchPaths, iniComb.getText(), !bakRestoreButton.getSelection());
            }
            catch (Exception e) {
                SimpleMessageDialog.openError(getShell(), e.getMessage());
                super.selectPage(0);
                return;
            }
            backupRestoreTblViewer.setElements(backups.toArray());
        }

    }

    private boolean checkRepBackup(List<Backup> backups, Backup backup) {
        if (null != backups && backups.size() > 0) {
            for (Backup samebackup : backups) {
                if (samebackup.getMppSiteConfig().getIp().equals(backup.getMppSiteConfig().getIp()) && samebackup.getBackupPath().equals(backup.getBackupPath())) {
                    return true;
                } 
            }
        }
        return false;
    }
    
    /**
     * Returns a tri-state result. True means the server is running, and an error dialog is shown
     * here. False means it is stopped. Null means Util.isServerRunning could not tell, and no
     * dialog is shown. Callers abort on true or null.
     */
    private Boolean checkServerRunning(String iniPath) {
        Boolean flag = Util.isServerRunning(iniPath);
        if (null != flag) {
            if (flag) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage("error.server.close"), null);
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return flag;
        }
    }

    /**
     * Opens the new-backup dialog. In local mode it first needs a chosen ini, a stopped server, a
     * native init through sysInit and the database name. In MPP mode it passes the site list
     * instead, and the table is refreshed only when the dialog returns OK.
     */
    public void newBackup() {
        // 加载服务，并初始化备份
        NewBackupDialog newBackupDialog = null;
        if (!isMpp) {
            if (StringUtil.isEmpty(iniComb.getText())) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"));
                return;
            }
            // 检查服务
            Boolean checkRunning = checkServerRunning(iniComb.getText());
            // 服务错误，取消操作
            if (null == checkRunning) {
                return;
            }
            // 服务启动中
            else if (null != checkRunning && checkRunning) {
                return;
            }

            try {
                backupRestoreManager.sysInit(0, iniComb.getText());
            }
            catch (Exception e) {
                SimpleMessageDialog.openError(getShell(), e.getMessage());
                return;
            }
            // The name is read into a fixed 129-byte buffer. trim() removes characters up to
            // U+0020, so trailing NUL padding is stripped as well as spaces.
            byte[] dbNameByteArray = new byte[129];
            String dbName = null;
            int nret = BackupDLL.dll_bak_get_db_name(dbNameByteArray);
            if (0 == nret) {
                dbName = new String(dbNameByteArray).trim();
            }
            // dbName stays null only when the native call returned non-zero; the native layer is
            // released before returning, since sysInit succeeded above.
            if (null == dbName) {
                BackupDLL.dll_sys_destroy();
                return;
            }
            newBackupDialog = new NewBackupDialog(dbName, bakSearchPaths,
                    iniComb.getText());
        }
        else {
            newBackupDialog = new NewBackupDialog(mppSiteConfigs);
        }

        if (newBackupDialog.open() == Dialog.OK) {
            searchBackups();
        }
        // dll_sys_destroy runs after the dialog closes in both local and MPP mode, so the native
        // session opened by sysInit stays open for the whole dialog.
        BackupDLL.dll_sys_destroy();
    }

    /**
     * Unlike newBackup, this does no empty-ini or running-server check of its own and leaves
     * failures to sysInit, whose exception text is shown. The native session is held open while
     * the dialog is open.
     */
    public void setDefaultBackupDir() {
        // 加载服务，并初始化备份
        try {
            backupRestoreManager.sysInit(0, iniComb.getText());
        }
        catch (Exception e) {
            SimpleMessageDialog.openError(getShell(), e.getMessage());
            return;
        }
        byte[] dbNameByteArray = new byte[129];
        String dbName = null;
        int nret = BackupDLL.dll_bak_get_db_name(dbNameByteArray);
        if (0 == nret) {
            dbName = new String(dbNameByteArray).trim();
        }
        if (null == dbName) {
            BackupDLL.dll_sys_destroy();
            return;
        }
        SetDefaultBackupDirDialog setDefaultBackupPathDialog = new SetDefaultBackupDirDialog(
                getShell(), dbName);
        setDefaultBackupPathDialog.setIniPath(iniComb.getText());
        setDefaultBackupPathDialog.open();
        BackupDLL.dll_sys_destroy();
    }

    /**
     * In local mode the same ini and server checks run first. A Backup row opens a single-backup
     * restore dialog with the ini, the checked search paths and isMpp. A group row opens a dialog
     * with the group name and its selectBackups.
     */
    public void restore() {
        if (!isMpp) {
            if (StringUtil.isEmpty(iniComb.getText())) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"),
                                    null);
                return;
            }
            // 检查服务
            Boolean checkRunning = checkServerRunning(iniComb.getText());
            // 服务错误，取消操作
            if (null == checkRunning) {
                return;
            }
            // 服务启动中
            else if (null != checkRunning && checkRunning) {
                return;
            }
        }
        // 备份恢复
        RestoreDialog recoverDialog = null;
        if (selectBackup instanceof Backup) {
            recoverDialog = new RestoreDialog(getShell(), (Backup) selectBackup,
                    iniComb.getText(), bakSearchPaths, isMpp);
        }
        else {
            recoverDialog = new RestoreDialog(getShell(),
                    (String) selectBackup, selectBackups);
        }
        recoverDialog.open();
    }
    
    /**
     * Needs a chosen ini and a stopped server. It then opens the ini-only RestoreDialog
     * constructor, with no backup selected.
     */
    public void restoreArchOnly() {
        if (StringUtil.isEmpty(iniComb.getText())) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"), null);
            return;
        }
        // 检查服务
        Boolean checkRunning = checkServerRunning(iniComb.getText());
        // 服务错误，取消操作
        if (null == checkRunning) {
            return;
        }
        // 服务启动中
        else if (null != checkRunning && checkRunning) {
            return;
        }

        // 备份恢复
        RestoreDialog recoverDialog = new RestoreDialog(getShell(),
                iniComb.getText());
        recoverDialog.open();
    }

    /**
     * In local mode it initialises the native layer and then deletes the selected backup by name.
     * On a zero return code only that row is removed, so the table is not fully reloaded.
     */
    public void delBak() {
        if (!isMpp) {
            if (StringUtil.isEmpty(iniComb.getText())) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"),
                                   null);
                return;
            }
            // 检查服务
            Boolean checkRunning = checkServerRunning(iniComb.getText());
            // 服务错误，取消操作
            if (null == checkRunning) {
                return;
            }
            // 服务启动中
            else if (null != checkRunning && checkRunning) {
                return;
            }

            // 加载服务，并初始化备份
            try {
                backupRestoreManager.sysInit(0, iniComb.getText());
            }
            catch (Exception e) {
                SimpleMessageDialog.openError(getShell(), e.getMessage());
                return;
            }
            byte[] dbNameByteArray = new byte[129];
            String dbName = null;
            int nret = BackupDLL.dll_bak_get_db_name(dbNameByteArray);
            if (0 == nret) {
                dbName = new String(dbNameByteArray).trim();
            }
            if (null == dbName) {
                BackupDLL.dll_sys_destroy();
                return;
            }
            try {
                String backupName = ((Backup) selectBackup).getBackupName();
                // The native calls run in order: set one search directory, set directory 0 to the
                // parent folder of the backup path, call get_num for the database and then delete.
                // For example, backup path /data/bak/full_1 gives search directory /data/bak.
                BackupDLL.dll_bak_dir_app_num_set(1);
                String searchDir = new File(((Backup) selectBackup).getBackupPath()).getParent();
                // Each string is passed as bytes in the default charset with its byte length, so
                // multi-byte characters are counted in bytes, not characters.
                BackupDLL.dll_bak_dir_app_set_by_id(0, searchDir.getBytes(), searchDir.getBytes().length);
                BackupDLL.dll_bak_get_num(dbName.getBytes(), dbName.getBytes().length);
                nret = BackupDLL.dll_bak_del(backupName.getBytes(),
                        backupName.getBytes().length, dbName.getBytes(),
                        dbName.getBytes().length);
                if (0 == nret) {
                    backupRestoreTblViewer.remove(selectBackup);
                }
                else {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("backup.error.delete"));
                }
            }
            catch (Exception e) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("backup.error.delete"), e);
            }
            finally {
                // The finally block releases the native session after a successful init whatever
                // the outcome, including when a delete error dialog has been shown.
                BackupDLL.dll_sys_destroy();
            }
        }
        else {
            // In MPP mode a group row deletes each backup in selectBackups through its own
            // parallel task, while a single Backup row is deleted directly through
            // delRemoteBackup. After either, the table is reloaded through searchBackups on the
            // display thread.
            ProgressDialog.Task task = new ProgressDialog.Task() {

                @Override
                public void run() throws Exception {
                    if (selectBackup instanceof String) {
                        int siteCount = 1;
                        siteCount = selectBackups.size();
                        ManageBackupTask[] delBackupsTasks = new ManageBackupTask[siteCount];
                        for (int i = 0; i < siteCount; i++) {
                            delBackupsTasks[i] = new ManageBackupTask(Messages.getMessage(
                                    "console.form.backuprestore.manageBackupTask.delBackup.threadName",
                                    new Object[] { i }),
                                    selectBackups.get(i), ManageBackupTask.TYPE_DEL);
                        }
                        BackupRestoreExecutor executor = new BackupRestoreExecutor();
                        executor.run(delBackupsTasks);
                    }
                    else {
                        Backup backup = (Backup)selectBackup;
                        backupRestoreManager.delRemoteBackup(backup.getMppSiteConfig(), backup);
                    }
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            searchBackups();
                        }
                    });
                }

                @Override
                public String getTitle() {
                    return Messages.getMessage("console.form.backuprestore.manageBackupTask.delBackup.title");
                }

                @Override
                public String getName() {
                    return Messages.getMessage("console.form.backuprestore.manageBackupTask.delBackup.name");
                }

                @Override
                public void handleException(Throwable t) {
                    BackupRestoreForm1.this.selectPage(0);
                    SimpleMessageDialog.openError(BackupRestoreForm1.this.getShell(),
                            Messages.getMessage("error.manageBackupTask.delBackup.fail"), t);
                }

            };
            ProgressDialog.runWithProgress(getShell(), task);
        }
    }

    /**
     * Casts selectBackup to Backup; the selection listener enables this action only for single
     * backup rows, not for group rows.
     */
    public void bakProperty() {
        BackupPropertyDialog backupPropertyDialog = new BackupPropertyDialog((Backup) selectBackup);
        backupPropertyDialog.open();
    }

    /**
     * Runs a one-click backup of the chosen ini in a progress task. The default directory is read,
     * the server must be stopped, the native layer is initialised and the database name read.
     * Backup settings come from XML with that directory, and createBackup follows, with the native
     * session destroyed at the end.
     */
    @Override
    protected void fastBackup() {
        final String iniPath = iniComb.getText();
        if (StringUtil.isEmpty(iniPath)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("error.fastBackup.noini"));
            return;
        } else {
            ProgressDialog.Task task = new ProgressDialog.Task() {

                @Override
                public void run() throws Exception {
                    String defaultBakDir = "";
                    // A failed lookup is ignored and leaves defaultBakDir as "", which is then
                    // passed to getNewBackupFromXML.
                    try {
                        defaultBakDir = backupRestoreManager.getDefaultBakDir(iniPath);
                    }
                    catch (Exception e) {
                        // 不做处理，读取不到没事
                    }
                    // 检查服务
                    Boolean checkRunning = Util.isServerRunning(iniPath);
                    // 服务状态未知或服务启动中
                    if (null == checkRunning || checkRunning) {
                        // Unlike checkServerRunning, an unknown state (null) and a running server
                        // both abort with the same error.server.close message, thrown so that
                        // handleException shows it.
                        throw new Exception(Messages.getMessage("error.server.close"));
                    }

                    // 加载服务
                    int result = 0;
                    try {
                        // The ini path is encoded in the JVM's file.encoding, falling back to GBK
                        // if that property is empty, and the byte length is passed with the bytes.
                        String encoding = System.getProperty("file.encoding");
                        if (StringUtil.isEmpty(encoding)) {
                            encoding = "GBK";
                        }
                        result = BackupDLL.dll_sys_init(iniPath.getBytes(encoding), iniPath.getBytes(encoding).length, 0);
                    }
                    catch (Exception e) {
                        // Any exception, such as an unsupported encoding name, is turned into
                        // -104. That code is not one of the mapped cases below, so it ends in the
                        // generic backup.error.ini.fail message.
                        result = -104;
                    }
                    if (0 != result) {
                        BackupDLL.dll_sys_destroy();
                        // Three return codes get their own message keys: -102 maps to
                        // error.server.close, -8029 to error.server.noini and -8033 to
                        // error.server.instanceerror. Every other non-zero code falls through to
                        // the generic message.
                        if (-102 == result) {
                            throw new Exception(Messages.getMessage("error.server.close"));
                        }
                        else if (-8029 == result) {
                            throw new Exception(Messages.getMessage("error.server.noini"));
                        }
                        else if (-8033 == result) {
                            throw new Exception(Messages.getMessage("error.server.instanceerror"));
                        }
                        throw new Exception(Messages.getMessage("backup.error.ini.fail"));
                    }
                    byte[] dbNameByteArray = new byte[129];
                    String dbName = null;
                    result = BackupDLL.dll_bak_get_db_name(dbNameByteArray);
                    if (0 == result) {
                        dbName = new String(dbNameByteArray).trim();
                    }
                    // With no database name the task ends quietly after releasing the native
                    // layer, with no error dialog.
                    if (null == dbName) {
                        BackupDLL.dll_sys_destroy();
                        return;
                    }

                    Backup backup = backupRestoreManager.getNewBackupFromXML(defaultBakDir);
                    
                    if (null == backup) {
                        throw new Exception(Messages.getMessage("error.backupORrestore.readxml"));
                    }
                    backup.setDbName(dbName);
                    backupRestoreManager.createBackup(backup);
                    BackupDLL.dll_sys_destroy();
                }

                @Override
                public String getTitle() {
                    return Messages.getMessage("task.fastbackup.title");
                }

                @Override
                public String getName() {
                    return Messages.getMessage("task.fastbackup.name");
                }

                @Override
                public void handleException(Throwable t) {
                    // Exceptions thrown after a successful init skip the destroy call in run, for
                    // example when the XML cannot be read, so the native layer is released again
                    // here before the error dialog.
                    BackupDLL.dll_sys_destroy();
                    SimpleMessageDialog.openError(BackupRestoreForm1.this.getShell(), t.getMessage(),
                            t);
                }

            };
            ProgressDialog.runWithProgress(getShell(), task);
        }
    }

    /**
     * Runs a one-click restore for the chosen ini in a progress task. It searches the default
     * backup directory, if known, and Globals.DM_HOME. The first backup found is used, and a
     * restore built from XML is run for that ini.
     */
    @Override
    protected void fastRestore() {
        final String iniPath = iniComb.getText();
        if (StringUtil.isEmpty(iniPath)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("error.fastRestore.noini"));
            return;
        } else {
            ProgressDialog.Task task = new ProgressDialog.Task() {

                @Override
                public void run() throws Exception {
                    String defaultBakDir = "";
                    try {
                        defaultBakDir = backupRestoreManager.getDefaultBakDir(iniPath);
                    }
                    catch (Exception e) {
                        // 不做处理，读取不到没事
                    }
                    // 查找备份文件
                    Backup defaultBackkup = null;
                    // This local list shadows the field of the same name, so the directories
                    // checked on the environment page are not used by a fast restore.
                    List<String> bakSearchPaths = new ArrayList<String>();
                    if (StringUtil.isNotEmpty(defaultBakDir)) {
                        bakSearchPaths.add(defaultBakDir);
                    }
                    bakSearchPaths.add(Globals.DM_HOME);
                    try {
                        // Only the first backup getBaks returns is used; a lookup error or an
                        // empty result leaves defaultBackkup null, and it is passed on as it is.
                        List<Backup> backups = backupRestoreManager.getBaks(bakSearchPaths, iniPath, false);
                        if (null != backups && backups.size() > 0) {
                            defaultBackkup = backups.get(0);
                        }
                    }
                    catch (Exception e) {
                        // 不做处理，获取不到后，还原为空
                    }
                    // 检查服务
                    Boolean checkRunning = Util.isServerRunning(iniPath);
                    // 服务状态未知或服务启动中
                    if (null == checkRunning || checkRunning) {
                        throw new Exception(Messages.getMessage("error.server.close"));
                    }
                    Restore restore = backupRestoreManager.getNewRestoreFromXML(defaultBackkup);
                    if (null == restore) {
                        throw new Exception(Messages.getMessage("error.backupORrestore.readxml"));
                    }
                    restore.setIniPath(iniPath);
                    backupRestoreManager.restoreBackup(restore);
                }

                @Override
                public String getTitle() {
                    return Messages.getMessage("task.fastrestore.title");
                }

                @Override
                public String getName() {
                    return Messages.getMessage("task.fastrestore.name");
                }

                @Override
                public void handleException(Throwable t) {
                    // On failure the native restore resources are released before the error, with
                    // the exception message, is shown.
                    BackupDLL.dll_res_release();
                    SimpleMessageDialog.openError(BackupRestoreForm1.this.getShell(), t.getMessage(),
                            t);
                }

            };
            ProgressDialog.runWithProgress(getShell(), task);
        }
    }

    /**
     * Each inner action wraps one form method so that the context menu and the buttons share the
     * same code path and checks.
     */
    class NewBackupAction extends ActionBase {

        public NewBackupAction() {
            setText(Messages.getMessage("backup.menu.new"));
        }

        public void run() {
            newBackup();
        }
    }

    class SetDefaultBackupDirAction extends ActionBase {

        public SetDefaultBackupDirAction() {
            setText(Messages.getMessage("backup.menu.setdefbakdir"));
        }

        public void run() {
            setDefaultBackupDir();
        }
    }

    class RestoreAction extends ActionBase {

        public RestoreAction() {
            setText(Messages.getMessage("backup.menu.restore"));
        }

        public void run() {
            restore();
        }
    }

    class DeleteAction extends ActionBase {

        public DeleteAction() {
            setText(Messages.getMessage("backup.menu.delete"));
        }

        public void run() {
            delBak();
        }

    }

    class PropertyAction extends ActionBase {

        public PropertyAction() {
            setText(Messages.getMessage("backup.menu.property"));
        }

        public void run() {
            bakProperty();
        }

    }

    /**
     * Repeats the checks of restoreArchOnly, an ini chosen and the server known to be stopped,
     * before opening the ini-only restore dialog.
     */
    class RestoreArchOnlyAction extends ActionBase {

        public RestoreArchOnlyAction() {
            setText(Messages.getMessage("backup.menu.restore_arch_only"));
        }

        public void run() {
            if (StringUtil.isEmpty(iniComb.getText())) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage("backup.error.ini.nochoose"),
                                    null);
                return;
            }
            // 检查服务
            Boolean checkRunning = checkServerRunning(iniComb.getText());
            // 服务错误，取消操作
            if (null == checkRunning) {
                return;
            }
            // 服务启动中
            else if (null != checkRunning && checkRunning) {
                return;
            }

            // 备份恢复
            RestoreDialog recoverDialog = new RestoreDialog(getShell(),
                    iniComb.getText());
            recoverDialog.open();
        }

    }
    
    /**
     * Wraps one remote operation for a single cluster site so that BackupRestoreExecutor can run
     * several in parallel. type chooses between searching a site's backups and deleting one
     * backup.
     */
    class ManageBackupTask extends BaseBackupRestoreTask {

        private int type;
        
        public static final int TYPE_SEARCH = 1;
        
        public static final int TYPE_DEL = 2;
        
        private Backup backup;

        /**
         * The search constructor leaves backup null, so only tasks built with the Backup
         * constructor may use TYPE_DEL.
         */
        public ManageBackupTask(String name, MppSiteConfig mppSiteConfig, int type) {
            super(name, mppSiteConfig, null);
            this.type = type;
        }
        
        /**
         * The site config is taken from the backup itself, so each delete task targets the site
         * that reported that backup.
         */
        public ManageBackupTask(String name, Backup backup, int type) {
            super(name, backup.getMppSiteConfig(), null);
            this.backup = backup;
            this.type = type;
        }

        /**
         * Returns getRemoteBaks' result (a List<Backup>) for TYPE_SEARCH and delRemoteBackup's
         * result for TYPE_DEL; any other type returns null. mppSiteConfig is a field of
         * BaseBackupRestoreTask set by the super constructor.
         */
        @Override
        public Object run() throws Exception {
            if (type == TYPE_SEARCH) {
                return backupRestoreManager.getRemoteBaks(mppSiteConfig);
            }
            else if (type == TYPE_DEL) {
                return backupRestoreManager.delRemoteBackup(backup.getMppSiteConfig(), backup);
            }
            return null;
        }
        
    }
}
