/*
 * Holds three overall right-rate strings for long, monologue and short items, plus a table with
 * one row per item giving its ID, name and right rate. All values are stored as given, with no
 * parsing or checks.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

public class ClassDetailItemPointBean {

    /**
     * The rates are Strings, so comparing or charting them needs parsing, and a null or
     * non-numeric value has to be handled by the caller.
     */
    private String LongRightRate;
    private String MonologueRightRate;
    private String ShortRightRate;
    private List<TableBean> Table;

    public String getLongRightRate() {
        return LongRightRate;
    }

    public void setLongRightRate(String LongRightRate) {
        this.LongRightRate = LongRightRate;
    }

    public String getMonologueRightRate() {
        return MonologueRightRate;
    }

    public void setMonologueRightRate(String MonologueRightRate) {
        this.MonologueRightRate = MonologueRightRate;
    }

    public String getShortRightRate() {
        return ShortRightRate;
    }

    public void setShortRightRate(String ShortRightRate) {
        this.ShortRightRate = ShortRightRate;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One row per item. Its RightRate is a String, unlike the double RightRate in
     * ClassAnalysisBean.TableBean.
     */
    public static class TableBean {

        private String ItemID;
        private String ItemName;
        private String RightRate;

        public String getItemID() {
            return ItemID;
        }

        public void setItemID(String ItemID) {
            this.ItemID = ItemID;
        }

        public String getItemName() {
            return ItemName;
        }

        public void setItemName(String ItemName) {
            this.ItemName = ItemName;
        }

        public String getRightRate() {
            return RightRate;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }
    }
}
