/*
 * Shows the monitor ini file as one flat group of items, however the file is divided into
 * sections. parseIniFile collects the key/value pairs of every section into a Properties table,
 * then builds a single itemsMap entry, keyed by the localized dmmon.ini.name message, from clones
 * of the matching DMIni.WMON_INI items. saveCfgInfo writes the items of every map value back
 * without section headers. newItem appends dialog entries to an existing section, skipping names
 * already present.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.console.dialog.AddMonConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * 配置内容 - 监视器配置文件
 */
public class ConfigTableViewerForDMWmonIni extends BaseIniConfigTableViewer {

	public ConfigTableViewerForDMWmonIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	@Override
	public void fillItemMap() {
		defaultItems = DMIni.WMON_INI;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 2 gets a fixed width of 500; every other column keeps the base width.
		if (2 == columnIndex) {
			return 500;
		}
		return super.getColumnWidth(columnIndex);
	}

	/** 只能修改值 */
	@Override
	public boolean canModify(Object element, int columnIndex) {
		// Only item values in column 1 are opened here; for every other cell the base class
		// decides.
		if (columnIndex == 1 && element instanceof ItemNode) {
			return true;
		}

		return super.canModify(element, columnIndex);
	}


	/** 内容写回配置文件 */
	@SuppressWarnings("deprecation")
	@Override
	public void saveCfgInfo() {
		try {
			String text = "#NorroLix Database Server Configuration file\r\n"
					+ "#this is comments\r\n";

			// No section headers are written, only items, so the saved file is flat; with the map
			// filled by parseIniFile this loops over its single entry.
			for (IniItem[] items:itemsMap.values()) {
				// 目录下数据
				for (IniItem item : items) {
					text += formatIniItemText(item);
				}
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
		return new AddMonConfigDialog(getTable().getShell(), category, itemsMap);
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
				// A name already in the section, ignoring case, is skipped, so no existing value
				// is overwritten; the value is taken at the same index as its name.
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
							t.value = (String) dlg.getValues().get(i);
							newItems.add(t);
						}
					}
					itemsMap.put(category, newItems.toArray(new IniItem[0]));
				}
				
			}
		}
	}

	@Override
	public void parseIniFile(List<String> lines) {
		// Properties is a hash table, so a key that appears in several sections keeps only its
		// last value, and item order afterwards does not follow the file.
		Properties properties=new Properties();
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		IniItem[] defaultItems = DMIni.WMON_INI;
		// A plain HashMap, so any order between sections is not kept.
		itemsMap = new HashMap<String, IniItem[]>();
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
				if (itemList != null && itemList.size() > 0) {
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
			// No header is required here, so pairs before the first header are kept too; a line
			// with other than one '=' is dropped.
			if (strings.length == 2) {
				strings[0] = strings[0].trim();
				strings[1] = strings[1].trim();
				// Properties keeps the case of keys, so "key" and "KEY" stay separate, and each
				// matches the same default, producing two items.
				properties.put(strings[0], strings[1]);
			}
		}
	
		List<IniItem> itemTemps=new ArrayList<IniItem>(); 
	
		for(Map.Entry<Object, Object> entry:properties.entrySet()){
			String name=(String)entry.getKey();
			String value=(String)entry.getValue();
			itemTemps.toArray(new IniItem[0]);
			for (IniItem item : defaultItems) {
				// Copies of the shared DMIni.WMON_INI entries receive the value, so the defaults
				// stay as they are for other files.
				if (item.name.equalsIgnoreCase(name)) {
					IniItem t = item.clone();
					t.value = value;
					itemTemps.add(t);
				}
			}
			
		}
		// The whole file becomes one section keyed by the localized message; the items follow the
		// order of the Properties entries.
		itemsMap.put(Messages.getMessage("dmmon.ini.name"), itemTemps.toArray(new IniItem[0]));
	}

}
