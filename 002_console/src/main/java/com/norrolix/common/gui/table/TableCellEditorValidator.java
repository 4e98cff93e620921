package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Keeps a cell to one line: line breaks and other control characters typed or pasted into the
 * editor are taken out again through the viewer's processInvalidValue.
 */
public class TableCellEditorValidator implements ICellEditorValidator {
	private CommonTableViewer viewer;

	public TableCellEditorValidator(CommonTableViewer viewer) {
		this.viewer = viewer;
	}

	public String isValid(Object value) {
		String text = String.valueOf(value);
		String display = text.replaceAll("\\p{Cntrl}", "");
		if (!display.equals(text) && viewer.activeEditor != null) {
			viewer.processInvalidValue(viewer.activeEditor.getControl(), display);
		}
		return null;
	}
}
