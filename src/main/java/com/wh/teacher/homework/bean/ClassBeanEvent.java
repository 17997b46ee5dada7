package com.wh.teacher.homework.bean;

/**
 * Sticky event about the class list: 1 reload, 3 close the class screens, 4 class changed.
 */
public class ClassBeanEvent {
    private int status;

    public ClassBeanEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
