/*
 * Shows INI configuration items as a two-level tree table: categories, each holding IniItem rows
 * with name, value and description columns. Subclasses fill itemsMap through fillItemMap, which
 * the constructor and doRefresh call before setting a fresh RootNode whose lazy loading builds
 * CategoryNode and ItemNode children from that map. Edits go through modify, which checks the new
 * value by the item's control type before storing it and keeping the prior value in old_value,
 * while getCellEditor picks an editor per item. Adding or deleting categories and items changes
 * itemsMap, then refresh rebuilds the tree and the modify listener is told.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * ini配置信息tableviewer
 */
public class BaseIniConfigTableViewer extends ConsoleTableViewer{
	//是否显示默认值
	private boolean isDisplayDefault = false;
	
	//ini配置按分类存储(key:分类   value:该分类下对应的所有项目)
	public Map<String, IniItem[]> itemsMap = new LinkedHashMap<String, IniItem[]>();
	/**
	 * Template items that addDom copies from; addDom fills it by taking the category keyed by the
	 * serverconfg.config.name message out of itemsMap.
	 */
	protected IniItem[] defaultItems =null;	//全部默认信息
	protected String iniPath = null;		//ini配置文件路径
	
	/**
	 * Field initializers, including the cell editors that call getTable(), run after the super
	 * constructor returns and before this body, so the table already exists for them. init must
	 * run before setInput so itemsMap is filled when the RootNode lazily loads its categories.
	 */
	public BaseIniConfigTableViewer(Composite parent,String filePath) {
		super(parent,SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		this.iniPath = filePath;
		init();
		setInput(new RootNode());
		refreshCellEditors();
	}
	
	/**
	 * 获得列的名称
	 * @return
	 */
	protected String[] getCloumnNames(){
		// The order fixes the column indexes as 0 name, 1 value and 2 description, which
		// getColumnText, modify and getColumnWidth rely on.
		return new String[]{Messages.getMessage("serverconfg.column.name"),Messages.getMessage("serverconfg.column.value"),Messages.getMessage("serverconfg.column.desc")};
	}
	
	/**
	 * 填充配置项，由子类实现
	 */
	public void fillItemMap(){

	}
	
	/**
	 * Null or empty means no filtering; a new filter only takes effect on the next refresh call.
	 */
	private String filter;
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * 刷新tableViewer
	 */
	@Override
	public void refresh() {
		RootNode rootNode = new RootNode();
		rootNode.setNeedLoad(false);	//根节点不用懒加载,避免调用RootNode类中无参构造方法然后调用loadChildren方法
		boolean add = false;
		// A category is kept when the filter is empty, or when its name or any of its item names
		// contains the filter, ignoring case. Example: filter "port" keeps category "Net" if it
		// holds "PORT_NUM", and that node then lists only PORT_NUM. A category kept only for its
		// own name shows no rows, since CategoryNode filters by item names alone.
		for (String category : itemsMap.keySet()) {
			add = false;
			if(StringUtil.isNotEmpty(filter)){
				if(category.toLowerCase().contains(filter.toLowerCase())){
					add=true;
				}
				for (IniItem iniItem : itemsMap.get(category)) {
					if(iniItem.getName().toLowerCase().contains(filter.toLowerCase())){
						add=true;
						break;
					}
				}
			}else{
				add = true;
			}
			if(add){
				CategoryNode cNode = new CategoryNode(rootNode, category,filter);
				rootNode.addChild(cNode);
			}
		}
		setInput(rootNode);
		super.refresh();
	}

	/**
	 * Expands every category if at least one category row is collapsed, and collapses them all
	 * only when each one is already open; only CategoryNode elements are checked.
	 */
	public void expandOrCollapse() {
		Object[] objects = getElements();
		boolean expandAll = false;
		for(Object obj:objects){
			if(obj instanceof CategoryNode){
				boolean flag = ((GridItem) getItem(obj)).isExpanded();
				if(!flag){
					expandAll = true;
					break;
				}
			}
		}
		if(expandAll){
			expandAll();
		}else{
			collapseAll();
		}
	}
	
	/**
	 * Only one listener is held; each addModifyListener call replaces the previous one.
	 */
	private ITableViewerModifyListener modifyListener;
	protected void modified() {
		if (modifyListener != null) {
			modifyListener.modified();
		}
	}
	
	public void addModifyListener(ITableViewerModifyListener tvModifyListener) {
		this.modifyListener = tvModifyListener;
	}
	
	/**
	 * 根据列索引来判断使用的editor是否同一个
	 * @param columnIndex
	 * @return
	 */
	protected boolean isSameEditor(int columnIndex) {
		return false;
	}

	/**
	 * 判断行头是否显示
	 */
	public boolean isRowHeaderVisible() {
		return false;
	}

	public boolean isTreeLinesVisible() {
		return false;
	}
	
	/**
	 * 设置列的样式
	 * @param columnIndex
	 * @return
	 */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * 设置列的宽度
	 * @param columnIndex
	 * @return
	 */
	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 1 holds the value and is made wider than the name and description columns.
		if(1 == columnIndex){
			return 300;
		}
		return 200;
	}

	public int getTableType() {
		return 4;
	}

	/**
	 * 列是否可编辑
	 */
	public boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	/**
	 * 检查列的值
	 * @param element
	 * @param newValue
	 * @return
	 */
	protected boolean checkValue(Object element, Object newValue) {
		return true;
	}
	
	/**
	 * 修改列的值
	 * @param element
	 * @param columnIndex
	 * @param newValue
	 */
	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		// Only the value column of item rows is handled; every check below shows a warning and
		// returns without touching the item, so the model keeps its old value.
		if(columnIndex == 1 && element instanceof ItemNode){
			IniItem item = (IniItem) ((ItemNode)element).getNodeObject();
			// Blank input, including whitespace only, is rejected for every control type before
			// any type-specific check.
			if(StringUtil.isEmpty(StringUtil.trimToEmpty(newValue.toString()))){
				SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.conifginfi.empty"));
				return;
			}
			if (item.controlType == 0) {	//文本
				// Text length is checked only when both bounds are set. Example: min 1 and max 8
				// reject "server001", which has nine characters.
				if (StringUtil.isNotEmpty(item.maxValid) && StringUtil.isNotEmpty(item.minValid)) {
					int nMax = Integer.parseInt(item.maxValid);
					int nMin = Integer.parseInt(item.minValid);
					String name = newValue.toString();
					if (name.length() < nMin || name.length() > nMax) {
						SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage(
								"serverconfg.error.instance.len", new Object[] { nMin, nMax }));
						return;
					}
				}
			}else if(item.controlType == 3){	//文件
				// The path must be absolute and name an existing regular file, so a directory or a
				// relative path is refused.
				File f = new File(newValue.toString());
				if(!f.isAbsolute() || !f.isFile()){
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.path.notvalid"));
					return;
				}
			}else if (item.controlType == 2) {	//目录
				// The path must be absolute and name an existing directory; a file path is refused
				// here.
				File f = new File(newValue.toString());
				if(!f.isAbsolute() || !f.isDirectory()){
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.path.notvalid"));
					return;
				}
			}else if(item.controlType == 12){	//IP地址
				if(!StringUtil.isValidIP(newValue.toString())){
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.ip.novalid"));
					return;
				}
			}else if(item.controlType == 1){	//数值
				// Input that is not a whole number, such as "12a" or "1.5", fails the parse and is
				// refused.
				long nVal = -1;
				try {
					nVal = Long.parseLong(newValue.toString());
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.number.notvalid"));
					return;
				}
				if (item.maxValid != null && item.minValid != null) {
					long nMax = Long.parseLong(item.maxValid);
					long nMin = Long.parseLong(item.minValid);
					// A value equal to the default is accepted without range or sign checks, so
					// valueDef must parse as a number when both bounds are set. Example: min 1,
					// max 100, default 0: entering 0 passes, 150 is out of range and 50 passes.
					if (nVal != Long.parseLong(item.valueDef)) {
						if (nVal > nMax || nVal < nMin) {
							SimpleMessageDialog.openWarning(getTable().getShell(), 
									Messages.getMessage("serverconfg.error.number.format.range", new Object[] { nMin, nMax }));
							return;
						}
						
						// This sign check can only trigger when minValid is below zero, since
						// otherwise the range check above has already refused negative values.
						if (nVal < 0) {
							SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.number.thanzero"));
							return;
						}
					}
				}
			}
			// Subclass hook; a false result drops the edit, and this method shows no message for
			// it.
			if(!checkValue(element, newValue))
				return;
			// An unchanged value fires no event and leaves old_value alone. old_value keeps only
			// the value just replaced, so resetCfgInfo can step back exactly one edit.
			if (item.value == null || (item.value != null && !item.value.equals(newValue.toString()))) {
				modified();
				item.old_value = item.value;
				item.value = newValue.toString();
				super.modify(element, columnIndex, newValue);
			}
		}
	}

	/**
	 * 生成TableCellEditorValidator
	 * @return
	 */
	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}

	/**
	 * 处理不合法输入的值
	 */
	public void processInvalidValue(Control editorControl, String strDisplay) {
		((Text) editorControl).setText(strDisplay);
	}

	/**
	 * 设置是否显示默认值，为true时配置值显示为默认值
	 * @param isDisplayDefault
	 */
	public void setDisplayDefault(boolean isDisplayDefault) {
		this.isDisplayDefault = isDisplayDefault;
	}

	public boolean isDisplayDefault() {
		return isDisplayDefault;
	}

	/**
	 * 获取    column text
	 * @param element
	 * @param columnIndex
	 * @return
	 */
	public Object getColumnText(Object element, int columnIndex) {
		// Category rows show their name in column 0 only; their other columns get null.
		if(element instanceof CategoryNode){//分类节点
			if (columnIndex == 0) {
				return element.toString();
			}
		}else{//此时为ItemNode，参数为ItemNode中的iniItem
			IniItem item = (IniItem)((ItemNode)element).getNodeObject();
			switch (columnIndex) {
			case 0:
				return item.name;
			case 1:
				// While the default flag is on, reading the value cell writes valueDef into
				// item.value, so drawing a row changes the model itself; useDefaultInfo depends on
				// this.
				if (isDisplayDefault()) {
					item.value = item.valueDef;
				}
				return item.value;
			case 2:
				return item.desc;
			}
		}
		return null;
	}
	
	/**
	 * 初始化Cell Editor
	 */
	@Override
	public CellEditor getCellEditor(Object element, int columnIndex) {
		if(element instanceof ItemNode){
			IniItem item = (IniItem) ((ItemNode)element).getNodeObject();
			// Types 2 and 3 get browse-button editors and 4 to 11 fixed-choice combos; any other
			// type, such as 0, 1 or 12, falls back to the inherited editor.
			switch (item.controlType) {
			case 2:	//目录
				return tDirDlgEdit;
			case 3:	//文件
				return tFileDlgEdit;
			case 4:
				return tCombxCllTwo;
			case 5:
				return tCombxCllThree;
			case 6:
				return tCombxCllFour;
			case 7:
				return tCombxCllFive;
			case 8:
				return tCombxCllTwo_bak12;
			case 9:
				return tCombxCllTwo_bak13;
			case 10:
				return tCombxCllFive_bak01248;
			case 11:
				return tCombxCllSix;
			}
		}
		return super.getCellEditor(element, columnIndex);
	}

	/**
	 * 刷新
	 */
	@Override
	public void doRefresh() {
		// init runs fillItemMap again on the existing itemsMap, then a new RootNode lazily
		// rebuilds the tree without the filter.
		init();
		setInput(new RootNode());
		refreshCellEditors();
	}
	
	public void saveCfgInfo(){
		
	}

	/**
	 * @param item
	 * @return 格式化ini配置项
	 */
	protected String formatIniItemText(IniItem item){
		// item.value is trimmed in place, so the item keeps the trimmed value. All-digit values
		// fill descEng's integer conversion directly; other values, and empty ones, first replace
		// the "% -10d " conversion with "%s". Example: descEng "PORT=% -10d #x" with value "abc"
		// gives "PORT=abc#x", while "80" is printed left-aligned in a ten-character field.
		long lvalue = -1;
		String text = "";
		item.value = StringUtil.trimToEmpty(item.value);
		if(StringUtil.isNotEmpty(item.value)){
			if(StringUtil.isDigit(item.value)){
				lvalue = Long.parseLong(item.value);
				text += String.format(item.descEng,lvalue);
			}else{
				try {
					text += String.format(item.descEng.replace("% -10d ", "%s"),item.value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				text += String.format(item.descEng.replace("% -10d ", "%s"), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	/**
	 * 判断是否有相同项
	 */
	protected boolean checkSameItem(String category,boolean isName){
		// Compares every pair once, ignoring case, by name or by col2, and returns on the first
		// match found. category must be a key in itemsMap.
		IniItem[] items = itemsMap.get(category);
		for(int i=0;i<items.length;i++){
			for(int j=i+1;j<items.length;j++){
				if(isName){
					if(items[i].name.equalsIgnoreCase(items[j].name)){
						return true;
					}
				}else{
					if(items[i].col2.equalsIgnoreCase(items[j].col2)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 增加域
	 */
	public void addDom(){
		String categoryName = null;	//用户输入的域名
		List<String> names = new ArrayList<String>();	//项目名
		List<String> values = new ArrayList<String>();	//项目值
		// A subclass may return null from createConfigDialog to cancel the add.
		ConfigDialog dlg = createConfigDialog(null,false);
		if(dlg == null){
			return;
		}
		if (dlg.open() == Dialog.OK) {
			categoryName = dlg.getCategory();
			names = dlg.getNames();
			values = dlg.getValues();
			// The template category is taken out of itemsMap into defaultItems, so it is no longer
			// shown; when it is absent, defaultItems must already hold the templates from an
			// earlier call.
			if (itemsMap.containsKey(Messages.getMessage("serverconfg.config.name"))) {
				defaultItems = itemsMap.remove(Messages.getMessage("serverconfg.config.name"));
			}
			// Category names must be unique regardless of case, so "Main" is refused when "MAIN"
			// exists.
			for (String category : itemsMap.keySet()) {
				if(category.equalsIgnoreCase(categoryName)){
					SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("serverconfg.error.category.exist", new Object[] { categoryName }));
					return;
				}
			}
			// Each chosen name is matched to a template ignoring case, and a new IniItem is copied
			// from it so the template stays unchanged; newItems keeps the dialog's order.
			IniItem[] newItems = new IniItem[names.size()];
			for(int i=0;i<names.size();i++){
				for(IniItem item:defaultItems){
					if(names.get(i).equalsIgnoreCase(item.name)){
						IniItem t = new IniItem(item.name,item.valueDef,item.desc,item.controlType,item.minValid,item.maxValid,item.descEng);
						t.value = values.get(i);
						newItems[i] = t;
					}
				}
			}
			itemsMap.put(categoryName, newItems);
			refresh();
			//展开这个分类
			ITreeNode[] children = ((RootNode)getProxy().getInput()).getChildren();
			for(ITreeNode node:children){
				if(node.getText().equalsIgnoreCase(categoryName)){
					expandOrCollapseTreeNode(node);
				}
			}
			modified();
		}
	}
	
	/**
	 * 创建dom的dialog
	 * @return
	 */
	protected ConfigDialog createConfigDialog(String category,boolean isGlobal){
		 return new ConfigDialog(this.getTable().getShell(),category);
	}
	
	protected void newItem(String category) {}
	
	/**
	 * 新增类别的项目
	 */
	public void addItem(){
		// Only the first selected element counts; an item row resolves to its parent category.
		Object[] elements = getSelectionElements();
		CategoryNode categoryNode = null;
		if(elements!=null && elements.length>0){
			if(elements[0] instanceof ItemNode){
				categoryNode = (CategoryNode) ((ItemNode)elements[0]).getParent();
			}else{
				categoryNode = (CategoryNode) elements[0];
			}
		}
		if(categoryNode == null){
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.dom.nochoose"));
			return;
		}
		// newItem is a hook that subclasses fill; in this class it adds nothing.
		newItem(categoryNode.getText());
		refresh();
		//展开这个分类
		ITreeNode[] children = ((RootNode)getProxy().getInput()).getChildren();
		for(ITreeNode node:children){
			if(node.getText().equalsIgnoreCase(categoryNode.getText())){
				expandOrCollapseTreeNode(node);
			}
		}
		modified();
	}
	
	public void addGlobalItem(){}
	
	/**
	 * 删除域，只需要针对itemsMap进行操作
	 */
	public void deleteDom(){
		Object[] elements = getSelectionElements();
		CategoryNode categoryNode = null;
		if(elements!=null && elements.length>0){
			// Every selected row removes its whole category; several rows of one category remove
			// it once, because removing a missing key does nothing. The tree is refreshed once,
			// after the loop.
			for(Object element:elements){
				if(element instanceof ItemNode){
					categoryNode = (CategoryNode) ((ItemNode)element).getParent();
				}else{
					categoryNode = (CategoryNode) element;
				}
				itemsMap.remove(categoryNode.getText());
			}
			refresh();
			modified();
		}else{
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.dom.nochoose"));
			return;
		}
	}
	
	/**
	 * 删除域下面的某个特定项
	 */
	public void deleteItem() {
		Object[] elements = getSelectionElements();
		CategoryNode categoryNode = null;
		if (elements != null && elements.length > 0) {
			for (Object element : elements) {
				// Selecting a category, or a row whose text starts with "#", ends the whole call
				// with no refresh and no modify event.
				if(element instanceof CategoryNode || element instanceof ItemNode&&((ItemNode)element).getText().startsWith("#")){
					return;
				}
				
				categoryNode = (CategoryNode) ((ItemNode) element).getParent();
				IniItem[] items = itemsMap.get(categoryNode.getText());
				List<IniItem> newItems = new ArrayList<IniItem>();
				for (IniItem item : items) {
					// Only the selected row goes: rows of llog and rep sections may share a name.
					if(item != ((ItemNode)element).getNodeObject()){
						newItems.add(item);
					}
				}
				itemsMap.put(categoryNode.getText(), newItems.toArray(new IniItem[0]));
			}
			refresh();
			//展开这个分类
			ITreeNode[] children = ((RootNode) getProxy().getInput()).getChildren();
			for (ITreeNode node : children) {
				if (node.getText().equalsIgnoreCase(categoryNode.getText())) {
					expandOrCollapseTreeNode(node);
				}
			}
			modified();
		} else {
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages
					.getMessage("serverconfg.error.dom.nochoose"));
			return;
		}
	}
	
	public void deleteGlobalItem(){
		Object[] elements = getSelectionElements();
		CategoryNode categoryNode = null;
		if (elements != null && elements.length > 0) {
			for (Object element : elements) {
				// A selected category is removed only if it is the global one; any other category
				// ends the call.
				if(element instanceof CategoryNode){
					if(Messages.getMessage("mailini.item.global").equals(((CategoryNode)element).getText())){
						itemsMap.remove(Messages.getMessage("mailini.item.global"));
					}else{
						return;
					}
				}else{
					categoryNode = (CategoryNode) ((ItemNode) element).getParent();
					if(Messages.getMessage("mailini.item.global").equals(categoryNode.getText())) {
						IniItem[] items = itemsMap.get(categoryNode.getText());
						List<IniItem> newItems = new ArrayList<IniItem>();
						for (IniItem item : items) {
							// Unlike deleteItem, rows are matched by name ignoring case, so every
							// global item with that name is removed.
							if(!item.name.equalsIgnoreCase(((ItemNode)element).getText())){
								newItems.add(item);
							}
						}
						itemsMap.put(categoryNode.getText(), newItems.toArray(new IniItem[0]));
					}
				}
			}
			refresh();
			//展开这个分类
			ITreeNode[] children = ((RootNode) getProxy().getInput()).getChildren();
			for (ITreeNode node : children) {
				// categoryNode stays null when only the global category itself was selected, so no
				// node is passed on.
				if (categoryNode!=null&&node.getText().equalsIgnoreCase(categoryNode.getText())) {
					expandOrCollapseTreeNode(node);
				}
			}
			modified();
		} else {
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages
					.getMessage("serverconfg.error.dom.nochoose"));
			return;
		}
		
	}
	
	/**
	 * 将修改过的配置项恢复为修改前的值
	 */
	public void resetCfgInfo(){
		//更新值
		for (String category : itemsMap.keySet()) {
			// Items never edited keep their value. Example: "a" edited to "b" and then to "c"
			// leaves old_value "b", so a reset shows "b", not "a". A lazily loading RootNode is
			// then set instead of calling refresh, so the filter is dropped.
			for (IniItem item : itemsMap.get(category)) {
				if (item.old_value != null) {
					item.value = item.old_value;
				}
			}
		}
		//使树刷新
		setInput(new RootNode());
		refreshCellEditors();
	}
	 
	/**
	 * 使用默认信息：刷新时将所有配置项的值设为默认值
	 */
	public void useDefaultInfo() {
		// The order matters: the flag must be on while refresh redraws the rows so the defaults
		// are written in. It is turned off afterwards so later redraws stop overwriting values the
		// user edits. Only drawn rows take their default, so every category is expanded.
		setDisplayDefault(true);
		refresh();
		expandAll();
		modified();
		setDisplayDefault(false);
	}

	/**
	 * Choice lists for the combo editors below; each editor offers its list as the selectable
	 * values.
	 */
	String[] strsTwo = new String[]{"0","1"};			//可选值中有两个值,0和1
	String[] strsTwo_bak12 = new String[]{"1","2"};		//可选值中有两个值,1和2
	String[] strsTwo_bak13 = new String[]{"1","3"};		//可选值中有两个值,1和3
	String[] strsThree = new String[]{"0","1","2"};		//可选值中有三个值,0,1和2
	String[] strsFour = new String[]{"0","1","2","3"};	//可选值中有四个值,0,1,2和3
	String[] strsFive = new String[]{"0","1","2","3","4"};	//可选值中有五个值,0,1,2,3和4
	String[] strsFive_bak01248 = new String[]{"0","1","2","4","8"};	//可选值中有五个值,0,1,2,4,8
	String[] strsSix = new String[]{"0","1","2","4","8","16"};	//可选值中有六个值,0,1,2,4,8,16
	String[] strsArchType = new String[]{"LOCAL","REALTIME","SYNC","ASYNC"};	//归档类型的可选值
	
	/**
	 * In lists that start at 0 and step by one, an option's position equals its text; these
	 * editors add no doGetValue override.
	 */
	TableComboBoxCellEditor tCombxCllTwo = new TableComboBoxCellEditor(getTable(), strsTwo, SWT.READ_ONLY){
	};
	TableComboBoxCellEditor tCombxCllTwo_bak12 = new TableComboBoxCellEditor(getTable(), strsTwo_bak12, SWT.READ_ONLY){
		// Where an option's text differs from its position, the editor returns the chosen string
		// itself; picking the second entry of {1,3} yields "3".
		protected Object doGetValue() {
			return strsTwo_bak12[tCombxCllTwo_bak12.getControl().getSelectionIndex()];
		}
	};
	TableComboBoxCellEditor tCombxCllTwo_bak13 = new TableComboBoxCellEditor(getTable(), strsTwo_bak13, SWT.READ_ONLY){
		protected Object doGetValue() {
			return strsTwo_bak13[tCombxCllTwo_bak13.getControl().getSelectionIndex()];
		}
	};
	TableComboBoxCellEditor tCombxCllThree = new TableComboBoxCellEditor(getTable(), strsThree, SWT.READ_ONLY){
	
	};
	TableComboBoxCellEditor tCombxCllFour = new TableComboBoxCellEditor(getTable(), strsFour, SWT.READ_ONLY){
	
	};
	TableComboBoxCellEditor tCombxCllFive = new TableComboBoxCellEditor(getTable(), strsFive, SWT.READ_ONLY){
	
	};
	TableComboBoxCellEditor tCombxCllFive_bak01248 = new TableComboBoxCellEditor(getTable(), strsFive_bak01248, SWT.READ_ONLY){
		protected Object doGetValue() {
			return strsFive_bak01248[tCombxCllFive_bak01248.getControl().getSelectionIndex()];
		}
	};
	TableComboBoxCellEditor tCombxCllSix = new TableComboBoxCellEditor(getTable(), strsSix, SWT.READ_ONLY){
		protected Object doGetValue() {
			return strsSix[tCombxCllSix.getControl().getSelectionIndex()];
		}
	};
	
	/**
	 * 选择目录
	 */
	 TableTextButtonCellEditor tDirDlgEdit = new TableTextButtonCellEditor(getTable()){
		// Acts only when exactly one item row is selected. The dialog starts in the current value
		// when one is set; cancelling, or any other selection, returns null.
		protected Object openDialogBox(Control cellEditorWindow) {
			Object[] elements = getSelectionElements();
			if(elements.length == 1 && elements[0] instanceof ItemNode){
				IniItem item = (IniItem) ((ItemNode)elements[0]).getNodeObject();
				if(StringUtil.isNotEmpty(item.value)){
					DirectoryDialog directoryDialog = new DirectoryDialog(getTable()
							.getShell());
					directoryDialog.setMessage(Messages
							.getMessage("dialog.dwconfig.dirdialog.title"));
					directoryDialog.setFilterPath(item.value);							
					String newPath = directoryDialog.open();
					if (newPath != null) {
						return newPath;
					}
				}else{
					DirectoryDialog directoryDialog = new DirectoryDialog(getTable()
					.getShell());
					directoryDialog.setMessage(Messages
						.getMessage("dialog.dwconfig.dirdialog.title"));
					String newPath = directoryDialog.open();
					if (newPath != null) {
						return newPath;
					}
				}
			}
			return null;
		}
	};
	
	/**
	 * 选择文件
	 */
	TableTextButtonCellEditor tFileDlgEdit = new TableTextButtonCellEditor(getTable()){
		protected Object openDialogBox(Control cellEditorWindow) {
			Object[] elements = getSelectionElements();
			if (elements.length == 1 && elements[0] instanceof ItemNode) {
				IniItem item = (IniItem) ((ItemNode) elements[0]).getNodeObject();
				if (StringUtil.isNotEmpty(item.value)) {
					FileDialog fileDialog = new FileDialog(getTable().getShell());
					// The file dialog starts in the folder that holds the current file.
					fileDialog.setFilterPath(new File(item.value).getParent());
					String newFileName = fileDialog.open();
					if (newFileName != null) {
						return newFileName;
					}
				}else {
					FileDialog fileDialog = new FileDialog(getTable().getShell());
					String newFileName = fileDialog.open();
					if (newFileName != null) {
						return newFileName;
					}
				}
			}
			return null;
		}
	};
	
	/**
	 * 编辑ini文件
	 */
	TableTextButtonCellEditor tEditIniBtn = new TableTextButtonCellEditor(getTable()) {

		protected Object openDialogBox(Control cellEditorWindow) {
			Object[] elements = getSelectionElements();
			if (elements.length == 1 && elements[0] instanceof ItemNode) {
				IniItem item = (IniItem) ((ItemNode) elements[0]).getNodeObject();
				if (item.name.equals("MAL_INI") || item.name.equals("ARCH_INI") || item.name.equals("REP_INI")
						|| item.name.equals("LLOG_INI") || item.name.equals("TIMER_INI")) {
					return null;
				}
			}
			return null;
		}
	};
	
	/**
	 * Columns are set with no rows before fillItemMap runs, so subclasses fill the model after the
	 * table has its columns.
	 */
	private void init() {
		setElements(getCloumnNames(), new Object[0]);
		fillItemMap();
	}
	
	/**
	 * 根节点
	 */
	class RootNode extends AbstractTreeNode{

		public RootNode() {
		}

		/**
		 * Builds every category in itemsMap's insertion order with no filter; this runs whenever a
		 * plain RootNode is set instead of the filtered build in refresh.
		 */
		protected void loadChildren() {
			for (String category : itemsMap.keySet()) {
				this.addChild(new CategoryNode(this, category,null));
			}
		}

		public boolean hasChildren() {
			return true;
		}
	}
	
	/**
	 * 解析配置文件
	 */
	public void parseIniFile(List<String> lines) {
	}

	public class CategoryNode extends AbstractTreeNode {
		
		private String filter;//过滤的关键字

		public CategoryNode(ITreeNode parent, String name,String filter) {
			super(parent, name);
			this.filter = filter;
		}

		/**
		 * The node object is the category name passed to the constructor and serves as the
		 * itemsMap key. A null or empty filter lists every item.
		 */
		protected void loadChildren() {
			IniItem[] items = itemsMap.get((String) getNodeObject());
			for (IniItem item : items) {
				if (StringUtil.isNotEmpty(filter)) {
					if (item.getName().toLowerCase().contains(filter.toLowerCase())) {
						addChild(new ItemNode(this, item));
					}
				} else {
					addChild(new ItemNode(this, item));
				}
			}
		}

		public boolean hasChildren() {
			return true;
		}
	}
	
	
	/**
	 * 配置项节点
	 */
	public static class ItemNode extends AbstractTreeNode {

		/**
		 * The node object is the IniItem itself, and modify and the editors read and change that
		 * same object, so edits reach the arrays held in itemsMap.
		 */
		public ItemNode(ITreeNode parent, IniItem item) {
			super(parent, item);
		}

		public boolean hasChildren() {
			return false;
		}

		protected void loadChildren() {
		}

	}

}
