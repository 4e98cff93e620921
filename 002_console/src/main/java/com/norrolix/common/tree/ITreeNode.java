package com.norrolix.common.tree;

import com.norrolix.common.gui.tree.CommonTreeViewer;

import org.eclipse.jface.action.IAction;

/**
 * A node of a lazily loaded tree, shown by CommonTreeViewer and the tree-grid table viewer.
 */
public interface ITreeNode {

	ITreeNode getParent();

	/**
	 * The topmost ancestor, or this node when it has no parent.
	 */
	ITreeNode getRoot();

	/**
	 * The viewer this node was set into as root, or null.
	 */
	CommonTreeViewer getTree();

	ITreeNode[] getChildren();

	int getChildCount();

	boolean hasChildren();

	void addChild(ITreeNode child);

	Object getNodeObject();

	String getText();

	String getToolTip();

	boolean getToolTipVisible();

	/**
	 * Image path (see ImageFactory) shown while the node is collapsed; null for none.
	 */
	String getCollapseImage();

	String getExpandImage();

	/**
	 * Context menu actions for this node alone; a SeparatorAction stands for a separator.
	 */
	IAction[] getSingleActions();
}
