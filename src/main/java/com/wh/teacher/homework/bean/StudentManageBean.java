/*
 * Holds the parsed reply of a class's user list. Table carries one TableBean per student, giving
 * the user code, real name and head picture through getters; only the outer list has a setter.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * Students of a class (/ClassCode/GetUsers/).
 */
public class StudentManageBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String UserCode;
        private String RealName;
        private String HeadPic;

        public String getUserCode() {
            return UserCode;
        }

        public String getRealName() {
            return RealName;
        }

        public String getHeadPic() {
            return HeadPic;
        }
    }
}
