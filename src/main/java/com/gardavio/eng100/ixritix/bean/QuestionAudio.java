/*
 * A mutable record for one audio step, holding the source text, its split unit, an audio file, a
 * play type, before and after wait values, and section and page counters. It has no logic beyond
 * storing values, except for toString.
 */
package com.gardavio.eng100.ixritix.bean;

public class QuestionAudio {

    //音频序号
    private int code;

    //播放音频文件
    private String audio;

    //原始字符串
    private String text;

    //分割后最小单元
    private String split;

    //播放类型
    private int type;

    //播放前休眠时间
    private int before;
    //播放后休眠时间
    private int after;

    /**
     * A separate field from after, starting at 0, with no link between the two in this class.
     */
    private int afterTime = 0;
    //当前时长
    private int currentDuration = 0;
    //当前部分
    private int section = 1;

    /**
     * Starts at 0, while section starts at 1.
     */
    private int page = 0;

    public int getAfter() {
        return after;
    }

    public int getAfterTime() {
        return afterTime;
    }

    public String getAudio() {
        return audio;
    }

    public int getBefore() {
        return before;
    }

    public int getCode() {
        return code;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public int getPage() {
        return page;
    }

    public int getSection() {
        return section;
    }

    public String getSplit() {
        return split;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setAfter(int after) {
        this.after = after;
    }

    public void setAfterTime(int afterTime) {
        this.afterTime = afterTime;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Covers every field except before and after, so those two values do not appear in log output.
     */
    @Override
    public String toString() {
        return "QuestionAudio{" + "code=" + code + ", audio='" + audio + '\'' + ", text='" + text + '\'' + ", split='" + split + '\'' + ", type=" + type + ", afterTime=" + afterTime + ", currentDuration=" + currentDuration + ", section=" + section + ", page=" + page + '}';
    }
}
