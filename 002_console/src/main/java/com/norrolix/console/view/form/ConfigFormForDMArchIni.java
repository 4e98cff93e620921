/*
 * Edits one INI file through ConfigTableViewerForDMArchIni, registers a help context and relabels
 * the add-item button; layout and button logic otherwise come from BaseIniConfigForm.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMArchIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMArchIni extends BaseIniConfigForm
{

	public ConfigFormForDMArchIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		// Runs inside the base constructor, so only the base fields such as iniPath are set here.
		return new ConfigTableViewerForDMArchIni(this, iniPath);
	}
	
	@Override
	protected String getAddItemText()
	{
		return Messages.getMessage("serverconfg.button.additem.dialog");
	}
}
