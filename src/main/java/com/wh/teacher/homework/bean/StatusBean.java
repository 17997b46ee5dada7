/*
 * One status filter entry pairing an int code with its name; both fields can be set.
 */
package com.wh.teacher.homework.bean;

/**
 * One entry of the homework status filter.
 */
public class StatusBean {
    private int status;
    private String statusName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
