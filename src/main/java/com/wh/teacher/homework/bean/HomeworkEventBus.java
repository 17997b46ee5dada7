package com.wh.teacher.homework.bean;

/**
 * Sticky event for the homework list; type 1 reloads it, data carries the server's reply text.
 */
public class HomeworkEventBus {
    private int type;
    private String data;

    public HomeworkEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
