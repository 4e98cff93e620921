package com.norrolix.console.lic;

import com.norrolix.JNIUtil;

import java.nio.charset.Charset;

/**
 * Reads a licence file through the native licence reader.
 */
public class LicReadDll {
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
		JNIUtil.loadLibrary("dmlic");
		JNIUtil.loadLibrary("dmlicread");
	}

	/**
	 * Reads the licence file path[0..path_len) into the buffers. server_series, server_type and
	 * activated are the LicData objects whose field of that name the native side sets (activated
	 * also receives max_data_src_num). Returns 0 on success, a negative code otherwise.
	 */
	public static native int get_lic_info(byte[] path, int path_len, byte[] lic_version, byte[] series_no,
			LicData server_series, LicData server_type, byte[] server_ver, byte[] expiry_date,
			byte[] authorized_customer, byte[] authorized_user_number, byte[] concurrency_user_number,
			byte[] max_cpu_num, byte[] noactive_deadline, byte[] hardware_id, byte[] check_code,
			byte[] product_type, byte[] authorized_project, byte[] cpu_type, byte[] os_type,
			byte[] max_core_num, byte[] hardware_type, byte[] cluster_type, byte[] date,
			LicData activated, byte[] ssn, byte[] tnl, byte[] tsl);

	/**
	 * Fills data from the licence file at path. The path is encoded with the file-name encoding
	 * of the JVM, so the native side can open it.
	 */
	public static int getLicInfo(String path, LicData data) {
		byte[] pathBytes = path.getBytes(Charset.forName(System.getProperty("sun.jnu.encoding")));
		return get_lic_info(pathBytes, pathBytes.length, data.getLic_version(), data.getSeries_no(), data, data,
				data.getServer_ver(), data.getExpiry_date(), data.getAuthorized_customer(),
				data.getAuthorized_user_number(), data.getConcurrency_user_number(), data.getMax_cpu_num(),
				data.getNoactive_deadline(), data.getHardware_id(), data.getCheck_code(), data.getProduct_type(),
				data.getAuthorized_project(), data.getCpu_type(), data.getOs_type(), data.getMax_core_num(),
				data.getHardware_type(), data.getCluster_type(), data.getDate(), data, data.getSsn(),
				data.getTnl(), data.getTsl());
	}
}
