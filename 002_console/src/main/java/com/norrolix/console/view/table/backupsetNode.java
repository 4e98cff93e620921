package com.norrolix.console.view.table;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.BackupSet;

/**
 * Leaf tree node holding one BackupSet as its node object; it has no children and matches another
 * backupsetNode whose BackupSet is equal.
 */
class backupsetNode extends AbstractTreeNode {
	public backupsetNode(ITreeNode parent,BackupSet backup) {
		super(parent, backup);
	}
	
	@Override
	public boolean hasChildren() {
		return false;
	}
	@Override
	protected void loadChildren() {
		
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Any object that is not a backupsetNode falls back to the superclass equality.
		if(obj!=null&& obj instanceof backupsetNode){
			return ((backupsetNode)obj).getNodeObject().equals(this.getNodeObject());
		}
		return super.equals(obj);
	}
}
