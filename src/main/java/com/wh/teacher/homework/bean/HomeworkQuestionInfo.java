/*
 * Holds the detail of one homework question, with the answer and its grading state, as twenty-one
 * String properties, each with a plain getter and setter. Nothing is derived or validated. Book,
 * question, answer file and mark values are stored independently, and every unset field reads as
 * null.
 */
package com.wh.teacher.homework.bean;

/**
 * 作业详情
 */

public class HomeworkQuestionInfo {

    private String BookCode;
    private String BookName;
    private String BookTitle;
    private String BookType;
    private String QuestionVersion;
    /**
     * Reading QCode never fills it from another code, unlike TableBean.getQCode in the listening
     * bean.
     */
    private String QCode;
    /**
     * TitleAudio and TitleText are separate fields, and neither getter falls back to the other
     * when empty.
     */
    private String TitleAudio;
    private String TitleText;
    private String AnswerCode;
    /**
     * FileUrl/FileHash, PreviewUrl and CommonFileUrl/CommonFileHash are set independently, so a
     * caller that changes a file URL must also set the matching hash itself.
     */
    private String FileUrl;
    private String FileHash;
    private String PreviewUrl;
    private String AnswerDate; //已完成时间
    private String AnswerInfo;
    private String CommonFileHash;
    private String CommonFileUrl;
    /**
     * FullMark and UserMark are text, so both must be parsed before they are compared; either is
     * null when never set.
     */
    private String FullMark;
    /**
     * IsAnswer and IsExamine are String flags, not booleans, so checks against them are text
     * comparisons.
     */
    private String IsAnswer;
    private String IsExamine;
    /**
     * UserLevel is stored as given, with no range check.
     */
    private String UserLevel;
    private String UserMark;

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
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

    public String getQuestionVersion() {
        return QuestionVersion;
    }

    public void setQuestionVersion(String QuestionVersion) {
        this.QuestionVersion = QuestionVersion;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getTitleAudio() {
        return TitleAudio;
    }

    public void setTitleAudio(String TitleAudio) {
        this.TitleAudio = TitleAudio;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }

    public String getAnswerCode() {
        return AnswerCode;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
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

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    public void setPreviewUrl(String PreviewUrl) {
        this.PreviewUrl = PreviewUrl;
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

    public String getIsExamine() {
        return IsExamine;
    }

    public void setIsExamine(String IsExamine) {
        this.IsExamine = IsExamine;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String UserLevel) {
        this.UserLevel = UserLevel;
    }

    public String getUserMark() {
        return UserMark;
    }

    public void setUserMark(String UserMark) {
        this.UserMark = UserMark;
    }
}
