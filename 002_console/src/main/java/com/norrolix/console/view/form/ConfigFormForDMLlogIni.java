/*
 * Edits one INI file through ConfigTableViewerForDMLlogIni and hides the dom add/delete pair,
 * leaving the item pair plus save and reset.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMLlogIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMLlogIni extends BaseIniConfigForm
{

	public ConfigFormForDMLlogIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMLlogIni(this, iniPath);
	}
	
	@Override
	protected boolean supportDom()
	{
		return false;
	}
}
