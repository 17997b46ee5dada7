/*
 * Holds a list of unit rows. Each row has a code and name, a file path and hash, and an answer
 * record as strings: whether the unit is answered, a right rate, an answer code, answer info and a
 * date. Each row can also hold a ZipTaskInfo that other code attaches through its setter. Rows are
 * Parcelable and the outer wrapper is not; parcelling copies the nine strings in a fixed order and
 * leaves the ZipTaskInfo behind.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.zip.ZipTaskInfo;

import java.util.List;

public class ListenSpecialUnit {


    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * Row for one unit. IsAnswered and RightRate are strings, so any flag or percentage test
     * belongs to the caller, which must also handle null when a value was never set.
     */
    public static class TableBean implements Parcelable{

        private String UnitCode;
        private String UnitName;
        private String FilePath;
        private String FileHash;
        private String IsAnswered;
        private String RightRate;
        private String AnswerCode;
        private String AnswerInfo;
        private String AnswerDate;
        // Not written to the parcel
        private ZipTaskInfo zipProgress;


        public String getAnswerCode() {
            return AnswerCode;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public String getFileHash() {
            return FileHash;
        }

        public String getFilePath() {
            return FilePath;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public String getRightRate() {
            return RightRate;
        }

        public String getUnitCode() {
            return UnitCode;
        }

        public String getUnitName() {
            return UnitName;
        }

        /**
         * Returns whatever was last passed to setZipProgress, or null for a freshly constructed
         * row and for every row rebuilt from a parcel.
         */
        public ZipTaskInfo getZipProgress() {
            return zipProgress;
        }

        public void setAnswerCode(String AnswerCode) {
            this.AnswerCode = AnswerCode;
        }

        public void setAnswerDate(String AnswerDate) {
            this.AnswerDate = AnswerDate;
        }

        public void setAnswerInfo(String AnswerInfo) {
            this.AnswerInfo = AnswerInfo;
        }

        public void setFileHash(String FileHash) {
            this.FileHash = FileHash;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public void setIsAnswered(String IsAnswered) {
            this.IsAnswered = IsAnswered;
        }

        public void setRightRate(String RightRate) {
            this.RightRate = RightRate;
        }

        public void setUnitCode(String UnitCode) {
            this.UnitCode = UnitCode;
        }

        public void setUnitName(String UnitName) {
            this.UnitName = UnitName;
        }

        /**
         * Kept only in memory. A row sent through a Parcel arrives without it, so the progress
         * object has to be attached again on the receiving side.
         */
        public void setZipProgress(ZipTaskInfo zipProgress) {
            this.zipProgress = zipProgress;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the nine strings in declaration order. The Parcel constructor reads them back in
         * exactly this order, so the two lists must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.UnitCode);
            dest.writeString(this.UnitName);
            dest.writeString(this.FilePath);
            dest.writeString(this.FileHash);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.RightRate);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.AnswerDate);
        }

        public TableBean() {
        }

        /**
         * Reads the nine strings written above. zipProgress is never assigned here and therefore
         * starts as null.
         */
        public TableBean(Parcel in) {
            this.UnitCode = in.readString();
            this.UnitName = in.readString();
            this.FilePath = in.readString();
            this.FileHash = in.readString();
            this.IsAnswered = in.readString();
            this.RightRate = in.readString();
            this.AnswerCode = in.readString();
            this.AnswerInfo = in.readString();
            this.AnswerDate = in.readString();
        }

        public static final Parcelable.Creator<TableBean> CREATOR = new Parcelable.Creator<TableBean>() {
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
}
