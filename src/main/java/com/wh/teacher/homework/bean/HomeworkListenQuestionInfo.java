/*
 * Carries a list of listening-question rows that Android components can pass to each other as a
 * Parcelable. The outer object writes its Table list with writeTypedList and rebuilds it with
 * TableBean.CREATOR, and each TableBean writes and reads its own fields in one fixed order. A
 * TableBean holds several alternative code and title fields, and its accessors cross-fill them:
 * getQCode and getTitleText fill an empty value from the others and keep it, while setSpecialID
 * and setQuestionCode copy into or out of QCode. So the order in which setters and getters run
 * changes the stored values.
 */
package com.wh.teacher.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkListenQuestionInfo implements Parcelable {
    /**
     * Stays null until set or read from a Parcel. A null list is written as such by writeTypedList
     * and comes back null from createTypedArrayList.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean implements Parcelable {

        private String QCode;
        private String TitleText;
        private String QType;
        private String PartName;
        private String QuestionTitle;
        private String QuestionCode;
        private String QuestionVersion;
        private String WorkType;
        /**
         * status, pagerIndex and Level are ints, so an unset value reads as 0 rather than null;
         * all three are parcelled with writeInt.
         */
        private int status;
        private int pagerIndex;
        private String SpecialID;//强化训练题号
        private String SpecialTitle;//强化内容
        private String QuestionType;//强化判断类型
        private int Level;
        private String QTitle;
        private String QLevel;
        private String BookCode;
        private String BookName;
        private String RangeBeginTime;
        private String RangeEndTime;

        /**
         * Each element is a Serializable QuestionBean. The list is parcelled with writeList, so
         * every element goes through Java serialization.
         */
        private List<QuestionBean> QuestionList;
        public int getLevel() {
            return Level;
        }

        public void setLevel(int level) {
            Level = level;
        }

        public String getBookCode() {
            return BookCode;
        }

        public void setBookCode(String bookCode) {
            BookCode = bookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String bookName) {
            BookName = bookName;
        }

        public String getPartName() {
            return PartName;
        }

        public void setPartName(String partName) {
            PartName = partName;
        }

        public int getPagerIndex() {
            return pagerIndex;
        }

        public void setPagerIndex(int pagerIndex) {
            this.pagerIndex = pagerIndex;
        }

        public String getRangeBeginTime() {
            return RangeBeginTime;
        }

        public void setRangeBeginTime(String rangeBeginTime) {
            RangeBeginTime = rangeBeginTime;
        }

        public String getRangeEndTime() {
            return RangeEndTime;
        }

        public void setRangeEndTime(String rangeEndTime) {
            RangeEndTime = rangeEndTime;
        }

        public String getSpecialID() {
            return SpecialID;
        }

        /**
         * Besides SpecialID, this also overwrites QCode with the same value, even when that value
         * is null or empty, so calling it after setQCode replaces that code.
         */
        public void setSpecialID(String specialID) {
            SpecialID = specialID;
            this.QCode = specialID;
        }

        public String getSpecialTitle() {
            return SpecialTitle;
        }

        public void setSpecialTitle(String specialTitle) {
            SpecialTitle = specialTitle;
        }

        public String getQuestionType() {
            return QuestionType;
        }

        public void setQuestionType(String questionType) {
            QuestionType = questionType;
        }

        /**
         * Fills an empty QCode lazily, trying QuestionCode first and SpecialID second, so
         * SpecialID wins when both are set. Example: QCode null, QuestionCode "A" and SpecialID
         * "B" gives "B". That value is then stored, so later changes to QuestionCode do not change
         * what this returns unless QCode is reassigned, which setQCode and setSpecialID both do.
         * If both sources are empty, the empty QCode is returned unchanged.
         */
        public String getQCode() {
            if(TextUtils.isEmpty(QCode)){
                if (!TextUtils.isEmpty(QuestionCode)){
                    QCode = QuestionCode;
                }
                if (!TextUtils.isEmpty(SpecialID)){
                    QCode = SpecialID;
                }
            }
            return QCode;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        /**
         * Works like getQCode, but tries SpecialTitle first and QuestionTitle second, so
         * QuestionTitle wins when both are set. The chosen title is stored in TitleText, and if
         * both sources are empty the empty TitleText is returned unchanged.
         */
        public String getTitleText() {
            if(TextUtils.isEmpty(TitleText)){
                if (!TextUtils.isEmpty(SpecialTitle)){
                    TitleText = SpecialTitle;
                }
                if (!TextUtils.isEmpty(QuestionTitle)){
                    TitleText = QuestionTitle;
                }
            }
            return TitleText;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public String getQType() {
            return QType;
        }

        public void setQType(String QType) {
            this.QType = QType;
        }

        public String getQuestionTitle() {
            return QuestionTitle;
        }

        public void setQuestionTitle(String QuestionTitle) {
            this.QuestionTitle = QuestionTitle;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        /**
         * A null or empty argument is replaced by the current raw QCode field, not by getQCode. So
         * the fallback only works if QCode was set before this call; a non-empty argument is
         * stored as given.
         */
        public void setQuestionCode(String QuestionCode) {
            if (TextUtils.isEmpty(QuestionCode) && !TextUtils.isEmpty(QCode)){
                QuestionCode = QCode;
            }
            this.QuestionCode = QuestionCode;
        }

        public String getQuestionVersion() {
            return QuestionVersion;
        }

        public void setQuestionVersion(String QuestionVersion) {
            this.QuestionVersion = QuestionVersion;
        }

        public String getWorkType() {
            return WorkType;
        }

        public void setWorkType(String WorkType) {
            this.WorkType = WorkType;
        }

        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public String getQLevel() {
            return QLevel;
        }
        public void setQLevel(String QLevel) {
            this.QLevel = QLevel;
        }

        public String getQTitle() {
            return QTitle;
        }

        public void setQTitle(String QTitle) {
            this.QTitle = QTitle;
        }
        public List<QuestionBean> getQuestionList() {
            return QuestionList;
        }

        public void setQuestionList(List<QuestionBean> QuestionList) {
            this.QuestionList = QuestionList;
        }
        /**
         * Serializable so that the writeList/readList pair in TableBean can carry it; readList
         * resolves it with this class's loader.
         */
        public static class QuestionBean implements Serializable {
            private String QCode;
            private String TitleText;

            public String getQCode() {
                return QCode;
            }

            public void setQCode(String QCode) {
                this.QCode = QCode;
            }

            public String getTitleText() {
                return TitleText;
            }

            public void setTitleText(String TitleText) {
                this.TitleText = TitleText;
            }
        }
        /**
         * Pushes this row's raw fields into answer through its setters, so those setters' side
         * effects apply. setQuestionCode falls back to the QCode just set when QuestionCode is
         * empty, and setSpecialID then overwrites answer's QCode with SpecialID, which may be
         * null. Raw fields are read rather than the getters, so a fallback code or title that was
         * never fetched is not carried over. The QLevel and QuestionList of answer are left as
         * they were.
         */
        public void copy(TableBean answer) {
            answer.setTitleText(TitleText);
            answer.setQCode(QCode);
            answer.setQTitle(QTitle);
            answer.setQType(QType);
            answer.setPartName(PartName);
            answer.setQuestionTitle(QuestionTitle);
            answer.setQuestionCode(QuestionCode);
            answer.setQuestionVersion(QuestionVersion);
            answer.setWorkType(WorkType);
            answer.setStatus(status);
            answer.setPagerIndex(pagerIndex);
            answer.setSpecialID(SpecialID);
            answer.setSpecialTitle(SpecialTitle);
            answer.setQuestionType(QuestionType);
            answer.setLevel(Level);
            answer.setBookCode(BookCode);
            answer.setBookName(BookName);
            answer.setRangeBeginTime(RangeBeginTime);
            answer.setRangeEndTime(RangeEndTime);
        }

        public TableBean() {
        }

        public TableBean(Parcel in) {
            readFromParcel(in);
        }

        /**
         * 0 means the parcelled contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(QCode);
            dest.writeString(TitleText);
            dest.writeString(QType);
            dest.writeString(PartName);
            dest.writeString(QuestionTitle);
            dest.writeString(QuestionCode);
            dest.writeString(QuestionVersion);
            dest.writeString(WorkType);
            dest.writeInt(status);
            dest.writeInt(pagerIndex);
            dest.writeString(SpecialID);
            dest.writeString(SpecialTitle);
            dest.writeString(QuestionType);
            dest.writeInt(Level);
            dest.writeString(QTitle);
            dest.writeList(QuestionList);
            dest.writeString(QLevel);
            dest.writeString(BookCode);
            dest.writeString(BookName);
            dest.writeString(RangeBeginTime);
            dest.writeString(RangeEndTime);
        }

        /**
         * Public, so a row can also be refilled in place from a Parcel holding TableBean data.
         * Values are read in exactly the order writeToParcel writes them.
         */
        public void readFromParcel(Parcel source) {
            QCode = source.readString();
            TitleText = source.readString();
            QType = source.readString();
            PartName = source.readString();
            QuestionTitle = source.readString();
            QuestionCode = source.readString();
            QuestionVersion = source.readString();
            WorkType = source.readString();
            status = source.readInt();
            pagerIndex = source.readInt();
            SpecialID = source.readString();
            SpecialTitle = source.readString();
            QuestionType = source.readString();
            Level = source.readInt();
            QTitle = source.readString();
            // A new list is created before readList fills it, so QuestionList is never null after
            // reading, and any previous list is dropped rather than appended to.
            QuestionList = new ArrayList();
            source.readList(QuestionList, QuestionBean.class.getClassLoader());
            QLevel = source.readString();
            BookCode = source.readString();
            BookName = source.readString();
            RangeBeginTime = source.readString();
            RangeEndTime = source.readString();
        }

        /**
         * Lets Parcel code, such as createTypedArrayList in the outer class, rebuild single rows
         * and arrays of rows.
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
    }
    public HomeworkListenQuestionInfo() {
    }

    /**
     * Reads back the Table list written by writeToParcel below; createTypedArrayList calls
     * TableBean.CREATOR once for each element.
     */
    public HomeworkListenQuestionInfo(Parcel in) {
        this.Table = in.createTypedArrayList(HomeworkListenQuestionInfo.TableBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each row through TableBean.writeToParcel,
        // matching the read in the Parcel constructor.
        dest.writeTypedList(this.Table);
    }

    public static final Parcelable.Creator<HomeworkListenQuestionInfo> CREATOR = new Parcelable.Creator<HomeworkListenQuestionInfo>() {
        @Override
        public HomeworkListenQuestionInfo createFromParcel(Parcel source) {
            return new HomeworkListenQuestionInfo(source);
        }

        @Override
        public HomeworkListenQuestionInfo[] newArray(int size) {
            return new HomeworkListenQuestionInfo[size];
        }
    };
}
