/*
 * Loads the native "sysinfo" library when the class is first used and exposes one native call that
 * returns a long.
 */
package com.norrolix.install;

import com.norrolix.JNIUtil;

public class SystemInfoDll {
	static {
		JNIUtil.loadLibrary("sysinfo");
	}
	public static native  long get_sys_info();
}
