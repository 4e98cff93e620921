/*
 * Root console branch whose children load in a fixed order: ConfigNode, one backup node,
 * SysInfosNode, then LicenseNode.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class ConsoleNode extends WorkbenchPartTreeNode
{
    public ConsoleNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.console.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

    @Override
    protected void loadChildren()
    {
        addChild(new ConfigNode(this));
        // Boolean.valueOf gives true only for "true" in any case, so an unset or other value picks
        // BackupNode; exactly one of the two backup nodes is added.
        boolean use_bak2 = Boolean.valueOf(System.getProperty("use_bak2", "false"));
        if(use_bak2)
        {
            addChild(new BackupNode2(this));
        }else{
            addChild(new BackupNode(this));
        }
        addChild(new SysInfosNode(this));
        addChild(new LicenseNode(this));
    }

    @Override
    public IAction[] getSingleActions()
    {
        return new IAction[] { new RefreshAction(this) };
    }

    @Override
    public String getCollapseImage()
    {
        // Returns a literal icon path rather than an Images constant.
        return "/icons/console.png";
    }
}
