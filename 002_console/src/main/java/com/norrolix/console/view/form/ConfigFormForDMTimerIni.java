/*
 * Edits one INI file through ConfigTableViewerForDMTimerIni, registers a help context and relabels
 * the add-item button; other behaviour is the base default.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMTimerIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMTimerIni extends BaseIniConfigForm
{

	public ConfigFormForDMTimerIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMTimerIni(this, iniPath);
	}
	
	@Override
	protected String getAddItemText()
	{
		return Messages.getMessage("serverconfg.button.additem.dialog");
	}
}
