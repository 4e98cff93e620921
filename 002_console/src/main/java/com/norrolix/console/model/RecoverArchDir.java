package com.norrolix.console.model;

/**
 * A set of archive directories for a recover, as SQL text: 'a','b'.
 */
public class RecoverArchDir {
	private String archdirList;

	public String getArchdirList() {
		return archdirList;
	}

	public void setArchdirList(String archdirList) {
		this.archdirList = archdirList;
	}

}
