/*
 * Holds one stage's number, mark, level, status, time and answer text; Gson reads it through
 * StageInfoDeserializer, named in the annotation.
 */
package com.gardavio.eng100.game.bean;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(value = StageInfoDeserializer.class, nullSafe = true)
public class StageInfo {
    /**
     * Numeric fields stay at 0 when the deserializer finds no matching key.
     */
    private int StageNum;
    private int Mark;
    private int Level;
    private int Status;
    private long StageTime;
    private String AnswerInfo;

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public int getLevel() {
        return Level;
    }

    public int getMark() {
        return Mark;
    }

    public int getStageNum() {
        return StageNum;
    }

    public long getStageTime() {
        return StageTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setAnswerInfo(String answerInfo) {
        // Normalises missing text: null, "" and the literal "null" all become "", so after this
        // setter runs getAnswerInfo returns a non-null string.
        AnswerInfo = TextUtils.isEmpty(answerInfo) || "null".equals(answerInfo) ? "" : answerInfo;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public void setMark(int mark) {
        Mark = mark;
    }

    public void setStageNum(int stageNum) {
        StageNum = stageNum;
    }

    public void setStageTime(long stageTime) {
        StageTime = stageTime;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
