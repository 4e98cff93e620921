/*
 * Lets the user browse a remote site's file system, with a directory tree on the left and a file
 * table on the right, and returns the chosen path. Both viewers receive the read-only path field
 * and write the current selection into it. A modify listener copies each change into pathString,
 * which getRemoteFilePath returns after the dialog closes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.remote.model.RemoteFile;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.view.table.RemoteFileTableViewer;
import com.norrolix.console.view.tree.RemoteDirTreeViewer;
import com.norrolix.console.view.tree.node.RemoteFileNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectRemoteFileDialog extends AbstractDialog {

	private Text pathText = null;
	/**
	 * Mirrors pathText so the value can still be read after the widgets are disposed. It stays
	 * null until the field first changes.
	 */
	private String pathString = null;

	private MppSiteConfig mppSiteConfig = null;

	public SelectRemoteFileDialog(Shell parent, MppSiteConfig mppSiteConfig) {
		super(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
		this.mppSiteConfig = mppSiteConfig;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(800, 450);
		// The title includes the site's IP, so mppSiteConfig must be non-null by the time the
		// shell is configured.
		newShell.setText(Messages.getMessage("console.dialog.select_remote_file.title", new Object[]{mppSiteConfig.getIp()}));
	}

	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout)topComp.getLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		
		Label pathLabel = new Label(topComp, SWT.NONE);
		pathLabel.setText(Messages.getMessage("console.dialog.select_remote_file.text.path"));
		
		pathText = new Text(topComp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Fires whenever either viewer writes a path into the read-only field.
				pathString = pathText.getText();
			}
		});
		
		SashForm sashForm = new SashForm(topComp, SWT.HORIZONTAL | SWT.SINGLE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		RemoteDirTreeViewer remoteDirTreeViewer = new RemoteDirTreeViewer(sashForm);
		
		RemoteFile remoteFile = new RemoteFile();
		remoteFile.setName("/");
		remoteFile.setFullPath("/");
		remoteFile.setType(2);

		// The root's children are loaded as a single node that wraps the same "/" RemoteFile, with
		// the root as its parent.
		RemoteFileNode rootNode = new RemoteFileNode(remoteFile, mppSiteConfig) {
			protected void loadChildren() {
				addChild(new RemoteFileNode(this, (RemoteFile)nodeObject, SelectRemoteFileDialog.this.mppSiteConfig));
			}
		};
		remoteDirTreeViewer.setRoot(rootNode);
		remoteDirTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		RemoteFileTableViewer remoteFileTableViewer = new RemoteFileTableViewer(sashForm);
		remoteFileTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// Links the tree to the table, and gives both viewers the path field so either can update
		// it.
		remoteDirTreeViewer.setRemoteFileTableViewer(remoteFileTableViewer);

		remoteDirTreeViewer.setPathText(pathText);
		remoteFileTableViewer.setPathText(pathText);

		// Splits the width 3:7, about 30% for the tree and 70% for the file table.
		sashForm.setWeights(new int[]{3, 7});
		
		return topComp;
	}
	
	/**
	 * Returns an empty string when no path was ever set, including when the dialog was cancelled
	 * before anything was selected.
	 */
	public String getRemoteFilePath() {
		if (pathString == null)
			return "";

		return pathString;
	}
}
