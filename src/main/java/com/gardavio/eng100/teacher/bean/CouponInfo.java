/*
 * Holds a list of coupon rows. Each row carries string fields only, such as value, status,
 * channel, receive date, effect time and end date. Values are stored and returned without parsing
 * or checks, so callers convert numbers and dates themselves.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class CouponInfo {

    /**
     * Null until setTable is called; no empty list is created by default.
     */
    private List<TableBean> Table;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One coupon row. Every field, including CouponValue and the date fields, is plain text, so
     * any ordering or arithmetic is left to callers.
     */
    public static class TableBean {
        private String EffectTime;
        private String CouponValue;
        private String Status;
        private String ReceiveChannel;
        private String EndDate;
        private String UCode;
        private String CouponID;
        private String ID;
        private String ReceiveDate;

        public String getEffectTime() {
            return EffectTime;
        }

        public void setEffectTime(String EffectTime) {
            this.EffectTime = EffectTime;
        }

        public String getCouponValue() {
            return CouponValue;
        }

        public void setCouponValue(String CouponValue) {
            this.CouponValue = CouponValue;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getReceiveChannel() {
            return ReceiveChannel;
        }

        public void setReceiveChannel(String ReceiveChannel) {
            this.ReceiveChannel = ReceiveChannel;
        }

        public String getEndDate() {
            return EndDate;
        }

        public void setEndDate(String EndDate) {
            this.EndDate = EndDate;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public String getCouponID() {
            return CouponID;
        }

        public void setCouponID(String CouponID) {
            this.CouponID = CouponID;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getReceiveDate() {
            return ReceiveDate;
        }

        public void setReceiveDate(String ReceiveDate) {
            this.ReceiveDate = ReceiveDate;
        }
    }
}
