package com.norrolix.common.util;

import java.nio.charset.Charset;

/**
 * Facts about the operating system the console runs on.
 */
public class SystemUtil {
	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MAC = 3;
	public static final int OS_SOLARIS = 4;
	public static final int OS_AIX = 5;
	public static final int OS_HPUX = 6;
	public static final int OS_OTHER = 7;

	public static final int CURRENT_OS = getOS();

	/** The encoding the operating system uses for file names, native strings and process output. */
	public static final String CURRENT_OS_ENCODING = System.getProperty("native.encoding",
			System.getProperty("sun.jnu.encoding", Charset.defaultCharset().name()));

	public static final String LINE_SEPARATOR = System.lineSeparator();

	/** One of the OS_ constants, from the os.name property. */
	public static int getOS() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("win"))
			return OS_WINDOWS;
		if (os.contains("linux"))
			return OS_LINUX;
		if (os.contains("mac"))
			return OS_MAC;
		if (os.contains("sunos") || os.contains("solaris"))
			return OS_SOLARIS;
		if (os.contains("aix"))
			return OS_AIX;
		if (os.contains("hp-ux"))
			return OS_HPUX;
		return OS_OTHER;
	}

	/** Every system but Windows counts as Unix here. */
	public static boolean isUnix() {
		return CURRENT_OS != OS_WINDOWS;
	}
}
