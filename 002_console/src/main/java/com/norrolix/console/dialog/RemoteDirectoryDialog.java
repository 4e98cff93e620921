/*
 * Lets the user pick a directory path. When an MppSiteConfig is supplied, browsing goes through
 * SelectRemoteFileDialog on the remote site; otherwise it uses a native local DirectoryDialog. The
 * chosen or typed path is copied into the directory field by the browse handler and by a modify
 * listener on the text box, so getDirectory returns the latest text after the dialog closes. The
 * starting value passed to the constructor is shown in the text box only when it is not empty.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RemoteDirectoryDialog extends AbstractDialog {
    private Text directoryText;
    /**
     * Holds the current path. It starts as the constructor value, is overwritten on every edit or
     * accepted browse, and is what getDirectory returns.
     */
    private String directory;
    /**
     * When null, browsing falls back to the local directory chooser; when non-null, the remote
     * file chooser is used instead.
     */
    private MppSiteConfig mppSiteConfig = null;

    public RemoteDirectoryDialog(Shell parent, String directory,
                                 MppSiteConfig mppSiteConfig) {
        super(parent);
        this.mppSiteConfig = mppSiteConfig;
        this.directory = directory;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrolix.common.gui.dialog.AbstractDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        // Three columns put the label, the stretching text box and the browse button on one row.
        gridLayout.numColumns = 3;
        Label label = new Label(rootContainer, SWT.NONE);
        label.setText(Messages
                .getMessage("console.dialog.remoteDirectory.label.directory"));
        directoryText = new Text(rootContainer, SWT.BORDER);
        directoryText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
                false));
        if (StringUtil.isNotEmpty(directory)) {
            directoryText.setText(directory);
        }
        Button browsePathBtn = new Button(rootContainer, SWT.PUSH);
        browsePathBtn.setText(Messages
                .getMessage("console.dialog.remoteDirectory.btn.browsePath"));
        browsePathBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                if (mppSiteConfig != null) {
                    SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(
                            getShell(), mppSiteConfig);
                    if (fileDialog.open() == IDialogConstants.OK_ID) {
                        String newPath = fileDialog.getRemoteFilePath();
                        // 文件或者目录路径的字节数不能超过最大的字节长度
                        if (newPath.getBytes().length > 256) {
                            // Byte length uses the platform default charset, so a path of 100
                            // characters that each encode to three bytes (300 bytes) is rejected
                            // although it has fewer than 256 characters. The text box then keeps
                            // its previous value.
                            SimpleMessageDialog.openError(getShell(), Messages
                                    .getMessage("error.iniPath.length"));
                            return;
                        }

                        directoryText.setText(newPath);
                        directory = newPath;
                    }
                } else {
                    DirectoryDialog directoryDialog = new DirectoryDialog(
                            getShell());
                    String newPath = directoryDialog.open();
                    // A cancelled native chooser returns null, which this check skips, so the text
                    // keeps its old value.
                    if (StringUtil.isNotEmpty(newPath)) {
                        directoryText.setText(newPath);
                        directory = newPath;
                    }
                }
            }
        });
        // Keeps the field in step with manual typing. Because setText also fires this listener,
        // browse results reach the field by both routes.
        directoryText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                directory = directoryText.getText();
            }

        });

        return rootContainer;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrolix.common.gui.dialog.AbstractDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell
                .setText(Messages
                        .getMessage("console.dialog.remoteDirectory.title"));
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell,
                "com.norrolix.console.RemoteDirectoryDialog");
    }

    /**
     * May return null or empty if the dialog was built with such a value and the user neither
     * typed nor browsed.
     */
    public String getDirectory() {
        return directory;
    }

}
