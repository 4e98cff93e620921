package com.norrolix.console.model;

/**
 * One default archive directory of the RMAN configuration.
 */
public class RmanArchDirectory {
	private String dir;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

}
