/*
 * Holds a sample-paper listing as parsed from JSON: download and payment strings at the top and a
 * list of TableBean rows. Each row carries the row's strings plus two client-side values, a
 * loading flag and a ZipTaskInfo, that belong to the app's own state and not to the JSON. Only the
 * row class can be parcelled, so rows can be passed between components one by one or as a typed
 * list, while the outer object cannot. Gson maps JSON keys to field names exactly as written,
 * because no field here carries @SerializedName.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.zip.ZipTaskInfo;

import java.util.List;

/**
 * Does not implement Parcelable, so an instance cannot be put into an Intent or Bundle as a whole;
 * its TableBean items can.
 */
public class SampleInfo {
    private String DownLoadFileUrl;//样卷下载地址
    /**
     * Stays a string, as does IsTeacher, and is not parsed anywhere in this class.
     */
    private String IsPay;//是否需要支付
    private String IsTeacher;
    private String ChargeDelay;
    /**
     * Null if the JSON has no "Table" key; getTable returns this same list instead of a copy.
     */
    private List<TableBean> Table;

    public String getDownLoadFileUrl() {
        return DownLoadFileUrl;
    }

    public void setDownLoadFileUrl(String DownLoadFileUrl) {
        this.DownLoadFileUrl = DownLoadFileUrl;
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

    public String getChargeDelay() {
        return ChargeDelay;
    }

    public void setChargeDelay(String chargeDelay) {
        ChargeDelay = chargeDelay;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * One row of the listing, built by Gson from JSON or rebuilt from a Parcel by CREATOR.
     */
    public static class TableBean implements Parcelable {
        /**
         * Not transient, so Gson would fill it from an "isLoading" key if one were present. It is
         * not written to the Parcel, and the initializer sets it back to false in a rebuilt copy.
         */
        private boolean isLoading = false;
        private String AnswerCode;
        private String AnswerDate;
        private String AnswerInfo;
        private String AnswerType;
        private String BookCode;
        private String FileConfig;
        private String FileHash;
        private String FilePath;
        private String IsAnswered;
        private String IsCharge;
        private String IsExamine;
        private String QCode;
        private String QType;
        private String Rate;
        private String SortAudio;
        private String SortNum;
        private String SortText;
        private String StuCount;
        private String TitleAudio;
        private String TitleText;
        private String UserMark;
        private String Version;
        /**
         * Gson skips transient fields, so JSON never sets this value. It is also not parcelled, so
         * it is null after Gson parsing or unparcelling until setZipProgress is called.
         */
        private transient ZipTaskInfo zipProgress;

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

        public String getAnswerInfo() {
            return AnswerInfo;
        }

        public void setAnswerInfo(String AnswerInfo) {
            this.AnswerInfo = AnswerInfo;
        }

        public String getAnswerType() {
            return AnswerType;
        }

        public void setAnswerType(String AnswerType) {
            this.AnswerType = AnswerType;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getFileConfig() {
            return FileConfig;
        }

        public void setFileConfig(String FileConfig) {
            this.FileConfig = FileConfig;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String FileHash) {
            this.FileHash = FileHash;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String IsAnswered) {
            this.IsAnswered = IsAnswered;
        }

        public String getIsCharge() {
            return IsCharge;
        }

        public void setIsCharge(String IsCharge) {
            this.IsCharge = IsCharge;
        }

        public String getIsExamine() {
            return IsExamine;
        }

        public void setIsExamine(String IsExamine) {
            this.IsExamine = IsExamine;
        }

        public String getQCode() {
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public String getQType() {
            return QType;
        }

        public void setQType(String QType) {
            this.QType = QType;
        }

        public String getRate() {
            return Rate;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        public String getSortAudio() {
            return SortAudio;
        }

        public void setSortAudio(String SortAudio) {
            this.SortAudio = SortAudio;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getSortText() {
            return SortText;
        }

        public void setSortText(String SortText) {
            this.SortText = SortText;
        }

        public String getStuCount() {
            return StuCount;
        }

        public void setStuCount(String StuCount) {
            this.StuCount = StuCount;
        }

        public String getTitleAudio() {
            return TitleAudio;
        }

        public void setTitleAudio(String TitleAudio) {
            this.TitleAudio = TitleAudio;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String UserMark) {
            this.UserMark = UserMark;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String Version) {
            this.Version = Version;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        /**
         * Returns the object set through setZipProgress, or null if none was set on this instance.
         */
        public ZipTaskInfo getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipTaskInfo zipProgress) {
            this.zipProgress = zipProgress;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the row's strings in a fixed order starting with QCode; neither isLoading nor
         * zipProgress is written. The Parcel constructor reads back the same sequence, and since
         * every value is a String, a mismatch shifts values without raising an error.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.QCode);
            dest.writeString(this.QType);
            dest.writeString(this.Rate);
            dest.writeString(this.StuCount);
            dest.writeString(this.BookCode);
            dest.writeString(this.AnswerInfo);
            dest.writeString(this.TitleAudio);
            dest.writeString(this.TitleText);
            dest.writeString(this.SortAudio);
            dest.writeString(this.SortText);
            dest.writeString(this.FilePath);
            dest.writeString(this.FileConfig);
            dest.writeString(this.IsCharge);
            dest.writeString(this.SortNum);
            dest.writeString(this.FileHash);
            dest.writeString(this.UserMark);
            dest.writeString(this.IsAnswered);
            dest.writeString(this.AnswerType);
            dest.writeString(this.AnswerCode);
            dest.writeString(this.AnswerDate);
            dest.writeString(this.Version);
        }

        public TableBean() {
        }

        /**
         * The isLoading initializer runs before these reads, so every rebuilt row starts with
         * isLoading false and zipProgress null.
         */
        public TableBean(Parcel in) {
            this.QCode = in.readString();
            this.QType = in.readString();
            this.Rate = in.readString();
            this.StuCount = in.readString();
            this.BookCode = in.readString();
            this.AnswerInfo = in.readString();
            this.TitleAudio = in.readString();
            this.TitleText = in.readString();
            this.SortAudio = in.readString();
            this.SortText = in.readString();
            this.FilePath = in.readString();
            this.FileConfig = in.readString();
            this.IsCharge = in.readString();
            this.SortNum = in.readString();
            this.FileHash = in.readString();
            this.UserMark = in.readString();
            this.IsAnswered = in.readString();
            this.AnswerType = in.readString();
            this.AnswerCode = in.readString();
            this.AnswerDate = in.readString();
            this.Version = in.readString();
        }

        /**
         * Android locates this public static CREATOR field by name when it reads a TableBean or a
         * typed list of them from a Parcel.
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
