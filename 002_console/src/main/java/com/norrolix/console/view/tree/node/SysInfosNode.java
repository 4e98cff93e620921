/*
 * Group node labelled with a localized message. When expanded, it lists one SysInfoNode for each
 * Instance returned by Util.getInstances, and it offers a refresh action.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SysInfosNode extends WorkbenchPartTreeNode {

	public SysInfosNode(ITreeNode parent) {
		super(parent, Messages.getMessage("node.sysinfos.name"));
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	protected void loadChildren() {
		List<Instance> instances = Util.getInstances();
		// A null or empty list leaves the group with no children, even though hasChildren still
		// returns true.
		if (instances != null && instances.size() > 0) {
			for (Instance instance : instances) {
				addChild(new SysInfoNode(this, instance));
			}
		}
	}

	@Override
	public IAction[] getSingleActions() {

		return new IAction[] { new RefreshAction(this) };
	}

	@Override
	public String getCollapseImage() {
		return Images.SYSINFO;
	}

}
