package com.norrolix.dmasm;

import com.norrolix.JNIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * jni封装的dmasmapi_dll接口
 * 
 *&nbsp;&nbsp;目前实现的asm文件操作java接口：<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;1.asm_sys_init / asm_sys_deinit<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;2.asm_alloc_con / asm_free_con<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;3.asm_connect / asm_close_con<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;4.asm_get_n_group / asm_get_group_id_arr / asm_get_group_info_by_id<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;5.asm_get_disk_id_arr_by_group / asm_get_disk_info<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;6.asm_create_diskgroup / asm_drop_diskgroup_by_name / asm_add_disk_to_diskgroup<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;7.asm_file_create / asm_file_delete / asm_dir_delete<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;8.asm_file_extend / asm_file_trunc<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;9.asm_file_open / asm_file_close<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;10.asm_dir_create<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;11.asm_file_attributes_get / asm_dir_get_first / asm_dir_get_next<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;12.asm_file_copy<br>
 */
public class DmASMDLL {

    /**
     * The one connection handle used by every instance method. It stays 0 until asm_alloc_con
     * stores the native result, and it is always passed as the first native argument, so one
     * object drives one connection at a time.
     */
    private long handle = 0L;

    static {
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

        // dmcpr
        JNIUtil.loadLibrary("dmcpr");

        // dmstrt
        JNIUtil.loadLibrary("dmstrt");

        // dmcyt
        JNIUtil.loadLibrary("dmcyt");

        // dmcomm
        JNIUtil.loadLibrary("dmcomm");

        // dmdcr
        JNIUtil.loadLibrary("dmdcr");

        // dmcvt
        JNIUtil.loadLibrary("dmcvt");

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

        // dmdta
        JNIUtil.loadLibrary("dmdta");

        // zlib或者z
        if (JNIUtil.getOS() == 1) {
            // A JNIUtil.getOS() value of 1 loads the library named zlib, and any other value loads
            // z. This choice is separate from Instance.getOS, which decides the fldr library name.
            JNIUtil.loadLibrary("zlib");
        } else {
            JNIUtil.loadLibrary("z");
        }

        // dmmal
        JNIUtil.loadLibrary("dmmal");

        // dmshm
        JNIUtil.loadLibrary("dmshm");

        // dmvtdsk
        JNIUtil.loadLibrary("dmvtdsk");

        // dmtimer
        JNIUtil.loadLibrary("dmtimer");

        // dmrarch
        JNIUtil.loadLibrary("dmrarch");

        // dmrlog
        JNIUtil.loadLibrary("dmrlog");

        // dmasm
        JNIUtil.loadLibrary("dmasm");

        // dmasmapi
        JNIUtil.loadLibrary("dmasmapi");
    }

    // dmasmapi dll接口
    private static native long dmasm_sys_init();
    private static native void dmasm_sys_deinit();
    private static native long dmasm_alloc_con();
    /**
     * Every native call after dmasm_alloc_con takes the connection handle first, and file or
     * directory handles come after it.
     */
    private static native void dmasm_free_con(long handle);
    private static native long dmasm_connect(long handle ,String username ,String password ,String hostname ,int portnum);
    private static native void dmasm_close_con(long handle);
    private static native long dmasm_get_n_group(long handle);
    private static native int[] dmasm_get_group_id_arr(long handle);
    private static native ASMDiskGroup dmasm_get_group_info_by_id(long handle, int groupid);
    private static native int[] dmasm_get_disk_id_arr_by_group(long handle, int groupid, int disk_count);
    private static native ASMDisk dmasm_get_disk_info(long handle, int groupid, int diskid);
    private static native long dmasm_create_diskgroup(long handle, String name, String path);
    private static native long dmasm_drop_diskgroup_by_name(long handle, String name);
    private static native long dmasm_add_disk_to_diskgroup(long handle, String name, String disk_path);
    private static native long dmasm_file_create(long handle, boolean p_flag, String file_path, long filesize);
    private static native long dmasm_file_delete(long handle, String file_path);
    private static native long dmasm_dir_delete(long handle, String file_path);
    private static native long dmasm_file_trunc(long handle, long file_handle, long size);
    private static native long dmasm_file_extend(long handle, long file_handle, long offset, long size);
    private static native long dmasm_file_open(long handle, String filename);
    private static native void dmasm_file_close(long handle, long file_handle);
    private static native ASMFile dmasm_file_attributes_get(long handle, String filename);
    private static native ASMFile dmasm_dir_get_first(long handle, String path);
    private static native ASMFile dmasm_dir_get_next(long handle, long dir_handle, String path);
    private static native long dmasm_dir_create(long handle, boolean p_flag, String file_path);
    private static native long dmasm_file_copy(long handle, String source, String dest, boolean overWriteFlag);

    /**
     * asm文件接口-初始化asm_sys环境操作
     * 
     * @return 执行结果返回码
     */
    public long asm_sys_init() {
        return dmasm_sys_init();
    }

    /**
     * asm文件接口-结束asm_sys环境
     */
    public void asm_sys_deinit() {
        dmasm_sys_deinit();
    }

    /**
     * asm文件接口-初始化asm连接句柄
     * 
     * @return 连接句柄
     */
    public long asm_alloc_con() {
        // This overwrites the stored handle, so every later call on this object uses the newest
        // connection.
        handle = dmasm_alloc_con();
        return handle;
    }

    /**
     * asm文件接口-释放asm连接句柄
     */
    public void asm_free_con() {
        dmasm_free_con(handle);
    }

    /**
     * asm文件接口-连接asm服务
     * 
     * @param username          用户名
     * @param password          密码
     * @param hostname          主机名或ip地址
     * @param portnum           端口号
     * 
     * @return 连接结果返回码
     */
    public long asm_connect(String username ,String password ,String hostname ,int portnum) {
        // This uses whatever handle is stored at the time of the call, which is 0 if asm_alloc_con
        // has not run yet.
        return dmasm_connect(handle, username, password, hostname, portnum);
    }

    /**
     * asm文件接口-关闭asm连接
     */
    public void asm_close_con() {
        dmasm_close_con(handle);
    }

    /**
     * asm文件接口-获取asm 磁盘组数量
     * 
     * @return 磁盘组数量
     */
    public long asm_get_n_group() {
        return dmasm_get_n_group(handle);
    }

    /**
     * asm文件接口-获取asm 磁盘组id
     * 
     * @return 磁盘组id数组
     */
    public int[] asm_get_group_id_arr() {
        return dmasm_get_group_id_arr(handle);
    }

    /**
     * asm文件接口-根据磁盘组id获取磁盘组信息
     * 
     * @param groupid 磁盘组id
     * @return 磁盘组信息对象
     */
    public ASMDiskGroup asm_get_group_info_by_id(int groupid) {
        return dmasm_get_group_info_by_id(handle, groupid);
    }

    /**
     * asm文件接口-根据磁盘组id获取磁盘组下所有磁盘id
     * 
     * @param groupid 磁盘组id
     * @param disk_count 磁盘数量
     * @return 磁盘id数组
     */
    public int[] asm_get_disk_id_arr_by_group(int groupid, int disk_count) {
        return dmasm_get_disk_id_arr_by_group(handle, groupid, disk_count);
    }

    /**
     * asm文件接口-根据磁盘组id和磁盘id获取磁盘信息
     * 
     * @param groupid 磁盘组id
     * @param diskid 磁盘id
     * @return 磁盘信息对象
     */
    public ASMDisk asm_get_disk_info(int groupid, int diskid) {
        return dmasm_get_disk_info(handle, groupid, diskid);
    }

    /**
     * asm文件接口-创建磁盘组
     * 
     * @param name 磁盘组名字
     * @param path 磁盘设备路径
     * @return 创建结果返回码
     */
    public long asm_create_diskgroup(String name, String path) {
        return dmasm_create_diskgroup(handle, name, path);
    }

    /**
     * asm文件接口-删除磁盘组
     * 
     * @param name  磁盘组名字
     * @return 删除结果返回码
     */
    public long asm_drop_diskgroup_by_name(String name) {
        return dmasm_drop_diskgroup_by_name(handle, name);
    }

    /**
     * asm文件接口-为磁盘组添加磁盘
     * 
     * @param name  磁盘组名字 
     * @param disk_path  磁盘设备路径
     * @return 添加结果返回码
     */
    public long asm_add_disk_to_diskgroup(String name, String disk_path) {
        return dmasm_add_disk_to_diskgroup(handle, name, disk_path);
    }

    /**
     * asm文件接口-创建asm文件
     * 
     * @param p_flag 为真时完整创建文件目录
     * @param file_path 需要创建的文件名(带路径，例如：+DMLOG/log_c5.log)<br>
     *                  文件路径从“+”开始，以磁盘组名字开头
     * @param filesize 创建文件大小
     * @return 创建结果返回码
     */
    public long asm_file_create(boolean p_flag ,String file_path ,long filesize) {
        return dmasm_file_create(handle, p_flag, file_path, filesize);
    }

    /**
     * asm文件接口-删除asm文件
     * 
     * @param file_path 需要删除的具体文件路径
     * 
     * @return 删除结果返回码
     */
    public long asm_file_delete(String file_path) {
        return dmasm_file_delete(handle, file_path);
    }

    /**
     * asm文件接口-删除asm目录文件
     * 
     * @param file_path 需要删除的目录文件路径
     * 
     * @return 删除结果返回码
     */
    public long asm_dir_delete(String file_path) {
        return dmasm_dir_delete(handle, file_path);
    }

    /**
     * 对文件进行尾部截断
     * 
     * @param file_handle 文件句柄
     * @param size        文件新的大小
     * 
     * @return 执行结果返回码
     */
    public long asm_file_trunc(long file_handle ,long size) {
        return dmasm_file_trunc(handle, file_handle, size);
    }

    /**
     * asm文件接口-扩展asm文件(向后扩展大小)
     * 
     * @param file_handle 文件句柄
     * @param offset      偏移
     * @param size        扩展大小
     * 
     * @return 扩展结果返回码
     */
    public long asm_file_extend(long file_handle ,long offset ,long size) {
        return dmasm_file_extend(handle, file_handle, offset, size);
    }

    /**
     * asm文件接口-打开asm文件，获取文件句柄<br>
     * <p>
     * 建议打开文件之后，在不用文件句柄的时候，调用asm_file_close()接口释放句柄<br>
     * </p>
     * @param filename 文件路径从“+”开始，以磁盘组名字开头。
     * 
     * @return 文件句柄
     */
    public long asm_file_open(String filename) {
        // The returned file handle goes to asm_file_trunc, asm_file_extend and asm_file_close,
        // each time alongside the connection handle.
        return dmasm_file_open(handle, filename);
    }

    /**
     * asm文件接口-关闭asm文件句柄
     * 
     * @param file_handle 文件句柄
     */
    public void asm_file_close(long file_handle) {
        dmasm_file_close(handle, file_handle);
    }

    /**
     * asm文件接口-获取asm文件属性
     * 
     * @param filename 文件路径从“+”开始，以磁盘组名字开头
     * 
     * @return 文件对象
     */
    public ASMFile asm_file_attributes_get(String filename) {
        return dmasm_file_attributes_get(handle, filename);
    }

    /**
     * asm文件接口-获取ASM目录文件中的第一个文件
     * 
     * @param path 文件路径
     * @return 目录下第一个文件对象
     */
    public ASMFile asm_dir_get_first(String path) {
        return dmasm_dir_get_first(handle, path);
    }

    /**
     * asm文件接口-获取ASM目录文件中的下一个文件
     * 
     * @param dir_handle 目录句柄
     * @param path 文件路径
     * @return 目录下下一个文件对象
     */
    public ASMFile asm_dir_get_next(long dir_handle, String path) {
        // dir_handle is taken from the ASMFile returned by the previous first or next call;
        // getAsmFiles shows the chaining.
        return dmasm_dir_get_next(handle, dir_handle, path);
    }

    /**
     * asm目录文件接口-创建asm目录文件
     * 
     * @param p_flag      为真时完整创建文件目录
     * @param file_path 需要创建的文件
     * 
     * @return 创建结果返回码
     */
    public long asm_dir_create(boolean p_flag ,String file_path) {
        return dmasm_dir_create(handle, p_flag, file_path);
    }

    /**
     * asm文件接口-拷贝asm文件的内容到目标文件
     * 
     * @param source    源文件 
     * @param dest      目标文件
     * @param overWriteFlag 是否覆盖已存在的文件
     * 
     * @return asm错误码
     */
    public long asm_file_copy(String source ,String dest ,boolean overWriteFlag) {
        return dmasm_file_copy(handle, source, dest, overWriteFlag);
    }

    /**
     * 获取当前用户在asm中的根目录文件列表
     * 
     * @param   asm       DMASM_DLL对象
     * @return  ASM磁盘组列表
     */
    public static List<ASMDiskGroup> getRootDir(DmASMDLL asm) {
        // If the native id array is null, this returns a new empty ArrayList. Otherwise it returns
        // Arrays.asList over the group array, a fixed-size list on which add and remove throw
        // UnsupportedOperationException.
        int[] rets = null;
        ASMDiskGroup[] groups = null;
        rets = asm.asm_get_group_id_arr();
        if(rets != null) {
            groups = new ASMDiskGroup[rets.length];
            for(int i=0;i<rets.length;i++) {
                // This makes one native lookup per group id, and the list keeps the order of the
                // id array.
                groups[i] = asm.asm_get_group_info_by_id(rets[i]);
            }
        }
        if(groups == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(groups);
    }

    /**
     * 获取asm路径下的文件或目录列表
     * 
     * @param   path       asm文件路径
     * @return  asm文件或目录列表
     */
    public static List<ASMFile> getAsmFiles(DmASMDLL asm, String path) {
        // The path is first resolved through asm_file_attributes_get, and the listing uses the
        // name reported there rather than the path string passed in.
        List<ASMFile> file_list = new ArrayList();
        ASMFile file;
        ASMFile dirFile = asm.asm_file_attributes_get(path);
        // The loop stops at the first null. An empty directory gives an empty list, and each next
        // call is given the directory handle carried by the entry before it.
        for(file = asm.asm_dir_get_first(dirFile.getName()); file != null; file = asm.asm_dir_get_next(file.getDir_handle(), dirFile.getName())) {
            file_list.add(file);
        }
        return file_list;
    }

    /**
     * 测试
     */
    public static void main(String[] args) {
        String userName = "ASMSYS";
        String password = "<password>";
        String ip = System.getProperty("asm.host", "192.168.0.243");
        int port = Integer.getInteger("asm.port", 8351);
        DmASMDLL asm = new DmASMDLL();
        // The order is sys_init, then alloc_con, then connect, and each step relies on the one
        // before it. Return codes are not examined here.
        try {
            // 初始化asm
            asm.asm_sys_init();
            // 初始化asm连接句柄
            asm.asm_alloc_con();
            //连接asm
            asm.asm_connect(userName, password, ip, port);
            // 获取asm根目录列表
            List<ASMDiskGroup> group_list = getRootDir(asm);
            for(ASMDiskGroup group : group_list) {
                System.out.println(group);
                // 获取目录下的文件或目录信息
                List<ASMFile> file_list = getAsmFiles(asm, group.getGroupName());
                for(ASMFile file : file_list) {
                    System.out.println(" " + file);
                }
            }
        } finally {
            // The connection is closed before the environment is torn down. Anything thrown here
            // is discarded, so a cleanup exception does not replace one from the try block.
            try {
                //关闭连接句柄
                asm.asm_close_con();
                //释放连接句柄
                asm.asm_free_con();
                //关闭asm
                asm.asm_sys_deinit();
            } catch(Exception ex) {
            }
        }
    }

}
