/*
 * Holds a list of per-question analysis rows, each with a sort number, a question text and a right
 * rate. All values are strings stored and returned as given.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class SimpleAnalyseInfo {

    /**
     * Null until set; the getter returns this same list reference.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {
        private String SortNum;
        private String QuestionText;
        /**
         * Kept as text, so callers must parse it before any numeric display or comparison.
         */
        private String RightRate;

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getQuestionText() {
            return QuestionText;
        }

        public void setQuestionText(String QuestionText) {
            this.QuestionText = QuestionText;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }
    }
}
