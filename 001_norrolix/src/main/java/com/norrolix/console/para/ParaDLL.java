/*
 * Declares the native entry points for system initialization and for reading database-wide
 * settings such as page size, extent size, case sensitivity, character encoding and version. A
 * static initializer requests a fixed list of native libraries on the class's first use, before
 * any of these methods can run. Every method is static and keeps no state on the Java side.
 * Results come back as int or long values, through caller-supplied byte arrays, or through a
 * ParaData object.
 */
package com.norrolix.console.para;

import com.norrolix.JNIUtil;

public class ParaDLL {
    /**
     * Runs once, when the JVM initializes the class, and the calls execute strictly in the listed
     * order, so a library added here is requested only after every one above it.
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

        JNIUtil.loadLibrary("dmlic");
        JNIUtil.loadLibrary("dmuthr");

        // Any return value other than 1 takes the second branch.
        if(JNIUtil.getOS() == 1) //windows
            JNIUtil.loadLibrary("zlib"); //win
        else
            JNIUtil.loadLibrary("z");         //linux

        JNIUtil.loadLibrary("dmsys");
        JNIUtil.loadLibrary("dmfil");
        JNIUtil.loadLibrary("dmdta");
        JNIUtil.loadLibrary("dmmal");
        JNIUtil.loadLibrary("dmtimer");
        JNIUtil.loadLibrary("dmrarch");
        JNIUtil.loadLibrary("dmrlog");
        JNIUtil.loadLibrary("dmsbtree");
        JNIUtil.loadLibrary("dmknl");
        JNIUtil.loadLibrary("dmstg");
        JNIUtil.loadLibrary("dmshm");
        JNIUtil.loadLibrary("dmvtdsk");
        JNIUtil.loadLibrary("dmasm");
        JNIUtil.loadLibrary("dmasmapi");
        JNIUtil.loadLibrary("dmxmal");
        JNIUtil.loadLibrary("dmdfs");
        JNIUtil.loadLibrary("dmdfi");
        JNIUtil.loadLibrary("dmpara");
    }

    /* 系统初始化 */
    public static native int dll_sys_ini(byte[] ini_path, int ini_path_len,
                                         byte[] log_path, int log_path_len,
                                         byte[] err_buf, int err_buf_len);
    /* 初始化系统，ini文件名由dcr解析得到 */
    @Deprecated
    public static native int dll_sys_ini_with_dcr(byte[] dcr_path, int dcr_path_len,
                                                  byte[] log_path, int log_path_len);
    /* 返回系统页大小 */
    public static native int dll_get_page_size();
    /* 返回簇大小 */
    public static native int dll_get_extent_size();
    /* 返回大小写敏感 */
    public static native int dll_get_case_sensitive_flag();
    /* 返回字符编码方式 */
    public static native int dll_get_unicode_flag();
    /* bigint是否使用数值类型表示 */
    public static native int dll_get_dec_int64_flag();
    /* 策略开关 */
    public static native int dll_get_enable_policy();
    /* 获取数据库版本 */
    public static native void dll_get_global_version(ParaData para_data);
    /**
     * Unlike dll_get_global_version, which fills a ParaData argument, this returns the version
     * directly as a long.
     */
    public static native long dll_get_db_version();
}
