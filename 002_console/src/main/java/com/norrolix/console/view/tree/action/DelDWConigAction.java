/*
 * Removes the Instance behind a DWIniNode from the stored DW configuration through
 * Util.delDWConfigFromXML and reports success or the exception in a dialog. The parent
 * DWConfigNode is refreshed after either outcome.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.tree.node.DWConfigNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.console.resource.image.Images;

public class DelDWConigAction extends ActionBase
{
    /**
     * Its node object must be an Instance and its parent a DWConfigNode, since run casts both.
     */
    private ITreeNode node;

    public DelDWConigAction(ITreeNode node)
    {
        super(Messages.getMessage("action.delDWConifg.title"));
        this.node = node;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
    }

    @Override
    public void run()
    {
        Instance instance = (Instance) node.getNodeObject();
        try
        {
            Util.delDWConfigFromXML(instance);
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.del.success"));
        }
        catch (Exception e)
        {
            ExceptionDialog.showException(getShell(), Messages.getMessage("message.del.fail"), e);
        }

        ((DWConfigNode) node.getParent()).refresh();
    }
}
