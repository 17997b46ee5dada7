package com.wh.teacher.homework.bean;

/**
 * Tells the create-homework tab at tabIndex to reload its modules for a grade and tab.
 */
public class UpdateModuleEvent {
    private int tabIndex;
    private int grade;
    private String tabID;

    public UpdateModuleEvent(int tabIndex, int grade, String tabID) {
        this.tabIndex = tabIndex;
        this.grade = grade;
        this.tabID = tabID;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getGrade() {
        return grade;
    }

    public String getTabID() {
        return tabID;
    }
}
