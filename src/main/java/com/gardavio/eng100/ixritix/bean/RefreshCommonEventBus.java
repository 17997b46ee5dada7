/*
 * A single read-only int type, given at construction.
 */
package com.gardavio.eng100.ixritix.bean;

public class RefreshCommonEventBus {
    private int type;

    public RefreshCommonEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
