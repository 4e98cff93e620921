/*
 * Carries the inputs of one recover operation as a mutable bean, with int codes for its type and
 * static label arrays filled from Messages. The arrays are built once, when the class is
 * initialized, so they hold the messages available at that moment and do not follow later changes.
 * Each remaining field is plain state with a getter and a setter and no validation.
 */
package com.norrolix.console.model;

import com.norrolix.common.i18n.Messages;

import java.util.List;

public class Recover {
	private int type;
	/**
	 * type defaults to 0, which equals RECOVER_TYPE_NORMAL.
	 */
	public static final int RECOVER_TYPE_NORMAL = 0;
	public static final int RECOVER_TYPE_ARCH = 1;
	public static final int RECOVER_TYPE_MAGIC = 2;
	public static final int RECOVER_TYPE_TABLESPACE = 3;
	/**
	 * Holds two labels, whose indexes 0 and 1 line up with RECOVER_TYPE_NORMAL and
	 * RECOVER_TYPE_ARCH. The array has no entry for MAGIC or TABLESPACE.
	 */
	public static final String[] RECOVER_TYPE_ITMES = { Messages.getMessage("console.model.recover.type.normal"),
			Messages.getMessage("console.model.recover.type.arch") };
	/**
	 * Holds a single label, so the magic-type text sits at index 0 rather than at the
	 * RECOVER_TYPE_MAGIC value of 2.
	 */
	public static final String[] UPDATE_TYPE_ITEMS = { Messages.getMessage("console.model.recover.type.magic") };

	private String iniPath;
	public static final int RECOVER_ARCH_EXEC_TYPE_NO = 0;
	public static final int RECOVER_ARCH_EXEC_TYPE_YES = 1;
	/**
	 * Labels indexed by the RECOVER_ARCH_EXEC_TYPE_ codes: index 0 for NO and index 1 for YES. No
	 * field of this class stores such a code.
	 */
	public static final String[] RECOVER_ARCH_EXEC_TYPE_ITEMS = {
			Messages.getMessage("console.model.recover.pwr.no"),
			Messages.getMessage("console.model.recover.pwr.yes") };
	private String dbMagic;
	private String restoreToTime;
	private String restoreToLSN;
	/**
	 * getWithArchDirs returns this same list and setWithArchDirs stores the caller's list without
	 * copying it.
	 */
	private List<RecoverArchDir> withArchDirs;
	private String backupsetPath;
	private String encryptPassword;
	private String encryptCipher;
	private String deviceType;
	private String deviceParas;

	private MppSiteConfig mppSiteConfig;

	private String tsName; // 表空间还原
	private boolean force; // 恢复时是否覆盖已有文件

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getDbMagic() {
		return dbMagic;
	}

	public void setDbMagic(String dbMagic) {
		this.dbMagic = dbMagic;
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

	public List<RecoverArchDir> getWithArchDirs() {
		return withArchDirs;
	}

	public void setWithArchDirs(List<RecoverArchDir> withArchDirs) {
		this.withArchDirs = withArchDirs;
	}

	public String getBackupsetPath() {
		return backupsetPath;
	}

	public void setBackupsetPath(String backupsetPath) {
		this.backupsetPath = backupsetPath;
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

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

}
