/*
 * Edits a section-based log configuration file in which each row holds up to six
 * whitespace-separated fields under a bracketed section line. parseIniFile rebuilds itemsMap from
 * the file lines and inserts a fixed header row for each comment line found in [LLOG_INFO] or
 * [LLOG_TAB_MAP]. getColumnText shows name and col2..col6, modify validates and stores edits per
 * column, and newItem appends a default row to an existing section. saveCfgInfo runs uniqueness
 * checks, then writes every section with tab-separated fields. Rows whose name starts with '#'
 * cannot be edited.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ConfigTableViewerForDMLlogIni extends BaseIniConfigTableViewer {

	public ConfigTableViewerForDMLlogIni(Composite parent, String path) {
		super(parent, path);
	}

	@Override
	protected String[] getCloumnNames() {
		// All six column headings are empty strings.
		return new String[] { "", "", "", "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Override
	public boolean canModify(Object element, int column) {
		// Rows whose name starts with '#' are the header rows parseIniFile inserts for comment
		// lines, so they are read-only; every other item row is editable in every column.
		if (element instanceof ItemNode) {
			IniItem item = (IniItem) ((ItemNode) element).getNodeObject();
			if (item.name.trim().startsWith("#")) { //$NON-NLS-1$
				return false;
			} else {
				return true;
			}
		} else {
			return super.canModify(element, column);
		}
	}

	/**
	 * The parent category's text selects the check for column 1. Blank values and values with
	 * inner spaces are refused, because parseIniFile splits fields on spaces. A field changes only
	 * when the new text differs, with modified() called before the assignment and refresh() after
	 * it.
	 */
	protected void modify(Object element, int index, Object value) {
		IniItem ad = (IniItem) ((ItemNode) element).getNodeObject();
		String key = ((ItemNode) element).getParent().getText().trim();
		String temp = value.toString();
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(temp))) {
			SimpleMessageDialog.openWarning(getTable().getShell(),
					Messages.getMessage("serverconfg.error.conifginfi.empty")); //$NON-NLS-1$
			return;
		} else {
			if (temp.trim().contains(" ")) { //$NON-NLS-1$
				SimpleMessageDialog.openWarning(getTable().getShell(),
						Messages.getMessage("serverconfg.error.containblank")); //$NON-NLS-1$
				return;
			}
		}
		switch (index) {
		case 0:
			try {
				// Column 0 must parse as an int: "12" passes, while "1a" shows a warning.
				Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(getTable().getShell(),
						Messages.getMessage("serverconfg.error.number.notvalid")); //$NON-NLS-1$
				return;
			}
			if (!ad.name.equals(temp)) {
				modified();
				ad.name = temp;
				refresh();
			}
			break;
		case 1:
			// 日志路径、补齐表ID有效性验证
			if ("[LLOG_TAB_MAP]".equalsIgnoreCase(key)) { //$NON-NLS-1$
				// In [LLOG_TAB_MAP], column 1 must be an integer; in other sections it must be an
				// absolute path by File.isAbsolute, so a relative path such as "log" is refused.
				try {
					Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openWarning(getTable().getShell(),
							Messages.getMessage("serverconfg.error.number.notvalid")); //$NON-NLS-1$
					return;
				}
			} else {
				File f = new File(temp);
				if (!f.isAbsolute()) {
					SimpleMessageDialog.openWarning(getTable().getShell(),
							Messages.getMessage("serverconfg.error.path.notvalid")); //$NON-NLS-1$
					return;
				}
			}
			if (!ad.col2.equals(temp)) {
				modified();
				ad.col2 = temp;
				refresh();
			}
			break;
		case 2:
			try {
				Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(getTable().getShell(),
						Messages.getMessage("serverconfg.error.number.notvalid")); //$NON-NLS-1$
				return;
			}
			if (!ad.col3.equals(temp)) {
				modified();
				ad.col3 = temp;
				refresh();
			}
			break;
		case 3:
			if (!ad.col4.equals(temp)) {
				modified();
				ad.col4 = temp;
				refresh();
			}
			break;
		case 4:
			// Column 4 accepts only SYNC or ASYNC in any case, and the value is stored as typed.
			if (!"SYNC".equalsIgnoreCase(temp) //$NON-NLS-1$
					&& !"ASYNC".equalsIgnoreCase(temp)) { //$NON-NLS-1$
				SimpleMessageDialog.openWarning(getTable().getShell(),
						Messages.getMessage("serverconfg.error.reptype.notvalid")); //$NON-NLS-1$
				return;
			}
			if (!ad.col5.equals(temp)) {
				modified();
				ad.col5 = temp;
				refresh();
			}
			break;
		case 5:
			if (!ad.col6.equals(temp)) {
				modified();
				ad.col6 = temp;
				refresh();
			}
			break;
		}

	}

	public Object getColumnText(Object element, int index) {
		// Category rows show their text in the first column only.
		if (element instanceof CategoryNode) {
			if (index == 0) {
				return element.toString();
			}
			return null;
		} else {
			IniItem item = (IniItem) ((ItemNode) element).getNodeObject();
			switch (index) {
			case 0:
				return item.name;
			case 1:
				return item.col2;
			case 2:
				return item.col3;
			case 3:
				return item.col4;
			case 4:
				return item.col5;
			case 5:
				return item.col6;
			default:
				return null;
			}
		}

	}

	/**
	 * Any failed check returns before the file is written, so nothing is saved. Sections come out
	 * in file order, with a blank line after each one.
	 */
	public void saveCfgInfo() {
		try {
			String content = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n"; //$NON-NLS-1$
			for (String key : this.itemsMap.keySet()) {
				if ("[LLOG_INFO]".equalsIgnoreCase(key)) { //$NON-NLS-1$
					if (this.checkSameItem("[LLOG_INFO]", true)) { //$NON-NLS-1$
						SimpleMessageDialog.openError(getTable().getShell(),
								Messages.getMessage("serverconfg.error.id.unique")); //$NON-NLS-1$
						return;
					}
				}

				if ("[LLOG_INFO]".equalsIgnoreCase(key)) { //$NON-NLS-1$
					if (this.checkSameItem("[LLOG_INFO]", true)) { //$NON-NLS-1$
						SimpleMessageDialog.openError(getTable().getShell(),
								Messages.getMessage("serverconfg.error.id.unique")); //$NON-NLS-1$
						return;
					}
				}

				if ("[LLOG_INFO]".equalsIgnoreCase(key)) {
					if (this.checkSameItem("[LLOG_INFO]", false)) { //$NON-NLS-1$
						SimpleMessageDialog.openError(getTable().getShell(),
								Messages.getMessage("error.llogpath.notunique")); //$NON-NLS-1$
						return;
					}
				}

				// Before [LLOG_TAB_MAP] is written, checkLlog must find no two rows with the same
				// ID pair.
				if ("[LLOG_TAB_MAP]".equalsIgnoreCase(key)) {
					if (this.checkLlog()) {
						SimpleMessageDialog.openError(getTable().getShell(),
								Messages.getMessage("serverconfg.error.llogtabmap.unique")); //$NON-NLS-1$
						return;
					}
				}

				content += key + "\r\n"; //$NON-NLS-1$
				for (IniItem item : this.itemsMap.get(key)) {

					// A null field is skipped together with its tab separator, so a two-field row
					// is written as name, three tabs, then col2 and CRLF.
					if (item.name != null) {
						content += item.name;
					}
					if (item.col2 != null) {
						content += "\t\t\t"; //$NON-NLS-1$
						content += item.col2;
					}
					if (item.col3 != null) {
						content += "\t\t\t"; //$NON-NLS-1$
						content += item.col3;
					}
					if (item.col4 != null) {
						content += "\t\t\t"; //$NON-NLS-1$
						content += item.col4;
					}
					if (item.col5 != null) {
						content += "\t\t\t"; //$NON-NLS-1$
						content += item.col5;
					}
					if (item.col6 != null) {
						content += "\t\t\t"; //$NON-NLS-1$
						content += item.col6;
					}

					content += "\r\n"; //$NON-NLS-1$
				}
				content += "\r\n"; //$NON-NLS-1$
			}
			FileUtil.writeText(new File(iniPath), content);
			SimpleMessageDialog.openInformation(getTable().getShell(),
					Messages.getMessage("information.save.success")); //$NON-NLS-1$
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	/**
	 * Compares each row with every later row and returns true at the first match. The space
	 * between the parts keeps name "1" with col2 "25" ("1 25") distinct from name "12" with col2
	 * "5" ("12 5").
	 */
	private boolean checkLlog() {
		IniItem[] items = this.itemsMap.get("[LLOG_TAB_MAP]"); //$NON-NLS-1$
		// Rows match when their trimmed name plus col2 are equal, ignoring case. A header row never
		// matches a data row.
		for (int i = 0; i < items.length; i++) {
			String llogTab = ""; //$NON-NLS-1$
			llogTab += items[i].name.trim() + " ";
			llogTab += items[i].col2.trim();
			for (int j = i + 1; j < items.length; j++) {
				String temp = ""; //$NON-NLS-1$
				temp += items[j].name.trim() + " ";
				temp += items[j].col2.trim();
				if (llogTab.equalsIgnoreCase(temp)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addDom() {

	}

	@Override
	protected void newItem(String categoryName) {
		IniItem item = null;
		// [LLOG_INFO] and [REP_MASTER_INFO] get a six-field default row; any other section gets
		// two fields with the rest null, the same layout parseIniFile uses for [LLOG_TAB_MAP].
		if ("[LLOG_INFO]".equalsIgnoreCase(categoryName) //$NON-NLS-1$
				|| "[REP_MASTER_INFO]".equalsIgnoreCase(categoryName)) { //$NON-NLS-1$
			item = new IniItem("1", "d:\\", "1", "test", "sync", "null", //$NON-NLS-1$ //$NON-NLS-2$
					0);
		} else {
			item = new IniItem("1", "1", null, null, null, null, //$NON-NLS-1$ //$NON-NLS-2$
					0);
		}
		// The section must already be in itemsMap; its array is copied into one that is one slot
		// longer, with the new row last.
		IniItem[] items = this.itemsMap.get(categoryName);
		IniItem[] newItems = new IniItem[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, items.length);
		newItems[items.length] = item;
		this.itemsMap.put(categoryName, newItems);
	}

	public void parseIniFile(List<String> iniLines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		// Each parse replaces itemsMap entirely.
		itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : iniLines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
				//添加日志文件注释信息
				if (line.startsWith("#")) { //$NON-NLS-1$
					// Each comment line inside these sections adds its own header row, so two
					// comment lines give two header rows. Comments anywhere else are dropped.
					if ("[LLOG_INFO]".equalsIgnoreCase(categoryName)) { //$NON-NLS-1$
						itemList.add(new IniItem("#ID", "LLOG_PATH", "REP_FLAG", "REP_INSTNAME", "REP_TYPE", //$NON-NLS-1$
								"REP_TIMER", 0)); //$NON-NLS-1$
						continue;
					}
					if ("[LLOG_TAB_MAP]".equalsIgnoreCase(categoryName)) { //$NON-NLS-1$
						itemList.add(new IniItem("#LLOG_ID", "TAB_ID", null, null, null, //$NON-NLS-1$ //$NON-NLS-2$
								null, 0));
						continue;
					}
				}
				continue;
			}
			if (line.startsWith("[")) {// 某一类配置 //$NON-NLS-1$
				// A new section line stores the one before it. Data lines that come before any
				// section line are stored under a null key.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					itemsMap.put(categoryName,
							itemList.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = line;
				continue;
			}
			IniItem item = null;
			String insts[] = null;
			// Tabs become spaces so that fields only need to be split on spaces.
			line = line.replace('\t', ' ');

			if ("[LLOG_TAB_MAP]".equalsIgnoreCase(categoryName)) { //$NON-NLS-1$
				insts = new String[2];
				// The first field runs up to the first space, and the trimmed rest becomes the
				// second field: "3   105" gives "3" and "105". A line with no space makes indexOf
				// return -1, and substring throws.
				insts[0] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$
				insts[1] = line.substring(insts[0].length()).trim();
				item = new IniItem(insts[0].trim(), insts[1].trim(), null, null,
						null, null, 0);
			} else {
				insts = new String[6];
				// Five fields are cut off in turn, each up to the next space, with the remainder
				// trimmed each time. The sixth field is whatever is left, so it may contain
				// spaces, and a line with fewer than six fields throws.
				insts[0] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$

				line = line.substring(insts[0].length()).trim();
				insts[1] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$

				line = line.substring(insts[1].length()).trim();
				insts[2] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$

				line = line.substring(insts[2].length()).trim();
				insts[3] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$

				line = line.substring(insts[3].length()).trim();
				insts[4] = line.substring(0, line.trim().indexOf(" ")); //$NON-NLS-1$

				insts[5] = line.substring(insts[4].length()).trim();
				item = new IniItem(insts[0].trim(), insts[1].trim(),
						insts[2].trim(), insts[3].trim(), insts[4].trim(),
						insts[5].trim(), 0);
			}
			itemList.add(item);
		}

		// The last section is stored here, since no later section line triggers it.
		if (itemList != null && categoryName != null) {
			itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}

}
