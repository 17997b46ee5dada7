/*
 * Holds one answer record as flat string fields. The first group covers codes, a rate, a JSON
 * string, a date, a user code and a sync flag. The second group holds book and question titles and
 * a title audio value. Setters store values as given, and nothing is validated or derived here.
 */
package com.gardavio.eng100.teacher.bean;

public class RecordInfo {

    private String RecordCode;
    private String BookCode;
    private String QCode;
    private String RightP;
    /**
     * Stored as an unparsed string; any reading of its content is done by callers.
     */
    private String Json;
    private String Date;
    private String UCode;
    /**
     * A string, so callers compare it as text rather than as a boolean.
     */
    private String IsSync;

    private String TitleAudio;
    private String BookType;
    private String BookTitle;
    private String QTitle;
    private String TitleText;

    public String getRecordCode() {
        return RecordCode;
    }

    public void setRecordCode(String RecordCode) {
        this.RecordCode = RecordCode;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String QCode) {
        this.QCode = QCode;
    }

    public String getRightP() {
        return RightP;
    }

    public void setRightP(String RightP) {
        this.RightP = RightP;
    }

    public String getJson() {
        return Json;
    }

    public void setJson(String Json) {
        this.Json = Json;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getIsSync() {
        return IsSync;
    }

    public void setIsSync(String IsSync) {
        this.IsSync = IsSync;
    }

    public String getTitleAudio() {
        return TitleAudio;
    }

    public void setTitleAudio(String TitleAudio) {
        this.TitleAudio = TitleAudio;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String BookType) {
        this.BookType = BookType;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getQTitle() {
        return QTitle;
    }

    public void setQTitle(String QTitle) {
        this.QTitle = QTitle;
    }

    public String getTitleText() {
        return TitleText;
    }

    public void setTitleText(String TitleText) {
        this.TitleText = TitleText;
    }
}
