/*
 * Branch listing configured database instances: loadChildren takes Util.getInstances and adds a
 * DmIniNode for each one. AddInstanceAction and DelInstanceAction cast this node to add a child or
 * to refresh and reselect after a deletion.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.AddInstanceAction;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class InstanceConfigNode extends WorkbenchPartTreeNode
{
    public InstanceConfigNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.instanceconfig.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

    @Override
    protected void loadChildren()
    {
        List<Instance> instances = Util.getInstances();
        // A null or empty list leaves the node with no children.
        if (instances != null && instances.size() > 0)
        {
            for (Instance obj : instances)
            {   
            	// The type is overwritten with INSTANCE on every load, whatever value was stored.
            	obj.setType("INSTANCE");
                addChild(new DmIniNode(this, obj));
            }
        }
    }

    @Override
    public IAction[] getSingleActions()
    {
        return new IAction[] { new AddInstanceAction(this), new SeparatorAction(),new RefreshAction(this) };
    }

    @Override
    public String getCollapseImage()
    {
        return Images.INSTANCECONFIG;
    }
}
