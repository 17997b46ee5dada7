/*
 * Holds fifteen String values with plain getters and setters. It has no Parcel support, no
 * validation and no conversion, so every field stays null until its setter is called and is
 * returned exactly as stored.
 */
package com.wh.teacher.homework.bean;

public class HomeworkFullmarkQuestionInfo {

    private String AnswerCode;
    /**
     * The date is kept as text, so any ordering or comparison needs parsing by the caller.
     */
    private String AnswerDate;
    private String AnswerInfo;
    private String BookCode;
    private String BookTitle;
    private String BookType;
    private String CommonFileHash;
    /**
     * Hash and URL values come in two pairs, FileHash with FileUrl and CommonFileHash with
     * CommonFileUrl. Nothing here ties a hash to its URL, so setting one leaves the other
     * unchanged.
     */
    private String CommonFileUrl;
    private String FileHash;
    private String FileUrl;
    private String PreviewUrl;
    private String QCode;
    private String QuestionVersion;
    private String TitleAudio;
    private String TitleText;

    public String getAnswerCode() {
        return AnswerCode;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public String getAnswerInfo() {
        return AnswerInfo;
    }

    public String getBookCode() {
        return BookCode;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public String getBookType() {
        return BookType;
    }

    public String getCommonFileHash() {
        return CommonFileHash;
    }

    public String getCommonFileUrl() {
        return CommonFileUrl;
    }

    public String getFileHash() {
        return FileHash;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    public String getQCode() {
        return QCode;
    }

    public String getQuestionVersion() {
        return QuestionVersion;
    }

    public String getTitleAudio() {
        return TitleAudio;
    }

    public String getTitleText() {
        return TitleText;
    }

    /**
     * The parameter shadows the field of the same name, so this. is required. Every setter below
     * follows the same pattern.
     */
    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
    }

    public void setAnswerDate(String AnswerDate) {
        this.AnswerDate = AnswerDate;
    }

    public void setAnswerInfo(String AnswerInfo) {
        this.AnswerInfo = AnswerInfo;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public void setBookType(String BookType) {
        this.BookType = BookType;
    }

    public void setCommonFileHash(String CommonFileHash) {
        this.CommonFileHash = CommonFileHash;
    }

    public void setCommonFileUrl(String CommonFileUrl) {
        this.CommonFileUrl = CommonFileUrl;
    }

    public void setFileHash(String FileHash) {
        this.FileHash = FileHash;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public void setPreviewUrl(String PreviewUrl) {
        this.PreviewUrl = PreviewUrl;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public void setQuestionVersion(String QuestionVersion) {
        this.QuestionVersion = QuestionVersion;
    }

    public void setTitleAudio(String TitleAudio) {
        this.TitleAudio = TitleAudio;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }
}
