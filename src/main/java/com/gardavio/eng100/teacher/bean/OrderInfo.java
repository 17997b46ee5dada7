/*
 * Holds a list of order rows, each a flat set of string fields about the book, prices, payment and
 * order state. No field is parsed or checked here, so prices, dates and flags reach callers as the
 * raw strings they were set with.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class OrderInfo {

    /**
     * Null until setTable is called; getTable returns this same list, not a copy.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One order row. Prices such as OPrice, PayPrice and BookPrice are strings, so callers must
     * parse them before any sum or comparison.
     */
    public static class TableBean {
        private String OPrice;
        private String BookCode;
        /**
         * BookName and BookName1 are separate fields with their own accessors, and setting one
         * never changes the other.
         */
        private String BookName1;
        private String PayPrice;
        private String BookName;
        private String BookPrice;
        private String ODate;
        private String ClassCode;
        private String OCode;
        private String UCode;
        /**
         * Flags like IsDel and OState are strings, so tests against them are text comparisons.
         */
        private String IsDel;
        private String OState;
        private String PayCode;
        private String Picture;
        private String PayCate;
        private String PayDate;

        public String getOPrice() {
            return OPrice;
        }

        public void setOPrice(String OPrice) {
            this.OPrice = OPrice;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getBookName1() {
            return BookName1;
        }

        public void setBookName1(String BookName1) {
            this.BookName1 = BookName1;
        }

        public String getPayPrice() {
            return PayPrice;
        }

        public void setPayPrice(String PayPrice) {
            this.PayPrice = PayPrice;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String BookName) {
            this.BookName = BookName;
        }

        public String getBookPrice() {
            return BookPrice;
        }

        public void setBookPrice(String BookPrice) {
            this.BookPrice = BookPrice;
        }

        public String getODate() {
            return ODate;
        }

        public void setODate(String ODate) {
            this.ODate = ODate;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public String getOCode() {
            return OCode;
        }

        public void setOCode(String OCode) {
            this.OCode = OCode;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public String getIsDel() {
            return IsDel;
        }

        public void setIsDel(String IsDel) {
            this.IsDel = IsDel;
        }

        public String getOState() {
            return OState;
        }

        public void setOState(String OState) {
            this.OState = OState;
        }

        public String getPayCode() {
            return PayCode;
        }

        public void setPayCode(String PayCode) {
            this.PayCode = PayCode;
        }

        public String getPicture() {
            return Picture;
        }

        public void setPicture(String Picture) {
            this.Picture = Picture;
        }

        public String getPayCate() {
            return PayCate;
        }

        public void setPayCate(String PayCate) {
            this.PayCate = PayCate;
        }

        public String getPayDate() {
            return PayDate;
        }

        public void setPayDate(String PayDate) {
            this.PayDate = PayDate;
        }
    }
}
