/*
 * Holds a list of rows, each describing one part by name, ID, picture path, sign and two counts.
 * The class is only a container with getters and setters, with no checks and no derived values.
 */
package com.wh.listen.talk.bean;

import java.util.List;

public class BranoViaBean {

    /**
     * Null until setTable runs; getTable hands back this same list object, so changes made through
     * it show up here.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean {

        private String PartName;
        /**
         * Both counts are Strings, so any arithmetic or comparison on them needs parsing first,
         * and an absent value stays null rather than zero.
         */
        private String AnsweredCount;
        private String ID;
        private String SubjectCount;
        private String PicPath;
        private String PartSign;

        public String getPartName() {
            return PartName;
        }

        public void setPartName(String PartName) {
            this.PartName = PartName;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public void setAnsweredCount(String AnsweredCount) {
            this.AnsweredCount = AnsweredCount;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public void setSubjectCount(String SubjectCount) {
            this.SubjectCount = SubjectCount;
        }

        public String getPicPath() {
            return PicPath;
        }

        public void setPicPath(String PicPath) {
            this.PicPath = PicPath;
        }

        public String getPartSign() {
            return PartSign;
        }

        public void setPartSign(String PartSign) {
            this.PartSign = PartSign;
        }
    }
}
