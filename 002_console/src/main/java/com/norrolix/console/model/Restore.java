/*
 * Bundles every input of a restore as plain mutable fields with no checks. Arrays and the map are
 * stored by reference, so later changes by a caller show through. Which fields are needed depends
 * on restoreType.
 */
package com.norrolix.console.model;

import java.util.Map;

/**
 * Parameters for restoring with the backup library. restoreType is what dll_res_exec_by_type
 * takes; fileSeqArr and dataFiles pair each data file with its new path; mirrorPathsMap maps a
 * mirror path to its data file sequence number.
 */
public class Restore {
	private int restoreType;
	private String iniPath;
	/**
	 * Kept as text, like restoreToLSN below; no parsing or range check happens in this class.
	 */
	private String restoreToTime;
	private String restoreToLSN;
	private String[] archDirs;
	private String defaultBackupDir;
	private String password;
	private String encryptName;
	private String parallelPath;
	private String bakPath;
	/**
	 * Read together with dataFiles by index. For example, fileSeqArr {3, 5} with dataFiles {"/d1",
	 * "/d2"} gives file 3 the path /d1 and file 5 the path /d2. Both arrays must therefore have
	 * the same length and order.
	 */
	private int[] fileSeqArr;
	private String[] dataFiles;
	/**
	 * Keyed by mirror path, so each path maps to one sequence number; putting the same path twice
	 * keeps only the last number.
	 */
	private Map<String, Integer> mirrorPathsMap;
	/**
	 * Stored by reference and null until set; nothing here checks that it holds any entries.
	 */
	private String[] searchDirs;

	public int getRestoreType() {
		return restoreType;
	}

	public void setRestoreType(int restoreType) {
		this.restoreType = restoreType;
	}

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getRestoreToTime() {
		return restoreToTime;
	}

	public void setRestoreToTime(String restoreToTime) {
		this.restoreToTime = restoreToTime;
	}

	public String getRestoreToLSN() {
		return restoreToLSN;
	}

	public void setRestoreToLSN(String restoreToLSN) {
		this.restoreToLSN = restoreToLSN;
	}

	public String[] getArchDirs() {
		return archDirs;
	}

	public void setArchDirs(String[] archDirs) {
		this.archDirs = archDirs;
	}

	public String getDefaultBackupDir() {
		return defaultBackupDir;
	}

	public void setDefaultBackupDir(String defaultBackupDir) {
		this.defaultBackupDir = defaultBackupDir;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptName() {
		return encryptName;
	}

	public void setEncryptName(String encryptName) {
		this.encryptName = encryptName;
	}

	public String getParallelPath() {
		return parallelPath;
	}

	public void setParallelPath(String parallelPath) {
		this.parallelPath = parallelPath;
	}

	public String getBakPath() {
		return bakPath;
	}

	public void setBakPath(String bakPath) {
		this.bakPath = bakPath;
	}

	public int[] getFileSeqArr() {
		return fileSeqArr;
	}

	public void setFileSeqArr(int[] fileSeqArr) {
		this.fileSeqArr = fileSeqArr;
	}

	public String[] getDataFiles() {
		return dataFiles;
	}

	public void setDataFiles(String[] dataFiles) {
		this.dataFiles = dataFiles;
	}

	public Map<String, Integer> getMirrorPathsMap() {
		return mirrorPathsMap;
	}

	public void setMirrorPathsMap(Map<String, Integer> mirrorPathsMap) {
		this.mirrorPathsMap = mirrorPathsMap;
	}

	public String[] getSearchDirs() {
		return searchDirs;
	}

	public void setSearchDirs(String[] searchDirs) {
		this.searchDirs = searchDirs;
	}

}
