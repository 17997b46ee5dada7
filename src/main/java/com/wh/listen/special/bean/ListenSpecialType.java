/*
 * Holds a list of rows, each with an ID, a type and a grade, with the type and the grade each
 * paired with a display string. Only the row class is Parcelable, so rows can pass through a
 * Parcel singly or as a typed list while the outer wrapper cannot.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ListenSpecialType {


    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * A Parcelable row. Its five strings are written and read in the order ID, Type, TypeStr,
     * Grade, GradeStr; both methods must keep that order, or values land in the wrong fields with
     * no error raised.
     */
    public static class TableBean implements Parcelable {

        private String ID;
        private String Type;
        private String TypeStr;
        private String Grade;
        private String GradeStr;

        public String getGrade() {
            return Grade;
        }

        public String getGradeStr() {
            return GradeStr;
        }

        public String getID() {
            return ID;
        }

        public String getType() {
            return Type;
        }

        public String getTypeStr() {
            return TypeStr;
        }

        public void setGrade(String Grade) {
            this.Grade = Grade;
        }

        public void setGradeStr(String GradeStr) {
            this.GradeStr = GradeStr;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public void setTypeStr(String TypeStr) {
            this.TypeStr = TypeStr;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ID);
            dest.writeString(this.Type);
            dest.writeString(this.TypeStr);
            dest.writeString(this.Grade);
            dest.writeString(this.GradeStr);
        }

        public TableBean() {
        }

        public TableBean(Parcel in) {
            this.ID = in.readString();
            this.Type = in.readString();
            this.TypeStr = in.readString();
            this.Grade = in.readString();
            this.GradeStr = in.readString();
        }

        /**
         * Found by name whenever a row is unparcelled, for example by createTypedArrayList.
         * createFromParcel simply delegates to the Parcel constructor.
         */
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
