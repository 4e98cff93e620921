/*
 * A plain holder for one entry of a remote directory listing. The SFTP listing fills each field
 * through its setter and sorts the entries by name, and toString returns the name.
 */
package com.norrolix.common.remote.model;

/**
 * One entry of a remote directory listing.
 */
public class RemoteFile {
	/**
	 * The type field holds one of these codes. The listing tests for a directory before a link, so
	 * an entry that reports both is typed TYPE_DIR.
	 */
	public static final int TYPE_FILE = 1;
	public static final int TYPE_DIR = 2;
	public static final int TYPE_LINK = 3;

	private String name;
	private String fullPath;
	private int type;
	private long size;
	/**
	 * The listing masks the 32-bit SFTP time with 0xFFFFFFFF, so a value past the signed range
	 * stays positive.
	 */
	private long modified; // seconds since 1970

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	/** The name, which is what tree nodes show. */
	public String toString() {
		return name;
	}
}
