package com.norrolix.console.model;

/**
 * A database instance known to the console by its ini file, or one of its child ini files.
 * type is INSTANCE, one of the child kinds (ARCH, LLOG, MAIL, REP, TIMER, WATCH, MPP, SQLLOG) or
 * MON; dbca marks an instance found as an operating system service.
 */
public class Instance {
	private String iniPath;
	private String instanceName;
	private String type;
	private String extraPara;
	private String dcrIniPath;
	private String dfsIniPath;
	private boolean dbca;

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtraPara() {
		return extraPara;
	}

	public void setExtraPara(String extraPara) {
		this.extraPara = extraPara;
	}

	public String getDcrIniPath() {
		return dcrIniPath;
	}

	public void setDcrIniPath(String dcrIniPath) {
		this.dcrIniPath = dcrIniPath;
	}

	public String getDfsIniPath() {
		return dfsIniPath;
	}

	public void setDfsIniPath(String dfsIniPath) {
		this.dfsIniPath = dfsIniPath;
	}

	public boolean isDbca() {
		return dbca;
	}

	public void setDbca(boolean dbca) {
		this.dbca = dbca;
	}

}
