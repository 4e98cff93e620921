/*
 * Loads the key=value lines of a configuration file into groups by category, lets column 1 of item
 * rows be edited, and writes every item back. parseIniFile builds an ordered category-to-list map
 * and copies it into the inherited itemsMap as arrays. Names found in the DMIni definition map
 * reuse that definition, while unknown names get a generated line template and take the category
 * of the line before them. saveCfgInfo then writes a fixed header followed by each item's
 * formatted text, in itemsMap order.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class ConfigTableViewerForDMIni extends BaseIniConfigTableViewer {

	public ConfigTableViewerForDMIni(Composite parent, String path) {
		super(parent, path);
	}

	@Override
	public void fillItemMap() {

	}

	@Override
	protected int getColumnWidth(int index) {
		// Column 2 gets a fixed width of 500; every other index keeps the base width.
		if (2 == index) {
			return 500;
		} else {
			return super.getColumnWidth(index);
		}
	}

	@Override
	public boolean canModify(Object element, int column) {
		// Item rows are editable in column 1; all other cells defer to the base class.
		if (column == 1 && element instanceof ItemNode) {
			return true;
		} else {
			return super.canModify(element, column);
		}
	}

	@Override
	protected boolean checkValue(Object element, Object value) {
		// The element must be an ItemNode wrapping an IniItem, or the casts throw
		// ClassCastException.
		IniItem item = (IniItem) ((ItemNode) element).getNodeObject();
		if (item.name.equalsIgnoreCase("CTL_PATH")) {
			// Only the CTL_PATH entry (any case) is checked, and ".ctl" anywhere in the value
			// passes: "a.ctl.bak" is accepted, while "a.dat" shows a warning and is rejected.
			if (value.toString().lastIndexOf(".ctl") == -1) {
				SimpleMessageDialog.openWarning(
						getTable().getShell(),
						Messages.getMessage("error.ctlfile.notvalid"));  //$NON-NLS-1$
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public void saveCfgInfo() {
		try {
			String content = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n"; //$NON-NLS-1$
			// No category lines are written here; each item's formatIniItemText output is appended
			// in itemsMap iteration order.
			for (IniItem[] items : this.itemsMap.values()) {
				for (IniItem item : items) {
					content += formatIniItemText(item);

				}
			}
			// An IOException from the write shows the failure dialog instead of the success
			// message.
			FileUtil.writeText(new File(iniPath), content);
			SimpleMessageDialog.openInformation(getTable().getShell(),
					Messages.getMessage("information.save.success")); //$NON-NLS-1$
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(),
					Messages.getMessage("information.save.fail"), e); //$NON-NLS-1$
		}
	}

	@Override
	public void addDom() {

	}


	public void parseIniFile(List<String> iniLines) {
		LinkedHashMap<String, List<IniItem>> map = new LinkedHashMap<String, List<IniItem>>();
		IniItem item = null;
		Map<String, IniItem> defMap = DMIni.getDMIniMap();
		String itemName = null;
		String itemValue = null;
		String description = "";//$NON-NLS-1$
		String preCategory = ""; //$NON-NLS-1$
		for (String line : iniLines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {//$NON-NLS-1$
				continue;
			}
			int i = 0, j = 0;
			description = "";//$NON-NLS-1$
			// The text after the last '#' becomes the description: "A = 1 # x # y" gives
			// description "y" and leaves "A = 1 # x " to be split, so the value becomes "1 # x".
			if ((j = line.lastIndexOf("#")) >= 0) {//$NON-NLS-1$
				description = line.substring(j + 1).trim();
				line = line.substring(i, j);
			}
			String[] gets = line.split("=");//$NON-NLS-1$
			// Lines without exactly one '=' are dropped. "A=b=c" splits into 3 parts, and "A="
			// gives 1, because split drops trailing empty strings.
			if (gets == null || gets.length != 2)
				continue;

			itemName = gets[0].trim();
			itemValue = gets[1].trim();
			if (defMap.get(itemName) != null) {
				// The value is set on the clone, not on the entry held in the definition map.
				item = defMap.get(itemName).clone();
				item.value = itemValue;
				if (item.getCategory().equals(Messages.getMessage("dmini.category.files_location"))) {//$NON-NLS-1$
					//文件位置类参数以文件中的值作为默认值
					item.valueDef = item.value;
				}
			} else {
				// Any '%' in the description is doubled in the template, so "50% max" becomes
				// "50%% max" beside the %s placeholder. The category comes from the previous item,
				// or the "other" message when no item came before.
				item = new IniItem(
						itemName,
						"", //$NON-NLS-1$
						itemName,
						0,
						"", //$NON-NLS-1$
						"", //$NON-NLS-1$
						"\t\t" + itemName + "            = %s   #" + (StringUtil.isEmpty(description) ? itemName : description).replace("%", "%%") + "\n", //$NON-NLS-1$
						StringUtil.isEmpty(preCategory) ? Messages
								.getMessage("dmini.category.other") : preCategory, //$NON-NLS-1$
						0,
						""); //$NON-NLS-1$
				item.value = itemValue;
				item.valueDef = item.value;
			}
			// Tracking the last category lets an unknown name that follows a known one join that
			// item's group.
			preCategory = item.getCategory();
			if (map.get(item.getCategory()) == null) {
				map.put(item.getCategory(), new ArrayList<IniItem>());
			}
			map.get(item.getCategory()).add(item);
		}

		// Categories keep their order of first appearance, and putting them overwrites any
		// existing itemsMap entry with the same key.
		for (Map.Entry<String, List<IniItem>> entry : map.entrySet()) {
			this.itemsMap
					.put(entry.getKey(), entry.getValue().toArray(new IniItem[0]));
		}
		map.clear();
		map = null;
	}

}
