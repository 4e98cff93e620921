package com.norrolix.logmnr;

import com.norrolix.JNIUtil;

/**
 * Reads redo records out of archived log files through the native log miner client. Calls run in
 * order: initLogmnr, createConnect, addLogFile per file, startLogmnr, getData until it returns
 * nothing, endLogmnr, deinitLogmnr.
 */
public class LogmnrDll {
	static {
		JNIUtil.loadSSLLibrary();
		JNIUtil.loadLibrary("dmutl");
		JNIUtil.loadLibrary("dmelog");
		JNIUtil.loadLibrary("dmos");
		JNIUtil.loadLibrary("dmmem");
		JNIUtil.loadLibrary("dmcalc");
		JNIUtil.loadLibrary("dmstrt");
		JNIUtil.loadLibrary("dmcpr");
		JNIUtil.loadLibrary("dmcvt");
		JNIUtil.loadLibrary("dmdcr");
		JNIUtil.loadLibrary("dmcyt");
		JNIUtil.loadLibrary("dmcomm");
		JNIUtil.loadLibrary("dmmout");
		JNIUtil.loadLibrary("dmcfg");
		JNIUtil.loadLibrary("dmclientlex");
		JNIUtil.loadLibrary("dmlogmnr_client");
	}

	public static native int initLogmnr();

	/**
	 * Returns the connection id the other calls take.
	 */
	public static native long createConnect(String host, int port, String user, String password);

	/**
	 * Throws a RuntimeException when the file can't be read.
	 */
	public static native int addLogFile(long connId, String logFile, int options);

	/**
	 * startTime and endTime may be null for no time limit.
	 */
	public static native int startLogmnr(long connId, int options, String startTime, String endTime);

	/**
	 * Returns up to maxCount records; null or an empty array when no record is left.
	 */
	public static native LogmnrRecord[] getData(long connId, int maxCount);

	public static native int endLogmnr(long connId, int options);

	public static native int deinitLogmnr();
}
