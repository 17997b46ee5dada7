/*
 * Holds one answer record as thirteen String properties, each read and written through a plain
 * getter and setter. There are no checks, conversions or defaults, so an unset field reads as null
 * and any value given is stored as is.
 */
package com.wh.teacher.homework.bean;

public class HomeworkBranoViaInfo {
    private String AnswerCode;
    private String AnswerDate;
    private String AnswerInfo;
    private String FileHash;
    private String FileUrl;
    /**
     * Marks are kept as text, so FullMark and UserMark must be parsed before any arithmetic or
     * size comparison. Nothing here ties UserMark to FullMark.
     */
    private String FullMark;
    /**
     * IsAnswer is a String, not a boolean, so callers test it by comparing its text; null means it
     * was never set.
     */
    private String IsAnswer;
    private String PartSign;
    /**
     * QCode, QPart and PartSign are stored independently, and setting one never changes another.
     */
    private String QCode;
    private String QPart;
    private String QTitle;
    private String UserMark;
    private String UserSLevel;

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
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

    public String getFileHash() {
        return FileHash;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public String getFullMark() {
        return FullMark;
    }

    public void setFullMark(String FullMark) {
        this.FullMark = FullMark;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String IsAnswer) {
        this.IsAnswer = IsAnswer;
    }

    public String getPartSign() {
        return PartSign;
    }

    public void setPartSign(String PartSign) {
        this.PartSign = PartSign;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getQPart() {
        return QPart;
    }

    public void setQPart(String QPart) {
        this.QPart = QPart;
    }

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle(String QTitle) {
        this.QTitle = QTitle;
    }

    public String getUserMark() {
        return UserMark;
    }

    public void setUserMark(String UserMark) {
        this.UserMark = UserMark;
    }

    public String getUserSLevel() {
        return UserSLevel;
    }

    public void setUserSLevel(String UserSLevel) {
        this.UserSLevel = UserSLevel;
    }
}
