/*
 * An immutable holder for one int status fixed at construction.
 */
package com.gardavio.eng100.game.bean;

public class GameStageEventBus {
    private int status;

    public GameStageEventBus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
