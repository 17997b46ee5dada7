/*
 * Carries one answer record as private fields behind getters and setters, with no link between
 * fields: each setter writes exactly one field, and most getters read it back unchanged. Three
 * fields start with non-null defaults; every other String starts null and every number starts at
 * 0. equals and hashCode are not overridden, so two records with the same values are still
 * different objects to collections. toString gives a one-line dump of most fields.
 */
package app.db.update.model;

import android.text.TextUtils;

/**
 * Plain holder for one answer record. Setters store values unchecked; only getWorkId rewrites what
 * it returns.
 */
public class AnswerRecord {
    /**
     * answerCode has only a getter and a setter; nothing here generates or checks it.
     */
    private String answerCode;  //答题code
    /**
     * qCode and questionCode are separate fields with separate accessors, so setting one leaves
     * the other untouched.
     */
    private String qCode;
    private String userCode;    //用户code
    private String unitCode;    //unit
    /**
     * bookCode and bookType are kept apart from bookCate, which alone of the three has a default.
     */
    private String bookCode;    //book Code
    private String bookType;    //Book Type
    private String answerType;  //Answer Type
    /**
     * rightRate, mark and star are kept as text. Nothing here parses them, so "85" and "85%" are
     * both stored as given.
     */
    private String rightRate;   //正确率
    private String mark;
    private String star;
    /**
     * rightAnswer and userAnswer are separate strings, and nothing here compares them.
     */
    private String rightAnswer; //正确答案
    private String userAnswer ; //用户答案
    private String questionCode; //问题code
    /**
     * answerDate is text and timestamp is a separate long; setting one leaves the other as it was.
     */
    private String answerDate;  //答题时间
    private String answerInfo;
    private String errorList;
    /**
     * json, answerInfo and answerData are three separate strings, none of them parsed or checked
     * here.
     */
    private String json;
    private String workId;
    /**
     * type is free text that getType returns as stored; nothing here restricts its values.
     */
    private String type;
    /**
     * Defaults are an empty bookCate, version "0" and errorCount 1. A record that never has these
     * set still carries these values, not null or 0.
     */
    private String bookCate = "";
    private String version = "0";
    private int errorCount = 1;
    private String answerData;
    /**
     * Backs the correct count. setCorrectCount and getCorrectCount read and write this field, and
     * no other member touches it.
     */
    private int ratingStatus;
    /**
     * score is an int beside the text mark; setScore and setMark never update each other.
     */
    private int score;
    private String schoolCode;
    private String classCode;
    private String sourceName;
    /**
     * Stays 0 until setTimestamp is called, and getTimestamp returns that 0 for a record that
     * never had one set.
     */
    private long timestamp;

    /**
     * unitName and unitCode are independent; setting the code does not fill in the name.
     */
    private String unitName;

    private String extraInfo;
    /**
     * wrongCount starts at 0 while errorCount starts at 1, so an untouched record reports
     * errorCount 1 and wrongCount 0.
     */
    private int wrongCount;
    private String answerSource;
    private String qTitle;
    private String workType;
    private String partId;
    private String specialId;
    private String questionType;

    public void setQTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }


    public String getType() {
        return type;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getVersion()  {
        return version;
    }

    public String getWorkId() {
        // Null and empty both come back as "", so callers never get null here. toString still
        // prints the raw field, which may read null.
        if (TextUtils.isEmpty(workId))  return "";
        else return workId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }

    public void setAnswerInfo(String answerInfo) {
        this.answerInfo = answerInfo;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    /**
     * A null here replaces the "" default, and getBookCate then returns null.
     */
    public void setBookCate(String bookCate) {
        this.bookCate = bookCate;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Any int is kept, 0 and negatives included, and it replaces the default of 1.
     */
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setErrorList(String errorList) {
        this.errorList = errorList;
    }

    /**
     * Stored in ratingStatus, not in a field of its own.
     */
    public void setCorrectCount(int correctCount) {
        this.ratingStatus = correctCount;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setUnitName(String unitName) { this.unitName = unitName; }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public void setQCode(String qCode) {
        this.qCode = qCode;
    }

    public void setAnswerSource(String answerSource) {
        this.answerSource = answerSource;
    }

    public String getAnswerCode(){
        return answerCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getAnswerData() {
        return answerData;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAnswerInfo() {
        return answerInfo;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public String getBookCate() {
        return bookCate;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getBookCode() {
        return bookCode;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getBookType() {
        return bookType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() { return timestamp ; }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getErrorList() {
        return errorList;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * Returns 0 when setCorrectCount was never called, since ratingStatus is an int field.
     */
    public int getCorrectCount() {
        return ratingStatus ;
    }

    /**
     * Like setBookCate, this can replace the "0" default with null or any other text.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getJson() {
        return json;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getMark() {
        return mark;
    }

    public String getClassCode() {
        return classCode;
    }

    /**
     * Returns 0 unless setWrongCount was called; errorCount is not consulted.
     */
    public int getWrongCount() {
        return wrongCount;
    }

    public String getQCode() { return qCode; }

    public String getAnswerSource() {
        return answerSource;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public int getScore() {
        return score;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getRightRate() {
        return rightRate;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public String getStar() {
        return star;
    }

    /**
     * Concatenation writes a null field as the text null. A fresh record therefore prints
     * AnswerCode='null' but BookCate='', Version='0' and ErrorCount=1, the last one without
     * quotes.
     */
    @Override
    public String toString() {
        // Labelled AnswerRecord. userCode prints under the key UCode and workId under WorkID.
        // score, schoolCode, classCode, sourceName, timestamp, unitName, extraInfo, wrongCount,
        // answerSource and the correct count are left out.
        return "AnswerRecord{" +
                "AnswerCode='" + answerCode + '\'' +
                ", QCode='" + qCode + '\'' +
                ", UCode='" + userCode + '\'' +
                ", UnitCode='" + unitCode + '\'' +
                ", BookCode='" + bookCode + '\'' +
                ", BookType='" + bookType + '\'' +
                ", AnswerType='" + answerType + '\'' +
                ", RightRate='" + rightRate + '\'' +
                ", Mark='" + mark + '\'' +
                ", Star='" + star + '\'' +
                ", RightAnswer='" + rightAnswer + '\'' +
                ", UserAnswer='" + userAnswer + '\'' +
                ", QuestionCode='" + questionCode + '\'' +
                ", AnswerDate='" + answerDate + '\'' +
                ", AnswerInfo='" + answerInfo + '\'' +
                ", ErrorList='" + errorList + '\'' +
                ", Json='" + json + '\'' +
                ", WorkID='" + workId + '\'' +
                ", Type='" + type + '\'' +
                ", BookCate='" + bookCate + '\'' +
                ", Version='" + version + '\'' +
                ", ErrorCount=" + errorCount +
                ", AnswerData='" + answerData + '\'' +
                '}';
    }
}
