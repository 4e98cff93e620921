/*
 * Edits a cell through a composite that holds a single-line Text and a "..." push button, laid out
 * side by side with no margins or spacing. Typing marks the editor dirty, Enter applies the value
 * and closes the editor, and moving focus away from both parts ends editing. The button takes the
 * value from the subclass's openDialogBox, puts it into the text and applies it. The settingValue
 * and dialogOpen flags are shared by these listeners so that writing the start value and opening
 * the dialog are not treated as edits or as leaving the cell.
 */
package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a cell as text, with a "..." button that opens a dialog for the value.
 */
public abstract class TableTextButtonCellEditor extends CellEditor {
	private Composite editor;
	private Text text;
	private Button button;
	/**
	 * True only while doSetValue writes the text, so loading the start value does not mark the
	 * editor dirty.
	 */
	private boolean settingValue;
	/**
	 * True while openDialogBox runs, so the focus the dialog takes away does not end editing.
	 */
	private boolean dialogOpen;

	public TableTextButtonCellEditor(Grid parent) {
		super(parent);
	}

	/**
	 * Opens the dialog; returns the new value, or null to keep the current one.
	 */
	protected abstract Object openDialogBox(Control cellEditorWindow);

	@Override
	protected Control createControl(Composite parent) {
		editor = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		editor.setLayout(layout);
		text = new Text(editor, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!settingValue) {
					markDirty();
				}
			}
		});
		// Enter applies on the default selection, as in a text cell: after a message box the
		// Enter key press may not reach the text, its default selection still does.
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter is left out so it is applied once, by the default selection below; Escape
				// and other keys still go to the CellEditor's own key handling.
				if (e.character != '\r') {
					keyReleaseOccured(e);
				}
			}
		});
		text.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				fireApplyEditorValue();
				deactivate();
			}
		});
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Keeps Escape and Return in the text instead of letting them move focus or press
				// the shell's default button.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		// Leaving the text for the button keeps the editor open.
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Checked later, once focus has moved, so getFocusControl tells whether it went to
				// the button or back to the text.
				text.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The editor may already be disposed by the time this runs.
						if (!editor.isDisposed() && !dialogOpen && editor.getDisplay().getFocusControl() != button
								&& editor.getDisplay().getFocusControl() != text) {
							TableTextButtonCellEditor.this.focusLost();
						}
					}
				});
			}
		});
		button = new Button(editor, SWT.PUSH);
		button.setText("...");
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogOpen = true;
				Object value = openDialogBox(editor);
				dialogOpen = false;
				// Applies only when the dialog gave a value and the editor is still active;
				// otherwise focus returns to the text and editing goes on.
				if (value != null && isActivated()) {
					text.setText(value.toString());
					fireApplyEditorValue();
					deactivate();
				} else if (!editor.isDisposed()) {
					text.setFocus();
				}
			}
		});
		return editor;
	}

	@Override
	protected Object doGetValue() {
		// The value is always the text's String, whatever type doSetValue was given.
		return text.getText();
	}

	@Override
	protected void doSetFocus() {
		text.setFocus();
		// Selecting everything lets the first keystroke replace the old value.
		text.selectAll();
	}

	@Override
	protected void doSetValue(Object value) {
		settingValue = true;
		// A null value shows as empty text.
		text.setText(value == null ? "" : value.toString());
		settingValue = false;
	}
}
