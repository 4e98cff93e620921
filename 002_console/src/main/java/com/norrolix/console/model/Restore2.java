/*
 * Carries the options of one restore request as a mutable bean. These cover source and destination
 * paths, encryption and device settings, archive bounds, tablespace choices and an overwrite
 * level. Fields are only set and read through accessors, with no validation or cross-field checks,
 * so which fields matter for a given range or destination is up to the callers. overwriteLevel
 * starts at -1 rather than its Java default, and withCheck is explicitly initialized to false.
 */
package com.norrolix.console.model;

import com.norrolix.common.i18n.Messages;

import java.util.List;

public class Restore2 {
	private String range;

	/**
	 * destType defaults to 0 and is stored without any check.
	 */
	private int destType;
	private String iniPath;
	private boolean reuseDmIni;
	private String dbPath;
	private boolean overwriteDbPath;
	private String baksetPath;
	private String encryptPassword;
	private String encryptCipher;
	private String baseSearchPath;
	private String mappedFile;
	/**
	 * taskThread defaults to 0 here, while BackupMetadata's field of the same name starts at -1.
	 */
	private int taskThread;
	private String deviceType;
	private String deviceParas;

	private MppSiteConfig mppSiteConfig;

	private int archBakType;
	/**
	 * archUntil and archFrom are kept as raw strings; nothing here parses them or checks that one
	 * comes before the other.
	 */
	private String archUntil, archFrom;
	private String archDir;

	/**
	 * The overwrite codes start at 1 while OVERWRITE_LEVEL_STRS starts at index 0, so the label
	 * for level n is at index n-1. For example, OVERWRITE_LEVEL_OVERRIDE (3) reads index 2.
	 */
	public static final int OVERWRITE_LEVEL_IGNORE = 1;
	public static final int OVERWRITE_LEVEL_RETURN_ERROR = 2;
	public static final int OVERWRITE_LEVEL_OVERRIDE = 3;
	/**
	 * Built once from Messages when the class is initialized, so the labels reflect the messages
	 * available at that time.
	 */
	public static final String[] OVERWRITE_LEVEL_STRS = { Messages.getMessage("console.restore.overwrite.level.ignore"),
			Messages.getMessage("console.restore.overwrite.level.returnerror"),
			Messages.getMessage("console.restore.overwrite.level.override") };
	/**
	 * -1 matches none of the three codes, so a new object holds no chosen level until
	 * setOverwriteLevel is called. Callers that map this value into OVERWRITE_LEVEL_STRS must
	 * handle that case first, because -1 shifted to index -2 is out of bounds.
	 */
	private int overwriteLevel = -1;

	private String tsName;
	/**
	 * Stays null until set; getDataFiles and setDataFiles pass the list by reference without
	 * copying.
	 */
	private List<BackupFileInfo_dataFile> dataFiles; // 表空间还原部分数据文件
	private String renameTo; // 重命名目的表空间
	/**
	 * Shares the RecoverArchDir element type with Recover.withArchDirs and is likewise stored and
	 * returned by reference.
	 */
	private List<RecoverArchDir> withArchDirs;
	private boolean withCheck = false; // 是否检查备份集文件一致性
	private boolean force; // 表空间还原是否强制文件覆盖

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getBaksetPath() {
		return baksetPath;
	}

	public void setBaksetPath(String baksetPath) {
		this.baksetPath = baksetPath;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getEncryptCipher() {
		return encryptCipher;
	}

	public void setEncryptCipher(String encryptCipher) {
		this.encryptCipher = encryptCipher;
	}

	public String getBaseSearchPath() {
		return baseSearchPath;
	}

	public void setBaseSearchPath(String baseSearchPath) {
		this.baseSearchPath = baseSearchPath;
	}

	public String getMappedFile() {
		return mappedFile;
	}

	public void setMappedFile(String mappedFile) {
		this.mappedFile = mappedFile;
	}

	public int getTaskThread() {
		return taskThread;
	}

	public void setTaskThread(int taskThread) {
		this.taskThread = taskThread;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParas() {
		return deviceParas;
	}

	public void setDeviceParas(String deviceParas) {
		this.deviceParas = deviceParas;
	}

	public int getArchBakType() {
		return archBakType;
	}

	public void setArchBakType(int archBakType) {
		this.archBakType = archBakType;
	}

	public String getArchUntil() {
		return archUntil;
	}

	public void setArchUntil(String archUntil) {
		this.archUntil = archUntil;
	}

	public String getArchFrom() {
		return archFrom;
	}

	public void setArchFrom(String archFrom) {
		this.archFrom = archFrom;
	}

	public String getArchDir() {
		return archDir;
	}

	public void setArchDir(String archDir) {
		this.archDir = archDir;
	}

	public int getOverwriteLevel() {
		return overwriteLevel;
	}

	public void setOverwriteLevel(int overwriteLevel) {
		this.overwriteLevel = overwriteLevel;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setReuseDmIni(boolean reuseDmIni) {
		this.reuseDmIni = reuseDmIni;
	}

	public boolean isReuseDmIni() {
		return reuseDmIni;
	}

	public void setOverwriteDbPath(boolean overwriteDbPath) {
		this.overwriteDbPath = overwriteDbPath;
	}

	public boolean isOverwriteDbPath() {
		return overwriteDbPath;
	}

	public void setDestType(int destType) {
		this.destType = destType;
	}

	public int getDestType() {
		return destType;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public List<BackupFileInfo_dataFile> getDataFiles() {
		return dataFiles;
	}

	public void setDataFiles(List<BackupFileInfo_dataFile> dataFiles) {
		this.dataFiles = dataFiles;
	}

	public List<RecoverArchDir> getWithArchDirs() {
		return withArchDirs;
	}

	public void setWithArchDirs(List<RecoverArchDir> withArchDirs) {
		this.withArchDirs = withArchDirs;
	}

	public String getRenameTo() {
		return renameTo;
	}

	public void setRenameTo(String renameTo) {
		this.renameTo = renameTo;
	}

	public boolean isWithCheck() {
		return withCheck;
	}

	public void setWithCheck(boolean withCheck) {
		this.withCheck = withCheck;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

}
