/*
 * Holds a list of question groups plus one download URL and moves them between Android components
 * through Parcelable, nested three levels deep. The outer object parcels its TableBean list and
 * then the URL. Each TableBean parcels its own string fields and then a list of QuestionListBean
 * items. Each item parcels its question fields together with its answering state. Unparcelling
 * runs the same chain in reverse through each class's CREATOR, so the write and read orders in
 * every class must stay identical. The only logic beyond plain storage is setSelectorAnswer, which
 * records a chosen answer and derives IsCorrect from it.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SampleQuestionInfo implements Parcelable {

    private String DownLoadFileUrl;
    /**
     * Table is parcelled before DownLoadFileUrl even though it is declared after it; the Parcel
     * constructor depends on that write order, not on declaration order.
     */
    private List<TableBean> Table;

    public String getDownLoadFileUrl() {
        return DownLoadFileUrl;
    }

    public void setDownLoadFileUrl(String DownLoadFileUrl) {
        this.DownLoadFileUrl = DownLoadFileUrl;
    }

    public List<TableBean> getTable() {
        return Table;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are visible through getTable.
     */
    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One question group: ten string fields followed by its QuestionList. It implements both
     * Parcelable and Serializable, so it can be passed as either. Its serialized form includes
     * QuestionList, which is why QuestionListBean is Serializable as well.
     */
    public static class TableBean implements Parcelable ,Serializable{

        private String TopicCode;
        private String QCode;
        private String Section;
        private String TopicText;
        private String TopicTextPath;
        private String TopicAudio;
        private String TitleText;
        private String TitleTextPath;
        private String TitleAudio;
        private String SortNum;
        /**
         * Null on a bean built with the no-arg constructor until setQuestionList runs. After
         * unparcelling it is a non-null ArrayList, because the Parcel constructor allocates one
         * before reading into it.
         */
        private List<QuestionListBean> QuestionList;

        public String getQCode() {
            return QCode;
        }

        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
        }

        public String getSection() {
            return Section;
        }

        public String getSortNum() {
            return SortNum;
        }

        public String getTitleAudio() {
            return TitleAudio;
        }

        public String getTitleText() {
            return TitleText;
        }

        public String getTitleTextPath() {
            return TitleTextPath;
        }

        public String getTopicAudio() {
            return TopicAudio;
        }

        public String getTopicCode() {
            return TopicCode;
        }

        public String getTopicText() {
            return TopicText;
        }

        public String getTopicTextPath() {
            return TopicTextPath;
        }

        public void setQCode(String QCode) {
            this.QCode = QCode;
        }

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
        }

        public void setSection(String Section) {
            this.Section = Section;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public void setTitleAudio(String TitleAudio) {
            this.TitleAudio = TitleAudio;
        }

        public void setTitleText(String TitleText) {
            this.TitleText = TitleText;
        }

        public void setTitleTextPath(String TitleTextPath) {
            this.TitleTextPath = TitleTextPath;
        }

        public void setTopicAudio(String TopicAudio) {
            this.TopicAudio = TopicAudio;
        }

        public void setTopicCode(String TopicCode) {
            this.TopicCode = TopicCode;
        }

        public void setTopicText(String TopicText) {
            this.TopicText = TopicText;
        }

        public void setTopicTextPath(String TopicTextPath) {
            this.TopicTextPath = TopicTextPath;
        }


        /**
         * Returns 0 because none of the parcelled fields is a file descriptor; the other two
         * describeContents methods in this file return 0 for the same reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten strings in declaration order and then the list. writeList stores each
         * element with its class name and has the element write itself, so each QuestionListBean's
         * own writeToParcel runs here. Any new field must be written here and read at the same
         * position in TableBean(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.TopicCode);
            dest.writeString(this.QCode);
            dest.writeString(this.Section);
            dest.writeString(this.TopicText);
            dest.writeString(this.TopicTextPath);
            dest.writeString(this.TopicAudio);
            dest.writeString(this.TitleText);
            dest.writeString(this.TitleTextPath);
            dest.writeString(this.TitleAudio);
            dest.writeString(this.SortNum);
            dest.writeList(this.QuestionList);
        }

        public TableBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them. A mismatch does not
         * fail; it silently shifts every later value into the wrong field.
         */
        public TableBean(Parcel in) {
            this.TopicCode = in.readString();
            this.QCode = in.readString();
            this.Section = in.readString();
            this.TopicText = in.readString();
            this.TopicTextPath = in.readString();
            this.TopicAudio = in.readString();
            this.TitleText = in.readString();
            this.TitleTextPath = in.readString();
            this.TitleAudio = in.readString();
            this.SortNum = in.readString();
            // A fresh list is needed because readList appends into the list it is given. It uses
            // QuestionListBean's class loader to locate that class's CREATOR for each element. If
            // a null list was written, nothing is appended and the field stays an empty list
            // rather than null.
            this.QuestionList = new ArrayList<QuestionListBean>();
            in.readList(this.QuestionList, QuestionListBean.class.getClassLoader());
        }

        /**
         * Parcel looks up this public static field by name to rebuild TableBean instances.
         * newArray only allocates an array of nulls of the requested size.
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

        /**
         * Holds one question's text and option fields plus its answering state. SelectorAnswer
         * stores the chosen answer, and setSelectorAnswer derives IsCorrect from it. pager and
         * IsAnswered are only stored and are set by callers.
         */
        public static class QuestionListBean implements Parcelable, Serializable {

            private String QuestionCode;
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            private String RightAnswer;
            private String Descript;
            private String SortNum;
            /**
             * Starts as an empty string rather than null, so getSelectorAnswer returns "" until an
             * answer is set; setSelectorAnswer also never stores null.
             */
            private String SelectorAnswer = "";
            private boolean IsCorrect = false;//用来标记做题是否正确
            private int pager = 0;//用来标记当前父节点中子节点的状态
            private String TopicTitle;
            private String SectionAudio;
            private String SectionText;
            private String SectionEndAudio;
            private String TopicTitleAudio;
            private String SpecialItemID;
            private String SpecialItemName;
            private String SpecialCateID;
            private String DingDong;
            private String WorkID;

            private String CommonQuestionCode;
            private String CommonAnswerCode;
            private String ItemID;
            private String ItemName;
            private String IsAnswered;

            public String getCommonAnswerCode() {
                return CommonAnswerCode;
            }

            public String getCommonQuestionCode() {
                return CommonQuestionCode;
            }

            public String getDescript() {
                return Descript;
            }

            public String getDingDong() {
                return DingDong;
            }

            public String getIsAnswered() {
                return IsAnswered;
            }

            public String getItemA() {
                return ItemA;
            }

            public String getItemB() {
                return ItemB;
            }

            public String getItemC() {
                return ItemC;
            }

            public String getItemID() {
                return ItemID;
            }

            public String getItemName() {
                return ItemName;
            }

            public int getPager() {
                return pager;
            }

            public String getQPCode() {
                return QPCode;
            }

            public String getQuestionCode() {
                return QuestionCode;
            }

            public String getQuestionText() {
                return QuestionText;
            }

            public String getRightAnswer() {
                return RightAnswer;
            }

            public String getSectionAudio() {
                return SectionAudio;
            }

            public String getSectionEndAudio() {
                return SectionEndAudio;
            }

            public String getSectionText() {
                return SectionText;
            }

            public String getSelectorAnswer() {
                return SelectorAnswer;
            }

            public String getSortNum() {
                return SortNum;
            }

            public String getSpecialCateID() {
                return SpecialCateID;
            }

            public String getSpecialItemID() {
                return SpecialItemID;
            }

            public String getSpecialItemName() {
                return SpecialItemName;
            }

            public String getTCode() {
                return TCode;
            }

            public String getTopicTitle() {
                return TopicTitle;
            }

            public String getTopicTitleAudio() {
                return TopicTitleAudio;
            }

            public String getWorkID() {
                return WorkID;
            }

            /**
             * Reflects the last non-empty answer passed to setSelectorAnswer, or a value set
             * directly through setCorrect; it is false on a new instance.
             */
            public boolean isCorrect() {
                return IsCorrect;
            }

            public void setCommonAnswerCode(String commonAnswerCode) {
                CommonAnswerCode = commonAnswerCode;
            }

            public void setCommonQuestionCode(String commonQuestionCode) {
                CommonQuestionCode = commonQuestionCode;
            }

            public void setCorrect(boolean correct) {
                IsCorrect = correct;
            }

            public void setDescript(String descript) {
                Descript = descript;
            }

            public void setDingDong(String dingDong) {
                DingDong = dingDong;
            }

            public void setIsAnswered(String isAnswered) {
                IsAnswered = isAnswered;
            }

            public void setItemA(String itemA) {
                ItemA = itemA;
            }

            public void setItemB(String itemB) {
                ItemB = itemB;
            }

            public void setItemC(String itemC) {
                ItemC = itemC;
            }

            public void setItemID(String itemID) {
                ItemID = itemID;
            }

            public void setItemName(String itemName) {
                ItemName = itemName;
            }

            public void setPager(int pager) {
                this.pager = pager;
            }

            public void setQPCode(String QPCode) {
                this.QPCode = QPCode;
            }

            public void setQuestionCode(String questionCode) {
                QuestionCode = questionCode;
            }

            public void setQuestionText(String questionText) {
                QuestionText = questionText;
            }

            public void setRightAnswer(String rightAnswer) {
                RightAnswer = rightAnswer;
            }

            public void setSectionAudio(String sectionAudio) {
                SectionAudio = sectionAudio;
            }

            public void setSectionEndAudio(String sectionEndAudio) {
                SectionEndAudio = sectionEndAudio;
            }

            public void setSectionText(String sectionText) {
                SectionText = sectionText;
            }

            /**
             * Clears the stored answer first, so a null or "" argument leaves SelectorAnswer
             * empty. In that case IsCorrect keeps whatever value it had before and is not reset to
             * false.
             */
            public void setSelectorAnswer(String selectorAnswer) {
                this.SelectorAnswer = "";
                if (!TextUtils.isEmpty(selectorAnswer)){
                    this.SelectorAnswer = selectorAnswer;
                    // Correctness is a substring test against the trimmed right answer. With
                    // RightAnswer " B", the answer "B" gives true and "C" gives false. "AB" also
                    // gives true, because it contains "B". RightAnswer must be non-null before a
                    // non-empty answer is passed, since trim() is called on it.
                    setCorrect(selectorAnswer.contains(this.RightAnswer.trim()));
                }
            }

            public void setSortNum(String SortNum) {
                this.SortNum = SortNum;
            }

            public void setSpecialCateID(String specialCateID) {
                SpecialCateID = specialCateID;
            }

            public void setSpecialItemID(String specialItemID) {
                SpecialItemID = specialItemID;
            }

            public void setSpecialItemName(String specialItemName) {
                SpecialItemName = specialItemName;
            }

            public void setTCode(String TCode) {
                this.TCode = TCode;
            }

            public void setTopicTitle(String topicTitle) {
                TopicTitle = topicTitle;
            }

            public void setTopicTitleAudio(String topicTitleAudio) {
                TopicTitleAudio = topicTitleAudio;
            }

            public void setWorkID(String workID) {
                WorkID = workID;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes every field, 28 in all, in the order the Parcel constructor reads them back;
             * a field added to the class needs a matching write here and read there.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.QuestionCode);
                dest.writeString(this.QPCode);
                dest.writeString(this.TCode);
                dest.writeString(this.QuestionText);
                dest.writeString(this.ItemA);
                dest.writeString(this.ItemB);
                dest.writeString(this.ItemC);
                dest.writeString(this.RightAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SortNum);
                dest.writeString(this.SelectorAnswer);
                // IsCorrect goes out as a single byte, 1 for true and 0 for false; the reader
                // treats any non-zero byte as true.
                dest.writeByte(this.IsCorrect ? (byte) 1 : (byte) 0);
                dest.writeInt(this.pager);
                dest.writeString(this.TopicTitle);
                dest.writeString(this.SectionAudio);
                dest.writeString(this.SectionText);
                dest.writeString(this.SectionEndAudio);
                dest.writeString(this.TopicTitleAudio);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SpecialItemName);
                dest.writeString(this.SpecialCateID);
                dest.writeString(this.DingDong);
                dest.writeString(this.WorkID);
                dest.writeString(this.CommonQuestionCode);
                dest.writeString(this.CommonAnswerCode);
                dest.writeString(this.ItemID);
                dest.writeString(this.ItemName);
                dest.writeString(this.IsAnswered);
            }

            public QuestionListBean() {
            }

            /**
             * Assigns SelectorAnswer directly instead of going through its setter. IsCorrect is
             * therefore restored from its own byte rather than recomputed, and RightAnswer may be
             * null here without harm.
             */
            public QuestionListBean(Parcel in) {
                this.QuestionCode = in.readString();
                this.QPCode = in.readString();
                this.TCode = in.readString();
                this.QuestionText = in.readString();
                this.ItemA = in.readString();
                this.ItemB = in.readString();
                this.ItemC = in.readString();
                this.RightAnswer = in.readString();
                this.Descript = in.readString();
                this.SortNum = in.readString();
                this.SelectorAnswer = in.readString();
                this.IsCorrect = in.readByte() != 0;
                this.pager = in.readInt();
                this.TopicTitle = in.readString();
                this.SectionAudio = in.readString();
                this.SectionText = in.readString();
                this.SectionEndAudio = in.readString();
                this.TopicTitleAudio = in.readString();
                this.SpecialItemID = in.readString();
                this.SpecialItemName = in.readString();
                this.SpecialCateID = in.readString();
                this.DingDong = in.readString();
                this.WorkID = in.readString();
                this.CommonQuestionCode = in.readString();
                this.CommonAnswerCode = in.readString();
                this.ItemID = in.readString();
                this.ItemName = in.readString();
                this.IsAnswered = in.readString();
            }

            /**
             * Located through the class loader that TableBean(Parcel) passes to readList, and used
             * to rebuild each question in QuestionList.
             */
            public static final Creator<QuestionListBean> CREATOR = new Creator<QuestionListBean>() {
                @Override
                public QuestionListBean createFromParcel(Parcel source) {
                    return new QuestionListBean(source);
                }

                @Override
                public QuestionListBean[] newArray(int size) {
                    return new QuestionListBean[size];
                }
            };
        }
    }

    /**
     * Leaves Table and DownLoadFileUrl null until their setters run.
     */
    public SampleQuestionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes each TableBean's fields without a class name, so the reader must
     * supply TableBean.CREATOR. The list goes out first and the URL second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.Table);
        dest.writeString(this.DownLoadFileUrl);
    }

    public SampleQuestionInfo(Parcel in) {
        // createTypedArrayList returns null when a null list was written. Unlike QuestionList, a
        // null Table therefore comes back as null, not as an empty list.
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
        this.DownLoadFileUrl = in.readString();
    }

    /**
     * Parcel looks up this public static field by name to rebuild SampleQuestionInfo objects.
     */
    public static final Parcelable.Creator<SampleQuestionInfo> CREATOR = new Parcelable.Creator<SampleQuestionInfo>() {
        @Override
        public SampleQuestionInfo createFromParcel(Parcel source) {
            return new SampleQuestionInfo(source);
        }

        @Override
        public SampleQuestionInfo[] newArray(int size) {
            return new SampleQuestionInfo[size];
        }
    };
}
