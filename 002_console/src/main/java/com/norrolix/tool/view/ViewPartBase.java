package com.norrolix.tool.view;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * Base view; the focus goes to the control the view names.
 */
public abstract class ViewPartBase extends ViewPart {

	protected abstract Control getControl();

	@Override
	public void setFocus() {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}
}
