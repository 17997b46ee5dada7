/*
 * Carries the figures for one pie chart: a title, a correct rate, and the correct, wrong and
 * unanswered counts. All values are strings, and nothing here checks or converts them, so the
 * caller must turn them into numbers before any arithmetic, handling null for any value never set.
 */
package com.wh.listen.special.bean;

public class PieChartBean {
    private String Title;
    private String CorrectRate;
    private String CorrectCount;
    private String WrongCount;
    private String NoAnswerCount;

    public String getCorrectCount() {
        return CorrectCount;
    }

    public String getCorrectRate() {
        return CorrectRate;
    }

    public String getNoAnswerCount() {
        return NoAnswerCount;
    }

    public String getTitle() {
        return Title;
    }

    public String getWrongCount() {
        return WrongCount;
    }

    public void setCorrectCount(String correctCount) {
        CorrectCount = correctCount;
    }

    public void setCorrectRate(String correctRate) {
        CorrectRate = correctRate;
    }

    public void setNoAnswerCount(String noAnswerCount) {
        NoAnswerCount = noAnswerCount;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setWrongCount(String wrongCount) {
        WrongCount = wrongCount;
    }
}
