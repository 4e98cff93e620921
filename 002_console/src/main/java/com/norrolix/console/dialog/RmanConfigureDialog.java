/*
 * Edits an RMAN configuration in a single property page: device type and parameters, trace file,
 * backup-set directories, archive directories and a port. addPages builds the widgets and then
 * init copies the original configuration into them. The add, edit and delete buttons change the
 * backup-set list and the archive-directory table in place, and block duplicate directories. When
 * OK is pressed, checkFields reads every widget into a new RmanConfigure and validates the port.
 * The dialog closes only if that check passes, and getRmanConfigure then returns the new object
 * while the original is never written to.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.RmanArchDirectory;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RmanConfigureDialog extends AbstractPropertyDialog {

	private Text traceFileText;
	private Button enableTraceButton;
	private Combo defaultDeviceTypeCombo;
	private Text deviceParaText;
	private List backupsetDirList;
	private Button backupsetDirAddButton;
	private Button backupsetDirEditButton;
	private Button backupsetDirDelButton;

	private CommonTableViewer archDirTv;
	private Button archDirAddButton;
	private Button archDirEditButton;
	private Button archDirDelButton;

	/**
	 * Rebuilt from scratch on every OK press by checkFields. It stays null until the first press,
	 * and it keeps the fields already filled if validation fails partway.
	 */
	private RmanConfigure newRmanConfigure;
	/**
	 * Read only by init. The archive table starts out holding this configuration's own
	 * RmanArchDirectory objects, but edits replace entries instead of changing them.
	 */
	private RmanConfigure orgRmanConfigure;
	private Text apPortText;
	
	/**
	 * Only stores the configuration. The widgets are created later in addPages, where init
	 * dereferences this field, so it must not be null.
	 */
	public RmanConfigureDialog(Shell parentShell, RmanConfigure rmanConfigure) {
		this.orgRmanConfigure = rmanConfigure;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.ranConfigure.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.RmanConfigure");
	}

	/**
	 * Must run after addCommonPage, because it fills widgets that that method creates. The combo's
	 * item order (disk, then tape) is what checkFields relies on.
	 */
	private void init() {
		defaultDeviceTypeCombo.add(Messages.getMessage("console.dialog.rman.device.type.disk"));
		defaultDeviceTypeCombo.add(Messages.getMessage("console.dialog.rman.device.type.tape"));
		// An empty device type defaults to disk. A value other than disk or tape leaves no item
		// selected, and checkFields then saves "disk" because only index 1 maps to tape.
		if (StringUtil.isEmpty(this.orgRmanConfigure.getDeviceType())) {
			defaultDeviceTypeCombo.select(0);
		} else {
			if (StringUtil.equalsIgnoreCase(this.orgRmanConfigure.getDeviceType(), "disk")) {
				defaultDeviceTypeCombo.select(0);
			} else if (StringUtil.equalsIgnoreCase(this.orgRmanConfigure.getDeviceType(), "tape")) {
				defaultDeviceTypeCombo.select(1);
			}
		}
		if (StringUtil.isNotEmpty(this.orgRmanConfigure.getDeviceParams())) {
			deviceParaText.setText(this.orgRmanConfigure.getDeviceParams());
		}

		enableTraceButton.setSelection(this.orgRmanConfigure.isEnableTraceFile());
		
		if (StringUtil.isNotEmpty(this.orgRmanConfigure.getTraceFile())) {
			traceFileText.setText(this.orgRmanConfigure.getTraceFile());
		}

		if (StringUtil.isNotEmpty(this.orgRmanConfigure.getBackupsetDir())) {
			java.util.List<String> itemList = new ArrayList<String>();
			// entries are stored as 'dir1','dir2',...; strip the surrounding quotes
			for (String item : this.orgRmanConfigure.getBackupsetDir().split(",")) {
				// For example, "'/a','/b'" splits into "'/a'" and "'/b'", which become /a and /b.
				// An entry of two characters or fewer, such as '', is dropped.
				if (item.length() > 2) itemList.add(item.substring(1, item.length() - 1));
			}
			backupsetDirList.setItems(itemList.toArray(new String[0]));
		}
		
		if (this.orgRmanConfigure.getArchDirList() != null) {
			this.archDirTv.setElements(new String[]{Messages.getMessage("console.dialog.rmanarchdir.tv.dir")}, this.orgRmanConfigure.getArchDirList().toArray());
		} else {
			this.archDirTv.setElements(new String[]{Messages.getMessage("console.dialog.rmanarchdir.tv.dir")}, new RmanArchDirectory[0]);
		}
		
		// A port of zero or less counts as unset and is shown as an empty field.
		if (this.orgRmanConfigure.getApPort() > 0) {
			apPortText.setText(String.valueOf(this.orgRmanConfigure.getApPort()));
		} else {
			apPortText.setText("");
		}
	}

	/**
	 * Returns false after showing an error, which keeps the dialog open. Every field except the
	 * port is copied without checks.
	 */
	private boolean checkFields() {

		newRmanConfigure = new RmanConfigure();

		String defaultDiskType = "disk";
		// Index 1 is tape. Index 0, or no selection (-1), gives disk.
		if (defaultDeviceTypeCombo.getSelectionIndex() == 1) {
			defaultDiskType = "tape";
		}
		newRmanConfigure.setDeviceType(defaultDiskType);
		
		// The device parameters are trimmed, but the trace file path is stored exactly as typed.
		newRmanConfigure.setDeviceParams(deviceParaText.getText().trim());
		
		newRmanConfigure.setEnableTraceFile(enableTraceButton.getSelection());
		
		newRmanConfigure.setTraceFile(traceFileText.getText());
		
		// Rebuilds the quoted form that init parses. For example, /a and /b become "'/a','/b',",
		// and the substring drops the trailing comma. An empty list leaves backupsetDir unset.
		if (backupsetDirList.getItems() != null && backupsetDirList.getItemCount() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String item : backupsetDirList.getItems()) {
				sb.append(new StringBuilder("'").append(item).append("',").toString());
			}
			newRmanConfigure.setBackupsetDir(sb.substring(0, sb.length() - 1));
		}

		if (this.archDirTv.getElements() != null && this.archDirTv.getElementCount() > 0) {
			java.util.List<RmanArchDirectory> archList = new ArrayList<RmanArchDirectory>();
			// Each element is cast to RmanArchDirectory. init and the add and edit handlers only
			// put that type into the table.
			for (Object element : this.archDirTv.getElements()) {
				archList.add((RmanArchDirectory)element);
			}
			newRmanConfigure.setArchDirList(archList);
		}
		
		String apPortStr = apPortText.getText();
		// An empty field leaves the port unset. Values from 1024 to 65534 inclusive pass, so 8080
		// is accepted and 80 is rejected. Text that is not an int, or is too large for one, throws
		// NumberFormatException, which the catch reports with the same range message.
		if (StringUtil.isNotEmpty(apPortStr)) {
			int apPort = 0;
			try {
				apPort = Integer.parseInt(apPortStr);
				if (apPort < 1024 || apPort > 65534) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.rmanConfigure.check.apPort.range"));
					return false;
				} else {
					newRmanConfigure.setApPort(apPort);
				}
			} catch (Exception t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.rmanConfigure.check.apPort.range"), t);
				return false;
			}
		}
		
		return true;
	}

	public RmanConfigure getRmanConfigure() {
		return newRmanConfigure;
	}

	/**
	 * The order matters: the page and its widgets must exist before init fills them.
	 */
	protected void addPages() {
		addCommonPage();
		init();
	}

	private void addCommonPage() {
		
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		// Every row below spans five cells. Examples are label plus combo (1+4), checkbox (5),
		// label plus text plus browse button (1+3+1) and label plus list plus button column
		// (1+3+1).
		gridLayout.numColumns = 5;
		
		Label deviceTypeCombo = new Label(rootContainer, SWT.NONE);
		deviceTypeCombo.setText(Messages.getMessage("console.dialog.rman.label.devicetype"));
		defaultDeviceTypeCombo = new Combo(rootContainer, SWT.READ_ONLY);
		defaultDeviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
		
		Label defaultDeviceParaLabel = new Label(rootContainer, SWT.NONE);
		defaultDeviceParaLabel.setText(Messages.getMessage("console.dialog.rman.label.devicetparms"));
		deviceParaText = new Text(rootContainer, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
		
		enableTraceButton = new Button(rootContainer, SWT.CHECK);
		enableTraceButton.setText(Messages.getMessage("console.dialog.rman.button.enabletrace"));
		enableTraceButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 5, 1));
		
		Label traceLabel = new Label(rootContainer, SWT.NONE);
		traceLabel.setText(Messages.getMessage("console.dialog.rman.label.tracefile"));
		traceFileText = new Text(rootContainer, SWT.BORDER);
		traceFileText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		Button traceFileBrowserButton = new Button(rootContainer, SWT.NONE);
		traceFileBrowserButton.setText(Messages.getMessage("console.dialog.rman.button.tracefile.wr"));
		traceFileBrowserButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Picks a local file path. Cancel returns null, which leaves the text unchanged.
				FileDialog fileDilog = new FileDialog(getShell());
				String file = fileDilog.open();
				if (file != null) {
					traceFileText.setText(file);
				}
			}
		});
		
		Label defaultBacksetDirLabel = new Label(rootContainer, SWT.NONE);
		defaultBacksetDirLabel.setText(Messages.getMessage("console.dialog.rman.label.bakupsetdir"));
		backupsetDirList = new List(rootContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		backupsetDirList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		backupsetDirList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The edit and delete buttons follow whether anything is selected. They start
				// disabled.
				boolean enable = backupsetDirList.getSelectionCount() > 0;
				backupsetDirEditButton.setEnabled(enable);
				backupsetDirDelButton.setEnabled(enable);
			}
		});
		
		// This one-column composite stacks the buttons in the fifth cell next to the list. Its
		// zero margins keep them aligned with the list's top.
		Composite btnComp = new Composite(rootContainer, SWT.NONE);
		GridLayout btnLayout = new GridLayout(1, false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);
		
		backupsetDirAddButton = new Button(btnComp, SWT.PUSH);
		backupsetDirAddButton.setText(Messages.getMessage("console.dialog.rman.button.bakupsetdir.add"));
		backupsetDirAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, null);
				if (directoryDialog.open() == Dialog.OK) {
					String path = directoryDialog.getDirectory();
					if (path != null) {
						boolean isExist = false;
						// The duplicate check uses exact, case-sensitive equals. The archive
						// table, by contrast, compares without case.
						for(String item : backupsetDirList.getItems()) {
							if (item.equals(path)) {
								isExist = true;
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								break;
							}
						}

						if (!isExist) backupsetDirList.add(path);
					}
				}
			}
		});
		
		backupsetDirEditButton = new Button(btnComp, SWT.PUSH);
		backupsetDirEditButton.setText(Messages.getMessage("console.dialog.rman.button.bakupsetdir.edit"));
		backupsetDirEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] paths = backupsetDirList.getSelection();
				if (paths == null || paths.length == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.edit"));
					return;
				}
				
				// The add and edit checks keep entries unique, so the first match is the selected
				// row.
				int index = backupsetDirList.indexOf(paths[0]);
				
				RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), paths[0], null);
				if (directoryDialog.open() == Dialog.OK) {
					String path = directoryDialog.getDirectory();
					if (path != null) {
						boolean isExist = false;
						int i = 0;
						for(String item : backupsetDirList.getItems()) {
							// Skipping the edited row's own index lets the user confirm an
							// unchanged path without a false duplicate warning.
							if (item.equals(path) && i != index) {
								isExist = true;
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								break;
							}
							i++;
						}

						if (!isExist) {
							backupsetDirList.setItem(index, path);
						}
					}
				}
			}
		});
		backupsetDirEditButton.setEnabled(false);
		
		backupsetDirDelButton = new Button(btnComp, SWT.PUSH);
		backupsetDirDelButton.setText(Messages.getMessage("console.dialog.rman.button.bakupsetdir.del"));
		backupsetDirDelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] paths = backupsetDirList.getSelection();
				if (paths == null || paths.length == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				
				// remove(String) deletes the first equal item. Because entries are unique, that is
				// the selected one.
				for (String path : paths) {
					backupsetDirList.remove(path);
				}
				
				// Selecting a row in code fires no selection event, so the buttons keep their
				// current state while rows remain. They are disabled once the list is empty.
				if (backupsetDirList.getItemCount() > 0) {
					backupsetDirList.select(0);
				} else {
					backupsetDirEditButton.setEnabled(false);
					backupsetDirDelButton.setEnabled(false);
				}
				
			}
		});
		backupsetDirDelButton.setEnabled(false);

		Label defaultArchDirLabel = new Label(rootContainer, SWT.NONE);
		defaultArchDirLabel.setText(Messages.getMessage("console.dialog.rman.label.archsetdir"));
		
		// This is a one-column table whose text comes from RmanArchDirectory.getDir(). Other
		// column indexes render as an empty string.
		archDirTv = new CommonTableViewer(rootContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
			protected Object getColumnText(Object element, int columnIndex) {
				RmanArchDirectory archDir = (RmanArchDirectory) element;

				String str = "";
				switch (columnIndex) {
				case 0:
					str = archDir.getDir();
					break;
				}

				return str;
			}
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 220;
				case 1:
					return 50;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}
			
			public boolean isRowHeaderVisible() {
				return false;
			}
			
			public boolean isLinesVisible() {
				return false;
			}
			
		};
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// The table fills the spare vertical space and is never shorter than 150 pixels.
		gd.minimumHeight = 150;
		
		archDirTv.getTable().setLayoutData(gd);
		archDirTv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archDirEditButton.setEnabled(archDirTv.getSelectionElements().length > 0);
				archDirDelButton.setEnabled(archDirTv.getSelectionElements().length > 0);
			}
		});
		
		btnComp = new Composite(rootContainer, SWT.NONE);
		btnComp.setLayout(btnLayout);

		archDirAddButton = new Button(btnComp, SWT.PUSH);
		archDirAddButton.setText(Messages.getMessage("console.dialog.rman.button.archsetdir.add"));
		archDirAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RmanArchDirectoryDialog directoryDialog = new RmanArchDirectoryDialog(getShell(), null);
				if (directoryDialog.open() == Dialog.OK) {
					RmanArchDirectory archDir = directoryDialog.getRmanArchDirectory();
					if (archDir != null) {
						
						boolean isExist = false;
						for(Object obj : archDirTv.getElements()) {
							RmanArchDirectory item = (RmanArchDirectory)obj;
							// Directories are compared without case, so /Arch and /arch count as
							// duplicates.
							if (StringUtil.equalsIgnoreCase(item.getDir(), archDir.getDir())) {
								isExist = true;
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								break;
							}
						}
						if ( !isExist) archDirTv.add(archDir);
					}
				}
			}
		});
		
		archDirEditButton = new Button(btnComp, SWT.PUSH);
		archDirEditButton.setText(Messages.getMessage("console.dialog.rman.button.archsetdir.edit"));
		archDirEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = archDirTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					return;
				}
				
				RmanArchDirectory selectElement = (RmanArchDirectory)objs[0];

				Object[] archElements = archDirTv.getElements();
				// Finds the selected object's position by equals, so the edited result can be put
				// back in the same row. For example, with the second row selected, selectIndex
				// ends at 1.
				int selectIndex = 0;
				while (selectIndex < archElements.length) {
		    		RmanArchDirectory temp = (RmanArchDirectory)archElements[selectIndex];
		    		if (selectElement.equals(temp)) break;
		    		selectIndex++;
		    	}
				
				RmanArchDirectoryDialog directoryDialog = new RmanArchDirectoryDialog(getShell(), selectElement);
				if (directoryDialog.open() == Dialog.OK) {
					RmanArchDirectory archDir = directoryDialog.getRmanArchDirectory();
					if (archDir != null) {
						
						boolean isExist = false;
						for(Object obj : archDirTv.getElements()) {
							RmanArchDirectory item = (RmanArchDirectory)obj;
							// The selected element itself is excluded, so saving it with the same
							// directory is not treated as a duplicate.
							if (StringUtil.equalsIgnoreCase(item.getDir(), archDir.getDir()) && !item.equals(selectElement)) {
								isExist = true;
								SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
								break;
							}
						}
						if (!isExist) {
							// Replaces the selected object in a copy of the elements, leaving the
							// original configuration's object untouched, then reloads the table.
							Object[] elements = archDirTv.getElements().clone();
							elements[selectIndex] = archDir;
							archDirTv.setElements(new String[]{Messages.getMessage("console.dialog.rmanarchdir.tv.dir")}, elements);
						}
					}
				}
			}
		});
		archDirEditButton.setEnabled(false);
		
		archDirDelButton = new Button(btnComp, SWT.PUSH);
		archDirDelButton.setText(Messages.getMessage("console.dialog.rman.button.archsetdir.del"));
		archDirDelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = archDirTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
					return;
				}
				
				archDirTv.remove(objs);
				// The buttons are disabled only when the table becomes empty. Otherwise they keep
				// their state.
				if (archDirTv.getElementCount() == 0) {
					archDirEditButton.setEnabled(false);
					archDirDelButton.setEnabled(false);
				}
			}
		});
		archDirDelButton.setEnabled(false);
		
		Label apPortLabel = new Label(rootContainer, SWT.NONE);
		apPortLabel.setText(Messages.getMessage("console.dialog.rmanConfigure.label.apPort.txt"));
		// The NumberTextViewer supplies the Text control, but checkFields still parses the value
		// and checks its range.
		apPortText = new NumberTextViewer(rootContainer, SWT.BORDER).getControl();
		apPortText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
	}
	
	/**
	 * Runs checkFields first, so an invalid port leaves the dialog open with the user's entries
	 * intact.
	 */
	protected void okPressed() {
		if (!checkFields()) {
			return;
		}
		super.okPressed();
	}
}
