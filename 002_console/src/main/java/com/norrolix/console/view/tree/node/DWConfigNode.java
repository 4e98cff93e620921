/*
 * Branch listing stored DW configurations: loadChildren reads Util.getDWConfigFromXML and adds one
 * DWIniNode per Instance. The add, new and refresh actions it offers change or reload that list.
 * AddDWConigAction and NewDWConigAction cast this node back to DWConfigNode to add their new child
 * and refresh it.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.tree.action.AddDWConigAction;
import com.norrolix.console.view.tree.action.NewDWConigAction;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.console.resource.image.Images;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DWConfigNode extends WorkbenchPartTreeNode
{
    public DWConfigNode(ITreeNode parent)
    {
        super(parent, Messages.getMessage("node.dwconfig.name"));
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }
    @Override
    protected void loadChildren()
    {
    	List<Instance> instances = Util.getDWConfigFromXML();
		// A null or empty list leaves the node with no children.
		if(instances!=null&&instances.size()>0){
			for(Instance instance:instances){
				// The type is recomputed from the name on each load, ignoring case, by the same
				// rule the add actions apply before saving.
				if(instance.getInstanceName().equalsIgnoreCase("dmwatch.ini")){
					instance.setType("WATCH");
				}else{
					instance.setType("MON");
				}
				DWIniNode dwIniNode = new DWIniNode(this,instance);
				this.addChild(dwIniNode);
			}
		
		}
    }
    @Override
    public IAction[] getSingleActions()
    {
        return new IAction[] { new AddDWConigAction(this), new NewDWConigAction(this),  new SeparatorAction(),new RefreshAction(this)};
    }

    @Override
    public String getCollapseImage()
    {
        return Images.DATA_WATCH_MONITOR;
    }
}
