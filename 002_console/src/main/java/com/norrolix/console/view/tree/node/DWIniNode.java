/*
 * Leaf for one stored DW configuration Instance. Its label is the trimmed name minus the last four
 * characters, its tooltip is the ini path, and its actions delete it through DelDWConigAction or
 * refresh it through RefreshAction.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.DelDWConigAction;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.jface.action.IAction;

public class DWIniNode extends WorkbenchPartTreeNode
{
    public DWIniNode(ITreeNode parent, Instance instance)
    {
        super(parent, instance);
    }

     @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public String getCollapseImage()
    {
        return Images.DWINI;
    }

    @Override
    public String getExpandImage()
    {
        return getCollapseImage();
    }
    
    public String getText()
    {
        Instance instance = (Instance) nodeObject;
        String name= instance.getInstanceName().trim();
        // Drops the last four characters, so dmwatch.ini is shown as dmwatch.
        return name.substring(0,name.length()-4);
    }

    @Override
    public IAction[] getSingleActions()
    {
        // RefreshAction given this node uses the navigator's composite lookup, because DWIniNode
        // is not one of its self-refreshing types.
        return new IAction[] { new DelDWConigAction(this), new SeparatorAction(),new RefreshAction(this) };
    }
    @Override
    public String getToolTip()
    {
        Instance ins = (Instance) nodeObject;
        return ins.getIniPath();
    }
    
    @Override
    public boolean getToolTipVisible() {
        return true;
    }
}
