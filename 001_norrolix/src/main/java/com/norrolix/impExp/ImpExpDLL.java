package com.norrolix.impExp;

import com.norrolix.JNIUtil;

import java.util.List;

/**
 * The static block below loads every native library once, when the class is first used, before any
 * native method can run.
 */
public class ImpExpDLL {
	
	static {
		
		// The libraries load in a fixed order. Keep a new entry after the libraries it links
		// against, or its load may fail.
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
		JNIUtil.loadLibrary("dmuthr");
		JNIUtil.loadLibrary("dmsys");
		// 1 = Windows
		if (JNIUtil.getOS() == 1)
			JNIUtil.loadLibrary("zlib");
		else
			JNIUtil.loadLibrary("z");
		JNIUtil.loadLibrary("dmfil");
		JNIUtil.loadLibrary("dmdta");
		JNIUtil.loadLibrary("dmmal");
		JNIUtil.loadLibrary("dmtimer");
		JNIUtil.loadLibrary("dmrarch");
		JNIUtil.loadLibrary("dmrlog");
		JNIUtil.loadLibrary("dmsbtree");
		JNIUtil.loadLibrary("dmknl");
		JNIUtil.loadLibrary("dmstg");
		JNIUtil.loadLibrary("dmnsort");
		JNIUtil.loadLibrary("dmckpt");
		JNIUtil.loadLibrary("dmbtr");
		JNIUtil.loadLibrary("dmlic");
		JNIUtil.loadLibrary("dmregex");
		JNIUtil.loadLibrary("dmblb");
		JNIUtil.loadLibrary("dmlnk");
		JNIUtil.loadLibrary("dmclientlex");
		// dmobsv is loaded only when the system property DM_BAO_MI_KE_JI parses as true
		// (case-insensitive); if the property is unset, it is skipped.
		if (Boolean.parseBoolean(System.getProperty("DM_BAO_MI_KE_JI", "false")))
			JNIUtil.loadLibrary("dmobsv");
		JNIUtil.loadLibrary("dmcrypt");
		JNIUtil.loadLibrary("dmdct");
		JNIUtil.loadLibrary("dmmsg");
		JNIUtil.loadLibrary("dmclientlex");
		JNIUtil.loadLibrary("dmdpi");
		JNIUtil.loadLibrary("dmbcast");
		JNIUtil.loadLibrary("dmfldr_comm");
		// Windows needs two fldr libraries, while other systems load the single dmfldr.
		if (JNIUtil.getOS() == 1){
			JNIUtil.loadLibrary("dmfldr_dll");
			JNIUtil.loadLibrary("dmfldr_dll_java");
		}
		else
			JNIUtil.loadLibrary("dmfldr");
		JNIUtil.loadLibrary("disql_dll");
		JNIUtil.loadLibrary("dmp_dll");
		JNIUtil.loadLibrary("dmp_disql_dll_java");
	}

	/**
	* 导出dmp文件
	* @param expMode int dm的exp类型
	* @param userid byte[] 登陆信息
	* @param schemaName byte[] exp的schema名
	* @param tableName byte[] exp的table名
	* @param expFilePath byte[]　dmp文件路径
	* @param logFilePath byte[] log文件路径
	* @return int
	 */
	public static native int dll_exp_dm(int expMode, byte[] userid, byte[] schemaName, byte[] tableName, byte[] expFilePath, byte[] logFilePath);

	/**
	 * 导入dmp文件
	 * 
	 * @param impMode
	 * @param userid
	 * @param schemaName
	 * @param tableName
	 * @param dmpFilePath
	 * @param logFilePath
	 * @param imp_options
	 *            导入选项
	 * @return
	 */
	public static native int dll_imp_dm(int impMode, byte[] userid, byte[] schemaName, byte[] tableName, byte[] dmpFilePath, byte[] logFilePath,  byte[] imp_options);

	/**
	 * 导入dmp文件，不带导入选项
	 * 
	 * @param impMode
	 * @param userid
	 * @param schemaName
	 * @param tableName
	 * @param dmpFilePath
	 * @param logFilePath
	 * @return
	 */
	public static int dll_imp_dm(int impMode, byte[] userid, byte[] schemaName, byte[] tableName, byte[] dmpFilePath, byte[] logFilePath){
		// Passing null for imp_options selects the call without import options.
		return dll_imp_dm(impMode, userid, schemaName, tableName, dmpFilePath, logFilePath, null);
	}

	/**
	 * 执行standard sql
	 * 
	 * @param userid
	 * @param standardSQL
	 * @param sqlKeywords
	 * @return
	 */
	public static native int dll_exec_sql_file(byte[] userid, byte[] standardSQL, byte[] sqlKeywords);

	/**
	 * Export with the options given as name/value pairs, e.g. {"USERID", "..."}, {"FILE", "..."}.
	 */
	public static int dll_exp_dm(List<String[]> params) {
		return dll_exp_dm(column(params, 0), column(params, 1));
	}

	/**
	 * Import with the options given as name/value pairs.
	 */
	public static int dll_imp_dm(List<String[]> params) {
		return dll_imp_dm(column(params, 0), column(params, 1));
	}

	/* names[i] goes with values[i] */
	private static native int dll_exp_dm(String[] names, String[] values);
	private static native int dll_imp_dm(String[] names, String[] values);

	/* item i of every pair */
	private static String[] column(List<String[]> params, int i) {
		String[] col = new String[params.size()];
		for (int k = 0; k < col.length; k++)
			col[k] = params.get(k)[i];
		return col;
	}

}
