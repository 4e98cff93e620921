/*
 * Owns one native loader handle and wraps the native functions that work on it. The static
 * initializer loads the native libraries in a fixed order before any native method here is called,
 * and a few of the choices depend on the platform or a system property. The expected sequence is
 * allocInstance, then setAttribute, which is only allowed before initialization, then
 * initializeInstance. Binding and sending go through the _ex wrappers used by DataConvertor,
 * followed by batch or finish, then unitialize and free. The handle value -1 marks an instance
 * that has not been allocated or has already been freed.
 */
package com.norrolix.floader;

import com.norrolix.JNIUtil;

public class Instance {
    /**
     * Starts at -1 and is set from the native allocator. free resets it to -1, and getSendRows and
     * free test only for that value.
     */
    private long handle;
    /**
     * Set only by a successful initializeInstance. It blocks setAttribute and lets unitialize
     * proceed, and nothing here resets it to false.
     */
    private boolean initialized;
    private boolean finished;
    public static final int OS_WINDOWS = 1;
    public static final int OS_OTHER = 2;

    static {
        // SSL库
        JNIUtil.loadSSLLibrary();

        // dmutl
        JNIUtil.loadLibrary("dmutl");

        // dmelog
        JNIUtil.loadLibrary("dmelog");

        // dmos
        JNIUtil.loadLibrary("dmos");

        // dmmem
        JNIUtil.loadLibrary("dmmem");

        // dmcalc
        JNIUtil.loadLibrary("dmcalc");

        // dmstrt
        JNIUtil.loadLibrary("dmstrt");

        // dmcpr
        JNIUtil.loadLibrary("dmcpr");

        // dmcvt
        JNIUtil.loadLibrary("dmcvt");

        // dmdcr
        JNIUtil.loadLibrary("dmdcr");

        // dmcyt
        JNIUtil.loadLibrary("dmcyt");

        // dmcomm
        JNIUtil.loadLibrary("dmcomm");

        // dmmout
        JNIUtil.loadLibrary("dmmout");

        // dmcfg
        JNIUtil.loadLibrary("dmcfg");

        // dmuthr
        JNIUtil.loadLibrary("dmuthr");

        // dmsys
        JNIUtil.loadLibrary("dmsys");

        // dmfil
        JNIUtil.loadLibrary("dmfil");

        // dmtimer
        JNIUtil.loadLibrary("dmtimer");

        // zlib或者z
        if (JNIUtil.getOS() == 1) {
            JNIUtil.loadLibrary("zlib");
        } else {
            JNIUtil.loadLibrary("z");
        }

        // dmdta
        JNIUtil.loadLibrary("dmdta");

        // dmmal
        JNIUtil.loadLibrary("dmmal");

        // dmrarch
        JNIUtil.loadLibrary("dmrarch");

        // dmrlog
        JNIUtil.loadLibrary("dmrlog");

        // dmsbtree
        JNIUtil.loadLibrary("dmsbtree");

        // dmknl
        JNIUtil.loadLibrary("dmknl");

        // dmstg
        JNIUtil.loadLibrary("dmstg");

        // dmnsort
        JNIUtil.loadLibrary("dmnsort");

        // dmckpt
        JNIUtil.loadLibrary("dmckpt");

        // dmbtr
        JNIUtil.loadLibrary("dmbtr");

        // dmblb
        JNIUtil.loadLibrary("dmblb");

        // dmlic
        JNIUtil.loadLibrary("dmlic");

        // dmlnk
        JNIUtil.loadLibrary("dmlnk");

        // dmregex
        JNIUtil.loadLibrary("dmregex");

        // dmclientlex
        JNIUtil.loadLibrary("dmclientlex");

        // dmobsv
        if (Boolean.parseBoolean(System.getProperty("DM_BAO_MI_KE_JI", "false"))) {
            // Boolean.parseBoolean treats only a case-insensitive "true" as true, so with the
            // default "false" this library is skipped.
            JNIUtil.loadLibrary("dmobsv");
        }

        // dmcrypt
        JNIUtil.loadLibrary("dmcrypt");

        // dmdct
        JNIUtil.loadLibrary("dmdct");

        // dmbcast
        JNIUtil.loadLibrary("dmbcast");

        // dmmsg
        JNIUtil.loadLibrary("dmmsg");

        // dmdpi
        JNIUtil.loadLibrary("dmdpi");

        // dmfldr_comm
        JNIUtil.loadLibrary("dmfldr_comm");

        // dmfldr or dmfldr_dll
        if (Instance.getOS() == OS_WINDOWS) {
            // This check uses the class's own getOS, which reads os.name, while the zlib choice
            // above uses JNIUtil.getOS.
            JNIUtil.loadLibrary("dmfldr_dll");
        } else {
            JNIUtil.loadLibrary("dmfldr");
        }

        // dmfldr_dll_java
        JNIUtil.loadLibrary("dmfldr_dll_java");
    }

    /**
     * Every native method except this allocator takes the instance handle as its first argument.
     */
    private static native long fldr_Alloc_Instance();

    private static native boolean fldr_Set_Attribute(long handle, int attr_id, String value);

    private static native String fldr_Get_Attribute(long handle, int attr_id);

    private static native boolean fldr_Initialize_Instance(long handle,
            String server, String user, String pwd, String table);

    private static native boolean fldr_Send_Rows(long handle, long rows,
            int threadNum, int SeqNo);

    private static native boolean fldr_Bind_Columns(long handle, int colPos,
            int type, String datefmt, Object data, int maxsize, int[] ind_size,
            int threadNum);

    private static native boolean fldr_Bind_Columns_Direct(long handle,
            int colPos, int type, String datefmt, Object data, int maxsize,
            int[] ind_size, int threadNum);

    private static native long fldr_Batch(long handle);

    private static native boolean fldr_Finish_Inner(long handle);

    private static native boolean fldr_Unitialize_Inner(long handle);

    private static native void fldr_Free_Instance(long handle);

    private static native String fldr_Get_ErrorMsg(long handle);

    private static native long fldr_Set_Control(long handle, String ctrl);

    private static native long fldr_Get_Sendrows(long handle);

    public Instance() {
        this.handle = -1;
        this.initialized = false;
        this.finished = false;
    }

    /**
     * Returns false when the allocator yields 0. The field keeps the returned value in both cases.
     */
    public boolean allocInstance() {
        handle = fldr_Alloc_Instance();

        if (handle == 0) {
            return false;
        } else {
            this.finished = false;
            return true;
        }
    }

    /**
     * A failed call leaves both flags unchanged, so attributes can still be set before the next
     * attempt.
     */
    public boolean initializeInstance(String server, String user, String pwd,
            String table) {
        boolean success = false;
        success = fldr_Initialize_Instance(handle, server, user, pwd, table);
        if (success) {
            this.initialized = true;
            this.finished = false;
        }
        return success;
    }

    /**
     * Before any native call, this returns false after initialization, for a null or empty value,
     * and for attribute ids 12, 13 and 14. Any other id goes to the native call and its result is
     * returned. Example: setAttribute(5, "x") reaches the native call before initialization, but
     * returns false without calling once initialized.
     */
    public boolean setAttribute(int attr_id, String value) {
        if (this.initialized) {
            return false;
        }

        if (value == null || value.length() == 0) {
            return false;
        } else {
            if (attr_id == 12
                    || attr_id == 13
                    || attr_id == 14) {
                return false;
            }

            if (value.isEmpty()) {
                return false;
            }

            boolean result = fldr_Set_Attribute(handle, attr_id, value);
            return result;
        }
    }

    public String getAttribute(int attr_id) {
        String value = fldr_Get_Attribute(handle, attr_id);
        return value;
    }

    public boolean fldr_Bind_Columns_ex(int colPos, int type, String datefmt,
            Object data, int maxsize, int[] ind_size, int threadNum) {
        return fldr_Bind_Columns(handle, colPos, type, datefmt, data, maxsize,
                ind_size, threadNum);
    }

    public boolean fldr_Bind_Columns_Direct_ex(int colPos, int type,
            String datefmt, Object data, int maxsize, int[] ind_size,
            int threadNum) {
        return fldr_Bind_Columns_Direct(handle, colPos, type, datefmt, data,
                maxsize, ind_size, threadNum);
    }

    public boolean fldr_Send_Rows_ex(long rows, int threadNum, int SeqNo) {
        return fldr_Send_Rows(handle, rows, threadNum, SeqNo);
    }

    public long setControl(String ctrl) {
        return fldr_Set_Control(handle, ctrl);
    }

    /**
     * Returns 0 without a native call while no handle is held.
     */
    public long getSendRows() {
        if (handle != -1) {
            return fldr_Get_Sendrows(handle);
        }
        return 0;
    }

    public long batch() {
        long rows = fldr_Batch(handle);
        return rows;
    }

    public boolean finish() {
        boolean success = fldr_Finish_Inner(handle);
        return success;
    }

    /**
     * Returns false without calling native code if initializeInstance never succeeded. After a
     * call, initialized stays true.
     */
    public boolean unitialize() {
        if (!initialized) {
            return false;
        }
        boolean success = fldr_Unitialize_Inner(handle);
        return success;
    }

    /**
     * A second call does nothing, because the handle has already been reset to -1.
     */
    public void free() {
        if (handle != -1) {
            fldr_Free_Instance(handle);
            handle = -1;
        }
    }

    public String getErrorMsg() {
        String error = fldr_Get_ErrorMsg(handle);
        return error;
    }

    public static void main(String[] args) {
        Instance instance = new Instance();
        instance.allocInstance();
    }

    /**
     * The match is case-sensitive: an os.name starting with "Win" gives OS_WINDOWS, and every
     * other value gives OS_OTHER.
     */
    private static int getOS() {
        String osname = System.getProperty("os.name");
        if (osname.startsWith("Win")) {
            return OS_WINDOWS;
        } else {
            return OS_OTHER;
        }
    }
}
