package com.wh.teacher.homework.bean;

/**
 * Sticky event sent when homework has been assigned; type 1 closes the screens that set it.
 */
public class CreateHomeworkEventBus {
    private int type;

    public CreateHomeworkEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
