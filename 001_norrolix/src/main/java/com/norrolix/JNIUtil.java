package com.norrolix;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the native libraries of the JNI wrappers and offers the small string helpers their
 * command-line programs use. It stays in this module beside the wrappers, because a native method
 * is looked up in the class loader that loaded its library.
 */
public class JNIUtil {
	public static final int OS_WINDOWS = 1;
	public static final int OS_OTHER = 2;

	/** Base names already loaded; several wrappers name the same library more than once. */
	private static final Set<String> loaded = new HashSet<String>();

	/**
	 * Loads lib&lt;baseName&gt;.so (or &lt;baseName&gt;.dll) from java.library.path, once per name.
	 */
	public static synchronized void loadLibrary(String baseName) {
		if (loaded.contains(baseName)) {
			return;
		}
		System.loadLibrary(baseName);
		loaded.add(baseName);
	}

	/** The SSL libraries the database libraries are linked against. */
	public static void loadSSLLibrary() {
		if (getOS() == OS_WINDOWS) {
			loadLibrary("libeay32");
			loadLibrary("ssleay32");
		} else {
			loadLibrary("crypto");
			loadLibrary("ssl");
		}
	}

	/** 1 on Windows, 2 elsewhere. */
	public static int getOS() {
		String os = System.getProperty("os.name", "");
		return os.toLowerCase().startsWith("win") ? OS_WINDOWS : OS_OTHER;
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
