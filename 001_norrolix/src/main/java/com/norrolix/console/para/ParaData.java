package com.norrolix.console.para;

/** Out-parameter of ParaDLL.dll_get_global_version: the native side copies the version text into the buffer. */
public class ParaData {
	private byte[] byteArray = new byte[256];

	public byte[] getByteArray() {
		return byteArray;
	}
}
