package com.norrolix.console.model;

/**
 * One data file inside a backup: its sequence number, path and mirror path.
 */
public class BackupDbFile {
	private int file_seq;
	private String file_path;
	private String mirror_path;

	public int getFile_seq() {
		return file_seq;
	}

	public void setFile_seq(int file_seq) {
		this.file_seq = file_seq;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getMirror_path() {
		return mirror_path;
	}

	public void setMirror_path(String mirror_path) {
		this.mirror_path = mirror_path;
	}

}
