/*
 * Builds a dialog page for adding parameters to one category of the SQL log ini configuration, and
 * checks the values when OK is pressed. A read-only combo lists the categories that may be added.
 * A StackLayout swaps between a panel for the global category and a panel for every other
 * category, and the current choice is recorded in categoryType. Each parameter row is a checkbox
 * whose text is also the parameter name, next to an input that becomes editable or enabled only
 * while the box is checked. initForm fills the combo, fires its listener once to show the right
 * panel, and disables checkboxes for parameters the category already has. okPressed collects the
 * checked name/value pairs into names and values, and stops at the first invalid value.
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
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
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

public class AddSQLLogIniConfigDialog extends ConfigDialog {
	/**
	 * Filled from canAddCategorys. Its text decides which panel is shown, and okPressed takes it
	 * as the category.
	 */
	private Combo configNameCombo;

	private Composite categoryComp;
	/**
	 * Stacks globalCategoryComp and svrLogCategoryComp inside categoryComp. Only topControl is
	 * visible, and a change shows only after categoryComp.layout().
	 */
	private StackLayout categoryStackLayout;

	private Composite globalCategoryComp;

	private Composite svrLogCategoryComp;
	/**
	 * Existing items keyed by category name. initForm uses the entry for category to disable
	 * checkboxes of parameters already set; a null or empty map disables nothing.
	 */
	private Map<String, IniItem[]> itemsMap;

	/**
	 * Items of configNameCombo. initForm selects index 0 of them when no category was passed in.
	 */
	private String[] canAddCategorys;

	private static final int CATEGORY_TYPE_GLOBAL = 1;
	private static final int CATEGORY_TYPE_SVRLOG = 2;

	/**
	 * Holds CATEGORY_TYPE_GLOBAL or CATEGORY_TYPE_SVRLOG. okPressed reads only the controls of the
	 * matching panel, so boxes checked on the hidden panel are ignored.
	 */
	private int categoryType;

	private Button bufTotalSizeButton;
	private Text bufTotalSizeText;

	private Button bufSizeButton;
	private Text bufSizeText;

	private Button bufKeepCntButton;
	private Text bufKeepCntText;

	private Button sqlTraceMaskButton;
	/**
	 * A plain Text rather than a number viewer; okPressed only requires it to be non-empty.
	 */
	private Text SqlTraceMaskText;

	private Button fileNumButton;
	private Text fileNumText;

	private Button switchModeButton;
	private Combo switchModeCombo;

	private Button switchLimitButton;
	private Text switchLimitText;
	/**
	 * Tip label after SWITCH_LIMIT whose range text the SWITCH_MODE combo listener rewrites.
	 */
	private Label switchLimitLabel;

	private Button asyncFlushButton;
	private Combo asyncFlushCombo;

	private Button minExecTimeButton;
	private Text minExecTimeText;

	private Button filePathButton;
	private Text filePathText;

	private Button partStorButton;
	private Combo partStorCombo;

	private Button itemsButton;
	private Text itemsText;

	private Button userModeButton;
	private Combo userModeCombo;

	private Button usersButton;
	private Text usersText;

	public AddSQLLogIniConfigDialog(Shell parent, String category, Map<String, IniItem[]> itemsMap,
			String[] canAddCategorys) {
		// category is handed to ConfigDialog. initForm later reads this.category: when it is
		// non-null the combo is fixed to it, and when it is null the user chooses.
		super(parent, category);

		this.itemsMap = itemsMap;
		this.canAddCategorys = canAddCategorys;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dailog.addSqlLog.title"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddSqlLogConfig");
	}

	@Override
	protected void addPages() {
		addGeneralPage();
	}

	/**
	 * Lays the page out as a five-column grid, with the category label and combo on the first row
	 * and categoryComp spanning all five columns below. The combo listener is attached before
	 * initForm because initForm fires it to choose the first visible panel.
	 */
	protected void addGeneralPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout layout = (GridLayout) rootContainer.getLayout();
		layout.numColumns = 5;
		layout.verticalSpacing = 20;

		GridData gridData;
		gridData = new GridData(GridData.CENTER, GridData.FILL, true, true);
		rootContainer.setLayoutData(gridData);

		Label configNameLabel = new Label(rootContainer, SWT.NONE);
		configNameLabel.setText(Messages.getMessage("dialog.archconfig.general.label.configname"));

		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
		gridData.widthHint = 200;
		configNameCombo = new Combo(rootContainer, SWT.READ_ONLY);

		if (Messages.getMessage("sqllogini.item.global").equals(configNameCombo.getText())) {
			categoryType = CATEGORY_TYPE_GLOBAL;
		} else {
			categoryType = CATEGORY_TYPE_SVRLOG;
		}
		configNameCombo.setLayoutData(gridData);

		categoryComp = new Composite(rootContainer, SWT.NONE);
		// Spans all five columns so that the stacked panel fills the row beneath the combo.
		categoryComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

		categoryStackLayout = new StackLayout();
		categoryComp.setLayout(categoryStackLayout);

		// Both panels are created up front and kept. Switching category only changes which one is
		// on top, so values typed in the hidden panel stay in their controls.
		globalCategoryComp = new Composite(categoryComp, SWT.FILL);
		createGlobalCategoryComposite(globalCategoryComp);

		svrLogCategoryComp = new Composite(categoryComp, SWT.FILL);
		createSvrLogCategoryComposite(svrLogCategoryComp);

		// Any text other than the global item's message counts as a server-log category, so every
		// other combo entry shares svrLogCategoryComp.
		configNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (configNameCombo.getText().equals(Messages.getMessage("sqllogini.item.global"))) {
					categoryStackLayout.topControl = globalCategoryComp;
					categoryType = CATEGORY_TYPE_GLOBAL;
				} else {
					categoryStackLayout.topControl = svrLogCategoryComp;
					categoryType = CATEGORY_TYPE_SVRLOG;
				}

				categoryComp.layout();
			}
		});

		// Must run after the listener above is added, because initForm triggers it.
		initForm();
	}

	/**
	 * Builds the three global rows, each following the same five-column pattern: a checkbox, an
	 * '=' label, a number field, and a tip label spanning two columns.
	 */
	private void createGlobalCategoryComposite(Composite globalCategoryComp) {
		GridData gridData;
		GridLayout layout;

		layout = new GridLayout();
		layout.numColumns = 5;
		layout.verticalSpacing = 20;
		globalCategoryComp.setLayout(layout);

		gridData = new GridData(GridData.CENTER, GridData.FILL, true, true);
		globalCategoryComp.setLayoutData(gridData);

		bufTotalSizeButton = new Button(globalCategoryComp, SWT.CHECK);
		bufTotalSizeButton.setText("BUF_TOTAL_SIZE");
		bufTotalSizeButton.setSelection(false);
		bufTotalSizeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				// Text fields are toggled with setEditable rather than setEnabled, so they stay
				// enabled but read-only while unchecked.
				bufTotalSizeText.setEditable(enable);

			}

		});

		Label equalLabel = new Label(globalCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		// NumberTextViewer supplies the Text control; okPressed still parses and range-checks its
		// content.
		bufTotalSizeText = new NumberTextViewer(globalCategoryComp, SWT.BORDER).getControl();
		bufTotalSizeText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		bufTotalSizeText.setLayoutData(gridData);

		Label label = new Label(globalCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.buf_total_size.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		bufSizeButton = new Button(globalCategoryComp, SWT.CHECK);
		bufSizeButton.setText("BUF_SIZE");
		bufSizeButton.setSelection(false);
		bufSizeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				bufSizeText.setEditable(enable);
			}

		});

		equalLabel = new Label(globalCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		bufSizeText = new NumberTextViewer(globalCategoryComp, SWT.BORDER).getControl();
		bufSizeText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		bufSizeText.setLayoutData(gridData);

		label = new Label(globalCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.buf_size.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		bufKeepCntButton = new Button(globalCategoryComp, SWT.CHECK);
		bufKeepCntButton.setText("BUF_KEEP_CNT");
		bufKeepCntButton.setSelection(false);
		bufKeepCntButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				bufKeepCntText.setEditable(enable);
			}

		});

		equalLabel = new Label(globalCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		bufKeepCntText = new NumberTextViewer(globalCategoryComp, SWT.BORDER).getControl();
		bufKeepCntText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		bufKeepCntText.setLayoutData(gridData);

		label = new Label(globalCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.buf_keep_cnt.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
	}

	/**
	 * Builds the server-log rows. Numeric and free-text values use Text fields followed by a tip,
	 * while fixed choices use read-only combos spanning three columns with no tip.
	 */
	private void createSvrLogCategoryComposite(Composite svrLogCategoryComp) {
		GridData gridData;
		GridLayout layout;

		layout = new GridLayout();
		layout.numColumns = 5;
		layout.verticalSpacing = 20;
		svrLogCategoryComp.setLayout(layout);

		gridData = new GridData(GridData.CENTER, GridData.FILL, true, true);
		svrLogCategoryComp.setLayoutData(gridData);

		sqlTraceMaskButton = new Button(svrLogCategoryComp, SWT.CHECK);
		sqlTraceMaskButton.setText("SQL_TRACE_MASK");
		sqlTraceMaskButton.setSelection(false);
		sqlTraceMaskButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				SqlTraceMaskText.setEditable(enable);
			}

		});

		Label equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		SqlTraceMaskText = new Text(svrLogCategoryComp, SWT.BORDER);
		SqlTraceMaskText.setEditable(false);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		SqlTraceMaskText.setLayoutData(gridData);

		Label label = new Label(svrLogCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.sql_trace_mask.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		fileNumButton = new Button(svrLogCategoryComp, SWT.CHECK);
		fileNumButton.setText("FILE_NUM");
		fileNumButton.setSelection(false);
		fileNumButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				fileNumText.setEditable(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		fileNumText = new NumberTextViewer(svrLogCategoryComp, SWT.BORDER).getControl();
		fileNumText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		fileNumText.setLayoutData(gridData);

		label = new Label(svrLogCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.file_num.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		switchModeButton = new Button(svrLogCategoryComp, SWT.CHECK);
		switchModeButton.setText("SWITCH_MODE");
		switchModeButton.setSelection(false);
		switchModeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				// Combos use setEnabled instead, so an unchecked combo cannot be opened at all.
				switchModeCombo.setEnabled(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		switchModeCombo = new Combo(svrLogCategoryComp, SWT.READ_ONLY);
		switchModeCombo.setEnabled(false);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);
		switchModeCombo.setLayoutData(gridData);
		// These are the offered modes; okPressed accepts a SWITCH_LIMIT only when the mode is 1, 2
		// or 3.
		switchModeCombo.setItems(new String[] { "0", "1", "2", "3" });
		// The valid SWITCH_LIMIT range shown in the tip depends on the selected mode
		switchModeCombo.addSelectionListener(new SelectionAdapter() {
			// Rewrites the tip with the range that okPressed enforces for the chosen mode; for
			// example, mode 2 shows 1 to 2000. Any other mode, such as 0, hides the tip.
			public void widgetSelected(SelectionEvent e) {
				String switchMode = switchModeCombo.getText();
				// Made visible first so that leaving mode 0 brings the hidden tip back.
				switchLimitLabel.setVisible(true);
				if (StringUtil.equals("1", switchMode)) {
					switchLimitLabel
							.setText("(" + Messages.getMessage("sqllogini.item.switch_limit.tip", 1000, 10000000) + ")");
				} else if (StringUtil.equals("2", switchMode)) {
					switchLimitLabel.setText("(" + Messages.getMessage("sqllogini.item.switch_limit.tip", 1, 2000) + ")");
				} else if (StringUtil.equals("3", switchMode)) {
					switchLimitLabel.setText("(" + Messages.getMessage("sqllogini.item.switch_limit.tip", 1, 30000) + ")");
				} else {
					switchLimitLabel.setVisible(false);
				}
			}

		});

		switchLimitButton = new Button(svrLogCategoryComp, SWT.CHECK);
		switchLimitButton.setText("SWITCH_LIMIT");
		switchLimitButton.setSelection(false);
		switchLimitButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				switchLimitText.setEditable(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		switchLimitText = new NumberTextViewer(svrLogCategoryComp, SWT.BORDER).getControl();
		switchLimitText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		switchLimitText.setLayoutData(gridData);

		label = new Label(svrLogCategoryComp, SWT.NONE);
		// The initial tip uses the mode 1 range, the same bounds as the first branch of the mode
		// listener.
		label.setText("(" + Messages.getMessage("sqllogini.item.switch_limit.tip", 1000, 10000000) + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// Kept so that the mode listener can change this tip later.
		switchLimitLabel = label;

		asyncFlushButton = new Button(svrLogCategoryComp, SWT.CHECK);
		asyncFlushButton.setText("ASYNC_FLUSH");
		asyncFlushButton.setSelection(false);
		asyncFlushButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				asyncFlushCombo.setEnabled(enable);
			}
		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		asyncFlushCombo = new Combo(svrLogCategoryComp, SWT.READ_ONLY);
		asyncFlushCombo.setEnabled(false);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);
		asyncFlushCombo.setLayoutData(gridData);
		asyncFlushCombo.setItems(new String[] { "0", "1" });

		minExecTimeButton = new Button(svrLogCategoryComp, SWT.CHECK);
		minExecTimeButton.setText("MIN_EXEC_TIME");
		minExecTimeButton.setSelection(false);
		minExecTimeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				minExecTimeText.setEditable(enable);
			}
		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		minExecTimeText = new NumberTextViewer(svrLogCategoryComp, SWT.BORDER).getControl();
		minExecTimeText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		minExecTimeText.setLayoutData(gridData);

		label = new Label(svrLogCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.min_exec_time.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		filePathButton = new Button(svrLogCategoryComp, SWT.CHECK);
		filePathButton.setText("FILE_PATH");
		filePathButton.setSelection(false);
		filePathButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				filePathText.setEditable(enable);
			}
		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		filePathText = new Text(svrLogCategoryComp, SWT.BORDER);
		filePathText.setEditable(false);

		// Spans three columns with no tip label, so the path field fills the rest of its row.
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);
		filePathText.setLayoutData(gridData);

		partStorButton = new Button(svrLogCategoryComp, SWT.CHECK);
		partStorButton.setText("PART_STOR");
		partStorButton.setSelection(false);
		partStorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				partStorCombo.setEnabled(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		partStorCombo = new Combo(svrLogCategoryComp, SWT.READ_ONLY);
		partStorCombo.setEnabled(false);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);
		partStorCombo.setLayoutData(gridData);
		partStorCombo.setItems(new String[] { "0", "1" });

		itemsButton = new Button(svrLogCategoryComp, SWT.CHECK);
		itemsButton.setText("ITEMS");
		itemsButton.setSelection(false);
		itemsButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				itemsText.setEditable(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		itemsText = new Text(svrLogCategoryComp, SWT.BORDER);
		itemsText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		itemsText.setLayoutData(gridData);

		label = new Label(svrLogCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.items.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		userModeButton = new Button(svrLogCategoryComp, SWT.CHECK);
		userModeButton.setText("USER_MODE");
		userModeButton.setSelection(false);
		userModeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				userModeCombo.setEnabled(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		userModeCombo = new Combo(svrLogCategoryComp, SWT.READ_ONLY);
		userModeCombo.setEnabled(false);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);
		userModeCombo.setLayoutData(gridData);
		userModeCombo.setItems(new String[] { "0", "1", "2" });

		usersButton = new Button(svrLogCategoryComp, SWT.CHECK);
		usersButton.setText("USERS");
		usersButton.setSelection(false);
		usersButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				usersText.setEditable(enable);
			}

		});

		equalLabel = new Label(svrLogCategoryComp, SWT.NONE);
		equalLabel.setText("=");

		usersText = new Text(svrLogCategoryComp, SWT.BORDER);
		usersText.setEditable(false);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		usersText.setLayoutData(gridData);

		label = new Label(svrLogCategoryComp, SWT.NONE);
		label.setText("(" + Messages.getMessage("sqllogini.item.users.tip") + ")");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
	}

	/**
	 * The checkbox text doubles as the ini parameter name. initForm matches existing items against
	 * it and okPressed adds it to names, so changing a label's text changes the key that is
	 * written.
	 */
	private String getParamNameFromButton(Button button) {
		return button.getText();
	}

	/**
	 * Fills and presets the category combo, shows the matching panel, and then locks out
	 * parameters the category already has.
	 */
	private void initForm() {
		configNameCombo.setItems(canAddCategorys);
		if (this.category != null) {
			// A given category is fixed: the combo shows it and is disabled, so okPressed reads
			// back the same category.
			configNameCombo.setText(category);
			configNameCombo.setEnabled(false);
		} else {
			// With no preset category, the first allowed category is chosen.
			configNameCombo.select(0);
		}

		// Runs the listener added in addGeneralPage with a null event, which sets topControl and
		// categoryType from the current text. Without this call no panel would be on top until the
		// user changes the selection.
		configNameCombo.notifyListeners(SWT.Selection, null);
		// Disabling applies only when a fixed category was given and itemsMap holds entries for
		// it.
		if ((itemsMap == null) || (itemsMap.size() <= 0) || category == null) {
			return;
		}

		if (itemsMap.get(category) == null) {
			return;
		}

		// Parameters already present in the category cannot be added again
		for (IniItem iniItem : itemsMap.get(category)) {
			// Names are compared ignoring case, so an existing item named file_num disables
			// FILE_NUM. Each item disables at most one checkbox, and names that match no checkbox
			// are skipped.
			String name = iniItem.getName();
			if (name.equalsIgnoreCase(getParamNameFromButton(bufTotalSizeButton))) {
				bufTotalSizeButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(bufSizeButton))) {
				bufSizeButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(bufKeepCntButton))) {
				bufKeepCntButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(sqlTraceMaskButton))) {
				sqlTraceMaskButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(fileNumButton))) {
				fileNumButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(switchModeButton))) {
				switchModeButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(switchLimitButton))) {
				switchLimitButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(asyncFlushButton))) {
				asyncFlushButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(minExecTimeButton))) {
				minExecTimeButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(filePathButton))) {
				filePathButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(partStorButton))) {
				partStorButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(itemsButton))) {
				itemsButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(userModeButton))) {
				userModeButton.setEnabled(false);
			} else if (name.equalsIgnoreCase(getParamNameFromButton(usersButton))) {
				usersButton.setEnabled(false);
			}
		}
	}

	/**
	 * Parses and range-checks a number, showing an error and returning -1 if it is invalid.
	 */
	protected long convertStrToNumber(String str, String name, long min, long max) {
		// Empty input gets its own message before any parsing is tried.
		if (StringUtil.isEmpty(str)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.error.isEmpty", name));
			return -1;
		}

		long numValue = -1;
		try {
			// Long.valueOf accepts only an optional sign followed by decimal digits. For example,
			// 08 becomes 8 and is stored as 8, while 1e3, 12.5 or text with spaces throws and is
			// reported as illegal.
			numValue = Long.valueOf(str);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.error.is_illegal", name));
			return -1;
		}

		// The bounds are inclusive: with 50 to 409600, 50 passes and 49 fails. Every caller passes
		// a min of 0 or more, so -1 is never returned as a valid value and can serve as the
		// failure mark.
		if (numValue < min || numValue > max) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.error.range", name, min, max));
			return -1;
		}
		return numValue;
	}

	@Override
	protected void okPressed() {
		// Fresh lists on every press, so a name added just before a failed check in an earlier
		// attempt does not carry over.
		names = new ArrayList<String>();
		values = new ArrayList<String>();

		// The category is taken from the combo at this point rather than kept from the constructor
		// argument.
		category = configNameCombo.getText();
		// Only the three numeric global parameters are read on this branch.
		if (categoryType == CATEGORY_TYPE_GLOBAL) {
			if (bufTotalSizeButton.getSelection()) {
				names.add(getParamNameFromButton(bufTotalSizeButton));
				// BUF_TOTAL_SIZE must lie between 1024 and 1024000; for example, 2048 is stored as
				// 2048 and 512 is rejected.
				long bufTotalSize = convertStrToNumber(bufTotalSizeText.getText(),
						getParamNameFromButton(bufTotalSizeButton), 1024, 1024000);
				if (bufTotalSize == -1) {
					return;
				}

				values.add(bufTotalSize + "");
			}

			if (bufSizeButton.getSelection()) {
				names.add(getParamNameFromButton(bufSizeButton));
				long bufSize = convertStrToNumber(bufSizeText.getText(), getParamNameFromButton(bufSizeButton), 50,
						409600);
				if (bufSize == -1) {
					return;
				}

				values.add(bufSize + "");
			}

			if (bufKeepCntButton.getSelection()) {
				names.add(getParamNameFromButton(bufKeepCntButton));
				long bufKeepCnt = convertStrToNumber(bufKeepCntText.getText(), getParamNameFromButton(bufKeepCntButton),
						50, 409600);
				if (bufKeepCnt == -1) {
					return;
				}

				values.add(bufKeepCnt + "");
			}
		} else {
			// SQL_TRACE_MASK is checked only for emptiness, and its text passes through unchanged.
			if (sqlTraceMaskButton.getSelection()) {
				names.add(getParamNameFromButton(sqlTraceMaskButton));
				String sqlTraceMask = SqlTraceMaskText.getText();
				if (StringUtil.isEmpty(sqlTraceMask)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(sqlTraceMaskButton)));
					return;
				}

				values.add(sqlTraceMask);
			}

			if (fileNumButton.getSelection()) {
				names.add(getParamNameFromButton(fileNumButton));
				// FILE_NUM accepts 0 to 1024, so 0 is a valid entry here.
				long fileNum = convertStrToNumber(fileNumText.getText(), getParamNameFromButton(fileNumButton), 0, 1024);
				if (fileNum == -1) {
					return;
				}

				values.add(fileNum + "");
			}

			if (switchModeButton.getSelection()) {
				names.add(getParamNameFromButton(switchModeButton));
				// A read-only combo with no entry chosen has empty text, and that empty text is
				// what gets rejected here.
				if (StringUtil.isEmpty(switchModeCombo.getText())) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(switchModeButton)));
					return;
				}
				values.add(switchModeCombo.getText() + "");
			}

			if (switchLimitButton.getSelection()) {
				String name = getParamNameFromButton(switchLimitButton);
				names.add(name);
				// The bounds follow the combo's current text whether or not SWITCH_MODE is
				// checked. Any text other than 1, 2 or 3, including none, goes to the final else
				// branch.
				String switchMode = switchModeCombo.getText();
				String value = switchLimitText.getText();
				long switchLimit = -1;
				if (StringUtil.equals(switchMode, "1")) {
					// With mode 1, a limit of 500 fails the 1000 minimum, while with mode 2 the
					// same 500 is stored as 500.
					switchLimit = convertStrToNumber(value, name, 1000, 10000000);
				} else if (StringUtil.equals(switchMode, "2")) {
					switchLimit = convertStrToNumber(value, name, 1, 2000);
				} else if (StringUtil.equals(switchMode, "3")) {
					switchLimit = convertStrToNumber(value, name, 1, 30000);
				} else {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.error.isEmpty", getParamNameFromButton(switchModeButton)));
				}

				// For any other mode switchLimit stays -1, so the dialog returns here after
				// showing an error.
				if (switchLimit == -1) {
					return;
				}

				values.add(switchLimit + "");
			}

			if (asyncFlushButton.getSelection()) {
				names.add(getParamNameFromButton(asyncFlushButton));
				if (StringUtil.isEmpty(asyncFlushCombo.getText())) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(asyncFlushButton)));
					return;
				}
				values.add(asyncFlushCombo.getText() + "");
			}

			if (minExecTimeButton.getSelection()) {
				names.add(getParamNameFromButton(minExecTimeButton));
				long minExecTime = convertStrToNumber(minExecTimeText.getText(),
						getParamNameFromButton(minExecTimeButton), 0, 4294967294L);
				if (minExecTime == -1) {
					return;
				}

				values.add(minExecTime + "");
			}

			if (filePathButton.getSelection()) {
				names.add(getParamNameFromButton(filePathButton));
				String filePath = filePathText.getText();
				if (StringUtil.isEmpty(filePath)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(filePathButton)));
					return;
				}

				// The path is stored as typed, without trimming or any path check.
				values.add(filePath);
			}

			if (partStorButton.getSelection()) {
				names.add(getParamNameFromButton(partStorButton));
				if (StringUtil.isEmpty(partStorCombo.getText())) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(partStorButton)));
					return;
				}
				values.add(partStorCombo.getText() + "");
			}

			if (itemsButton.getSelection()) {
				names.add(getParamNameFromButton(itemsButton));
				// ITEMS, like USERS below, is taken as free text, and only an empty value is
				// rejected.
				String item = itemsText.getText();
				if (StringUtil.isEmpty(item)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(itemsButton)));
					return;
				}

				values.add(item);
			}

			if (userModeButton.getSelection()) {
				names.add(getParamNameFromButton(userModeButton));
				if (StringUtil.isEmpty(userModeCombo.getText())) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(userModeButton)));
					return;
				}
				values.add(userModeCombo.getText() + "");
			}

			if (usersButton.getSelection()) {
				names.add(getParamNameFromButton(usersButton));
				String user = usersText.getText();
				if (StringUtil.isEmpty(user)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.error.isEmpty", getParamNameFromButton(usersButton)));
					return;
				}

				values.add(user);
			}
		}

		// Reached only when every checked parameter passed its check, so names and values have
		// equal length here; with nothing checked, both are empty.
		super.okPressed();
	}
}
