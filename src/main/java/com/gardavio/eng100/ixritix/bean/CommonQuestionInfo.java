/*
 * Models a question set as a three-level tree. CommonQuestionInfo holds identifiers and a list of
 * TopicInfoBean, and each topic holds text, text paths, audio and a list of QuestionListBean. Each
 * question holds its text, three items, the right answer and the user answer. All three classes
 * implement Parcelable. Each level writes its own fields, then hands its child list to
 * writeTypedList, and its Parcel constructor reads them back in the same order and rebuilds the
 * child list with that child's CREATOR. PlayStatus is carried through the parcel, but
 * QuestionStatus is not, so it comes back as 0.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommonQuestionInfo implements Parcelable {

    private String WorkID;
    private String QuestionCode;
    private String AnswerCode;
    private String CallType;

    /**
     * Child topics; written last in writeToParcel so the nested lists follow the four identifier
     * strings.
     */
    private List<TopicInfoBean> TopicInfo;

    public String getAnswerCode() {
        return AnswerCode;
    }

    public String getCallType() {
        return CallType;
    }

    public String getQuestionCode() {
        return QuestionCode;
    }

    public List<TopicInfoBean> getTopicInfo() {
        return TopicInfo;
    }

    public String getWorkID() {
        return WorkID;
    }

    public void setAnswerCode(String AnswerCode) {
        this.AnswerCode = AnswerCode;
    }

    public void setCallType(String CallType) {
        this.CallType = CallType;
    }

    public void setQuestionCode(String QuestionCode) {
        this.QuestionCode = QuestionCode;
    }

    public void setTopicInfo(List<TopicInfoBean> TopicInfo) {
        this.TopicInfo = TopicInfo;
    }

    public void setWorkID(String WorkID) {
        this.WorkID = WorkID;
    }

    /**
     * One topic in the tree; its questions hang off QuestionList.
     */
    public static class TopicInfoBean implements Parcelable {

        private String TopicCode;
        private String QCode;
        private String TopicText;
        private String TopicTextPath;
        private String TopicAudio;
        private String TitleText;
        private String TitleTextPath;
        private String TitleAudio;

        private List<QuestionListBean> QuestionList;

        /**
         * Both kept as strings; nothing here converts or orders by them.
         */
        private String Section;
        private String SortNum;

        /**
         * Defaults to 0 and, unlike QuestionStatus, is parcelled, written just after SortNum.
         */
        private int PlayStatus;

        public int getPlayStatus() {
            return PlayStatus;
        }

        public void setPlayStatus(int playStatus) {
            PlayStatus = playStatus;
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Section is written third, not in declaration order; only the match with
         * TopicInfoBean(Parcel) matters, so keep both orders identical when editing.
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
            // The int sits between the strings and the nested list, so the constructor must call
            // readInt at exactly this point.
            dest.writeInt(this.PlayStatus);
            // Nested questions go last; each QuestionListBean writes its own 13 strings.
            dest.writeTypedList(this.QuestionList);
        }

        public TopicInfoBean() {
        }

        /**
         * Reads the same ten strings, then the int, then the list, in the order writeToParcel
         * used; any mismatch shifts all later values.
         */
        public TopicInfoBean(Parcel in) {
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
            this.PlayStatus = in.readInt();
            // Yields a new list of questions, or null if QuestionList was null when written.
            this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
        }

        /**
         * Used by CommonQuestionInfo(Parcel) to rebuild the TopicInfo list.
         */
        public static final Creator<TopicInfoBean> CREATOR = new Creator<TopicInfoBean>() {
            @Override
            public TopicInfoBean createFromParcel(Parcel source) {
                return new TopicInfoBean(source);
            }

            @Override
            public TopicInfoBean[] newArray(int size) {
                return new TopicInfoBean[size];
            }
        };


        /**
         * One question within a topic, with three answer items plus the right and user answers as
         * strings.
         */
        public static class QuestionListBean implements Parcelable {
            private String QuestionCode;
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            private String RightAnswer;
            private String UserAnswer;
            private String Descript;
            private String SpecialCateID;
            private String SpecialItemID;
            private String SortNum;

            /**
             * Defaults to 0 and is not written to the parcel, so any value set here is lost across
             * a Parcel.
             */
            private int QuestionStatus;

            public int getQuestionStatus() {
                return QuestionStatus;
            }

            public void setQuestionStatus(int questionStatus) {
                QuestionStatus = questionStatus;
            }

            public String getDescript() {
                return Descript;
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

            public String getSortNum() {
                return SortNum;
            }

            public String getSpecialCateID() {
                return SpecialCateID;
            }

            public String getSpecialItemID() {
                return SpecialItemID;
            }

            public String getTCode() {
                return TCode;
            }

            public String getUserAnswer() {
                return UserAnswer;
            }

            public void setDescript(String Descript) {
                this.Descript = Descript;
            }

            public void setItemA(String ItemA) {
                this.ItemA = ItemA;
            }

            public void setItemB(String ItemB) {
                this.ItemB = ItemB;
            }

            public void setItemC(String ItemC) {
                this.ItemC = ItemC;
            }

            public void setQPCode(String QPCode) {
                this.QPCode = QPCode;
            }

            public void setQuestionCode(String QuestionCode) {
                this.QuestionCode = QuestionCode;
            }

            public void setQuestionText(String QuestionText) {
                this.QuestionText = QuestionText;
            }

            public void setRightAnswer(String RightAnswer) {
                this.RightAnswer = RightAnswer;
            }

            public void setSortNum(String SortNum) {
                this.SortNum = SortNum;
            }

            public void setSpecialCateID(String SpecialCateID) {
                this.SpecialCateID = SpecialCateID;
            }

            public void setSpecialItemID(String SpecialItemID) {
                this.SpecialItemID = SpecialItemID;
            }

            public void setTCode(String TCode) {
                this.TCode = TCode;
            }

            public void setUserAnswer(String UserAnswer) {
                this.UserAnswer = UserAnswer;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes 13 strings in declaration order; QuestionStatus is left out.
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
                dest.writeString(this.UserAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SpecialCateID);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SortNum);
            }

            public QuestionListBean() {
            }

            /**
             * Reads the 13 strings back in the write order; QuestionStatus keeps its default 0.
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
                this.UserAnswer = in.readString();
                this.Descript = in.readString();
                this.SpecialCateID = in.readString();
                this.SpecialItemID = in.readString();
                this.SortNum = in.readString();
            }

            /**
             * Passed by TopicInfoBean(Parcel) to createTypedArrayList for each topic's questions.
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
     * No file descriptors are written, so zero is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four identifier strings come first and must be read back in this same order by
        // CommonQuestionInfo(Parcel).
        dest.writeString(this.WorkID);
        dest.writeString(this.QuestionCode);
        dest.writeString(this.AnswerCode);
        dest.writeString(this.CallType);
        // Triggers the nested writes: each topic writes its fields and then its question list.
        dest.writeTypedList(this.TopicInfo);
    }

    public CommonQuestionInfo() {
    }

    /**
     * Reads the identifiers in write order, then rebuilds the whole topic and question tree.
     */
    public CommonQuestionInfo(Parcel in) {
        this.WorkID = in.readString();
        this.QuestionCode = in.readString();
        this.AnswerCode = in.readString();
        this.CallType = in.readString();
        // TopicInfoBean.CREATOR in turn rebuilds each topic's question list, so one call restores
        // all three levels.
        this.TopicInfo = in.createTypedArrayList(TopicInfoBean.CREATOR);
    }

    /**
     * Entry point the platform uses to rebuild a CommonQuestionInfo from a Parcel.
     */
    public static final Creator<CommonQuestionInfo> CREATOR = new Creator<CommonQuestionInfo>() {
        @Override
        public CommonQuestionInfo createFromParcel(Parcel source) {
            return new CommonQuestionInfo(source);
        }

        @Override
        public CommonQuestionInfo[] newArray(int size) {
            return new CommonQuestionInfo[size];
        }
    };
}
