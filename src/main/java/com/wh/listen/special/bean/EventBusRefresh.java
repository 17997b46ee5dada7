package com.wh.listen.special.bean;

/** EventBus event that reloads the special lists: 1 = item tabs, 2 = unit list. */
public class EventBusRefresh {
    private final int type;

    public EventBusRefresh(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
