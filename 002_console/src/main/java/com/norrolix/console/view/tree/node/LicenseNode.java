/*
 * Leaf for license information: its label comes from node.license.name, it shows the LICENSE
 * image, and it has no children and only a RefreshAction. LicenseNode is not one of
 * RefreshAction's self-refreshing types, so refreshing goes through the composite the navigator
 * registers for this class.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class LicenseNode extends WorkbenchPartTreeNode
{
    public LicenseNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.license.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public IAction[] getSingleActions()
    {
        return new IAction[] { new RefreshAction(this) };
    }

    @Override
    public String getCollapseImage()
    {
        return Images.LICENSE;
    }
}
