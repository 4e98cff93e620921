/*
 * Edits one INI file through ConfigTableViewerForDMIni, with the default button enabled and no
 * add/delete structure row. After the base save succeeds it refreshes the workbench tree node
 * passed in; if the save throws, the node is left alone.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMIni;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMIni extends BaseIniConfigForm
{
	private WorkbenchPartTreeNode node;
	
	public ConfigFormForDMIni(WorkbenchPartTreeNode node, Composite parent, String iniPath)
	{
		super(parent, iniPath);
		// Assigned after super returns, so it is still null while the base constructor runs; only
		// save reads it.
		this.node = node;
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_dmini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMIni(this, iniPath);
	}
	
	@Override
	protected boolean supportDefaultBtn()
    {
	    return true;
	}
	
	/**
	 * Empty body drops the whole add/delete button row.
	 */
	@Override
	protected void createConfigComposite()
	{
	}
	
	@Override
	protected void save() throws Exception
	{
	    super.save();
	    node.refresh();
	}
}
