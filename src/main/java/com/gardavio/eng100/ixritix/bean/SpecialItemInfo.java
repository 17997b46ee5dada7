/*
 * Holds three top-level string values plus a list of item records and moves them between
 * components through Parcelable. The outer object writes its three strings and then the list. Its
 * Parcel constructor reads them back in that order, building each TableBean through
 * TableBean.CREATOR. Each TableBean carries nine strings followed by three ints, written and read
 * in the same fixed sequence.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SpecialItemInfo implements Parcelable {

    private String ChargeDelay;
    private String IsPay;
    private String IsTeacher;
    /**
     * Written after the three strings. Moving it in writeToParcel without moving it in the
     * constructor would misread every value that follows.
     */
    private List<TableBean> Table;

    public String getChargeDelay() {
        return ChargeDelay;
    }

    public void setChargeDelay(String ChargeDelay) {
        this.ChargeDelay = ChargeDelay;
    }

    public String getIsPay() {
        return IsPay;
    }

    public void setIsPay(String IsPay) {
        this.IsPay = IsPay;
    }

    public String getIsTeacher() {
        return IsTeacher;
    }

    public void setIsTeacher(String IsTeacher) {
        this.IsTeacher = IsTeacher;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One item record. Its string fields can be null, while its three int fields default to 0.
     */
    public static class TableBean implements Parcelable {

        private String QCode;
        private String QType;
        private String BookCode;
        private String TitleText;
        private String SubjectText;
        private String ItemText;
        private String TestAnalysis;
        private String RightAnswer;
        private String QHash;
        /**
         * SortNum, IsDel and IsCharge are ints here, so an unset value is 0 rather than null.
         * IsCharge is a String in SpecialBookInfo.TableBean, so values cannot be copied between
         * the two without conversion.
         */
        private int SortNum;
        private int IsDel;
        private int IsCharge;

        public String getBookCode() {
            return BookCode;
        }

        public int getIsCharge() {
            return IsCharge;
        }

        public int getIsDel() {
            return IsDel;
        }

        public String getItemText() {
            return ItemText;
        }

        public String getQCode() {
            return QCode;
        }

        public String getQHash() {
            return QHash;
        }

        public String getQType() {
            return QType;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public int getSortNum() {
            return SortNum;
        }

        public String getSubjectText() {
            return SubjectText;
        }

        public String getTestAnalysis() {
            return TestAnalysis;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public void setIsCharge(int IsCharge) {
            this.IsCharge = IsCharge;
        }

        public void setIsDel(int IsDel) {
            this.IsDel = IsDel;
        }

        public void setItemText(String ItemText) {
            this.ItemText = ItemText;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public void setQHash(String QHash) {
            this.QHash = QHash;
        }

        public void setQType(String QType) {
            this.QType = QType;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }

        public void setSortNum(int SortNum) {
            this.SortNum = SortNum;
        }

        public void setSubjectText(String SubjectText) {
            this.SubjectText = SubjectText;
        }

        public void setTestAnalysis(String TestAnalysis) {
            this.TestAnalysis = TestAnalysis;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public TableBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the nine strings in declaration order first and then the three ints; this order
         * is the contract with TableBean(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.QCode);
            dest.writeString(this.QType);
            dest.writeString(this.BookCode);
            dest.writeString(this.TitleText);
            dest.writeString(this.SubjectText);
            dest.writeString(this.ItemText);
            dest.writeString(this.TestAnalysis);
            dest.writeString(this.RightAnswer);
            dest.writeString(this.QHash);
            dest.writeInt(this.SortNum);
            dest.writeInt(this.IsDel);
            dest.writeInt(this.IsCharge);
        }

        /**
         * Mirrors writeToParcel field by field. A 0 read back for an int field cannot be told
         * apart from a field that was never set.
         */
        public TableBean(Parcel in) {
            this.QCode = in.readString();
            this.QType = in.readString();
            this.BookCode = in.readString();
            this.TitleText = in.readString();
            this.SubjectText = in.readString();
            this.ItemText = in.readString();
            this.TestAnalysis = in.readString();
            this.RightAnswer = in.readString();
            this.QHash = in.readString();
            this.SortNum = in.readInt();
            this.IsDel = in.readInt();
            this.IsCharge = in.readInt();
        }

        /**
         * Passed to createTypedArrayList in SpecialItemInfo(Parcel) to build each list element.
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

    public SpecialItemInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the top-level strings first and then the typed list. A null Table is written as -1
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ChargeDelay);
        dest.writeString(this.IsPay);
        dest.writeString(this.IsTeacher);
        dest.writeTypedList(this.Table);
    }

    public SpecialItemInfo(Parcel in) {
        this.ChargeDelay = in.readString();
        this.IsPay = in.readString();
        this.IsTeacher = in.readString();
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Parcel looks up this public static field by name to rebuild SpecialItemInfo objects.
     */
    public static final Creator<SpecialItemInfo> CREATOR = new Creator<SpecialItemInfo>() {
        @Override
        public SpecialItemInfo createFromParcel(Parcel source) {
            return new SpecialItemInfo(source);
        }

        @Override
        public SpecialItemInfo[] newArray(int size) {
            return new SpecialItemInfo[size];
        }
    };
}
