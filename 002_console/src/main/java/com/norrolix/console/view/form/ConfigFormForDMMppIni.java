/*
 * Edits one INI file through ConfigTableViewerForDMMppIni, shows the global-item pair with a
 * relabelled add-item button, and appends a ctlcvt button to the save/reset row. Clicking it casts
 * the form's viewer to the MPP viewer and calls its ctlcvt. With no default button, the bottom row
 * holds save, reset and ctlcvt in three of its four columns.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ConfigTableViewerForDMMppIni;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ConfigFormForDMMppIni extends BaseIniConfigForm
{

	public ConfigFormForDMMppIni(Composite parent, String iniPath)
	{
		super(parent, iniPath);
		WorkbenchManager.setHelp(this, "com.norrolix.console.ServerConfig_Subini");
	}
	
	@Override
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new ConfigTableViewerForDMMppIni(this, iniPath);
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
	
	@Override
	protected Composite createBtnComposite()
    {
	    Composite composite = super.createBtnComposite();
	    // No width or height hint, so unlike save and reset this button sizes to its label.
	    GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
	    // Added after the base buttons, so it sits last in the row.
	    Button ctlcvtBtn = new Button(composite, SWT.PUSH);
	    ctlcvtBtn.setText(Messages.getMessage("console.form.mppconfg.button.ctlcvt"));
	    ctlcvtBtn.setFont(JFaceResources.getDialogFont());
	    ctlcvtBtn.setLayoutData(gridData);
	    ctlcvtBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                ctlcvt();
            }
        });
	    return composite;
	}
	
	/**
	 * The cast holds because createTableViewer above always returns a
	 * ConfigTableViewerForDMMppIni.
	 */
	private void ctlcvt()
	{
	    ((ConfigTableViewerForDMMppIni) getIniCfgTableViewer()).ctlcvt();
	}
}
