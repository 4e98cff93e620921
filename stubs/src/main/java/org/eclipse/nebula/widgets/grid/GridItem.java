package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Plain stand-in for the Nebula GridItem (Nebula is not served here): a TreeItem of a Grid.
 */
public class GridItem extends TreeItem {

	public GridItem(Grid parent, int style) {
		super(parent, style);
	}

	public GridItem(Grid parent, int style, int index) {
		super(parent, style, index);
	}

	public GridItem(GridItem parent, int style) {
		super(parent, style);
	}

	public GridItem(GridItem parent, int style, int index) {
		super(parent, style, index);
	}

	public boolean isExpanded() {
		return getExpanded();
	}

	@Override
	protected void checkSubclass() {
		// subclassing the SWT TreeItem is intended here
	}
}
