/*
 * Builds a dialog that adds MPP settings either to the global section or to a named service
 * section, and hands the chosen names and values to the ConfigDialog parent when OK is pressed.
 * The isGlobal flag from the constructor picks one of two layouts in addGeneralPage: a single
 * MPP_2PC_FLAG row, or a config-name field followed by MPP_SEQ_NO and MPP_INST_NAME rows. Each row
 * is a check box that unlocks its value control. initForm disables the check box of any item
 * already listed for the category in itemsMap. On a press that passes validation, okPressed fills
 * the names and values lists in step, so each name lines up with its value by index.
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

public class AddMppConfigDialog extends ConfigDialog {
	/**
	 * Set once in the constructor; it decides which rows addGeneralPage builds and which branch
	 * initForm and okPressed take.
	 */
	private boolean isGlobal = false;
	private Button mpp2pcFlagButton;
	private Combo mpp2pcFlagCombo;
	private Text configNameText;
	private Button mppSeqNoButton;
	private NumberTextViewer mppSeqNoText;
	private Button mppInstNameButton;
	private Text mppInstNameText;
	/**
	 * Existing items keyed by section name. initForm looks up the current category here to find
	 * items that are already set. May be null.
	 */
	private Map<String, IniItem[]> itemsMap;

	public AddMppConfigDialog(Shell parent, String category, boolean isGlobal, Map<String, IniItem[]> itemsMap) {
		super(parent, category);
		this.isGlobal = isGlobal;
		this.itemsMap = itemsMap;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dailog.addmpp.title"));
		SWTUtility.centerShell(newShell);
		// Global and per-service use point to different help contexts.
		if (isGlobal) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddMppGlobalConfig");
		} else {
			WorkbenchManager.setHelp(newShell, "com.norrolix.console.AddMppConfig");
		}
	}

	@Override
	protected void addPages() {
		this.addGeneralPage();
	}

	protected void addGeneralPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		GridLayout layout = (GridLayout) rootContainer.getLayout();
		// Each row uses the five columns as check box, equals sign, value control, and a
		// description spanning the last two.
		layout.numColumns = 5;
		layout.verticalSpacing = 20;
		GridData gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		rootContainer.setLayoutData(gridData);
		if (isGlobal) {
			mpp2pcFlagButton = new Button(rootContainer, SWT.CHECK);
			mpp2pcFlagButton.setText("MPP_2PC_FLAG");
			mpp2pcFlagButton.setSelection(false);
			// Ticking the box is the only way to enable the combo, which starts disabled below.
			mpp2pcFlagButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enable = ((Button) e.getSource()).getSelection();
					mpp2pcFlagCombo.setEnabled(enable);
				}
			});

			// Equal
			Label equalLabel = new Label(rootContainer, SWT.NONE);
			equalLabel.setText("=");

			// Value Combo
			mpp2pcFlagCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			mpp2pcFlagCombo.add(Messages.getMessage("console.mpp.config.mpp2pcFlag.no"));
			mpp2pcFlagCombo.add(Messages.getMessage("console.mpp.config.mpp2pcFlag.yes"));
			// Index 0 is the "no" entry and index 1 is the "yes" entry. okPressed stores the index
			// itself as the value.
			mpp2pcFlagCombo.select(0);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			mpp2pcFlagCombo.setLayoutData(gridData);
			mpp2pcFlagCombo.setEnabled(false);

			// Description
			Label label = new Label(rootContainer, SWT.NONE);
			label.setText(new StringBuilder("(").append(Messages.getMessage("mppini.item.mpp_2pc_flag")).append(")")
					.toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			// Init Form
			initForm();

			// Returning here keeps the per-service rows below off the global page.
			return;
		}
		// Config name
		Label configNameLabel = new Label(rootContainer, SWT.NONE);
		configNameLabel.setText(Messages.getMessage("dialog.archconfig.general.label.configname"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 200;
		configNameText = new Text(rootContainer, SWT.BORDER);
		// With a known category the name is fixed, so items go to that section only. Otherwise a
		// template name is shown for the user to edit.
		if (category != null) {
			configNameText.setText(category);
			configNameText.setEditable(false);
		} else {
			configNameText.setText("[SERVICE_NAME_]");
		}
		configNameText.setLayoutData(gridData);

		// Item
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		Label itemLabel = new Label(rootContainer, SWT.NONE);
		itemLabel.setText(Messages.getMessage("dialog.archconfig.general.label.item"));
		itemLabel.setLayoutData(gridData);

		// MPP_SEQ_NO
		mppSeqNoButton = new Button(rootContainer, SWT.CHECK);
		mppSeqNoButton.setText("MPP_SEQ_NO");
		mppSeqNoButton.setSelection(false);
		mppSeqNoButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				// Only editability is toggled, so the field stays visible but read-only until the
				// box is ticked.
				mppSeqNoText.getControl().setEditable(enable);
			}
		});

		// Equal
		Label equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");

		// Value Text
		mppSeqNoText = new NumberTextViewer(rootContainer, SWT.BORDER);
		// Starts read-only to match the unticked check box.
		mppSeqNoText.getControl().setEditable(false);
		mppSeqNoText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Description
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(
				new StringBuilder("(").append(Messages.getMessage("mppini.item.mpp_seq_no")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// MPP_INST_NAME
		mppInstNameButton = new Button(rootContainer, SWT.CHECK);
		mppInstNameButton.setText("MPP_INST_NAME");
		mppInstNameButton.setSelection(false);
		mppInstNameButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				mppInstNameText.setEditable(enable);
			}
		});

		// Equal
		equalLabel = new Label(rootContainer, SWT.NONE);
		equalLabel.setText("=");

		// Value Text
		mppInstNameText = createText(rootContainer);

		// Description
		label = new Label(rootContainer, SWT.NONE);
		label.setText(
				new StringBuilder("(").append(Messages.getMessage("mppini.item.mpp_inst_name")).append(")").toString());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Init Form
		initForm();
	}

	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setEditable(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Disables the check box of each item already present for category, so it cannot be added
	 * twice. Names match case-insensitively, so an existing "mpp_seq_no" disables mppSeqNoButton.
	 * Nothing is disabled when itemsMap is null or empty, category is null, or category has no
	 * entry.
	 */
	private void initForm() {
		if (itemsMap == null || itemsMap.size() <= 0 || this.category == null) {
			return;
		}
		IniItem[] items = itemsMap.get(category);
		if (items == null) {
			return;
		}
		for (IniItem iniItem : items) {
			String name = iniItem.getName();
			if (isGlobal) {
				if (name.equalsIgnoreCase("MPP_2PC_FLAG")) {
					mpp2pcFlagButton.setEnabled(false);
				}
			} else {
				if (name.equalsIgnoreCase("MPP_SEQ_NO")) {
					mppSeqNoButton.setEnabled(false);
				} else if (name.equalsIgnoreCase("MPP_INST_NAME")) {
					mppInstNameButton.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		// New lists on each press, so entries from an earlier press that failed validation are
		// dropped.
		this.names = new ArrayList<String>();
		values = new ArrayList<String>();
		if (isGlobal) {
			if (mpp2pcFlagButton.getSelection()) {
				names.add("MPP_2PC_FLAG");
				int mpp2pcFlag = mpp2pcFlagCombo.getSelectionIndex();
				// For example, with the "yes" entry selected, index 1 is stored as the string "1".
				values.add(new StringBuilder(String.valueOf(mpp2pcFlag)).toString());
			}
			super.okPressed();
			return;
		}
		// The name, possibly edited by the user, replaces category before the items are collected.
		this.category = configNameText.getText();
		if (mppInstNameButton.getSelection()) {
			this.names.add("MPP_INST_NAME");
			String instanceName = mppInstNameText.getText();
			// On either warning the method returns without calling super.okPressed, so the dialog
			// stays open for correction.
			if (StringUtil.isEmpty(instanceName)) {
				SimpleMessageDialog.openWarning(getShell(),
						Messages.getMessage("console.dailog.addmpp.instanceName.isempty"));
				return;
			} else if (instanceName.length() > 128) {
				SimpleMessageDialog.openWarning(getShell(),
						Messages.getMessage("console.dailog.addmpp.instanceName.range", new Object[] { 128 }));
				return;
			}
			this.values.add(instanceName);
		}
		// The number field's text is taken as typed, and only emptiness is checked here.
		if (mppSeqNoButton.getSelection()) {
			this.names.add("MPP_SEQ_NO");
			String mppSeqNo = mppSeqNoText.getControl().getText();
			if (StringUtil.isEmpty(mppSeqNo)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("console.dailog.addmpp.seqno.isempty"));
				return;
			}
			this.values.add(mppSeqNo);
		}
		super.okPressed();
	}

}
