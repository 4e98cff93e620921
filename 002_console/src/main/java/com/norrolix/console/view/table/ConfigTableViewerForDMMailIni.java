/*
 * Adapts the generic INI table viewer to the mail INI file. parseIniFile turns the file's lines
 * into itemsMap, an insertion-ordered map from each section's header line to the items found under
 * it, and saveCfgInfo writes that map back in the same shape. Only keys listed in DMIni.MAL_INI
 * survive parsing or adding, each as a copy of its default entry that carries the value read or
 * entered. newItem and addGlobalItem open an AddMailConfigDialog over the shared itemsMap and
 * merge the names and values it returns into one section. The global section is keyed by the
 * localized mailini.item.global label, both in the map and in the file.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.dialog.AddMailConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * dmmal.ini文件适配器.
 */
public class ConfigTableViewerForDMMailIni extends BaseIniConfigTableViewer {
	public ConfigTableViewerForDMMailIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	/**
	 * 生成缺省配置项目数据.
	 */
	public void fillItemMap() {
		// Template entries that newItem and addGlobalItem copy from when a name is new to a
		// section.
		this.defaultItems = DMIni.MAL_INI;
	}

	/**
	 * 获取某列的宽度.
	 */
	protected int getColumnWidth(int columnIndex) {
		if (2 == columnIndex)
			return 500;
		else
			return super.getColumnWidth(columnIndex);
	}

	/**
	 * 设置可修改的单元格.
	 */
	public boolean canModify(Object element, int columnIndex) {
		if (columnIndex == 1) {
			// Only item rows are editable in column 1; other rows and columns fall through to the
			// base rule.
			if (element instanceof BaseIniConfigTableViewer.ItemNode)
				return true;
		}

		return super.canModify(element, columnIndex);
	}
	
	/**
	 * 保存配置信息.
	 */
	public void saveCfgInfo() {
		try {
			// Categories are written in file order, the global one first so that its items stand
			// before any section. Each key is written verbatim as its header line, such as "[X]" or
			// the global marker comment, so parseIniFile reads it back under the same key.
			String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
			List<String> categories = new ArrayList<String>(this.itemsMap.keySet());
			// remove returns false when there is no global section, and then nothing is moved to
			// the front.
			if (categories.remove(Messages.getMessage("mailini.item.global")))
				categories.add(0, Messages.getMessage("mailini.item.global"));
			for (String category : categories) {
				text += category + "\r\n";
				// Each item is rendered by the base formatIniItemText, and a blank line closes
				// every section.
				for (IniItem item : this.itemsMap.get(category))
					text += formatIniItemText(item);
				text += "\r\n";
			}
			// On IOException the failure is shown instead of the success message.
			FileUtil.writeText(new File(this.iniPath), text);
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	@Override
	protected ConfigDialog createConfigDialog(String category, boolean isGlobal) {
		return new AddMailConfigDialog(getTable().getShell(), category, isGlobal, this.itemsMap);
	}
	
	@Override
	protected void newItem(String category) {
		// The global section is filled only through addGlobalItem, so choosing it here just shows
		// a warning.
		if (category.equalsIgnoreCase(Messages.getMessage("mailini.item.global"))) {
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.dom.badchoose"));
			return;
		}
		ConfigDialog dlg = createConfigDialog(category, false);
		// Only a return of 0 from open() is taken as confirmation; any other result leaves
		// itemsMap untouched.
		if (dlg.open() == 0) {
			IniItem[] items = this.itemsMap.get(category);
			List<IniItem> newItems = new ArrayList<IniItem>();
			// The section's current items keep their order, and new ones are appended after them.
			for (IniItem item : items)
				newItems.add(item);
			
			for (int j = 0; j < dlg.getNames().size(); j++) {
				String name = (String) dlg.getNames().get(j);
				boolean isExesit = false;
				
				// A name already in the section is matched case-insensitively and skipped, and its
				// value is not changed here, unlike in addGlobalItem.
				for (IniItem item : items) {
					if (item.name.equalsIgnoreCase(name)) {
						isExesit = true;
						break;
					}
				}
				
				if (!isExesit) {
					// The new item copies the matching default and takes the dialog value at the
					// same index j; a name with no default adds nothing.
					for (IniItem item : this.defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(j);
							newItems.add(t);
						}
					}
					
					// The entry is replaced with a fresh array after each new name, so the last
					// put holds every addition.
					this.itemsMap.put(category, newItems.toArray(new IniItem[0]));
				}
			}
		}
	}

	@Override
	public void addGlobalItem() {
		ConfigDialog dlg = new AddMailConfigDialog(getTable().getShell(), Messages.getMessage("mailini.item.global"), true, this.itemsMap);
		if (dlg.open() == 0) {
			// The global section may not exist yet; items is then null and the list starts empty.
			IniItem[] items = this.itemsMap.get(Messages.getMessage("mailini.item.global"));
			List<IniItem> newItems = new ArrayList<IniItem>();
			if (items != null) {
				for (IniItem item : items)
					newItems.add(item);
			}
			
			for (int j = 0; j < dlg.getNames().size(); j++) {
				String name = (String) dlg.getNames().get(j);
				boolean isExesit = false;
				
				if (items != null) {
					for (IniItem item : items) {
						if (item.name.equalsIgnoreCase(name)) {
							// An existing item is updated in place, so the array already in
							// itemsMap sees the new value without a put.
							item.value = (String) dlg.getValues().get(j);
							isExesit = true;
							break;
						}
					}
				}
				
				if (!isExesit) {
					for (IniItem item : this.defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(j);
							newItems.add(t);
						}
					}
					
					this.itemsMap.put(Messages.getMessage("mailini.item.global"), newItems.toArray(new IniItem[0]));
				}
			}
			
			// The tree is rebuilt from itemsMap, the global node is found by its label and
			// toggled, and the viewer is marked modified.
			refresh();
			for (ITreeNode node : ((RootNode)getProxy().getInput()).getChildren()) {
				if (node.getText().equalsIgnoreCase(Messages.getMessage("mailini.item.global"))) {
					expandOrCollapseTreeNode(node);
				}
			}
			modified();
		}
	}
	
	/**
	 * 解析dmmal.ini文件配置项.
	 */
	public void parseIniFile(List<String> lines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		IniItem[] defaultItems = DMIni.MAL_INI;
		// Each call starts a fresh map, so any earlier parse is discarded; a header seen twice
		// replaces the items stored under that key.
		this.itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : lines) {
			line = line.trim();
			
			if (line.isEmpty()) continue;
			/* 判断是否为注释 */
			if (line.startsWith("#")) {
				// A comment line equal to the global label starts the global section. The items
				// gathered under a previous header are stored, items before any header join the
				// global section, and the label line becomes the new key.
				if (StringUtil.trim(line).equalsIgnoreCase(Messages.getMessage("mailini.item.global"))) {
					if (categoryName != null) {
						if (itemList != null && itemList.size() > 0)
							this.itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
						itemList = new ArrayList<IniItem>();
					}
					categoryName = line;
				}
				continue;
			}
			/* 判断是否为category */
			if (line.startsWith("[")) {
				// Gathered items are stored if there are any or a section is open, so an empty
				// bracketed section is still kept.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					if (categoryName == null) categoryName = Messages.getMessage("mailini.item.global");
					
					this.itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = line;
				continue;
			}
			/* 判断是否为配置项 */
			int i = 0;
			int j = 0;
			// Example: "KEY = 25 # note" is cut at the last '#' to "KEY = 25 ", split into "KEY "
			// and " 25 ", then trimmed to KEY and 25.
			if ((j = line.lastIndexOf("#")) >= 0) {
				line = line.substring(i, j);
			}
			String[] strings = line.split("=");
			// Lines without exactly one '=' are skipped: "a=b=c" gives three parts, and "KEY="
			// gives one because split drops trailing empty strings.
			if (strings == null || strings.length != 2) continue;
			strings[0] = strings[0].trim();
			strings[1] = strings[1].trim();
			// Keys are matched case-insensitively, so the stored name takes the default's
			// spelling, and an unknown key adds nothing.
			for (IniItem item :  defaultItems) {
				if (strings[0].equalsIgnoreCase(item.name)) {
					IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
					t.value = strings[1];
					itemList.add(t);
				}
			}
		}
		// The last section is stored even if empty. Items with no header or global line before
		// them are filed under the global label.
		if (itemList != null && (categoryName != null || itemList.size() > 0)) {
			if (categoryName == null) categoryName = Messages.getMessage("mailini.item.global");
			this.itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}
}
