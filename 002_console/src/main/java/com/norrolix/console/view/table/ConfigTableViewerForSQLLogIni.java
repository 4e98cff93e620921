/*
 * Edits the SQL log ini file as a table of items grouped into sections. parseIniFile builds
 * itemsMap, a section-to-items map, from the file lines and keeps only names found in
 * DMIni.SQLLOG_INI. For each match it copies the template and sets the value read. saveCfgInfo
 * writes that map back to iniPath. The add methods open AddSQLLogIniConfigDialog over the same
 * itemsMap and merge the chosen names into it, copying templates from defaultItems. Section keys
 * keep their brackets, as in "[NAME]", so header lines and dialog categories match map keys
 * directly.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.console.dialog.AddSQLLogIniConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;

public class ConfigTableViewerForSQLLogIni extends BaseIniConfigTableViewer {
	/**
	 * 服务器日志分类名
	 */
	private String svrLogName;

	public ConfigTableViewerForSQLLogIni(Composite parent, String iniPath, String svrLogName) {
		super(parent, iniPath);
		// May be null; createConfigDialog then offers at most the global section.
		this.svrLogName = svrLogName;
	}

	@Override
	public void fillItemMap() {
		// The parser and the add methods read templates from this same array.
		this.defaultItems = DMIni.SQLLOG_INI;
	}

	@Override
	protected int getColumnWidth(int i) {
		// Column 2 gets a fixed width of 500; every other column keeps the inherited width.
		if (2 == i) {
			return 500;
		}
		return super.getColumnWidth(i);
	}

	@Override
	public boolean canModify(Object element, int columnIndex) {
		// Column 1 of an item row is always editable; every other case is left to the base class.
		if (columnIndex == 1 && element instanceof ItemNode) {
			return true;
		}
		return super.canModify(element, columnIndex);
	}

	@Override
	public void saveCfgInfo() {
		try {
			// The file is rebuilt from scratch with CRLF line endings. The global items go first, as
			// the reader files items before any header under global; the sections follow in order.
			String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
			// Keys are copied into a list so the global key can be reordered without changing
			// itemsMap.
			List<String> keys = new ArrayList<String>(itemsMap.keySet());
			// remove returns true only when the key was present, so the global section is written
			// only if it exists.
			if (keys.remove(Messages.getMessage("sqllogini.item.global")))
				keys.add(0, Messages.getMessage("sqllogini.item.global"));
			for (String key : keys) {
				text += key + "\r\n";
				IniItem[] items = itemsMap.get(key);
				for (IniItem item : items) {
					text += formatIniItemText(item);
				}
				text += "\r\n";
			}
			FileUtil.writeText(new File(iniPath), text);
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	/**
	 * 创建添加配置项的对话框
	 */
	@Override
	protected ConfigDialog createConfigDialog(String context, boolean isGlobal) {
		// Only sections not yet in itemsMap are offered. For example, if global exists and
		// svrLogName is "X" with no "[X]" key, the list is ["[X]"].
		List<String> categorys = new ArrayList<String>();
		if (itemsMap.get(Messages.getMessage("sqllogini.item.global")) == null) {
			categorys.add(Messages.getMessage("sqllogini.item.global"));
		}
		if (svrLogName != null && itemsMap.get("[" + svrLogName + "]") == null) {
			categorys.add("[" + svrLogName + "]");
		}
		// With both sections present, nothing can be added, so an error is shown and null is
		// returned.
		if (categorys.size() == 0) {
			SimpleMessageDialog.openError(getTable().getShell(),
					Messages.getMessage("console.dialog.form.sqllogini.error.noDom"));
			return null;
		}
		return new AddSQLLogIniConfigDialog(getTable().getShell(), context, itemsMap, categorys
				.toArray(new String[categorys.size()]));
	}

	@Override
	protected void newItem(String context) {
		// The dialog is limited to this section, and context must already be a key, because its
		// items are iterated without a null check.
		ConfigDialog dlg = new AddSQLLogIniConfigDialog(getTable().getShell(), context, itemsMap, new String[] { context });
		if (dlg.open() == Dialog.OK) {
			IniItem[] items = itemsMap.get(context);
			List<IniItem> newItems = new ArrayList<IniItem>();
			for (IniItem item : items) {
				newItems.add(item);
			}
			for (int i = 0; i < dlg.getNames().size(); i++) {
				String name = (String) dlg.getNames().get(i);
				boolean isExesit = false;
				for (IniItem item : items) {
					// Names already in the section are left unchanged, and their new value is
					// dropped.
					if (item.name.equalsIgnoreCase(name)) {
						isExesit = true;
						break;
					}
				}
				if (!isExesit) {
					for (IniItem item : defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid,
									item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(i);
							newItems.add(t);
						}
					}
					// The map is re-put after each new name; newItems keeps growing, so the last
					// put holds them all.
					itemsMap.put(context, newItems.toArray(new IniItem[0]));
				}
			}
		}
	}

	@Override
	public void addGlobalItem() {
		ConfigDialog dlg = new AddSQLLogIniConfigDialog(getTable().getShell(), Messages.getMessage("sqllogini.item.global"),
				itemsMap, new String[] { Messages.getMessage("sqllogini.item.global"), svrLogName });
		if (dlg.open() == Dialog.OK) {
			IniItem[] items = itemsMap.get(Messages.getMessage("sqllogini.item.global"));
			List<IniItem> newItems = new ArrayList<IniItem>();
			// The global section may not exist yet; it is then created from the new names alone.
			if (items != null) {
				for (IniItem item : items) {
					newItems.add(item);
				}
			}
			for (int i = 0; i < dlg.getNames().size(); i++) {
				String name = (String) dlg.getNames().get(i);
				boolean isExesit = false;
				if (items != null)
					for (IniItem item : items) {
						if (item.name.equalsIgnoreCase(name)) {
							// Unlike newItem, an existing global item has its value overwritten in
							// place.
							item.value = (String) dlg.getValues().get(i);
							isExesit = true;
							break;
						}
					}
				if (!isExesit) {
					for (IniItem item : defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid,
									item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(i);
							newItems.add(t);
						}
					}
					itemsMap.put(Messages.getMessage("sqllogini.item.global"), newItems.toArray(new IniItem[0]));
				}
			}
		}
		// Runs even when the dialog was cancelled. It expands the global node and then reports a
		// change through modified().
		refresh();
		for (ITreeNode node : ((RootNode) getProxy().getInput()).getChildren()) {
			if (node.getText().equalsIgnoreCase(Messages.getMessage("sqllogini.item.global"))) {
				expandOrCollapseTreeNode(node);
			}
		}
		refresh();
		modified();
	}

	@Override
	public void parseIniFile(List<String> content) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		IniItem[] items = DMIni.SQLLOG_INI;
		// A LinkedHashMap keeps the sections in file order, which saveCfgInfo relies on when it
		// writes them.
		itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : content) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {// 分类节点
				// Items that come before the first header are filed under the global key. A
				// repeated header replaces the earlier array but keeps its position.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					if (categoryName == null) {
						categoryName = Messages.getMessage("sqllogini.item.global");
					}
					itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = line;
				continue;
			} else { // 节点
				int start = 0;
				int endIndex = 0;
				// Text from the last "#" on is cut away. For example, "NAME = 10 # note" becomes
				// "NAME = 10 " and splits into "NAME" and "10".
				if ((endIndex = line.lastIndexOf("#")) >= 0) {
					line = line.substring(start, endIndex);
				}
				String[] strings = line.split("=");
				// A line needs exactly one "=" with text after it. "A=B=C" gives 3 parts, and "A="
				// gives 1 part because split drops trailing empty strings, so both are skipped.
				if (strings != null && strings.length == 2) {
					strings[0] = strings[0].trim();
					strings[1] = strings[1].trim();
					// Names not in the template array are silently dropped.
					for (IniItem item : items) {
						if (strings[0].equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid,
									item.maxValid, item.descEng);
							t.value = strings[1];
							itemList.add(t);
						}
					}
				}
			}
		}
		// The last section has no following header, so it is flushed here.
		if (itemList != null && (categoryName != null || itemList.size() > 0)) {
			if (categoryName == null) {
				categoryName = Messages.getMessage("sqllogini.item.global");
			}
			itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}

}
