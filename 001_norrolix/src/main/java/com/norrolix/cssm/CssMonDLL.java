/*
 * Forwards calls to native monitor functions through one native handle held per instance. Every
 * public method passes the stored handle plus its own arguments to a private static native
 * counterpart and returns the result unchanged. cssm_init_handle has to run first, since the other
 * methods read the field it sets. The remaining calls cover environment setup and teardown, a
 * message wait-and-fetch cycle, lookups of groups, endpoints, configuration and master nodes, and
 * control actions that return int status codes.
 */
package com.norrolix.cssm;

import com.norrolix.JNIUtil;

public class CssMonDLL {

    /**
     * Zero means none allocated. Only cssm_init_handle assigns it, so the field keeps its value
     * after cssm_free_handle.
     */
    private long    handle = 0L;

    static {
            //再加载用户可能用到的库
            JNIUtil.loadLibrary("dmutl");
            JNIUtil.loadLibrary("dmelog");

            JNIUtil.loadLibrary("dmos");
            JNIUtil.loadLibrary("dmmem");
            JNIUtil.loadLibrary("dmcalc");
            JNIUtil.loadLibrary("dmcpr");
            JNIUtil.loadLibrary("dmstrt");
            JNIUtil.loadLibrary("dmcyt");
            JNIUtil.loadLibrary("dmcomm");
            JNIUtil.loadLibrary("dmdcr");
            JNIUtil.loadLibrary("dmcvt");

            JNIUtil.loadLibrary("dmmout");
            JNIUtil.loadLibrary("dmcfg");
            JNIUtil.loadLibrary("dmvtdsk");

            // Requested last, during the one-time class initialization that precedes the first
            // call to any native method here.
            JNIUtil.loadLibrary("dmcssmon");
        }

        private static native long cssm_alloc_handle();

        /**
         * Stores the result before testing it. Any nonzero value, negative included, counts as
         * success, while 0 leaves the field at 0 and returns false.
         */
        public boolean cssm_init_handle() {
            handle = cssm_alloc_handle();

            if (handle != 0) {
                return true;
            } else {
                return false;
            }
        }

        private static native CssMonMsg cssm_get_error_msg_by_code(long handle, int errCode);

        /**
         * errCode is forwarded unchanged together with the current handle, which is 0 if none was
         * allocated.
         */
        public CssMonMsg cssm_get_error_msg_by_code(int errCode) {
            CssMonMsg errMsg = cssm_get_error_msg_by_code(handle, errCode);

            return errMsg;
        }

        private static native int cssm_free_handle(long handle);

        /**
         * Returns the native status but leaves the field unchanged, so later calls on this
         * instance still pass the freed value unless cssm_init_handle runs again.
         */
        public int cssm_free_handle() {
            return cssm_free_handle(handle);
        }

        private static native int cssm_init(long handle, String iniPath, String logPath);

        /**
         * Returns the raw native status rather than a boolean, so callers compare it themselves,
         * and an int code fits cssm_get_error_msg_by_code.
         */
        public int cssm_init_env(String iniPath, String logPath) {
            return cssm_init(handle, iniPath, logPath);
        }

        private static native int cssm_deinit(long handle);

        public int cssm_deinit_env() {
            return cssm_deinit(handle);
        }

        private static native void cssm_msg_event_wait(long handle);

        /**
         * The message methods from here to cssm_msg_event_deinit take only the handle, so they
         * share whatever message state the native side keeps for it. None of them changes the Java
         * field.
         */
        public void cssm_msg_event_wait() {
            cssm_msg_event_wait(handle);
        }

        private static native CssMonMsg cssm_get_exec_msg(long handle);

        public CssMonMsg cssm_get_exec_msg() {
            return cssm_get_exec_msg(handle);
        }

        private static native boolean cssm_get_msg_exit_flag(long handle);

        public boolean cssm_get_msg_exit_flag() {
            return cssm_get_msg_exit_flag(handle);
        }

        private static native void cssm_set_msg_exit_event(long handle);

        public void cssm_set_msg_exit_event() {
            cssm_set_msg_exit_event(handle);
        }

        private static native void cssm_msg_event_deinit(long handle);

        public void cssm_msg_event_deinit() {

            cssm_msg_event_deinit(handle);
        }

        private static native CssMonMasterEpInfo cssm_get_master_css_info(long handle);

        /**
         * The css, asm and db master getters share one return type. Only the db form takes a group
         * name.
         */
        public CssMonMasterEpInfo cssm_get_master_css_info() {

            return cssm_get_master_css_info(handle);
        }

        private static native CssMonMasterEpInfo cssm_get_master_asm_info(long handle);

        public CssMonMasterEpInfo cssm_get_master_asm_info() {

            return cssm_get_master_asm_info(handle);
        }

        private static native CssMonMasterEpInfo cssm_get_master_db_info(long handle, String grpName);

        public CssMonMasterEpInfo cssm_get_master_db_info(String grpName) {

            return cssm_get_master_db_info(handle, grpName);
        }

        private static native boolean cssm_get_css_auto_flag(long handle, String cssSys);

        /**
         * cssSys is forwarded as given. cssm_get_css_auto_info takes the same argument but returns
         * a CssMonAutoInfo instead of a single flag.
         */
        public boolean cssm_get_css_auto_flag(String cssSys) {

            return cssm_get_css_auto_flag(handle, cssSys);
        }

        private static native CssMonGrpNameArray cssm_get_n_group(long handle);

        /**
         * This and the name lookups that follow pass grpName and epName strings unchanged. Nothing
         * here checks them for null or empty values before the native call.
         */
        public CssMonGrpNameArray cssm_get_n_group() {

            return cssm_get_n_group(handle);
        }

        private static native CssMonEpNameArray cssm_get_n_ep(long handle, String grpName);

        public CssMonEpNameArray cssm_get_n_ep(String grpName) {

            return cssm_get_n_ep(handle, grpName);
        }

        private static native CssMonGrpInfo cssm_get_group_info_by_name(long handle, String grpName);

        public CssMonGrpInfo cssm_get_group_info_by_name(String grpName) {

            return cssm_get_group_info_by_name(handle, grpName);
        }

        private static native CssMonEpInfo cssm_get_ep_info_by_name(long handle, String grpName, String epName);

        public CssMonEpInfo cssm_get_ep_info_by_name(String grpName, String epName) {

            return cssm_get_ep_info_by_name(handle, grpName, epName);
        }

        private static native CssMonHeaderConfigInfo cssm_get_header_config_info(long handle);

        public CssMonHeaderConfigInfo cssm_get_header_config_info() {

            return cssm_get_header_config_info(handle);
        }

        private static native CssMonGroupConfigInfo cssm_get_group_config_info(long handle, String dGrpName);

        public CssMonGroupConfigInfo cssm_get_group_config_info(String dGrpName) {

            return cssm_get_group_config_info(handle, dGrpName);
        }

        private static native CssMonEpConfigInfo cssm_get_ep_config_info(long handle, String grpName, String epName);

        public CssMonEpConfigInfo cssm_get_ep_config_info(String grpName, String epName) {

            return cssm_get_ep_config_info(handle, grpName, epName);
        }

        private static native CssMonitorInfo cssm_get_monitor_info(long handle);

        public CssMonitorInfo cssm_get_monitor_info() {

            return cssm_get_monitor_info(handle);
        }

        private static native int cssm_css_startup(long handle);

        /**
         * Control actions from here on return the native int status unchanged. Startup and stop
         * take no name, the endpoint actions take a grpName, and cssm_ep_halt also takes an
         * epName.
         */
        public int cssm_css_startup() {

            return cssm_css_startup(handle);
        }

        private static native int cssm_css_stop(long handle);

        public int cssm_css_stop() {

            return cssm_css_stop(handle);
        }

        private static native int cssm_open_force(long handle, String grpName);

        public int cssm_open_force(String grpName) {

            return cssm_open_force(handle, grpName);
        }

        private static native int cssm_ep_startup(long handle, String grpName);

        public int cssm_ep_startup(String grpName) {

            return cssm_ep_startup(handle, grpName);
        }

        private static native int cssm_ep_stop(long handle, String grpName);

        public int cssm_ep_stop(String grpName) {

            return cssm_ep_stop(handle, grpName);
        }

        private static native int cssm_ep_break(long handle, String grpName);

        public int cssm_ep_break(String grpName) {

            return cssm_ep_break(handle, grpName);
        }

        private static native int cssm_ep_recover(long handle, String grpName);

        public int cssm_ep_recover(String grpName) {

            return cssm_ep_recover(handle, grpName);
        }

        private static native int cssm_ep_halt(long handle, String grpName, String epName);

        public int cssm_ep_halt(String grpName, String epName) {

            return cssm_ep_halt(handle, grpName, epName);
        }

        private static native CssMonAutoInfo cssm_get_css_auto_info(long handle, String cssSys);

        public CssMonAutoInfo cssm_get_css_auto_info(String cssSys) {

            return cssm_get_css_auto_info(handle, cssSys);
        }

        private static native int cssm_set_group_auto_restart(long handle, String grpName,byte reBootType);

        /**
         * reBootType is a signed byte forwarded without range checks, so Java callers can express
         * only values from -128 to 127.
         */
        public int cssm_set_group_auto_restart(String grpName,byte reBootType) {

            return cssm_set_group_auto_restart(handle, grpName, reBootType);
        }

        private static native int cssm_extend_node(long handle);

        public int cssm_extend_node() { return cssm_extend_node(handle);}

        private static native int cssm_check_crash_over(long handle,String groupName);
        /**
         * groupName is forwarded unchanged, and the int result is the native status.
         */
        public int cssm_check_crash_over(String groupName) { return cssm_check_crash_over(handle,groupName);}

    }
