package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.TreeColumn;

/**
 * Plain stand-in for the Nebula GridColumn (Nebula is not served here): a TreeColumn of a Grid.
 */
public class GridColumn extends TreeColumn {

	public GridColumn(Grid parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// subclassing the SWT TreeColumn is intended here
	}
}
