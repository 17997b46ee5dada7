/*
 * Pairs a file name with its last sync time and a sync value, all held as strings behind plain
 * getters and setters.
 */
package com.gardavio.eng100.word.bean;

//用户记录同步时间
public class SyncRecord {

    private String FileName;
    private String lastSyncTime;
    /**
     * Held as a String, not a boolean.
     */
    private String sync;

    public String getFileName() {
        return FileName;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public String getSync() {
        return sync;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }
}
