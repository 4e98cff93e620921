/*
 * Opens AddInstanceDialog and, when the user confirms and the dialog yields an Instance, wraps
 * that Instance in a DmIniNode. The node is added to the owning tree viewer and the
 * InstanceConfigNode parent is refreshed. The action itself calls no save method and only updates
 * the tree.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.dialog.AddInstanceDialog;
import com.norrolix.console.view.tree.node.DmIniNode;
import com.norrolix.console.view.tree.node.InstanceConfigNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.console.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;

public class AddInstanceAction extends ActionBase
{
    /**
     * Expected to be an InstanceConfigNode; run casts it without checking.
     */
    private ITreeNode node;

    public AddInstanceAction(ITreeNode node)
    {
        super(Messages.getMessage("action.addInstance.title"));
        this.node = node;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.ADD));
    }

    @Override
    public void run()
    {
        AddInstanceDialog dlg = new AddInstanceDialog(getShell());
        if (dlg.open() == Dialog.OK)
        {
            // A confirmed dialog that returns no Instance adds nothing.
            if(dlg.getInstance() == null)
            {
                return;
            }

            DmIniNode instanceNode = new DmIniNode(node, dlg.getInstance());
            ((InstanceConfigNode) node).getOwnerTreeViewer().addNode(instanceNode);
            ((InstanceConfigNode) node).refresh();
        }
        else
        {
            return;
        }
    }

}
