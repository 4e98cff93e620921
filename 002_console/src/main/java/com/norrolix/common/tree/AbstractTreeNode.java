package com.norrolix.common.tree;

import com.norrolix.common.gui.tree.CommonTreeViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * Base tree node. Children are loaded by loadChildren() the first time they are asked for.
 */
public abstract class AbstractTreeNode implements ITreeNode {
	protected Object nodeObject;
	private ITreeNode parent;
	private List<ITreeNode> children = new ArrayList<ITreeNode>();
	private boolean needLoad = true;
	private boolean loadSwitchedOff = false;
	private CommonTreeViewer tree;

	public AbstractTreeNode() {
	}

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	/**
	 * Adds the children with addChild. A leaf loads nothing.
	 */
	protected void loadChildren() {
	}

	/**
	 * false keeps loadChildren from running, so only children added by hand are shown.
	 */
	public void setNeedLoad(boolean needLoad) {
		this.needLoad = needLoad;
		this.loadSwitchedOff = !needLoad;
	}

	public void addChild(ITreeNode child) {
		children.add(child);
	}

	public ITreeNode[] getChildren() {
		if (needLoad) {
			needLoad = false;
			loadChildren();
		}
		return children.toArray(new ITreeNode[children.size()]);
	}

	public int getChildCount() {
		return getChildren().length;
	}

	public ITreeNode getParent() {
		return parent;
	}

	public ITreeNode getRoot() {
		ITreeNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public CommonTreeViewer getTree() {
		return tree;
	}

	public void setTree(CommonTreeViewer tree) {
		this.tree = tree;
	}

	/**
	 * The viewer that shows the tree this node belongs to, or null.
	 */
	public CommonTreeViewer getOwnerTreeViewer() {
		return getRoot().getTree();
	}

	/**
	 * Drops the children, so they are loaded again, and updates the owning viewer.
	 * Children added by hand with loading switched off are kept.
	 */
	public void refresh() {
		if (!loadSwitchedOff) {
			children.clear();
			needLoad = true;
		}
		CommonTreeViewer viewer = getOwnerTreeViewer();
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(this);
		}
	}

	public Object getNodeObject() {
		return nodeObject;
	}

	public String getText() {
		return String.valueOf(nodeObject);
	}

	public String getToolTip() {
		return getText();
	}

	public boolean getToolTipVisible() {
		return false;
	}

	public String getCollapseImage() {
		return null;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[0];
	}

	@Override
	public String toString() {
		return getText();
	}
}
