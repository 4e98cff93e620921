package com.norrolix.console.backup;

/**
 * Out-parameter of the BackupDLL natives: depending on the call the native side sets value, lvalue
 * or copies text (a path) into the zero-filled buffer.
 */
public class BackupData {
	private int value;
	private long lvalue;
	private byte[] byteArray = new byte[1024];

	public int get_value() {
		return value;
	}

	public long get_long() {
		return lvalue;
	}

	public byte[] getByteArray() {
		return byteArray;
	}
}
