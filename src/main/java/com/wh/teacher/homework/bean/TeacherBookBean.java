/*
 * Holds the parsed reply of the teacher's book list. Table has one TableBean per book and class
 * pairing, giving the book's code, name and picture, the grade and class it is used in, and that
 * class's statistics. TableBean fields are read through getters only, and only the outer list can
 * be replaced, through setTable.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * The teacher's books with the class each is used in (/Book/GetTeacherBook/).
 */
public class TeacherBookBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String BookCode;
        private String BookName;
        private String PicTure;
        private String GradeStr;
        private String ClassStr;
        private String ClassCode;
        /**
         * Counts, the average mark and the right rate are declared as strings. A caller that needs
         * numbers has to parse them and deal with empty or non-numeric text.
         */
        private String StuCount;
        private String AnsweredCount;
        private String AverMark;
        private String RightRate;

        public String getBookCode() {
            return BookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public String getPicTure() {
            return PicTure;
        }

        public String getGradeStr() {
            return GradeStr;
        }

        public String getClassStr() {
            return ClassStr;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public String getStuCount() {
            return StuCount;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public String getAverMark() {
            return AverMark;
        }

        public String getRightRate() {
            return RightRate;
        }
    }
}
