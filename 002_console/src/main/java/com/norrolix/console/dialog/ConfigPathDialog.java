/*
 * Lets the user edit a list of directory paths shown in a one-column table, seeded from the array
 * passed to the constructor. The Add button opens a directory chooser and refuses a path that is
 * already listed. The Delete button removes the selected rows, and a selection listener keeps
 * Delete enabled only while rows are selected. createDialogArea builds every widget before calling
 * initDialog, which loads the rows and disables Delete. getPaths reads the current rows back from
 * the table.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.console.resource.image.Images;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * 配置路径的对话框
 */

public class ConfigPathDialog extends AbstractDialog {
	private CommonTableViewer dirTableViewer;
	private Button addDirBtn;
	private Button delDirBtn;
	private String[] paths;
	
	public ConfigPathDialog(Shell parent, String[] paths) {
		super(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		this.paths = paths;
	}

	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) topComp.getLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;

		SashForm sashForm = new SashForm(topComp, SWT.HORIZONTAL | SWT.SINGLE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

		// Column 0 shows each element's string form, any other column is blank, and every column
		// is 350 pixels wide.
		dirTableViewer = new CommonTableViewer(sashForm,
				SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			public int getTableType() {
				return 1;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				if (columnIndex == 0)
					return String.valueOf(element);
				return "";
			}

			public boolean isLinesVisible() {
				return false;
			}

			public boolean isHeaderVisible() {
				return true;
			}

			protected int getColumnWidth(int columnIndex) {
				return 350;
			}
		};
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		dirTableViewer.getTable().setLayoutData(gridData);
		dirTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// delDirBtn is assigned further down in this method, so it must exist before the
				// table can report a selection.
				delDirBtn.setEnabled(dirTableViewer.getSelectionElements() != null
						&& dirTableViewer.getSelectionElements().length > 0);
			}
		});

		Composite buttonComposite = new Composite(sashForm, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonComposite.setLayoutData(gridData);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 10;
		buttonComposite.setLayout(gridLayout);
		addDirBtn = new Button(buttonComposite, SWT.NONE | SWT.PUSH);
		addDirBtn.setText(Messages.getMessage("action.add"));
		addDirBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setMessage(Messages.getMessage("backup.backupfile.searchdir"));
				String newPath = directoryDialog.open();
				// 防止重复添加同一路径
				if (newPath != null) {
					// Each row is compared ignoring case, both bare and wrapped in single quotes.
					// With a row '/data/Bak' (quotes included) present, choosing /data/bak warns
					// and adds nothing.
					Object[] elements = dirTableViewer.getElements();
					for (Object element : elements) {
						if (String.valueOf(element).equalsIgnoreCase(newPath)|| String.valueOf(element).equalsIgnoreCase("'" + newPath + "'")) {
							SimpleMessageDialog.openWarning(getShell(),Messages.getMessage("backup.error.directory.exist"));
							newPath = null;
						}
					}
				}
				// A null newPath, from a cancelled chooser or a rejected duplicate, skips the add.
				if (!StringUtil.isEmpty(newPath))
					dirTableViewer.add(newPath);
			}
		});

		delDirBtn = new Button(buttonComposite, SWT.NONE | SWT.PUSH);
		delDirBtn.setText(Messages.getMessage("backup.button.del"));
		delDirBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Object[] elements = dirTableViewer.getSelectionElements();
				if (elements != null && elements.length > 0) {
					dirTableViewer.remove(elements);
					// After removal, the first remaining row is selected; with no rows left,
					// Delete is disabled.
					if (dirTableViewer.getElementCount() == 0)
						delDirBtn.setEnabled(false);
					if (dirTableViewer.getElementCount() > 0) {
						dirTableViewer.setSelection(0);
					} else {
						delDirBtn.setEnabled(false);
					}
				}
			}
		});

		// The table takes eight tenths of the width and the button column two tenths.
		sashForm.setWeights(new int[] { 8, 2 });

		initDialog();

		return topComp;
	}

	private void initDialog() {
		Object[] element = new Object[] {};
		if (paths != null)
			element = paths;
		// Loads a single column with an empty header; a null paths array loads as zero rows.
		dirTableViewer.setElements(new String[] { "" }, element);
		delDirBtn.setEnabled(false);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getMessage("console.dialog.configpat.title"));
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.FILE));
		// The fixed 550 by 350 size is applied after the base shell configuration has run.
		newShell.setSize(550, 350);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.ConfigPath");
	}

	/**
	 * Returns the table's rows in table order, reflecting the adds and deletes made in this
	 * dialog.
	 */
	public Object[] getPaths() {
		return dirTableViewer.getElements();
	}
}
