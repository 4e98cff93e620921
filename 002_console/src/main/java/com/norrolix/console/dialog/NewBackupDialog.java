/*
 * Builds and runs the dialog that creates a database backup, in one of two modes fixed by the
 * constructor: a single local database, or an MPP cluster given as a list of site configurations.
 * addPages first lays out the widgets with addCommonPage and then fills them with initData, which
 * also registers backup directories through BackupDLL. MPP mode never creates the database,
 * base-directory, path and parallel-file widgets, so code that touches those fields is guarded by
 * isMpp or null checks. okPressed checks server state and input limits, copies the choices into
 * the shared backup object and calls doService. service either runs
 * BackupRestoreService.createBackup locally or runs one NewBackupTask per site through
 * BackupRestoreExecutor, and any failure is rethrown as a ServiceException whose message the user
 * sees.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.BackupData;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * 新建备份 的对话框
 */
public class NewBackupDialog extends AbstractPropertyDialog {

    private Text backupDescText; // 备份的描述
    private Text backupPathText; // 备份文件的路径(绝对+文件名)
    private Text backupNameText; // 备份的名称

    private Button addButton; // 添加备份重组基础备份按钮
    private Button delButton; // 删除备份重组基础备份按钮

    private List basePathList; // 备份重组基础备份的备份目录

    private Text dbText; // 备份数据库

    /**
     * Single object that okPressed fills and that both the local createBackup call and every
     * NewBackupTask read; getBackup returns it. After a failed attempt it keeps the values set by
     * that attempt.
     */
    private Backup backup = new Backup(); // 封装备份数据
    private String dbName;
    private Button sizeButton; // 不限制 按钮

    private Spinner maxSizeSpinner; // 备份的文件大小的最大数
    private Button noEncryptButton; // 不加密
    private Button simpleEncryptButton; // 对用户数据加密
    private Button fullEncryptButton; // 全库加密

    private Text passwordText; // 密码文本
    private Combo encCipherCombo;
    private Button noCompressedButton; // 不压缩
    private Button compressedButton; // 压缩

    private Text para_dirText; // 并行备份映射文件路径

    private String iniPath;

    /**
     * Replaced by the list passed to the single-database constructor; in initData an empty list
     * means only the default directory is registered.
     */
    private java.util.List<String> bakDirs = new ArrayList<String>(0);
    /**
     * Filled in initData from BackupDLL for the current database and later stored in the backup;
     * stays null in MPP mode.
     */
    private String defaultBakDir;

    /**
     * Fixed by the constructor used; decides which widgets exist and which branch service takes.
     */
    private boolean isMpp;

    private Button incrBackupButton;

    private Button fullBackupButton;

    /**
     * One entry per site; service creates one task per entry in list order, using the entry's
     * index in the thread name.
     */
    java.util.List<MppSiteConfig> mppSiteConfigs;

    /**
     * 构造函数
     * @param dbName
     * @param bakDirs
     * @param iniPath
     */
    public NewBackupDialog(String dbName, java.util.List<String> bakDirs, String iniPath) {
        // Single-database mode: mppSiteConfigs stays null, and iniPath is later handed to
        // Util.isServerRunning in okPressed.
        this.dbName = dbName;
        this.bakDirs = bakDirs;
        this.iniPath = iniPath;
        this.isMpp = false;
    }

    /**
     * 构造函数
     * @param mppSiteConfigs
     */
    public NewBackupDialog(java.util.List<MppSiteConfig> mppSiteConfigs) {
        // MPP mode: dbName and iniPath are never given, so dbName stays null and getNewBakName
        // yields a name starting with "_BAK_".
        this.mppSiteConfigs = mppSiteConfigs;
        this.isMpp = true;
    }

    /**
     * 作用: 配置对话框
     * @param newShell
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("backup.dialog.new.title"));
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.NewBackup");
    }

    /**
     * 作用: 添加页面并初始化数据
     */
    protected void addPages() {
        // Order matters: initData writes into widgets that addCommonPage creates, so calling it
        // first would hit null fields.
        addCommonPage(); // 页面的布局
        initData();
    }

    /**
     * 作用: 页面的布局
     */
    private void addCommonPage() {
        Composite rootContainer = newPage(Messages.getMessage("page.general"));
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        // Three columns: each row is a label plus either one control spanning two columns, or a
        // field plus a button.
        gridLayout.numColumns = 3;

        // The database row exists only in single-database mode; its text is later read back as the
        // database name by initData and okPressed.
        if (!isMpp) {
            // 创建标签label: 数据库(N):
            Label dbNameLabel = new Label(rootContainer, SWT.NONE);
            dbNameLabel.setText(Messages.getMessage("backup.label.dbname"));

            // 创建dbText
            dbText = new Text(rootContainer, SWT.BORDER | SWT.READ_ONLY);
            dbText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
            dbText.setText(dbName);
        }

        // 创建label: 备份名称(M):
        Label backupNameLabel = new Label(rootContainer, SWT.NONE);
        backupNameLabel.setText(Messages.getMessage("backup.label.backupname"));

        // In MPP mode the name row shows a read-only fixed prefix before the editable name;
        // okPressed reads only backupNameText, so the prefix is not part of the stored name here.
        if (isMpp) {
            Composite backupNameComposite = new Composite(rootContainer, SWT.NONE);
            backupNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            GridLayout gridLayout_1 = new GridLayout();
            gridLayout_1.numColumns = 2;
            backupNameComposite.setLayout(gridLayout_1);

            Text preBackupNameText = new Text(backupNameComposite, SWT.NONE);
            preBackupNameText.setText(Messages.getMessage("console.dialog.newBackup.text.preBackupName"));
            preBackupNameText.setEditable(false);

            backupNameText = new Text(backupNameComposite, SWT.BORDER);
            backupNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        } else {
            backupNameText = new Text(rootContainer, SWT.BORDER);
            backupNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

            // Keeps the file name inside the backup path in step with the backup name, keeping the
            // directory and the extension.
            backupNameText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    String backupName = backupNameText.getText();

                    String backupPath = backupPathText.getText();
                    // This early return also covers the first setText in initData, which runs
                    // before the path field is filled.
                    if (StringUtil.isEmpty(backupPath)) {
                        return;
                    }

                    // 路径没有扩展名时后缀为空
                    int dotIndex = backupPath.lastIndexOf('.');
                    // The directory ends at the last '/' for paths starting with '/', otherwise at
                    // the last backslash; the suffix runs from the last dot. "/data/bak/A.bak"
                    // with name "B" gives "/data/bak/" + "B" + ".bak" = "/data/bak/B.bak";
                    // "D:\bak\A.bak" gives "D:\bak\B.bak". With no separator at all, lastIndexOf
                    // is -1, the directory is empty and "A.bak" becomes "B.bak".
                    if (backupPath.startsWith("/")) {
                        String dir = backupPath.substring(0, backupPath.lastIndexOf('/') + 1);
                        String sufix = dotIndex < 0 ? "" : backupPath.substring(dotIndex);
                        backupPathText.setText(dir + backupName + sufix);
                    } else {
                        String dir = backupPath.substring(0, backupPath.lastIndexOf('\\') + 1);
                        String sufix = dotIndex < 0 ? "" : backupPath.substring(dotIndex);
                        backupPathText.setText(dir + backupName + sufix);
                    }
                }
            });

        }

        Label backupTypeLabel = new Label(rootContainer, SWT.NONE);
        backupTypeLabel.setText(Messages.getMessage("backup.label.backuptype"));

        Composite backupTypeComposite = new Composite(rootContainer, SWT.NONE);
        backupTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.numColumns = 3;
        backupTypeComposite.setLayout(gridLayout_1);

        // 创建组件: 完全备份(F) 按钮
        fullBackupButton = new Button(backupTypeComposite, SWT.RADIO);
        fullBackupButton.setText(Messages.getMessage("backup.radiobutton.fullbackup"));
        // Full backup is the default. initData later enables incremental only when the database
        // already has a backup; in MPP mode incremental stays enabled as created.
        fullBackupButton.setSelection(true);

        // 对"完全备份(F) 按钮"添加事件
        fullBackupButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The null checks are needed because MPP mode never creates the base-directory
                // list or its buttons; choosing full backup turns the add and delete buttons off.
                if (fullBackupButton.getSelection()) {
                    if (basePathList != null) {
                        basePathList.setEnabled(true);
                    }
                    if (addButton != null) {
                        addButton.setEnabled(false);
                    }
                    if (delButton != null) {
                        delButton.setEnabled(false);
                    }
                }
            }
        });

        incrBackupButton = new Button(backupTypeComposite, SWT.RADIO);
        incrBackupButton.setText(Messages.getMessage("backup.radiobutton.incrbackup"));

        // 对"增量备份(I) 按钮"添加事件
        incrBackupButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Choosing incremental backup turns on the base-directory list and both its
                // buttons so base directories can be added or removed.
                if (incrBackupButton.getSelection()) {
                    if (basePathList != null) {
                        basePathList.setEnabled(true);
                    }
                    if (addButton != null) {
                        addButton.setEnabled(true);
                    }
                    if (delButton != null) {
                        delButton.setEnabled(true);
                    }
                }
            }
        });

        if (!isMpp) {
            Label basePathLabel = new Label(rootContainer, SWT.NONE);
            basePathLabel.setText(Messages.getMessage("backup.label.basicbackupdir"));

            // Holds the base backup directories that okPressed stores through setBasePaths.
            basePathList = new List(rootContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
            basePathList.setLayoutData(gridData);

            Composite btnComp = new Composite(rootContainer, SWT.NONE);
            GridLayout layout2 = new GridLayout(1, false);
            layout2.marginHeight = 0;
            layout2.marginWidth = 0;
            btnComp.setLayout(layout2);
            addButton = new Button(btnComp, SWT.PUSH);
            addButton.setText(Messages.getMessage("action.add"));
            addButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                    String path = directoryDialog.open();
                    // A cancelled dialog returns null. The exact-match scan keeps each directory
                    // in the list at most once.
                    if (path != null) {
                        boolean isExist = false;
                        for (String item : basePathList.getItems()) {
                            if (item.equals(path)) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            basePathList.add(path);
                        }
                    }
                }
            });

            delButton = new Button(btnComp, SWT.PUSH);
            delButton.setText(Messages.getMessage("action.del"));
            delButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    String[] paths = basePathList.getSelection();
                    // With nothing selected the user gets an error. Otherwise each selected string
                    // is removed, which is enough because add never stores duplicates.
                    if (paths == null || paths.length == 0) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
                        return;
                    } else {
                        for (String path : paths) {
                            basePathList.remove(path);
                        }
                    }
                }
            });

            // All three start disabled because full backup is the default selection.
            basePathList.setEnabled(false);
            addButton.setEnabled(false);
            delButton.setEnabled(false);
        }

        if (!isMpp) {
            Label backupPathLabel = new Label(rootContainer, SWT.NONE);
            backupPathLabel.setText(Messages.getMessage("backup.label.backuppath"));

            backupPathText = new Text(rootContainer, SWT.BORDER);
            backupPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

            Button browseButton = new Button(rootContainer, SWT.PUSH);
            browseButton.setText(Messages.getMessage("file.browse"));
            browseButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    FileDialog fileDialog = new FileDialog(getShell());
                    // Two filters: backup files, and all files, where the second entry holds two
                    // patterns separated by ';' so names with and without a dot both match.
                    fileDialog.setFilterExtensions(new String[] { "*.bak", "*.*;*" });
                    fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.bak"), Messages.getMessage("file.filter.all") });
                    String newPath = fileDialog.open();

                    // A cancelled dialog returns null and leaves the current path unchanged.
                    if (newPath != null) {
                        backupPathText.setText(newPath);
                    }
                }
            });
        }

        Label maxSizeLabel = new Label(rootContainer, SWT.NONE);
        maxSizeLabel.setText(Messages.getMessage("backup.label.maxsize"));

        Composite composite = new Composite(rootContainer, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        composite.setLayoutData(gridData);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 30;
        composite.setLayout(layout);

        sizeButton = new Button(composite, SWT.CHECK);
        // Unlimited is checked by default, so the spinner starts disabled and okPressed stores -1
        // as the maximum size unless the box is cleared.
        sizeButton.setSelection(true);
        sizeButton.setText(Messages.getMessage("backup.button.unlimit"));
        sizeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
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
        maxSizeSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Arguments are selection, minimum, maximum, digits, increment and page increment: it
        // starts at 2048, stays within 16..2048 MB, and moves in steps of 1 or pages of 10.
        maxSizeSpinner.setValues(2048, 16, 2048, 0, 1, 10);
        maxSizeSpinner.setToolTipText(Messages.getMessage("backup.label.range"));
        maxSizeSpinner.setEnabled(false);

        Label mLabel = new Label(composite, SWT.NONE);
        mLabel.setText(Messages.getMessage("unit.mega") + "(" + Messages.getMessage("backup.label.range") + ")");

        Label compressedLabel = new Label(rootContainer, SWT.NONE);
        compressedLabel.setText(Messages.getMessage("backup.label.compressed"));

        Composite compressedComposite = new Composite(rootContainer, SWT.NONE);
        compressedComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        // Reuses the three-column layout object already set on the backup type row.
        compressedComposite.setLayout(gridLayout_1);

        noCompressedButton = new Button(compressedComposite, SWT.RADIO);
        noCompressedButton.setText(Messages.getMessage("backup.radiobutton.nocompressed"));
        // No compression is the default; okPressed stores only whether the compressed button is
        // selected.
        noCompressedButton.setSelection(true);

        compressedButton = new Button(compressedComposite, SWT.RADIO);
        compressedButton.setText(Messages.getMessage("backup.radiobutton.compressed"));

        Label encryptTypeLabel = new Label(rootContainer, SWT.NONE);
        encryptTypeLabel.setText(Messages.getMessage("backup.label.encrypttype"));

        Composite encryptTypeComposite = new Composite(rootContainer, SWT.NONE);
        encryptTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        GridLayout gridLayout_2 = new GridLayout();
        gridLayout_2.numColumns = 3;
        encryptTypeComposite.setLayout(gridLayout_2);

        // 创建组件: 不加密(N) 按钮
        if (!Globals.BMJ) {
            noEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
            noEncryptButton.setText(Messages.getMessage("backup.radiobutton.noencrypt"));
            noEncryptButton.setSelection(true);

            // 对"不加密(N) 按钮"添加事件
            noEncryptButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Password and cipher apply only to the two encryption choices, so both are
                    // disabled here.
                    passwordText.setEnabled(false);
                    encCipherCombo.setEnabled(false);
                }
            });
        }

        // 创建组件: 对用户数据加密(C) 按钮
        simpleEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
        simpleEncryptButton.setText(Messages.getMessage("backup.radiobutton.simpleencrypt"));

        // 对"对用户数据加密(C) 按钮"添加事件
        simpleEncryptButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both encryption choices enable the password field and the cipher list and move
                // focus to the password.
                passwordText.setEnabled(true);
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
                passwordText.setFocus();
                encCipherCombo.setEnabled(true);
            }
        });

        Label passwordLabel = new Label(rootContainer, SWT.NONE);
        passwordLabel.setText(Messages.getMessage("backup.label.password"));

        passwordText = new Text(rootContainer, SWT.BORDER);
        passwordText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // Starts disabled; an encryption choice, or initData when Globals.BMJ is true, enables it.
        passwordText.setEnabled(false);
        passwordText.setEchoChar('*');

        Label encCipherLabel = new Label(rootContainer, SWT.NONE);
        encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));
        encCipherCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        encCipherCombo.setLayoutData(gd);
        // The first entry is empty, so selecting index 0 leaves no cipher chosen and okPressed
        // then passes the empty string as the cipher name.
        encCipherCombo.add("");
        encCipherCombo.setEnabled(false);
        // Cipher names come from Util.getCiphers only in single-database mode; in MPP mode the
        // list holds just the empty entry and this code selects nothing.
        if (!isMpp) {
            String[] cipherList = Util.getCiphers();
            for (String cipher : cipherList) {
                encCipherCombo.add(cipher);
            }
            encCipherCombo.select(0);
        }

        if (!isMpp) {
            Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
            parallel_dirLabel.setText(Messages.getMessage("backup.label.para_dir"));

            // Optional parallel mapping file path; okPressed stores its text through setPara_path.
            para_dirText = new Text(rootContainer, SWT.BORDER);
            para_dirText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

            Button para_dirButton = new Button(rootContainer, SWT.PUSH);
            para_dirButton.setText(Messages.getMessage("backup.button.para_dir"));

            para_dirButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    FileDialog fileDialog = new FileDialog(getShell());
                    fileDialog.setFilterExtensions(new String[] { "*.parallel" });
                    fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.para") });
                    String newPath = fileDialog.open();

                    if (newPath != null) {
                        para_dirText.setText(newPath);
                    }
                }
            });
        }

        // 创建标签: 备份描述(S):
        Label backupDescLabel = new Label(rootContainer, SWT.NONE);
        backupDescLabel.setText(Messages.getMessage("backup.label.backupdesc"));
        backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        // 创建文本框: 备份描述
        backupDescText = new Text(rootContainer, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
        backupDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    /**
     * 作用: 生成备份名
     * @return
     */
    private String getNewBakName() {
        // The timestamp follows the pattern yyyy_MM_dd_HH_mm_ss. With a null or empty dbName, as
        // in MPP mode, the name begins with "_BAK_" alone; with dbName "TEST" it begins with
        // "TEST_BAK_".
        if (StringUtil.isEmpty(dbName)) {
            return "_BAK_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss");
        }
        return dbName + "_BAK_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss");
    }

    /**
     * 作用: 初始化相关信息
     */
    private void initData() {
        String backupName = getNewBakName();
        // In single-database mode this fires the modify listener, which returns at once because
        // the path field is still empty.
        backupNameText.setText(backupName); // 给了备份的名称

        if (!isMpp) {
            // 初始化备份路径文本框
            String dbName = dbText.getText();

            String bakDir = "";

            int bakDirCnt = bakDirs.size();
            // BackupData receives the default backup directory from the native call. The bytes are
            // decoded with the platform charset, and trim drops leading and trailing characters up
            // to the space character, NUL included.
            BackupData path = new BackupData();

            // 获取数据库的默认备份目录
            BackupDLL.dll_bak_dir_get(dbName.getBytes(), dbName.getBytes().length, path);
            defaultBakDir = new String(path.getByteArray()).trim();// 返回路径

            // The directory count is set before the directories, which are then set by index
            // 0..count-1. For bakDirs ["/a", "/b"] the calls set count 2, then id 0 = "/a" and id
            // 1 = "/b". With no directories from the caller, the default directory becomes the
            // only one.
            if (bakDirCnt > 0) {
                BackupDLL.dll_bak_dir_app_num_set(bakDirCnt);
                for (int i = 0; i < bakDirCnt; i++) {
                    bakDir = bakDirs.get(i);
                    BackupDLL.dll_bak_dir_app_set_by_id(i, bakDir.getBytes(), bakDir.getBytes().length);
                }
            } else {// 根据以上查询设置备份目录
                BackupDLL.dll_bak_dir_app_num_set(1);
                BackupDLL.dll_bak_dir_app_set_by_id(0, defaultBakDir.getBytes(), defaultBakDir.getBytes().length);
            }

            // The initial path joins the default directory with the generated name plus ".bak":
            // "/opt/bak" and "TEST_BAK_<timestamp>" give "/opt/bak/TEST_BAK_<timestamp>.bak".
            // getAbsolutePath resolves a relative directory against the working directory.
            String backupPath = new File(defaultBakDir, backupName + ".bak").getAbsolutePath();
            backupPathText.setText(backupPath);

            // 得到备份个数
            BackupDLL.dll_bak_get_num(dbName.getBytes(), dbName.getBytes().length);
            // 已有备份时才允许增量备份
            int value = BackupDLL.dll_bak_db_has_backup(dbName.getBytes(), dbName.getBytes().length);
            // A return value of 1 enables incremental backup; any other value disables it.
            incrBackupButton.setEnabled(value == 1);
        }

        // When Globals.BMJ is true, user-data encryption is preselected with password and cipher
        // enabled; otherwise no encryption is preselected and both inputs are off.
        if (Globals.BMJ) {
            simpleEncryptButton.setSelection(true);
            passwordText.setEnabled(true);
            encCipherCombo.setEnabled(true);
        } else {
            noEncryptButton.setSelection(true);
            passwordText.setEnabled(false);
            encCipherCombo.setEnabled(false);
        }

    }

    /**
     * 创建备份的服务.
     */
    protected void service() {
        try {
            if (isMpp) {
                int siteCount = mppSiteConfigs.size();
                NewBackupTask[] newBackupsTasks = new NewBackupTask[siteCount];
                // One clock read gives every site task the same timestamp string, in milliseconds.
                String timeStamp = System.currentTimeMillis() + "";

                for (int i = 0; i < siteCount; i++) {
                    // Each task gets a localized thread name built from its index, and the site
                    // config at that index.
                    newBackupsTasks[i] = new NewBackupTask(Messages.getMessage("console.form.backuprestore.manageBackupTask.createBackup.threadName", new Object[] { i }), mppSiteConfigs
                            .get(i), timeStamp);
                }

                BackupRestoreExecutor executor = new BackupRestoreExecutor();

                java.util.List<Object> results = executor.run(newBackupsTasks);

                // Each result is cast to Boolean and AND-ed, so a single false marks the whole run
                // failed. With no sites the loop runs zero times and success stays true.
                boolean success = true;
                for (Object result : results) {
                    success = success && (Boolean) result;
                }

                if (!success) {
                    // This empty-message exception is caught by the catch below like any other
                    // failure.
                    ServiceException se = new ServiceException("");
                    throw se;
                }
            } else {
                BackupRestoreService backupRestoreManager = new BackupRestoreService();
                backupRestoreManager.createBackup(backup);
            }
        } catch (Throwable e1) {
            String message = "";
            // Every Throwable, including the one thrown above, is unwrapped to its innermost
            // cause, whose message follows the localized backup error text after a line separator.
            // For a RuntimeException wrapping an IOException "disk full", the user sees the error
            // text, a new line, then "disk full".
            Throwable cause = e1;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            message = cause.getMessage();
            throw new ServiceException(Messages.getMessage("error.backup_error") + StringUtil.LINE_SEPARATOR + message);
        }
    }

    /**
     * 作用: 就是对填入的信息进行相关的处理
     */
    @Override
    protected void okPressed() {

        // Single-database mode requires the server to be stopped. When Util.isServerRunning
        // returns null, this method returns without a message of its own; true shows an error;
        // only false continues.
        if (!isMpp) {
            // 检查服务器是否为正在运行的状态
            Boolean flag = Util.isServerRunning(iniPath);
            if (flag == null) {
                return;
            } else if (flag) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.server.close"));
                return;
            }
        }

        // 0 stands for full backup and 1 for incremental, as stored through setBackupType.
        int backupType = 0;

        if (incrBackupButton.getSelection()) {
            backupType = 1;
        }

        // 获取备份路径
        String backupPath = "";
        if (!isMpp) {
            // The path is trimmed before the empty check, and the trimmed value is what gets
            // stored.
            backupPath = StringUtil.trimToEmpty(backupPathText.getText());
            if (StringUtil.isEmpty(backupPath)) {// 检查路径为空的情况
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptypath"));
                selectPage(0);
                backupPathText.setFocus();
                return;
            }
        }

        String backupDesc = backupDescText.getText();

        // 获取备份的名字
        String backupName = backupNameText.getText();

        if (!isMpp) {
            // Limits count bytes in the platform default charset, so 128 bytes hold fewer
            // multi-byte characters: under UTF-8, 43 three-byte characters make 129 bytes and are
            // rejected. Length is checked before emptiness, so a blank name passes here and fails
            // the next check.
            if (backupName.getBytes().length > 128) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.backupName.length"));
                return;
            }

            if (backupName.trim().equals("")) {// 检查备份名称是否为空
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptyname"));
                return;
            }
        }

        // Types 0, 1 and 2 follow the three radio buttons. Both encrypted types require a
        // non-empty password and take the cipher from the combo; no encryption stores an empty
        // password and a null cipher name.
        int encryptType; // 分"不加密,对用户数据加密,全库加密"三种情况
        String password; // 密码
        String encryptName = null;
        // The null check covers the case where Globals.BMJ kept the no-encryption button from
        // being created.
        if (noEncryptButton != null && noEncryptButton.getSelection()) {// 不加密
            encryptType = 0;
            password = "";
        } else if (simpleEncryptButton.getSelection()) {// 对用户数据加密
            encryptType = 1;
            password = passwordText.getText();
            if (StringUtil.isEmpty(password)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptypassword"));
                passwordText.setFocus();
                return;
            }
            encryptName = encCipherCombo.getText();
        } else {// 全库加密
            encryptType = 2;
            password = passwordText.getText();
            if (StringUtil.isEmpty(password)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.emptypassword"));
                passwordText.setFocus();
                return;
            }
            encryptName = encCipherCombo.getText();
        }

        // 密码长度限制
        if (password.getBytes().length > 128) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.toolongpassword"));
            return;
        }

        boolean compressed = compressedButton.getSelection();

        // 描述长度限制
        if (backupDesc.getBytes().length > 128) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("backup.error.toolongdesc"));
            return;
        }

        // Single-database values are set only in that mode because their widgets are null in MPP
        // mode; the MPP backup does not get them here.
        if (!isMpp) {
            dbName = dbText.getText();
            // 定义一封装备份的类;保存以下的详细信息
            backup.setDbName(dbName);
            backup.setBackupPath(backupPath);
            backup.setBasePaths(basePathList.getItems());
            backup.setPara_path(para_dirText.getText() == null ? "" : para_dirText.getText());
            backup.setDefaultBackupDir(defaultBakDir);
        }

        backup.setBackupName(backupName);
        backup.setBackupType(backupType);
        backup.setBackupDesc(backupDesc);

        // 设定备份的大小, 单位:M
        if (sizeButton.getSelection()) {
            backup.setMaxSize(-1);
        } else {
            backup.setMaxSize(maxSizeSpinner.getSelection());
        }

        backup.setEncryptType(encryptType);
        backup.setPassword(password);
        backup.setEncryptName(encryptName);
        backup.setCompressed(compressed);
        // 调用创建备份的服务
        ServiceException se = (ServiceException) doService();

        // 服务正常
        if (se == null) {
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.backup.success"));
            super.okPressed();// 关闭此对话框
        } else { // 服务发生异常
            SimpleMessageDialog.openInformation(getShell(), se.getMessage());
        }

    }

    /**
     * Returns the same object okPressed fills, so callers see the final values after the dialog
     * closes.
     */
    public Backup getBackup() {
        return backup;
    }

    /**
     * Inner task run once per MPP site. Being non-static, it reads the dialog's backup field, so
     * okPressed must fill that object before the executor runs the tasks.
     */
    class NewBackupTask extends BaseBackupRestoreTask {

        private String timeStamp; // 时间戳

        public NewBackupTask(String name, MppSiteConfig mppSiteConfig, String timeStamp) {
            // The third argument to the base task is null here; the mppSiteConfig that run uses is
            // inherited from the base class.
            super(name, mppSiteConfig, null);
            this.timeStamp = timeStamp;
        }

        @Override
        public Object run() throws Exception {
            BackupRestoreService backupRestoreService = new BackupRestoreService();
            // Returns whatever createRemoteBackup returns; service casts each result to Boolean
            // and AND-s them, and any exception thrown here reaches the catch in service.
            return backupRestoreService.createRemoteBackup(mppSiteConfig, backup, this.timeStamp);
        }

    }

}
