package com.norrolix.tool.tree;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

/**
 * A node of the tree a workbench part shows in its WorkbenchPartTreeViewer.
 */
public abstract class WorkbenchPartTreeNode extends AbstractTreeNode {

	public WorkbenchPartTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
}
