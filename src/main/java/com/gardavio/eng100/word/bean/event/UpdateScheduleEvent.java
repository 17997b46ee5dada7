package com.gardavio.eng100.word.bean.event;

/**
 * Posted when a plan's schedule changes, so the schedule screen reloads.
 */
public class UpdateScheduleEvent {
    private int type;

    public UpdateScheduleEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
