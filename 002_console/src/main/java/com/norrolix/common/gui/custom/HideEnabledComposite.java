package com.norrolix.common.gui.custom;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose children can be hidden: a hidden child is also disabled and, in a grid
 * layout, takes no room.
 */
public class HideEnabledComposite extends Composite {

	public HideEnabledComposite(Composite parent, int style) {
		super(parent, style);
	}

	public void show(Control control) {
		setShown(control, true);
	}

	public void hide(Control control) {
		setShown(control, false);
	}

	private void setShown(Control control, boolean shown) {
		control.setVisible(shown);
		control.setEnabled(shown);
		if (control.getLayoutData() instanceof GridData) {
			((GridData) control.getLayoutData()).exclude = !shown;
		}
	}
}
