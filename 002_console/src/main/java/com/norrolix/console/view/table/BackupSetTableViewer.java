/*
 * Shows backup sets in a seven-column tree table. A BackupSet is grouped under a category node for
 * its metadata timestamp only when that timestamp is non-empty and the set has a site config; all
 * others become top-level leaves. setElements rebuilds the tree, and add and remove change one set
 * at a time, keeping each category's list and child nodes matched. Cell text comes from the set's
 * metadata, except the directory, which comes from its file info.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BackupSetTableViewer extends CommonTableViewer {
	public BackupSetTableViewer(Composite parent) {
		super(parent, 68366);
		setElements(new String[] { Messages.getMessage("backup.column.db"), Messages.getMessage("backup.column.range"),
				Messages.getMessage("backup.column.backupname"), Messages.getMessage("backup.column.type"),
				Messages.getMessage("backup.column.time"), Messages.getMessage("backup.column.path"),
				Messages.getMessage("backup.column.desc") }, new Object[] {});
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
		// Category rows show only their timestamp, in column 0.
		if (element instanceof backupsetCategoryNode) {
			String backupTimeSeq = (String) ((backupsetCategoryNode) element).getNodeObject();
			if (0 == columnIndex) {
				return backupTimeSeq;
			}
			return "";
		}
		BackupSet backup = (BackupSet) ((backupsetNode) element).getNodeObject();
		switch (columnIndex) {
		case 0:
			return backup.getMetadata().getDbName();
		case 1:
			return backup.getMetadata().getBackupRangeText();
		case 2:
			return backup.getMetadata().getBackupName();
		case 3:
			return backup.getMetadata().getBackupTypeText();
		case 4:
			return backup.getMetadata().getBackupTime();
		case 5:
			// A missing file info gives an empty path cell rather than a call on null.
			return backup.getFileInfo() == null ? "" : backup.getFileInfo().getBackupDirectory();
		case 6:
			return backup.getMetadata().getDescription();
		}
		// Column indexes past 6 give null.
		return null;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// All seven columns have a fixed width here; other indexes fall back to the superclass.
		switch (columnIndex) {
		case 0:
			return 120;
		case 1:
			return 70;
		case 2:
			return 185;
		case 3:
			return 60;
		case 4:
			return 130;
		case 5:
			return 170;
		case 6:
			return 120;
		}
		return super.getColumnWidth(columnIndex);
	}

	@Override
	public void setElements(Object[] elements) {
		List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>();
		Map<String, List<BackupSet>> timeBackupMap = new HashMap<String, List<BackupSet>>();
		String timeSeq = "";
		List<BackupSet> backups = null;
		// Example: set X with timestamp "T1" but no site config stays a leaf, while Y and Z with
		// "T1" and a config form one "T1" category. Ready-made tree nodes in the array are kept as
		// they are, and other objects are dropped.
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof BackupSet) {
				BackupSet backup = (BackupSet) elements[i];
				timeSeq = backup.getMetadata().getMppTimestamp();
				if (StringUtil.isEmpty(timeSeq) || backup.getMppSiteConfig() == null) {
					nodes.add(new backupsetNode(null, backup));
				} else {
					if (null == timeBackupMap.get(timeSeq)) {
						backups = new ArrayList<BackupSet>();
						backups.add(backup);
						timeBackupMap.put(timeSeq, backups);
					} else {
						timeBackupMap.get(timeSeq).add(backup);
					}
				}
			} else if(elements[i] instanceof AbstractTreeNode) {
				nodes.add((AbstractTreeNode)elements[i]);
			}
		}

		if (!timeBackupMap.isEmpty()) {
			Iterator<String> keyIt = timeBackupMap.keySet().iterator();
			// The table is cleared first. Categories are then appended to the node list, so the
			// single setElements below puts leaves ahead of categories.
			super.setElements(new Object[] {});
			while (keyIt.hasNext()) {
				String backupTimeSeq = keyIt.next();
				// Category order follows HashMap iteration, not input order.
				nodes.add(new backupsetCategoryNode(null, backupTimeSeq, timeBackupMap.get(backupTimeSeq)));
			}
		}

		if (null != nodes && nodes.size() > 0) {
			super.setElements(nodes.toArray(new AbstractTreeNode[0]));
		}

		// Clears the table when the input yields neither leaves nor categories.
		if ((null == nodes || nodes.size() == 0) && timeBackupMap.isEmpty()) {
			super.setElements(new Object[] {});
		}

		expandAll();
	}

	@Override
	public void add(Object element) {
		BackupSet backup = (BackupSet) element;
		// Here grouping depends on the timestamp and the MPP site config, as it does in setElements.
		if (StringUtil.isEmpty(backup.getMetadata().getMppTimestamp()) || backup.getMppSiteConfig() == null) {
			add(new Object[] { new backupsetNode(null, backup) });
		} else {
			// The set joins the first top-level category with an equal timestamp, added to both
			// its list and its children. If none matches, a new category holding just this set is
			// added.
			Object[] elements = getElements();
			for (Object e : elements) {
				if (e instanceof backupsetCategoryNode
						&& ((backupsetCategoryNode) e).getNodeObject().equals(backup.getMetadata().getMppTimestamp())) {
					((backupsetCategoryNode) e).getBackups().add(backup);
					((backupsetCategoryNode) e).addChild(new backupsetNode(null, backup));
					return;
				}
			}
			List<BackupSet> backups = new ArrayList<BackupSet>();
			backups.add(backup);
			super.add(new backupsetCategoryNode(null, backup.getMetadata().getMppTimestamp(), backups));
		}
	}

	@Override
	public void remove(Object element) {
		// Stops at the first hit, whether that is a top-level node wrapping the element or an
		// entry in a category's list.
		for (Object e : getElements()) {
			if (((AbstractTreeNode) e).getNodeObject().equals(element)) {
				super.remove(e);
				break;
			}
			// A grouped one sits under its category node, which loads its children again from
			// the category's list.
			if (e instanceof backupsetCategoryNode && ((backupsetCategoryNode) e).getBackups().remove(element)) {
				((backupsetCategoryNode) e).refresh();
				refresh(e);
				break;
			}
		}
	}
}
