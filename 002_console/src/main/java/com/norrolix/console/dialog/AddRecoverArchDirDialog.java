/*
 * Shows a dialog where the user builds a list of remote archive directories, chosen through
 * RemoteDirectoryDialog, and returns them in a new RecoverArchDir as one comma-separated string
 * with each entry in single quotes. An existing RecoverArchDir passed to the constructor only
 * seeds the list: createDialogArea splits its string and removes the quotes. okPressed rejects an
 * empty list, joins the entries back into the quoted form and keeps the result for
 * getRecoverArchDir. The optional MppSiteConfig is passed to each directory browse.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.RecoverArchDir;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.console.resource.image.Images;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class AddRecoverArchDirDialog extends AbstractDialog {
	private Button addButton;
	private Button delButton;
	private List pathList;
	private RecoverArchDir recoverArchDir;
	/**
	 * Read only to fill the list when the dialog area is built. It is never changed here.
	 */
	private RecoverArchDir oldRecoverArchDir;

	/**
	 * Passed to RemoteDirectoryDialog. It stays null when the two-argument constructor is used.
	 */
	private MppSiteConfig mppSiteConfig = null;

	public AddRecoverArchDirDialog(Shell parent, RecoverArchDir recoverArchDir) {
		super(parent, SWT.RESIZE | SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		oldRecoverArchDir = recoverArchDir;
	}

	public AddRecoverArchDirDialog(Shell parent, RecoverArchDir recoverArchDir, MppSiteConfig mppSiteConfig) {
		this(parent, recoverArchDir);
		this.mppSiteConfig = mppSiteConfig;
	}

	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) topComp.getLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;

		Label basePathLabel = new Label(topComp, SWT.NONE);
		basePathLabel.setText(Messages.getMessage("console.dialog.addrecoverarchdir.label.archdir"));

		pathList = new List(topComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		pathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		pathList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete is usable only while at least one path is selected.
				delButton.setEnabled(pathList.getSelectionCount() > 0);
			}
		});

		Composite btnComp = new Composite(topComp, SWT.NONE);
		GridLayout btnLayout = new GridLayout(1, false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);
		addButton = new Button(btnComp, SWT.PUSH);
		addButton.setText(Messages.getMessage("action.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, mppSiteConfig);
				if (directoryDialog.open() == Window.OK) {
					String path = directoryDialog.getDirectory();
					// A null directory from the chooser is ignored even after OK.
					if (path == null) {
						return;
					}
					boolean isExist = false;
					// Paths are compared as exact strings, so the same path cannot be listed
					// twice. A match shows a warning and skips the add.
					for (String item : pathList.getItems()) {
						if (item.equals(path)) {
							isExist = true;
							SimpleMessageDialog.openWarning(getShell(),
									Messages.getMessage("backup.error.directory.exist"));
							break;
						}
					}
					if (!isExist) {
						pathList.add(path);
					}
				}
			}
		});

		delButton = new Button(btnComp, SWT.PUSH);
		delButton.setText(Messages.getMessage("action.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] paths = pathList.getSelection();
				if (paths == null || paths.length == 0) { // empty
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				// List.remove(String) removes the first equal item. Adding blocks duplicates, so
				// that item is the selected one.
				for (String path : paths) {
					pathList.remove(path);
				}
				// Selecting the first remaining item keeps the delete button meaningful. When none
				// are left, delete is disabled.
				if (pathList.getItemCount() > 0) {
					pathList.select(0);
				} else {
					delButton.setEnabled(false);
				}
			}
		});
		// Stays disabled until a selection event enables it.
		delButton.setEnabled(false);
		if (oldRecoverArchDir != null) {
			// Reverses the format okPressed writes. For example, "'/a','/b'" splits into "'/a'"
			// and "'/b'", and stripping the quotes gives /a and /b. Entries without a quote at
			// both ends are kept as they are.
			String[] archDirs = oldRecoverArchDir.getArchdirList().split(",");
			java.util.List<String> archDirList = new ArrayList<>();
			for (String archDir : archDirs) {
				if (archDir.startsWith("'") && archDir.endsWith("'")) {
					archDirList.add(archDir.substring(1, archDir.length() - 1));
				} else {
					archDirList.add(archDir);
				}
			}
			pathList.setItems(archDirList.toArray(new String[0]));
		}
		return topComp;
	}

	protected void okPressed() {
		// Created before validation, so after a rejected press getRecoverArchDir returns an object
		// whose list was not set here.
		recoverArchDir = new RecoverArchDir();
		// check values
		if (pathList.getItemCount() == 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("console.dialog.addrecoverarchdir.archdir.isempty"));
			pathList.forceFocus();
			return;
		}
		String path = "";
		// Wraps each item in single quotes and puts commas only between items, so /a and /b give
		// "'/a','/b'" with no trailing comma.
		for (int i = 0; i < pathList.getItemCount(); i++) {
			path += "'" + pathList.getItems()[i] + "'";
			if (i != (pathList.getItemCount() - 1)) {
				path += ",";
			}
		}
		recoverArchDir.setArchdirList(path);
		super.okPressed();
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getMessage("console.dialog.addrecoverarchdir.title"));
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.FILE));
		// Fixed starting size. The SWT.RESIZE style passed in the constructor lets the user change
		// it.
		newShell.setSize(550, 350);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddRecoverArchdir");
	}

	/**
	 * Returns null until okPressed has run at least once.
	 */
	public RecoverArchDir getRecoverArchDir() {
		return recoverArchDir;
	}
}
