/*
 * Holds a user's record summary: owner code, modification date, study count and a pay flag, each
 * behind a plain getter and setter.
 */
package com.gardavio.eng100.word.bean;

//用户记录信息
public class UserRecordInfo {

    private String ModifyDate;
    /**
     * A boolean here, unlike DictionaryInfo's string IsPay; it is read through isPay, set through
     * setPay, and false until set.
     */
    private boolean IsPay;
    private int StudyCount;
    private String UCode;

    public String getModifyDate() {
        return ModifyDate;
    }


    public int getStudyCount() {
        return StudyCount;
    }

    public String getUCode() {
        return UCode;
    }

    public boolean isPay() {
        return IsPay;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setPay(boolean pay) {
        IsPay = pay;
    }

    public void setStudyCount(int StudyCount) {
        this.StudyCount = StudyCount;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }
}
