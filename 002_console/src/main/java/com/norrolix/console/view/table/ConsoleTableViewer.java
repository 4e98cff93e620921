/*
 * Table viewer that serves as a console node adapter. It exposes its underlying table as the
 * control, and its refresh hook does nothing.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.console.view.INodeAdapter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConsoleTableViewer extends CommonTableViewer implements INodeAdapter {

	public ConsoleTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	public void doRefresh() {
	}

	@Override
	public Control getControl() {
		return getTable();
	}
}
