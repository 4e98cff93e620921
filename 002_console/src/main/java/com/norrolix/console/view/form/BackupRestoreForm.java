/*
 * Builds the backup-and-restore panel: an environment group (single instance, RAC or MPP, plus
 * DCR_INI and DFS_INI paths), a search-path row, a table of backup sets and a column of action
 * buttons that open the matching dialogs. The searchPath field, the RmanConfigure object and the
 * radio state are shared by all actions, and each handler reads them when the user clicks rather
 * than caching them. Backup sets are loaded either directly on the UI thread (refreshBackups) or
 * inside a progress dialog (getBackups), and both paths go through doGetBackups. In MPP mode each
 * site's work becomes a ManageBackupTask run by BackupRestoreExecutor, and the per-site results
 * are merged; other modes make one service call.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.remote.RemoteException;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.console.Util;
import com.norrolix.console.dialog.BackupDialog;
import com.norrolix.console.dialog.BackupsetPropertyDialog;
import com.norrolix.console.dialog.CheckDialog;
import com.norrolix.console.dialog.ConfigPathDialog;
import com.norrolix.console.dialog.DumpDialog;
import com.norrolix.console.dialog.MppBackupDialog;
import com.norrolix.console.dialog.MppCheckDialog;
import com.norrolix.console.dialog.MppDumpDialog;
import com.norrolix.console.dialog.MppRecoverDialog;
import com.norrolix.console.dialog.MppRepairDialog;
import com.norrolix.console.dialog.MppRestoreDialog;
import com.norrolix.console.dialog.MppSiteConfigDialog;
import com.norrolix.console.dialog.RecoverDialog;
import com.norrolix.console.dialog.RepairDialog;
import com.norrolix.console.dialog.RestoreDialog2;
import com.norrolix.console.dialog.RmanConfigureDialog;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.console.view.table.BackupSetTableViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 备份还原面板
 */
public class BackupRestoreForm extends ConsoleForm
{
    private static final Log log = LogFactory.getLog(BackupRestoreForm.class);
    /**
     * Text field holding a comma-separated list of quoted directories; its modify listener copies
     * every edit into searchPath.
     */
    private Text searchPathText;

    private Button oneInstanceButton; // 单机
    private Button racButton; // RAC
    private Text dcrIniText; // DCR输入框
    private Button dcrIniBrowseBtn; // DCR选择文件按钮
    private Button mppButton; // MPP
    private Button mppConnectButton; // 使用XML管理MPP

    private BackupSetTableViewer backupSetTV;

    private Button newBakBtn;
    private Button restoreBtn;
    private Button recoverBtn;
    private Button updateBtn;
    private Button archRepairBtn;
    private Button dumpBtn;

    private Button delBakBtn;
    private Button bakPropertyBtn;
    private Button rmanConfigureBtn;
    private Button checkBtn;

    private BackupRestoreService backupRestoreService = new BackupRestoreService();
    /**
     * Mirror of searchPathText kept in step by the modify listener, so code running inside a
     * progress task can read the path without touching the widget.
     */
    private String searchPath;

    /**
     * Shared RMAN settings passed to every dialog and service call; rmanConfigure() replaces the
     * object, so holders of an older reference keep the old settings.
     */
    private RmanConfigure rmanConfigure = new RmanConfigure();

    // RMAN配置
    private Button apButton;

    /**
     * Shows exactly one of the three environment composites; the radio handlers swap topControl
     * and re-lay out envComposite.
     */
    private StackLayout envStackLayout;
    private Composite oneInstanceComposite;
    private Composite racComposite;
    private Composite mppComposite;
    /**
     * Parent of the three stacked environment composites; its layout() must be called after
     * topControl changes or the old composite stays visible.
     */
    private Composite envComposite;

    // DFS_INI配置
    private Text dfsIniText;
    /**
     * Opens a file picker for the DFS_INI path; the value is read through getDfsIni in every mode,
     * not only MPP.
     */
    private Button dfsIniBrowseBtn;

    /**
     * Builds the whole widget tree before registering the help context, so the help id attaches to
     * a fully populated form.
     */
    public BackupRestoreForm(Composite parent, int style)
    {
        super(parent, style);
        createFormContent();
        WorkbenchManager.setHelp(this, "com.norrolix.console.BackupResotre2");
    }

    /**
     * Lays out the form body as a three-column grid: the environment group spans two columns, and
     * invisible placeholder labels fill the third column of short rows so each following row
     * starts in column one. The table-and-buttons sash spans all three columns below.
     */
    private void createFormContent()
    {
        setLayout(new FillLayout());
        final FormToolkit toolkit = new FormToolkit(getDisplay());
        // The FormToolkit owns colours and resources created for this form, so it is disposed
        // together with the form to avoid leaking them.
        addListener(SWT.Dispose, new Listener()
        {
            public void handleEvent(Event e)
            {
                toolkit.dispose();
            }
        });
        Form form = toolkit.createForm(this);

        Composite parentComposite = form.getBody();
        GridLayout gridLayout = new GridLayout();
        parentComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        parentComposite.setLayoutData(gridData);

        Section section = toolkit.createSection(parentComposite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        section.setText(Messages.getMessage("backup.dialog.restore.title"));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        section.setLayoutData(gridData);

        Composite root = toolkit.createComposite(section);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        root.setLayoutData(gridData);

        // 创建三列
        gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 5;
        // Three columns: label, field and button on each row, matching the search-path row and the
        // use-AP row.
        gridLayout.numColumns = 3;

        root.setLayout(gridLayout);

        section.setClient(root);

        Group enviComp = new Group(root, SWT.FLAT);
        enviComp.setText(Messages.getMessage("console.form.backuprestore.group.env"));
        GridLayout gl = new GridLayout(4, false);
        gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
        gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
        gl.horizontalSpacing = DLUsToPixels.convertHorizontalDLUsToPixels(2);
        gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(2);
        enviComp.setLayout(gl);
        // Spans two of the three columns, which leaves room for the invisible placeholder label
        // created right after it.
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        enviComp.setLayoutData(gridData);

        // Must run before any button handler fires, because the radio handlers reference
        // envComposite and the composites built there.
        createEnvComposite(enviComp);
        // 给页面增加站位label
        new Label(root, SWT.NULL).setVisible(false);

        gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        Label label = new Label(root, SWT.NULL);
        label.setLayoutData(gridData);
        label.setText(Messages.getMessage("console.form.backuprestore.label.use_ap"));

        apButton = new Button(root, SWT.CHECK);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        apButton.setLayoutData(gridData);
        apButton.setText(Messages.getMessage("console.backuprestore.use_ap.1"));
        apButton.setSelection(true);
        apButton.setBackground(root.getBackground());
        // Maps the checkbox onto the use_ap value: checked stores 1, unchecked stores 2. The
        // initial checked state set above does not call this listener, so the configure object is
        // not written until the user toggles the box.
        apButton.addSelectionListener(new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                rmanConfigure.setUse_ap(apButton.getSelection() ? 1 : 2);

            }
        });

        // 给页面增加站位label
        new Label(root, SWT.NULL).setVisible(false);
        gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        label = new Label(root, SWT.NULL);
        label.setLayoutData(gridData);
        label.setText(Messages.getMessage("console.form.backupstore.label.searchpath"));

        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        searchPathText = new Text(root, SWT.BORDER);
        searchPathText.setLayoutData(gridData);
        // Keeps the searchPath field in step with the text, including changes made by setText from
        // the path dialog and from setSearchPath.
        searchPathText.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                searchPath = searchPathText.getText();

            }
        });
        searchPathText.setToolTipText(Messages.getMessage("console.form.backupRestore.text.searchPath.tooltip"));
        Button button = new Button(root, SWT.PUSH);
        button.setText(Messages.getMessage("console.form.backupstore.button.searchpath.config"));
        // Opens the path editor seeded with the current entries and rebuilds the text from the
        // result, wrapping each entry in single quotes where they are missing.
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Starts empty so that a blank search path opens the editor with no entries.
                String[] paths = new String[0];
                String searchPath = searchPathText.getText();
                if (StringUtil.isNotEmpty(searchPath))
                {
                    // A plain comma split; quotes stay on each element, so the dialog receives
                    // values such as 'D:\bak'.
                    paths = searchPath.split(",");
                }
                ConfigPathDialog dlg = new ConfigPathDialog(getShell(), paths);
                // Only an OK result (return code 0) rewrites the text; cancelling leaves the old
                // path untouched.
                if (dlg.open() == 0)
                {
                    // This local shadows the field; the field is updated afterwards through the
                    // modify listener fired by setText.
                    searchPath = "";
                    Object[] elements = dlg.getPaths();
                    if (elements != null && elements.length > 0)
                    {
                        // Example: entries D:\a and 'D:\b' become 'D:\a','D:\b' — missing leading
                        // or trailing quotes are added and a comma separates all but the last
                        // entry.
                        for (int i = 0; i < elements.length; i++)
                        {
                            if (!elements[i].toString().startsWith("'"))
                                searchPath += "'";
                            searchPath += elements[i];

                            if (!elements[i].toString().endsWith("'"))
                                searchPath += "'";
                            if (i != elements.length - 1)
                                searchPath += ",";
                        }
                    }

                    searchPathText.setText(searchPath);
                }
            }
        });

        // Left pane holds the backup-set table and right pane the action buttons; the split
        // weights are set once the buttons exist.
        SashForm sashForm = new SashForm(root, SWT.HORIZONTAL | SWT.SHADOW_IN);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        Composite leftComposite = new Composite(sashForm, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        leftComposite.setLayoutData(gridData);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginTop = 0;
        leftComposite.setLayout(gridLayout);

        backupSetTV = new BackupSetTableViewer(leftComposite);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        backupSetTV.getTable().setLayoutData(gridData);

        // Delete is allowed for any selection, but properties only when the first selected node is
        // a backup set, since a database node (String object) has no single set to show.
        backupSetTV.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (!selection.isEmpty())
                {
                    delBakBtn.setEnabled(true);
                    Object selectBackup = ((AbstractTreeNode) selection.getFirstElement()).getNodeObject();
                    // A String node object marks a database grouping node whose children are
                    // backup sets.
                    if (selectBackup instanceof String) // 数据库
                    {
                        bakPropertyBtn.setEnabled(false);
                    }
                    else
                    // 备份集文件
                    {
                        bakPropertyBtn.setEnabled(true);
                    }
                }
                else
                {
                    bakPropertyBtn.setEnabled(false);
                    delBakBtn.setEnabled(false);
                }
            }
        });

        Composite btnComposite = new Composite(sashForm, SWT.NONE);
        // Right alignment keeps the buttons against the sash edge when the pane is wider than they
        // need.
        gridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);// 右对齐。
        btnComposite.setLayoutData(gridData);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 10; // 控制按钮容器距离上下边线的距离。
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 10;// 控制按钮垂直间距。
        btnComposite.setLayout(gridLayout);

        createRightBtnComposite(btnComposite);
        // For the two SystemUtil.getOS() values tested here the button pane gets 25 of 100 weight
        // units; any other value gets 15.
        if (SystemUtil.getOS() == 5 || SystemUtil.getOS() == 4)
            sashForm.setWeights(new int[] { 75, 25 });
        else
            sashForm.setWeights(new int[] { 85, 15 });
    }

    /**
     * Creates the three environment radios, the stacked composites they switch between and the
     * DFS_INI row. It finishes by forcing the RAC and MPP handlers to run once so that their
     * dependent controls start disabled.
     */
    private void createEnvComposite(Group enviComp)
    {
        oneInstanceButton = new Button(enviComp, SWT.RADIO);
        oneInstanceButton.setBackground(enviComp.getBackground());
        oneInstanceButton.setText(Messages.getMessage("console.form.backuprestore.button.oneInstance"));
        oneInstanceButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        // SWT radios fire Selection both on the button being deselected and the one being
        // selected, so the refresh only runs for the newly selected button.
        oneInstanceButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                envStackLayout.topControl = oneInstanceComposite;
                envComposite.layout();
                if (oneInstanceButton.getSelection())
                    refreshBackups(searchPath);
            }
        });
        
        racButton = new Button(enviComp, SWT.RADIO);
        racButton.setBackground(enviComp.getBackground());
        racButton.setText(Globals.RAC_NAME + "(&V)");
        racButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        racButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The DCR_INI field and its browse button are enabled only while RAC is selected;
                // getDcrIni likewise returns null in every other mode.
                dcrIniText.setEnabled(racButton.getSelection());
                dcrIniBrowseBtn.setEnabled(racButton.getSelection());
                envStackLayout.topControl = racComposite;
                envComposite.layout();
                if (racButton.getSelection())
                    refreshBackups(searchPath);
            }

        });

        mppButton = new Button(enviComp, SWT.RADIO);
        mppButton.setText("MPP(&M)");
        mppButton.setBackground(enviComp.getBackground());
        mppButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The MPP site-configuration button is usable only while MPP is selected.
                mppConnectButton.setEnabled(mppButton.getSelection());
                envStackLayout.topControl = mppComposite;
                envComposite.layout();
                if (mppButton.getSelection())
                    refreshBackups(searchPath);
            }
        });

        envComposite = new Composite(enviComp, SWT.NONE);
        envComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        envStackLayout = new StackLayout();

        // All three composites are children of envComposite; StackLayout shows just the topControl
        // and hides the rest.
        envComposite.setLayout(envStackLayout);

        // One column keeps any content of the single-instance composite on its own row.
        oneInstanceComposite = new Composite(envComposite, SWT.NONE);
        oneInstanceComposite.setLayout(new GridLayout(1, false)); // 创建1列，使按钮占一行。

        racComposite = new Composite(envComposite, SWT.NONE);
        racComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));// 占三列。
        racComposite.setLayout(new GridLayout(4, false));// 四列布局。
        Label dcrIniLabel = new Label(racComposite, SWT.NULL);
        dcrIniLabel.setText("DCR_INI(&W):");
        dcrIniText = new Text(racComposite, SWT.BORDER);
        dcrIniText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        dcrIniBrowseBtn = new Button(racComposite, SWT.PUSH);
        dcrIniBrowseBtn.setText(Messages.getMessage("file.browse"));
        dcrIniBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[] { "*.ini" });
                fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
                String newPath = fileDialog.open();
                // An empty result means the file dialog was cancelled, so the field is left
                // unchanged.
                if (StringUtil.isNotEmpty(newPath))
                {
                    // The limit is on encoded bytes, not characters: under a UTF-8 default, 100
                    // Chinese characters already take 300 bytes and are rejected even though the
                    // string is short.
                    if (newPath.getBytes().length > 256)
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
                    else
                        dcrIniText.setText(newPath);
                }
            }
        });

        mppComposite = new Composite(envComposite, SWT.NONE);
        mppComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        mppComposite.setLayout(new GridLayout(1, false));

        // 在mpp下，通过该按钮配置MPP站点

        mppConnectButton = new Button(mppComposite, SWT.PUSH);
        mppConnectButton.setText(Messages.getMessage("console.form.backuprestore.btn.mppConnect"));
        mppConnectButton.setBackground(enviComp.getBackground());
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        mppConnectButton.setLayoutData(gridData);
        mppConnectButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The dialog is seeded with the site list read from XML; after OK the table is
                // reloaded so it reflects the edited site set.
                MppSiteConfigDialog mppSiteConfigDialog = new MppSiteConfigDialog(backupRestoreService.getMppSiteConfigsFromXML());
                if (mppSiteConfigDialog.open() == 0)
                {
                    refreshBackups(searchPath);
                }

            }
        });
        
        // DFS_INI配置项
        Composite dfsIniCmp = new Composite(enviComp, SWT.NONE);
        // Spans all four columns of the environment group, so DFS_INI sits on its own row below
        // the radios and stacked composites.
        dfsIniCmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        dfsIniCmp.setLayout(new GridLayout(4, false));
        Label dfrIniLabel = new Label(dfsIniCmp, SWT.NULL);
        dfrIniLabel.setText("DFS_INI(&I):");
        dfsIniText = new Text(dfsIniCmp, SWT.BORDER);
        dfsIniText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        dfsIniBrowseBtn = new Button(dfsIniCmp, SWT.PUSH);
        dfsIniBrowseBtn.setText(Messages.getMessage("file.browse"));
        dfsIniBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[] { "*.ini" });
                fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath))
                {
                    if (newPath.getBytes().length > 256)
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
                    else
                        dfsIniText.setText(newPath);
                }
            }
        });
        
        // Both radios are unselected here, so each handler runs with getSelection false: the
        // DCR_INI controls and the MPP button become disabled and no refresh happens.
        racButton.notifyListeners(SWT.Selection, null);
        mppButton.notifyListeners(SWT.Selection, null);
        // Selects single instance without firing its listener and sets topControl directly, so no
        // backup search runs while the form is being built.
        oneInstanceButton.setSelection(true);
        envStackLayout.topControl = oneInstanceComposite;

    }

    /**
     * Creates the action buttons in display order; each handler delegates to a public method of
     * this form so the same actions can also be triggered from outside.
     */
    private void createRightBtnComposite(Composite btnComposite)
    {
        Button refreshBtn = new Button(btnComposite, SWT.PUSH);
        refreshBtn.setText(Messages.getMessage("console.form.backupstore.button.refreshbackup"));
        refreshBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Outside MPP the search path is required; MPP mode reads site configurations
                // instead, so an empty path is allowed there.
                if (!mppButton.getSelection() && StringUtil.isEmpty(searchPath))
                {
                    SimpleMessageDialog.openWarning(
                            getShell(),
                            Messages.getMessage("console.form.backupstore.searchpath.isempty"));
                    return;
                }
                getBackups(searchPath);
            }
        });

        newBakBtn = new Button(btnComposite, SWT.PUSH);
        newBakBtn.setText(Messages.getMessage("backup.menu.new"));
        newBakBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                newBackup();
            }
        });

        restoreBtn = new Button(btnComposite, SWT.PUSH);
        restoreBtn.setText(Messages.getMessage("backup.menu.restore"));
        restoreBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                restore();
            }
        });

        recoverBtn = new Button(btnComposite, SWT.PUSH);
        recoverBtn.setText(Messages.getMessage("console.form.backupstore.button.recover"));
        recoverBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                recover();
            }
        });

        updateBtn = new Button(btnComposite, SWT.PUSH);
        updateBtn.setText(Messages.getMessage("console.form.backupstore.button.update"));
        updateBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                updateDBMagic();
            }
        });

        archRepairBtn = new Button(btnComposite, SWT.PUSH);
        archRepairBtn.setText(Messages.getMessage("console.form.backuprestore.btn.archRepair"));
        archRepairBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                repair();
            }
        });

        dumpBtn = new Button(btnComposite, SWT.PUSH);
        dumpBtn.setText(Messages.getMessage("console.form.backuprestore.btn.dump"));
        dumpBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                dump();
            }
        });

        delBakBtn = new Button(btnComposite, SWT.PUSH);
        delBakBtn.setText(Messages.getMessage("backup.menu.delete"));
        delBakBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                delBak();
            }
        });

        bakPropertyBtn = new Button(btnComposite, SWT.PUSH);
        bakPropertyBtn.setText(Messages.getMessage("backup.menu.property"));
        bakPropertyBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                bakProperty();
            }
        });

        rmanConfigureBtn = new Button(btnComposite, SWT.PUSH);
        rmanConfigureBtn.setText(Messages.getMessage("backup.menu.rmanconfigure"));
        rmanConfigureBtn.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                rmanConfigure();

            }
        });

        checkBtn = new Button(btnComposite, SWT.PUSH);
        checkBtn.setText(Messages.getMessage("console.form.backupRestorefrom.button.check"));
        checkBtn.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                check();

            }
        });

        // Both start disabled because nothing is selected yet; the table's selection listener
        // enables them later.
        bakPropertyBtn.setEnabled(false);
        delBakBtn.setEnabled(false);

    }

    /**
     * Collects the backup sets behind the selected nodes: a backup-set node adds itself and a
     * database node adds all of its children. Duplicates are skipped via contains, so selecting a
     * database and one of its sets yields each set once. The list is never null and is empty when
     * nothing is selected.
     */
    private List<BackupSet> getSelectedBuckupset()
    {
        Object[] selections = backupSetTV.getSelectionElements();
        List<BackupSet> backupSets = new ArrayList<BackupSet>();
        if (selections != null && selections.length > 0)
        {
            for (Object select : selections)
            {
                Object selectBackup = ((AbstractTreeNode) select).getNodeObject();
                if (selectBackup instanceof BackupSet)
                {
                    if (!backupSets.contains(selectBackup))
                    {
                        backupSets.add((BackupSet) selectBackup);
                    }
                }
                else if (selectBackup instanceof String) // 数据库
                {
                    // Each child of a database node is cast to BackupSet, so database nodes are
                    // expected to hold only backup-set children.
                    ITreeNode[] nodes = ((AbstractTreeNode) select).getChildren();
                    for (ITreeNode node : nodes)
                    {
                        if (!backupSets.contains(node.getNodeObject()))
                            backupSets.add((BackupSet) node.getNodeObject());
                    }
                }
            }
        }
        return backupSets;
    }

    /**
     * Returns the trimmed DCR_INI text only when RAC is selected and null otherwise, so
     * single-instance and MPP calls never pass a DCR path.
     */
    private String getDcrIni()
    {
        String dcrini = null;
        if (racButton.getSelection())
        {
            dcrini = dcrIniText.getText().trim();
        }
        return dcrini;
    }
    
    /**
     * Never null: an empty or missing field yields an empty string after trimToEmpty.
     */
    private String getDfsIni()
    {
        String dfsini = StringUtil.trimToEmpty(dfsIniText.getText());
        return dfsini;
    }

    /**
     * Loads backup sets behind a progress dialog; in MPP mode a missing site list shows a warning
     * and aborts before any task starts.
     */
    public void getBackups(String searchPaths)
    {
        boolean isMpp = mppButton.getSelection();
        List<MppSiteConfig> mppSiteConfigs = null;
        if (isMpp)
        {
            mppSiteConfigs = getMppSiteConfigs();
            if (mppSiteConfigs == null)
                return;
        }
        // The task reads the searchPath field when it runs, and DCR_INI and DFS_INI are captured
        // here on the UI thread because the task may run on another thread.
        ProgressDialog.Task task = this.new GetBacksetTask(getDcrIni(), getDfsIni(), isMpp, mppSiteConfigs);
        ProgressDialog.runWithProgress(getShell(), task);
    }

    /**
     * Reloads the table synchronously on the UI thread with no progress dialog. Any exception is
     * logged and the table is cleared rather than shown to the user, which suits the automatic
     * refreshes after radio switches and dialogs.
     */
    private void refreshBackups(String searchPaths)
    {
        try
        {
            boolean isMpp = mppButton.getSelection();
            List<MppSiteConfig> mppSiteConfigs = null;
            if (isMpp)
            {
                mppSiteConfigs = getMppSiteConfigs();
                if (mppSiteConfigs == null)
                {
                    return;
                }
            }

            // A null result is treated the same as an empty one, so the table is always reset.
            List<BackupSet> backupSets = doGetBackups(getDcrIni(), getDfsIni(), searchPaths, isMpp, mppSiteConfigs);

            if (backupSets != null)
                backupSetTV.setElements(backupSets.toArray(new BackupSet[0]));
            else
                backupSetTV.setElements(new BackupSet[0]);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            backupSetTV.setElements(new BackupSet[0]);
        }
    }

    /**
     * Returns the XML site list only when MPP is selected and non-empty; otherwise it warns (empty
     * list) or returns null silently (not MPP), and callers abort on null.
     */
    private List<MppSiteConfig> getMppSiteConfigs()
    {
        if (mppButton.getSelection())
        {
            List<MppSiteConfig> mppSiteConfigs = backupRestoreService.getMppSiteConfigsFromXML();
            if (mppSiteConfigs == null || mppSiteConfigs.size() == 0)
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dialog.addwatchconfig.error.mppflag.isempty"));

                return null;
            }
            return mppSiteConfigs;
        }
        return null;
    }

    /**
     * MPP mode fans out one search task per site and concatenates each site's list; other modes
     * make a single service call using the search path and optional DCR_INI. Exceptions propagate
     * to the caller, which decides whether to log or show them.
     */
    private List<BackupSet> doGetBackups(String dcrini, String dfsini, String searchPaths, boolean isMpp, List<MppSiteConfig> mppSiteConfigs) throws Exception
    {
        if (isMpp)
        {
            int siteCount = mppSiteConfigs.size();
            // The array holds one task per configured site; the index i is passed into the thread
            // name message.
            ManageBackupTask[] readBackupsTasks = new ManageBackupTask[siteCount];
            for (int i = 0; i < siteCount; i++)
            {
                // 获取MPP中每个站点的备份集
                readBackupsTasks[i] = new ManageBackupTask(Messages.getMessage(
                        "console.form.backuprestore.manageBackupTask.searchBackups.threadName", new Object[] { i }), mppSiteConfigs.get(i), dfsini, ManageBackupTask.TYPE_SEARCH);
            }
            BackupRestoreExecutor executor = new BackupRestoreExecutor();
            // Each result is expected to be the List returned by a TYPE_SEARCH task's run.
            List<Object> results = executor.run(readBackupsTasks);
            List<BackupSet> backups = new ArrayList<BackupSet>();
            for (Object result : results)
            {

                List<BackupSet> backupList = (List<BackupSet>) result;
                for (BackupSet backup : backupList)
                {
                    backups.add(backup);
                }

            }
            return backups;

        }
        else
        {
            // The false flag and null site config select the non-MPP lookup, the counterpart of
            // the true flag and site passed by ManageBackupTask.
            return backupRestoreService.getBackupSets(dcrini, dfsini, searchPaths, false, rmanConfigure, null);
        }
    }

    /**
     * Opens the MPP or the standard backup dialog depending on the radio, then refreshes the table
     * after OK. In the standard case the new set's directory is first merged into the search path
     * so the new set shows up.
     */
    public void newBackup()
    {
        if (mppButton.getSelection())
        {
            List<MppSiteConfig> mppSiteConfigs = backupRestoreService.getMppSiteConfigsFromXML();
            if (mppSiteConfigs == null || mppSiteConfigs.size() == 0)
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dialog.addwatchconfig.error.mppflag.isempty"));
                return;
            }
            // DCR_INI is not passed here; the MPP backup dialog takes only the shared
            // configuration and DFS_INI.
            MppBackupDialog dlg = new MppBackupDialog(getShell(), rmanConfigure, getDfsIni());
            if (dlg.open() == 0)
            {
                refreshBackups(this.searchPath);
            }
        }
        else
        {

            BackupDialog dlg = new BackupDialog(getShell(), rmanConfigure, getDcrIni(), getDfsIni());
            if (dlg.open() == 0)
            {
                // setSearchPath changes the text, which updates the searchPath field through the
                // modify listener before the refresh below reads it.
                setSearchPath(dlg.getBackupSet());
                refreshBackups(this.searchPath);
            }
        }
    }

    /**
     * Works out the directory to search for a new backup set and adds it, quoted, to the
     * search-path text unless already present. Example: a backup directory /data/bak/FULL_01 gives
     * /data/bak; with search path 'D:\x' the text becomes 'D:\x','/data/bak'.
     */
    private void setSearchPath(BackupSet backupSet)
    {
        BackupFileInfo fileInfo = backupSet.getFileInfo();
        String backupsetPath = "";
        // The parent of the backup-set directory is used, since the search path lists directories
        // that contain backup sets.
        if (fileInfo != null && StringUtil.isNotEmpty(fileInfo.getBackupDirectory()))
        {
            backupsetPath = fileInfo.getBackupDirectory();
            File file = new File(backupsetPath);

            // A root path has no parent, and then the backup directory itself is kept.
            if (StringUtil.isNotEmpty(file.getParent()))
                backupsetPath = file.getParent();
        }
        // Falls back to the BAK_PATH entry of the set's ini file when the file info gives no
        // directory; a read failure is only printed and leaves the path empty.
        if (StringUtil.isEmpty(backupsetPath))
        {
            try
            {
                backupsetPath = Util.getPropertyFromIni(backupSet.getIniPath(), "BAK_PATH");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // If no directory could be found, the search path is left unchanged.
        if (StringUtil.isNotEmpty(backupsetPath))
        {
            if (StringUtil.isEmpty(searchPath))
            {
                searchPathText.setText("'" + backupsetPath + "'");
            }
            else
            {
                // 如果检索路径下不包含备份集路径，则追加
                boolean contain = false;
                // Matching is case-sensitive on Unix and case-insensitive elsewhere, and it
                // compares quoted forms so '/data/bak' is not matched inside '/data/bak2'.
                if (SystemUtil.isUnix())
                    contain = searchPath.contains("'" + backupsetPath + "'");
                else
                    contain = searchPath.toLowerCase().contains("'" + backupsetPath.toLowerCase() + "'");
                if (!contain)
                    searchPathText.setText(searchPath + ",'" + backupsetPath + "'");
            }

        }

    }

    /**
     * Only delegates to the superclass; the toolkit is released separately by the SWT.Dispose
     * listener.
     */
    public void dispose()
    {
        super.dispose();
    }

    /**
     * With MPP selected and at least one set chosen, all selected sets go to the MPP restore
     * dialog; otherwise the standard dialog is opened with the first set or none.
     */
    public void restore()
    {
        List<BackupSet> backupSets = getSelectedBuckupset();
        AbstractDialog dlg = null;
        // MPP with nothing selected falls through to the standard dialog, where getDcrIni returns
        // null because RAC is not selected.
        if (mppButton.getSelection() && backupSets != null && backupSets.size() > 0)
        {
            dlg = new MppRestoreDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
        }
        else
        {
            BackupSet selectBackupSet = null;
            if (backupSets != null && backupSets.size() > 0)
            {
                // Only the first selected set pre-fills the standard dialog, even when several are
                // chosen.
                selectBackupSet = backupSets.get(0);
                // 按表恢复不填充备份集信息
                if (StringUtil.equals(selectBackupSet.getMetadata().getRange(), "table"))
                    selectBackupSet = null;
            }
            // A null set opens the dialog with empty fields, which is also the table-range case
            // above.
            dlg = new RestoreDialog2(getShell(), selectBackupSet, rmanConfigure, getDcrIni(), getDfsIni());
        }

        dlg.open();
    }

    /**
     * Recover and update-DB-magic share one dialog path and differ only in the flag.
     */
    public void recover()
    {
        openRecoverDialog(false);
    }

    public void updateDBMagic()
    {
        openRecoverDialog(true);
    }

    /**
     * Chooses the MPP or standard recover dialog by the same rule as restore; true selects the
     * constructors that take the extra true argument, used for the update-DB-magic action.
     */
    private void openRecoverDialog(boolean updateDBMagic)
    {

        List<BackupSet> backupSets = getSelectedBuckupset();
        AbstractDialog dlg = null;
        if (mppButton.getSelection() && backupSets != null && backupSets.size() > 0)
        {
            dlg = updateDBMagic ? new MppRecoverDialog(getShell(), backupSets.toArray(new BackupSet[0]),
                    rmanConfigure, getDfsIni(), true) : new MppRecoverDialog(getShell(), backupSets.toArray(new BackupSet[0]),
                    rmanConfigure, getDfsIni());
        }
        else
        {
            BackupSet selectBackupSet = null;
            if (backupSets != null && backupSets.size() > 0)
            {
                selectBackupSet = backupSets.get(0);
                // 按表还原不填充备份集信息
                if (StringUtil.equals(selectBackupSet.getMetadata().getRange(), "table"))
                    selectBackupSet = null;
            }
            // Table-range sets are dropped as in restore, so the standard dialog opens without
            // pre-filled backup details.
            dlg = updateDBMagic ? new RecoverDialog(getShell(), selectBackupSet, rmanConfigure, getDcrIni(), getDfsIni(), true) : new RecoverDialog(
                    getShell(), selectBackupSet, rmanConfigure, getDcrIni(), getDfsIni());
        }
        dlg.open();

    }

    /**
     * In MPP mode the dialog receives either the selected sets or, when nothing is selected, one
     * empty BackupSet per configured site carrying only its site config. Outside MPP the selection
     * is ignored and the standard repair dialog opens.
     */
    public void repair()
    {
        List<BackupSet> backupSets = getSelectedBuckupset();
        AbstractDialog dlg = null;
        if (mppButton.getSelection())
        {
            // getSelectedBuckupset never returns null, so size() is safe; an empty selection
            // switches to the per-site placeholder sets.
            if (backupSets.size() <= 0)
            {
                List<MppSiteConfig> mppSiteConfigs = backupRestoreService.getMppSiteConfigsFromXML();
                if (mppSiteConfigs == null || mppSiteConfigs.size() <= 0)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dialog.addwatchconfig.error.mppflag.isempty"));
                    return;
                }
                // Example: three sites in the XML yield three placeholder sets, each holding one
                // site config, so the dialog covers every site.
                BackupSet backupSet = null;
                for (MppSiteConfig mppSiteConfig : mppSiteConfigs)
                {
                    backupSet = new BackupSet();
                    backupSet.setMppSiteConfig(mppSiteConfig);
                    backupSets.add(backupSet);
                }
                dlg = new MppRepairDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }
            else
            {
                dlg = new MppRepairDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }

        }
        else
            dlg = new RepairDialog(getShell(), rmanConfigure, getDcrIni(), getDfsIni());

        // dlg is always assigned on reaching here, because the only path that leaves it null
        // returns earlier.
        dlg.open();
    }

    /**
     * Follows the same MPP placeholder rule as repair; outside MPP the first selected set, or
     * null, pre-fills the dump dialog.
     */
    public void dump()
    {
        List<BackupSet> backupSets = getSelectedBuckupset();
        AbstractDialog dlg = null;
        if (mppButton.getSelection())
        {
            if (backupSets.size() <= 0)
            {
                List<MppSiteConfig> mppSiteConfigs = backupRestoreService.getMppSiteConfigsFromXML();
                if (mppSiteConfigs == null || mppSiteConfigs.size() <= 0)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dialog.addwatchconfig.error.mppflag.isempty"));
                    return;
                }
                BackupSet backupSet = null;
                for (MppSiteConfig mppSiteConfig : mppSiteConfigs)
                {
                    backupSet = new BackupSet();
                    backupSet.setMppSiteConfig(mppSiteConfig);
                    backupSets.add(backupSet);
                }

                dlg = new MppDumpDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }
            else
            {
                dlg = new MppDumpDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }
        }
        else
            dlg = new DumpDialog(getShell(), backupSets.size() > 0 ? backupSets.get(0) : null, rmanConfigure, getDcrIni(), getDfsIni());
        dlg.open();
    }

    /**
     * Deletes the selected backup sets inside a progress dialog and then reloads the table.
     * Failures are stored in the task's error field and shown after the refresh rather than
     * thrown.
     */
    public void delBak()
    {
        ProgressDialog.Task task = new ProgressDialog.Task()
        {
            // Written inside the syncExec block and read in afterFinish; null means every deletion
            // succeeded.
            Throwable error;

            public void run() throws Exception
            {
                // Everything reads widgets (table selection, radio state, DFS_INI text), and SWT
                // only allows that on the UI thread, so the work runs there through syncExec
                // instead of on the progress thread, and is done before afterFinish refreshes.
                getDisplay().syncExec(new Runnable()
                {
                    public void run()
                    {
                        List<BackupSet> backupSets = getSelectedBuckupset();
                        // 通过选择删除备份集
                        if (mppButton.getSelection() && backupSets != null && backupSets.size() > 0)
                        {
                            // siteCount is the number of selected backup sets, and each task takes
                            // its site from the set's own MPP site config.
                            int siteCount = 1;

                            siteCount = backupSets.size();
                            ManageBackupTask[] delBackupsTasks = new ManageBackupTask[siteCount];
                            for (int i = 0; i < siteCount; i++)
                            {
                                // 删除MPP中每个站点的备份集
                                delBackupsTasks[i] = new ManageBackupTask(Messages.getMessage(
                                        "console.form.backuprestore.manageBackupTask.delBackup.threadName", new Object[] { i }), getDfsIni(), backupSets.get(i),
                                        ManageBackupTask.TYPE_DEL);
                            }

                            try
                            {
                                BackupRestoreExecutor executor = new BackupRestoreExecutor();
                                executor.run(delBackupsTasks);
                            }
                            catch (Exception e)
                            {

                                // Walks the cause chain to surface the first RemoteException, so
                                // the dialog shows the remote failure rather than the executor's
                                // wrapper; with none found the original exception is kept.
                                RemoteException re = null;
                                if (e instanceof RemoteException)
                                    re = (RemoteException) e;
                                else
                                {
                                    Throwable cause = e.getCause();
                                    while (cause != null)
                                    {
                                        if (cause instanceof RemoteException)
                                        {
                                            re = (RemoteException) cause;
                                            break;
                                        }
                                        cause = cause.getCause();
                                    }
                                }

                                if (re != null)
                                    error = re;
                                else
                                    error = e;
                            }
                        }
                        else if (backupSets != null && backupSets.size() > 0)
                        {
                            // Sets are deleted one at a time; the first failure records the error
                            // and stops, so sets earlier in the list stay deleted.
                            for (BackupSet backupSet : backupSets)
                            {
                                try
                                {
                                    backupRestoreService.delBackupset(getDcrIni(), getDfsIni(), backupSet, false, rmanConfigure, null);
                                }
                                catch (Exception e)
                                {
                                    error = e;
                                    return;
                                }
                            }
                        }

                    }
                });

            }

            @Override
            public void afterFinish()
            {
                // The refresh replaces the table contents, so the earlier selection no longer
                // applies and both selection-dependent buttons are disabled.
                refreshBackups(searchPath);
                bakPropertyBtn.setEnabled(false);
                delBakBtn.setEnabled(false);
                if (error != null)
                {
                    ExceptionDialog.showCommonException(getShell(),
                            Messages.getMessage("error.manageBackupTask.delBackup.fail"), error);
                }

            }

            @Override
            public String getTitle()
            {
                return Messages.getMessage("console.form.backuprestore.manageBackupTask.delBackup.title");
            }

            @Override
            public String getName()
            {
                return Messages.getMessage("console.form.backuprestore.manageBackupTask.delBackup.name");
            }

            // Used for exceptions that escape run; deletion failures caught inside are shown by
            // afterFinish instead.
            @Override
            public void handleException(Throwable t)
            {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("error.manageBackupTask.delBackup.fail"), t);

            }
        };
        ProgressDialog.runWithProgress(getShell(), task);
    }

    /**
     * Replaces the shared configuration with the dialog's result only on OK, but restores the
     * previous use_ap value because that setting belongs to the form's checkbox, not this dialog.
     */
    public void rmanConfigure()
    {
        RmanConfigureDialog dlg = new RmanConfigureDialog(getShell(), rmanConfigure);
        if (dlg.open() == 0)
        {
            int old_use_ap = rmanConfigure.getUse_ap();
            rmanConfigure = dlg.getRmanConfigure();
            rmanConfigure.setUse_ap(old_use_ap);
        }
    }

    /**
     * Shows properties for the first selected backup set only; a database node selection counts
     * through its children.
     */
    public void bakProperty()
    {
        List<BackupSet> backupSets = getSelectedBuckupset();
        if (backupSets == null || backupSets.size() == 0)
        {
            SimpleMessageDialog.openWarning(getShell(),
                    Messages.getMessage("console.form.backupstore.property.backupset.isempty"));
            return;
        }
        BackupsetPropertyDialog dlg = new BackupsetPropertyDialog(getShell(), backupSets.get(0));

        dlg.open();
    }

    /**
     * Follows the same MPP rule as repair and dump: selected sets or one placeholder set per
     * configured site; outside MPP the first selected set or null.
     */
    public void check()
    {
        List<BackupSet> backupSets = getSelectedBuckupset();
        AbstractDialog dlg = null;
        if (mppButton.getSelection())
        {
            if (backupSets.size() <= 0)
            {
                List<MppSiteConfig> mppSiteConfigs = backupRestoreService.getMppSiteConfigsFromXML();
                if (mppSiteConfigs == null || mppSiteConfigs.size() <= 0)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dialog.addwatchconfig.error.mppflag.isempty"));
                    return;
                }
                BackupSet backupSet = null;
                for (MppSiteConfig mppSiteConfig : mppSiteConfigs)
                {
                    backupSet = new BackupSet();
                    backupSet.setMppSiteConfig(mppSiteConfig);
                    backupSets.add(backupSet);
                }
                dlg = new MppCheckDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }
            else
            {
                dlg = new MppCheckDialog(getShell(), backupSets.toArray(new BackupSet[0]), rmanConfigure, getDfsIni());
            }
        }
        else
            dlg = new CheckDialog(getShell(), backupSets.size() > 0 ? backupSets.get(0) : null, rmanConfigure, getDcrIni(), getDfsIni());
        dlg.open();
    }

    /**
     * Per-site work unit run by BackupRestoreExecutor: TYPE_SEARCH lists that site's backup sets
     * and TYPE_DEL deletes one set. It uses the enclosing form's service and shared RMAN
     * configuration.
     */
    class ManageBackupTask extends BaseBackupRestoreTask
    {
        /**
         * Chooses the branch in run; any value other than the two constants makes run do nothing
         * and return null.
         */
        private int type;
        public static final int TYPE_SEARCH = 1;
        public static final int TYPE_DEL = 2;

        private BackupSet backup;

        /**
         * Search constructor; backup stays null, so this instance must not be given TYPE_DEL.
         */
        public ManageBackupTask(String name, MppSiteConfig mppSiteConfig, String dfsIni, int type)
        {
            super(name, mppSiteConfig, dfsIni);
            this.type = type;
        }

        /**
         * Delete constructor; the site comes from the backup set itself, so the set must carry an
         * MPP site config.
         */
        public ManageBackupTask(String name, String dfsIni, BackupSet backup, int type)
        {
            super(name, backup.getMppSiteConfig(), dfsIni);
            this.backup = backup;
            this.type = type;
        }

        @Override
        public Object run() throws Exception
        {
            // Search returns that site's list, which doGetBackups casts and merges; delete returns
            // null, and its failure surfaces as an exception from the executor.
            if (type == TYPE_SEARCH)
                return backupRestoreService.getBackupSets(null, dfsIni, null, true, rmanConfigure, mppSiteConfig);
            else if (type == TYPE_DEL)
                backupRestoreService.delBackupset(null, dfsIni, backup, true, rmanConfigure, backup.getMppSiteConfig());
            return null;
        }
    }

    /**
     * Progress-dialog task that loads backup sets through doGetBackups and then fills the table in
     * afterFinish; it holds the DCR_INI, DFS_INI and MPP site values captured when it was created.
     */
    class GetBacksetTask extends ProgressDialog.Task

    {
        private List<MppSiteConfig> mppSiteConfigs;
        private boolean isMpp;

        /**
         * Stays null until run completes; afterFinish treats null as an empty result.
         */
        private List<BackupSet> backupSets = null;

        private String dcrini;
        private String dfsini;

        GetBacksetTask(String dcrini, String dfsini, boolean isMpp, List<MppSiteConfig> mppSiteConfigs)
        {
            this.isMpp = isMpp;
            this.mppSiteConfigs = mppSiteConfigs;
            this.dcrini = dcrini;
            this.dfsini = dfsini;
        }

        /**
         * Only the computation happens here; the table is filled in afterFinish.
         */
        public void run() throws Exception
        {

            backupSets = doGetBackups(dcrini, dfsini, searchPath, isMpp, mppSiteConfigs);
        }

        @Override
        public void afterFinish()
        {
            super.afterFinish();
            // Null, as when run did not finish, clears the table instead of leaving stale rows.
            if (backupSets != null)
                backupSetTV.setElements(backupSets.toArray(new BackupSet[0]));
            else
                backupSetTV.setElements(new BackupSet[0]);
        }

        public String getTitle()
        {
            return Messages.getMessage("console.form.backuprestore.manageBackupTask.searchBackups.title");//根据检索路径拉取备份集
        }

        public String getName()
        {
            return Messages.getMessage("console.form.backuprestore.manageBackupTask.searchBackups.name");//拉取备份集
        }

        /**
         * Reports the innermost cause. A SQLException with a positive error code is shown as a
         * plain warning of its message; any other error, including a SQLException with code 0 or
         * below, opens the exception dialog with a prefixed message.
         */
        @Override
        public void handleException(Throwable t)
        {
            String message = "";
            // Follows getCause to the end of the chain, so an SQLException wrapped in two layers
            // is still recognised by the check below.
            while (t.getCause() != null)
            {
                t = t.getCause();
            }
            message = t.getMessage();
            if (t instanceof SQLException)
            {
                if (((SQLException) t).getErrorCode() > 0)
                    SimpleMessageDialog.openWarning(getShell(), t.getMessage());
                else
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("error.manageBackupTask.searchBackups.fail") + StringUtil.LINE_SEPARATOR + message, t);
            }
            else
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("error.manageBackupTask.searchBackups.fail") + StringUtil.LINE_SEPARATOR + message, t);
        }

    }

}
