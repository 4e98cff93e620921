/*
 * Bundles what a check of a backup set needs: the set's path, a device type and its parameters as
 * text, an ini path and an optional MPP site config. All are plain mutable fields that are null
 * until set and never checked here.
 */
package com.norrolix.console.model;

/**
 * Parameters for checking a backup set.
 */
public class Check {
	private String baksetPath;
	/**
	 * Free text; this class accepts any value for the type or its parameters.
	 */
	private String deviceType;
	private String deviceParas;
	private String iniPath;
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

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

}
