package com.norrolix.tool.model;

/**
 * A database service registered with the operating system: a systemd unit, an init script or a
 * Windows service, with the ini file its command names.
 */
public class OsService {
	private String name;
	private String iniPath;

	public OsService(String name, String iniPath) {
		this.name = name;
		this.iniPath = iniPath;
	}

	public String getName() {
		return name;
	}

	public String getIniPath() {
		return iniPath;
	}
}
