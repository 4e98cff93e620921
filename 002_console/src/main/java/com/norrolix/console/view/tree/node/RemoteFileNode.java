/*
 * Tree node for one remote file or folder in a remote directory tree, whose children are fetched
 * over SFTP with the site config's host and credentials. Each expansion opens a new connection,
 * lists this node's full path, then closes it. Only folder entries (type 2) become child nodes.
 * The owning viewer is found through the root node.
 */
package com.norrolix.console.view.tree.node;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.remote.RemoteConnector;
import com.norrolix.common.remote.RemoteConnectorFactory;
import com.norrolix.common.remote.model.RemoteFile;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.view.tree.RemoteDirTreeViewer;

import java.util.List;

public class RemoteFileNode extends AbstractTreeNode {
	private MppSiteConfig mppSiteConfig = null;
	/**
	 * Fetched from the factory once per node instance and reused for every load.
	 */
	private RemoteConnector remoteConnector = RemoteConnectorFactory.getRemoteConnector();
	
	public RemoteFileNode(RemoteFile remoteFile,MppSiteConfig mppSiteConfig) {
		this(null,remoteFile,mppSiteConfig);
	}
	
	
	public RemoteFileNode(ITreeNode parent, RemoteFile remoteFile,
			MppSiteConfig mppSiteConfig) {
		super(parent, remoteFile);
		this.mppSiteConfig= mppSiteConfig;
	}

	/**
	 * Any failure in connecting, logging in or listing is printed and yields null, not an
	 * exception. The finally block closes the connection only if one was created.
	 */
	public List<RemoteFile> loadFileList(){
		Object conn = null;
		try {
			conn = remoteConnector.createConnect(mppSiteConfig.getIp());
			remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			List<RemoteFile> fileList = remoteConnector.sftpGetFileInDir(conn,((RemoteFile)nodeObject).getFullPath());
			return fileList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(conn != null){
				try {
					remoteConnector.closeConnect(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void loadChildren() {
		List<RemoteFile> fileList = loadFileList();
		if(fileList != null && fileList.size() > 0){
			for (RemoteFile file : fileList) {
				// Skipping ".." keeps the tree from looping back to the parent folder.
				if(!StringUtil.equals(file.getName(), "..")){//不包含上层目录
					// Plain files are dropped, so the tree shows folders only.
					if(file.getType() == 2){//目录
						addChild(new RemoteFileNode(this, file,mppSiteConfig));
					}
				}
			}
		}
	}

	/**
	 * Decided from the cached entry type, without contacting the server. A folder that turns out
	 * empty still shows as expandable.
	 */
	@Override
	public boolean hasChildren() {
		//属于dir的时候返回true
		if(((RemoteFile)nodeObject).getType() == 2){
			return true;
		}
		return false;
	}

	@Override
	public RemoteDirTreeViewer getOwnerTreeViewer() {
		ITreeNode root = this.getRoot();
		// Prefers the tree set on the root. Otherwise the root's node object is expected to be the
		// viewer itself.
		return (RemoteDirTreeViewer) (null!= root.getTree()?root.getTree():root.getNodeObject());
	}
	
	
}
