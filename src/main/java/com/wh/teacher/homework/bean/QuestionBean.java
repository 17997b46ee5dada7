/*
 * Holds the questions of one homework module as TableBean rows. Each row can travel as a Parcel:
 * writeToParcel writes eleven strings and a selected byte, the Parcel constructor reads them back
 * in the same order, and CREATOR rebuilds rows and arrays of rows. The outer QuestionBean is not
 * parcelable, so rows travel on their own and not inside the wrapper.
 */
package com.wh.teacher.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Questions of one homework module (/HomeWork/GetQuestionList/). A TableBean is parcelled in the
 * "HomeworkList" extra.
 */
public class QuestionBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    /**
     * Every field has a setter, so rows can also be built by hand starting from the empty
     * constructor.
     */
    public static class TableBean implements Parcelable {
        private String QuestionCode;
        private String QuestionTitle;
        private String ModuleName;
        private String Grade;
        private String TabID;
        private String WorkType;
        private String BookCode;
        private String OralPart;
        private String SpecialCateID;
        private String SpecialItemID;
        private String SpecialItemName;
        private boolean selected;

        /**
         * Needed beside the Parcel constructor by code that creates rows without a parcel.
         */
        public TableBean() {
        }

        /**
         * Reads fields in exactly writeToParcel's order; a new field must go in the same position
         * in both, or every later value shifts into the wrong field.
         */
        protected TableBean(Parcel in) {
            QuestionCode = in.readString();
            QuestionTitle = in.readString();
            ModuleName = in.readString();
            Grade = in.readString();
            TabID = in.readString();
            WorkType = in.readString();
            BookCode = in.readString();
            OralPart = in.readString();
            SpecialCateID = in.readString();
            SpecialItemID = in.readString();
            SpecialItemName = in.readString();
            // The byte written as 1 or 0 is read back as true for any non-zero value.
            selected = in.readByte() != 0;
        }

        /**
         * Null strings are written as null and read back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(QuestionCode);
            dest.writeString(QuestionTitle);
            dest.writeString(ModuleName);
            dest.writeString(Grade);
            dest.writeString(TabID);
            dest.writeString(WorkType);
            dest.writeString(BookCode);
            dest.writeString(OralPart);
            dest.writeString(SpecialCateID);
            dest.writeString(SpecialItemID);
            dest.writeString(SpecialItemName);
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        /**
         * 0 means the row holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android unparcels rows through this public static field, so it must keep the name
         * CREATOR.
         */
        public static final Creator<TableBean> CREATOR = new Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel in) {
                return new TableBean(in);
            }

            // Makes an empty array of the requested length when an array of rows is unparcelled.
            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };

        public String getQuestionCode() {
            return QuestionCode;
        }

        public void setQuestionCode(String questionCode) {
            this.QuestionCode = questionCode;
        }

        public String getQuestionTitle() {
            return QuestionTitle;
        }

        public void setQuestionTitle(String questionTitle) {
            this.QuestionTitle = questionTitle;
        }

        public String getModuleName() {
            return ModuleName;
        }

        public void setModuleName(String moduleName) {
            this.ModuleName = moduleName;
        }

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String grade) {
            this.Grade = grade;
        }

        public String getTabID() {
            return TabID;
        }

        public void setTabID(String tabID) {
            this.TabID = tabID;
        }

        public String getWorkType() {
            return WorkType;
        }

        public void setWorkType(String workType) {
            this.WorkType = workType;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String bookCode) {
            this.BookCode = bookCode;
        }

        public String getOralPart() {
            return OralPart;
        }

        public void setOralPart(String oralPart) {
            this.OralPart = oralPart;
        }

        public String getSpecialCateID() {
            return SpecialCateID;
        }

        public void setSpecialCateID(String specialCateID) {
            this.SpecialCateID = specialCateID;
        }

        public String getSpecialItemID() {
            return SpecialItemID;
        }

        public void setSpecialItemID(String specialItemID) {
            this.SpecialItemID = specialItemID;
        }

        public String getSpecialItemName() {
            return SpecialItemName;
        }

        public void setSpecialItemName(String specialItemName) {
            this.SpecialItemName = specialItemName;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets the flag that is parcelled as the last byte, so a row's selection survives the
         * trip.
         */
        public void setSelected(boolean selected1) {
            this.selected = selected1;
        }
    }
}
