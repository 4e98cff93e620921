package com.norrolix.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings and state shared by the whole console.
 */
public class Globals {
	/** The database home: the DM_HOME environment variable, else the DM_HOME system property, else "". */
	public static String DM_HOME = System.getenv("DM_HOME") != null ? System.getenv("DM_HOME")
			: System.getProperty("DM_HOME", "");

	/** Per plugin id: the navigator's root node, kept while the view is closed. */
	public static Map<String, Object> rooNodeMap = new HashMap<String, Object>();
	/** Per plugin id: the navigator's expanded elements (Object[]) when it was last closed. */
	public static Map<String, Object> expandElementsMap = new HashMap<String, Object>();
	/** Per plugin id: the navigator's selected elements (Object[]) when it was last closed. */
	public static Map<String, Object> selectElementsMap = new HashMap<String, Object>();

	/** Character set names, indexed by the database's unicode flag. */
	public static String[] CHARSET_NAME_ARR = { "GB18030", "UTF-8", "EUC-KR" };

	/** The server is of the current (version 8) generation: read size options, dsc_node in backup sets. */
	public static boolean DM8 = true;
	/** Cipher lists come from the RMAN library rather than the old backup library (with DM8). */
	public static boolean CIPHER_USE_RMAN = true;
	/** The security-hardened edition, which offers no unencrypted backups: -DBMJ=true. */
	public static boolean BMJ = Boolean.getBoolean("BMJ");
	/** What the shared-storage cluster is called in the user interface. */
	public static String RAC_NAME = DM8 ? "DSC" : "RAC";
}
