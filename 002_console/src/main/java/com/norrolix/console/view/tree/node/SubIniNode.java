/*
 * Leaf node for a child Instance, labelled with its instance name and showing its ini path as an
 * always-visible tooltip. It uses the SUBINI image whether collapsed or expanded. Its
 * single-selection action refreshes this node.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class SubIniNode extends WorkbenchPartTreeNode {

	public SubIniNode(ITreeNode parent, Instance childIni) {
		super(parent, childIni);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.SUBINI;
	}

	@Override
	public String getExpandImage() {
		// Reusing the collapse image keeps the icon the same in both states.
		return getCollapseImage();
	}

	@Override
	public String getText() {
		// nodeObject must be an Instance, or this cast throws.
		Instance childIni = (Instance)nodeObject;
		return childIni.getInstanceName();
	}
	
	@Override
	public IAction[] getSingleActions(){
		return new IAction[]{new RefreshAction(this)};
	}
	
	@Override
	public String getToolTip() {
		Instance childIni = (Instance)nodeObject;
		return childIni.getIniPath();
	}

	@Override
	public boolean getToolTipVisible() {
		return true;
	}
}
