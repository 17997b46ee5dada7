/*
 * Holds a table with one row per student, giving finish rate, right rate, student code, head
 * picture reference and name. Values are stored and returned as set, and the table stays null
 * until setTable is called.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

public class ClassDetailStudentBean {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {

        /**
         * FinishRate and RightRate are Strings, so any numeric use needs parsing and must allow
         * for null.
         */
        private String FinishRate;
        private String RightRate;
        private String StudentCode;
        private String StudentHeadPic;
        private String StudentName;

        public String getFinishRate() {
            return FinishRate;
        }

        public void setFinishRate(String FinishRate) {
            this.FinishRate = FinishRate;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }

        public String getStudentCode() {
            return StudentCode;
        }

        public void setStudentCode(String StudentCode) {
            this.StudentCode = StudentCode;
        }

        public String getStudentHeadPic() {
            return StudentHeadPic;
        }

        public void setStudentHeadPic(String StudentHeadPic) {
            this.StudentHeadPic = StudentHeadPic;
        }

        public String getStudentName() {
            return StudentName;
        }

        public void setStudentName(String StudentName) {
            this.StudentName = StudentName;
        }
    }
}
