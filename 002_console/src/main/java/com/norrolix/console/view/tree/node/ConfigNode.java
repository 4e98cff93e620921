/*
 * Configuration branch under ConsoleNode that adds a single InstanceConfigNode when its children
 * load. It shows the CONFIG image and offers only a RefreshAction, which refreshes this node
 * directly because ConfigNode is one of RefreshAction's self-refreshing types.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class ConfigNode extends WorkbenchPartTreeNode
{
    public ConfigNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.config.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }
    @Override
    protected void loadChildren()
    {
        addChild(new InstanceConfigNode(this));
    }
    @Override
    public IAction[] getSingleActions()
    {
        return new IAction[] { new RefreshAction(this) };
    }

    @Override
    public String getCollapseImage()
    {
        return Images.CONFIG;
    }
}
