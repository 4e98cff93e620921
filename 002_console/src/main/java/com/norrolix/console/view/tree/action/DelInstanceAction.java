/*
 * Deletes a non-dbca Instance from stored configuration through Util.delInstanceFromXML, then
 * refreshes the parent InstanceConfigNode and moves the ConsoleNavigator selection. Instances
 * flagged isDbca are not deleted, but the refresh and reselection still run for them.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.console.view.tree.node.InstanceConfigNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.console.resource.image.Images;

public class DelInstanceAction extends ActionBase
{
    private ITreeNode node;

    public DelInstanceAction(ITreeNode node)
    {
        super(Messages.getMessage("action.delInstance.title"));
        this.node = node;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
    }

    @Override
    public void run()
    {
        Instance ins = (Instance) node.getNodeObject();
        // DmIniNode offers this action only for non-dbca instances; this check also leaves dbca
        // ones untouched if run is reached some other way.
        if (!ins.isDbca())
        {
            try
            {
                Util.delInstanceFromXML(ins);
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.del.success"));
            }
            catch (Exception e)
            {
                ExceptionDialog.showException(getShell(), Messages.getMessage("message.del.fail"), e);
            }
        }

        InstanceConfigNode parent = (InstanceConfigNode) node.getParent();
        parent.refresh();
        ConsoleNavigator consoleNavigator = (ConsoleNavigator) WorkbenchManager.getView("com.norrolix.console.view.ConsoleNavigator");
        // Example: deleting one of three instances leaves two children, so the first of those is
        // selected; deleting the only one leaves zero and selects the parent.
        if (parent.getChildCount() > 0)
        {
            consoleNavigator.selectNode(parent.getChildren()[0]);
        }
        else
        {
            consoleNavigator.selectNode(parent);
        }
    }

}
