/*
 * Exposes the MPP monitor library as an object that owns one native handle. mmon_init_handle
 * stores the handle returned by the native allocator, and each public method passes it as the
 * first argument of the private static native of the same name. Unlike the data watch wrapper,
 * names, paths and credentials travel as byte arrays with explicit lengths, so the caller chooses
 * the encoding and states how many bytes count. mmon_init_handle and mmon_init_env turn their
 * results into booleans; every other int-returning method passes the native code through
 * unchanged.
 */
package com.norrolix.console.mppmon;

import com.norrolix.JNIUtil;

/**
 * Holds one native MPP monitor handle. Every public method passes the stored handle to a static
 * native, so call mmon_init_handle first.
 */
public class MppMonDLL {
	static {
		// The list matches DwMonV3DLL's up to dmmsg and differs only in the last library. Since
		// JNIUtil records each loaded name, the libraries the two wrappers share are loaded only
		// once when both classes are used.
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
		JNIUtil.loadLibrary("dmmsg");
		JNIUtil.loadLibrary("dmmppmon");
	}

	/**
	 * 0 until mmon_init_handle succeeds.
	 */
	private long handle = 0;

	private static native long mmon_alloc_handle();

	/**
	 * false when the native allocation yields 0.
	 */
	public boolean mmon_init_handle() {
		// A result of 0 is reported as false and is still stored, which is the same as the field's
		// initial value.
		handle = mmon_alloc_handle();
		return handle != 0;
	}

	private static native int mmon_init(long handle, byte[] ini_path, int ini_path_len, byte[] log_path, int log_path_len);

	/**
	 * true only when the native call returns 0.
	 */
	public boolean mmon_init_env(byte[] ini_path, int ini_path_len, byte[] log_path, int log_path_len) {
		// Example: a native result of 0 gives true; any other value, negative or positive, gives
		// false, and the caller never sees the code itself.
		return mmon_init(handle, ini_path, ini_path_len, log_path, log_path_len) == 0;
	}

	private static native int mmon_free_handle(long handle);

	public int mmon_free_handle() {
		return mmon_free_handle(handle);
	}

	private static native int mmon_deinit(long handle);

	public int mmon_deinit_env() {
		return mmon_deinit(handle);
	}

	private static native int mmon_login(long handle, byte[] user_name, int user_len, byte[] password, int pwd_len);

	/**
	 * The lengths are passed separately from the arrays, so a caller can pass a larger buffer and
	 * state how long the text in it is. This wrapper does not compare the lengths with the array
	 * sizes.
	 */
	public int mmon_login(byte[] user_name, int user_len, byte[] password, int pwd_len) {
		return mmon_login(handle, user_name, user_len, password, pwd_len);
	}

	private static native int mmon_logout(long handle);

	public int mmon_logout() {
		return mmon_logout(handle);
	}

	private static native void mmon_msg_event_wait(long handle);

	public void mmon_msg_event_wait() {
		mmon_msg_event_wait(handle);
	}

	private static native void mmon_msg_event_exit(long handle);

	public void mmon_msg_event_exit() {
		mmon_msg_event_exit(handle);
	}

	private static native int mmon_get_exec_msg(long handle, byte[] exec_msg, int len, MppMonValueData exec_msg_len, MppMonValueData get_flag);

	/**
	 * Copies the next message into exec_msg; the two out-parameters receive its length and
	 * whether more messages follow.
	 */
	public int mmon_get_exec_msg(byte[] exec_msg, int len, MppMonValueData exec_msg_len, MppMonValueData get_flag) {
		// len states how much of exec_msg the native side may use. A caller checks get_flag after
		// each call and calls again while it reports that more messages follow.
		return mmon_get_exec_msg(handle, exec_msg, len, exec_msg_len, get_flag);
	}

	private static native int mmon_get_group_num(long handle);

	public int mmon_get_group_num() {
		return mmon_get_group_num(handle);
	}

	private static native MppMonGroupInfo mmon_get_nth_group_info(long handle, int nth);

	/**
	 * nth is forwarded unchecked; any range check happens on the native side.
	 */
	public MppMonGroupInfo mmon_get_nth_group_info(int nth) {
		return mmon_get_nth_group_info(handle, nth);
	}

	private static native MppMonGroupInfo mmon_get_group_info_by_name(long handle, byte[] group_name, int len);

	public MppMonGroupInfo mmon_get_group_info_by_name(byte[] group_name, int len) {
		return mmon_get_group_info_by_name(handle, group_name, len);
	}

	private static native int mmon_get_mpp_site_num(long handle);

	public int mmon_get_mpp_site_num() {
		return mmon_get_mpp_site_num(handle);
	}

	private static native MppMonSiteInfo mmon_get_nth_mpp_site_info(long handle, int nth);

	public MppMonSiteInfo mmon_get_nth_mpp_site_info(int nth) {
		return mmon_get_nth_mpp_site_info(handle, nth);
	}

	private static native MppMonInstInfo mmon_get_nth_inst_info_by_group(long handle, byte[] group_name, int len, int nth);

	/**
	 * Combines a group name and an index; as with mmon_get_nth_group_info, nothing in Java checks
	 * nth against a count.
	 */
	public MppMonInstInfo mmon_get_nth_inst_info_by_group(byte[] group_name, int len, int nth) {
		return mmon_get_nth_inst_info_by_group(handle, group_name, len, nth);
	}

	private static native MppMonInstInfo mmon_get_primary_info_by_group(long handle, byte[] group_name, int len);

	public MppMonInstInfo mmon_get_primary_info_by_group(byte[] group_name, int len) {
		return mmon_get_primary_info_by_group(handle, group_name, len);
	}

	private static native MppMonInstInfo mmon_get_inst_info_by_name(long handle, byte[] group_name, int group_len, byte[] inst_name, int inst_len);

	public MppMonInstInfo mmon_get_inst_info_by_name(byte[] group_name, int group_len, byte[] inst_name, int inst_len) {
		return mmon_get_inst_info_by_name(handle, group_name, group_len, inst_name, inst_len);
	}

	private static native int mmon_get_choose_num_by_group(long handle, byte[] group_name, int len);

	public int mmon_get_choose_num_by_group(byte[] group_name, int len) {
		return mmon_get_choose_num_by_group(handle, group_name, len);
	}

	private static native int mmon_get_nth_choose_name_by_group(long handle, byte[] group_name, int len, int nth, byte[] name_buf);

	/**
	 * Copies the nth instance name that can be chosen in the group into name_buf.
	 */
	public int mmon_get_nth_choose_name_by_group(byte[] group_name, int len, int nth, byte[] name_buf) {
		// A length is passed for group_name but none for name_buf, so the caller decides the size
		// of name_buf.
		return mmon_get_nth_choose_name_by_group(handle, group_name, len, nth, name_buf);
	}

	private static native int mmon_check(long handle);

	public int mmon_check() {
		return mmon_check(handle);
	}

	private static native int mmon_degrade(long handle);

	public int mmon_degrade() {
		return mmon_degrade(handle);
	}

	private static native int mmon_upgrade(long handle);

	public int mmon_upgrade() {
		return mmon_upgrade(handle);
	}

	private static native int mmon_recover(long handle);

	public int mmon_recover() {
		return mmon_recover(handle);
	}

	private static native int mmon_startup_all(long handle);

	public int mmon_startup_all() {
		return mmon_startup_all(handle);
	}

	private static native int mmon_stop_all(long handle);

	public int mmon_stop_all() {
		return mmon_stop_all(handle);
	}

	/**
	 * The per-group forms below take only the group name bytes and their length. The _all forms
	 * take nothing but the handle, and each form maps to exactly one native call.
	 */
	private static native int mmon_startup_group(long handle, byte[] group_name, int len);

	public int mmon_startup_group(byte[] group_name, int len) {
		return mmon_startup_group(handle, group_name, len);
	}

	private static native int mmon_stop_group(long handle, byte[] group_name, int len);

	public int mmon_stop_group(byte[] group_name, int len) {
		return mmon_stop_group(handle, group_name, len);
	}

	private static native int mmon_inst_startup_group(long handle, byte[] group_name, int len);

	public int mmon_inst_startup_group(byte[] group_name, int len) {
		return mmon_inst_startup_group(handle, group_name, len);
	}

	private static native int mmon_inst_exit_group(long handle, byte[] group_name, int len);

	public int mmon_inst_exit_group(byte[] group_name, int len) {
		return mmon_inst_exit_group(handle, group_name, len);
	}

	private static native int mmon_inst_exit_all(long handle);

	public int mmon_inst_exit_all() {
		return mmon_inst_exit_all(handle);
	}

	private static native int mmon_open_primary_inst(long handle, byte[] group_name, int len);

	public int mmon_open_primary_inst(byte[] group_name, int len) {
		return mmon_open_primary_inst(handle, group_name, len);
	}

	private static native int mmon_switchover(long handle, byte[] group_name, int len);

	public int mmon_switchover(byte[] group_name, int len) {
		// Switchover, takeover and opening the primary work on a whole group, by group name alone,
		// unlike the data watch wrapper, which names the instance too.
		return mmon_switchover(handle, group_name, len);
	}

	private static native int mmon_takeover(long handle, byte[] group_name, int len);

	public int mmon_takeover(byte[] group_name, int len) {
		return mmon_takeover(handle, group_name, len);
	}
}
