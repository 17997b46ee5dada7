/*
 * Holds per-question statistics as TableBean rows; the fields have getters only.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * Per-question statistics of a paper in a class (/HomeWork/GetQuestionStatData/, /Answer/GetQuestionStatData/).
 */
public class SampleAnalysisBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String SortNum;
        private String QuestionText;
        /**
         * RightRate, ErrorCount and SortNum are strings, so numbers must be parsed from them
         * before any arithmetic or sorting by value.
         */
        private String RightRate;
        private String ErrorCount;
        /**
         * A primitive boolean, so it reads false when never set; its getter is isStatistics().
         */
        private boolean IsStatistics;
        private String StudentsData;

        public String getSortNum() {
            return SortNum;
        }

        public String getQuestionText() {
            return QuestionText;
        }

        public String getRightRate() {
            return RightRate;
        }

        public String getErrorCount() {
            return ErrorCount;
        }

        public boolean isStatistics() {
            return IsStatistics;
        }

        public String getStudentsData() {
            return StudentsData;
        }
    }
}
