/*
 * Collects the path of an .ini file and runs an archive repair through BackupRestoreService, using
 * the RmanConfigure and the two ini paths fixed at construction. okPressed checks the typed path,
 * stores it in the iniPath field, then calls doService; service reads that field, so the store
 * must come first. On failure the root cause is reported and the dialog stays open. On success an
 * information message is shown and the dialog closes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

public class RepairDialog extends AbstractDialog {
    
    private Text initPathText;  
    
    /**
     * Assigned only in okPressed after both checks pass; service depends on it being set before
     * doService runs.
     */
    private String iniPath;
    
    private RmanConfigure rmanConfigure;
    
    private String dcrIni;
    
    private String dfsIni;
    
    public RepairDialog(Shell parentShell, RmanConfigure rmanConfigure, String dcrIni, String dfsIni) {
        // The RESIZE style lets the user change the window from its fixed starting size.
        super(parentShell,SWT.DIALOG_TRIM |SWT.RESIZE);
        this.rmanConfigure = rmanConfigure;
        this.dcrIni = dcrIni;
        this.dfsIni = dfsIni;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        
        // The starting window size depends on SystemUtil.CURRENT_OS: 450 by 150 when it equals 1,
        // and 450 by 180 otherwise.
        if (SystemUtil.CURRENT_OS == 1) {
            newShell.setSize(450, 150);
        }else{
            newShell.setSize(450, 180);
        }
        
        newShell.setText(Messages.getMessage("console.dialog.repair.title"));
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell,
                "com.norrolix.console.Repair");
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) rootContainer.getLayout();
        layout.numColumns = 3;
        
        final Label initPathlabel = new Label(rootContainer, SWT.NONE);
        initPathlabel.setText(Messages.getMessage("dialog.addinstance.label.inipath"));
        initPathText=new Text(rootContainer, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 300;
        initPathText.setLayoutData(gridData);
        
        final Button browseButton = new Button(rootContainer, SWT.PUSH);
        browseButton.setText(Messages.getMessage("file.browse"));
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
                // Browsing starts in the DM_HOME folder with a trailing separator and shows only
                // *.ini files.
                fileDialog.setFilterPath(new StringBuilder(String.valueOf(Globals.DM_HOME)).append(File.separator).toString());
                fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini") });
                fileDialog.setFilterExtensions(new String[] { "*.ini" });
                String fileName = fileDialog.open();
                // null means the chooser was cancelled, and the text box is then left unchanged.
                if (fileName != null) {
                    initPathText.setText(fileName);
                }
            }
        });
        setButtonLayoutData(browseButton);
        
        initPathText.setFocus();
        return rootContainer;
    }
    
    /**
     * Every throwable from the repair, checked or not, is wrapped in a ServiceException with an
     * empty message, so the real error is reachable only through the cause chain that okPressed
     * unwraps.
     */
    protected void service() {
        try {
            BackupRestoreService backupRestoreService= new BackupRestoreService();
            backupRestoreService.repairArch(dcrIni,dfsIni,iniPath,false,rmanConfigure,null);
        } catch (Throwable e) {
            throw new ServiceException("",e);
        }
    }
      
    @Override
    protected void okPressed() {   
        // This local variable shadows the field; the field is assigned only after both checks
        // pass.
        String iniPath=initPathText.getText().trim();
        if (StringUtil.isEmpty(iniPath)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] { iniPath }),null);
            return;
        }
        File dir = new File(iniPath);
        // Relative paths such as "conf/dm.ini" fail here, so only absolute paths reach the repair.
        if (!dir.isAbsolute()) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null);
            return;
        }  
        
        this.iniPath = iniPath;
        
        Throwable t = doService();
        if (t != null) {
            String message = "";
            // Walks to the innermost cause so the user sees the root message rather than the
            // wrapper's empty one.
            while (t.getCause() != null) {
                t = t.getCause();
            }
            message = t.getMessage();
            if (t instanceof SQLException) {
                SQLException sqlException = (SQLException) t;
                // A positive SQL error code is shown as a plain warning. A zero or negative code,
                // and every non-SQL error, gets the full exception dialog with the repair error
                // text as a prefix.
                if (sqlException.getErrorCode() > 0) {
                    SimpleMessageDialog.openWarning(getShell(), message);
                } else {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("console.error.repair_error")+ StringUtil.LINE_SEPARATOR + message, t);
                }
            } else {
                ExceptionDialog.showException(getShell(), Messages.getMessage("console.error.repair_error")+ StringUtil.LINE_SEPARATOR + message, t);
            }
        } else {
            // 提示成功
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("console.message.repair.success"));
            // The dialog closes only after success; every failure path returns with it still open
            // so the user can correct the path.
            super.okPressed();
        }
  
    }

    
}
