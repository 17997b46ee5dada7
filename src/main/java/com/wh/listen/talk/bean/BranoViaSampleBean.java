/*
 * Holds a list of TableBean records and lets the whole list move between Android components
 * through a Parcel. The outer bean parcels only its list and hands each element to TableBean,
 * whose writeToParcel and Parcel constructor move eighteen strings in one fixed order. Both levels
 * expose a public static CREATOR, which the platform looks up by that exact name to rebuild
 * instances. The ZipTaskInfo field of each record stays in memory only.
 */
package com.wh.listen.talk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.zip.ZipTaskInfo;

import java.util.List;

public class BranoViaSampleBean implements Parcelable {


    /**
     * Starts null, and a bean made with the no-argument constructor keeps a null list until
     * setTable is called; writeTypedList and createTypedArrayList carry that null through a parcel
     * round trip as null.
     */
    private List<TableBean> Table;

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by this bean
     * and by anything else holding the same list.
     */
    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and then each TableBean through its own writeToParcel; the
        // Parcel constructor must read with createTypedArrayList and TableBean.CREATOR to match
        // this layout.
        dest.writeTypedList(this.Table);
    }

    public BranoViaSampleBean() {
    }

    /**
     * Rebuilds the list through TableBean.CREATOR; it must read from the position where
     * writeToParcel wrote, or the element strings would be consumed out of order.
     */
    public BranoViaSampleBean(Parcel in) {
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors, only strings at both levels.
        return 0;
    }

    /**
     * The platform finds this field by the name CREATOR through reflection when unparceling, so
     * renaming it or making it non-static stops reconstruction.
     */
    public static final Creator<BranoViaSampleBean> CREATOR = new Creator<BranoViaSampleBean>() {
        @Override
        public BranoViaSampleBean createFromParcel(Parcel source) {
            return new BranoViaSampleBean(source);
        }

        @Override
        public BranoViaSampleBean[] newArray(int size) {
            // The returned array has every slot null; filling it is left to the caller.
            return new BranoViaSampleBean[size];
        }
    };

    /**
     * One record of the list; writeString and readString carry a null field through unchanged, so
     * an unset string is still null after a round trip.
     */
    public static class TableBean implements Parcelable {


        private String QCode;
        private String QTitle;
        private String QInfo;
        private String QHash;
        private String FilePath;
        private String SortNum;
        private String IsCharge;
        private String QPart;
        private String CreateDate;
        private String ModifyDate;
        private String IsDel;
        private String UserMark;
        private String FullMark;
        private String UserSLevel;
        private String IsAnswered;
        private String AnswerInfo;
        private String AnswerCode;
        private String AnswerDate;
        // Not written to the parcel
        private ZipTaskInfo zipProgress;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the parcel layout: the Parcel constructor reads the same
            // eighteen strings in the same order, so adding, removing or moving a field needs the
            // same edit in both places. Otherwise every later field shifts; for example, dropping
            // QInfo here would make QHash land in QInfo on read.
            dest.writeString(this.QCode);
            dest.writeString(this.QTitle);
            dest.writeString(this.QInfo);
            dest.writeString(this.QHash);
            dest.writeString(this.FilePath);
            dest.writeString(this.SortNum);
            dest.writeString(this.IsCharge);
            dest.writeString(this.QPart);
            dest.writeString(this.CreateDate);
            dest.writeString(this.ModifyDate);
            dest.writeString(this.IsDel);
            dest.writeString(this.UserMark);
            dest.writeString(this.FullMark);
            dest.writeString(this.UserSLevel);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerDate);
        }

        public TableBean() {
        }

        public TableBean(Parcel in) {
            // Reads the strings back in exactly the order writeToParcel wrote them; zipProgress is
            // not touched, so a TableBean rebuilt from a parcel has a null zipProgress.
            this.QCode = in.readString();
            this.QTitle = in.readString();
            this.QInfo = in.readString();
            this.QHash = in.readString();
            this.FilePath = in.readString();
            this.SortNum = in.readString();
            this.IsCharge = in.readString();
            this.QPart = in.readString();
            this.CreateDate = in.readString();
            this.ModifyDate = in.readString();
            this.IsDel = in.readString();
            this.UserMark = in.readString();
            this.FullMark = in.readString();
            this.UserSLevel = in.readString();
            this.IsAnswered = in.readString();
            this.AnswerInfo = in.readString();
            this.AnswerCode = in.readString();
            this.AnswerDate = in.readString();
        }

        /**
         * Used when BranoViaSampleBean calls createTypedArrayList, so each list element is built
         * through the Parcel constructor above.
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

        public String getQCode() {
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public String getQTitle() {
            return QTitle;
        }

        public void setQTitle(String QTitle) {
            this.QTitle = QTitle;
        }

        public String getQInfo() {
            return QInfo;
        }

        public void setQInfo(String QInfo) {
            this.QInfo = QInfo;
        }

        public String getQHash() {
            return QHash;
        }

        public void setQHash(String QHash) {
            this.QHash = QHash;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public String getQPart() {
            return QPart;
        }

        public void setQPart(String QPart) {
            this.QPart = QPart;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String CreateDate) {
            this.CreateDate = CreateDate;
        }

        public String getModifyDate() {
            return ModifyDate;
        }

        public void setModifyDate(String ModifyDate) {
            this.ModifyDate = ModifyDate;
        }

        public String getIsDel() {
            return IsDel;
        }

        public void setIsDel(String IsDel) {
            this.IsDel = IsDel;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String UserMark) {
            this.UserMark = UserMark;
        }

        public String getFullMark() {
            return FullMark;
        }

        public void setFullMark(String FullMark) {
            this.FullMark = FullMark;
        }

        public String getUserSLevel() {
            return UserSLevel;
        }

        public void setUserSLevel(String UserSLevel) {
            this.UserSLevel = UserSLevel;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String IsAnswered) {
            this.IsAnswered = IsAnswered;
        }

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String AnswerInfo) {
            this.AnswerInfo = AnswerInfo;
        }

        public String getAnswerCode() {
            return AnswerCode;
        }

        public void setAnswerCode(String AnswerCode) {
            this.AnswerCode = AnswerCode;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String AnswerDate) {
            this.AnswerDate = AnswerDate;
        }

        /**
         * Returns null on an instance that came from a parcel or was never given a value through
         * setZipProgress.
         */
        public ZipTaskInfo getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipTaskInfo zipProgress) {
            this.zipProgress = zipProgress;
        }
    }
}
