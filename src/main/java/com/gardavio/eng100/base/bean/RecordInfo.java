/*
 * Holds fifteen string values for one record, with fields named for book, question, answer, user
 * and sync details, each with a getter and setter; nothing is computed or checked.
 */
package com.gardavio.eng100.base.bean;

/**
 * No constructor is declared, so the default one leaves every field null until a setter runs.
 */
public class RecordInfo {
	private String BookCode;

	private String BookTitle;

	private String BookType;

	/**
	 * Raw text stored as given; nothing here parses or validates it.
	 */
	private String Json;

	private String UCode;

	private String TitleText;

	private String TitleAudio;

	private String QCode;

	private String QTitle;

	private String AnswerType;

	/**
	 * Numeric-looking values such as RightP stay text, so comparing them as Strings is lexical,
	 * not numeric.
	 */
	private String RightP;

	/**
	 * Stored as text, with no date parsing or format check.
	 */
	private String Date;

	/**
	 * A String rather than a boolean, so any test of it must compare text and handle null.
	 */
	private String IsSync;

	private String RecordCode;

	private String Version;

	public String getAnswerType() {
		return AnswerType;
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

	public String getDate() {
		return Date;
	}

	public String getIsSync() {
		return IsSync;
	}

	public String getJson() {
		return Json;
	}

	public String getQCode() {
		return QCode;
	}

	public String getQTitle() {
		return QTitle;
	}

	public String getRecordCode() {
		return RecordCode;
	}

	public String getRightP() {
		return RightP;
	}

	public String getTitleAudio() {
		return TitleAudio;
	}

	public String getTitleText() {
		return TitleText;
	}

	public String getUCode() {
		return UCode;
	}

	public String getVersion() {
		return Version;
	}

	public void setAnswerType(String answerType) {
		AnswerType = answerType;
	}

	public void setBookCode(String bookCode) {
		BookCode = bookCode;
	}

	public void setBookTitle(String bookTitle) {
		BookTitle = bookTitle;
	}

	public void setBookType(String bookType) {
		BookType = bookType;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setIsSync(String isSync) {
		IsSync = isSync;
	}

	public void setJson(String json) {
		Json = json;
	}

	public void setQCode(String QCode) {
		this.QCode = QCode;
	}

	public void setQTitle(String qTitle) {
		QTitle = qTitle;
	}

	public void setRecordCode(String recordCode) {
		RecordCode = recordCode;
	}

	public void setRightP(String rightP) {
		RightP = rightP;
	}

	public void setTitleAudio(String titleAudio) {
		TitleAudio = titleAudio;
	}

	public void setTitleText(String titleText) {
		TitleText = titleText;
	}

	public void setUCode(String UCode) {
		this.UCode = UCode;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
