/*
 * Holds one listen-and-speak answer record as thirteen String properties with plain getters and
 * setters. Nothing is derived, validated or converted, so each getter returns exactly what its
 * setter last stored, or null if that setter was never called.
 */
package com.wh.teacher.homework.bean;

public class HomeworkListenSpeakInfo {
    private String AnswerCode;
    /**
     * AnswerDate is held as text; any date parsing or ordering is left to callers.
     */
    private String AnswerDate;
    private String AnswerInfo;
    private String BookCode;
    private String BookTitle;
    private String BookType;
    /**
     * Two URL and hash pairs are kept: CommonFileUrl with CommonFileHash, and FileUrl with
     * FileHash. Each setter writes only its own field, so the caller must keep the members of each
     * pair, and the two pairs, in step.
     */
    private String CommonFileHash;
    private String CommonFileUrl;
    private String FileHash;
    private String FileUrl;
    /**
     * QCode is a plain field here, without the fallback logic of TableBean.getQCode in the
     * listening bean.
     */
    private String QCode;
    private String QuestionVersion;
    private String TitleText;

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

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String BookType) {
        this.BookType = BookType;
    }

    public String getCommonFileHash() {
        return CommonFileHash;
    }

    public void setCommonFileHash(String CommonFileHash) {
        this.CommonFileHash = CommonFileHash;
    }

    public String getCommonFileUrl() {
        return CommonFileUrl;
    }

    public void setCommonFileUrl(String CommonFileUrl) {
        this.CommonFileUrl = CommonFileUrl;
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

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getQuestionVersion() {
        return QuestionVersion;
    }

    public void setQuestionVersion(String QuestionVersion) {
        this.QuestionVersion = QuestionVersion;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }
}
