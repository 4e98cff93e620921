/*
 * Builds an SWT form for editing an INI-style configuration file: a filter row, a table viewer
 * holding the parsed file, a row of add/delete structure buttons and a save/reset row. The
 * constructor wires these in a fixed order: it stores iniPath and exetraParam, builds the filter
 * row, calls createTableViewer, attaches listeners, calls createConfigComposite and then
 * createBtnComposite, and finally loads the file through fillViewer. Subclasses adjust behaviour
 * through hooks: createTableViewer picks the viewer, the support* flags pick which buttons appear,
 * and save or reset can be extended. Save and reset share an enabled state: any table modification
 * enables both, and a completed save or reset disables both.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.dialog.ValueViewDialog;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.table.ITableViewerModifyListener;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BaseIniConfigForm extends ConsoleForm
{
	/**
	 * The viewer owns the parsed configuration; the filter, every button and doRefresh act on it,
	 * and getIniCfgTableViewer exposes it to subclasses.
	 */
	private BaseIniConfigTableViewer iniCfgTableViewer;

	// 保存按钮
	private Button buttonSave = null;

	// 还原按钮
	private Button buttonReset = null;

	/**
	 * Path of the file shown; assigned before createTableViewer runs so subclass viewers can
	 * receive it, and reassigned by setIniPath.
	 */
	protected String iniPath;

	/**
	 * Optional extra argument from the three-argument constructor, null when the two-argument one
	 * is used; the SQL log form forwards it to its viewer.
	 */
	protected String exetraParam;

    /**
     * Its content becomes the viewer filter on every edit.
     */
    private Text    filterText;

	/**
	 * Delegates with no extra parameter.
	 */
	public BaseIniConfigForm(Composite parent, String iniPath)
	{
	    this(parent, iniPath, null);
	}

	public BaseIniConfigForm(Composite parent, String iniPath, String exetraParam)
	{
		super(parent, SWT.NONE);
		// Both fields must be set before createTableViewer below, because subclass overrides read
		// them there while their own constructor bodies haven't run yet.
		this.iniPath = iniPath;
		this.exetraParam = exetraParam;
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		// Seven columns leave room for all four controls of the filter row on one line: label,
		// text box, filler and the expand/collapse button.
		GridLayout gridLayout = new GridLayout(7,false);
		gridLayout.marginWidth = 0 ;
		gridLayout.marginHeight = 0;
		buttonComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		buttonComposite.setLayoutData(gridData);
		
		Label filterLabel = new Label(buttonComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		filterLabel.setLayoutData(gridData);
		
		filterText = new Text(buttonComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 200;
		filterText.setLayoutData(gridData);
		filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                filter();
            }
		});
		
		// Empty label that grabs the spare width, pushing the expand/collapse button to the right
		// edge.
		Label kongLabel = new Label(buttonComposite, SWT.NONE);
		kongLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		
		Button expandOrCollapseButton = new Button(buttonComposite, SWT.NONE);
		expandOrCollapseButton.setText(Messages.getMessage("deploy.manager.editor.mpp.init.wizard.mpp_install_config_page.expand_or_collapse_button_title"));
		expandOrCollapseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                iniCfgTableViewer.expandOrCollapse();
            }
		});
		
		// Called from the constructor, so an override runs before the subclass constructor body;
		// it can rely on iniPath and exetraParam but not on fields the subclass assigns
		// afterwards.
		iniCfgTableViewer = createTableViewer();
		iniCfgTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
        iniCfgTableViewer.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] selects = iniCfgTableViewer.getSelectionElements();
                if (selects != null && selects.length > 0) {
                    // Only the first element is used when several rows are selected.
                    Object obj = selects[0];
                    TableCell focusCell = iniCfgTableViewer.getFocusCell();
                    int col = focusCell.getColumn();                    
                    // The dialog appears only for ItemNode rows; other node types get nothing.
                    if (!iniCfgTableViewer.canModify(obj, col) && obj != null && obj instanceof BaseIniConfigTableViewer.ItemNode) {
                        Object cellValue = iniCfgTableViewer.getColumnText(obj, col);
                        if (cellValue != null) {
                            // Trimmed so surrounding blanks don't show; null cell text opens no
                            // dialog.
                            String text = StringUtil.trimToEmpty(cellValue.toString());
                            ValueViewDialog dialog = new ValueViewDialog(getShell(), text);
                            dialog.open();
                        }
                    }
                }
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });
		// This listener is what turns on the save and reset buttons after the user edits the
		// table.
		iniCfgTableViewer.addModifyListener(new TableViewerModifyListener());
		
		// Call order fixes the vertical layout: filter row, table, structure buttons, then the
		// save/reset row.
		createConfigComposite();
		createBtnComposite();
		
		// A null or empty path leaves the table empty; the viewer is still created.
		if (StringUtil.isNotEmpty(iniPath))
		{
		    File file = new File(iniPath);
		    fillViewer(file);
		}
	}

	/**
	 * Runs on every keystroke, so typing "ab" applies the filter, refreshes and calls
	 * expandOrCollapse twice, once per character.
	 */
	private void filter(){
	    iniCfgTableViewer.setFilter(filterText.getText());
	    iniCfgTableViewer.refresh();
	    iniCfgTableViewer.expandOrCollapse();
	}
	
	/**
	 * Reads the file with the encoding FileUtil detects, hands the lines to the viewer to parse,
	 * then refreshes. A missing file returns quietly and a read error is only printed, so in both
	 * cases the table is not refreshed and the user sees no message.
	 */
	protected void fillViewer(File file)
	{
		try
		{
			if (!file.exists())
				return;

			List<String> lines = FileUtil.readLines(file, FileUtil.getFileEncode(file));
			iniCfgTableViewer.parseIniFile(lines);
			iniCfgTableViewer.refresh();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the path and reloads from it; with a null or empty path the field still changes but
	 * the table keeps its current content.
	 */
	public void setIniPath(String iniPath)
	{
		this.iniPath = iniPath;
		if (StringUtil.isNotEmpty(iniPath))
		{
			File file = new File(iniPath);
			fillViewer(file);
		}
	}
	
	/**
	 * Hook for subclasses to supply a viewer for one file type; the base viewer gets this form and
	 * iniPath.
	 */
	protected BaseIniConfigTableViewer createTableViewer()
	{
		return new BaseIniConfigTableViewer(this, iniPath);
	}

	/**
	 * Builds a right-aligned row of add/delete pairs, one per supported structure. Six columns fit
	 * the most buttons possible: with global items, dom and items all supported there are 2 + 2 +
	 * 2 = 6, so the row never wraps.
	 */
	protected void createConfigComposite()
	{
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);

		Composite btnComp = new Composite(this, SWT.NONE);
		btnComp.setLayoutData(gridData);

		GridLayout btnLayout = null;
		
		btnLayout = new GridLayout(6, false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);

		// Every button up to add-item grabs width; the delete-item button does not.
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		
		// Each pair is created only when its flag allows; with the defaults (false, true, true)
		// four buttons appear.
		if (supportGlobalItem())
		{
			// 添加全局项按钮
			Button addGlobalItemBtn = new Button(btnComp, SWT.PUSH);
			addGlobalItemBtn.setText(Messages.getMessage("serverconfg.button.addGlobalItem"));
			addGlobalItemBtn.setLayoutData(gridData);
			addGlobalItemBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.addGlobalItem();
				}
			});

			// 删除全局项按钮
			Button deleteGlobalItemBtn = new Button(btnComp, SWT.PUSH);
			deleteGlobalItemBtn.setText(Messages.getMessage("serverconfg.button.delGlobalItem"));
			deleteGlobalItemBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			deleteGlobalItemBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.deleteGlobalItem();
				}
			});
		}
		
		if (supportDom())
		{
			// 添加段按钮
			Button addDomBtn = new Button(btnComp, SWT.PUSH);
			addDomBtn.setText(Messages.getMessage("serverconfg.button.adddom"));
			addDomBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			addDomBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.addDom();
				}
			});

			// 删除段按钮
			Button deleteDomBtn = new Button(btnComp, SWT.PUSH);
			deleteDomBtn.setText(Messages.getMessage("serverconfg.button.deldom"));
			deleteDomBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			deleteDomBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.deleteDom();
				}
			});
		}
		
		if (supportItem())
		{
			// 添加项按钮
			Button addItemBtn = new Button(btnComp, SWT.PUSH);
			addItemBtn.setText(getAddItemText());
			addItemBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			addItemBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.addItem();
				}
			});

			// 删除项按钮
			gridData = new GridData(SWT.END, SWT.CENTER, false, false);
			Button deleteItemBtn = new Button(btnComp, SWT.PUSH);
			deleteItemBtn.setText(Messages.getMessage("serverconfg.button.delitem"));
			deleteItemBtn.setLayoutData(gridData);
			deleteItemBtn.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					iniCfgTableViewer.deleteItem();
				}
			});
		}
	}
	
	/**
	 * Label for the add-item button; several subclasses swap in a different message key.
	 */
	protected String getAddItemText()
	{
		return Messages.getMessage("serverconfg.button.additem");
	}
	
	/**
	 * Defaults: no global-item pair, dom and item pairs shown; subclasses override to add or
	 * remove pairs.
	 */
	protected boolean supportGlobalItem()
	{
		return false;
	}
	
	protected boolean supportDom()
	{
		return true;
	}
	
	protected boolean supportItem()
	{
		return true;
	}

	/**
	 * Builds the bottom row; save and reset start disabled and only the modify listener enables
	 * them. Four columns fit save, reset, the optional default button and one button a subclass
	 * may append, as the MPP form does.
	 */
	protected Composite createBtnComposite()
	{
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.numColumns = 4;
		layout.horizontalSpacing = 8;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		// Fixed 100 by 25 size keeps these buttons uniform; each button gets its own GridData
		// because SWT layout data must not be shared between controls.
		gridData.heightHint = 25;
		gridData.widthHint = 100;

		buttonSave = new Button(composite, SWT.PUSH);
		buttonSave.setText(Messages.getMessage("serverconfg.button.save"));
		buttonSave.setFont(JFaceResources.getDialogFont());
		buttonSave.setLayoutData(gridData);
		buttonSave.setEnabled(false);

		buttonSave.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
			    // A failing save is shown. updateButtonStatus is then skipped, so both buttons
			    // stay enabled for another try.
			    try
			    {
			        save();
			    }
			    catch (Exception e)
			    {
			        ExceptionDialog.showCommonException(getShell(), Messages.getMessage("information.save.fail"), e);
			    }
			}
		});

		buttonReset = new Button(composite, SWT.PUSH);
		buttonReset.setText(Messages.getMessage("serverconfg.button.reset"));
		buttonReset.setFont(JFaceResources.getDialogFont());
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.heightHint = 25;
		gridData.widthHint = 100;
		buttonReset.setLayoutData(gridData);
		buttonReset.setEnabled(false);

		buttonReset.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
		        reset();
			}
		});
		
		// Optional, and unlike save and reset it is always enabled.
		if (supportDefaultBtn())
        {
            Button buttonDefault = new Button(composite, SWT.PUSH);
            buttonDefault.setText(Messages.getMessage("serverconfg.button.default"));
            buttonDefault.setFont(JFaceResources.getDialogFont());
            gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            gridData.heightHint = 25;
            gridData.widthHint = 100;
            buttonDefault.setLayoutData(gridData);
            buttonDefault.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    useDefault();
                }
            });
        }

		return composite;
	}
	
	/**
	 * Off by default; the DM form turns it on.
	 */
	protected boolean supportDefaultBtn()
	{
	    return false;
	}
	
	/**
	 * Applies the viewer's defaults without touching the save/reset state here.
	 */
	protected void useDefault()
	{
	    iniCfgTableViewer.useDefaultInfo();
	}
	
	/**
	 * Discards edits through the viewer and disables both buttons since nothing is pending.
	 */
	protected void reset()
	{
		iniCfgTableViewer.resetCfgInfo();
		updateButtonStatus(false, false);
	}
	
	/**
	 * If saveCfgInfo throws, the button update is skipped and the exception reaches the caller;
	 * overrides that call super.save first, like the DM form, then skip their own steps too.
	 */
	protected void save() throws Exception
	{
		iniCfgTableViewer.saveCfgInfo();
		
		updateButtonStatus(false, false);
	}
	
	public BaseIniConfigTableViewer getIniCfgTableViewer()
	{
		return iniCfgTableViewer;
	}
	
	@Override
	public void doRefresh()
	{
	    // Guards against a call before the viewer has been assigned.
	    if (iniCfgTableViewer != null)
	    {
	        iniCfgTableViewer.doRefresh();
	    }
	}
	
	/**
	 * Called with (true, true) after an edit and (false, false) after save or reset; both buttons
	 * exist only once createBtnComposite has run.
	 */
	public void updateButtonStatus(boolean canSave, boolean canReset)
	{
		buttonSave.setEnabled(canSave);
		buttonReset.setEnabled(canReset);
	}

	/**
	 * Inner class so it can reach updateButtonStatus on the enclosing form; every modification
	 * enables both buttons, whether or not the content now differs from the file.
	 */
	class TableViewerModifyListener implements ITableViewerModifyListener
	{
		@Override
		public void modified()
		{
			updateButtonStatus(true, true);
		}
	}
}
