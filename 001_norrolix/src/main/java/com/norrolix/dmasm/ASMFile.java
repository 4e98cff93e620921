package com.norrolix.dmasm;

/**
 * One ASM file or directory; the native side builds it through the constructor. dir_handle is
 * the listing handle to pass to the next asm_dir_get_next call.
 */
public class ASMFile {
	private String name;
	private boolean dir;
	private long size;
	private long dir_handle;

	public ASMFile(String name, boolean dir, long size, long dir_handle) {
		this.name = name;
		this.dir = dir;
		this.size = size;
		this.dir_handle = dir_handle;
	}

	public String getName() {
		return name;
	}

	public long getDir_handle() {
		return dir_handle;
	}

	public String toString() {
		return (dir ? "dir  " : "file ") + name + " size=" + size;
	}
}
