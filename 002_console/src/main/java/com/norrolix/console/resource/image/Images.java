/*
 * Gives classpath-absolute paths to PNG icons kept in this class's own package. Each path is built
 * from PREFIX, so moving the package moves every path with it, and several constants are aliases
 * of one file.
 */
package com.norrolix.console.resource.image;

public final class Images {
	/**
	 * PACKAGE_NAME must stay above PREFIX, because static fields initialise in textual order and
	 * PREFIX calls replace on it; a null here would throw NullPointerException while the class
	 * loads.
	 */
	private static final String PACKAGE_NAME = Images.class.getPackage()
			.getName();

	/**
	 * A classpath-absolute prefix from the package name, e.g. com.norrolix.console.resource.image
	 * becomes /com/norrolix/console/resource/image/.
	 */
	private static final String PREFIX = "/" + PACKAGE_NAME.replace(".", "/") //$NON-NLS-1$ //$NON-NLS-2$
			+ "/";

	public static final String BACKUP = PREFIX + "backup.png"; //$NON-NLS-1$

	public static final String CONFIG = PREFIX + "config.png"; //$NON-NLS-1$

	public static final String DMINI = PREFIX + "ini.png"; //$NON-NLS-1$

	/**
	 * DMINI_SERVICE and SUBINI reuse the ini.png path, so those nodes show the same icon as DMINI.
	 */
	public static final String DMINI_SERVICE = DMINI;

	public static final String SUBINI = DMINI;

	public static final String INSTANCECONFIG = PREFIX + "database.png"; //$NON-NLS-1$

	public static final String LICENSE = PREFIX + "license.png"; //$NON-NLS-1$

	public static final String DWINI = PREFIX + "dwini.png"; //$NON-NLS-1$

	public static final String SYSINFO = PREFIX + "info.png"; //$NON-NLS-1$

	public static final String PROPERTY = PREFIX + "property.png"; //$NON-NLS-1$

	public static final String ADD = PREFIX + "add.png"; //$NON-NLS-1$

	public static final String DELETE = PREFIX + "delete.png"; //$NON-NLS-1$

	public static final String REFRESH = PREFIX + "refresh.png"; //$NON-NLS-1$

	public static final String DATA_WATCH_MONITOR = PREFIX + "dwmonitor.png"; //$NON-NLS-1$

	public static final String FILE = PREFIX + "file.png"; //$NON-NLS-1$

	public static final String FUNCTION = PREFIX + "function.png"; //$NON-NLS-1$

	public static final String FOLDER_CLOSE = PREFIX + "folder_close.png"; //$NON-NLS-1$

	public static final String FOLDER_EXT = PREFIX + "folder_ext.png"; //$NON-NLS-1$

}
