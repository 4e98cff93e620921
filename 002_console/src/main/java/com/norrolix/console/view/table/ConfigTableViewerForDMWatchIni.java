/*
 * Shows the watch ini file as editable sections and items, where section header names can be
 * renamed as well as item values. parseIniFile reads the lines into an insertion-ordered itemsMap
 * keyed by each bracketed header line, copying every recognised key from DMIni.WATCH_INI. modify
 * renames a section in that map and refreshes the tree. newItem appends dialog entries to an
 * existing section, and saveCfgInfo writes every section back in map order.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.dialog.AddWatchConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * 配置内容 - dmwatch.ini
 */
public class ConfigTableViewerForDMWatchIni extends BaseIniConfigTableViewer {

	public ConfigTableViewerForDMWatchIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	@Override
	public void fillItemMap() {
		defaultItems = DMIni.WATCH_INI;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 2 gets a fixed width of 500; every other column keeps the base width.
		if (2 == columnIndex) {
			return 500;
		}
		return super.getColumnWidth(columnIndex);
	}

	/** 可修改分类名和值 */
	@Override
	public boolean canModify(Object element, int columnIndex) {
		// Column 0 of a section row and column 1 of an item row are editable; other cells fall to
		// the base class.
		if (columnIndex == 0 && element instanceof CategoryNode) {
			return true;
		}
		if (columnIndex == 1 && element instanceof ItemNode) {
			return true;
		}

		return super.canModify(element, columnIndex);
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		if (columnIndex == 0 && element instanceof CategoryNode) {
			String category = ((CategoryNode) element).getText();
			// A new name must begin with '[' and end with ']': "abc" fails here, and "[]" passes
			// this check but fails the next one because the text between the brackets is empty.
			if (!newValue.toString().startsWith("[") || !newValue.toString().endsWith("]")) {
				SimpleMessageDialog
						.openWarning(getTable().getShell(),
								Messages.getMessage("dialog.addwatchconfig.error.configname.fomat"));
				return ;
			} 
			if(StringUtil.isEmpty(newValue.toString().substring(1, newValue.toString().length()-1))){
				SimpleMessageDialog
				.openWarning(getTable().getShell(),
						Messages.getMessage("dialog.addwatchconfig.error.configname.isempty"));
				return ;
			}
			// The comparison is case-sensitive. Renaming onto a name already in the map is ignored
			// and the old name stays.
			if (!category.equals(newValue.toString()) && !itemsMap.containsKey(newValue.toString())) {
				IniItem[] items = itemsMap.get(category);
				// Removing and then putting moves the renamed section to the end of the
				// LinkedHashMap, so it is saved after every other section.
				itemsMap.remove(category);
				itemsMap.put(newValue.toString(), items);
				// The tree is rebuilt from itemsMap before the search, so the node found below
				// already carries the new name.
				refresh();
				for (ITreeNode node : ((RootNode) getProxy().getInput()).getChildren()) {
					// This lookup ignores case, unlike the rename check, so every node whose text
					// matches case-insensitively is expanded or collapsed.
					if (node.getText().equalsIgnoreCase(newValue.toString())) {
						expandOrCollapseTreeNode(node);
					}

				}
				// Only a rename that changed the map marks the view modified; an identical or
				// clashing name leaves it unmarked.
				modified();
			}

		} else {
			super.modify(element, columnIndex, newValue);
		}
	}

	/** 内容写回dmwatch.ini */
	@SuppressWarnings("deprecation")
	@Override
	public void saveCfgInfo() {
		try {
			String text = "#NorroLix Database Server Configuration file\r\n"
					+ "#this is comments\r\n";

			// Sections come out in file order. Each key is the bracketed header line read from
			// the file.
			for (String category : itemsMap.keySet()) {
				// 分类
				text += category + "\r\n";

				// 配置内容
				for (IniItem item : itemsMap.get(category)) {
					text += formatIniItemText(item);
				}
				// 空行
				text += "\r\n";
			}
			FileUtil.writeText(new File(iniPath), text);
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages
					.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	@Override
	protected ConfigDialog createConfigDialog(String category, boolean isGlobal) {
		// isGlobal is ignored; the dialog receives the whole itemsMap along with the section name.
		return new AddWatchConfigDialog(getTable().getShell(), category, itemsMap);
	}

	@Override
	protected void newItem(String category) {
		ConfigDialog dlg = createConfigDialog(category, false);
		if (dlg.open() == Window.OK) {
			// The section has to be present in itemsMap already; its items are copied first, so
			// new ones are appended after them.
			IniItem[] items=itemsMap.get(category);
			List<IniItem> newItems = new ArrayList<IniItem>();
			for(IniItem item:items){
				newItems.add(item);
			}
			for (int i = 0; i < dlg.getNames().size(); i++) {
				String name = (String) dlg.getNames().get(i);
				boolean isExesit = false;
				// A name already in the section, ignoring case, is skipped, so an existing value
				// is never overwritten from the dialog; the check looks only at the items present
				// before the dialog opened.
				for(IniItem item: items){
					if(item.name.equalsIgnoreCase(name)){
						isExesit = true;
						break;
					}
				}
				if(!isExesit){
					for (IniItem item : defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef,
									item.desc, item.controlType, item.minValid,
									item.maxValid, item.descEng);
							// The value is taken at the same index as its name.
							t.value = (String) dlg.getValues().get(i);
							newItems.add(t);
						}
					}
					// Writing the whole list back after each added name leaves the section holding
					// the old items followed by all added ones.
					itemsMap.put(category, newItems.toArray(new IniItem[0]));
				}
				
			}
		}
	}

	@Override
	public void parseIniFile(List<String> lines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		// This local hides the defaultItems field, so parsing always matches against WATCH_INI.
		IniItem[] defaultItems = DMIni.WATCH_INI;
		itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : lines) {
			line = line.trim();
			// 空行,跳过
			if (line.isEmpty())
				continue;
			// 注释行,跳过
			if (line.startsWith("#"))
				continue;
			// category, 将原分类名放入map
			if (line.startsWith("[")) {
				// Items before the first header are skipped.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					// Every section after the first header is stored, even an empty one; a
					// repeated header replaces the earlier items but keeps its first position.
					itemsMap.put(categoryName, itemList
							.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = line;
				continue;
			}
			int startIndex = 0;
			int endIndex = 0;
			// 去掉行尾注释部分
			if ((endIndex = line.lastIndexOf("#")) >= 0) {
				line = line.substring(startIndex, endIndex);
			}

			String[] strings = line.split("=");
			// A line is used only if it splits into exactly two parts around '=' and comes after a
			// header; keys match the defaults ignoring case, and unknown keys are dropped.
			if (strings.length == 2 && categoryName != null) {
				strings[0] = strings[0].trim();
				strings[1] = strings[1].trim();
				for (IniItem item : defaultItems) {
					if (strings[0].equalsIgnoreCase(item.name)) {
						IniItem t = new IniItem(item.name, item.valueDef,
								item.desc, item.controlType, item.minValid,
								item.maxValid, item.descEng);
						t.value = strings[1];
						itemList.add(t);
					}
				}
			}
		}
		// The last section is stored here because no following header triggers it.
		if (itemList != null && categoryName != null) {
			itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}

}
