/*
 * Tree node that groups backup sets under a time sequence label, which serves as its node object.
 * loadChildren adds one backupsetNode per BackupSet. Two such category nodes are equal when their
 * labels are equal.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.BackupSet;

import java.util.List;

class backupsetCategoryNode extends AbstractTreeNode {
	private List<BackupSet> backups;
	public backupsetCategoryNode(ITreeNode parent,String timeSeq,List<BackupSet> backups) {
		super(parent, timeSeq);
		this.backups=backups;
	}

	@Override
	protected void loadChildren() {
		// A null or empty list adds no children, yet hasChildren still returns true.
		if (backups != null && backups.size() > 0) {
			for (BackupSet backup : backups) {
				addChild(new backupsetNode(this, backup));
			}
		}
	}

	@Override
	public void addChild(ITreeNode child) {
		super.addChild(child);
	}

	@Override
	public boolean hasChildren() {
		return true;
	}
	/**
	 * @return the backups
	 */
	public List<BackupSet> getBackups() {
		return backups;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj!=null&&obj instanceof backupsetCategoryNode){
			return ((backupsetCategoryNode)obj).getNodeObject().equals(this.getNodeObject());
		}
		return super.equals(obj);
	}
}
