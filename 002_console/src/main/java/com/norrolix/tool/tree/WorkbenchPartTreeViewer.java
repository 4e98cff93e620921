package com.norrolix.tool.tree;

import com.norrolix.common.gui.tree.CommonTreeViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The tree of a workbench part; it provides the part site's selection.
 */
public class WorkbenchPartTreeViewer extends CommonTreeViewer {

	public WorkbenchPartTreeViewer(IWorkbenchPart part, Composite parent, int style) {
		super(parent, style);
		part.getSite().setSelectionProvider(this);
	}
}
