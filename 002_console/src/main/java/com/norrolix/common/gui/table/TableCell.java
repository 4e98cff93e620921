package com.norrolix.common.gui.table;

/**
 * A cell of a CommonTableViewer, given by its column index.
 */
public class TableCell {
	private int column;

	public TableCell(int column) {
		this.column = column;
	}

	public int getColumn() {
		return column;
	}
}
