/*
 * Only swaps in ConfigTableViewerForDMWatchIni and sets a help context; buttons follow the base
 * defaults: dom and item pairs, save and reset.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMWatchIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMWatchIni extends BaseIniConfigForm
{

	public ConfigFormForDMWatchIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMWatchIni(this, iniPath);
	}
}
