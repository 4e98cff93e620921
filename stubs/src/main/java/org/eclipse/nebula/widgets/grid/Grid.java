package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Plain stand-in for the Nebula Grid widget (Nebula is not served here): an SWT Tree that the
 * table viewers fill with GridItems and GridColumns. A style with SWT.MULTI selects several rows,
 * also when it holds SWT.SINGLE as well.
 */
public class Grid extends Tree {

	public Grid(Composite parent, int style) {
		super(parent, (style & SWT.MULTI) != 0 ? style & ~SWT.SINGLE : style);
	}

	@Override
	protected void checkSubclass() {
		// subclassing the SWT Tree is intended here
	}
}
