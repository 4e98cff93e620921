/*
 * Holds the buffers and values that LicReadDll.getLicInfo hands to the native licence reader. Each
 * byte array getter returns the field itself, not a copy, so the native side writes straight into
 * the arrays this object keeps, and the caller reads the text back from those same arrays
 * afterwards. The same object is also passed whole, so the native side can set its scalar fields.
 */
package com.norrolix.console.lic;

/**
 * The fields of a licence file, read by LicReadDll.get_lic_info. The text fields are fixed-size
 * buffers, zero-filled until the native side copies the licence text in. The object is also passed
 * as three out-parameters: the native side sets server_series, server_type, activated and
 * max_data_src_num on it.
 */
public class LicData {
	/**
	 * Buffer sizes range from 16 to 256 bytes. A new LicData starts with every buffer zero-filled,
	 * so reading a buffer before get_lic_info has filled it yields only zero bytes.
	 */
	private byte[] lic_version = new byte[16];
	private byte[] series_no = new byte[64];
	private byte[] server_ver = new byte[64];
	private byte[] expiry_date = new byte[32];
	private byte[] authorized_customer = new byte[256];
	private byte[] authorized_user_number = new byte[16];
	private byte[] concurrency_user_number = new byte[16];
	private byte[] max_cpu_num = new byte[16];
	private byte[] noactive_deadline = new byte[32];
	private byte[] hardware_id = new byte[256];
	private byte[] check_code = new byte[256];
	private byte[] product_type = new byte[64];
	private byte[] authorized_project = new byte[256];
	private byte[] cpu_type = new byte[16];
	private byte[] os_type = new byte[16];
	private byte[] max_core_num = new byte[16];
	private byte[] hardware_type = new byte[16];
	private byte[] cluster_type = new byte[16];
	private byte[] date = new byte[32];
	/**
	 * getLicInfo does not pass this buffer to get_lic_info on its own; the native side reaches it
	 * only through the LicData object passed whole.
	 */
	private byte[] max_data_src_num = new byte[16];
	private byte[] ssn = new byte[256];
	private byte[] tnl = new byte[256];
	private byte[] tsl = new byte[256];
	/**
	 * These three fields have getters only. They keep 0, 0 and false until the native side sets
	 * them on the object passed as an out-parameter.
	 */
	private int server_series;
	private int server_type;
	private boolean activated;

	public byte[] getLic_version() {
		return lic_version;
	}

	public byte[] getSeries_no() {
		return series_no;
	}

	public byte[] getServer_ver() {
		return server_ver;
	}

	public byte[] getExpiry_date() {
		return expiry_date;
	}

	public byte[] getAuthorized_customer() {
		return authorized_customer;
	}

	public byte[] getAuthorized_user_number() {
		return authorized_user_number;
	}

	public byte[] getConcurrency_user_number() {
		return concurrency_user_number;
	}

	public byte[] getMax_cpu_num() {
		return max_cpu_num;
	}

	public byte[] getNoactive_deadline() {
		return noactive_deadline;
	}

	public byte[] getHardware_id() {
		return hardware_id;
	}

	public byte[] getCheck_code() {
		return check_code;
	}

	public byte[] getProduct_type() {
		return product_type;
	}

	public byte[] getAuthorized_project() {
		return authorized_project;
	}

	public byte[] getCpu_type() {
		return cpu_type;
	}

	public byte[] getOs_type() {
		return os_type;
	}

	public byte[] getMax_core_num() {
		return max_core_num;
	}

	public byte[] getHardware_type() {
		return hardware_type;
	}

	public byte[] getCluster_type() {
		return cluster_type;
	}

	public byte[] getDate() {
		return date;
	}

	public byte[] getMax_data_src_num() {
		return max_data_src_num;
	}

	public byte[] getSsn() {
		return ssn;
	}

	public byte[] getTnl() {
		return tnl;
	}

	public byte[] getTsl() {
		return tsl;
	}

	public int getServer_series() {
		return server_series;
	}

	public int getServer_type() {
		return server_type;
	}

	public boolean is_activated() {
		return activated;
	}
}
