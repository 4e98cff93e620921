/*
 * Groups what is known about one backup set: its BackupMetadata and its file, database, site and
 * table info objects. It also holds a list of child BackupSet objects, which allows a tree of sets
 * that each carry their own metadata. Each field is set separately through its setter and returned
 * by reference without copying.
 */
package com.norrolix.console.model;

import java.util.List;

public class BackupSet {
	private String iniPath;
	private long groupID; // 组合备份集id
	private long backupSetID; // 单个备份集id
	private BackupMetadata metadata;
	private BackupFileInfo fileInfo;
	private BackupDbInfo dbInfo;
	private MppSiteConfig mppSiteConfig;
	private BackupTableInfo tableInfo;
	/**
	 * Holds child sets of the same type. The field stays null until setSubBackupsets is called, so
	 * callers must handle a null list as well as an empty one.
	 */
	private List<BackupSet> subBackupsets;

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public long getGroupID() {
		return groupID;
	}

	/**
	 * The parameter is named dbMagic, but its value is stored as groupID and returned by
	 * getGroupID.
	 */
	public void setGroupID(long dbMagic) {
		this.groupID = dbMagic;
	}

	public long getBackupSetID() {
		return backupSetID;
	}

	public void setBackupSetID(long backupSetID) {
		this.backupSetID = backupSetID;
	}

	public BackupMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(BackupMetadata metadata) {
		this.metadata = metadata;
	}

	public BackupFileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(BackupFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public BackupDbInfo getDbInfo() {
		return dbInfo;
	}

	public void setDbInfo(BackupDbInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

	public void setTableInfo(BackupTableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	public BackupTableInfo getTableInfo() {
		return tableInfo;
	}

	public void setSubBackupsets(List<BackupSet> subBackupsets) {
		this.subBackupsets = subBackupsets;
	}

	public List<BackupSet> getSubBackupsets() {
		return subBackupsets;
	}

}
