/*
 * Edits an archive ini file as a table of sections and key/value items held in itemsMap.
 * parseIniFile fills itemsMap from the file's lines, matching keys against the archive defaults.
 * Table edits and the add-item dialog then change items in place, and saveCfgInfo writes itemsMap
 * back to iniPath. The archive destination gets special handling: it may not be blank when edited,
 * its default value is the ini path, and saving is refused while two sections share one
 * destination. ARCH_TYPE is locked in the table and limited to five values.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.dialog.AddArchConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

public class ConfigTableViewerForDMArchIni extends BaseIniConfigTableViewer {
	public ConfigTableViewerForDMArchIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	@Override
	public void fillItemMap() {
		// Sets the defaults to the archive list, then makes the first ARCH_DEST item in each
		// loaded section default to the ini file path.
		defaultItems = DMIni.ARCH_INI;
		for (IniItem[] items : itemsMap.values()) {
			for (IniItem item : items) {
				if (item.name.equalsIgnoreCase("ARCH_DEST")) {
					item.valueDef = iniPath;
					break;
				}
			}
		}
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		// Only value edits (column 1) of an ARCH_DEST item are handled here; every other edit goes
		// to the superclass.
		if (columnIndex == 1 && element instanceof BaseIniConfigTableViewer.ItemNode) {
			IniItem item = (IniItem) ((BaseIniConfigTableViewer.ItemNode) element).getNodeObject();
			if (item.name.equalsIgnoreCase("ARCH_DEST")) {
				// A blank or all-space destination is refused with a warning, and the item stays
				// unchanged.
				if (StringUtil.isEmpty(StringUtil.trimToEmpty(newValue.toString()))) {
					SimpleMessageDialog.openWarning(getTable().getShell(),
							Messages.getMessage("serverconfg.error.conifginfi.empty"));
					return;
				}
				if (!checkValue(element, newValue)) {
					return;
				}
				// Writing only on a real change keeps the modified flag clear when the same value
				// is typed again; old_value keeps the previous value.
				if (item.value == null || (item.value != null && !item.value.equals(newValue.toString()))) {
					modified();
					item.old_value = item.value;
					item.value = newValue.toString();
					refresh();
				}
				return;
			}
		}
		super.modify(element, columnIndex, newValue);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		if (2 == columnIndex) {
			return 500;
		}
		return super.getColumnWidth(columnIndex);
	}

	@Override
	public boolean canModify(Object element, int columnIndex) {
		if (columnIndex == 1 && element instanceof BaseIniConfigTableViewer.ItemNode) {
			BaseIniConfigTableViewer.ItemNode itemNode = (BaseIniConfigTableViewer.ItemNode) element;
			// The ARCH_TYPE row cannot be edited in the value column; other item rows can, and
			// other columns follow the superclass.
			if (StringUtil.trimToEmpty(itemNode.getText()).equalsIgnoreCase("ARCH_TYPE")) {
				return false;
			}
			return true;
		}
		return super.canModify(element, columnIndex);
	}

	@Override
	protected boolean checkValue(Object element, Object newValue) {
		IniItem item = (IniItem) ((BaseIniConfigTableViewer.ItemNode) element).getNodeObject();
		if (item.name.equals("ARCH_TYPE")) {
			// The accepted types, in any letter case, are LOCAL, REALTIME, TIMELY, ASYNC and
			// REMOTE; anything else warns and returns false.
			if (!"LOCAL".equalsIgnoreCase(newValue.toString()) && !"REALTIME".equalsIgnoreCase(newValue.toString())
					&& !"TIMELY".equalsIgnoreCase(newValue.toString()) && !"ASYNC".equalsIgnoreCase(newValue.toString())
					&& !"REMOTE".equalsIgnoreCase(newValue.toString())) {
				SimpleMessageDialog.openWarning(getTable().getShell(),
						Messages.getMessage("serverconfg.error.archtype"));
				return false;
			}
		}
		return true;
	}

	@Override
	public void saveCfgInfo() {
		try {

			// Sections are written in file order, with CRLF line endings.
			String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
			// The duplicate check runs before any text is built, so a clash leaves the file
			// untouched.
			if(checkArch()) {
				SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("serverconfg.error.archinstance.destsame"));
				return;
			}
			for (String category : itemsMap.keySet()) {
				// Each section key is the whole header line, brackets included, as stored by
				// parseIniFile.
				text += category + "\r\n";
				for (IniItem item : itemsMap.get(category)) {
					// 每一项 xxx=xxx # ...
					text += formatIniItemText(item);
				}
				text += "\r\n";
			}
			// An IOException from writing shows the failure dialog instead of the success message.
			FileUtil.writeText(new File(iniPath), text);
			SimpleMessageDialog.openInformation(getTable().getShell(),
					Messages.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	@Override
	public void parseIniFile(List<String> lines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		// This local list of known keys is used here in place of the field.
		IniItem[] defaultItems = DMIni.ARCH_INI;
		// LinkedHashMap keeps sections in file order; a repeated header keeps its first position
		// while its items are replaced.
		itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : lines) {
			line = line.trim();
			// 每一行可能是注释或者空行，需要跳过
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// 类别名字发生变化，需要更新
			if (line.startsWith("[")) {
				// 把上一个类别的结果放入itemsMap
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					// A repeated header replaces the earlier section.
					itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
				}
				// 重新创建数组
				itemList.clear();
				itemList = new ArrayList<IniItem>();
				// 创建类别名字
				categoryName = line;
				continue;
			}
			// Example: "ARCH_TYPE = REALTIME # note" loses everything from the last '#', splits
			// into "ARCH_TYPE " and " REALTIME ", and after trimming becomes key ARCH_TYPE with
			// value REALTIME.
			int startIndex = 0;
			int endIndex = 0;
			// 去掉每一行最后的注释
			if ((endIndex = line.lastIndexOf("#")) >= 0)
				line = line.substring(startIndex, endIndex);
			String[] strings = line.split("=");
			// 一行中恰好有一个等号，如 totalSize = 128
			if (strings != null && strings.length == 2 && categoryName != null) {
				strings[0] = strings[0].trim();
				strings[1] = strings[1].trim();
				for (IniItem item : defaultItems) {
					if (strings[0].equalsIgnoreCase(item.name)) {
						// Each item is a new object built from the matching default's fields, so
						// setting its value or control type leaves the default as it was.
						IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid,
								item.maxValid,item.descEng);
						t.value = strings[1];

						if (categoryName.equalsIgnoreCase("[ARCHIVE_REALTIME]")
								&& strings[0].equalsIgnoreCase("ARCH_DEST")) {
							// In the [ARCHIVE_REALTIME] section the destination gets control type
							// 0 in place of the default's.
							t.controlType = 0;
						}

						itemList.add(t);
						break;
					}
				}
			}
		}
		// 加上最后一个类别，因为这个类别没有下一个类别+在循环中没有放到itemsMap中
		if (itemList != null && categoryName != null) {
			itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}

	// 检查不同类别中是否存在相同的ARCH_DEST
	private boolean checkArch(){
		// Each ARCH_DEST is compared, ignoring case, only with ARCH_DEST items in later sections,
		// so each pair of sections is checked once; the first match returns true.
		String[] categorys = itemsMap.keySet().toArray(new String[0]);
		for(int k=0;k< categorys.length;k++) {
			IniItem[] items = itemsMap.get(categorys[k]);
			for(int i=0;i<items.length;i++) {
				if(!items[i].name.equalsIgnoreCase("ARCH_DEST")) {
					continue;
				}
				for(int j=k+1;j< categorys.length;j++) {
					IniItem[] itemOthers = itemsMap.get(categorys[j]);
					for(IniItem item:itemOthers) {
						if(item.name.equalsIgnoreCase("ARCH_DEST")&&items[i].value.equalsIgnoreCase(item.value)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	protected ConfigDialog createConfigDialog(String category, boolean isGlobal) {
		// The dialog receives the same itemsMap instance this viewer edits.
		return new AddArchConfigDialog(getTable().getShell(), category, itemsMap);

	}

	@Override
	protected void newItem(String category) {

		// The dialog's names and values are parallel lists, read below by the same index i.
		ConfigDialog dlg = createConfigDialog(category, false);
		if (dlg.open() == IDialogConstants.OK_ID) {
			IniItem[] items = itemsMap.get(category);
			List<IniItem> newItems = new ArrayList<IniItem>();
			for (IniItem item : items) {
				newItems.add(item);
			}
			for (int i = 0; i < dlg.getNames().size(); i++) {
				String name = (String) dlg.getNames().get(i);
				// A name already present in the section is skipped, so existing items keep their
				// values.
				boolean isExesit = false;
				for (IniItem item : items) {
					if (item.name.equalsIgnoreCase(name)) {
						isExesit = true;
						break;
					}
				}

				if (!isExesit) {
					// A name with no matching default adds nothing; a match appends a copy of that
					// default carrying the dialog's value.
					for (IniItem item : defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType,
									item.minValid, item.maxValid,item.descEng);
							t.value = (String) dlg.getValues().get(i);
							newItems.add(t);
						}
					}

					// The section array is rebuilt from the growing list after each new name, so
					// the last write holds all the additions.
					itemsMap.put(category, newItems.toArray(new IniItem[0]));
				}
			}
		}
	}
}
