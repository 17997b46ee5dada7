/*
 * Holds a table of rows, each giving an item's ID and name together with its answered count and
 * unit count as strings. Unlike the sibling beans, it is not Parcelable, so it cannot be put into
 * a Parcel or Bundle as is.
 */
package com.wh.listen.special.bean;

import java.util.List;

public class ListenSpecialSample {


    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * The counts are strings, so callers must parse them before doing any arithmetic; nothing here
     * checks that they are numeric or non-null.
     */
    public static class TableBean {

        private String AnsweredCount;
        private String ItemID;
        private String ItemName;
        private String UnitCount;

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public String getItemID() {
            return ItemID;
        }

        public String getItemName() {
            return ItemName;
        }

        public String getUnitCount() {
            return UnitCount;
        }

        public void setAnsweredCount(String AnsweredCount) {
            this.AnsweredCount = AnsweredCount;
        }

        public void setItemID(String ItemID) {
            this.ItemID = ItemID;
        }

        public void setItemName(String ItemName) {
            this.ItemName = ItemName;
        }

        public void setUnitCount(String UnitCount) {
            this.UnitCount = UnitCount;
        }
    }
}
