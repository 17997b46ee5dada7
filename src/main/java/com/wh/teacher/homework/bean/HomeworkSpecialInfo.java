/*
 * Holds one special item with its unit and answer state as ten String properties behind plain
 * getters and setters. Nothing is computed or checked, so unset fields read as null.
 */
package com.wh.teacher.homework.bean;

public class HomeworkSpecialInfo {

    private String ItemID;
    private String ItemName;
    private String UnitCode;
    private String UnitName;
    private String AnswerDate;
    private String AnswerInfo;
    /**
     * FileUrl and FileHash are set separately and are not checked against each other.
     */
    private String FileUrl;
    private String FileHash;
    /**
     * IsAnswer is a String flag compared as text, not a boolean.
     */
    private String IsAnswer;
    /**
     * RightRate is text, so any numeric use means parsing it first; no range is enforced here.
     */
    private String RightRate;

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String ItemID) {
        this.ItemID = ItemID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String UnitCode) {
        this.UnitCode = UnitCode;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String AnswerDate) {
        this.AnswerDate = AnswerDate;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public void setAnswerInfo(String AnswerInfo) {
        this.AnswerInfo = AnswerInfo;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String IsAnswer) {
        this.IsAnswer = IsAnswer;
    }

    public String getRightRate() {
        return RightRate;
    }

    public void setRightRate(String RightRate) {
        this.RightRate = RightRate;
    }
}
