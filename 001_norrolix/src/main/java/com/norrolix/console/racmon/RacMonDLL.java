/*
 * Wraps a native monitor handle. Each instance stores the handle it allocated and passes it to
 * private static native functions, so the public methods are thin per-instance forwards. Every
 * other call reads the stored field, so racm_init_handle has to succeed first; until then, calls
 * forward 0. The message, wait and exit-event methods take only the handle, so they act on
 * whatever message state the native side keeps for it.
 */
package com.norrolix.console.racmon;

import com.norrolix.JNIUtil;

public class RacMonDLL {

    /**
     * Zero means no handle. Only racm_init_handle sets it, only a successful racm_free_handle
     * resets it, and racm_env_is_init reads it.
     */
    private long   handle = 0;

    /**
     * Runs once per class rather than per instance, so all instances share the requested libraries
     * while each keeps its own handle.
     */
    static
    {
        //再加载用户可能用到的库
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
    }

    // dll函数接口部分
    private static native long racm_alloc_handle();

    /**
     * The handle is stored even when allocation fails. Only a strictly positive value counts as
     * success, so 0 or any negative value returns false.
     */
    public boolean racm_init_handle() {
        handle = racm_alloc_handle();
        if (handle > 0) {
            return true;
        }

        return false;
    }

    private static native int racm_init(long handle, String ini_path, String log_path);

    /**
     * Maps the native status to a boolean: 0 means success and any other code, negatives included,
     * means failure. The code itself is discarded.
     */
    public boolean racm_init_env(String ini_path, String log_path) {
        int code = racm_init(handle, ini_path, log_path);
        if (code != 0) {
            return false;
        }

        return true;
    }

    private static native int racm_free_handle(long handle);

    /**
     * Clears the field only on a 0 result. On any other code the old handle stays, the free can be
     * retried, and racm_env_is_init keeps returning true.
     */
    public int racm_free_handle() {
        int code = racm_free_handle(handle);
        if (code == 0) {
            handle = 0;
        }

        return code;
    }

    private static native int racm_deinit(long handle);

    /**
     * Leaves the handle field untouched, so racm_env_is_init still returns true after this.
     * Releasing the handle is left to racm_free_handle.
     */
    public int racm_deinit_env() {
        return racm_deinit(handle);
    }

    private static native RacMonSys racm_get_sys_info(long handle);

    public RacMonSys racm_get_sys_info() {
        return racm_get_sys_info(handle);
    }

    private static native int racm_get_ok_ep_arr(long handle, short[] okEpArr);

    public int racm_get_ok_ep_arr(short[] okEpArr) {
        return racm_get_ok_ep_arr(handle, okEpArr);
    }

    private static native RacMonEp racm_get_nth_ep_info(long handle, short nth);

    public RacMonEp racm_get_nth_ep_info(short nth) {
        return racm_get_nth_ep_info(handle, nth);
    }

    private static native RacMonWatch racm_get_nth_watch_info(long handle, short nth);

    public RacMonWatch racm_get_nth_watch_info(short nth) {
        return racm_get_nth_watch_info(handle, nth);
    }

    private static native int racm_ep_break(long handle, short epSharedSeqno);

    public int racm_ep_break(short epSharedSeqno) {
        return racm_ep_break(handle, epSharedSeqno);
    }

    private static native int racm_ep_recover(long handle, short epSharedSeqno);

    public int racm_ep_recover(short epSharedSeqno) {
        return racm_ep_recover(handle, epSharedSeqno);
    }

    private static native int racm_ep_exit(long handle);

    public int racm_ep_exit() {
        return racm_ep_exit(handle);
    }

    private static native int racm_set_auto_on(long handle);

    public int racm_set_auto_on() {
        return racm_set_auto_on(handle);
    }

    private static native int racm_set_auto_off(long handle);

    public int racm_set_auto_off() {
        return racm_set_auto_off(handle);
    }

    private static native int racm_ep_start_single(long handle, short epSharedSeqno);

    public int racm_ep_start_single(short epSharedSeqno) {
        return racm_ep_start_single(handle, epSharedSeqno);
    }

    private static native int racm_ep_start_all(long handle);

    public int racm_ep_start_all() {
        return racm_ep_start_all(handle);
    }

    /**
     * Besides the int status, this can report through the caller's msgBuf and the two
     * RacMonValueData objects, which the native side receives by reference. bufLen travels
     * separately from the array.
     */
    private static native int racm_get_exec_msg(long handle, byte[] msgBuf, int bufLen, RacMonValueData msgLenOut, RacMonValueData get_flag);

    public int racm_get_exec_msg(byte[] msgBuf, int bufLen, RacMonValueData msgLenOut, RacMonValueData get_flag) {
        return racm_get_exec_msg(handle, msgBuf, bufLen, msgLenOut, get_flag);
    }

    private static native void racm_msg_event_wait(long handle);

    public void racm_msg_event_wait() {
        racm_msg_event_wait(handle);
    }

    private static native void racm_msg_event_exit(long handle);

    public void racm_msg_event_exit() {
        racm_msg_event_exit(handle);
    }

    private static native void racm_set_exit_event(long handle);

    public void racm_set_exit_event() {
        racm_set_exit_event(handle);
    }

    private static native boolean racm_get_exit_flag(long handle);

    public boolean racm_get_exit_flag() {
        return racm_get_exit_flag(handle);
    }

    /**
     * Reports only whether a positive handle is held; it does not check that racm_init_env
     * succeeded.
     */
    public boolean racm_env_is_init() {
        if (handle > 0) {
            return true;
        }
        return false;
    }
}
