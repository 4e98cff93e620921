/*
 * Creates a DW configuration entry through DWConfigDialog opened with true and follows the same
 * steps as AddDWConigAction, except that the duplicate message carries the clashing name. The
 * chosen ini file becomes an Instance typed WATCH or MON, and the list from
 * Util.getDWConfigFromXML is scanned for the same name. Only a new name is saved with
 * Util.saveDWConfigToXML and shown as a DWIniNode under the DWConfigNode.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.dialog.DWConfigDialog;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.tree.node.DWConfigNode;
import com.norrolix.console.view.tree.node.DWIniNode;
import com.norrolix.tool.action.ActionBase;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;

public class NewDWConigAction extends ActionBase
{
    /**
     * Must be a DWConfigNode; run casts it. Unlike the add action, no image is set for this
     * action.
     */
    private ITreeNode node;

    public NewDWConigAction(ITreeNode node)
    {
        super(Messages.getMessage("action.newDWConfig.title"));
        this.node = node;
    }

    @Override
    public void run()
    {
        DWConfigDialog dlg = new DWConfigDialog(getShell(), true);
        if (dlg.open() == Dialog.OK)
        {
            if (dlg.getIniFile() == null)
            {
                return;
            }
            Instance instance = new Instance();
            instance.setIniPath(dlg.getIniFile());
            instance.setInstanceName(dlg.getIniFileName());
            // Compared ignoring case, so DMWATCH.INI also becomes WATCH; DWConfigNode applies the
            // same rule again each time it loads its children.
            if (instance.getInstanceName().equalsIgnoreCase("dmwatch.ini"))
            {
                instance.setType("WATCH");
            }
            else
            {
                instance.setType("MON");
            }

            List<Instance> instances = Util.getDWConfigFromXML();
            if (instances != null)
            {
                for (Instance ins : instances)
                {
                    // Exact-case match: dmwatch.ini and DMWATCH.ini count as distinct entries
                    // here, although both are typed WATCH.
                    if (ins.getInstanceName().equals(instance.getInstanceName()))
                    {
                        SimpleMessageDialog.openInformation(this.getShell(), Messages.getMessage("error.dmwatch.ini.repeat",
                                new Object[] { ins.getInstanceName() }));
                        return;
                    }
                }
            }
            // Saving comes before building the node, so the stored list already holds the entry
            // when the parent refreshes.
            Util.saveDWConfigToXML(instance);
            DWIniNode dwNode = new DWIniNode(node, instance);
            ((DWConfigNode) node).getOwnerTreeViewer().addNode(dwNode);
            ((DWConfigNode) node).refresh();
        }
        else
        {
            return;
        }

    }

}
