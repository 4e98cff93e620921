/*
 * Leaf backup node that ConsoleNode adds in place of BackupNode when the use_bak2 system property
 * is true; it uses the same label key and image and has no children.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.resource.image.Images;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

public class BackupNode2 extends WorkbenchPartTreeNode
{
    public BackupNode2(ITreeNode parent)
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
