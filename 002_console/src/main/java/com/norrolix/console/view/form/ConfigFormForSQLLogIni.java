/*
 * Passes svrLogName through the three-argument base constructor as exetraParam, which
 * createTableViewer forwards with iniPath to ConfigTableViewerForSQLLogIni.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForSQLLogIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Composite;

public class ConfigFormForSQLLogIni extends BaseIniConfigForm
{

	public ConfigFormForSQLLogIni(Composite parent, String iniPath, String svrLogName)
	{
		super(parent, iniPath, svrLogName);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		// exetraParam is already set here because the base constructor assigns it before calling
		// this method.
		return new ConfigTableViewerForSQLLogIni(this, iniPath, exetraParam);
	}
}
