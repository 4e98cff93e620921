/*
 * Loads a fixed, ordered set of native libraries once when the class is first initialized, then
 * exposes native entry points for running SQL or script text and for listing cipher, hash and
 * crypto names. The Java helpers each bracket their list lookups between dll_cyt_init and
 * dll_cyt_deinit, so callers never manage that pairing themselves. getCiphersAndHashsAndCryptos
 * builds one three-row table from a single init/deinit pair, and main prints the result of each
 * helper.
 */
package com.norrolix.console.backup;

import com.norrolix.JNIUtil;

public class DrmanDLL {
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
		JNIUtil.loadLibrary("dmxmal");
		JNIUtil.loadLibrary("dmuthr");
		// JNIUtil.getOS() returning 1 selects the alternative file names used on that platform,
		// here "zlib" instead of "z"; the same test picks the _dll variants further down.
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("zlib");
		} else {
			JNIUtil.loadLibrary("z");
		}
		
		JNIUtil.loadLibrary("dmsys");
		JNIUtil.loadLibrary("dmfil");
		JNIUtil.loadLibrary("dmdta");
		JNIUtil.loadLibrary("dmjson");
		JNIUtil.loadLibrary("dmmal");
		JNIUtil.loadLibrary("dmtimer");
		JNIUtil.loadLibrary("dmrarch");
		JNIUtil.loadLibrary("dmcyt");
		JNIUtil.loadLibrary("dmrlog");
		JNIUtil.loadLibrary("dmsbtree");
		JNIUtil.loadLibrary("dmknl");
		JNIUtil.loadLibrary("dmstg");
		JNIUtil.loadLibrary("dmnsort");
		JNIUtil.loadLibrary("dmckpt");
		JNIUtil.loadLibrary("dmbtr");
		JNIUtil.loadLibrary("dmlnk");
		JNIUtil.loadLibrary("dmblb");
		JNIUtil.loadLibrary("dmlic");
		JNIUtil.loadLibrary("dmregex");
		JNIUtil.loadLibrary("dmclientlex");

		// Loaded only when the system property parses as true; if the property is absent, the
		// "false" default makes Boolean.parseBoolean skip the library, and so does any other
		// value.
		if (Boolean.parseBoolean(System.getProperty("DM_BAO_MI_KE_JI", "false"))) {
			JNIUtil.loadLibrary("dmobsv");
		}

		JNIUtil.loadLibrary("dmcrypt");
		JNIUtil.loadLibrary("dmdct");
		JNIUtil.loadLibrary("dmtbl");
		JNIUtil.loadLibrary("dmtrv");
		JNIUtil.loadLibrary("dmscp");
		JNIUtil.loadLibrary("dmbcast");
		JNIUtil.loadLibrary("dmllog");
		JNIUtil.loadLibrary("snappy");
		JNIUtil.loadLibrary("dmshm");
		JNIUtil.loadLibrary("dmvtdsk");
		JNIUtil.loadLibrary("dmasm");
		JNIUtil.loadLibrary("dmasmapi");
		JNIUtil.loadLibrary("dmxmal");
		JNIUtil.loadLibrary("dmdfs");
		JNIUtil.loadLibrary("dmdfi");
		JNIUtil.loadLibrary("dmhfs");
		JNIUtil.loadLibrary("dmredo");
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dmrtr");
		}
		JNIUtil.loadLibrary("dmtrx");
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dmdbg_dll");
		} else {
			JNIUtil.loadLibrary("dmdbg");
		}
		
		JNIUtil.loadLibrary("dmmsg");
		JNIUtil.loadLibrary("dmrs");
		JNIUtil.loadLibrary("dmsess");
		JNIUtil.loadLibrary("dmaud");
		JNIUtil.loadLibrary("dmnlssort");
		JNIUtil.loadLibrary("dmwseg");
		JNIUtil.loadLibrary("dmpif");
		JNIUtil.loadLibrary("dmrac");
		JNIUtil.loadLibrary("dmsbt");
		JNIUtil.loadLibrary("dmde");
		JNIUtil.loadLibrary("dmbrtsk");
		JNIUtil.loadLibrary("dmapx");
		JNIUtil.loadLibrary("dmbak2");
		JNIUtil.loadLibrary("dmjson");
		JNIUtil.loadLibrary("dmopt");
		JNIUtil.loadLibrary("dmlogmnr");
		JNIUtil.loadLibrary("dmrps");
		JNIUtil.loadLibrary("dmcti");
		JNIUtil.loadLibrary("dmrep");
		JNIUtil.loadLibrary("dmbifun");
		JNIUtil.loadLibrary("dmbcast2");	
		JNIUtil.loadLibrary("dmclientlex");
		JNIUtil.loadLibrary("dmtrc");
		JNIUtil.loadLibrary("dmjob");	
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dcp_dll");
			JNIUtil.loadLibrary("dmfldr_comm");
		}
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dmjschdl");
		}
		JNIUtil.loadLibrary("dmdfs");
		JNIUtil.loadLibrary("dmdfi");
		JNIUtil.loadLibrary("dmdcr");
		JNIUtil.loadLibrary("dmexe");
		if(JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dmrman_dll");
		} else {
			JNIUtil.loadLibrary("dmrman");
		}
	}

	/**
	 * Each native call takes a byte array together with an explicit length and returns an int
	 * status from the native side.
	 */
	public static native int dll_drman_execute_sql(byte[] path, int pathlen, byte[] buf, int buflen, int stonith_type);
	public static native int dll_drman_execute_sql_dfs(byte[] password, int passwordLen, byte[] buf, int buflen, byte[] dfsInfo, int dfsInfoLen, int maxBakReadTaskNum);
	public static native int dll_drman_execute_script(byte[] path, int pathlen, byte[] buf, int buflen, int stonith_type);
	public static native int dll_drman_execute_script_dfs(byte[] password, int passwordLen, byte[] buf, int buflen, byte[] dfsInfo, int dfsInfoLen, int maxBakReadTaskNum);
	/**
	 * Overloads of the two _dfs calls above with one extra trailing int, isPriv, passed straight
	 * through to native code.
	 */
	public static native int dll_drman_execute_sql_dfs(byte[] sql, int sqlLen, byte[] buf, int bufLen, byte[] dfsInfo, int dfsInfoLen, int maxBakReadTaskNum, int isPriv);
	public static native int dll_drman_execute_script_dfs(byte[] sql, int sqlLen, byte[] buf, int bufLen, byte[] dfsInfo, int dfsInfoLen, int maxBakReadTaskNum, int isPriv);
    public static native int dll_res_set_encrypt(byte[] dfsInfo, int dfsInfoLen);	
	public static native int dll_cyt_init();
	public static native int dll_cyt_deinit();
	public static native String[] dll_cyt_get_ciphers();
	public static native String[] dll_cyt_get_ciphers_ex(int isExternal /* 1: external */);
	public static native String[] dll_cyt_get_hashs();
	public static native String[] dll_cyt_get_hashs_ex(int isExternal /* 1: external */);
	public static native String[] dll_cyt_get_cryptos();
	
	/**
	 * Unlike getCiphers(int), a null result from native code is returned unchanged, so callers
	 * must check for null.
	 */
	public static String[] getCiphers() {
		dll_cyt_init();
		String[] ciphers = dll_cyt_get_ciphers();
		dll_cyt_deinit();
		
		return ciphers;
	}

	/**
	 * A null result from native code becomes an empty array, so callers can read length or iterate
	 * without a null check.
	 */
	public static String[] getCiphers(int isExternal) {
		dll_cyt_init();
		String[] ciphers = dll_cyt_get_ciphers_ex(isExternal);
		if (ciphers == null) {
			ciphers = new String[0];
		}
		dll_cyt_deinit();
		
		return ciphers;
	}
	
	/**
	 * Like getCiphers(), a null from native code is returned as null, not replaced.
	 */
	public static String[] getExternalHashs() {
		dll_cyt_init();
		String[] ciphers = dll_cyt_get_hashs();
		dll_cyt_deinit();
		
		return ciphers;
	}
	
	public static String[] getExternalHashs(int isExternal) {
		dll_cyt_init();
		String[] ciphers = dll_cyt_get_hashs_ex(isExternal);
		if (ciphers == null) {
			ciphers = new String[0];
		}
		dll_cyt_deinit();
		
		return ciphers;
	}

	/**
	 * No isExternal argument exists for the crypto list; a null result still becomes an empty
	 * array.
	 */
	public static String[] getExternalCryptos() {
		dll_cyt_init();
		String[] ciphers = dll_cyt_get_cryptos();
		if (ciphers == null) {
			ciphers = new String[0];
		}
		dll_cyt_deinit();
		
		return ciphers;
	}
	
	/**
	 * Row 0 holds ciphers, row 1 hashes and row 2 cryptos. When isWithNullValue is true each row
	 * gets a leading "" entry: a native result {"A","B"} becomes {"", "A", "B"}, and a null result
	 * becomes {""}. When it is false, null becomes an empty array and a non-null result is stored
	 * as returned.
	 */
	public static String[][] getCiphersAndHashsAndCryptos(int isExternal, boolean isWithNullValue) {
		String[][] all = new String[3][];
		
		dll_cyt_init();
		String[] strArr = dll_cyt_get_ciphers_ex(isExternal);
		if (strArr == null) {
			if (isWithNullValue) {
				all[0] = new String[] {""};
			} else {
				all[0] = new String[0];
			}
		} 
		else if (strArr.length >= 0){
			if (isWithNullValue) {
				// One extra slot for the blank entry; the native entries are copied in from index
				// 1 onward.
				String[] tmpStrArr = new String[strArr.length + 1];
				tmpStrArr[0] = "";
				
				System.arraycopy(strArr, 0, tmpStrArr, 1, strArr.length);
				all[0] = tmpStrArr;
			} else {
				all[0] = strArr;
			}
		}
		
		strArr = dll_cyt_get_hashs_ex(isExternal);
		if (strArr == null) {
			if (isWithNullValue) {
				all[1] = new String[] {""};
			} else {
				all[1] = new String[0];
			}
		} 
		else if (strArr.length >= 0){
			if (isWithNullValue) {
				String[] tmpStrArr = new String[strArr.length + 1];
				tmpStrArr[0] = "";
				
				System.arraycopy(strArr, 0, tmpStrArr, 1, strArr.length);
				all[1] = tmpStrArr;
			} else {
				all[1] = strArr;
			}
		}
		
		// The crypto lookup has no _ex variant, so isExternal does not affect row 2.
		strArr = dll_cyt_get_cryptos();
		if (strArr == null) {
			if (isWithNullValue) {
				all[2] = new String[] {""};
			} else {
				all[2] = new String[0];
			}
		} 
		else if (strArr.length >= 0){
			if (isWithNullValue) {
				String[] tmpStrArr = new String[strArr.length + 1];
				tmpStrArr[0] = "";
				
				System.arraycopy(strArr, 0, tmpStrArr, 1, strArr.length);
				all[2] = tmpStrArr;
			} else {
				all[2] = strArr;
			}
		}
		dll_cyt_deinit();
		
		return all;
	}
	
	/**
	 * Passes 1 for isExternal and omits the blank leading entry in every row.
	 */
	public static String[][] getExternalCiphersAndHashsAndCryptos() {
	    return getCiphersAndHashsAndCryptos(1, false);
	}
	
	/**
	 * Prints the results of each lookup.
	 */
	public static void main(String[] args) {
		System.out.println(java.util.Arrays.deepToString(DrmanDLL.getCiphersAndHashsAndCryptos(2, false)));
		
		// Arrays.toString prints "null" if the native call returned null, because getCiphers()
		// performs no substitution.
		System.out.println(java.util.Arrays.toString(DrmanDLL.getCiphers()));
		// Reading length works even on a null native result, because getCiphers(int) swaps null
		// for an empty array.
		System.out.println(DrmanDLL.getCiphers(1).length);
		System.out.println(DrmanDLL.getExternalHashs(2).length);
		System.out.println(DrmanDLL.getExternalCryptos().length);
		for (String str : DrmanDLL.getCiphers(1)) {
		    System.out.println(str);
		}
	}
}
