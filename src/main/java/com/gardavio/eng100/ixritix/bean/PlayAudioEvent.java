/*
 * Carries audio playback status between components. The constructor sets the status, while
 * position, duration and topic code default to 0, 0 and null until set.
 */
package com.gardavio.eng100.ixritix.bean;

/**
 * 播放音频时传递的事件
 */
public class PlayAudioEvent {
    /**
     * The only field set by the constructor; it can also be replaced later with setStatus.
     */
    private int status;
    private long current;
    private long duration;

    private String topicCode;

    /**
     * Leaves current and duration at 0 and topicCode at null.
     */
    public PlayAudioEvent(int status) {
        this.status = status;
    }

    public long getCurrent() {
        return current;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public String getTopicCode() {
        return topicCode;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }
}
