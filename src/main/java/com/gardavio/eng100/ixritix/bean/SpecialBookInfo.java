/*
 * Holds a list of book records and moves it between Android components through Parcelable. The
 * outer object parcels only its Table list with writeTypedList. Each TableBean parcels its
 * eighteen string fields one after another, and reading goes through the matching CREATOR in the
 * same order. Every field, including those named for prices, years and flags, is kept as a raw
 * String, so any parsing or numeric comparison has to happen in callers.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SpecialBookInfo implements Parcelable {

    /**
     * Null until setTable runs or a parcel is read; createTypedArrayList restores a null list as
     * null rather than as an empty one.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One book record of eighteen strings with plain getters and setters. Unlike the TableBean in
     * SampleQuestionInfo, it implements only Parcelable, not Serializable.
     */
    public static class TableBean implements Parcelable {

        private String BookCode;
        private String BookName;
        private String BookType;
        private String BookCate;
        private String PicTure;
        private String Year;
        private String Term;
        private String IsOnLine;
        private String IsCharge;
        /**
         * Prices stay strings, so a value such as "9.90" is carried unchanged, and nothing here
         * checks that it is numeric.
         */
        private String Price;
        private String IOSPrice;
        private String ChargeDelay;
        private String IsPay;
        private String SortNum;
        private String FileUrl;
        private String Status;
        private String FileHash;
        private String SubjectCount;

        public String getBookCate() {
            return BookCate;
        }

        public String getBookCode() {
            return BookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public String getBookType() {
            return BookType;
        }

        public String getChargeDelay() {
            return ChargeDelay;
        }

        public String getFileHash() {
            return FileHash;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public String getIOSPrice() {
            return IOSPrice;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public String getIsOnLine() {
            return IsOnLine;
        }

        public String getIsPay() {
            return IsPay;
        }

        public String getPicTure() {
            return PicTure;
        }

        public String getPrice() {
            return Price;
        }

        public String getSortNum() {
            return SortNum;
        }

        public String getStatus() {
            return Status;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public String getTerm() {
            return Term;
        }

        public String getYear() {
            return Year;
        }

        public void setBookCate(String BookCate) {
            this.BookCate = BookCate;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public void setBookName(String BookName) {
            this.BookName = BookName;
        }

        public void setBookType(String BookType) {
            this.BookType = BookType;
        }

        public void setChargeDelay(String ChargeDelay) {
            this.ChargeDelay = ChargeDelay;
        }

        public void setFileHash(String FileHash) {
            this.FileHash = FileHash;
        }

        public void setFileUrl(String FileUrl) {
            this.FileUrl = FileUrl;
        }

        public void setIOSPrice(String IOSPrice) {
            this.IOSPrice = IOSPrice;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public void setIsOnLine(String IsOnLine) {
            this.IsOnLine = IsOnLine;
        }

        public void setIsPay(String IsPay) {
            this.IsPay = IsPay;
        }

        public void setPicTure(String PicTure) {
            this.PicTure = PicTure;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setSubjectCount(String SubjectCount) {
            this.SubjectCount = SubjectCount;
        }

        public void setTerm(String Term) {
            this.Term = Term;
        }

        public void setYear(String Year) {
            this.Year = Year;
        }

        public TableBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all eighteen strings in declaration order. A field added to the class must be
         * written here and read at the same position in TableBean(Parcel); otherwise every later
         * field shifts by one.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BookCode);
            dest.writeString(this.BookName);
            dest.writeString(this.BookType);
            dest.writeString(this.BookCate);
            dest.writeString(this.PicTure);
            dest.writeString(this.Year);
            dest.writeString(this.Term);
            dest.writeString(this.IsOnLine);
            dest.writeString(this.IsCharge);
            dest.writeString(this.Price);
            dest.writeString(this.IOSPrice);
            dest.writeString(this.ChargeDelay);
            dest.writeString(this.IsPay);
            dest.writeString(this.SortNum);
            dest.writeString(this.FileUrl);
            dest.writeString(this.Status);
            dest.writeString(this.FileHash);
            dest.writeString(this.SubjectCount);
        }

        /**
         * Reads the strings in the order they were written. A null string that was written reads
         * back as null, so unset fields stay null after a round trip.
         */
        public TableBean(Parcel in) {
            this.BookCode = in.readString();
            this.BookName = in.readString();
            this.BookType = in.readString();
            this.BookCate = in.readString();
            this.PicTure = in.readString();
            this.Year = in.readString();
            this.Term = in.readString();
            this.IsOnLine = in.readString();
            this.IsCharge = in.readString();
            this.Price = in.readString();
            this.IOSPrice = in.readString();
            this.ChargeDelay = in.readString();
            this.IsPay = in.readString();
            this.SortNum = in.readString();
            this.FileUrl = in.readString();
            this.Status = in.readString();
            this.FileHash = in.readString();
            this.SubjectCount = in.readString();
        }

        /**
         * Passed to createTypedArrayList in SpecialBookInfo(Parcel), which calls createFromParcel
         * once for each element.
         */
        public static final Creator<TableBean> CREATOR = new Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel source) {
                return new TableBean(source);
            }

            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };
    }

    /**
     * Leaves Table null until setTable runs.
     */
    public SpecialBookInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList records the list length and then each element's fields without class names;
     * for a null list it writes only a length of -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.Table);
    }

    public SpecialBookInfo(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Parcel looks up this public static field by name to rebuild SpecialBookInfo objects.
     */
    public static final Creator<SpecialBookInfo> CREATOR = new Creator<SpecialBookInfo>() {
        @Override
        public SpecialBookInfo createFromParcel(Parcel source) {
            return new SpecialBookInfo(source);
        }

        @Override
        public SpecialBookInfo[] newArray(int size) {
            return new SpecialBookInfo[size];
        }
    };
}
