package com.gardavio.eng100.base.bean;

/**
 * Asks the homework list to reload.
 */
public class RefreshHomeworkEvent {
    private int type;

    public RefreshHomeworkEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
