package com.gardavio.eng100.base.bean.eventbus;

/**
 * Closes the pages that subscribe to it; type 1 = close.
 */
public class EventBusBack {
    private int type;

    public EventBusBack(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
