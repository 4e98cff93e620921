package com.norrolix.common.gui.table;

import java.util.Arrays;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Picks a cell value from a list. Its value is the index of the item; it can also be set with
 * the item text.
 */
public class TableComboBoxCellEditor extends ComboBoxCellEditor {

	public TableComboBoxCellEditor(Grid parent, String[] items, int style) {
		super(parent, items, style);
		setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION);
		// a picked item counts as a change
		getControl().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				markDirty();
			}
		});
	}

	@Override
	public CCombo getControl() {
		return (CCombo) super.getControl();
	}

	@Override
	protected void doSetValue(Object value) {
		if (!(value instanceof Integer)) {
			value = Integer.valueOf(Arrays.asList(getItems()).indexOf(String.valueOf(value)));
		}
		super.doSetValue(value);
	}
}
