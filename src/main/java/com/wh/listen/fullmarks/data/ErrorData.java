/*
 * Exposes one wrong-question row through getters only: the question type and type name, the
 * special item id and name, and the count of wrong answers. No method in the class sets the
 * fields, so a JSON parser must fill them by reflection using these lowercase names. A missing
 * errortimes stays 0.
 */
package com.wh.listen.fullmarks.data;

/**
 * One row of the wrong-question book (errordata of /ExcellentCourse/GetUserData and /HomeWork/GetErrorWorkInfo/).
 */
public class ErrorData {
    private String questiontypename;
    private String questiontype;
    private String specialitemid;
    private String specialitemname;
    private int errortimes;

    public String getQuestiontypename() {
        return questiontypename;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public String getSpecialitemid() {
        return specialitemid;
    }

    public String getSpecialitemname() {
        return specialitemname;
    }

    public int getErrortimes() {
        return errortimes;
    }
}
