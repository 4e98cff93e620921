/*
 * Tree of remote directories linked to an optional file table and path text field, each given
 * through its own setter and either of which may stay null. Selecting a RemoteFileNode loads its
 * file list into the table and writes its full path into the text field. Double-clicking a file in
 * the table selects the child of the current tree node that has the same full path.
 */
package com.norrolix.console.view.tree;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.remote.model.RemoteFile;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.view.table.RemoteFileTableViewer;
import com.norrolix.console.view.tree.node.RemoteFileNode;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 远程目录的树的视图
 */
public class RemoteDirTreeViewer  extends CommonTreeViewer {
	private RemoteFileTableViewer remoteFileTableViewer = null;
	private Text pathText = null;

	public RemoteDirTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public RemoteDirTreeViewer(Composite parent) {
		// The default style allows a single selection, with both scroll bars and a border.
		this(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	}

	/**
	 * 远程文件表格的视图
	 *
	 * @param remoteFileTableViewer
	 */
	public void setRemoteFileTableViewer(RemoteFileTableViewer remoteFileTableViewer) {
		this.remoteFileTableViewer = remoteFileTableViewer;
		if (remoteFileTableViewer != null) {
			// Each call with a non-null table adds another double-click listener to it.
			this.remoteFileTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					RemoteFile remoteFile = (RemoteFile) selection.getFirstElement();
					// The casts expect the table to hold RemoteFile elements and the tree to hold
					// RemoteFileNode nodes.
					RemoteFileNode selectionNode = (RemoteFileNode) RemoteDirTreeViewer.this.getSelectionNode();
					ITreeNode[] treeNodes = selectionNode.getChildren();
					for (ITreeNode treeNode : treeNodes) {
						RemoteFile file = (RemoteFile) treeNode.getNodeObject();
						// Matching is by exact full-path string; the first match is selected, and
						// if none match the selection is left unchanged.
						if (file.getFullPath().equals(remoteFile.getFullPath())) {
							RemoteDirTreeViewer.this.setSelectionNode(treeNode);
							break;
						}
					}
				}
			});
		}
	}

	public void setPathText(Text pathText) {
		this.pathText = pathText;
	}

	/**
	 * 不显示弹出菜单
	 */
	protected boolean showPopupMenu() {
		// Returning false keeps the popup menu from being shown for this tree.
		return false;
	}

	/**
	 * 当树节点被选择后的处理
	 */
	protected void selectionChanged(SelectionChangedEvent event) {
		RemoteFileNode selectionNode = (RemoteFileNode) this.getSelectionNode();
		// A null selection, as when nothing is selected, leaves both the table and the path text
		// untouched.
		if(selectionNode == null){
			return;
		}
		if(remoteFileTableViewer != null) {
			List<RemoteFile> fileList = selectionNode.loadFileList();
			// A null file list leaves the table showing its previous contents.
			if(fileList != null){
				remoteFileTableViewer.setElements(fileList.toArray());
			}
		}
		if(pathText != null) {
			pathText.setText(((RemoteFile) selectionNode.getNodeObject()).getFullPath());
		}
	}

}
