/*
 * Tree node for one database instance whose children are the ini files that Util.getChildIni lists
 * for it. During loading, each child path that does not exist yet is created as a file, a section
 * skeleton is written into it for dmrep.ini and dmllog.ini, and a SubIniNode is added. Instances
 * flagged isDbca get a service image and only a refresh action; others also get DelInstanceAction.
 * The label is the instance name and the tooltip is its ini path.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.resource.image.Images;
import com.norrolix.console.view.tree.action.DelInstanceAction;
import com.norrolix.console.view.tree.action.RefreshAction;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class DmIniNode extends WorkbenchPartTreeNode
{
    public DmIniNode(ITreeNode parent, Instance instance)
    {
        super(parent, instance);
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

    @Override
    protected void loadChildren()
    {
        Instance instance = (Instance) nodeObject;
        List<Instance> instances = Util.getChildIni(instance);
        if (instances != null && instances.size() > 0)
        {
            for (Instance obj : instances)
            {
            	
                // Files are created only when missing; existing files are never rewritten here.
                String iniPath = obj.getIniPath();
    			File file = new File(iniPath);
    			if(!file.exists()){
    				try {
						file.createNewFile();
						// The suffix check uses the trimmed, lower-cased path, so DMREP.INI
						// matches too; other missing files are left empty.
						if(iniPath.trim().toLowerCase().endsWith("dmrep.ini")){
							// The template uses CRLF line endings and writes only section headers
							// and comment lines, with no entries.
							String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
							text+="[REP_RPS_INST_NAME]\r\n";
							text+="[REP_MASTER_INFO]\r\n";
							text+="#REP_ID\r\n";
							text+="[REP_SLAVE_INFO]\r\n";
							text+="#REP_ID              MASTER_INSTNAME\r\n";
							text+="[REP_SLAVE_TAB_MAP]\r\n";
							text+="#REP_ID          SRC_TAB_ID          DST_TABID\r\n";
							text+="[REP_SLAVE_SRC_COL_INFO]\r\n";
							text+="#REP_ID          SRC_TAB_ID          COL_ID          SQL_PL_TYPE\r\n";
							FileUtil.writeText(file, text);
						}
						if(iniPath.trim().toLowerCase().endsWith("dmllog.ini")){
							String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
							text+="[LLOG_INFO]\r\n";
							text+="#ID          LLOG_PATH           REP_FLAG            REP_INSTNAME\r\n";
							text+="[LLOG_TAB_MAP]\r\n";
							text+="#LLOG_ID         TAB_ID\r\n";
							FileUtil.writeText(file, text);
						}
					} catch (IOException e) {
						// If creating or writing fails, the file is deleted and no child node is
						// added, so the next load finds it missing and tries again.
						e.printStackTrace();
						file.delete();
						continue;
					}
    			}
    			
                
                addChild(new SubIniNode(this, obj));
            }
        }
    }

    @Override
    public String getCollapseImage()
    {
        Instance instance = (Instance) nodeObject;
        // Dbca instances use the service image; getExpandImage returns the same choice.
        if (instance.isDbca())
        {
            return Images.DMINI_SERVICE;
        }
        else
        {
            return Images.DMINI;
        }
    }

    @Override
    public String getExpandImage()
    {
        return getCollapseImage();
    }

    @Override
    public String getText()
    {
        Instance instance = (Instance) nodeObject;
        return instance.getInstanceName();
    }

    @Override
    public IAction[] getSingleActions()
    {
        Instance ins = (Instance) nodeObject;
        // Dbca instances get no delete action; DelInstanceAction also skips deletion for them.
        if (ins.isDbca())
        {
            return new IAction[] { new RefreshAction(this) };
        }
        return new IAction[] { new DelInstanceAction(this), new SeparatorAction(), new RefreshAction(this) };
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
