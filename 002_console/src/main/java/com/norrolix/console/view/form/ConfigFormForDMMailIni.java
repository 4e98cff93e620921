/*
 * Edits one INI file through ConfigTableViewerForDMMailIni, relabels add-item and turns on the
 * global-item pair, so the structure row shows all six add/delete buttons.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMMailIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMMailIni extends BaseIniConfigForm
{

	public ConfigFormForDMMailIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMMailIni(this, iniPath);
	}
	
	@Override
	protected String getAddItemText()
	{
		return Messages.getMessage("serverconfg.button.additem.dialog");
	}
	
	@Override
	protected boolean supportGlobalItem()
	{
		return true;
	}
}
