package com.wh.listen.talk.bean;

/** EventBus event that reloads the talk lists: 1 = part list, 2 = paper list. */
public class RefreshEvent {
    public int eventType;

    public RefreshEvent(int eventType) {
        this.eventType = eventType;
    }
}
