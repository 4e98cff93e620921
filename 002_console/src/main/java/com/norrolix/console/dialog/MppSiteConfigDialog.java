/*
 * Shows a dialog for editing a list of site configurations: a table of instance names on the left
 * and, on the right, a stack of form pages, one per site, of which only the selected page is
 * visible. The list passed in, the pages list, the titles list and the table rows are kept
 * index-aligned, and adding, copying and deleting change all four together. OK copies every page's
 * fields into the config at the same index, joining search paths into quoted comma-separated text.
 * It then saves the whole list through the backup-restore service and closes only if no
 * ServiceException comes back. Browse buttons on each page need the page's IP, user name and
 * password before they open a remote chooser.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.ImageListViewer;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.osgi.framework.ServiceException;

/**
 * Dialog over a caller-supplied list of configs. Index i of that list, of pages, of pageTitles and
 * of the table rows all describe the same site.
 */
public class MppSiteConfigDialog extends AbstractDialog {
	/**
	 * The same list object the caller passed in. Add, copy and delete change it in place, and
	 * okPressed writes page values into it before saving.
	 */
	private List<MppSiteConfig> mppSiteConfigs = null;
	/**
	 * Table of instance names. Its row order must match pages, because a selection index is used
	 * directly as a page index.
	 */
	private ImageListViewer selectList;
	/**
	 * 页面标题
	 */
	protected Label pageTitleLabel;
	/**
	 * 页面容器
	 */
	protected Composite pageComposite;
	/**
	 * 记录选择的页面
	 */
	protected StackLayout pageStackLayout;
	/**
	 * 页面标题
	 */
	protected List<String> pageTitles = new ArrayList<String>();

	/**
	 * One form page per site, in table-row order. Each page's composite lives inside pageComposite
	 * under the stack layout.
	 */
	protected List<MppSiteConfigPage> pages = new ArrayList<MppSiteConfigPage>();

	/**
	 * Enabled only while a table row is selected, because its handler reads the page at the
	 * selected index.
	 */
	private Button copySiteBtn;
	
	private Button addSiteBtn;
	
	private Button delSiteBtn;


	/**
	 * The dialog is created with no parent shell and is resizable. The list may be null or empty,
	 * and addPages then creates no pages.
	 */
	public MppSiteConfigDialog(List<MppSiteConfig> mppSiteConfigs) {
		super(null, SWT.SHELL_TRIM | SWT.BORDER);
		this.mppSiteConfigs = mppSiteConfigs;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixes the starting size. createContents repeats the same numbers as layout hints so that
		// pack keeps this size.
		newShell.setSize(810,660);
		newShell.setText(Messages.getMessage("console.dialog.mppSiteConfigDialog.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppSiteConfig");
	}

	@Override
	protected Control createContents(Composite parent) {
		// The base class is expected to use a GridLayout on this composite, because the cast would
		// fail otherwise.
		Composite composite = (Composite) super.createContents(parent);
		GridData layoutData = (GridData) composite.getLayoutData();
		layoutData.widthHint = 810;
		layoutData.heightHint = 660;
		// Packing after setting the hints makes the shell take the 810 by 660 hint size instead of
		// the size of its content.
		getShell().pack();
		return composite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The busy cursor stays until afterCreate resets it, so it covers the building of every
		// site page.
		SWTUtility.showBusyCursor();

		Composite rootContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		rootContainer.setLayout(layout);
		rootContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(rootContainer);

		// Reuses the layout set just above but zeroes its margins and spacing. The root row then
		// holds four cells with no gaps: list, sash, separator and page area.
		GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
		rootLayout.numColumns = 4;
		rootLayout.marginHeight = 0;
		rootLayout.marginWidth = 0;
		rootLayout.verticalSpacing = 0;
		rootLayout.horizontalSpacing = 0;
		rootContainer.setLayout(rootLayout);

		// Needs a GridData with a widthHint, because the sash listener changes that hint to resize
		// the left area.
		Composite leftComposite = new Composite(rootContainer, SWT.NONE);
		leftComposite.setLayout(new FillLayout());
		GridData gridData = new GridData(SWT.LEFT,
				GridData.FILL, false, true);
		gridData.widthHint = 205;
		leftComposite.setLayoutData(gridData);

		// The sash is created right after the left area so that it takes the second grid cell.
		createSash(rootContainer, leftComposite);

		Label verticalSep = new Label(rootContainer, SWT.VERTICAL | SWT.SEPARATOR);
		verticalSep.setLayoutData(new GridData(SWT.LEFT,
				GridData.FILL, false, true));

		// Title label, separator and the page stack, in that order from top to bottom.
		Composite rightComposite = new Composite(rootContainer, SWT.NONE);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 5;
		rightComposite.setLayout(gridLayout);

		Composite titleComposite = new Composite(rightComposite, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.TOP, true, false));
		GridLayout titleCompositeLayout = new GridLayout();
		titleCompositeLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		titleCompositeLayout.marginHeight = 0;
		titleCompositeLayout.marginTop = 5;
		titleCompositeLayout.marginBottom = 5;
		titleCompositeLayout.horizontalSpacing = 0;
		titleCompositeLayout.verticalSpacing = 0;
		titleComposite.setLayout(titleCompositeLayout);

		pageTitleLabel = new Label(titleComposite, SWT.NONE);
		pageTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageTitleLabel.setFont(JFaceResources.getBannerFont());

		Label titleBottomSeparator = new Label(rightComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		titleBottomSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Only the page set as the stack's topControl is shown. Every other site page stays built
		// but hidden.
		pageComposite = new Composite(rightComposite, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pageStackLayout = new StackLayout();
		pageComposite.setLayout(pageStackLayout);

		// Second row of the root grid. It spans all four columns and aligns the buttons to the
		// right.
		Composite btnComposite = new Composite(rootContainer, SWT.NONE);

		layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.numColumns = 4;
		layout.horizontalSpacing = 8;
		btnComposite.setLayout(layout);
		btnComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 4, 1));

		// One GridData instance is used per button. The add and delete buttons each create their
		// own instead of sharing this one.
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.heightHint = 25;
		gridData.widthHint = 100;

		copySiteBtn = new Button(btnComposite, SWT.PUSH);
		copySiteBtn.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.btn.copySite") );
		copySiteBtn.setFont(JFaceResources.getDialogFont());
		copySiteBtn.setLayoutData(gridData);
		copySiteBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The button is enabled only while a row is selected, so the index is expected to
				// be valid here.
				int index = selectList.getSelectionIndex();
				MppSiteConfig mppSiteConfig = new MppSiteConfig();
				MppSiteConfigPage mppSiteConfigPage = pages.get(index);
				//复制选择的站点信息到MppSiteConfig并添加站点
				mppSiteConfig.setBinPath(mppSiteConfigPage.getBinPath());
				mppSiteConfig.setIniPath(mppSiteConfigPage.getIniPath());
				// A copy of site "EP_2" gets the instance name "CopyOf" + "EP_2". A non-empty name
				// keeps addSitePage from giving it a default EP_ name.
				mppSiteConfig.setInstance("CopyOf"+mppSiteConfigPage.getInstance());
				mppSiteConfig.setIp(mppSiteConfigPage.getIP());
				// The current search paths are joined in the same quoted form that okPressed uses.
				// Paths a and b become 'a','b', and the new page's constructor splits this text
				// back into list items.
				String[] searchPaths = mppSiteConfigPage.getSearchPaths();
				if(searchPaths != null && searchPaths.length > 0){
					String searchPathStr = "";
					for (int j = 0; j < searchPaths.length; j++) {
						searchPathStr += "'"+searchPaths[j]+"'";
						if(j != searchPaths.length-1){
							searchPathStr += ",";
						}
					}
					mppSiteConfig.setSearchPaths(searchPathStr);
					}
				// No password is set on the copy, so the password field of the new page starts
				// empty.
				mppSiteConfig.setUserName(mppSiteConfigPage.getUserName());
				// The page and table row are added first. The config is appended afterwards, and
				// since both lists had the same length, the new page and new config share an
				// index.
				addSitePage(mppSiteConfig);
				mppSiteConfigs.add(mppSiteConfig);
				updateButtonStatus();
			}
		});

		addSiteBtn = new Button(btnComposite, SWT.PUSH);
		addSiteBtn.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.btn.addSite") );
		addSiteBtn.setFont(JFaceResources.getDialogFont());
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.heightHint = 25;
		gridData.widthHint = 100;
		addSiteBtn.setLayoutData(gridData);
		addSiteBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// A blank config gets a default instance name from addSitePage and then an empty
				// form.
				MppSiteConfig mppSiteConfig = new MppSiteConfig();
				addSitePage(mppSiteConfig);
				mppSiteConfigs.add(mppSiteConfig);
				updateButtonStatus();
			}
		});
		
		delSiteBtn = new Button(btnComposite, SWT.PUSH);
		delSiteBtn.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.btn.delSite") );
		delSiteBtn.setFont(JFaceResources.getDialogFont());
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.heightHint = 25;
		gridData.widthHint = 100;
		delSiteBtn.setLayoutData(gridData);
		delSiteBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// With no selection the user gets an error and nothing changes. Otherwise the row,
				// title, page and config at that index are removed together, which keeps the four
				// lists aligned.
				int index = selectList.getSelectionIndex();
				if( index == -1){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.backup.mppsiteconfig.error.dir.nosite.del"));
					return;
				} else {
					//删除选择的站点
					selectList.remove(index);
					pageTitles.remove(index);
					selectList.refresh();
					// The page composite is disposed before its entry is removed, so it also
					// leaves the stack layout's parent.
					Composite pageC = pages.get(index).getPage();
					pageC.dispose();
					pageC = null;
					pages.remove(index);
					mppSiteConfigs.remove(index);
					// After a delete the previous row is selected. Deleting index 3 selects 2, and
					// deleting 0 or 1 selects 0 when any page remains. If none remain, nothing is
					// selected and the buttons turn off.
					if(index-1 > 0 ){
						selectPage( index - 1);
					}else if(pages.size() > 0){
						selectPage( 0 );
					}
					updateButtonStatus();
				}
			}
		});
		
		// 写入左区域
		createLeftContent(leftComposite);

		addPages();

		return rootContainer;
	}
	
	/**
	 * Both copy and delete need a current selection, so they share one enablement rule.
	 */
	private void updateButtonStatus(){
		copySiteBtn.setEnabled(pages.size() > 0 && selectList.getSelectionIndex() != -1);
		delSiteBtn.setEnabled(pages.size() > 0 && selectList.getSelectionIndex() != -1);
	}

	/**
	 * 创建根页面左部份的内容（主要是页面的列表区域）
	 *
	 * @param parent
	 * @return the created content
	 */
	protected Composite createLeftContent(Composite parent) {

		// The form toolkit holds display resources, so it is disposed together with the left
		// composite.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		Form form = toolkit.createForm(parent);

		Composite selectionComposite = form.getBody();

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		GridLayout gridLayout = new GridLayout(1, true);
		selectionComposite.setLayout(gridLayout);

		// 用于显示站点列表的Section

		Section section = toolkit.createSection(selectionComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		section.setText(Messages.getMessage("common.gui.dialog.abstract_property_dialog.chooseitem"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 250;
		section.setLayoutData(gridData);

		Table listTable = toolkit.createTable(section, SWT.V_SCROLL | SWT.SINGLE | SWT.FLAT | SWT.FULL_SELECTION);
		selectList = new ImageListViewer(listTable);

		// Switches the visible page whenever the table selection moves to a row that has a page.
		// An index outside pages, such as -1, only disables copy and delete.
		selectList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int index = selectList.getTable().getSelectionIndex();
				if (index >= 0 && index < pages.size()) {
					copySiteBtn.setEnabled(true);
					delSiteBtn.setEnabled(true);
					selectionPageChanged(index);
				}else {
					copySiteBtn.setEnabled(false);
					delSiteBtn.setEnabled(false);
				}

			}
		});
		// Runs while the table is still empty. The rows are added later by addPages.
		listTable.setSelection(0);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		listTable.setLayoutData(gridData);

		section.setClient(listTable);

		return selectionComposite;
	}
	
	/**
	 * Names the config if needed, builds its page, appends a table row and shows the new page. The
	 * config's instance name can be changed here, and that change is kept in the caller's config.
	 */
	private void addSitePage(MppSiteConfig mppSiteConfig){

		// The row count before the add is both the suffix for a default name and the index the new
		// row will take.
		int len = selectList.getElements().length;
		// A config without an instance name gets "EP_" plus the current row count. With two rows
		// it becomes "EP_2", and with an empty table it becomes "EP_0".
		if(StringUtil.isEmpty(mppSiteConfig.getInstance())){
			if(len >= 1){
				mppSiteConfig.setInstance("EP_" + len);
			} else {
				mppSiteConfig.setInstance("EP_0");
			}
		} 

		// The page is built before the table row so that pages already holds index len when
		// selectPage(len) runs below.
		newPage(mppSiteConfig);

		Image image = ImageFactory.getImage("property.png");

		selectList.add(mppSiteConfig.getInstance(), image);

		selectList.refresh();

		// Selects the row just added, which shows its page and title.
		if (len >= 0) {
			selectPage(len);
		}
	}


	/**
	 * 创建一个Sash到composite
	 *
	 * @param composite
	 * @param leftControl
	 * @return the sash created
	 */
	protected Sash createSash(final Composite composite, final Control leftControl) {
		// On release the left area's width hint moves by the distance the sash was dragged, and
		// the row is laid out again.
		final Sash sash = new Sash(composite, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		sash.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Drag events in progress are ignored, so the layout changes only once, when the
				// sash is dropped.
				if (event.detail != SWT.DRAG) {
					// Shift is the drop position minus the sash's current x. A sash at 205 dropped
					// at 250 widens the left area by 45.
					int shift = event.x - sash.getBounds().x;
					GridData data = (GridData) leftControl.getLayoutData();
					data.widthHint += shift;
					composite.layout(true);
				}
			}
		});

		return sash;
	}

	/**
	 * Builds the form page for one config and records it with its title. The title label shows the
	 * new name at once.
	 */
	protected void newPage(MppSiteConfig mppSiteConfig) {
		String title = mppSiteConfig.getInstance();
		// A config without an instance name gets no page. addSitePage always sets a name first, so
		// its calls always add a page.
		if (StringUtil.isNotEmpty(title)) {
			MppSiteConfigPage newPage = new MppSiteConfigPage(pageComposite, mppSiteConfig);
			pageTitles.add(title);
			pages.add(newPage);
			pageTitleLabel.setText(title);
		}
	}

	/**
	 * 修改实例名后同步列表项和页面标题
	 *
	 * @param index
	 * @param instance
	 */
	public void modifyInstance(int index, String instance) {
		// An index of -1 is skipped. That happens while a page's constructor fills the instance
		// field, because the page is not yet in pages and indexOf finds nothing.
		if (index >= 0) {
			selectList.set(index, instance);
			selectList.refresh();
			pageTitleLabel.setText(instance);
			pageTitles.set(index, instance);
		}
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Ends the busy cursor started in createDialogArea.
		SWTUtility.showNormalCursor();
	}
	
	/**
	 * Collects every page's values into the caller's configs, saves them all, and closes only when
	 * saving reports no error.
	 */
	@Override
	protected void okPressed() {
		ServiceException se = null;
		MppSiteConfig mppSiteConfig = null;
		// Pages and configs share indexes, so page i writes into config i.
		for (int i = 0; i < pages.size(); i++) {
			MppSiteConfigPage page = pages.get(i);
			mppSiteConfig = mppSiteConfigs.get(i);
			mppSiteConfig.setBinPath(page.getBinPath());
			mppSiteConfig.setIniPath(page.getIniPath());
			mppSiteConfig.setInstance(page.getInstance());
			mppSiteConfig.setIp(page.getIP());
			// Unlike copying a site, saving does carry the password from each page into its
			// config.
			mppSiteConfig.setPassword(page.getPassword());
			mppSiteConfig.setUserName(page.getUserName());
			String[] searchPaths = page.getSearchPaths();
			// The joined text stays empty when a page has no search paths. Paths /a and /b become
			// '/a','/b'.
			String searchPathStr = "";
			if(searchPaths != null && searchPaths.length > 0){
				for (int j = 0; j < searchPaths.length; j++) {
					searchPathStr += "'"+searchPaths[j]+"'";
					if(j != searchPaths.length-1){
						searchPathStr += ",";
					}
				}
			}
			mppSiteConfig.setSearchPaths(searchPathStr);
		}
		// doService comes from the base dialog. A null result means the save succeeded, and
		// otherwise the result is handled as a ServiceException.
		se = (ServiceException) doService();
		// On failure the dialog stays open and shows the error text, so the user can correct the
		// pages and try again.
		if( se == null){
			super.okPressed();
		} else {
			SimpleMessageDialog.openInformation(getShell(),se.getMessage());
		}
	}

	/**
	 * Writes the whole config list to XML. Any failure is rethrown as a ServiceException that
	 * carries only the original message.
	 */
	protected void service() {
		
		try {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.saveMppSiteConfigsToXML(mppSiteConfigs);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Selecting from code does not fire the table's selection listener, so the page switch is done
	 * here directly.
	 */
	protected void selectPage(int index) {
		selectList.select(index);
		selectionPageChanged(index);
	}

	/**
	 * Shows the title and page at the given index. The index must be valid for both pageTitles and
	 * pages.
	 */
	protected void selectionPageChanged(int index) {

		pageTitleLabel.setText(pageTitles.get(index));

		Composite comp = pages.get(index).getPage();

		// Changing topControl alone does not redraw the stack. The layout call that follows is
		// what shows the new page.
		pageStackLayout.topControl = comp;

		pageComposite.layout();

		// Moves focus into the page just shown.
		setFocusControl( comp );

	}
	
	/**
	 * Builds one page per config in list order. Each page and config then share an index, and
	 * configs without an instance name get default EP_ names.
	 */
	protected void addPages(){

		// A null or empty list leaves the dialog with no pages. updateButtonStatus then disables
		// copy and delete.
		if(mppSiteConfigs != null && mppSiteConfigs.size() > 0){
			for (MppSiteConfig mppSiteConfig : mppSiteConfigs) {
				addSitePage(mppSiteConfig);
			}
		}
		
		updateButtonStatus();
		
	}

	/**
	 * Form for one site. Its text fields are the live values that okPressed and copy read back
	 * through the getters.
	 */
	class MppSiteConfigPage {

		/**
		 * IP
		 */
		private Text ipText;
		/**
		 * 用户名
		 */
		private Text userNameText;
		/**
		 * 密码
		 */
		private Text passwordText;
		/**
		 * 实例名
		 */
		private Text instanceText;
		/**
		 * inipath
		 */
		private Text iniPathText ;
		/**
		 * binpath
		 */
		private Text binPathText ;
		
		/**
		 * Holds search paths as plain items without quotes. The quoting is added only when the
		 * paths are joined into text.
		 */
		private org.eclipse.swt.widgets.List searchPathList;
		
		private Button delButton;
		
		private Button editButton;

		/**
		 * 子页面容器
		 */
		private Composite rootContainer;

		/**
		 * Builds the three-column form and then fills each field from the config, skipping empty
		 * values.
		 */
		public MppSiteConfigPage(Composite parent,MppSiteConfig mppSiteConfig) {
			// The page composite is a child of the dialog's stack container, so it is shown only
			// when it becomes the stack's top control.
			rootContainer = new Composite(parent, SWT.NONE );
			GridLayout pageLayout = new GridLayout();
			pageLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
			pageLayout.marginHeight = 0;
			pageLayout.marginTop = 6;
			pageLayout.marginBottom = 10;
			pageLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			pageLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
			pageLayout.makeColumnsEqualWidth = false;
			pageLayout.numColumns = 3;
			rootContainer.setLayout(pageLayout);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			rootContainer.setLayoutData(data);

			// IP
			Label ipLabel = new Label(rootContainer, SWT.NONE);
			ipLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.ip"));
			ipText = new Text(rootContainer, SWT.BORDER);
			// The IP, user, password and instance fields each span the two columns after their
			// label. The path rows use one column for the field and one
			// for the browse button.
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			ipText.setLayoutData(gridData);
			
			// 用户名
			Label userNameLabel = new Label(rootContainer, SWT.NONE);
			userNameLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.userName"));
			userNameText = new Text(rootContainer, SWT.BORDER);
			userNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// 密码
			Label passwordLabel = new Label(rootContainer, SWT.NONE);
			passwordLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.password"));
			passwordText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			// 实例名
			Label instanceLabel = new Label(rootContainer, SWT.NONE);
			instanceLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.instance"));
			instanceText = new Text(rootContainer, SWT.BORDER);
			instanceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// Every edit of the instance name updates the table row and the page title through the
			// dialog.
			instanceText.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					// The index is looked up on each edit, so it stays correct after pages before
					// this one are deleted.
					modifyInstance(pages.indexOf(MppSiteConfigPage.this), instanceText.getText());
				}
			});
			
			// inipath
			Label iniPathLabel = new Label(rootContainer, SWT.NONE);
			iniPathLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.inipath"));
			iniPathText = new Text(rootContainer, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			iniPathText.setLayoutData(gridData);
			Button iniPathBtn = new Button(rootContainer, SWT.PUSH);
			iniPathBtn.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.btn.browseinipath") );
			iniPathBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// The remote chooser needs a connection, so an empty IP, user name or password
					// stops it with an error.
					if(StringUtil.isEmpty(ipText.getText()) || StringUtil.isEmpty(userNameText.getText()) || StringUtil.isEmpty(passwordText.getText())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.ip_user_pwd.empty"));
						return;
					} else {
						// A temporary config carries only the connection fields into the chooser.
						// The page's own config is not changed.
						MppSiteConfig config = new MppSiteConfig();
						config.setIp(ipText.getText());
						config.setUserName(userNameText.getText());
						config.setPassword(passwordText.getText());
						SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(),config);
						if(fileDialog.open() == Window.OK){
							String newPath = fileDialog.getRemoteFilePath();
							// The length is counted in bytes of the platform default charset, so a
							// multibyte character counts more than once.
							if(newPath.getBytes().length>256){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
								return;
							}
							iniPathText.setText(newPath);
						}
					}
				}
			});
			
			// binpath
			Label binPathLabel = new Label(rootContainer, SWT.NONE);
			binPathLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.binpath"));
			binPathText = new Text(rootContainer, SWT.BORDER);
			binPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			Button binPathBtn = new Button(rootContainer, SWT.PUSH);
			binPathBtn.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.btn.browsebinpath") );
			binPathBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					if(StringUtil.isEmpty(ipText.getText()) || StringUtil.isEmpty(userNameText.getText()) || StringUtil.isEmpty(passwordText.getText())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.ip_user_pwd.empty"));
						return;
					} else {
						MppSiteConfig config = new MppSiteConfig();
						config.setIp(ipText.getText());
						config.setUserName(userNameText.getText());
						config.setPassword(passwordText.getText());
						SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(),config);
						if(fileDialog.open() == Window.OK){
							String newPath = fileDialog.getRemoteFilePath();
							// Uses the same 256-byte limit and error message key as the ini path
							// browse above.
							if(newPath.getBytes().length>256){
								SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
								return;
							}
							binPathText.setText(newPath);
						}
					}
				}
			});
			
			
			// searchpath
			Label searchPathLabel = new Label(rootContainer, SWT.NONE);
			searchPathLabel.setText( Messages.getMessage("console.dialog.mppSiteConfigDialog.label.searchpath"));
			searchPathList = new org.eclipse.swt.widgets.List(rootContainer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			searchPathList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Delete and edit follow the list selection and are disabled when nothing is selected.
			searchPathList.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean enabled = searchPathList.getSelectionCount()>0;
					delButton.setEnabled(enabled);
					editButton.setEnabled(enabled);
				}
			});
			Composite btnComp = new Composite(rootContainer,SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			btnComp.setLayout(layout);
			Button addButton = new Button(btnComp, SWT.PUSH);
			addButton.setText(Messages.getMessage("action.add"));
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(StringUtil.isEmpty(ipText.getText()) || StringUtil.isEmpty(userNameText.getText()) || StringUtil.isEmpty(passwordText.getText())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.ip_user_pwd.empty"));
						return;
					} else {
						MppSiteConfig config = new MppSiteConfig();
						config.setIp(ipText.getText());
						config.setUserName(userNameText.getText());
						config.setPassword(passwordText.getText());
						// A null start path lets the directory chooser open at its own default.
						RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), null, config);
						if (directoryDialog.open() == IDialogConstants.OK_ID) {
							String path = directoryDialog.getDirectory();
							// A directory already in the list is rejected with a warning, so each
							// path appears at most once.
							if (path != null) {
								boolean isExist = false;
								for (String item : searchPathList.getItems()) {
									if (item.equals(path)) {
										SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("backup.error.directory.exist"));
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									searchPathList.add(path);
								}
							}

						}
					}
				}
			});
			delButton = new Button(btnComp, SWT.PUSH);
			delButton.setText(Messages.getMessage("action.del"));
			delButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The list has no multi-select style, so at most one path is selected here.
					String[] paths = searchPathList.getSelection();
					if (paths != null && paths.length != 0) {
						for (String path : paths) {
							searchPathList.remove(path);
						}
						// After a delete the first remaining path is selected. An empty list
						// disables delete and edit.
						if (searchPathList.getItemCount() > 0) {
							searchPathList.select(0);
						}else {
							delButton.setEnabled(false);
							editButton.setEnabled(false);
						}
					} else {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.dir.nochoose.del"));
						return;
					}
				}
			});
			delButton.setEnabled(false);
			
			editButton = new Button(btnComp, SWT.PUSH);
			editButton.setText(Messages.getMessage("action.edit"));
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Edit checks the selection first and then the connection fields.
					String[] paths = searchPathList.getSelection();
					
					if (paths == null || paths.length == 0) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.backup.mppsiteconfig.error.dir.nochoose.edit"));
						return;
					}
					
					if(StringUtil.isEmpty(ipText.getText()) || StringUtil.isEmpty(userNameText.getText()) || StringUtil.isEmpty(passwordText.getText())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.ip_user_pwd.empty"));
						return;
					} 
					
					MppSiteConfig config = new MppSiteConfig();
					config.setIp(ipText.getText());
					config.setUserName(userNameText.getText());
					config.setPassword(passwordText.getText());
					// The chooser opens at the selected path.
					RemoteDirectoryDialog directoryDialog = new RemoteDirectoryDialog(getShell(), paths[0], config);
					if (directoryDialog.open() == IDialogConstants.OK_ID) {
						String path = directoryDialog.getDirectory();
						if (path != null) {
							// If the chosen directory is already in the list, including when it is
							// unchanged, the edit is dropped without a message.
							boolean isExist = false;
							for (String item : searchPathList.getItems()) {
								if (item.equals(path)) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								// The edited path replaces the old one in the same position.
								searchPathList.setItem(searchPathList.indexOf(paths[0]), path);
							}
						}

					}
						
					
				}
			});
			editButton.setEnabled(false);

			// Each field is set only when the config has a value. Setting the instance field fires
			// the modify listener, which modifyInstance ignores while the page is not yet in
			// pages.
			if(StringUtil.isNotEmpty(mppSiteConfig.getIp())){
				ipText.setText(mppSiteConfig.getIp());
			}

			if(StringUtil.isNotEmpty(mppSiteConfig.getUserName())){
				userNameText.setText(mppSiteConfig.getUserName());
			}

			if(StringUtil.isNotEmpty(mppSiteConfig.getPassword())){
				passwordText.setText(mppSiteConfig.getPassword());
			}

			if(StringUtil.isNotEmpty(mppSiteConfig.getInstance())){
				instanceText.setText(mppSiteConfig.getInstance());
			}

			if(StringUtil.isNotEmpty(mppSiteConfig.getIniPath())){
				iniPathText.setText(mppSiteConfig.getIniPath());
			}

			if(StringUtil.isNotEmpty(mppSiteConfig.getBinPath())){
				binPathText.setText(mppSiteConfig.getBinPath());
			}
			// Splits the stored text on commas and removes one quote from each end. The text
			// '/a','/b' becomes the items /a and /b.
			if(StringUtil.isNotEmpty(mppSiteConfig.getSearchPaths())){
				String[] searchs = mppSiteConfig.getSearchPaths().split(",");
				List<String> searchPaths = new ArrayList<>();
				if(searchs != null){
					for (String search : searchs) {
						if(search.startsWith("'")){
							search = search.substring(1);
						}
						if(search.endsWith("'")){
							search = search.substring(0,search.length()-1);
						}
						searchPaths.add(search);
					}
				}
				searchPathList.setItems(searchPaths.toArray(new String[] {}));
			}
		}

		/**
		 * @return the page
		 */
		public Composite getPage() {
			return rootContainer;
		}

		/**
		 * @return the ip
		 */
		public String getIP() {
			return ipText.getText();
		}

		public void setIP(String ip){
			ipText.setText(ip);
		}

		/**
		 * @return the user
		 */
		public String getUserName() {
			return userNameText.getText();
		}

		public void setUserName(String userName){
			userNameText.setText(userName);
		}

		/**
		 * @return the pwd
		 */
		public String getPassword() {
			return passwordText.getText();
		}

		public void setPassword(String password){
			passwordText.setText(password);
		}

		/**
		 * @return the instance
		 */
		public String getInstance() {
			return instanceText.getText();
		}

		public void setInstance(String instance){
			instanceText.setText(instance);
		}

		/**
		 * @return the iniPath
		 */
		public String getIniPath() {
			return iniPathText.getText();
		}

		public void setIniPath(String inipath){
			iniPathText.setText(inipath);
		}

		/**
		 * @return the binPath
		 */
		public String getBinPath() {
			// Adds a trailing slash when the path ends in neither slash nor backslash, so /opt/bin
			// becomes /opt/bin/ and an empty field becomes /.
			String binPath = binPathText.getText();
			if(!(binPath.endsWith("/") || binPath.endsWith("\\"))){
				binPath += "/";
			}
			return binPath;
		}

		public void setBinPath(String binPath){
			binPathText.setText(binPath);
		}
		/**
		 * Returns the current list items in display order. Both copy and okPressed join them into
		 * quoted text.
		 */
		public String[] getSearchPaths(){
			return searchPathList.getItems();
		}
		
		public void setSearchPaths(String[] searchPaths){
			searchPathList.setItems(searchPaths);
		}
	}
}
