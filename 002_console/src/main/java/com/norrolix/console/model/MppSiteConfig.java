package com.norrolix.console.model;

/**
 * How to reach one MPP site over SSH and where its instance lives there. searchPaths is the
 * backup directories to search, as one text.
 */
public class MppSiteConfig {
	private String ip;
	private String userName;
	private String password;
	private String instance;
	private String iniPath;
	private String binPath;
	private String searchPaths;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getBinPath() {
		return binPath;
	}

	public void setBinPath(String binPath) {
		this.binPath = binPath;
	}

	public String getSearchPaths() {
		return searchPaths;
	}

	public void setSearchPaths(String searchPaths) {
		this.searchPaths = searchPaths;
	}

}
