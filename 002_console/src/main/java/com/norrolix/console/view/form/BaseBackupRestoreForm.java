/*
 * Builds a wizard-style backup/restore panel inside a collapsible form section: a draggable sash
 * splits a left list of page titles from a right area that shows one page at a time under a banner
 * title, with a button bar below. The steps run in a set order: the page container is created
 * first, then the subclass's addPages fills the pages through newPage, then the left list is built
 * from those titles, then the buttons. List clicks, previous and next all end in
 * selectionPageChanged, which swaps the visible page, sets the title and focuses the page's first
 * input.
 */
package com.norrolix.console.view.form;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.ImageListViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 *   备份/还原向导form抽象类
 * 
 */
public abstract class BaseBackupRestoreForm extends ConsoleForm{
	protected Label pageTitleLabel;//标题
	protected Composite pageComposite;
	protected StackLayout pageStackLayout;
	/**
	 * pageTitles and pages are parallel lists, and only newPage adds to them; index i in both, and
	 * row i of the left list, all refer to the same page.
	 */
	protected List<String> pageTitles = new ArrayList<String>();
	protected List<Composite> pages = new ArrayList<Composite>();
	/**
	 * Assigned only in createLeftContent, which runs after addPages, so addPages must not call
	 * selectPage or getSelectionIndex.
	 */
	private ImageListViewer selectList;
	private Button backButton;
	private Button nextButton;
	protected Button fastBackupButton;//快速备份
	protected Button fastRestoreButton;//快速还原
	private Section backSection;
	
	
	/**
	 * The final selectPage(0) needs addPages to have registered at least one page; with none,
	 * pageTitles.get(0) throws IndexOutOfBoundsException.
	 */
	public BaseBackupRestoreForm(Composite parent) {
		super(parent, SWT.NONE);
		createFormContent();
		selectPage(0);
	}
	
	/**
	 * Resizes leftControl when the sash is dropped, by adding the distance the sash moved to its
	 * width hint; leftControl's layout data must be a GridData or the cast fails.
	 */
	protected Sash createSash(final Composite composite, final Control leftControl) {	
		final Sash sash = new Sash(composite, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        sash.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Drag events are skipped so the relayout happens once, at the drop.
				if (e.detail == SWT.DRAG) {
					return;
				}
				int shift = e.x - sash.getBounds().x;	
				GridData data = (GridData) leftControl.getLayoutData();
				// For example, a sash at x=200 dropped at x=260 gives shift 60; with no width hint
				// yet, a current width of 190 becomes a hint of 250. Dropping to the left gives a
				// negative shift and a narrower list.
				int newWidthHint = (data.widthHint == SWT.DEFAULT ? leftControl.getSize().x : data.widthHint) + shift;
				data.widthHint = newWidthHint;
				composite.layout(true);
			}
		});

		return sash;
	}
	
	private void createFormContent() {
		setLayout(new FillLayout());
		// The dispose listener ties the toolkit's lifetime to this form, so the toolkit is
		// released with it.
		final FormToolkit toolkit = new FormToolkit(getDisplay());
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				toolkit.dispose();
			}
		});
        Form form = toolkit.createForm(this);
        final Composite selectionComposite = form.getBody();
        GridLayout gridLayout = new GridLayout(1, true);
        selectionComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        selectionComposite.setLayoutData(gridData);
        
        backSection = toolkit.createSection(selectionComposite, Section.TWISTIE|Section.EXPANDED|Section.TITLE_BAR);
        backSection.setText(Messages.getMessage("backup.dialog.restore.title")+"              ");
        gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        backSection.setLayoutData(gridData);
		
		final Composite root = toolkit.createComposite(backSection);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing = 5;
		// Three columns hold the left list, the sash and the right page area, in the order those
		// children are created below.
		gridLayout.numColumns=3;
		root.setLayout(gridLayout);
		
		Composite leftComposite = new Composite(root, SWT.NONE);
		leftComposite.setLayout(new FillLayout());
		gridData =  new GridData(SWT.FILL, SWT.FILL, true, true);
		leftComposite.setLayoutData(gridData);
		createSash(root, leftComposite);
		//右边 begin---------------------------------------------------------------
		Composite rightComposite = new Composite(root, SWT.NONE);
		rightComposite.setLayout(new FillLayout());
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing = 5;
		rightComposite.setLayout(gridLayout);
		
		Composite titleComposite = new Composite(rightComposite, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout titleCompositeLayout = new GridLayout();
		titleCompositeLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		titleCompositeLayout.marginHeight = 0;
		titleCompositeLayout.marginTop = 5;
		titleCompositeLayout.marginBottom = 5;
		titleCompositeLayout.horizontalSpacing=0;
		titleCompositeLayout.verticalSpacing = 0;
		titleComposite.setLayout(titleCompositeLayout);
		
		pageTitleLabel = new Label(titleComposite, SWT.NONE);
		pageTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageTitleLabel.setFont(JFaceResources.getBannerFont());
		
		Label titleBottomSeparator = new Label(rightComposite, SWT.SEPARATOR|SWT.HORIZONTAL);
		titleBottomSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		pageComposite = new Composite(rightComposite, SWT.NONE);
        pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pageStackLayout = new StackLayout();
        pageComposite.setLayout(pageStackLayout);
        //右边 end ---------------------------------------------------------------
        backSection.setClient(root);
        // addPages must run before createLeftContent, because the left list is filled from
        // pageTitles, and createButtonBar needs selectList to read the initial index.
        addPages();
        createLeftContent(leftComposite);
        createButtonBar(rightComposite);     
        
        
	}
	
	
	
	/**
	 * The initial button state comes from the list's current row. With three pages at index 0,
	 * previous is off and next is on; with a single page, index 0 is also the last, so next ends
	 * up disabled.
	 */
	protected void createButtonBar(Composite parent) {
		Label titleBottomSeparator = new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		titleBottomSeparator.setLayoutData(gridData);
		
		
		Composite btnComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth= 0;
		layout.numColumns= 4;
		layout.horizontalSpacing = 8;
		btnComp.setLayout(layout);
		btnComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		
		// This GridData is the template for all four buttons; each later button gets its own copy
		// through copyButtonData instead of sharing this instance.
		gridData= new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.heightHint = 25;
		gridData.widthHint = 100;
		
		fastBackupButton = new Button(btnComp, SWT.PUSH);
		fastBackupButton.setText(Messages.getMessage("form.backuprestore.button.fastbackup"));
		fastBackupButton.setLayoutData(gridData);
		fastBackupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fastBackup();
			}
		});
		
		fastRestoreButton = new Button(btnComp, SWT.PUSH);
		fastRestoreButton.setText(Messages.getMessage("form.backuprestore.button.fastrestore"));
		fastRestoreButton.setLayoutData(copyButtonData(gridData));
		fastRestoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fastRestore();
			}
		});
		
		backButton = new Button(btnComp, SWT.PUSH);
		backButton.setText(Messages.getMessage("button.label.previous.step"));
		backButton.setLayoutData(copyButtonData(gridData));
		backButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				backPressed();
			}
		});
		
		nextButton = new Button(btnComp, SWT.PUSH);
		nextButton.setText(Messages.getMessage("button.label.next.step"));
		nextButton.setLayoutData(copyButtonData(gridData));
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nextPressed();
			}
		});
		
		int index = getSelectionIndex();
		if(index==0){
			backButton.setEnabled(false);
		}
		if(index < pageTitles.size()-1){
			nextButton.setEnabled(true);
		}
		if(index == pageTitles.size() -1){
			nextButton.setEnabled(false);
		}
		if(index > 0){
			backButton.setEnabled(true);
		}
		
	}
	
	/**
	 * There is no lower-bound check, because the previous button is disabled on the first page;
	 * the next button is re-enabled once the user leaves the last page.
	 */
	public void backPressed(){
		selectPage(getSelectionIndex() - 1);
		int index = getSelectionIndex();
		if(index==0){
			backButton.setEnabled(false);
		}
		if(index < pageTitles.size()-1){
			nextButton.setEnabled(true);
		}
		selectionPageChanged(index);
	}
	
	/**
	 * It relies on the next button being disabled on the last page, so the index never goes past
	 * pages.size()-1.
	 */
	public void nextPressed(){
		selectPage(getSelectionIndex() + 1);
		int index = getSelectionIndex();
		if(index == pageTitles.size() -1){
			nextButton.setEnabled(false);
		}
		if(index > 0){
			backButton.setEnabled(true);
		}
	}
	
	/**
	 * Moves the list highlight and then shows the page directly, so list and page area stay in
	 * step.
	 */
	protected void selectPage(int index) {
		selectList.select(index);
		selectionPageChanged(index);
	}
	
	protected int getSelectionIndex() {
		return selectList.getSelectionIndex();
	}
	
	protected abstract void addPages();
	
	/**
	 * A null or empty title registers nothing and returns null, so callers must check the result.
	 * The banner takes the newest title, and the constructor's selectPage(0) later resets it to
	 * the first page.
	 */
	protected Composite newPage(String title) {
		if(StringUtil.isNotEmpty(title)){
			Composite newPage = new Composite(pageComposite, SWT.NONE);
			pageTitles.add(title);
			pages.add(newPage);
			
			pageTitleLabel.setText(title);
			
			GridLayout pageLayout = new GridLayout();
			pageLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
			pageLayout.marginHeight = 0;
			pageLayout.marginTop = 6;
			pageLayout.marginBottom = 10;
			pageLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
			pageLayout.makeColumnsEqualWidth = false;
			newPage.setLayout(pageLayout);
			newPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			return newPage;
		}
		return null;
	}
	protected Composite createLeftContent(Composite parent) {
		Composite selectionComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, true);
        selectionComposite.setLayout(gridLayout);
        // The style constant is passed as a raw number and handed to the Table unchanged.
        Table listTable = new Table(selectionComposite, 8456708);
        selectList = new ImageListViewer(listTable);
        selectList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int index = selectList.getTable().getSelectionIndex();
				// Out-of-range indexes, such as -1 when no row is selected, are ignored, so the
				// page and buttons stay as they were.
				if(index >= 0 && index < pages.size()){
					selectionPageChanged(index);
					// Buttons follow the position: first page gives back off; last gives next off;
					// a middle row enables both. With three pages, clicking row 1 enables both
					// buttons, and row 2 turns next off.
					if(getSelectionIndex()==0){
						backButton.setEnabled(false);
						nextButton.setEnabled(pageTitles.size() > 1);
					}else if(getSelectionIndex() == pageTitles.size()-1){
						backButton.setEnabled(true);
						nextButton.setEnabled(false);
					}else{
						backButton.setEnabled(true);
						nextButton.setEnabled(true);
					}
				}
			}
		});
        Image image =ImageFactory.getImage("property.png");
        for(String eachTitle : pageTitles){
        	selectList.add(eachTitle, image);
        }
        selectList.refresh();
        // Highlights the first row, to match the page the constructor shows.
        listTable.setSelection(0);
        GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);

        listTable.setLayoutData(gridData);
        // Returns the parent passed in, not the inner selection composite.
        return parent;
	}
	
	/**
	 * StackLayout draws only topControl, and the layout() call is needed for the swap to appear.
	 */
	protected void selectionPageChanged(int index) {
		pageTitleLabel.setText(pageTitles.get(index));
		Composite comp = pages.get(index);
		pageStackLayout.topControl = comp;
		pageComposite.layout();
		setFocusControl(comp);
	}
	
	 // Focuses the first enabled, visible input control, searching nested composites depth-first
	 protected boolean setFocusControl(Composite comp) {
	        // The boolean result lets the recursion stop at the first match. Text and CCombo count
	        // only when editable, and Combo only without READ_ONLY. If nothing matches, focus is
	        // left unchanged and false is returned.
	        for (Control c : comp.getChildren()) {
	            if ((((c instanceof Text) && ((Text) c).getEditable()) || (c instanceof Combo &&
	                    (c.getStyle() & SWT.READ_ONLY) == 0) || (c instanceof CCombo && ((CCombo) c).getEditable()) ||
	                    c instanceof StyledText || c instanceof Spinner || c instanceof Table)
	                    && c.getEnabled() && c.getVisible()) {
	                c.setFocus();
	                return true;
	            } else if (c instanceof Composite) {
	                if (setFocusControl((Composite) c)) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }

	 /**
	  * Both are no-ops here, so the quick backup and restore buttons do nothing unless a subclass
	  * overrides these hooks.
	  */
	 protected void fastBackup(){}
	 protected void fastRestore(){}

	 /**
	  * Copies only the alignments, grab flags and size hints; every other GridData field keeps its
	  * default.
	  */
	 private static GridData copyButtonData(GridData source) {
		 GridData copy = new GridData(source.horizontalAlignment, source.verticalAlignment,
				 source.grabExcessHorizontalSpace, source.grabExcessVerticalSpace);
		 copy.heightHint = source.heightHint;
		 copy.widthHint = source.widthHint;
		 return copy;
	 }
}
