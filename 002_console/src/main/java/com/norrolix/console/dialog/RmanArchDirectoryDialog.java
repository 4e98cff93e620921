/*
 * Edits a single archive directory entry. The text box is prefilled from the RmanArchDirectory
 * given to the constructor, and a browse button fills it from a native directory chooser. When OK
 * is pressed, checkfields builds a new RmanArchDirectory from the text and leaves the original
 * object unchanged; getRmanArchDirectory hands that new object back.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.RmanArchDirectory;

import org.eclipse.swt.SWT;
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

public class RmanArchDirectoryDialog extends AbstractDialog {
    private Text directoryText;

    /**
     * Stays null when the dialog is cancelled or when OK is pressed with empty text, so callers
     * must handle a null result.
     */
    private RmanArchDirectory rmanArchDir;

    /**
     * Read only to prefill the text box and never modified.
     */
    private RmanArchDirectory orgRmanArchDir;

    /**
     * Create the dialog.
     * 
     * @param parent
     * @param orgRmanArchDir
     */
    public RmanArchDirectoryDialog(Shell parent, RmanArchDirectory orgRmanArchDir) {
        super(parent);
        this.orgRmanArchDir = orgRmanArchDir;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        gridLayout.numColumns = 3;
        Label label = new Label(rootContainer, SWT.NONE);
        label.setText(Messages.getMessage("console.dialog.rmanarchdir.label.dir"));
        directoryText = new Text(rootContainer, SWT.BORDER);
        directoryText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // A null original, or one with an empty directory, leaves the text box blank.
        if (orgRmanArchDir != null && StringUtil.isNotEmpty(orgRmanArchDir.getDir())) {
            directoryText.setText(orgRmanArchDir.getDir());
        }
        Button browsePathBtn = new Button(rootContainer, SWT.PUSH);
        browsePathBtn.setText(Messages.getMessage("console.dialog.rmanarchdir.button.dir.wr"));
        browsePathBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String newPath = directoryDialog.open();
                // Ignores a cancelled chooser, which returns null.
                if (StringUtil.isNotEmpty(newPath)) {
                    directoryText.setText(newPath);
                }
            }
        });
        return rootContainer;
    }

    @Override
    protected void okPressed() {
        if (checkfields()) {
            super.okPressed();
        }
    }

    /**
     * Always returns true, so OK always closes the dialog; empty text simply gives no result
     * object.
     */
    protected boolean checkfields() {
        if (StringUtil.isNotEmpty(directoryText.getText())) {
            // A new instance is created on each call, so pressing OK replaces any earlier result
            // instead of updating it.
            rmanArchDir = new RmanArchDirectory();
            rmanArchDir.setDir(directoryText.getText());
        }
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("console.dialog.rmanarchdir.title"));
        SWTUtility.centerShell(newShell);
    }

    public RmanArchDirectory getRmanArchDirectory() {
        return rmanArchDir;
    }
}
