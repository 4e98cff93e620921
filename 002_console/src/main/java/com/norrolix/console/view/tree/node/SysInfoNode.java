/*
 * Leaf node that shows one Instance under the system info group, labelled with its instance name,
 * with its ini path as a visible tooltip. It uses the PROPERTY image in both states and offers a
 * refresh action for itself.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class SysInfoNode extends WorkbenchPartTreeNode {

	public SysInfoNode(ITreeNode parent, Instance instance) {
		super(parent, instance);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.PROPERTY;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public String getText() {
		// The constructor only accepts an Instance, so this cast holds unless nodeObject is
		// replaced later.
		Instance instance = (Instance) nodeObject;
		return instance.getInstanceName();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { new RefreshAction(this) };
	}

	@Override
	public String getToolTip() {
		Instance instance = (Instance) nodeObject;
		return instance.getIniPath();
	}

	@Override
	public boolean getToolTipVisible() {
		return true;
	}
}
