/*
 * Shows backup records in a seven-column tree table. Each Backup that has a time sequence goes
 * under a category node for that sequence, and the rest become top-level leaf rows. setElements
 * rebuilds the whole tree from an array, while add and remove change it one backup at a time; both
 * keep a category's backup list and its child nodes matched. getColumnText reads the Backup behind
 * a leaf, and category rows show only their sequence.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.Backup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BackupRestoreTableViewer extends CommonTableViewer{

	public BackupRestoreTableViewer(Composite parent) {
		// Headers come from message keys, and the row array starts empty, so the viewer opens with
		// no rows.
		super(parent, 68364);
		setElements(new String[] { Messages.getMessage("backup.column.db"), Messages.getMessage("backup.column.range"),
				Messages.getMessage("backup.column.backupname"), Messages.getMessage("backup.column.type"), 
				Messages.getMessage("backup.column.time"), Messages.getMessage("backup.column.path"),
				Messages.getMessage("backup.column.desc")},
				new Object[] {});
	}

	public int getTableType() {
		return 4;
	}

	public boolean isLinesVisible() {
		return false;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected Object getColumnText(Object element, int columnIndex) {
		// A category row holds its time sequence as its node object and shows it in the first
		// column; every other cell is blank.
		if(element instanceof backupFileCategoryNode) {
			String backupTimeSeq = (String)((backupFileCategoryNode)element).getNodeObject();
			if(0 == columnIndex) {
				return backupTimeSeq;
			}
			return "";
		}
		// Anything that is not a category is taken to be a leaf node wrapping a Backup.
		Backup backup = (Backup) ((backupFileNode) element).getNodeObject();
		switch (columnIndex) {
		case 0:
			return backup.getDbName();
		case 1:
			// 1: database, 2: tablespace, 3: table
			if(backup.getBackupRange() == 1) {
				return Messages.getMessage("backup.column.range.db");
			}
			else if(backup.getBackupRange() == 2) {
				return Messages.getMessage("backup.column.range.ts");
			}
			else if(backup.getBackupRange() == 3) {
				return Messages.getMessage("backup.column.range.table");
			}
			// Any range code outside 1 to 3 shows as an empty cell.
			return "";
		case 2:
			return backup.getBackupName();
		case 3:
			return backup.getBackupTypeText();
		case 4:
			return backup.getBackupTime();
		case 5:
			return backup.getBackupPath();
		case 6:
			return backup.getBackupDesc();
		}
		// Column indexes past 6 give null.
		return null;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 6, the description, has no case here and takes the superclass width.
		switch (columnIndex) {
		case 0:
			return 80;
		case 1:
			return 100;
		case 2:
			return 80;
		case 3:
			return 130;
		case 4:
			return 110;
		case 5:
			return 100;
		}
		return super.getColumnWidth(columnIndex);
	}

	@Override
	public void setElements(Object[] elements) {
		// Example: backup A with an empty time sequence, and B and C both with "T1", give a
		// top-level leaf for A followed by one "T1" category holding [B, C]; elements that are not
		// Backup are skipped.
		List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>();
		Map<String, List<Backup>> timeBackupMap = new HashMap<String, List<Backup>>();
		String timeSeq = "";
		List<Backup> backups = null;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof Backup) {
				Backup backup = (Backup) elements[i];
				timeSeq = backup.getTimeSeq();
				if(StringUtil.isEmpty(timeSeq)) {
					nodes.add(new backupFileNode(null, backup));
				}
				else {
					if(null == timeBackupMap.get(timeSeq)) {
						backups = new ArrayList<Backup>();
						backups.add(backup);
						timeBackupMap.put(timeSeq, backups);
					}
					else {
						timeBackupMap.get(timeSeq).add(backup);
					}
				}
			}
		}
		if(null != nodes && nodes.size() > 0) {
			// Ungrouped leaves are installed first, so they come before every category row.
			super.setElements(nodes.toArray(new AbstractTreeNode[0]));
		}
		
		if(!timeBackupMap.isEmpty()) {
			Iterator<String> keyIt = timeBackupMap.keySet().iterator();
			// With no ungrouped leaves the table is cleared here, so category rows are not
			// appended to the previous rows.
			if(nodes.size() == 0) {
				super.setElements(new Object[] {});
			}
			// Categories follow HashMap key order, not the order of the input array.
			while(keyIt.hasNext()) {
				 String backupTimeSeq = keyIt.next();
				 super.add(new backupFileCategoryNode(null, backupTimeSeq, timeBackupMap.get(backupTimeSeq)));
			}
		}
		
		if((null == nodes || nodes.size() == 0) && timeBackupMap.isEmpty()) {
			super.setElements(new Object[] {});
		}
		
		// Runs on every path, including when the table ends up empty.
		expandAll();
	}
	
	@Override
	public void add(Object element) {
		Backup backup = (Backup) element;
		// This matches setElements. An empty time sequence makes a plain leaf. Otherwise the
		// backup joins the first top-level category with an equal sequence, updating both its list
		// and its child nodes, or it starts a new category.
		if(StringUtil.isEmpty(backup.getTimeSeq())) {
			add(new Object[] { new backupFileNode(null, backup)});
		}
		else {
			Object[] elements = getElements();
			for(Object e : elements) {
				if(e instanceof backupFileCategoryNode && ((backupFileCategoryNode)e).getNodeObject().equals(backup.getTimeSeq())) {
					((backupFileCategoryNode)e).getBackups().add(backup);
					((backupFileCategoryNode)e).addChild(new backupFileNode(null, backup));
					return;
				}
			}
			List<Backup> backups = new ArrayList<Backup>();
			backups.add(backup);
			super.add(new backupFileCategoryNode(null, backup.getTimeSeq(), backups));
		}
	}
	
	@Override
	public void remove(Object element) {
		// Only the first match is removed: either a top-level node wrapping the element, or the
		// element found in a category's list.
		for(Object e : getElements()) {
			if(((AbstractTreeNode)e).getNodeObject().equals(element)) {
				super.remove(e);
				break;
			}
			// A grouped one sits under its category node, which loads its children again from
			// the category's list.
			if(e instanceof backupFileCategoryNode && ((backupFileCategoryNode) e).getBackups().remove(element)) {
				((backupFileCategoryNode) e).refresh();
				refresh(e);
				break;
			}
		}
	}
}
