/*
 * Wraps one int type that is fixed when the object is created.
 */
package com.gardavio.eng100.ixritix.bean;

public class RefreshSampleEventBus {
    private int type;

    public RefreshSampleEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
