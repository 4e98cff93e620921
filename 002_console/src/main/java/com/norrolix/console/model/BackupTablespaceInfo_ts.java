package com.norrolix.console.model;

import java.io.Serializable;

/**
 * One tablespace entry held in a BackupTablespaceInfo list. No setter checks its value, so int
 * fields stay 0 and String fields stay null until set, and a stored 0 cannot be told apart from an
 * unset field.
 */
public class BackupTablespaceInfo_ts implements Serializable {

    /**
     * 表空间ID号
     */
    private int             ts_id;

    /**
     * 表空间名字
     */
    private String          name;

    /**
     * 状态
     */
    private int             state;

    /**
     * 表空间cache属性
     */
    private String          cache;

    /**
     * 表空间内重复次数
     */
    private int             copy_num;

    /**
     * 表空间标记
     */
    private int             size_flag;

    /**
     * 表空间加密模式
     */
    private String          cipher_name;

    /**
     * 当前活跃节点ID
     */
    private int             opt_node;

    /**
     * @return the ts_id
     */
    public int getTs_id() {
        return ts_id;
    }

    /**
     * @param ts_id the ts_id to set
     */
    public void setTs_id(int ts_id) {
        this.ts_id = ts_id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return the cache
     */
    public String getCache() {
        return cache;
    }

    /**
     * @param cache the cache to set
     */
    public void setCache(String cache) {
        this.cache = cache;
    }

    /**
     * @return the copy_num
     */
    public int getCopy_num() {
        return copy_num;
    }

    /**
     * @param copy_num the copy_num to set
     */
    public void setCopy_num(int copy_num) {
        // No range check, so zero or negative counts are kept as given.
        this.copy_num = copy_num;
    }

    /**
     * @return the size_flag
     */
    public int getSize_flag() {
        return size_flag;
    }

    /**
     * @param size_flag the size_flag to set
     */
    public void setSize_flag(int size_flag) {
        this.size_flag = size_flag;
    }

    /**
     * @return the cipher_name
     */
    public String getCipher_name() {
        return cipher_name;
    }

    /**
     * @param cipher_name the cipher_name to set
     */
    public void setCipher_name(String cipher_name) {
        // May be null; the value is not checked against any list of modes.
        this.cipher_name = cipher_name;
    }

    /**
     * @return the opt_node
     */
    public int getOpt_node() {
        return opt_node;
    }

    /**
     * @param opt_node the opt_node to set
     */
    public void setOpt_node(int opt_node) {
        // Kept as given; nothing checks the ID against the nodes that exist.
        this.opt_node = opt_node;
    }
}
