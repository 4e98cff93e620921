package com.norrolix.console.model;

/**
 * One table row: a fixed number of cell values, by column index.
 */
public class Row {
	private Object[] values;

	public Row(int columnCount) {
		values = new Object[columnCount];
	}

	public Object getValue(int column) {
		return values[column];
	}

	public void setValue(int column, Object value) {
		values[column] = value;
	}
}
