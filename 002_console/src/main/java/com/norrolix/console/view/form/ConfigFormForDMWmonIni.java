/*
 * Edits one INI file through ConfigTableViewerForDMWmonIni without the dom pair; its help context
 * is registered on the parent composite.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMWmonIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMWmonIni extends BaseIniConfigForm
{

	public ConfigFormForDMWmonIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(parent, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMWmonIni(this, iniPath);
	}
	
	@Override
	protected boolean supportDom()
	{
		return false;
	}
}
