/*
 * Holds the figures for one results chart: a title, question count, correct count and full mark
 * for each of two sections, plus an overall rate and overall correct, wrong and no-answer counts.
 * Each setter only stores its value. Nothing derives one field from another, so changing a count
 * does not update CorrectRate or the other totals.
 */
package com.gardavio.eng100.ixritix.bean;

public class PieChartBean {
    private String Title;
    private int SectionOneQCount;
    private int SectionOneQCorrect;
    /**
     * The full marks are floats, while every count is an int, so a fractional mark is kept as
     * given.
     */
    private float SectionOneFullMark;
    private int SectionTwoQCount;
    private int SectionTwoQCorrect;
    private float SectionTwoFullMark;
    /**
     * Stored as a whole int exactly as set; it is not computed from CorrectCount or the section
     * figures.
     */
    private int CorrectRate;

    /**
     * Three separate int fields in one declaration, each defaulting to 0 until its setter is
     * called.
     */
    private int CorrectCount,WrongCount,NoAnswerCount;

    public int getCorrectCount() {
        return CorrectCount;
    }

    public int getCorrectRate() {
        return CorrectRate;
    }

    public int getNoAnswerCount() {
        return NoAnswerCount;
    }

    public float getSectionOneFullMark() {
        return SectionOneFullMark;
    }

    public int getSectionOneQCorrect() {
        return SectionOneQCorrect;
    }

    public int getSectionOneQCount() {
        return SectionOneQCount;
    }

    public float getSectionTwoFullMark() {
        return SectionTwoFullMark;
    }

    public int getSectionTwoQCorrect() {
        return SectionTwoQCorrect;
    }

    public int getSectionTwoQCount() {
        return SectionTwoQCount;
    }

    public String getTitle() {
        return Title;
    }

    public int getWrongCount() {
        return WrongCount;
    }

    public void setCorrectCount(int correctCount) {
        CorrectCount = correctCount;
    }

    public void setCorrectRate(int correctRate) {
        CorrectRate = correctRate;
    }

    public void setNoAnswerCount(int noAnswerCount) {
        NoAnswerCount = noAnswerCount;
    }

    public void setSectionOneFullMark(float sectionOneFullMark) {
        SectionOneFullMark = sectionOneFullMark;
    }

    public void setSectionOneQCorrect(int sectionOneQCorrect) {
        SectionOneQCorrect = sectionOneQCorrect;
    }

    public void setSectionOneQCount(int sectionOneQCount) {
        SectionOneQCount = sectionOneQCount;
    }

    public void setSectionTwoFullMark(float sectionTwoFullMark) {
        SectionTwoFullMark = sectionTwoFullMark;
    }

    public void setSectionTwoQCorrect(int sectionTwoQCorrect) {
        SectionTwoQCorrect = sectionTwoQCorrect;
    }

    public void setSectionTwoQCount(int sectionTwoQCount) {
        SectionTwoQCount = sectionTwoQCount;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setWrongCount(int wrongCount) {
        WrongCount = wrongCount;
    }
}
