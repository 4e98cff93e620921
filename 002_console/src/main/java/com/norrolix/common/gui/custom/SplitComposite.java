package com.norrolix.common.gui.custom;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Two children side by side (SWT.HORIZONTAL) or one above the other (SWT.VERTICAL) with a
 * movable divider between them.
 */
public class SplitComposite extends SashForm {

	private Control firstControl;

	public SplitComposite(Composite parent, int style) {
		super(parent, style);
	}

	public void setFirstControl(Control control) {
		firstControl = control;
		control.moveAbove(null);
	}

	public void setSecondControl(Control control) {
		if (firstControl != null) {
			control.moveBelow(firstControl);
		}
	}

	/**
	 * Puts the divider at the given share (0 to 1) of the width or height for the first control.
	 */
	public void setDivideLocation(double location) {
		int first = (int) Math.round(location * 1000);
		setWeights(new int[] { first, 1000 - first });
	}
}
