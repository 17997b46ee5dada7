/*
 * Holds one day's study record for a plan: the day number, execution date, finish state, counts of
 * words studied and reviewed, test and correct-answer counts, and word lists kept as strings.
 * Every member is a plain getter or setter.
 */
package com.gardavio.eng100.word.bean;

//单词计划的学习记录
public class PlanRecord {


    /**
     * DayNum, ReviewCount and StudyCount read 0 when never set.
     */
    private int DayNum;
    private String ExecutionDate;
    private String ID;
    private int IsFinish;//计划是否完成状态， 0表示未完成，1表示已完成
    /**
     * MasterWords, NotKnowWords, ReviewWords and WordList are single strings, not lists; any
     * splitting is done by the code that reads them.
     */
    private String MasterWords;
    private String NotKnowWords;
    private int ReviewCount;
    private String ReviewWords;
    private int StudyCount;
    private String WordList;
    /**
     * The explicit 0 equals the int default, so a record with no test results reports 0 tests and
     * 0 correct answers.
     */
    private int TestCount = 0;
    /**
     * Nothing here checks that this count stays at or below TestCount.
     */
    private int TestCorrectCount = 0;
    public int getDayNum() {
        return DayNum;
    }

    public String getExecutionDate() {
        return ExecutionDate;
    }

    public String getID() {
        return ID;
    }

    public int getIsFinish() {
        return IsFinish;
    }

    public String getMasterWords() {
        return MasterWords;
    }

    public String getNotKnowWords() {
        return NotKnowWords;
    }

    public int getReviewCount() {
        return ReviewCount;
    }

    public String getReviewWords() {
        return ReviewWords;
    }

    public int getStudyCount() {
        return StudyCount;
    }

    public int getTestCorrectCount() {
        return TestCorrectCount;
    }

    public int getTestCount() {
        return TestCount;
    }

    public String getWordList() {
        return WordList;
    }

    public void setDayNum(int DayNum) {
        this.DayNum = DayNum;
    }

    public void setExecutionDate(String ExecutionDate) {
        this.ExecutionDate = ExecutionDate;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsFinish(int isFinish) {
        IsFinish = isFinish;
    }

    public void setMasterWords(String MasterWords) {
        this.MasterWords = MasterWords;
    }

    public void setNotKnowWords(String NotKnowWords) {
        this.NotKnowWords = NotKnowWords;
    }

    public void setReviewCount(int ReviewCount) {
        this.ReviewCount = ReviewCount;
    }

    public void setReviewWords(String ReviewWords) {
        this.ReviewWords = ReviewWords;
    }

    public void setStudyCount(int StudyCount) {
        this.StudyCount = StudyCount;
    }

    public void setTestCorrectCount(int testCorrectCount) {
        TestCorrectCount = testCorrectCount;
    }

    public void setTestCount(int testCount) {
        TestCount = testCount;
    }

    public void setWordList(String WordList) {
        this.WordList = WordList;
    }
}
