/*
 * Holds a book list, where each TableBean row is one book whose server fields are all kept as
 * strings. BookInfo and TableBean both implement Parcelable, so the whole list can pass through a
 * Parcel. BookInfo writes the list with writeTypedList and rebuilds it with createTypedArrayList
 * using TableBean.CREATOR, which calls TableBean(Parcel) to read back the 27 strings in the exact
 * order writeToParcel wrote them. The local isLoading and isReDownload flags and the zipProgress
 * reference are not written, so a row rebuilt from a parcel starts with false, false and null.
 * getPicture falls back from PicTure to Picture.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.zip.ZipTaskInfo;

import java.util.List;

public class BookInfo implements Parcelable {

    /**
     * Null until setTable is called; writeTypedList writes a null list as a null marker, so a null
     * list comes back as null rather than as an empty list.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One book row; counts, flags, prices and dates stay as the raw strings given to the setters
     * and are never parsed here.
     */
    public static class TableBean implements Parcelable {
        private String BookCode;

        private String BookName;

        private String SubjectCount;

        private String Picture; //Picture和PicTure字段不同

        private String PicTure;

        private String BookType;

        private String Year;

        private String AnswerDate;

        private String AnsweredCount;

        private String TitleText;

        private String IsAnswered;

        private String ShowWeChat;

        private String Term;

        private String Grade;

        private String IsOnLine;

        private String IsCharge;

        private String Price;

        private String ChargeDelay;

        private String IsPay;

        private String AddDate;

        private String SortNum;

        private String FileUrl;

        private String Status;

        private String FileHash;

        private String Purchased;

        private String Descript;

        private String Title;

        /**
         * Client-side state that starts false; it is not part of the parcel, so it is lost when a
         * row crosses a Parcel.
         */
        private boolean isLoading = false;

        /**
         * Same rule as isLoading: it defaults to false and is dropped by writeToParcel.
         */
        private boolean isReDownload = false;

        /**
         * Marked transient, so Java serialization skips it; writeToParcel also skips it, so it is
         * null on any parcelled copy.
         */
        private transient ZipTaskInfo zipProgress;

        public ZipTaskInfo getZipProgress() {
            return zipProgress;
        }

        public void setZipProgress(ZipTaskInfo zipProgress) {
            this.zipProgress = zipProgress;
        }

        public boolean isReDownload() {
            return isReDownload;
        }

        public void setReDownload(boolean reDownload) {
            isReDownload = reDownload;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        public String getAddDate() {
            return AddDate;
        }

        public void setAddDate(String AddDate) {
            this.AddDate = AddDate;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public void setAnswerDate(String AnswerDate) {
            this.AnswerDate = AnswerDate;
        }

        public String getAnsweredCount() {
            return AnsweredCount;
        }

        public void setAnsweredCount(String AnsweredCount) {
            this.AnsweredCount = AnsweredCount;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String BookCode) {
            this.BookCode = BookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String BookName) {
            this.BookName = BookName;
        }

        public String getBookType() {
            return BookType;
        }

        public void setBookType(String BookType) {
            this.BookType = BookType;
        }

        public String getChargeDelay() {
            return ChargeDelay;
        }

        public void setChargeDelay(String ChargeDelay) {
            this.ChargeDelay = ChargeDelay;
        }

        public String getDescript() {
            return Descript;
        }

        public void setDescript(String Descript) {
            this.Descript = Descript;
        }

        public String getFileHash() {
            return FileHash;
        }

        public void setFileHash(String FileHash) {
            this.FileHash = FileHash;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String FileUrl) {
            this.FileUrl = FileUrl;
        }

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String Grade) {
            this.Grade = Grade;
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

        public String getIsOnLine() {
            return IsOnLine;
        }

        public void setIsOnLine(String IsOnLine) {
            this.IsOnLine = IsOnLine;
        }

        public String getIsPay() {
            return IsPay;
        }

        public void setIsPay(String IsPay) {
            this.IsPay = IsPay;
        }

        /**
         * Raw accessor with no fallback, unlike getPicture below.
         */
        public String getPicTure() {
            return PicTure;
        }

        public void setPicTure(String PicTure) {
            this.PicTure = PicTure;
        }

        /**
         * Returns PicTure when it is non-null and non-empty, otherwise Picture, which may itself
         * be null. For example, PicTure "" and Picture "a.png" give "a.png". Because setPicture
         * writes only Picture, a non-empty PicTure still wins after setPicture is called.
         */
        public String getPicture() {
            if (!TextUtils.isEmpty(PicTure)){
                return PicTure;
            }
            return Picture;
        }

        public void setPicture(String Picture) {
            this.Picture = Picture;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getPurchased() {
            return Purchased;
        }

        public void setPurchased(String Purchased) {
            this.Purchased = Purchased;
        }

        public String getShowWeChat() {
            return ShowWeChat;
        }

        public void setShowWeChat(String ShowWeChat) {
            this.ShowWeChat = ShowWeChat;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public void setSubjectCount(String SubjectCount) {
            this.SubjectCount = SubjectCount;
        }

        public String getTerm() {
            return Term;
        }

        public void setTerm(String Term) {
            this.Term = Term;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getTitleText() {
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getYear() {
            return Year;
        }

        public void setYear(String Year) {
            this.Year = Year;
        }


        /**
         * Zero means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the wire format; TableBean(Parcel) must read the same fields in
            // the same order, so a new field has to go in the same position in both places.
            dest.writeString(BookCode);
            dest.writeString(BookName);
            dest.writeString(SubjectCount);
            dest.writeString(Picture);
            dest.writeString(PicTure);
            dest.writeString(BookType);
            dest.writeString(Year);
            dest.writeString(AnswerDate);
            dest.writeString(AnsweredCount);
            dest.writeString(TitleText);
            dest.writeString(IsAnswered);
            dest.writeString(ShowWeChat);
            dest.writeString(Term);
            dest.writeString(Grade);
            dest.writeString(IsOnLine);
            dest.writeString(IsCharge);
            dest.writeString(Price);
            dest.writeString(ChargeDelay);
            dest.writeString(IsPay);
            dest.writeString(AddDate);
            dest.writeString(SortNum);
            dest.writeString(FileUrl);
            dest.writeString(Status);
            dest.writeString(FileHash);
            dest.writeString(Purchased);
            dest.writeString(Descript);
            dest.writeString(Title);
        }

        /**
         * Leaves every field null and both flags false; used when rows are built from setters
         * rather than from a parcel.
         */
        public TableBean() {
        }

        /**
         * Required by Parcelable; BookInfo(Parcel) passes it to createTypedArrayList to rebuild
         * each row.
         */
        public static final Creator<TableBean> CREATOR = new Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel in) {
                return new TableBean(in);
            }

            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };

        /**
         * Mirrors writeToParcel field by field; a single swapped or missing read shifts every
         * later string into the wrong field.
         */
        public TableBean(Parcel in) {
            BookCode = in.readString();
            BookName = in.readString();
            SubjectCount = in.readString();
            Picture = in.readString();
            PicTure = in.readString();
            BookType = in.readString();
            Year = in.readString();
            AnswerDate = in.readString();
            AnsweredCount = in.readString();
            TitleText = in.readString();
            IsAnswered = in.readString();
            ShowWeChat = in.readString();
            Term = in.readString();
            Grade = in.readString();
            IsOnLine = in.readString();
            IsCharge = in.readString();
            Price = in.readString();
            ChargeDelay = in.readString();
            IsPay = in.readString();
            AddDate = in.readString();
            SortNum = in.readString();
            FileUrl = in.readString();
            Status = in.readString();
            FileHash = in.readString();
            Purchased = in.readString();
            Descript = in.readString();
            Title = in.readString();
        }
    }

    public BookInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and then each row's writeToParcel output without class names,
        // so the reader must supply TableBean.CREATOR.
        dest.writeTypedList(Table);
    }

    public BookInfo(Parcel in) {
        // Builds a new ArrayList of rows, or null when a null list was written.
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Entry point the platform uses to rebuild a BookInfo from a Parcel or to allocate an array of
     * them.
     */
    public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel source) {
            return new BookInfo(source);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };
}
