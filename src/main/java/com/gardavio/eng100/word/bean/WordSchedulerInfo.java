/*
 * Records one scheduled day's state: the day number, whether it is finished, and a correct rate
 * kept as a string, so no numeric format or range is enforced here.
 */
package com.gardavio.eng100.word.bean;

public class WordSchedulerInfo {


    private boolean isFinish;
    private String correctRate;
    private int day;

    public String getCorrectRate() {
        return correctRate;
    }

    public int getDay() {
        return day;
    }
    public boolean isFinish() {
        return isFinish;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

}
