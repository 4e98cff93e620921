/*
 * Collects restore options for a database, archive or tablespace backup set on two pages, checks
 * them into a Restore2 and passes that to BackupRestoreService. addPages builds the general page,
 * whose range radios swap three stacked forms, and the advance page, then init prefills both from
 * the optional BackupSet and the instance list. The range string is set whenever a range radio
 * fires rangeChanged. It decides which form checkField reads and whether the advance-page search
 * paths and mapped file are sent. okPressed runs checkField before the service, so service() works
 * on a freshly built restore; a separate button writes a mapped file through dumpToMapped.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Dump;
import com.norrolix.console.model.Instance;
import com.norrolix.console.model.Restore2;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * Relies on AbstractPropertyDialog for newPage, selectPage, getShell and doService; each page root
 * from newPage carries a GridLayout that the page builders widen to five columns.
 */
public class RestoreDialog2 extends AbstractPropertyDialog
{
    /**
     * Destination radios of the database form: restore into the instance named by an ini file, or
     * into a database directory; they switch toDbTypeLayout between toDbIniComp and toDbDirComp.
     */
    private Button toDbIniButton;
    private Button toDbDirButton;
    
    private Composite toDbTypeComp;
    private StackLayout toDbTypeLayout;
    private Composite toDbIniComp;
    private Composite toDbDirComp;
    private Combo iniPathCombo;
    private Button reuseDmIniButton;
    /**
     * Overwrite checkbox of the ini page; overwriteDbPathButton is the separate one on the
     * directory page, and checkField reads whichever belongs to the chosen destination.
     */
    private Button overwriteDbPathButton1;
    
    private Text dbPathText;
    private Button overwriteDbPathButton;
    private Button forceButton;
    
    private Text dbBackupsetPathText;
    private Text passwordText;
    private Combo encCipherCombo;
    private Button addButton;
    private Button delButton;
    private Combo deviceTypeCombo;
    private Text deviceParaText;
    private List basePathList;
    private Text mappedFileText;
    private Button mappedBrowseBtn;
    private Button mappedGenBtn;
    private Button mappedEditBtn;
    /**
     * Empty text becomes -1 in checkField; any other text must parse to a whole number from 1 to
     * 64.
     */
    private NumberTextViewer taskThreadsText;
    /**
     * Rebuilt on every checkField call and read by service(); null until checkField first runs.
     */
    private Restore2 restore;
    /**
     * One of "database", "archive" or "tablespace"; written by init and rangeChanged, read by
     * genMappedFile and checkField to pick which form's widgets to read.
     */
    private String range;
    
    private Button dbRestoreBtn;
    private Button archRestoreBtn;
    private Button tsRestoreBtn;
    
    /**
     * Stack holding the three range forms; rangeChanged sets its topControl and lays it out again.
     */
    private Composite rangeComp;
    private StackLayout rangeStackLayout;
    
    private Composite dbRestoreComposite;
    private Composite archRestoreComposite;
    private Composite tsRestoreComposite;
    
    private Text renameToText;
    
    /**
     * Root of the advance page, kept so rangeChanged can make all of its children visible again.
     */
    private Composite advancePage;
    private Text archPathText;
    private Text archBackupsetPathText;
    private Button archAllButton;
    private Button archLsnButton;
    private Button archTimeButton;
    
    /**
     * Group for the three archive selection modes (all, LSN range, time range); the from and until
     * checkboxes inside it enable their own text fields.
     */
    private Group archBakTypeComp;
    private Text lsnFromText;
    private Text lsnUntilText;
    private Text timeFromText;
    private Text timeUntilText;
    private Button lsnFromButton;
    private Button lsnUntilButton;
    private Button timeFromButton;
    private Button timeUntilButton;
    
    /**
     * Destination radios of the archive form: into a database through an ini file, or into an
     * archive directory; fromChanged switches toStackLayout between toDbComposite and
     * toArchComposite.
     */
    private Button toDbButton;
    private Button toArchButton;
    private Composite toComp;
    private StackLayout toStackLayout;
    private Composite toDbComposite;
    private Composite toArchComposite;
    private Combo toIniPathCombo;
    /**
     * Items come from Restore2.OVERWRITE_LEVEL_STRS; the selected index is turned into a level by
     * getOverwriteLevelFromComboIndex, and only for archive restores.
     */
    private Combo overwriteCombo;
    
    /**
     * Passed unchanged to every BackupRestoreService call.
     */
    private RmanConfigure rmanConfigure;
    private Combo tsIniPathCombo;
    private Text tsBackupsetPathText;
    private Combo tsNameCombo;
    private Button datafileButton;
    /**
     * Checked rows are the data files restored when datafileButton is ticked.
     */
    private CommonTableViewer datafileTv;
    private Button withCheckButton ;
    
    
    /**
     * Shared by the tablespace path listener and service(); genMappedFile makes its own instance
     * instead.
     */
    private BackupRestoreService backupRestoreService=new BackupRestoreService();
    /**
     * May be null; when present, init uses its metadata range and file info to preselect the form
     * and prefill paths.
     */
    private BackupSet backupset;
    
    /**
     * Data files of the current backup set grouped by getGroupName; tsNameCombo lists the keys and
     * resetDatafileTv shows the list for the selected key. backupSetChanged rebuilds it as a
     * whole.
     */
    private Map<String, java.util.List<BackupFileInfo_dataFile>> tsDataFileMap=new HashMap<String,  java.util.List<BackupFileInfo_dataFile>>();
    
    /**
     * dcrIni and dfsIni are only passed through to BackupRestoreService calls; nothing in this
     * dialog reads them.
     */
    private String dcrIni;
    private String dfsIni;
    
    /**
     * Only stores its arguments; the widgets do not exist until addPages runs, so no widget field
     * can be touched here.
     */
    public RestoreDialog2(Shell parentShell,BackupSet backupset,RmanConfigure rmanConfigure,String dcrIni,String dfsIni)
    {
        super(parentShell);
        this.backupset=backupset;
        this.rmanConfigure=rmanConfigure;
        this.dcrIni=dcrIni;
        this.dfsIni=dfsIni;
    }
    
    /**
     * Must run after both pages exist: firing a range radio calls rangeChanged, which touches
     * advancePage, basePathList and the mapped-file controls built by addAdvancePage. Each preset
     * is setSelection followed by notifyListeners, because setSelection alone raises no SWT event.
     */
    private void init()
    {
        if(backupset!=null)
        {
            // Only "archive" and "tablespace" pick their own forms; any other range value shows
            // the database form.
            if(backupset.getMetadata().getRange().equals("archive"))
            {
                archRestoreBtn.setSelection(true);
                archRestoreBtn.notifyListeners(SWT.Selection, null);
            }
            else if(backupset.getMetadata().getRange().equals("tablespace"))
            {
                tsRestoreBtn.setSelection(true);
                tsRestoreBtn.notifyListeners(SWT.Selection, null);
            }
            else
            {
                dbRestoreBtn.setSelection(true);
                dbRestoreBtn.notifyListeners(SWT.Selection, null);
            }
            // range then follows the metadata, except that the database form always uses
            // "database", matching the value rangeChanged just set.
            range=dbRestoreBtn.getSelection()?"database":backupset.getMetadata().getRange();
            BackupFileInfo fileInfo=backupset.getFileInfo();
            if(fileInfo!=null)
            {
                // The same directory goes into all three forms, so it is still there if the user
                // switches range later.
                dbBackupsetPathText.setText(fileInfo.getBackupDirectory());
                archBackupsetPathText.setText(fileInfo.getBackupDirectory());
                tsBackupsetPathText.setText(fileInfo.getBackupDirectory());
                
                // Fills the tablespace list directly; the modify listener on tsBackupsetPathText
                // is added only at the end of init, so the setText just above does not trigger a
                // second load.
                backupSetChanged(fileInfo.getDataFiles());
            }
        }
        else
        {
            dbRestoreBtn.setSelection(true);
            dbRestoreBtn.notifyListeners(SWT.Selection, null);
            // Without a backup set the database form is shown; range gets the same value
            // rangeChanged has just assigned.
            range="database";
        }
        // Index 0 is disk and index 1 is tape; checkField maps index 1 to "tape" and every other
        // index to "disk", so this order must stay.
        deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
        deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
        deviceTypeCombo.select(0);

        // The leading empty item makes "no cipher" the default; checkField passes the combo text
        // as it stands, so that choice yields an empty cipher string. The combo is editable, so a
        // name not in Util.getCiphers can also be typed.
        encCipherCombo.add("");
        for (String cipher : Util.getCiphers())
        {
            encCipherCombo.add(cipher);
        }
        encCipherCombo.select(0);
        
        java.util.List<Instance> instanceList = Util.getInstances();
        // With no instances the three ini combos are left as built: empty and editable.
        if (instanceList != null && instanceList.size() > 0)
        {
            iniPathCombo.removeAll();
            toIniPathCombo.removeAll();
            tsIniPathCombo.removeAll();
            for (Instance instance : instanceList)
            {
                iniPathCombo.add(instance.getIniPath());
                toIniPathCombo.add(instance.getIniPath());
                tsIniPathCombo.add(instance.getIniPath());
            }
            
            // All three forms default to the first instance's ini path.
            iniPathCombo.select(0);
            toIniPathCombo.select(0);
            tsIniPathCombo.select(0);
        }
        
        overwriteCombo.setItems(Restore2.OVERWRITE_LEVEL_STRS);
        overwriteCombo.select(0);
        
        // Firing the listener with the box cleared disables the data-file table until the user
        // opts in.
        datafileButton.setSelection(false);
        datafileButton.notifyListeners(SWT.Selection, null);
        
        // Each edit of the path, keystroke by keystroke, reloads the data files from the backup
        // set with the current dcrIni, dfsIni and rmanConfigure. When the read throws, dataFiles
        // stays null, and backupSetChanged(null) then empties the tablespace list and the table.
        tsBackupsetPathText.addModifyListener(new ModifyListener()
        {
            
            public void modifyText(ModifyEvent e)
            {
                java.util.List<BackupFileInfo_dataFile> dataFiles=null;
                try
                {
                    dataFiles = backupRestoreService.getDataFileFromBackupSet(dcrIni, dfsIni, StringUtil.trim(tsBackupsetPathText.getText()), false, null,rmanConfigure);
                }
                catch (Exception e1)
                {
                }
                backupSetChanged(dataFiles);
            }
            
        });
    }
    
    /**
     * The order matters: both pages must exist before init fires listeners that reach across them.
     */
    @Override
    protected void addPages()
    {
        addCommonPage();
        addAdvancePage();
        init();
    }
    
    /**
     * Builds the range radios above a stack of the three range forms. Each form builder fires its
     * own default inner radio at its end, so every form already shows a valid inner page before
     * init picks the range.
     */
    private void addCommonPage()
    {
        Composite rootContainer = newPage(Messages.getMessage("page.general"));
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        gridLayout.numColumns = 5;
        Composite rangeComposite = new Composite(rootContainer, SWT.None);
        rangeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 5, 1));
        rangeComposite.setLayout(new GridLayout(3, false));
        dbRestoreBtn = new Button(rangeComposite, SWT.RADIO);
        dbRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.db"));
        // All three range radios share rangeChanged, which reads the selection states rather than
        // the event source. SWT also sends a selection event to the radio that loses its
        // selection, so one click may run rangeChanged twice with the same outcome.
        dbRestoreBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                rangeChanged();
            }
        });
        archRestoreBtn = new Button(rangeComposite, SWT.RADIO);
        archRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.arch"));
        archRestoreBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                rangeChanged();
            }
        });
        
        tsRestoreBtn = new Button(rangeComposite, SWT.RADIO);
        tsRestoreBtn.setText(Messages.getMessage("console.dialog.restore_dialog.button.range.ts"));
        tsRestoreBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                rangeChanged();
            }
        });
        // Spans all five columns so the stacked forms get the full page width.
        rangeComp = new Composite(rootContainer, SWT.NONE);
        rangeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
        rangeStackLayout = new StackLayout();
        rangeComp.setLayout(rangeStackLayout);
        
        dbRestoreComposite = new Composite(rangeComp, SWT.FILL);
        createDbRestoreComposite(dbRestoreComposite);
        
        archRestoreComposite = new Composite(rangeComp, SWT.FILL);
        createArchRestoreComposite(archRestoreComposite);
        
        tsRestoreComposite = new Composite(rangeComp, SWT.FILL);
        createTsRestoreComposite(tsRestoreComposite);
    }
    
    /**
     * Builds the options shared by all ranges. rangeChanged enables or disables the search-path
     * list and the mapped-file controls, and checkField reads them only while basePathList is
     * enabled.
     */
    private void addAdvancePage()
    {
        Composite rootContainer = newPage(Messages.getMessage("page.advance"));
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        gridLayout.numColumns = 5;
        Label basePathLabel = new Label(rootContainer, SWT.NONE);
        basePathLabel.setText(Messages.getMessage("console.dialog.restore.label.bashsearchpath"));
        basePathList = new List(rootContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        basePathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        // Delete is usable only while a path is selected.
        basePathList.addSelectionListener(new SelectionAdapter()
        {
            
            public void widgetSelected(SelectionEvent e)
            {
                delButton.setEnabled(basePathList.getSelectionCount() > 0);
            }
        });
        
        Composite btnComp = new Composite(rootContainer, SWT.NONE);
        GridLayout layout2 = new GridLayout(1, false);
        layout2.marginHeight = 0;
        layout2.marginWidth = 0;
        btnComp.setLayout(layout2);
        addButton = new Button(btnComp, SWT.PUSH);
        addButton.setText(Messages.getMessage("action.add"));
        // Asks for a directory through RemoteDirectoryDialog; a cancelled dialog or a null path
        // adds nothing, and a path already listed is refused with a warning, so entries stay
        // unique.
        addButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, null);
                if (directoryDialog.open() == Window.OK)
                {
                    String path = directoryDialog.getDirectory();
                    if (path != null)
                    {
                        boolean isExist = false;
                        for (String item : basePathList.getItems())
                        {
                            if (item.equals(path))
                            {
                                isExist = true;
                                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
                                break;
                            }
                        }
                        if (!isExist)
                        {
                            basePathList.add(path);
                        }
                    }
                }
            }
        });
        delButton = new Button(btnComp, SWT.PUSH);
        delButton.setText(Messages.getMessage("action.del"));
        delButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Removes each selected path by value; since entries are unique, each removal hits
                // only the selected row. Afterwards the first remaining row is selected so delete
                // stays usable, or delete is disabled when the list is empty.
                String[] paths = basePathList.getSelection();
                if (paths != null && paths.length != 0)
                {
                    for (String path : paths)
                    {
                        basePathList.remove(path);
                    }
                    if (basePathList.getItemCount() > 0)
                    {
                        basePathList.select(0);
                    }
                    else
                    {
                        delButton.setEnabled(false);
                    }
                }
                else
                {
                    // Reached when delete is pressed with no path selected.
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
                }
            }
        });
        // Starts disabled because the list starts with no selection.
        delButton.setEnabled(false);
        
        Label mappedFileLabel = new Label(rootContainer, SWT.NONE);
        mappedFileLabel.setText(Messages.getMessage("console.dialog.restore.label.mappedfile"));
        mappedFileText = new Text(rootContainer, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        mappedFileText.setLayoutData(gridData);
        mappedBrowseBtn = new Button(rootContainer, SWT.PUSH);
        mappedBrowseBtn.setText(Messages.getMessage("console.dialog.dump.button.mppedfileBrowse"));
        // Only a non-empty chosen path replaces the text; cancelling keeps the current value.
        mappedBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[]
                {
                        "*.TXT", "*.*;*"
                });
                fileDialog.setFilterNames(new String[]
                {
                        Messages.getMessage("file.filter.txt"), Messages.getMessage("file.filter.txt")
                });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath))
                {
                    mappedFileText.setText(newPath);
                }
            }
        });
        mappedGenBtn = new Button(rootContainer, SWT.PUSH);
        mappedGenBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.gen"));
        mappedGenBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                genMappedFile();
            }
        });
        mappedEditBtn = new Button(rootContainer, SWT.PUSH);
        mappedEditBtn.setText(Messages.getMessage("console.dialog.restore.button.mappedfile.config"));
        mappedEditBtn.addSelectionListener(new SelectionAdapter()
        {
            // Applies the same suffix rule as genMappedFile and checkField: "map" becomes
            // "map.txt", while "MAP.TXT" is kept because the test ignores case. The file must
            // already exist on the local file system, so it has to be generated before it can be
            // edited.
            public void widgetSelected(SelectionEvent event)
            {
                String mappedFile = mappedFileText.getText();
                if (StringUtil.isNotEmpty(mappedFile))
                {
                    if (!mappedFile.toLowerCase().endsWith(".txt"))
                    {
                        mappedFile += ".txt";
                    }
                    if (!new File(mappedFile).exists())
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.edit.mappedfile.noexist"));
                        return;
                    }
                    EditMappedFileDialog dlg = new EditMappedFileDialog(mappedFile, false, null);
                    dlg.open();
                }
                else
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.edit.mappedfile.isempty"));
                }
                
            }
        });
        Label diviceLabel = new Label(rootContainer, SWT.NONE);
        diviceLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));
        // Read-only; its two items are added by init.
        deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
        deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
        Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
        deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));
        deviceParaText = new Text(rootContainer, SWT.BORDER);
        deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
        
        Label passwordLabel = new Label(rootContainer, SWT.NONE);
        passwordLabel.setText(Messages.getMessage("backup.label.restorepassword"));
        passwordText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1);
        passwordText.setLayoutData(gridData);
        
        Label encCipherLabel = new Label(rootContainer, SWT.NONE);
        encCipherLabel.setText(Messages.getMessage("console.dialog.restore.label.enccipherName"));
        // Editable, so a cipher outside the listed ones can be typed; checkField sends the text as
        // it stands.
        encCipherCombo = new Combo(rootContainer, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        encCipherCombo.setLayoutData(gd);
        
        Label taskThreadLabel = new Label(rootContainer, SWT.NONE);
        taskThreadLabel.setText(Messages.getMessage("console.dialog.restore.label.tashthread"));
        // checkField checks the range of this value, not the viewer.
        taskThreadsText = new NumberTextViewer(rootContainer, SWT.BORDER);
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1);
        taskThreadsText.getControl().setLayoutData(gridData);
        
        // Sent through restore.setWithCheck for every range; "&K" makes K the mnemonic.
        withCheckButton=new Button(rootContainer,SWT.CHECK);
        withCheckButton.setText("WITH CHECK(&K)");
        withCheckButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
        
        advancePage = rootContainer;
    }
    
    /**
     * Groups the data files by getGroupName into tsDataFileMap, replacing any earlier grouping.
     * For example, files 1 and 2 in group MAIN and file 3 in group TEMP give two keys holding two
     * files and one file. The combo items come from a HashMap key set, so they are not sorted.
     * Selecting item 0 and firing the listener refreshes the table; with no files select(0) does
     * nothing, the text stays empty and resetDatafileTv clears the table.
     */
    private void backupSetChanged(java.util.List<BackupFileInfo_dataFile> dataFiles)
    {
        tsDataFileMap.clear();
        if(dataFiles!=null)
        for(BackupFileInfo_dataFile dataFile:dataFiles)
        {
            if(tsDataFileMap.get(dataFile.getGroupName())==null)
            {
                tsDataFileMap.put(dataFile.getGroupName(), new ArrayList<BackupFileInfo_dataFile>());
            }
            tsDataFileMap.get(dataFile.getGroupName()).add(dataFile);
        }
        tsNameCombo.setItems(tsDataFileMap.keySet().toArray(new String[0]));
        tsNameCombo.select(0);
        tsNameCombo.notifyListeners(SWT.Selection, null);
    }

    /**
     * Makes every advance-page control visible again, then, for the selected range, sets range,
     * raises that form, and enables or disables the search-path list, its buttons and the
     * mapped-file controls. That enabled state is what checkField reads: an archive restore
     * disables basePathList, and checkField then sends a null search path and a null mapped file.
     */
    private void rangeChanged()
    {
        for(Control c:advancePage.getChildren())
        {
            c.setVisible(true);
        }

        if (dbRestoreBtn.getSelection())
        {
            range = "database";
            rangeStackLayout.topControl = dbRestoreComposite;
            // A white background goes with the enabled state; the archive branch greys the list
            // with the widget background colour to match its disabled state.
            basePathList.setBackground(ColorFactory.getColor(255, 255, 255));
            basePathList.setEnabled(true);
            addButton.setEnabled(true);
            // Delete follows the current selection instead of being forced on.
            delButton.setEnabled(basePathList.getSelectionCount() > 0);
            mappedFileText.setEnabled(true);
            mappedBrowseBtn.setEnabled(true);
            mappedGenBtn.setEnabled(true);
            mappedEditBtn.setEnabled(true);
        }
        else if (archRestoreBtn.getSelection())
        {
            range = "archive";
            rangeStackLayout.topControl = archRestoreComposite;
            basePathList.setBackground(ColorFactory.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            basePathList.setEnabled(false);
            addButton.setEnabled(false);
            delButton.setEnabled(false);
            
            mappedFileText.setEnabled(false);
            mappedBrowseBtn.setEnabled(false);
            mappedGenBtn.setEnabled(false);
            mappedEditBtn.setEnabled(false);
        }
        else if (tsRestoreBtn.getSelection())
        {
            range = "tablespace";
            rangeStackLayout.topControl = tsRestoreComposite;
            
            basePathList.setBackground(ColorFactory.getColor(255, 255, 255));
            basePathList.setEnabled(true);
            addButton.setEnabled(true);
            delButton.setEnabled(basePathList.getSelectionCount() > 0);
            
            mappedFileText.setEnabled(true);
            mappedBrowseBtn.setEnabled(true);
            mappedGenBtn.setEnabled(true);
            mappedEditBtn.setEnabled(true);
        }
        // StackLayout shows a new topControl only after layout().
        rangeComp.layout();
    }

    /**
     * Builds the database form: the backup set directory, then two destination radios over a stack
     * of the ini page and the directory page. It ends by selecting the ini radio and firing it so
     * the stack has a topControl.
     */
    private void createDbRestoreComposite(Composite rootGrid)
    {
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.marginWidth = 0;
        rootGrid.setLayout(gridLayout);
        
        Label backupsetPathLabel = new Label(rootGrid, SWT.NONE);
        backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
        GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
        dbBackupsetPathText = new Text(rootGrid, SWT.BORDER);
        dbBackupsetPathText.setLayoutData(gridDataBkDir);
        Button backupsetDirBrowserButton = new Button(rootGrid, SWT.NONE);
        backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
        backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String dir = directoryDialog.open();
                if (dir != null)
                {
                    dbBackupsetPathText.setText(dir);
                }
            }
        });
        
        Composite toDbRadioComposite=new Composite(rootGrid,SWT.NONE);
        toDbRadioComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 5, 1));
        gridLayout=new GridLayout(2, false);
        gridLayout.marginWidth=0;
        toDbRadioComposite.setLayout(gridLayout);
        
        toDbIniButton=new Button(toDbRadioComposite,SWT.RADIO);
        toDbIniButton.setText(Messages.getMessage("console.dialog.restore.button.inipath"));
        // Only the ini radio has a listener. SWT sends it a selection event both when it is chosen
        // and when it loses the selection to toDbDirButton, so dbRestoreToChanged runs on either
        // choice and reads both states.
        toDbIniButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                dbRestoreToChanged();
            }
        });
        
        toDbDirButton=new Button(toDbRadioComposite,SWT.RADIO);
        toDbDirButton.setText(Messages.getMessage("console.dialog.restore.button.dbpath"));
        
        toDbTypeComp=new Composite(rootGrid,SWT.NONE);
        toDbTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1));
        toDbTypeLayout=new StackLayout();
        toDbTypeComp.setLayout(toDbTypeLayout);
        
        toDbIniComp=new Composite(toDbTypeComp,SWT.FILL);
        toDbIniComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        gridLayout=new GridLayout(5, false);
        toDbIniComp.setLayout(gridLayout);
        Label iniPathLabel = new Label(toDbIniComp, SWT.NONE);
        iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));
        iniPathCombo = new Combo(toDbIniComp, SWT.BORDER);
        iniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
        Button iniBrowseBtn = new Button(toDbIniComp, SWT.PUSH);
        iniBrowseBtn.setText(Messages.getMessage("file.browse"));
        iniBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[]
                {
                    "*.ini"
                });
                fileDialog.setFilterNames(new String[]
                {
                        Messages.getMessage("file.filter.ini")
                });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath))
                {
                    // getBytes uses the platform default charset, so the limit counts bytes, not
                    // characters: under UTF-8 a path of 100 three-byte characters is 300 bytes and
                    // is refused.
                    if (newPath.getBytes().length > 256)// 参数文件的路径长度不能超过256
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
                        return;
                    }
                    iniPathCombo.setText(newPath);
                }
            }
        });
        // Reuse, rename, overwrite and force belong to the ini page; checkField reads them only
        // when the ini destination is chosen.
        reuseDmIniButton = new Button(toDbIniComp,SWT.CHECK);
        reuseDmIniButton.setText(Messages.getMessage("console.dialog.restore.button.reusedmini"));
        reuseDmIniButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));
        
        Label renameToLabel = new Label(toDbIniComp, SWT.NONE);
        renameToLabel.setText(Messages.getMessage("console.dialog.restore.label.renameTo"));
        renameToText=new Text(toDbIniComp,SWT.BORDER);
        renameToText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
        
        overwriteDbPathButton1 = new Button(toDbIniComp,SWT.CHECK);
        overwriteDbPathButton1.setText(Messages.getMessage("console.dialog.restore.button.overwritedbdir"));
        overwriteDbPathButton1.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));
        
        forceButton = new Button(toDbIniComp,SWT.CHECK);
        forceButton.setText(Messages.getMessage("console.dialog.restore.button.force.txt"));
        forceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));
        
        toDbDirComp=new Composite(toDbTypeComp,SWT.FILL);
        toDbDirComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        gridLayout=new GridLayout(5, false);
        toDbDirComp.setLayout(gridLayout);

        Label dbPathLabel = new Label(toDbDirComp, SWT.NONE);
        dbPathLabel.setText(Messages.getMessage("console.dialog.restore.label.dbpath"));
        dbPathText=new Text(toDbDirComp, SWT.BORDER);
        dbPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
        
        Button dbBrowseBtn = new Button(toDbDirComp, SWT.PUSH);
        dbBrowseBtn.setText(Messages.getMessage("file.browse"));
        dbBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String dir = directoryDialog.open();
                if (dir != null)
                {
                    dbPathText.setText(dir);
                }
            }
        });
        // This is the directory page's own overwrite box, separate from overwriteDbPathButton1.
        overwriteDbPathButton = new Button(toDbDirComp,SWT.CHECK);
        overwriteDbPathButton.setText(Messages.getMessage("console.dialog.restore.button.overwritedbdir"));
        overwriteDbPathButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));
       // Selects the default destination and fires the listener, since setSelection alone raises
       // no event.
       toDbIniButton.setSelection(true);
       toDbIniButton.notifyListeners(SWT.Selection, null);
    }
    
    /**
     * Builds the archive form: the backup set directory, the three-mode selection group, the
     * overwrite level, and destination radios over a stack holding the ini page and the archive
     * directory page.
     */
    private void createArchRestoreComposite(Composite rootContainer)
    {
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.marginWidth = 0;
        rootContainer.setLayout(gridLayout);

        Label backupsetPathLabel = new Label(rootContainer, SWT.NONE);
        backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
        GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
        archBackupsetPathText = new Text(rootContainer, SWT.BORDER);
        archBackupsetPathText.setLayoutData(gridDataBkDir);
        Button backupsetDirBrowserButton = new Button(rootContainer, SWT.NONE);
        backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
        backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String dir = directoryDialog.open();
                if (dir != null)
                {
                    archBackupsetPathText.setText(dir);
                }
            }
        });

        archBakTypeComp = new Group(rootContainer, SWT.FLAT);
        archBakTypeComp.setText(Messages.getMessage("console.dialog.restore_dialog.lable.archive_backup_type"));
        GridLayout gl = new GridLayout(5, false);
        gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
        gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
        archBakTypeComp.setLayout(gl);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
        archBakTypeComp.setLayoutData(gridData);

        archAllButton = new Button(archBakTypeComp, SWT.RADIO);
        archAllButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_all"));
        archAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        // The all, LSN and time radios share resetArchBackupType, which reads the selection states
        // rather than the event.
        archAllButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                resetArchBackupType();
            }
        });

        archLsnButton = new Button(archBakTypeComp, SWT.RADIO);
        archLsnButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn"));
        archLsnButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                resetArchBackupType();
            }
        });

        lsnFromButton = new Button(archBakTypeComp, SWT.CHECK);
        lsnFromButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn_from"));
        // Each from or until checkbox enables only its own text field; resetArchBackupType
        // restores the text field's state from its checkbox when its mode is chosen again.
        lsnFromButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                lsnFromText.setEnabled(lsnFromButton.getSelection());
            }
        });

        lsnFromText = new Text(archBakTypeComp, SWT.BORDER);
        lsnFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        lsnUntilButton = new Button(archBakTypeComp, SWT.CHECK);
        lsnUntilButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_lsn_until"));
        lsnUntilButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                lsnUntilText.setEnabled(lsnUntilButton.getSelection());
            }
        });

        lsnUntilText = new Text(archBakTypeComp, SWT.BORDER);
        lsnUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        archTimeButton = new Button(archBakTypeComp, SWT.RADIO);
        archTimeButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time"));
        archTimeButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                resetArchBackupType();
            }
        });

        timeFromButton = new Button(archBakTypeComp, SWT.CHECK);
        timeFromButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time_from"));
        timeFromButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                timeFromText.setEnabled(timeFromButton.getSelection());
            }
        });

        timeFromText = new Text(archBakTypeComp, SWT.BORDER);
        timeFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        timeUntilButton = new Button(archBakTypeComp, SWT.CHECK);
        timeUntilButton.setText(Messages.getMessage("console.dialog.restore_dialog.arch_time_until"));
        timeUntilButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                timeUntilText.setEnabled(timeUntilButton.getSelection());
            }
        });

        timeUntilText = new Text(archBakTypeComp, SWT.BORDER);
        timeUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The default mode is all, and firing the listener disables every LSN and time input; this
        // has to come after the last of those widgets is created.
        archAllButton.setSelection(true);
        archAllButton.notifyListeners(SWT.Selection, null);
        
        
        Label overwriteLabel = new Label(rootContainer, SWT.NONE);
        overwriteLabel.setText(Messages.getMessage("console.dialog.restore_dialog.label.overwrite"));
        // Editable, so typed text may leave no selected index, which
        // getOverwriteLevelFromComboIndex turns into -1.
        overwriteCombo=new Combo(rootContainer,SWT.BORDER);
        overwriteCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
        
        Composite fromComposite=new Composite(rootContainer,SWT.None);
        gridData=new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 5, 1);
        fromComposite.setLayoutData(gridData);
        gridLayout=new GridLayout(2, false);
        gridLayout.marginWidth=0;
        fromComposite.setLayout(gridLayout);
        
        toDbButton=new Button(fromComposite,SWT.RADIO);
        toDbButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.todb"));
        // As in the database form, only toDbButton listens; the event SWT sends it when
        // toArchButton takes the selection also runs fromChanged.
        toDbButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                fromChanged();
            }
        });
        
        toArchButton=new Button(fromComposite,SWT.RADIO);
        toArchButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.toarch"));
        
        toComp=new Composite(rootContainer,SWT.NONE);
        toComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        toStackLayout=new StackLayout();
        toComp.setLayout(toStackLayout);
        toDbComposite=new Composite(toComp,SWT.FILL);
        gridLayout=new GridLayout(5, false);
        toDbComposite.setLayout(gridLayout);
        
        Label iniPathLabel = new Label(toDbComposite, SWT.NONE);
        iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));
        toIniPathCombo = new Combo(toDbComposite, SWT.BORDER);
        toIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
        Button iniBrowseBtn = new Button(toDbComposite, SWT.PUSH);
        iniBrowseBtn.setText(Messages.getMessage("file.browse"));
        iniBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[]
                {
                    "*.ini"
                });
                fileDialog.setFilterNames(new String[]
                {
                        Messages.getMessage("file.filter.ini")
                });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath))
                {
                    // The same byte-length rule as the ini browse button of the database form.
                    if (newPath.getBytes().length > 256)// 参数文件的路径长度不能超过256
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
                        return;
                    }
                    toIniPathCombo.setText(newPath);
                }
            }
        });
        
       toArchComposite=new Composite(toComp,SWT.FILL);
       gridLayout=new GridLayout(5, false);
       toArchComposite.setLayout(gridLayout);
       
       Label archPathLabel = new Label(toArchComposite, SWT.NONE);
       archPathLabel.setText(Messages.getMessage("console.dialog.restore_dialog.label.archdir"));
       gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
       archPathText=new Text(toArchComposite,SWT.BORDER);
       archPathText.setLayoutData(gridData);
       Button archDirBrowserButton = new Button(toArchComposite, SWT.NONE);
       archDirBrowserButton.setText(Messages.getMessage("console.dialog.restore_dialog.button.browse.archdir"));
       archDirBrowserButton.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
               DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
               String dir = directoryDialog.open();
               if (dir != null)
               {
                   archPathText.setText(dir);
               }
           }
       });
       // The default destination is a database; firing the listener raises toDbComposite.
       toDbButton.setSelection(true);
       toDbButton.notifyListeners(SWT.Selection, null);
    }
    
    /**
     * Builds the tablespace form: the backup set directory, whose edits reload the data files
     * through the listener added in init, the ini path, the tablespace name and an optional
     * checked table of that tablespace's data files.
     */
    private void createTsRestoreComposite(Composite rootContainer)
    {
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.marginWidth = 0;
        rootContainer.setLayout(gridLayout);
        
        Label backupsetPathLabel = new Label(rootContainer, SWT.NONE);
        backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
        GridData gridDataBkDir = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
        tsBackupsetPathText = new Text(rootContainer, SWT.BORDER);
        tsBackupsetPathText.setLayoutData(gridDataBkDir);
        Button backupsetDirBrowserButton = new Button(rootContainer, SWT.NONE);
        backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
        backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String dir = directoryDialog.open();
                if (dir != null)
                {
                    tsBackupsetPathText.setText(dir);
                }
            }
        });
        
        
        Label iniPathLabel = new Label(rootContainer, SWT.NONE);
        iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));
        tsIniPathCombo = new Combo(rootContainer, SWT.BORDER);
        tsIniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
        Button iniBrowseBtn = new Button(rootContainer, SWT.PUSH);
        iniBrowseBtn.setText(Messages.getMessage("file.browse"));
        iniBrowseBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[]
                {
                    "*.ini"
                });
                fileDialog.setFilterNames(new String[]
                {
                        Messages.getMessage("file.filter.ini")
                });
                String newPath = fileDialog.open();
                if (StringUtil.isNotEmpty(newPath))
                {
                    if (newPath.getBytes().length > 256)// 参数文件的路径长度不能超过256
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
                        return;
                    }
                    tsIniPathCombo.setText(newPath);
                }
            }
        });
        
        Label tsNameLabel = new Label(rootContainer, SWT.NONE);
        tsNameLabel.setText(Messages.getMessage("console.dialog.restore.label.tsName"));
        // Read-only, so its text is either empty or one of the tsDataFileMap keys, which
        // resetDatafileTv depends on.
        tsNameCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        tsNameCombo.setLayoutData(gd);
        tsNameCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                resetDatafileTv();
            }
        });
        
        datafileButton =new Button(rootContainer,SWT.CHECK);
        datafileButton.setText(Messages.getMessage("console.dialog.restore_dialog.label_restorefile"));
        // The table is disabled rather than emptied, so check marks survive toggling; checkField
        // ignores them unless the box is ticked.
        datafileButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if(datafileButton.getSelection())
                {
                    datafileTv.getTable().setEnabled(true);
                }
                else
                {
                    datafileTv.getTable().setEnabled(false);
                }
                datafileTv.getTable().redraw();
            }
        });
        // Column 0 holds only the check box and gets no text; column 1 shows the file id and
        // column 2 the file name.
        datafileTv = new CommonTableViewer(rootContainer, SWT.BORDER|SWT.FULL_SELECTION|SWT.CHECK|SWT.V_SCROLL|SWT.H_SCROLL)
        {
            
            @Override
            protected Object getColumnText(Object element, int columnIndex)
            {
                String text="";
                BackupFileInfo_dataFile file=(BackupFileInfo_dataFile) element;
                switch (columnIndex)
                {
                    case 1:
                        text=String.valueOf(file.getFileId());
                        break;
                    case 2:
                        text=file.getFileName();
                    break;
                    default:
                    break;
                }
                return text;
            }
            
            // Gives pixel widths of 30, 60 and 350 to the check, id and name columns.
            protected int getColumnWidth(int columnIndex)
            {
                switch(columnIndex)
                {
                case 0:
                    return 30;
                case 1:
                    return 60;
                case 2:
                    return 350;
                case 3:
                    return 80;
                default:
                    return 100;
                }
            }
            
            @Override
            public boolean isRowHeaderVisible()
            {
                return false;
            }
            protected int getColumnStyle(int columnIndex)
            {
                switch(columnIndex)
                {
                case 0:
                    return SWT.CENTER;
                default:
                    return SWT.LEFT;
                }
            }
        };
        gd=new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        gd.minimumHeight=100;
        gd.heightHint=125;
        datafileTv.getTable().setLayoutData(gd);
        // The leading empty name belongs to the check-box column.
        String[] columnNames =
            { "", Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_id"),
                    Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_path") };
            // Starts with no rows; backupSetChanged fills it later.
            datafileTv.setElements(columnNames, null);
    }
    
    /**
     * Shows the data files of the selected tablespace, all checked by default, or clears the table
     * when no name is selected. The map lookup assumes the combo text is a key of tsDataFileMap;
     * that holds because the read-only combo is filled only from its key set.
     */
    private void resetDatafileTv()
    {
        String value=tsNameCombo.getText();
        if(StringUtil.isNotEmpty(value))
        {
            datafileTv.setElements(tsDataFileMap.get(value).toArray(new BackupFileInfo_dataFile[0]));
            //默认全选
            for (Object element : datafileTv.getElements())
            {
                datafileTv.setChecked(element, true);
            }
        }
        else
        {
            datafileTv.setElements(null);
        }
        
    }
    
    /**
     * Raises the page for whichever destination radio is selected; with neither selected the stack
     * keeps its previous page.
     */
    private void dbRestoreToChanged()
    {
        if(toDbIniButton.getSelection())
        {
            toDbTypeLayout.topControl=toDbIniComp;
        }
        else if(toDbDirButton.getSelection())
        {
            toDbTypeLayout.topControl=toDbDirComp;
        }
        toDbTypeComp.layout();
    }

    /**
     * Raises the archive destination page matching the selected radio; with neither selected the
     * stack keeps its previous page.
     */
    private void fromChanged()
    {
        if(toDbButton.getSelection())
        {
            toStackLayout.topControl=toDbComposite;
        }
        else if(toArchButton.getSelection())
        {
            toStackLayout.topControl=toArchComposite;
        }
        toComp.layout();
    }
    
    /**
     * Sets the window title and attaches the help context used for this dialog.
     */
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("backup.dialog.restore.title"));
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.Restore2");
    }

    /**
     * Enables only the inputs of the selected mode. Within the LSN or time mode each text field
     * follows its checkbox. For example, ticking LSN-from, switching to time and then back to LSN
     * leaves lsnFromText enabled again.
     */
    private void resetArchBackupType()
    {
        if (archAllButton.getSelection())
        {
            lsnFromButton.setEnabled(false);
            lsnFromText.setEnabled(false);
            lsnUntilButton.setEnabled(false);
            lsnUntilText.setEnabled(false);

            timeFromButton.setEnabled(false);
            timeFromText.setEnabled(false);
            timeUntilButton.setEnabled(false);
            timeUntilText.setEnabled(false);
        }
        else if (archLsnButton.getSelection())
        {
            lsnFromButton.setEnabled(true);
            lsnFromText.setEnabled(lsnFromButton.getSelection());
            lsnUntilButton.setEnabled(true);
            lsnUntilText.setEnabled(lsnUntilButton.getSelection());

            timeFromButton.setEnabled(false);
            timeFromText.setEnabled(false);
            timeUntilButton.setEnabled(false);
            timeUntilText.setEnabled(false);
        }
        else if (archTimeButton.getSelection())
        {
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
     * Writes a mapped file from the backup set of the current range through dumpToMapped. Only the
     * database and tablespace ranges qualify; an archive range is rejected at once. The ini path
     * is optional: when given it must exist and the dump becomes a database-type dump, and when
     * empty neither the type nor the ini path is set.
     */
    private void genMappedFile()
    {
        Text tempBackupsetPath = null;
        if (range.equals("database"))
        {
            tempBackupsetPath = dbBackupsetPathText;
        }
        else if (range.equals("tablespace"))
        {
            tempBackupsetPath = tsBackupsetPathText;
        }
        else
        {
            ExceptionDialog.openError(getShell(), Messages.getMessage("console.dialog.dump.error.dump_invalid_range"));
            return;
        }
        Dump dump = new Dump();
        String value = tempBackupsetPath.getText();
        if (StringUtil.isEmpty(value))
        {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.dump.backupsetdir.isempty"));
            tempBackupsetPath.forceFocus();
            return;
        }
        dump.setBaksetPath(value);
        // combo cannot stay null here because the archive case has already returned.
        Combo combo = null;
        if (range.equals("database"))
        {
            combo = iniPathCombo;
        }
        else if (range.equals("tablespace"))
        {
            combo = tsIniPathCombo;
        }
        value = combo.getText().trim();
        if (StringUtil.isNotEmpty(value))
        {
            // Existence is checked on the local file system.
            File iniFile = new File(value);
            if (!iniFile.exists())
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.dump.inipath.noexist"));
                combo.forceFocus();
                return;
            }
            dump.setType(Dump.TYPE_DATABASE);
            dump.setIniPath(value);
        }

        value = mappedFileText.getText();
        if (StringUtil.isEmpty(value))
        {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.dump.mppedfile.isempty"));
            mappedFileText.forceFocus();
            return;
        }
        // The suffix test ignores case: "map" becomes "map.txt", while "A.TXT" stays as it is.
        if (!value.toUpperCase().endsWith(".TXT"))
        {
            value += ".txt";
        }
        dump.setMappedFile(value);

        try
        {
            // A fresh service instance, separate from the backupRestoreService field.
            BackupRestoreService backupRestoreService = new BackupRestoreService();
            backupRestoreService.dumpToMapped(dcrIni,dfsIni,dump,false,rmanConfigure,null);
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("console.dialog.dump.message.dump.success"));
        }
        catch (Throwable e)
        {
            String message = "";
            // Walks to the innermost cause, so the message shown is that of the root failure.
            while (e.getCause() != null)
            {
                e = e.getCause();
            }
            message = e.getMessage();
            // A SQLException with a positive error code is shown as a plain warning holding its
            // message; a code of 0 or below, and every other exception, gets the full exception
            // dialog with the prefixed message.
            if (e instanceof SQLException)
            {
                if (((SQLException) e).getErrorCode() > 0)
                {
                    SimpleMessageDialog.openWarning(getShell(), message);
                }
                else
                {
                    ExceptionDialog.showException(getShell(),
                        Messages.getMessage("console.dialog.dump.error.dump_error") + StringUtil.LINE_SEPARATOR + message, e);
                }
            }
            else
            {
                ExceptionDialog.showException(getShell(), Messages.getMessage("console.dialog.dump.error.dump_error") + StringUtil.LINE_SEPARATOR
                        + message, e);
            }
        }
    }
    
    /**
     * Runs the restore that checkField built, so checkField must have succeeded first. Every
     * Throwable, errors included, is rethrown as an OSGi ServiceException with an empty message
     * and the original as its cause.
     */
    protected void service()
    {
        try
        {
            backupRestoreService.restoreBackupset(dcrIni, dfsIni,restore,false,rmanConfigure,null);
        }
        catch (Throwable e)
        {
            throw new ServiceException("", e);
        }
    }

    /**
     * Checks the fields, runs the restore and closes the dialog only on success. When a check
     * fails, checkField has already shown its own error, and nothing runs; when the service fails,
     * the dialog stays open with its inputs so the user can correct them and try again.
     */
    protected void okPressed()
    {
        //检查页面信息
        if(checkField())
        {
            //执行服务
            Throwable t=doService();
            if (t != null)
            {
                String message = "";
                // Walking the cause chain strips wrappers such as the ServiceException built in
                // service(), whose own message is empty.
                while (t.getCause() != null)
                {
                    t = t.getCause();
                }
                message = t.getMessage();
                // Uses the same error-code rule as genMappedFile: a positive SQL error code gives
                // a warning, anything else the exception dialog.
                if (t instanceof SQLException)
                {
                    if (((SQLException) t).getErrorCode() > 0)
                    {
                        SimpleMessageDialog.openWarning(getShell(), message);
                    }
                    else
                    {
                        ExceptionDialog.showException(getShell(), Messages.getMessage("error.restore_error") + StringUtil.LINE_SEPARATOR
                                + message, t);
                    }
                }
                else
                {
                    ExceptionDialog.showException(getShell(),
                        Messages.getMessage("error.restore_error") + StringUtil.LINE_SEPARATOR + message, t);
                }
            }
            else
            {
                SimpleMessageDialog.openInformation(getShell(),Messages.getMessage("message.restore.success"));
                // The dialog closes only after the success message has been shown.
                super.okPressed();
            }
        }
    }
    
    /**
     * Maps the combo index to a level of index plus one: 0 gives 1, 1 gives 2 and 2 gives 3. Every
     * other index, including -1 when no item is selected, gives -1.
     */
    private int getOverwriteLevelFromComboIndex(int index)
    {
        switch (index)
        {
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
     * Builds a new Restore2 on every call, so values from an earlier failed attempt never carry
     * over. It reads the form of the current range, then the shared advance options, then the
     * archive mode and overwrite level, then the thread count and WITH CHECK. Each failed check
     * shows an error, focuses the widget concerned and returns false, leaving restore partly
     * filled.
     */
    private boolean checkField()
    {
        restore=new Restore2();
        restore.setRange(range);
        if (range.equals("database"))
        {
            String value = dbBackupsetPathText.getText();
            if (StringUtil.isEmpty(value))
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
                this.dbBackupsetPathText.forceFocus();
                return false;
            }
            restore.setBaksetPath(value);
            
            // 1 means the ini destination and 2 the database directory; it stays 0 only if neither
            // radio is selected.
            int destType=0;
            if(this.toDbIniButton.getSelection())
            {
                destType=1;
                value=iniPathCombo.getText().trim();
                if(StringUtil.isEmpty(value))
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.isempty"));
                    this.iniPathCombo.forceFocus();
                    return false;
                }
                // The trimmed path must exist on the local file system.
                File iniFile = new File(value);
                if(!iniFile.exists())
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.noexist"));
                    this.iniPathCombo.forceFocus();
                    return false;
                }
                restore.setIniPath(value);
                restore.setReuseDmIni(this.reuseDmIniButton.getSelection());
                restore.setRenameTo(this.renameToText.getText());
                restore.setOverwriteDbPath(this.overwriteDbPathButton1.getSelection());
                restore.setForce(this.forceButton.getSelection());
            }
            else if(this.toDbDirButton.getSelection())
            {
                destType=2;
                value=this.dbPathText.getText().trim();
                if(StringUtil.isEmpty(value))
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.dbpath.isempty"));
                    this.dbPathText.forceFocus();
                    return false;
                }
                // The database directory must already exist locally.
                File iniFile = new File(value);
                if(!iniFile.exists())
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.dbpath.noexist"));
                    this.dbPathText.forceFocus();
                    return false;
                }
                restore.setDbPath(value);
                restore.setOverwriteDbPath(this.overwriteDbPathButton.getSelection());
            }
            restore.setDestType(destType);
        }
        else if(range.equals("archive"))
        {
            String value=archBackupsetPathText.getText();
            if (StringUtil.isEmpty(value))
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
                this.archBackupsetPathText.forceFocus();
                return false;
            }
            restore.setBaksetPath(value);
            // Restoring archives into a database sets the ini path and clears archDir; restoring
            // into a directory does the reverse, so the unused destination is always cleared.
            if(this.toDbButton.getSelection())
            {
                value=toIniPathCombo.getText();
                if(StringUtil.isEmpty(value))
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.isempty"));
                    this.toIniPathCombo.forceFocus();
                    return false;
                }
                File iniFile = new File(value);
                if (!iniFile.exists())
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.noexist"));
                    this.toIniPathCombo.forceFocus();
                    return false;
                }
                restore.setIniPath(value);
                restore.setArchDir(null);
            }
            else if(this.toArchButton.getSelection())
            {
                value=this.archPathText.getText();
                if(StringUtil.isEmpty(value))
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.archpath.isempty"));
                    this.archPathText.forceFocus();
                    return false;
                }
                restore.setArchDir(value);
                restore.setIniPath(null);
            }
        }
        else if (range.equals("tablespace"))
        {
            String value = tsBackupsetPathText.getText();
            if (StringUtil.isEmpty(value))
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.backupsetdir.isempty"));
                this.tsBackupsetPathText.forceFocus();
                return false;
            }
            restore.setBaksetPath(value);
            
            
            value = tsIniPathCombo.getText().trim();
            if (StringUtil.isEmpty(value))
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.isempty"));
                this.tsIniPathCombo.forceFocus();
                return false;
            }
            File iniFile = new File(value);
            if (!iniFile.exists())
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.inipath.noexist"));
                this.tsIniPathCombo.forceFocus();
                return false;
            }
            restore.setIniPath(value);
            
            // Because the combo is read-only, an empty name means the backup set yielded no data
            // files; selectPage(0) brings the user back to the general page, where the combo is.
            String tsName=this.tsNameCombo.getText();
            if(StringUtil.isEmpty(tsName))
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_ts_name_empty"));
                this.selectPage(0);
                this.tsNameCombo.forceFocus();
                return false;
            }
            restore.setTsName(tsName);
            
            // Only checked rows are sent. For example, with three rows and rows 1 and 3 checked, a
            // list of two files is sent; ticking the box but unchecking every row is refused. With
            // the box unticked, null is sent.
            if(datafileButton.isEnabled()&&datafileButton.getSelection())
            {
                ArrayList<BackupFileInfo_dataFile> datafileList=new ArrayList<>();
                for(int i=0;i<datafileTv.getElementCount();i++)
                {
                    if(datafileTv.isChecked(i))
                    {
                        datafileList.add((BackupFileInfo_dataFile) datafileTv.getElement(i));
                    }
                }
                if(datafileList.size()==0)
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_restorefile_empty"));
                    this.datafileTv.getTable().forceFocus();
                    return false;
                }
                restore.setDataFiles(datafileList);
            }
            else
            {
                restore.setDataFiles(null);
            }
        }
        
        // Index 1 gives "tape"; index 0, or -1 with nothing selected, gives "disk".
        String diskType="disk";
        if(deviceTypeCombo.getSelectionIndex()==1)
        {
            diskType="tape";
        }
        restore.setDeviceType(diskType);
        restore.setDeviceParas(this.deviceParaText.getText().trim());
        
        // The password is stored as typed, as the backup dialog stores it.
        String passwordStr=passwordText.getText();
        restore.setEncryptPassword(passwordStr);
        restore.setEncryptCipher(encCipherCombo.getText());
        
        // The enabled state set by rangeChanged decides whether search paths and a mapped file are
        // sent; only the archive range disables the list.
        if(basePathList.isEnabled())
        {
            if(basePathList.getItems()!=null)
            {
                // Quotes each path and joins them with commas: "/a" and "/b" give '/a','/b'. With
                // no items the loop never runs and an empty string is stored.
                StringBuffer baseSearchPath=new StringBuffer();
                for(int i = 0;i<basePathList.getItemCount();i++)
                {
                    baseSearchPath.append("'"+basePathList.getItems()[i]+"'");
                    if(i!= basePathList.getItemCount()-1)
                        baseSearchPath.append(",");
                }
                restore.setBaseSearchPath(baseSearchPath.toString());
            }
            else
            {
                restore.setBaseSearchPath(null);
            }
            // The .txt suffix rule of the edit and generate buttons, so the file they made is used.
            String mappedFile = mappedFileText.getText();
            restore.setMappedFile(StringUtil.isEmpty(mappedFile) || mappedFile.toUpperCase().endsWith(".TXT") ? mappedFile : mappedFile + ".txt");
        }
        else
        {
            restore.setBaseSearchPath(null);
            restore.setMappedFile(null);
        }
        // The archive mode and overwrite level are read only for an archive restore.
        if(range.equals("archive"))
        {
            if (archAllButton.getSelection())
            {
                restore.setArchBakType(1);
            }
            else if (archLsnButton.getSelection())
            {
                // At least one of from or until must be ticked, and each ticked bound needs text;
                // either bound may be given alone.
                if (!lsnFromButton.getSelection() && !lsnUntilButton.getSelection())
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn"));
                    lsnFromButton.forceFocus();
                    // These fields sit on the general page, so the dialog switches back to it when
                    // they are missing.
                    this.selectPage(0);
                    return false;
                }
                if (lsnFromButton.getSelection())
                {
                    if (StringUtil.isEmpty(lsnFromText.getText()))
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_from"));
                        lsnFromText.forceFocus();
                        this.selectPage(0);
                        return false;
                    }
                    restore.setArchFrom(lsnFromText.getText());
                }
                if (lsnUntilButton.getSelection())
                {
                    if (StringUtil.isEmpty(lsnUntilText.getText()))
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_lsn_until"));
                        lsnUntilText.forceFocus();
                        this.selectPage(0);
                        return false;
                    }
                    restore.setArchUntil(lsnUntilText.getText());
                }
                restore.setArchBakType(2);
            }
            else
            {
                if (!timeFromButton.getSelection() && !timeUntilButton.getSelection())
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time"));
                    timeFromButton.forceFocus();
                    this.selectPage(0);
                    return false;
                }
                if (timeFromButton.getSelection())
                {
                    if (StringUtil.isEmpty(timeFromText.getText()))
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_from"));
                        timeFromText.forceFocus();
                        this.selectPage(0);
                        return false;
                    }
                    restore.setArchFrom(timeFromText.getText());
                }
                if (timeUntilButton.getSelection())
                {
                    if (StringUtil.isEmpty(timeUntilText.getText()))
                    {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.backup_dialog.error.arch_bak_no_time_until"));
                        timeUntilText.forceFocus();
                        this.selectPage(0);
                        return false;
                    }
                    restore.setArchUntil(timeUntilText.getText());
                }
                // The mode codes are 1 for all, 2 for an LSN range and 3 for a time range.
                restore.setArchBakType(3);
            }
            restore.setOverwriteLevel(getOverwriteLevelFromComboIndex(overwriteCombo.getSelectionIndex()));
        }
        
        // Empty text sends -1. Otherwise the text must parse as an int from 1 to 64: "8" gives 8,
        // and "0" or "65" are refused. "x", or a number beyond the int range, throws
        // NumberFormatException, which is caught and reported with the same range message.
        String value=taskThreadsText.getControl().getText();
        if(StringUtil.isEmpty(value))
        {
            restore.setTaskThread(-1);
        }
        else
        {
            int taskThread=-1;
            try
            {
                taskThread=Integer.parseInt(value);
                if(taskThread<1||taskThread>64)
                {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.taskthread.range"));
                    taskThreadsText.getControl().forceFocus();
                    return false;
                }
            }
            catch(Exception e)
            {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.restore.taskthread.range"));
                taskThreadsText.getControl().forceFocus();
                return false;
            }
            restore.setTaskThread(taskThread);
        }
        // WITH CHECK is sent for every range.
        restore.setWithCheck(withCheckButton.getSelection());
        
        return true;
    }
}
