/*
 * An immutable holder of one int type, set only by the constructor.
 */
package com.gardavio.eng100.ixritix.bean;

public class EventBusPay {
    private int type;

    public EventBusPay(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
