/*
 * Holds a single int status, set once by the constructor and only read afterwards.
 */
package com.gardavio.eng100.game.bean;

public class RefreshStageEventBus {
    private int status;

    public RefreshStageEventBus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
