/*
 * Builds a resizable dialog whose area holds one tab folder filling it. createDialogArea creates
 * the folder, then calls addPages, where subclasses call newPage once per tab, and then selects
 * the first tab if any were added.
 */
package com.norrolix.common.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A dialog of tabbed pages. Subclasses add their pages in addPages() with newPage().
 */
public abstract class AbstractPropertyDialog extends AbstractDialog {
	private TabFolder tabFolder;

	public AbstractPropertyDialog(Shell parentShell) {
		// Since neither primary nor system modality is asked for, AbstractDialog adds application
		// modality to the trim and resize style.
		super(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	public AbstractPropertyDialog() {
		this(null);
	}

	protected abstract void addPages();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		tabFolder = new TabFolder(composite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// newPage and selectPage use tabFolder, so they work only from addPages onward.
		addPages();
		if (tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(0);
		}
		return composite;
	}

	/**
	 * Adds a page with the title and returns its area, which has a GridLayout.
	 */
	protected Composite newPage(String title) {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(title);
		// The page is created as a child of the folder, which TabItem.setControl requires.
		Composite page = new Composite(tabFolder, SWT.NONE);
		page.setLayout(new GridLayout());
		item.setControl(page);
		return page;
	}

	protected void selectPage(int index) {
		tabFolder.setSelection(index);
	}
}
