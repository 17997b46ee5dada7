/*
 * Holds a list of rows, each with six string fields, behind plain getters and setters; unlike the
 * other beans it is not Parcelable, so it cannot be written to a Parcel as it stands.
 */
package com.gardavio.eng100.ixritix.bean;

import java.util.List;

public class CommonQuestionType {

    /**
     * Null until setTable is called; getTable returns the same list object, not a copy.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One row; IsAnswered and SortNum stay as raw strings and are never parsed here.
     */
    public static class TableBean {
        private String QuestionCode;
        private String WorkID;
        private String SortNum;
        private String IsAnswered;
        private String ItemID;
        private String ItemName;

        public String getIsAnswered() {
            return IsAnswered;
        }

        public String getItemID() {
            return ItemID;
        }

        public String getItemName() {
            return ItemName;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getSortNum() {
            return SortNum;
        }

        public String getWorkID() {
            return WorkID;
        }

        public void setIsAnswered(String IsAnswered) {
            this.IsAnswered = IsAnswered;
        }

        public void setItemID(String ItemID) {
            this.ItemID = ItemID;
        }

        public void setItemName(String ItemName) {
            this.ItemName = ItemName;
        }

        public void setQuestionCode(String QuestionCode) {
            this.QuestionCode = QuestionCode;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public void setWorkID(String WorkID) {
            this.WorkID = WorkID;
        }
    }
}
