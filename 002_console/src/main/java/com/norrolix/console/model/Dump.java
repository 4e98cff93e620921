/*
 * Bundles the inputs of a dump: where the backup set is and on which device, how data file paths
 * are chosen, and the mapped file to write. All are plain mutable fields with no checks. Of
 * iniPath and systemDir, only the one that type selects is meaningful.
 */
package com.norrolix.console.model;

/**
 * Parameters for dumping a backup set into a mapped file. type is TYPE_DATABASE (paths of the
 * database at iniPath) or TYPE_DIR (paths under systemDir); 0, the start, keeps the backed-up paths.
 */
public class Dump {
	public static final int TYPE_DATABASE = 1;
	public static final int TYPE_DIR = 2;
	private String baksetPath;
	private String deviceType;
	private String deviceParas;
	/**
	 * An int field starts at 0, so an unset Dump keeps the backed-up paths. Values other than 0, 1
	 * and 2 are not rejected here.
	 */
	private int type;
	private String iniPath;
	private String systemDir;
	/**
	 * The target file of the dump; it is null until set.
	 */
	private String mappedFile;
	private MppSiteConfig mppSiteConfig;

	public String getBaksetPath() {
		return baksetPath;
	}

	public void setBaksetPath(String baksetPath) {
		this.baksetPath = baksetPath;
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

	public String getSystemDir() {
		return systemDir;
	}

	public void setSystemDir(String systemDir) {
		this.systemDir = systemDir;
	}

	public String getMappedFile() {
		return mappedFile;
	}

	public void setMappedFile(String mappedFile) {
		this.mappedFile = mappedFile;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

}
