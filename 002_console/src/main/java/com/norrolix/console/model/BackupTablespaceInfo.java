/*
 * Serializable holder for a list of BackupTablespaceInfo_ts entries, which starts out empty.
 */
package com.norrolix.console.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BackupTablespaceInfo implements Serializable {
    /**
     * 表空的集合
     */
    private List<BackupTablespaceInfo_ts> tses = new ArrayList<BackupTablespaceInfo_ts>();

    /**
     * @return the tses
     */
    public List<BackupTablespaceInfo_ts> getTses() {
        // Returns the live list, not a copy, so changes made by the caller change this object.
        return tses;
    }

    /**
     * @param tses the tses to set
     */
    public void setTses(List<BackupTablespaceInfo_ts> tses) {
        // Stores the given reference as it is, including null.
        this.tses = tses;
    }



}
