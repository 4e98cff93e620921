/*
 * Dialog that lets the user choose which of five fixed monitor ini keys to add, and collects a
 * value for each. Each row pairs a checkbox with an editor that stays read-only or disabled until
 * the box is ticked. initForm disables the checkbox of any key already listed in itemsMap for the
 * category, so that key cannot be added twice. okPressed validates the ticked rows in order and
 * fills the inherited names and values lists in parallel. It hands off to ConfigDialog's okPressed
 * only when every ticked row passes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.IniItem;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddMonConfigDialog extends ConfigDialog {
	private Button oguidButton;
	private NumberTextViewer oguidText;
	private Button monUdpPortButton;
	private Text monUdpPortText;
	private Button groupNameButton;
	private Text groupNameText;
	private Button broAddrButton;
	private Text broAddrText;
	private Button dwConfirmButton;
	private Combo dwConfirmCombo;
	/**
	 * Existing ini items keyed by category, read only by initForm; a null or empty map leaves
	 * every checkbox enabled.
	 */
	private Map<String, IniItem[]> itemsMap;
	
	
	public AddMonConfigDialog(Shell parent, String category, Map<String, IniItem[]> itemsMap) {
		super(parent, category);
		this.itemsMap = itemsMap;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.addmonconfig.title"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.dmMonConfig");
	}

	protected void addPages() {
		addGeneralPage();
	}

	protected void addGeneralPage() {
		Composite root = newPage(Messages.getMessage("page.general"));
		GridLayout layout = (GridLayout) root.getLayout();
		// Four columns per row: checkbox, "=", value editor and description label, so each row's
		// widgets must be created in that order.
		layout.numColumns = 4;
		layout.verticalSpacing = 40;
		layout.marginTop = 40;
		GridData gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		root.setLayoutData(gridData);
		
		// The checkbox text matches the key name that okPressed adds to names for this row.
		oguidButton = new Button(root, SWT.CHECK);
		oguidButton.setText("MON_INST_OGUID");
		oguidButton.setSelection(false);
		oguidButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				// Ticking makes the number field editable and unticking makes it read-only again;
				// typed text is kept either way.
				oguidText.getControl().setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Label equalLabel = new Label(root, SWT.NONE);
		equalLabel .setText("=");
		oguidText = new NumberTextViewer(root, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		oguidText.getControl().setLayoutData(gridData);
		// Starts read-only to match the unticked checkbox.
		oguidText.getControl().setEditable(false);
		Label label = new Label(root, SWT.NONE);
		label.setText(Messages.getMessage("dialog.monini.item.oguid.desc"));

		monUdpPortButton = new Button(root, SWT.CHECK);
		monUdpPortButton.setText("MON_UDP_PORT");
		monUdpPortButton.setSelection(false);
		monUdpPortButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				monUdpPortText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(root, SWT.NONE);
		equalLabel .setText("=");
		monUdpPortText = createText(root);
		label = new Label(root, SWT.NONE);
		label.setText(Messages.getMessage("dialog.monini.item.port.desc"));
		
		groupNameButton = new Button(root, SWT.CHECK);
		groupNameButton.setText("MON_GROUP_NAME");
		groupNameButton.setSelection(false);
		groupNameButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				groupNameText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(root, SWT.NONE);
		equalLabel .setText("=");
		groupNameText = createText(root);
		label = new Label(root, SWT.NONE);
		label.setText(Messages.getMessage("dialog.monini.item.groupname.desc"));
		
		broAddrButton = new Button(root, SWT.CHECK);
		broAddrButton.setText("MON_BRO_ADDR");
		broAddrButton.setSelection(false);
		broAddrButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				broAddrText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(root, SWT.NONE);
		equalLabel .setText("=");
		broAddrText = createText(root);
		label = new Label(root, SWT.NONE);
		label.setText(Messages.getMessage("dialog.monini.item.mon_bro_adr.desc"));
		
		dwConfirmButton = new Button(root, SWT.CHECK);
		dwConfirmButton.setText("MON_DW_CONFIRM");
		dwConfirmButton.setSelection(false);
		dwConfirmButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				// The combo is read-only, so it is enabled or disabled instead of made editable.
				dwConfirmCombo.setEnabled(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(root, SWT.NONE);
		equalLabel .setText("=");
		dwConfirmCombo = new Combo(root, SWT.READ_ONLY);
		dwConfirmCombo.add(Messages.getMessage("dialog.monini.item.mon_dw_confirm.item0"));
		dwConfirmCombo.add(Messages.getMessage("dialog.monini.item.mon_dw_confirm.item1"));
		// Index 0 is preselected, so a ticked MON_DW_CONFIRM that the user never changes saves
		// "0".
		dwConfirmCombo.select(0);
		dwConfirmCombo.setEnabled(false);
		dwConfirmCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(root, SWT.NONE);
		label.setText(Messages.getMessage("dialog.monini.item.mon_dw_confirm.desc"));
		
		WorkbenchManager.setHelp(root, "com.norrolix.console.ArchConfig");
		// Must run after all five checkboxes exist, since it disables them by key.
		initForm();
	}
	
	/**
	 * Editors start read-only and are unlocked by the checkbox in their row.
	 */
	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setEditable(false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		text.setLayoutData(gridData);
		return text;
	}
	
	private void initForm() {
		// 如果itemsMap未初始化或为空，则直接返回
		if(itemsMap == null || itemsMap.size() <= 0 || category == null) {
			return;
		}
		// Four keys are matched ignoring case. MON_DW_CONFIRM instead matches any name ending in
		// it with exact case, e.g. "X_MON_DW_CONFIRM".
		IniItem[] items = itemsMap.get(category);
		for (IniItem iniItem : items) {
			String name = iniItem.getName();
			if(name.equalsIgnoreCase("MON_INST_OGUID")) {
				oguidButton.setEnabled(false);
			} else if(name.equalsIgnoreCase("MON_UDP_PORT")){
				monUdpPortButton.setEnabled(false);
			} else if(name.equalsIgnoreCase("MON_GROUP_NAME")){
				groupNameButton.setEnabled(false);
			} else if(name.equalsIgnoreCase("MON_BRO_ADDR")) {
				broAddrButton.setEnabled(false);
			} else 	if(name.endsWith("MON_DW_CONFIRM")) {
				dwConfirmButton.setEnabled(false);
			}
			
		}
	}
	protected void okPressed() {
		// The lists are recreated on every press, so entries added before a failed check do not
		// carry over to the next attempt.
		names = new ArrayList<String>();
		values = new ArrayList<String>();
		// The category is replaced with the localized dmmon.ini name before the lists reach
		// ConfigDialog.
		category = Messages.getMessage("dmmon.ini.name");
		
		if(oguidButton.getSelection()) {
			// The name is added before its value is validated; on failure the method returns
			// without calling super, and the next press rebuilds both lists.
			names.add("MON_INST_OGUID");
			if(StringUtil.isEmpty(oguidText.getControl().getText())) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.oguid.isempty"));
				return; 
			}
			try {
				// Accepts 0 to 4294967294 inclusive: "4294967294" passes, while "4294967295" or
				// "-1" gets the range warning. Text that does not parse, such as "12a", throws and
				// is shown in an exception dialog.
				Long val = Long.parseLong(oguidText.getControl().getText());
				if(val < 0 || val > 4294967294L){
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", "MON_OGUID", "0", "4294967294"));
					return;
				}
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.value.range", "MON_OGUID","0", "4294967294"), e);
				return;
			}
			values.add(oguidText.getControl().getText());
		} 
		if(monUdpPortButton.getSelection()) {
			names.add("MON_UDP_PORT");
			if(StringUtil.isEmpty(monUdpPortText.getText())) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addmonconfig.error.port.isempty"));
				return;
			}
			try {
				// The port must lie in 1024..65534, so "1023" and "65535" are refused; parse
				// failures get the invalid-number message instead of the range text.
				Long val = Long.parseLong(monUdpPortText.getText());
				if(val < 1024 || val >65534){
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", "MON_UDP_PORT", "1024", "65534"));
					return;
				}
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"), e);
				return;
			}
			values.add(monUdpPortText.getText());
		}
		if(groupNameButton.getSelection()) {
			names.add("MON_GROUP_NAME");
			if(StringUtil.isEmpty(groupNameText.getText())) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addmonconfig.error.group.isempty"));
				return;
			}
			values.add(groupNameText.getText());
		}
		if(broAddrButton.getSelection()) {
			names.add("MON_BRO_ADDR");
			if(StringUtil.isEmpty(broAddrText.getText())) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addmonconfig.error.broaddr.isempty"));
				return;
			} else if(!StringUtil.isValidIP(broAddrText.getText())) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.ip.novalid"));
				return;
			}
			values.add(String.valueOf(broAddrText.getText()));
		}
		if(dwConfirmButton.getSelection()) {
			names.add("MON_DW_CONFIRM");
			// Stores the combo's selection index, "0" or "1", not its displayed text.
			values.add(String.valueOf(dwConfirmCombo.getSelectionIndex()));
		}
		// Reached only when every ticked row passed; with nothing ticked, both lists go on empty.
		super.okPressed();
	}
}
