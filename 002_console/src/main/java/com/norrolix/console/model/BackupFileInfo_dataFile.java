/*
 * Holds one data file entry of a backup: sequence number, file and mirror names, group id and
 * name, file id and length. All accessors are plain reads and writes.
 */
package com.norrolix.console.model;

public class BackupFileInfo_dataFile {

	/**
	 * The accessors for this field are getFileSeqno and setFileSeqno, so the property name differs
	 * from the field name.
	 */
	private long dataFileSeqno;
	private String fileName;
	private String mirrorName;
	private long groupId;
	private String groupName;
	private long fileId;
	private long fileLen;

	public long getFileSeqno() {
		return dataFileSeqno;
	}

	public void setFileSeqno(long fileSeqno) {
		dataFileSeqno = fileSeqno;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMirrorName() {
		return mirrorName;
	}

	public void setMirrorName(String mirrorName) {
		this.mirrorName = mirrorName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getFileLen() {
		return fileLen;
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getFileId() {
		return fileId;
	}
}
