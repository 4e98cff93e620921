/*
 * Picks an existing ini file or creates a new one, depending on the isNew flag. In new mode the
 * user chooses a directory and one of two fixed file names, and OK creates that empty file.
 * Otherwise the user chooses a file that must already exist. In both modes the name must be
 * dmwatch.ini or dmwmon.ini, ignoring case, and the full path must be absolute. okPressed stores
 * the resulting path and name, which callers read through getIniFile and getIniFileName once the
 * dialog closes with OK.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DWConfigDialog extends AbstractDialog {

	public DWConfigDialog(Shell parentShell, boolean isNew) {
		super(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE);
		this.isNew = isNew;
	}

	private Text initPathText;
	private Combo fileNameCombo;
	private String iniFile;
	private String iniFileName;
	/**
	 * Set once in the constructor. It decides the label text, the kind of chooser, whether
	 * fileNameCombo exists and which help context is used.
	 */
	private boolean isNew;

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (SystemUtil.CURRENT_OS == 1)
			newShell.setSize(450, 150);
		else
			newShell.setSize(450, 180);
		newShell.setText(Messages.getMessage("dialog.dwconfig.title")); //$NON-NLS-1$
		SWTUtility.centerShell(newShell);
		if (isNew)
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.NewWatchConfig");
		else
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddWatchConfig");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		GridLayout layout = (GridLayout) rootContainer.getLayout();
		layout.numColumns = 3;

		Label initPathlabel = new Label(rootContainer, SWT.NONE);
		if (isNew)
			initPathlabel.setText(Messages.getMessage("dialog.dwconfig.label.inifile.dir")); //$NON-NLS-1$
		else
			initPathlabel.setText(Messages.getMessage("dialog.dwconfig.label.inifile")); //$NON-NLS-1$
		initPathText = new Text(rootContainer, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		initPathText.setLayoutData(gridData);

		Button browseButton = new Button(rootContainer, SWT.PUSH);
		browseButton.setText(Messages.getMessage("file.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// DM_HOME is read as a JVM system property, not an environment variable, and is
				// used as the chooser's starting directory.
				String dmHome = System.getProperty("DM_HOME");
				String defaultDir = dmHome;
				if (isNew) {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setFilterPath(defaultDir);
					directoryDialog.setMessage(Messages.getMessage("dialog.dwconfig.dirdialog.title"));
					String filePath = directoryDialog.open();
					if (filePath != null)
						initPathText.setText(filePath);
				} else {
					FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
					fileDialog.setFilterPath(defaultDir);
					fileDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.ini"),
					        Messages.getMessage("file.filter.all") });
					// The second filter, *.*;*, lists every file, including names without an
					// extension.
					fileDialog.setFilterExtensions(new String[] { "*.ini", "*.*;*" });
					String fileName = fileDialog.open();
					if (fileName != null) {
						initPathText.setText(fileName);
					}
				}
			}
		});
		setButtonLayoutData(browseButton);

		// fileNameCombo is created only in new mode, and okPressed reads it only when isNew is
		// true.
		if (isNew) {
			Label namelabel = new Label(rootContainer, SWT.NONE);
			namelabel.setText(Messages.getMessage("dialog.dwconfig.label.filename")); //$NON-NLS-1$
			fileNameCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = 300;
			fileNameCombo.setLayoutData(gridData);
			fileNameCombo.add("dmwatch.ini");
			fileNameCombo.add("dmwmon.ini");
			fileNameCombo.select(0);
		}

		initPathText.setFocus();

		return rootContainer;
	}

	protected void okPressed() {
		String iniPath = initPathText.getText();
		if (StringUtil.isEmpty(iniPath)) {
			// A blank path is reported with the file-not-found message, formatted with the blank
			// path itself.
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] { iniPath }), null); //$NON-NLS-1$
			return;
		}
		if (isNew) {
			String name = fileNameCombo.getText();
			if (StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.dwconfig.error.filename.isempty"),
				        null);
				return;
			}
			// Joins the directory and name with the platform separator, then replaces each run of
			// four forward slashes with one. For example, /opt/dm and dmwatch.ini give
			// /opt/dm/dmwatch.ini.
			iniFile = new StringBuilder(iniPath).append(File.separator).append(name).toString();
			iniFile = iniFile.replaceAll("////", "/");
			iniFileName = name;
		} else {
			iniFile = iniPath;
			// Keeps the text after the last platform separator, or the whole path if there is
			// none. On Windows, C:\dm\DMWATCH.INI gives DMWATCH.INI, which the next check accepts
			// because it ignores case.
			iniFileName = iniFile.substring(iniFile.lastIndexOf(File.separator) + 1);
		}
		// In new mode the read-only combo always supplies one of these names, so this test only
		// rejects files chosen in the other mode.
		if (!iniFileName.equalsIgnoreCase("dmwatch.ini") && !iniFileName.equalsIgnoreCase("dmwmon.ini")) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.dwconfig.error.dwfile.valid"), null); //$NON-NLS-1$
			return;
		}

		File dir = new File(iniFile);
		// Relative paths such as conf/dmwatch.ini are rejected in both modes.
		if (!dir.isAbsolute()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null); //$NON-NLS-1$
			return;
		}
		if (isNew) {
			// New mode refuses to overwrite. If createNewFile returns false or throws, for
			// instance because the directory does not exist, the failure message is shown and the
			// dialog stays open.
			if (dir.exists()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.exist"), null); //$NON-NLS-1$
				return;
			}
			try {
				if (dir.createNewFile())
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("success.file.new"));
				else {
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("fail.file.new"));
					return;
				}
			} catch (IOException e) {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("fail.file.new"));
				return;
			}
		} else {
			if (!dir.exists()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] { dir }), null); //$NON-NLS-1$
				return;
			}
		}
		// Reached only when every check has passed. After an earlier return, iniFile and
		// iniFileName may already hold values from that failed attempt.
		super.okPressed();
	}

	public String getIniFile() {
		return iniFile;
	}

	public String getIniFileName() {
		return iniFileName;
	}
}
