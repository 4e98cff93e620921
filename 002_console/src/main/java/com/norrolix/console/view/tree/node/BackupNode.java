/*
 * Leaf node in the console tree, labelled from node.backup.name and shown with the BACKUP image;
 * it never has children and defines no actions of its own.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.resource.image.Images;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

public class BackupNode extends WorkbenchPartTreeNode
{
    public BackupNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.backup.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public String getCollapseImage()
    {
        return Images.BACKUP;
    }
}
