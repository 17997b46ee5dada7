/*
 * Carries a chosen class between components: its code, class and grade labels, a status string and
 * a page index. The page index defaults to 0 when never set.
 */
package com.wh.teacher.homework.bean;

public class GradeClassEvent {
    private String ClassCode;
    private String ClassStr;
    private String GradeStr;
    private String Status;
    private int page;

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String ClassCode) {
        this.ClassCode = ClassCode;
    }

    public String getClassStr() {
        return ClassStr;
    }

    public void setClassStr(String ClassStr) {
        this.ClassStr = ClassStr;
    }

    public String getGradeStr() {
        return GradeStr;
    }

    public void setGradeStr(String GradeStr) {
        this.GradeStr = GradeStr;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getStatus() {
        return Status;
    }

    /**
     * The parameter is lowercase but assigns the Status field.
     */
    public void setStatus(String status) {
        Status = status;
    }
}
