/*
 * Wraps a native monitor library behind one Java object holding an opaque native handle. The
 * static initializer loads the required native libraries in a fixed order, choosing a
 * platform-specific file name for the last one. Each public method forwards the stored handle to a
 * private static native method with the same name and returns its result unchanged, with two
 * exceptions: dmmon_init_handle and dmmon_init_env, which reduce the result to a boolean. The
 * handle is only set by dmmon_init_handle, so that call must come first. The string constants hold
 * the command texts that a console can recognize.
 */
package com.norrolix.console.dmmon;

import com.norrolix.JNIUtil;

public class DmMonDLL {
	static {
		JNIUtil.loadSSLLibrary();
		JNIUtil.loadLibrary("dmutl");
		JNIUtil.loadLibrary("dmelog");
		JNIUtil.loadLibrary("dmos");
		JNIUtil.loadLibrary("dmmem");
		JNIUtil.loadLibrary("dmstrt");
		JNIUtil.loadLibrary("dmcpr");
		JNIUtil.loadLibrary("dmcvt");
		JNIUtil.loadLibrary("dmdcr");
		JNIUtil.loadLibrary("dmcyt");
		
		JNIUtil.loadLibrary("dmcomm");
		JNIUtil.loadLibrary("dmmout");
		JNIUtil.loadLibrary("dmcalc");
		JNIUtil.loadLibrary("dmcfg");
		JNIUtil.loadLibrary("dmuthr");
		
		JNIUtil.loadLibrary("dmsys");
		JNIUtil.loadLibrary("dmmsg");
		
		// A getOS() value of 1 selects the "dmwmon_dll" file name; any other value loads "dmwmon".
		if (JNIUtil.getOS() == 1) {
			JNIUtil.loadLibrary("dmwmon_dll");
		} else {
			JNIUtil.loadLibrary("dmwmon");
		}
	}

	/**
	 * Stays 0 until dmmon_init_handle stores the native allocation result. dmmon_free_handle does
	 * not reset it, so after freeing, the field still holds the old value.
	 */
	private long handle = 0;

	/**
	 * Named int status value for comparing against the codes that the forwarding methods return.
	 */
	public static final int DMWMON_NOT_LOGIN = -5;
	
	public static final String DMWMON_COMMAND_LOGIN = "login";
	public static final String DMWMON_COMMAND_LOGOUT = "logout";

	public static final String DMWMON_COMMAND_STARTUP_ALL = "startup all";
	public static final String DMWMON_COMMAND_STOP_ALL = "stop all";
	/**
	 * The "inst_name" text is part of the constant itself; no substitution happens in this class.
	 */
	public static final String DMWMON_COMMAND_STARTUP_INST = "startup inst_name";
	public static final String DMWMON_COMMAND_STOP_INST = "stop inst_name";
		
	public static final String DMWMON_COMMAND_INST_STARTUP_ALL = "inst startup all";
	public static final String DMWMON_COMMAND_INST_EXIT_ALL = "inst exit all";
	public static final String DMWMON_COMMAND_INST_STARTUP_SINGLE = "inst startup inst_name";
	public static final String DMWMON_COMMAND_INST_EXIT_SINGLE = "inst exit inst_name";
	
	public static final String DMWMON_COMMAND_SWITCHOVER = "switchover";
	public static final String DMWMON_COMMAND_TAKEOVER = "takeover";
	public static final String DMWMON_COMMAND_OPEN_FORCE = "open force";
	
	public static final String DMWMON_COMMAND_HELP = "help";
	public static final String DMWMON_COMMAND_SHOW = "show";
	public static final String DMWMON_COMMAND_SHOW_ASYNC = "show async";
	public static final String DMWMON_COMMAND_SHOW_ALL = "show all";
	public static final String DMWMON_COMMAND_EXIT = "exit";
	public static final String DMWMON_COMMAND_INIT = "start";
	
	public static final String DMWMON_COMMAND_Q = "q";
	
	/**
	 * The constant includes the bracket and "n" notation literally, as it would appear in help
	 * text.
	 */
	public static final String DMWMON_COMMAND_SHOW_INTERVAL = "show i[nterval] n";
	
	private static native long dmmon_alloc_handle();

	/**
	 * A native result of 0 means allocation failed and yields false. The field is assigned before
	 * the check, so it holds 0 after a failure.
	 */
	public boolean dmmon_init_handle() {
		handle = dmmon_alloc_handle();
		if (handle == 0L) {
			return false;
		}

		return true;
	}

	private static native int dmmon_free_handle(long handle);

	/**
	 * Passes whatever handle is stored, including 0 if dmmon_init_handle never succeeded.
	 */
	public int dmmon_free_handle() {
		return dmmon_free_handle(handle);
	}

	private static native int dmmon_init(long handle, byte[] ini_path, int ini_path_len, byte[] log_path, int log_path_len);

	/**
	 * Only a native return of 0 counts as success; every other status collapses to false, so the
	 * specific code is not visible to the caller.
	 */
	public boolean dmmon_init_env(byte[] ini_path, int ini_path_len, byte[] log_path, int log_path_len) {
		if (dmmon_init(handle, ini_path, ini_path_len, log_path, log_path_len) == 0) {
			return true;
		}

		return false;
	}

	private static native int dmmon_deinit(long handle);

	/**
	 * Unlike dmmon_init_env, the raw native status is returned, so callers must interpret it
	 * themselves.
	 */
	public int dmmon_deinit_env() {
		return dmmon_deinit(handle);
	}

	private static native int dmmon_startup_all(long handle);

	/**
	 * Each command wrapper from here on returns the native int status unchanged, with no
	 * interpretation in Java.
	 */
	public int dmmon_startup_all() {
		return dmmon_startup_all(handle);
	}

	private static native int dmmon_stop_all(long handle);

	public int dmmon_stop_all() {
		return dmmon_stop_all(handle);
	}

	private static native int dmmon_switchover(long handle);

	public int dmmon_switchover() {
		return dmmon_switchover(handle);
	}

	private static native int dmmon_takeover(long handle);

	public int dmmon_takeover() {
		return dmmon_takeover(handle);
	}

	private static native int dmmon_open_force(long handle);

	public int dmmon_open_force() {
		return dmmon_open_force(handle);
	}

	private static native int dmmon_startup_single(long handle, byte[] inst_name, int len);

	/**
	 * The name bytes and their length are passed separately, so len may cover only part of the
	 * array.
	 */
	public int dmmon_startup_single(byte[] inst_name, int len) {
		return dmmon_startup_single(handle, inst_name, len);
	}

	private static native int dmmon_stop_single(long handle, byte[] inst_name, int len);

	public int dmmon_stop_single(byte[] inst_name, int len) {
		return dmmon_stop_single(handle, inst_name, len);
	}

	private static native int dmmon_inst_startup_all(long handle);

	public int dmmon_inst_startup_all() {
		return dmmon_inst_startup_all(handle);
	}

	private static native int dmmon_inst_exit_all(long handle);

	public int dmmon_inst_exit_all() {
		return dmmon_inst_exit_all(handle);
	}

	private static native int dmmon_inst_startup_single(long handle, byte[] inst_name, int len);

	public int dmmon_inst_startup_single(byte[] inst_name, int len) {
		return dmmon_inst_startup_single(handle, inst_name, len);
	}

	private static native int dmmon_inst_exit_single(long handle, byte[] inst_name, int len);

	public int dmmon_inst_exit_single(byte[] inst_name, int len) {
		return dmmon_inst_exit_single(handle, inst_name, len);
	}

	private static native int dmmon_login(long handle, byte[] user_name, int user_len, byte[] password, int pwd_len);

	/**
	 * The user name and password arrays are handed to native code as given, each with its own
	 * explicit length.
	 */
	public int dmmon_login(byte[] user_name, int user_len, byte[] password, int pwd_len) {
		return dmmon_login(handle, user_name, user_len, password, pwd_len);
	}

	private static native int dmmon_logout(long handle);

	public int dmmon_logout() {
		return dmmon_logout(handle);
	}

	private static native void dmmon_msg_event_wait(long handle);

	/**
	 * Returns nothing, so any outcome of the wait must be observed through other calls on this
	 * handle.
	 */
	public void dmmon_msg_event_wait() {
		dmmon_msg_event_wait(handle);
	}

	private static native void dmmon_msg_event_exit(long handle);

	public void dmmon_msg_event_exit() {
		dmmon_msg_event_exit(handle);
	}

	private static native int dmmon_get_exec_msg(long handle, byte[] exec_msg,
			int len, DmMonValueData exec_msg_len, DmMonValueData get_flag);

	/**
	 * The caller supplies the exec_msg buffer and its capacity len. Both DmMonValueData objects
	 * are handed to native code along with the buffer, and the int result is the native status.
	 */
	public int dmmon_get_exec_msg(byte[] exec_msg, int len,
			DmMonValueData exec_msg_len, DmMonValueData get_flag) {
		return dmmon_get_exec_msg(handle, exec_msg, len, exec_msg_len, get_flag);
	}

	private static native DmMonData dmmon_get_site_info_by_name(long handle, byte[] inst_name,
			int len);

	/**
	 * The DmMonData object is produced entirely by native code from the instance name bytes.
	 */
	public DmMonData dmmon_get_site_info_by_name(byte[] inst_name, int len) {
		return dmmon_get_site_info_by_name(handle, inst_name, len);
	}

	private static native DmMonGroup dmmon_get_group_info(long handle);

	public DmMonGroup dmmon_get_group_info() {
		return dmmon_get_group_info(handle);
	}

	private static native DmMonData dmmon_get_nth_async_info(long handle, int nth);

	/**
	 * nth is passed through to native code with no range check on the Java side.
	 */
	public DmMonData dmmon_get_nth_async_info(int nth) {
		return dmmon_get_nth_async_info(handle, nth);
	}

	private static native int dmmon_set_show_interval(long handle, int show_interval);

	/**
	 * The setters and getters from here on apply no Java-side validation; any range checks happen
	 * in native code, and the setters return its status.
	 */
	public int dmmon_set_show_interval(int show_interval) {
		return dmmon_set_show_interval(handle, show_interval);
	}

	private static native int dmmon_get_show_interval(long handle);

	public int dmmon_get_show_interval() {
		return dmmon_get_show_interval(handle);
	}

	private static native int dmmon_set_log_interval(long handle, int log_interval);

	public int dmmon_set_log_interval(int log_interval) {
		return dmmon_set_log_interval(handle, log_interval);
	}

	private static native int dmmon_get_log_interval(long handle);

	public int dmmon_get_log_interval() {
		return dmmon_get_log_interval(handle);
	}

	private static native int dmmon_set_log_file_size(long handle, int log_file_size);

	public int dmmon_set_log_file_size(int log_file_size) {
		return dmmon_set_log_file_size(handle, log_file_size);
	}

	private static native int dmmon_get_log_file_size(long handle);

	public int dmmon_get_log_file_size() {
		return dmmon_get_log_file_size(handle);
	}

	private static native int dmmon_set_log_space_limit(long handle, int log_space_limit);

	public int dmmon_set_log_space_limit(int log_space_limit) {
		return dmmon_set_log_space_limit(handle, log_space_limit);
	}

	private static native int dmmon_get_log_space_limit(long handle);

	public int dmmon_get_log_space_limit() {
		return dmmon_get_log_space_limit(handle);
	}
	
	private static native boolean dmmon_get_exit_flag(long handle);
	
	/**
	 * Boolean read straight from the native state for this handle.
	 */
	public boolean dmmon_get_exit_flag() {
		return dmmon_get_exit_flag(handle);
	}
	
	private static native void dmmon_set_exit_event(long handle);
	
	/**
	 * Returns nothing; the setting is observed through the native side, for example via
	 * dmmon_get_exit_flag if the native library links the two.
	 */
	public void dmmon_set_exit_event() {
		dmmon_set_exit_event(handle);
	}

	private static native int dmmon_get_confirm_value(long handle);
	
	/**
	 * Returns the native int value unchanged; its meaning is defined by the native library.
	 */
	public int dmmon_get_confirm_value() {
		return dmmon_get_confirm_value(handle);
	}
}
