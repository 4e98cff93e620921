/*
 * Holds the RMAN settings as plain mutable fields: device type and parameters, a trace file switch
 * and path, the backup set directory, the default archive directories, and how the auxiliary
 * process is used. Every int starts at 0 except use_ap, which starts at USE_AP_YES.
 */
package com.norrolix.console.model;

import java.util.List;

/**
 * The RMAN settings put before every statement. use_ap is USE_AP_YES (run through the
 * auxiliary process, on apPort when above 0) or USE_AP_NO; it starts as USE_AP_YES.
 */
public class RmanConfigure {
	public static final int USE_AP_YES = 1;
	public static final int USE_AP_NO = 2;
	private String deviceType;
	private String deviceParams;
	/**
	 * Independent of traceFile; this class does not require a path when the flag is on.
	 */
	private boolean enableTraceFile;
	private String traceFile;
	private String backupsetDir;
	/**
	 * Stored by reference and null until set; an empty list and null are different states here.
	 */
	private List<RmanArchDirectory> archDirList;
	/**
	 * Starts at 0, which is not above 0, so no port is chosen until a positive value is set.
	 */
	private int apPort;
	/**
	 * Set here rather than left at 0, because 0 is neither USE_AP_YES nor USE_AP_NO. The setter
	 * accepts any int.
	 */
	private int use_ap = USE_AP_YES;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParams() {
		return deviceParams;
	}

	public void setDeviceParams(String deviceParams) {
		this.deviceParams = deviceParams;
	}

	public boolean isEnableTraceFile() {
		return enableTraceFile;
	}

	public void setEnableTraceFile(boolean enableTraceFile) {
		this.enableTraceFile = enableTraceFile;
	}

	public String getTraceFile() {
		return traceFile;
	}

	public void setTraceFile(String traceFile) {
		this.traceFile = traceFile;
	}

	public String getBackupsetDir() {
		return backupsetDir;
	}

	public void setBackupsetDir(String backupsetDir) {
		this.backupsetDir = backupsetDir;
	}

	public List<RmanArchDirectory> getArchDirList() {
		return archDirList;
	}

	public void setArchDirList(List<RmanArchDirectory> archDirList) {
		this.archDirList = archDirList;
	}

	public int getApPort() {
		return apPort;
	}

	public void setApPort(int apPort) {
		this.apPort = apPort;
	}

	public int getUse_ap() {
		return use_ap;
	}

	public void setUse_ap(int use_ap) {
		this.use_ap = use_ap;
	}

}
