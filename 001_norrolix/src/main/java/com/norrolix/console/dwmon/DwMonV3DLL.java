/*
 * Exposes the data watch monitor library to Java as an object that owns one native handle.
 * dwmon_init_handle asks the native side for a handle and keeps it in the handle field, and each
 * later public method passes that field as the first argument of a private static native of the
 * same name. All monitor state lives on the native side behind the handle; this class keeps only
 * the long that identifies it. Names and paths are passed as Java String objects, so conversion to
 * native text happens inside the native layer. Int results are returned unchanged, with no checks
 * in Java, and queries return objects or string arrays that the native side builds.
 */
package com.norrolix.console.dwmon;

import com.norrolix.JNIUtil;

/**
 * Holds one native data watch monitor handle (version 3 of the interface). Every public method
 * passes the stored handle to a static native, so call dwmon_init_handle first.
 */
public class DwMonV3DLL {
	static {
		// The static block runs once, when the class is first initialized, so every library listed
		// is loaded before any native method of this class can run. JNIUtil.loadLibrary skips
		// names it has already loaded for another wrapper, so the shared libraries at the top of
		// the list are loaded once even when several wrappers are used.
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
		JNIUtil.loadLibrary("dmdwmon");
	}

	/**
	 * 0 until dwmon_init_handle succeeds.
	 */
	private long handle = 0;

	/**
	 * Every native here is private and static and takes the handle explicitly; the public instance
	 * method of the same name supplies the field, so callers never handle the raw long.
	 */
	private static native long dwmon_alloc_handle();

	/**
	 * false when the native allocation yields 0.
	 */
	public boolean dwmon_init_handle() {
		// The result replaces any handle stored before. A result of 0 is stored as well, which
		// leaves the object as it was when created, where every other method passes 0.
		handle = dwmon_alloc_handle();
		return handle != 0;
	}

	private static native int dwmon_free_handle(long handle);

	public int dwmon_free_handle() {
		return dwmon_free_handle(handle);
	}

	private static native int dwmon_init(long handle, String ini_path, String log_path);

	/**
	 * Returns the native code; any value below 0 is a failure.
	 */
	public int dwmon_init_env(String ini_path, String log_path) {
		// Both paths reach the native side as Java strings. Null handling and encoding are left to
		// the native code, because this wrapper checks nothing.
		return dwmon_init(handle, ini_path, log_path);
	}

	private static native int dwmon_deinit(long handle);

	public int dwmon_deinit_env() {
		return dwmon_deinit(handle);
	}

	private static native int dwmon_login(long handle, String username, String password);

	public int dwmon_login(String username, String password) {
		// The credentials pass straight through in the call; this class has no field that would
		// keep them.
		return dwmon_login(handle, username, password);
	}

	private static native int dwmon_logout(long handle);

	public int dwmon_logout() {
		return dwmon_logout(handle);
	}

	private static native void dwmon_msg_event_wait(long handle);

	/**
	 * Void, like the other event calls below: the caller gets no status from this call itself.
	 */
	public void dwmon_msg_event_wait() {
		dwmon_msg_event_wait(handle);
	}

	private static native boolean dwmon_get_msg_exit_flag(long handle);

	/**
	 * Reads the flag from the native side on every call; nothing is cached in Java.
	 */
	public boolean dwmon_get_msg_exit_flag() {
		return dwmon_get_msg_exit_flag(handle);
	}

	private static native void dwmon_set_msg_exit_event(long handle);

	public void dwmon_set_msg_exit_event() {
		dwmon_set_msg_exit_event(handle);
	}

	private static native void dwmon_msg_event_deinit(long handle);

	public void dwmon_msg_event_deinit() {
		dwmon_msg_event_deinit(handle);
	}

	private static native DwMonMsg dwmon_get_exec_msg(long handle);

	/**
	 * The next pending message; its flag is 1 while more messages follow.
	 */
	public DwMonMsg dwmon_get_exec_msg() {
		// A caller reads messages by calling this repeatedly. Per DwMonMsg, a negative
		// getReturnCode means no message was taken, so a loop stops at the first result that is
		// negative or whose flag is not 1.
		return dwmon_get_exec_msg(handle);
	}

	private static native int dwmon_tip(long handle);

	public int dwmon_tip() {
		return dwmon_tip(handle);
	}

	private static native int dwmon_check_mppctl(long handle);

	public int dwmon_check_mppctl() {
		return dwmon_check_mppctl(handle);
	}

	private static native int dwmon_recover_mppctl(long handle);

	public int dwmon_recover_mppctl() {
		return dwmon_recover_mppctl(handle);
	}

	private static native int dwmon_get_dw_confirm(long handle);

	public int dwmon_get_dw_confirm() {
		return dwmon_get_dw_confirm(handle);
	}

	private static native int dwmon_set_cmd_execing(long handle);

	public int dwmon_set_cmd_execing() {
		return dwmon_set_cmd_execing(handle);
	}

	private static native int dwmon_reset_cmd_execing(long handle);

	public int dwmon_reset_cmd_execing() {
		return dwmon_reset_cmd_execing(handle);
	}

	private static native int dwmon_get_n_group(long handle);

	public int dwmon_get_n_group() {
		return dwmon_get_n_group(handle);
	}

	private static native DwMonGroupInfo dwmon_get_group_info(long handle, String group_name);

	/**
	 * The object comes from the native side as built, and this wrapper adds no null check, so the
	 * caller must handle whatever comes back for a group name the native side does not know.
	 */
	public DwMonGroupInfo dwmon_get_group_info(String group_name) {
		return dwmon_get_group_info(handle, group_name);
	}

	private static native DwMonInstInfo dwmon_get_nth_inst_info(long handle, String group_name, int nth);

	public DwMonInstInfo dwmon_get_nth_inst_info(String group_name, int nth) {
		// nth selects an instance within the named group. Its base and range are checked only by
		// the native side, because this wrapper forwards it as given.
		return dwmon_get_nth_inst_info(handle, group_name, nth);
	}

	private static native DwMonInstInfo dwmon_get_inst_info_by_name(long handle, String group_name, String inst_name);

	public DwMonInstInfo dwmon_get_inst_info_by_name(String group_name, String inst_name) {
		return dwmon_get_inst_info_by_name(handle, group_name, inst_name);
	}

	private static native DwMonArchInfo dwmon_get_inst_arch_info(long handle, String group_name, String inst_name);

	public DwMonArchInfo dwmon_get_inst_arch_info(String group_name, String inst_name) {
		return dwmon_get_inst_arch_info(handle, group_name, inst_name);
	}

	private static native DwMonMonitorInfo dwmon_get_monitor_info(long handle, String group_name, String inst_name);

	public DwMonMonitorInfo dwmon_get_monitor_info(String group_name, String inst_name) {
		return dwmon_get_monitor_info(handle, group_name, inst_name);
	}

	private static native DwMonMppSiteInfo dwmon_get_mpp_site_info(long handle);

	public DwMonMppSiteInfo dwmon_get_mpp_site_info() {
		return dwmon_get_mpp_site_info(handle);
	}

	private static native DwMonWatchCtlInfo dwmon_get_watch_ctl_info(long handle, String group_name, String inst_name);

	public DwMonWatchCtlInfo dwmon_get_watch_ctl_info(String group_name, String inst_name) {
		return dwmon_get_watch_ctl_info(handle, group_name, inst_name);
	}

	private static native DwMonWatchCtlItem dwmon_get_nth_watch_ctl_item(long handle, String group_name, String inst_name, int nth);

	public DwMonWatchCtlItem dwmon_get_nth_watch_ctl_item(String group_name, String inst_name, int nth) {
		// Forwards in the same way as dwmon_get_nth_inst_info, with nth selecting a watch control
		// item of one instance of the group.
		return dwmon_get_nth_watch_ctl_item(handle, group_name, inst_name, nth);
	}

	private static native String[] dwmon_get_split_sub_group_inst(long handle, String group_name, String inst_name);

	public String[] dwmon_get_split_sub_group_inst(String group_name, String inst_name) {
		return dwmon_get_split_sub_group_inst(handle, group_name, inst_name);
	}

	private static native String[] dwmon_get_switchover_standby(long handle, String group_name);

	public String[] dwmon_get_switchover_standby(String group_name) {
		return dwmon_get_switchover_standby(handle, group_name);
	}

	private static native String[] dwmon_get_takeover_standby(long handle, String group_name, boolean force);

	public String[] dwmon_get_takeover_standby(String group_name, boolean force) {
		// Here force travels as a boolean argument. The takeover itself instead has two methods,
		// dwmon_takeover and dwmon_takeover_force, which call different natives.
		return dwmon_get_takeover_standby(handle, group_name, force);
	}

	private static native String dwmon_get_log_path(long handle);

	public String dwmon_get_log_path() {
		return dwmon_get_log_path(handle);
	}

	private static native int dwmon_get_show_interval(long handle);

	public int dwmon_get_show_interval() {
		return dwmon_get_show_interval(handle);
	}

	/**
	 * Each interval and log setting has a getter that returns the current value and a setter that
	 * returns the native status code. Java neither validates nor keeps the value, so a read after
	 * a set goes back to the native side.
	 */
	private static native int dwmon_set_show_interval(long handle, int show_interval);

	public int dwmon_set_show_interval(int show_interval) {
		return dwmon_set_show_interval(handle, show_interval);
	}

	private static native int dwmon_get_log_interval(long handle);

	public int dwmon_get_log_interval() {
		return dwmon_get_log_interval(handle);
	}

	private static native int dwmon_set_log_interval(long handle, int log_interval);

	public int dwmon_set_log_interval(int log_interval) {
		return dwmon_set_log_interval(handle, log_interval);
	}

	private static native int dwmon_get_log_file_size(long handle);

	public int dwmon_get_log_file_size() {
		return dwmon_get_log_file_size(handle);
	}

	private static native int dwmon_set_log_file_size(long handle, int log_file_size);

	public int dwmon_set_log_file_size(int log_file_size) {
		return dwmon_set_log_file_size(handle, log_file_size);
	}

	private static native int dwmon_get_log_space_limit(long handle);

	public int dwmon_get_log_space_limit() {
		return dwmon_get_log_space_limit(handle);
	}

	private static native int dwmon_set_log_space_limit(long handle, int log_space_limit);

	public int dwmon_set_log_space_limit(int log_space_limit) {
		return dwmon_set_log_space_limit(handle, log_space_limit);
	}

	private static native int dwmon_startup_watch(long handle, String group_name);

	public int dwmon_startup_watch(String group_name) {
		return dwmon_startup_watch(handle, group_name);
	}

	/**
	 * The _all forms call their own natives. No Java loop runs over the groups, so their results
	 * are single native codes.
	 */
	private static native int dwmon_startup_watch_all(long handle);

	public int dwmon_startup_watch_all() {
		return dwmon_startup_watch_all(handle);
	}

	private static native int dwmon_stop_watch(long handle, String group_name);

	public int dwmon_stop_watch(String group_name) {
		return dwmon_stop_watch(handle, group_name);
	}

	private static native int dwmon_stop_watch_all(long handle);

	public int dwmon_stop_watch_all() {
		return dwmon_stop_watch_all(handle);
	}

	/**
	 * Starting and stopping an instance take only the instance name, unlike dwmon_open_instance,
	 * dwmon_switchover and the takeover calls, which also take the group name.
	 */
	private static native int dwmon_startup_instance(long handle, String inst_name);

	public int dwmon_startup_instance(String inst_name) {
		return dwmon_startup_instance(handle, inst_name);
	}

	private static native int dwmon_startup_instance_all(long handle);

	public int dwmon_startup_instance_all() {
		return dwmon_startup_instance_all(handle);
	}

	private static native int dwmon_stop_instance(long handle, String inst_name);

	public int dwmon_stop_instance(String inst_name) {
		return dwmon_stop_instance(handle, inst_name);
	}

	private static native int dwmon_stop_instance_all(long handle);

	public int dwmon_stop_instance_all() {
		return dwmon_stop_instance_all(handle);
	}

	private static native int dwmon_open_instance(long handle, String group_name, String inst_name);

	public int dwmon_open_instance(String group_name, String inst_name) {
		return dwmon_open_instance(handle, group_name, inst_name);
	}

	private static native int dwmon_switchover(long handle, String group_name, String inst_name);

	public int dwmon_switchover(String group_name, String inst_name) {
		return dwmon_switchover(handle, group_name, inst_name);
	}

	private static native int dwmon_takeover(long handle, String group_name, String inst_name);

	public int dwmon_takeover(String group_name, String inst_name) {
		return dwmon_takeover(handle, group_name, inst_name);
	}

	private static native int dwmon_takeover_force(long handle, String group_name, String inst_name);

	/**
	 * Takes the same arguments as dwmon_takeover; only the native it calls differs.
	 */
	public int dwmon_takeover_force(String group_name, String inst_name) {
		return dwmon_takeover_force(handle, group_name, inst_name);
	}
}
