/*
 * Top of the console tree. It always reports children and, when expanded, adds a single
 * ConsoleNode under itself.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.tool.tree.WorkbenchPartTreeNode;

public class RootNode extends WorkbenchPartTreeNode{

	public RootNode(Object nodeObject) {
		super(null, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	protected void loadChildren() {
		addChild(new ConsoleNode(this));
		
	}

}
