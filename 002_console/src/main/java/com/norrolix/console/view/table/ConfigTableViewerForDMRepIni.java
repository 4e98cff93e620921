/*
 * Edits the replication configuration file as a two-level table: sections become category rows,
 * and each non-comment line becomes an item row of up to six columns. parseIniFile fills the
 * shared itemsMap from the file's lines and keeps section order. getColumnText and canModify read
 * itemsMap for display, modify and newItem change it, and saveCfgInfo checks it for duplicates and
 * writes it back to iniPath. Comment lines inside four known sections become fixed header rows,
 * which stay read-only and are written back as ordinary tab-separated lines.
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

/**
 * dmrep.ini配置文件的编辑
 * 
 */
public class ConfigTableViewerForDMRepIni extends BaseIniConfigTableViewer {

	public ConfigTableViewerForDMRepIni(Composite parent, String iniFilePath) {
		super(parent, iniFilePath);
	}

	
	/**
	 * Six unlabeled columns. Column 0 maps to the IniItem field name and columns 1 to 5 map to
	 * col2 to col6, as in getColumnText and modify.
	 */
	protected String[] getCloumnNames() {
		return new String[] { "", "", "", "", "", "" };
	}

	
	public boolean canModify(Object element, int column) {
		// 只有节点可以修改，类别(category)不可以
		if (element instanceof ItemNode) {
			IniItem item = (IniItem)((ItemNode) element).getNodeObject();
			// Header rows made from comment lines start with '#' and stay read-only. Any other
			// cell is editable only when it holds a value, so columns a section does not use
			// (null) cannot be edited.
			if(item.name.trim().startsWith("#")){
				return false;
			}
			return getColumnText(element, column) != null;
		}
		return super.canModify(element, column);
	}

	
	protected void modify(Object element, int columnIndex, Object value) {
		IniItem item = ((IniItem) ((ItemNode) element).getNodeObject());
		// The section name, taken from the parent category row, decides which columns may hold
		// non-numeric text.
		String parent = ((ItemNode) element).getParent().getText().trim();
		if(StringUtil.isEmpty(value.toString())){
			SimpleMessageDialog.openWarning(this.getTable().getShell(), 
					Messages.getMessage("serverconfg.error.conifginfi.empty"));
			return ;
		}
		// A value with an inner space is rejected because parseIniFile splits rows on spaces, so
		// the value would come back as two fields after a save and reload.
		if(value.toString().trim().contains(" ")){
			SimpleMessageDialog.openWarning(this.getTable().getShell(), 
					Messages.getMessage("serverconfg.error.containblank"));
			return ;
		}
		// Column 0 must be numeric except in [REP_RPS_INST_NAME], column 1 except in
		// [REP_SLAVE_INFO], and columns 2 to 5 always. Integer.parseInt accepts '007' or '-3' but
		// rejects '12a' and values past the int range such as 3000000000.
		switch (columnIndex) {
		case 0:// 第一列
			if(!("[REP_RPS_INST_NAME]".equalsIgnoreCase(parent))){
				try {
					Integer.parseInt(value.toString());
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openWarning(this.getTable().getShell(), 
							Messages.getMessage("serverconfg.error.number.notvalid"));
					return ;
				}
			}
			// The item is changed, and modified() and refresh() are called, only when the new text
			// differs. equals dereferences the stored value, which canModify only admits when it
			// is non-null.
			if (!item.name.equals(value.toString())) {
				this.modified();
				item.name = value.toString();
				this.refresh();
			}
			break;
		case 1:// 第二列
			if(!("[REP_SLAVE_INFO]".equalsIgnoreCase(parent))){
				try {
					Integer.parseInt(value.toString());
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openWarning(this.getTable().getShell(), 
							Messages.getMessage("serverconfg.error.number.notvalid"));
					return ;
				}
			}
			if (!item.col2.equals(value.toString())) {
				this.modified();
				item.col2 = value.toString();
				this.refresh();
			}
			break;
		case 2://第三列
			try {
				Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(this.getTable().getShell(), 
						Messages.getMessage("serverconfg.error.number.notvalid"));
				return ;
			}
			if (!item.col3.equals(value.toString())) {
				this.modified();
				item.col3 = value.toString();
				this.refresh();
			}
			break;
		case 3:
			try {
				Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(this.getTable().getShell(), 
						Messages.getMessage("serverconfg.error.number.notvalid"));
				return ;
			}
			if (!item.col4.equals(value.toString())) {
				this.modified();
				item.col4 = value.toString();
				this.refresh();
			}
			break;
		case 4:
			try {
				Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(this.getTable().getShell(), 
						Messages.getMessage("serverconfg.error.number.notvalid"));
				return ;
			}
			if (!item.col5.equals(value.toString())) {
				this.modified();
				item.col5 = value.toString();
				this.refresh();
			}
			break;
		case 5:
			try {
				Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openWarning(this.getTable().getShell(), 
						Messages.getMessage("serverconfg.error.number.notvalid"));
				return ;
			}
			if (!item.col6.equals(value.toString())) {
				this.modified();
				item.col6 = value.toString();
				this.refresh();
			}
			break;
		}
	}

	/**
	 * Category rows show their name in column 0 only. Any other element is treated as an ItemNode,
	 * and an index outside 0 to 5 yields null, which canModify reads as not editable.
	 */
	public Object getColumnText(Object element, int columnIndex) {
		if (element instanceof CategoryNode) {
			if (columnIndex == 0) {
				return element.toString();
			}
		} else {
			ItemNode treeNode = ((ItemNode) element);
			IniItem item = (IniItem) treeNode.getNodeObject();
			switch (columnIndex) {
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
			}
		}
		return null;
	}

	
	public void addDom() {

	}

	
	public void saveCfgInfo() {
		try {
			// The file is rebuilt entirely from itemsMap, so this fixed preamble replaces any text
			// before the first section, and comments inside sections survive only as the generated
			// header rows.
			String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";

			// Sections are written in the order the file was read.
			for (String category : itemsMap.keySet()) {
				// Duplicate checks run per section inside the loop but before FileUtil.writeText,
				// so a failure returns with nothing written even when earlier sections are already
				// in text.
				if ("[REP_MASTER_INFO]".equalsIgnoreCase(category)) {
					if (checkSameItem("[REP_MASTER_INFO]", true)) {
						SimpleMessageDialog.openError(this.getTable().getShell(), 
								Messages.getMessage("serverconfg.error.rep.masterid.unique"));
						return;
					}
				} else if ("[REP_SLAVE_INFO]".equalsIgnoreCase(category)) {
					if (checkSameItem("[REP_SLAVE_INFO]", true)) {
						SimpleMessageDialog.openError(this.getTable().getShell(), 
								Messages.getMessage("serverconfg.error.rep.slaverid.unique"));
						return;
					}
				} else if ("[REP_SLAVE_SRC_COL_INFO]".equalsIgnoreCase(category)){
					if(checkRep()){
						SimpleMessageDialog.openError(this.getTable().getShell(), 
								Messages.getMessage("serverconfg.error.rep.slavercol.unique"));
						return ;
					}
				}
				
				text += category + "\r\n";

				// Non-null fields are joined by three tabs and each row ends in CRLF: name '1' and
				// col2 'test' become '1', three tabs, 'test'. Header rows starting with '#' are
				// written too and are read back as comment lines.
				for (IniItem item : itemsMap.get(category)) {
					if (item.name != null) {
						text += item.name;
					}
					if (item.col2 != null) {
						text += "\t\t\t";
						text += item.col2;
					}
					if (item.col3 != null) {
						text += "\t\t\t";
						text += item.col3;
					}
					if (item.col4 != null) {
						text += "\t\t\t";
						text += item.col4;
					}
					if (item.col5 != null) {
						text += "\t\t\t";
						text += item.col5;
					}
					if (item.col6 != null) {
						text += "\t\t\t";
						text += item.col6;
					}
					text += "\r\n";
				}
				// A blank line separates sections; parseIniFile skips it.
				text += "\r\n";
			}
			FileUtil.writeText(new File(iniPath), text);
			SimpleMessageDialog.openInformation(this.getTable().getShell(), 
					Messages.getMessage("information.save.success"));// 保存时给出提示
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}
	
	/**
	 * 检查重复
	 */
	private boolean checkRep() {
		// Each row is compared with every later row, stopping at the first match. The comparison
		// is textual, so '1 5 3' and '1 05 3' count as different even though the numbers are
		// equal.
		IniItem[] item = itemsMap.get("[REP_SLAVE_SRC_COL_INFO]");
		// Rows match when their first three columns, trimmed and joined, are equal ignoring case.
		// A header row never matches a data row.
		for(int i = 0; i<item.length; i++){
			String repTabCol = "";
			repTabCol += item[i].name.trim() + " ";
			repTabCol += item[i].col2.trim() + " ";
			repTabCol += item[i].col3.trim();
			for(int j = i+1; j<item.length; j++){
				String temp = "";
				temp += item[j].name.trim() + " ";
				temp += item[j].col2.trim() + " ";
				temp += item[j].col3.trim();
				if(repTabCol.equalsIgnoreCase(temp)){
					return true;
				}
			}
		}
		return false;
	}

	protected void newItem(String category) {
		IniItem t = null;

		// Adding rows to [REP_RPS_INST_NAME] is refused with a warning, leaving the section
		// unchanged.
		if ("[REP_RPS_INST_NAME]".equalsIgnoreCase(category)) {
			SimpleMessageDialog.openWarning(this.getTable().getShell(), 
					Messages.getMessage("serverconfg.error.rps.instance.unique"));
			return ;
		} else if ("[REP_MASTER_INFO]".equalsIgnoreCase(category)) {
			// Each new row gets placeholder values for exactly the columns its section uses,
			// matching how parseIniFile splits that section. Sections not named here, including
			// [REP_SLAVE_SRC_COL_INFO], get six.
			t = new IniItem("1", null, null, null, null, null, 0);
		} else if ("[REP_SLAVE_INFO]".equalsIgnoreCase(category)) {
			t = new IniItem("1", "test", null, null, null, null, 0);
		} else if ("[REP_SLAVE_TAB_MAP]".equalsIgnoreCase(category)) {
			t = new IniItem("1", "2", "3", null, null, null, 0);
		} 
		else {
			t = new IniItem("1", "2", "3", "4", "5", "6", 0);
		}

		// The category must be an existing key of itemsMap. The array is replaced by a copy one
		// element longer with the new row at the end, which keeps the section's position in the
		// LinkedHashMap.
		IniItem[] items = itemsMap.get(category);

		IniItem[] newItems = new IniItem[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, items.length);
		newItems[items.length] = t;

		itemsMap.put(category, newItems);
	}

	
	public void parseIniFile(List<String> cfgOfArr) {
		// 读取配置文件的参数设置项
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		// itemsMap is rebuilt from scratch, and its insertion order later sets the section order
		// that saveCfgInfo writes.
		itemsMap = new LinkedHashMap<String, IniItem[]>();

		for (String c : cfgOfArr) {
			c = c.trim();
			if (c.isEmpty() || c.startsWith("#")) {// 过滤文件中的注释和空行
				// A comment line inside one of these four sections adds that section's fixed
				// column-header row, so two comment lines give two header rows. Comments elsewhere
				// are dropped.
				if (c.startsWith("#")) {
					if ("[REP_MASTER_INFO]".equalsIgnoreCase(categoryName)) {
						itemList.add(new IniItem("#REP_ID", null, null, null, null, null, 0));
					}else if ("[REP_SLAVE_INFO]".equalsIgnoreCase(categoryName)) {
						itemList.add(new IniItem("#REP_ID", "MASTER_INSTNAME", null, null, null, null, 0));
					}else if("[REP_SLAVE_TAB_MAP]".equalsIgnoreCase(categoryName)){
						itemList.add(new IniItem("#REP_ID", "SRC_TAB_ID", "DST_TABID", null, null, null, 0));
					}else if("[REP_SLAVE_SRC_COL_INFO]".equalsIgnoreCase(categoryName)){
						itemList.add(new IniItem("#REP_ID", "SRC_TAB_ID", "COL_ID","SQL_PL_TYPE","LEN","PREC",0));
					}
				}
				continue;
			}

			if (c.startsWith("[")) {// 归类
				// Every section is stored here, even when it has no rows.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					itemsMap.put(categoryName,
							itemList.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = c;
				continue;
			}

			IniItem t = null;// 每次循环都新建一个变量

			// Tabs become spaces so that tab-separated lines written by saveCfgInfo split the same
			// way as space-separated ones.
			c = c.replace('\t', ' ');

			// 过滤特殊格式段
			if ("[REP_RPS_INST_NAME]".equalsIgnoreCase(categoryName) || "[REP_MASTER_INFO]".equalsIgnoreCase(categoryName)) {
				// In these two sections the whole trimmed line is one value, spaces included.
				t = new IniItem(c.trim(), null, null, null, null, null, 0);
			}else if ("[REP_SLAVE_INFO]".equalsIgnoreCase(categoryName)) {
				String[] insts = new String[2];
				// Splits on the first space: '2   MASTER01' gives '2' and 'MASTER01', and any
				// later spaces stay in the second value. A line with no space makes indexOf return
				// -1 and substring throw.
				insts[0] = c.substring(0, c.trim().indexOf(" "));
				insts[1] = c.substring(insts[0].length()).trim();
				t = new IniItem(insts[0].trim(), insts[1].trim(), null, null,
						null, null, 0);
			}else if("[REP_SLAVE_TAB_MAP]".equalsIgnoreCase(categoryName)){
				String[] insts = new String[3];
				// The same first-space split is applied twice, and the last value takes the rest
				// of the line.
				insts[0] = c.substring(0, c.trim().indexOf(" "));
				c = c.substring(insts[0].length()).trim();
				insts[1] = c.substring(0, c.trim().indexOf(" "));
				insts[2] = c.substring(insts[1].length()).trim();
				t = new IniItem(insts[0].trim(), insts[1].trim(), insts[2].trim(),
						null, null, null, 0);
			}else {
				// Any other section is split into six values the same way. A row with fewer than
				// six fields throws StringIndexOutOfBoundsException, and extra fields stay in the
				// sixth value.
				String[] insts = new String[6];
				insts[0] = c.substring(0, c.trim().indexOf(" "));
				c = c.substring(insts[0].length()).trim();
				insts[1] = c.substring(0, c.trim().indexOf(" "));
				c = c.substring(insts[1].length()).trim();
				insts[2] = c.substring(0, c.trim().indexOf(" "));
				c = c.substring(insts[2].length()).trim();
				insts[3] = c.substring(0, c.trim().indexOf(" "));
				c = c.substring(insts[3].length()).trim();
				insts[4] = c.substring(0, c.trim().indexOf(" "));
				insts[5] = c.substring(insts[4].length()).trim();
				t = new IniItem(insts[0].trim(), insts[1].trim(), insts[2].trim(),
						insts[3].trim(), insts[4].trim(), insts[5].trim(), 0);
			}


			itemList.add(t);
		}

		// 处理最后一组
		if (itemList != null && categoryName != null) {
			itemsMap.put(categoryName,
					itemList.toArray(new IniItem[0]));
		}
	}

}
