/*
 * Refreshes whatever a tree node stands for in the console. Nodes of type ConfigNode, ConsoleNode,
 * DWConfigNode, InstanceConfigNode and SysInfosNode refresh themselves as tree nodes. For any
 * other node, the ConsoleNavigator is asked for the right-hand composite registered for the node's
 * class, and that composite is refreshed if it is a ConsoleForm or a ConsoleTableViewer.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.console.view.form.ConsoleForm;
import com.norrolix.console.view.table.ConsoleTableViewer;
import com.norrolix.console.view.tree.node.ConfigNode;
import com.norrolix.console.view.tree.node.ConsoleNode;
import com.norrolix.console.view.tree.node.DWConfigNode;
import com.norrolix.console.view.tree.node.InstanceConfigNode;
import com.norrolix.console.view.tree.node.SysInfosNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.console.resource.image.Images;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

public class RefreshAction extends ActionBase
{
    private ITreeNode treeNode;

    public RefreshAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("backup.menu.refresh"));
        this.treeNode = treeNode;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
    }

    @Override
    public void run()
    {
        ConsoleNavigator consoleNavigator = (ConsoleNavigator) WorkbenchManager.getView("com.norrolix.console.view.ConsoleNavigator");
        // The listed types are cast to WorkbenchPartTreeNode; DWIniNode, DmIniNode and LicenseNode
        // fall to the other branch.
        if (treeNode instanceof ConfigNode || treeNode instanceof ConsoleNode || treeNode instanceof DWConfigNode
                ||treeNode instanceof InstanceConfigNode
                ||treeNode instanceof SysInfosNode)
        {
            ((WorkbenchPartTreeNode) treeNode).refresh();
        }
        else
        {
            // Lookup is by class, not by instance, so all nodes of one class share a composite; if
            // no composite is registered, or it is of another type, nothing happens.
            Object rightComposite = consoleNavigator.getNodeObject(treeNode.getClass());
            if (rightComposite != null)
            {
                if (rightComposite instanceof ConsoleForm)
                {
                    ((ConsoleForm) rightComposite).doRefresh();
                }
                else if (rightComposite instanceof ConsoleTableViewer)
                {
                    ((ConsoleTableViewer) rightComposite).doRefresh();
                }
            }
        }
    }
}
