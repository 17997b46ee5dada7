/*
 * Event holding one int type, set at construction and read-only afterwards.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActionDownload {
    private int type;

    public EventActionDownload(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
