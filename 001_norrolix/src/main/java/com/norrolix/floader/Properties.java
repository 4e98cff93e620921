/*
 * Defines the integer attribute ids of the file loader, most of them for "key=value" style
 * settings and some, judging by their comments, for row counts. The ids run from 1 to 60 with
 * gaps: no constant here takes 7, 10, 18, 20, 21, 23 or 43 to 46. The class has no methods or
 * state, so any id passed where one of these is expected must match a value listed here exactly.
 */
package com.norrolix.floader;

public class Properties {
	//常用"key=value" 形式配置属性
	public static final int FLDR_ATTR_SERVER = 1;
    /**
     * The first four ids sit together with FLDR_ATTR_SERVER as 1 to 5; the next id after
     * FLDR_ATTR_TABLE skips 7.
     */
    public static final int FLDR_ATTR_UID = 2;
    public static final int FLDR_ATTR_PWD = 3;
    public static final int FLDR_ATTR_PORT = 4;
    /**
     * The id after 5 is 6, and 7 is skipped, so ids cannot be counted from their place in the
     * list.
     */
    public static final int FLDR_ATTR_TABLE= 5;
    //标识列加载标识
    public static final int FLDR_ATTR_SET_INDENTITY = 6;
    //数据是否已排序
    public static final int FLDR_ATTR_DATA_SORTED = 8;
    //建索引选项
    public static final int FLDR_ATTR_INDEX_OPTION = 9;
    //数据文件大小
    public static final int FLDR_ATTR_DATA_SIZE = 11;
    //插入行数
    public static final int FLDR_ATTR_INSERT_ROWS = 12;
    /**
     * Its value is 13, and FLDR_ATTR_ROWS_COMMIT is 29; the two names differ only in word order,
     * so check the number when choosing one.
     */
    public static final int FLDR_ATTR_COMMIT_ROWS = 13;
    //处理行数
    public static final int FLDR_ATTR_PROCESS_ROWS = 14;
    // 发送给每个节点的数据行数
    public static final int FLDR_ATTR_SEND_NODE_NUM = 15;
    //错误行数
    public static final int FLDR_ATTR_ERROR_ROWS = 16;
    //存储错误行的文件名
    public static final int FLDR_ATTR_BAD_FILE = 17;
    //数据文件字符集
    public static final int FLDR_ATTR_DATA_CHAR_SET = 19;
    //控制文件
    public static final int FLDR_ATTR_CTRL_FILE = 22;
    /**
     * 23 has no constant, so this id follows the control-file id 22 with a gap of two.
     */
    public static final int FLDR_ATTR_LOG_FILE = 24;
    //忽略数据行
    public static final int FLDR_ATTR_SKIP_ROWS = 25;
    //加载行数
    public static final int FLDR_ATTR_LOAD_ROWS = 26;
    //读取行数
    public static final int FLDR_ATTR_READ_ROWS = 27;
    /**
     * Value 28 follows FLDR_ATTR_READ_ROWS at 27 with no gap.
     */
    public static final int FLDR_ATTR_DIRECT_MODE = 28;
    //提交行数
    public static final int FLDR_ATTR_ROWS_COMMIT = 29;
    //批处理错误行数上限
    public static final int FLDR_ATTR_ERRORS_PERMIT = 30;
    //加载模式
    public static final int FLDR_ATTR_LOAD_MODE = 31;
    /**
     * Ids 28 to 42 run without gaps.
     */
    public static final int FLDR_ATTR_DISPLAY_LOG = 32;
    //MPP节点信息字符串
    public static final int FLDR_ATTR_MPP_NODES = 33;
    //MPP情况下初始加载的节点索引
    public static final int FLDR_ATTR_MPP_CLIENT = 34;
    //ssl密钥文件存储路径
    public static final int FLDR_ATTR_SSL_PATH = 35;
    //lob数据存储目录
    public static final int FLDR_ATTR_LOB_DIRECTORY = 36;
    //是否为mpp节点本地加载标识
    public static final int FLDR_ATTR_MPP_LOCAL_FLAG = 37;
    /**
     * Value 38, between FLDR_ATTR_MPP_LOCAL_FLAG at 37 and FLDR_ATTR_NULL_MODE at 39.
     */
    public static final int FLDR_ATTR_BUFFER_SIZE = 38;
    //空值判定标识
    public static final int FLDR_ATTR_NULL_MODE = 39;
    /**
     * Values 40 and 41 follow FLDR_ATTR_NULL_MODE at 39.
     */
    public static final int FLDR_ATTR_LOCAL_CODE = 40;
    public static final int FLDR_ATTR_SSL_PWD = 41;
    //task任务线程个数
    public static final int FLDR_ATTR_TASK_THREAD_NUM = 42;
    /**
     * The values jump from 42 to 47 here, since 43 to 46 have no constant.
     */
    public static final int FLDR_ATTR_SERVER_BLDR_NUM = 47;
    public static final int FLDR_ATTR_BDTA_SIZE = 48;
    public static final int FLDR_ATTR_COMMPRESS_FLAG = 49;
    public static final int FLDR_ATTR_BLOB_TYPE = 50;
    public static final int FLDR_ATTR_OCI_DIRECTORY = 51;
    public static final int FLDR_ATTR_ENABLE_CLASS_TYPE = 52;
    public static final int FLDR_ATTR_CONFLICT_FLAG = 53;
    public static final int FLDR_ATTR_LOB_FIL_NAME = 54;
    public static final int FLDR_ATTR_CLIENT_LOB = 55;
    public static final int FLDR_ATTR_FLUSH_FLAG = 56;
    public static final int FLDR_ATTR_UDPFLAG = 57;
    public static final int FLDR_ATTR_IGNORE_BATCH_ERRORS = 58;
    public static final int FLDR_ATTR_NULL_STR = 59;
    /**
     * The highest id defined is 60, and 47 to 60 run without gaps.
     */
    public static final int FLDR_ATTR_SINGLE_HLDR_HP = 60;
	
}
