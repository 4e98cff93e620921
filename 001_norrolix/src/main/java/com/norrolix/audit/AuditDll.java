package com.norrolix.audit;

import com.norrolix.JNIUtil;

/**
 * Wrapper of the audit library. Constructing it runs the static block, which loads the libraries.
 */
public class AuditDll {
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
		JNIUtil.loadLibrary("dmaudit");
	}
}
