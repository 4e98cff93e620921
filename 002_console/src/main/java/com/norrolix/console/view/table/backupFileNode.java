package com.norrolix.console.view.table;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.Backup;

/**
 * Leaf tree node holding one Backup as its node object; it has no children and matches another
 * backupFileNode whose Backup is equal.
 */
class backupFileNode extends AbstractTreeNode {
	public backupFileNode(ITreeNode parent,Backup backup) {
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
		// Any object that is not a backupFileNode falls back to the superclass equality.
		if(obj!=null&&obj instanceof backupFileNode){
			return ((backupFileNode)obj).getNodeObject().equals(this.getNodeObject());
		}
		return super.equals(obj);
	}
}
