/*
 * Holds a list of forum rows, each with a text, a sort number and a code, all kept as strings with
 * plain accessors.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class ForumInfo {

    /**
     * Null until set; the getter hands out this same list reference.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {
        private String FText;
        /**
         * Kept as text, so sorting by it is lexical unless a caller parses it first.
         */
        private String FSortNum;
        private String FCode;

        public String getFText() {
            return FText;
        }

        public void setFText(String FText) {
            this.FText = FText;
        }

        public String getFSortNum() {
            return FSortNum;
        }

        public void setFSortNum(String FSortNum) {
            this.FSortNum = FSortNum;
        }

        public String getFCode() {
            return FCode;
        }

        public void setFCode(String FCode) {
            this.FCode = FCode;
        }
    }
}
