/*
 * Navigation tree whose selection changes are forwarded to the owning ConsoleNavigator. Only the
 * first selected node is shown, and a busy cursor covers the call.
 */
package com.norrolix.console.view.tree;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.tool.tree.WorkbenchPartTreeViewer;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * 左边树节点的视图
 */
public class NavigatorTreeViewer extends WorkbenchPartTreeViewer {

	private ConsoleNavigator consoleView;

	/**
	 * 创建一个节点树展示的视图
	 * 
	 * @param view
	 * @param parent
	 * @param style
	 */
	public NavigatorTreeViewer(ConsoleNavigator view, Composite parent, int style) {
		super(view, parent, style);
		consoleView = view;
	}

	/**
	 * 左边树的节点选择变化
	 */
	@Override
	protected void selectionChanged(SelectionChangedEvent event) {
		// The busy cursor stays up while showNodeObject does its work and is reset to normal
		// afterwards.
		SWTUtility.showBusyCursor(getTree().getShell());
		ITreeNode[] selectionNodes = getSelectionNodes();
		if (selectionNodes.length > 0) {
			// The node's runtime class is passed along with the node itself; with multiple
			// selections, every node after the first is ignored.
			consoleView.showNodeObject(selectionNodes[0].getClass(), selectionNodes[0]);
		}
		SWTUtility.showNormalCursor(getTree().getShell());
	}

}
