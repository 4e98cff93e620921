/*
 * Holds one instance entry that the native connect list call creates through the five-argument
 * constructor. Values are set only there and read back through plain getters.
 */
package com.norrolix.common.connect;

/** One instance found by ConnectDLL; the native side builds it through the constructor. */
public class ConnectData {
	private String hostname;
	private String inst_name;
	private String ip;
	private int port;
	private int is_active;

	/**
	 * The native side finds this constructor by its signature (three strings, then two ints), so
	 * changing the parameter types or their order breaks that construction.
	 */
	public ConnectData(String hostname, String inst_name, String ip, int port, int is_active) {
		this.hostname = hostname;
		this.inst_name = inst_name;
		this.ip = ip;
		this.port = port;
		this.is_active = is_active;
	}

	public String getHostname() {
		return hostname;
	}

	public String getInst_name() {
		return inst_name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getIs_active() {
		return is_active;
	}
}
