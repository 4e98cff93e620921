package com.norrolix.console.model;

/**
 * One data file entry of a mapped file; only dataPath and mirrorPath are meant to be edited.
 */
public class MappedFile {
	private String filID;
	private String tsID;
	private String tsName;
	private String dataPath;
	private String mirrorPath;

	public String getFilID() {
		return filID;
	}

	public void setFilID(String filID) {
		this.filID = filID;
	}

	public String getTsID() {
		return tsID;
	}

	public void setTsID(String tsID) {
		this.tsID = tsID;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getMirrorPath() {
		return mirrorPath;
	}

	public void setMirrorPath(String mirrorPath) {
		this.mirrorPath = mirrorPath;
	}

}
