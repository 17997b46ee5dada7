/*
 * Carries one int type that cannot change after construction.
 */
package com.gardavio.eng100.ixritix.bean;

public class RefreshBookEventBus {
    private int type;

    public RefreshBookEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
