/*
 * Builds a dialog for adding MAL_* key/value items, in one of two modes fixed at construction: a
 * global mode with seven numeric or flag items, or a per-section mode with a section name plus
 * instance name, host, port, instance host and instance port. addGeneralPage lays out one row per
 * item (checkbox, "=", input, description), and each checkbox decides whether its input can be
 * edited. initForm then disables the checkbox of every item that itemsMap already holds for the
 * current category. okPressed walks the ticked rows in display order, validates each one and fills
 * the inherited names and values lists in step. It hands over to the parent's okPressed only when
 * every ticked row passes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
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

/**
 * Relies on the parent for newPage, the category field and the names and values lists that
 * okPressed fills.
 */
public class AddMailConfigDialog extends ConfigDialog {

	private Text configNameText;

	private Button instanceNameButton;

	private Text instanceNameText;

	private Button hostButton;

	private Text hostText;

	private Button portButton;

	private NumberTextViewer portText;

	private Button instHostButton;

	private Text instHostText;

	private Button instPortButton;

	private NumberTextViewer instPortText;

	/**
	 * Set once in the constructor. It picks which rows addGeneralPage builds and which branch
	 * initForm and okPressed take, so the widget fields of the other mode stay null.
	 */
	private boolean isGlobal = false;

	private Button checkIntervalButton;
	
	private NumberTextViewer checkIntervalText;

	private Button connFailIntervalButton;
	
	private NumberTextViewer connFailIntervalText;

	private Button loginTimeoutButton;
	
	private NumberTextViewer loginTimeoutText;
	
	private Button compressLevelButton;
	
	private NumberTextViewer compressLevelText;
	
	private Button malUthrFlagButton;
	
	private Combo malUthrFlagCombo;
	
	private Button malBufSizeButton;
	
	private NumberTextViewer malBufSizeTv;
	
	private Button malVpoolSizeButton;
	
	private NumberTextViewer malVpoolSizeTv;
	
	/**
	 * Existing items keyed by section name. initForm looks up the current category here to disable
	 * checkboxes for items already set; a null map disables nothing.
	 */
	private Map<String, IniItem[]> itemsMap;
	
	
	/**
	 * category names the section being extended, or is null for a new section in per-section mode.
	 * isGlobal and itemsMap are kept for addGeneralPage and initForm.
	 */
	public AddMailConfigDialog(Shell parent, String category,boolean isGlobal, Map<String, IniItem[]> itemsMap) {
		super(parent,category);
		this.isGlobal = isGlobal;
		this.itemsMap = itemsMap;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dailog.addmail.title"));
		SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell,
                "com.norrolix.console.AddMalConfig");
	}

	@Override
	protected void addPages() {
		// Only one page, the general page, is added.
		addGeneralPage();
	}

	protected void addGeneralPage() {
		Composite rootContainer = newPage(Messages
				.getMessage("page.general"));
		// Five columns per row: checkbox, "=", input, and a description spanning the last two, so
		// each item row fills exactly one grid row.
		GridLayout layout = (GridLayout) rootContainer.getLayout();
		layout.numColumns = 5;
		layout.verticalSpacing = 20;
		GridData gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		rootContainer.setLayoutData(gridData);
		// Global mode builds its seven rows and returns before any per-section widget is created.
		if(isGlobal) {
			// Each row starts unticked with a read-only input. Ticking the box makes the input
			// editable, and okPressed reads only ticked rows.
			checkIntervalButton = new Button(rootContainer, SWT.CHECK);
			checkIntervalButton.setText("MAL_CHECK_INTERVAL");
			checkIntervalButton.setSelection(false);
			checkIntervalButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reads the checkbox's own state, so unticking makes the input read-only
					// again. Text already typed stays in the field, but okPressed skips it.
					boolean enable = ((Button)e.getSource()).getSelection();
					checkIntervalText.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			Label equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			checkIntervalText = new NumberTextViewer(rootContainer, SWT.BORDER);
			checkIntervalText.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			checkIntervalText.getControl().setLayoutData(gridData);
			Label label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_check_interval")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			connFailIntervalButton = new Button(rootContainer, SWT.CHECK);
			connFailIntervalButton.setText("MAL_CONN_FAIL_INTERVAL");
			connFailIntervalButton.setSelection(false);
			connFailIntervalButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					connFailIntervalText.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			connFailIntervalText = new NumberTextViewer(rootContainer, SWT.BORDER);
			connFailIntervalText.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			connFailIntervalText.getControl().setLayoutData(gridData);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_conn_fail_interval")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			loginTimeoutButton = new Button(rootContainer, SWT.CHECK);
			loginTimeoutButton.setText("MAL_LOGIN_TIMEOUT");
			loginTimeoutButton.setSelection(false);
			loginTimeoutButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					loginTimeoutText.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			loginTimeoutText = new NumberTextViewer(rootContainer, SWT.BORDER);
			loginTimeoutText.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			loginTimeoutText.getControl().setLayoutData(gridData);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_mal_login_timeout")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			compressLevelButton = new Button(rootContainer, SWT.CHECK);
			compressLevelButton.setText("MAL_COMPRESS_LEVEL");
			compressLevelButton.setSelection(false);
			compressLevelButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					compressLevelText.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			compressLevelText = new NumberTextViewer(rootContainer, SWT.BORDER);
			compressLevelText.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			compressLevelText.getControl().setLayoutData(gridData);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_compress_level")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			malUthrFlagButton = new Button(rootContainer, SWT.CHECK);
			malUthrFlagButton.setText("MAL_UTHR_FLAG");
			malUthrFlagButton.setSelection(false);
			malUthrFlagButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					malUthrFlagCombo.setEnabled(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			// Index 0 is the false entry and is selected by default. The combo is disabled until
			// ticked, because Combo has no setEditable. READ_ONLY allows only listed entries.
			malUthrFlagCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			malUthrFlagCombo.add(Messages.getMessage("bool.false"));
			malUthrFlagCombo.add(Messages.getMessage("bool.true"));
			malUthrFlagCombo.select(0);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			malUthrFlagCombo.setLayoutData(gridData);
			malUthrFlagCombo.setEnabled(false);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_uthr_flag")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			malBufSizeButton = new Button(rootContainer, SWT.CHECK);
			malBufSizeButton.setText("MAL_BUF_SIZE");
			malBufSizeButton.setSelection(false);
			malBufSizeButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					malBufSizeTv.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			malBufSizeTv = new NumberTextViewer(rootContainer, SWT.BORDER);
			malBufSizeTv.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			malBufSizeTv.getControl().setLayoutData(gridData);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_buf_size")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			
			malVpoolSizeButton = new Button(rootContainer, SWT.CHECK);
			malVpoolSizeButton.setText("MAL_VPOOL_SIZE");
			malVpoolSizeButton.setSelection(false);
			malVpoolSizeButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button)e.getSource()).getSelection();
					malVpoolSizeTv.getControl().setEditable(enable);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");
			malVpoolSizeTv = new NumberTextViewer(rootContainer, SWT.BORDER);
			malVpoolSizeTv.getControl().setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			malVpoolSizeTv.getControl().setLayoutData(gridData);
			label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.mal_vpool_size")).append(")").toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					2, 1));
			// Runs after all seven checkboxes exist, since it may disable any of them.
			initForm();
			return;
		}
		// Per-section mode. The config-name row uses three columns, so the item heading below,
		// which spans all five, starts on a new grid row.
		Label configNameLabel = new Label(rootContainer, SWT.NULL);
		configNameLabel
				.setText(Messages
						.getMessage("dialog.archconfig.general.label.configname"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 200;
		configNameText = new Text(rootContainer, SWT.BORDER);
		// An existing section name is shown fixed so the items go into that section. With no
		// category, the field starts with the [MAL_] template for the user to edit.
		if(category != null) {
			configNameText.setText(category);
			configNameText.setEditable(false);
		}else {
			configNameText.setText("[MAL_]");
		}
		configNameText.setLayoutData(gridData);
		
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		Label itemLabel = new Label(rootContainer, SWT.NONE);
		itemLabel.setText(Messages
				.getMessage("dialog.archconfig.general.label.item"));
		itemLabel.setLayoutData(gridData);
		
		// The rows below follow the same pattern as the global rows: text rows come from
		// createText, numeric ones are a NumberTextViewer.
		instanceNameButton = new Button(rootContainer, SWT.CHECK);
		instanceNameButton.setText("MAL_INST_NAME");
		instanceNameButton.setSelection(false);
		instanceNameButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				instanceNameText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Label equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");
		instanceNameText = createText(rootContainer);
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.instname")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		
		hostButton = new Button(rootContainer, SWT.CHECK);
		hostButton.setText("MAL_HOST");
		hostButton.setSelection(false);
		hostButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				hostText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");
		hostText = createText(rootContainer);
		label = new Label(rootContainer, SWT.NONE);
		label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.host")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		
		portButton = new Button(rootContainer, SWT.CHECK);
		portButton.setText("MAL_PORT");
		portButton.setSelection(false);
		portButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				portText.getControl().setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");
		// No layout data is set on this input, so it keeps GridLayout's default sizing instead of
		// filling its cell the way the text rows do.
		portText = new NumberTextViewer(rootContainer, SWT.BORDER);
		portText.getControl().setEditable(false);
		label = new Label(rootContainer, SWT.NONE);
		label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.port")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		
		
		instHostButton = new Button(rootContainer, SWT.CHECK);
		instHostButton.setText("MAL_INST_HOST");
		instHostButton.setSelection(false);
		instHostButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				instHostText.setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");
		instHostText = createText(rootContainer);
		label = new Label(rootContainer, SWT.NONE);
		label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.insthost")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		
		
		instPortButton = new Button(rootContainer, SWT.CHECK);
		instPortButton.setText("MAL_INST_PORT");
		instPortButton.setSelection(false);
		instPortButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button)e.getSource()).getSelection();
				instPortText.getControl().setEditable(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");
		instPortText = new NumberTextViewer(rootContainer, SWT.BORDER);
		instPortText.getControl().setEditable(false);
		label = new Label(rootContainer, SWT.NONE);
		label.setText(new StringBuilder("(").append(Messages.getMessage("mailini.item.instport")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		
		
		// Called last, once every checkbox it may disable has been created.
		initForm();
	}

	/**
	 * Shared by the plain text rows: bordered, filling its cell horizontally, and read-only until
	 * its checkbox is ticked.
	 */
	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setEditable(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Disables the checkbox of each item already present in the current section, so the user
	 * cannot add that key a second time.
	 */
	private void initForm() {
		// Nothing is disabled without a map, with an empty map, or for a new section whose
		// category is null.
		if(itemsMap == null || itemsMap.size() <= 0 || this.category == null) {
			return;
		}
		IniItem[] items = itemsMap.get(this.category);
		if(items == null) {
			return;
		}
		for(IniItem iniItem : items) {
			String name = iniItem.getName();
			// Global names match exactly, ignoring case.
			if(isGlobal) {
				if(name.equalsIgnoreCase("MAL_CHECK_INTERVAL")) {
					// A disabled checkbox stays unticked, so okPressed never adds that item.
					checkIntervalButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_CONN_FAIL_INTERVAL")) {
					connFailIntervalButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_LOGIN_TIMEOUT")) {
					loginTimeoutButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_COMPRESS_LEVEL")) {
					compressLevelButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_UTHR_FLAG")) {
					malUthrFlagButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_BUF_SIZE")) {
					malBufSizeButton.setEnabled(false);
				}else if(name.equalsIgnoreCase("MAL_VPOOL_SIZE")) {
					malVpoolSizeButton.setEnabled(false);
				}
			}else {
				// Only MAL_INST_NAME matches exactly here, ignoring case. The other four match by
				// case-sensitive suffix, so X_MAL_HOST also disables the host box. MAL_INST_HOST
				// does not match MAL_HOST because its last eight characters are NST_HOST, so the
				// order of these branches does not matter.
				if(name.equalsIgnoreCase("MAL_INST_NAME")) {
					this.instanceNameButton.setEnabled(false);
				}else if(name.endsWith("MAL_HOST")) {
					this.hostButton.setEnabled(false);
				}else if(name.endsWith("MAL_PORT")) {
					this.portButton.setEnabled(false);
				}else if(name.endsWith("MAL_INST_PORT")) {
					this.instPortButton.setEnabled(false);
				}else if(name.endsWith("MAL_INST_HOST")) {
					this.instHostButton.setEnabled(false);
				}
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// Fresh lists on every press, so entries collected by an earlier, rejected press are
		// dropped.
		names = new ArrayList<String>();
		values = new ArrayList<String>();
		// Rows are checked in display order. The first failing row shows a warning and returns
		// without calling the parent's okPressed.
		if(isGlobal) {
			if(this.checkIntervalButton.getSelection()) {
				names.add("MAL_CHECK_INTERVAL");
				String checkInterval = this.checkIntervalText.getControl().getText();
				if(StringUtil.isEmpty(checkInterval)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.checkinterval.isempty"));
					return;
				}
				try {
					// Integer.parseInt throws on non-numeric text or on anything beyond int range,
					// and the catch shows the same range message. Bounds are inclusive: 0 and 1800
					// pass, 1801 fails.
					int checkInterVal = Integer.parseInt(checkInterval);
					if(checkInterVal < 0 || checkInterVal > 1800) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.checkinterval.range",new Object[] {0,1800}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.checkinterval.range",new Object[] {0,1800}));
					return;
				}
				// The text as typed is stored, not the parsed number. For example, 0600 passes the
				// check as 600 but is stored as 0600.
				values.add(this.checkIntervalText.getControl().getText());
			}
			if(this.connFailIntervalButton.getSelection()) {
				names.add("MAL_CONN_FAIL_INTERVAL");
				String connFailInterval = this.connFailIntervalText.getControl().getText();
				if(StringUtil.isEmpty(connFailInterval)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.connfailinterval.isempty"));
					return;
				}
				try {
					int connFailInterVal = Integer.parseInt(connFailInterval);
					// Inclusive range 2 to 1800, so 0 and 1 are rejected.
					if(connFailInterVal < 2 || connFailInterVal > 1800) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.connfailinterval.range",new Object[] {2,1800}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.connfailinterval.range",new Object[] {2,1800}));
					return;
				}
				values.add(this.connFailIntervalText.getControl().getText());
			}
			
			if(this.loginTimeoutButton.getSelection()) {
				names.add("MAL_LOGIN_TIMEOUT");
				String connFailInterval = this.loginTimeoutText.getControl().getText();
				if(StringUtil.isEmpty(connFailInterval)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.logintimeout.isempty"));
					return;
				}
				try {
					int connFailInterVal = Integer.parseInt(connFailInterval);
					// Inclusive range 3 to 1800, so 2 is rejected.
					if(connFailInterVal < 3 || connFailInterVal > 1800) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.logintimeout.range",new Object[] {3,1800}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.logintimeout.range",new Object[] {3,1800}));
					return;
				}
				values.add(this.loginTimeoutText.getControl().getText());
			}
			
			if(this.compressLevelButton.getSelection()) {
				names.add("MAL_COMPRESS_LEVEL");
				String compressLevel = this.compressLevelText.getControl().getText();
				if(StringUtil.isEmpty(compressLevel)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.maillevel.isempty"));
					return;
				}
				try {
					int compressLevelVal = Integer.parseInt(compressLevel);
					// Inclusive range 0 to 10; 11 is rejected.
					if(compressLevelVal < 0 || compressLevelVal > 10) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.maillevel.range",new Object[] {0,10}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.maillevel.range",new Object[] {0,10}));
					return;
				}
				values.add(this.compressLevelText.getControl().getText());
			}
			
			if(this.malUthrFlagButton.getSelection()) {
				names.add("MAL_UTHR_FLAG");
				// The stored value is the combo's selection index: 0 for the false entry, 1 for true.
				String malUthrFlag = this.malUthrFlagCombo.getText();
				if(StringUtil.isEmpty(malUthrFlag)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.maluthrflag.isempty"));
					return;
				}
				values.add(String.valueOf(this.malUthrFlagCombo.getSelectionIndex()));
			}
			
			if(this.malBufSizeButton.getSelection()) {
				names.add("MAL_BUF_SIZE");
				String malBufSize = this.malBufSizeTv.getControl().getText();
				if(StringUtil.isEmpty(malBufSize)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malbufsize.isempty"));
					return;
				}
				try {
					int malBufSizeVal = Integer.parseInt(malBufSize);
					// Inclusive range 0 to 10000.
					if(malBufSizeVal < 0 || malBufSizeVal > 10000) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malbufsize.range",new Object[] {0,10000}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malbufsize.range",new Object[] {0,10000}));
					return;
				}
				values.add(this.malBufSizeTv.getControl().getText());
			}
			
			if(this.malVpoolSizeButton.getSelection()) {
				names.add("MAL_VPOOL_SIZE");
				String malVpoolSize = this.malVpoolSizeTv.getControl().getText();
				if(StringUtil.isEmpty(malVpoolSize)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malvpoolsize.isempty"));
					return;
				}
				try {
					int malVpoolSizelVal = Integer.parseInt(malVpoolSize);
					// Inclusive range 1 to 100, so 0 is rejected.
					if(malVpoolSizelVal < 1 || malVpoolSizelVal > 100) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malvpoolsize.range",new Object[] {1,100}));
						return;
					}
				}catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.malvpoolsize.range",new Object[] {1,100}));
					return;
				}
				values.add(this.malVpoolSizeTv.getControl().getText());
			}
			
			// Reached only when every ticked global row has passed. The return keeps the
			// per-section code below from running.
			super.okPressed();
			return;
		}
		
		// The section name is read before any row is checked, so the typed name replaces category
		// even when a later row is rejected.
		category = this.configNameText.getText();
		
		if(this.instanceNameButton.getSelection()) {
			names.add("mal_inst_name");
			String instanceName = this.instanceNameText.getText();
			if(StringUtil.isEmpty(instanceName)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.instance.isempty"));
				return;
			}
			// Length is checked after emptiness: 128 characters pass, 129 fail.
			if(instanceName.length() > 128) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.instance.range",new Object[]{128}));
				return;
			}
			values.add(instanceName);
		}
		
		if(this.hostButton.getSelection()) {
			names.add("mal_host");
			String malHost = this.hostText.getText();
			if(StringUtil.isEmpty(malHost)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.host.isempty"));
				return;
			}
			// The host must also pass StringUtil.isValidIP. An empty value is caught first and
			// gets its own message.
			if(!StringUtil.isValidIP(malHost)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.ip.novalid"));
				return;
			}
			values.add(malHost);
		}
		
		if(this.portButton.getSelection()) {
			names.add("mal_port");
			String port = this.portText.getControl().getText();
			if(StringUtil.isEmpty(port)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.port.isempty"));
				return;
			}
			try {
				// Text too long even for a long, or text that is not a number, throws and lands in
				// the catch, so the user sees the same range message as for 1023 or 65535.
				if(Long.parseLong(port)<1024 || Long.parseLong(port) > 65534) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.port.range",new Object[] {1024,65534}));
					return;
				}
			}catch (Exception e) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.port.range",new Object[] {1024,65534}));
				return;
			}
			// Stored as typed. The inclusive ends are 1024 and 65534, so 8080 passes and 80 is
			// rejected.
			values.add(port);
		}
		
		if(this.instHostButton.getSelection()) {
			names.add("MAL_INST_HOST");
			String malHost = this.instHostText.getText();
			if(StringUtil.isEmpty(malHost)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.inst.host.isempty"));
				return;
			}
			// Same address check as for MAL_HOST, with its own message for an empty value.
			if(!StringUtil.isValidIP(malHost)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.ip.novalid"));
				return;
			}
			values.add(malHost);
		}
		
		if(this.instPortButton.getSelection()) {
			names.add("MAL_INST_PORT");
			String port = this.instPortText.getControl().getText();
			if(StringUtil.isEmpty(port)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.inst.port.isempty"));
				return;
			}
			try {
				// Same bounds as MAL_PORT, 1024 to 65534, parsed as a long. Overflowing or
				// non-numeric text falls into the catch and shows the range warning.
				if(Long.parseLong(port)<1024 || Long.parseLong(port) > 65534) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.inst.port.range",new Object[] {1024,65534}));
					return;
				}
			}catch (Exception e) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dailog.addmail.inst.port.range",new Object[] {1024,65534}));
				return;
			}
			values.add(port);
		}
		// Reached once every ticked per-section row has passed. With nothing ticked, the lists are
		// empty and the parent still runs.
		super.okPressed();
	}
}
