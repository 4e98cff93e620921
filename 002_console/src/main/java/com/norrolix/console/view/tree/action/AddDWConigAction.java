/*
 * Lets the user pick an existing ini file through DWConfigDialog (opened with false, whereas
 * NewDWConigAction passes true) and turns it into an Instance typed WATCH or MON. The stored list
 * from Util.getDWConfigFromXML is searched for an entry with the same name. Only when there is
 * none does Util.saveDWConfigToXML persist the entry, after which a DWIniNode is added to the
 * viewer and the DWConfigNode parent refreshes.
 */
package com.norrolix.console.view.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.dialog.DWConfigDialog;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.tree.node.DWConfigNode;
import com.norrolix.console.view.tree.node.DWIniNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.console.resource.image.Images;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;

/**
 *
 * <pre>
 * 添加ini文件
 * </pre>
 */
public class AddDWConigAction extends ActionBase{

		/**
		 * Must be a DWConfigNode, because run casts it to one.
		 */
		private ITreeNode node;
		public AddDWConigAction(ITreeNode node) {
			super(Messages.getMessage("action.addDWConfig.title"));
			this.node = node;
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.ADD));
		}
	@Override
	public void run() {
		DWConfigDialog dlg = new DWConfigDialog(getShell(),false);
		if(dlg.open()==Dialog.OK){
			// OK with no file chosen changes neither the stored list nor the tree.
			if(dlg.getIniFile()==null){
				return ;
			}
			Instance instance = new Instance();
			instance.setIniPath(dlg.getIniFile());
			instance.setInstanceName(dlg.getIniFileName());
			// The type depends only on the file name, ignoring case: dmwatch.ini becomes WATCH,
			// and every other name becomes MON.
			if(dlg.getIniFileName().equalsIgnoreCase("dmwatch.ini")){
				instance.setType("WATCH");
			}else{
				instance.setType("MON");
			}
		
			List<Instance> instances = Util.getDWConfigFromXML();
			if(instances!=null){
				for(Instance ins:instances){
					if(ins.getInstanceName().equals(instance.getInstanceName())){
						SimpleMessageDialog.openInformation(this.getShell(), Messages.getMessage("error.dmwatch.ini.repeat"));
						return ;
					}
				}
			}
			Util.saveDWConfigToXML(instance);
			DWIniNode dwNode = new DWIniNode(node,instance);
			((DWConfigNode)node).getOwnerTreeViewer().addNode(dwNode);
			((DWConfigNode)node).refresh();
		}else{
			return ;
		}
		
	}

}
