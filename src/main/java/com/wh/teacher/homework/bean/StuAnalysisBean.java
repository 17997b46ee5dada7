/*
 * Holds per-student result rows read through getters only; besides the scores, each row carries
 * its answer, question, version and work codes as strings.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * Per-student results of a sample paper in a class (/Answer/GetStuStatData/). A negative Mark means not answered.
 */
public class StuAnalysisBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String RealName;
        /**
         * Mark and RightRate are primitive doubles, so a row where they were never set reads 0.0,
         * not a negative number, and counts as answered under the Mark rule.
         */
        private double Mark;
        private double RightRate;
        /**
         * A string rather than a boolean, so it holds text and not a true or false flag.
         */
        private String IsAnswered;
        private String AnswerCode;
        private String AnswerInfo;
        private String QuestionCode;
        private String QuestionVersion;
        private String WorkID;

        public String getRealName() {
            return RealName;
        }

        public double getMark() {
            return Mark;
        }

        public double getRightRate() {
            return RightRate;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public String getAnswerCode() {
            return AnswerCode;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getQuestionVersion() {
            return QuestionVersion;
        }

        public String getWorkID() {
            return WorkID;
        }
    }
}
