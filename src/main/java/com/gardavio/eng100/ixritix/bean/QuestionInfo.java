/*
 * Models an exam paper's question data as a four-level tree that can be built from JSON and passed
 * between Android components as a Parcel. QuestionInfo holds top-level strings and a list of
 * SectionBean, and each SectionBean holds a list of DataBean. Each DataBean holds a list of
 * QuestionListBean, which is the leaf level. Gson fills the tree from JSON, using @SerializedName
 * keys on the outer class and exact field names on the nested classes. Every level writes its
 * strings and then its child list, and its Parcel constructor reads them back in the same order,
 * so writers and readers must be changed together.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the tree, built either by Gson through the no-arg constructor or by CREATOR from a
 * Parcel.
 */
public class QuestionInfo implements Parcelable {
    /**
     * Gson reads the JSON key in the annotation, not the field name, so fields can be renamed
     * freely but the annotation strings must stay in step with the server JSON.
     */
    @SerializedName("AudioData")
    private String audioData;
    /**
     * The field is spelled downloadFileUrl while its accessors say DownLoad; the JSON key comes
     * only from the annotation.
     */
    @SerializedName("DownLoadFileUrl")
    private String downloadFileUrl;//下载路径
    @SerializedName("PreviewUrl")
    private String PreviewUrl;
    @SerializedName("QuestionData")
    private String questionData;
    /**
     * Stays null when the JSON has no "Section" key, so callers iterating getSection() must allow
     * for null.
     */
    @SerializedName("Section")
    private List<SectionBean> Section;

    public String getAudioData() {
        return audioData;
    }

    public String getDownLoadFileUrl() {
        return downloadFileUrl;
    }

    public String getPreviewUrl() {
        return PreviewUrl;
    }

    public String getQuestionData() {
        return questionData;
    }

    /**
     * Returns the field's own list, so a caller that adds or removes items changes this object.
     */
    public List<SectionBean> getSection() {
        return Section;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public void setDownLoadFileUrl(String url) {
        this.downloadFileUrl = url;
    }

    public void setPreviewUrl(String previewUrl) {
        PreviewUrl = previewUrl;
    }

    public void setQuestionData(String questionData) {
        this.questionData = questionData;
    }

    public void setSection(List<SectionBean> Section) {
        this.Section = Section;
    }

    /**
     * Zero means no file descriptors are carried in the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is not the declaration order; the Parcel constructor below reads the
     * same sequence. Because every value is a String, swapping two writes would not fail but would
     * silently swap the values after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.downloadFileUrl);
        dest.writeString(this.PreviewUrl);
        dest.writeString(this.audioData);
        dest.writeString(this.questionData);
        // writeTypedList calls each SectionBean's writeToParcel in turn. A null list is written as
        // a -1 count, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.Section);
    }

    /**
     * Needed by Gson and by code that builds the object field by field; all fields start as null.
     */
    public QuestionInfo() {
    }

    /**
     * Must read exactly what writeToParcel wrote, one readString per writeString, in the same
     * order.
     */
    public QuestionInfo(Parcel in) {
        this.downloadFileUrl = in.readString();
        this.PreviewUrl = in.readString();
        this.audioData = in.readString();
        this.questionData = in.readString();
        // Delegates each element to SectionBean.CREATOR, so the nested classes' write and read
        // orders must match as well.
        this.Section = in.createTypedArrayList(SectionBean.CREATOR);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild QuestionInfo from a
     * Parcel, including when it appears inside Bundles or Intents.
     */
    public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
        @Override
        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };

    public static class SectionBean implements Parcelable {
        /**
         * The marks are kept as the raw JSON strings; nothing in this class parses or adds them.
         */
        private String FullMark;
        /**
         * A String here, unlike the outer class's Section field, which is a list.
         */
        private String Section;
        private String UserMark;
        private List<DataBean> Data;

        public String getFullMark() {
            return FullMark;
        }

        public void setFullMark(String FullMark) {
            this.FullMark = FullMark;
        }

        public String getSection() {
            return Section;
        }

        public void setSection(String Section) {
            this.Section = Section;
        }

        public String getUserMark() {
            return UserMark;
        }

        public void setUserMark(String UserMark) {
            this.UserMark = UserMark;
        }

        public List<DataBean> getData() {
            return Data;
        }

        public void setData(List<DataBean> Data) {
            this.Data = Data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes three strings and then the child list; the Parcel constructor reads Section,
         * FullMark, UserMark and Data in that order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Section);
            dest.writeString(this.FullMark);
            dest.writeString(this.UserMark);
            dest.writeTypedList(this.Data);
        }

        public SectionBean() {
        }

        /**
         * Field initializers are absent, so any string written as null is read back as null.
         */
        public SectionBean(Parcel in) {
            this.Section = in.readString();
            this.FullMark = in.readString();
            this.UserMark = in.readString();
            this.Data = in.createTypedArrayList(DataBean.CREATOR);
        }

        public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
            @Override
            public SectionBean createFromParcel(Parcel source) {
                return new SectionBean(source);
            }

            @Override
            public SectionBean[] newArray(int size) {
                return new SectionBean[size];
            }
        };

        /**
         * Third level: one topic with its texts, audio references and file paths, plus its child
         * questions.
         */
        public static class DataBean implements Parcelable {
            private String QCode;
            private String Section;
            private String SortNum;
            private String TitleAudio;
            private String TitleText;
            private String TitleTextPath;
            private String TopicAudio;
            private String TopicCode;
            private String TopicText;
            private String TopicTextPath;
            private String TopicType;
            /**
             * Null when the JSON omits QuestionList; the parcel round trip keeps that null through
             * writeTypedList and createTypedArrayList.
             */
            private List<QuestionListBean> QuestionList;

            public String getQCode() {
                return QCode;
            }

            public void setQCode(String QCode) {
                this.QCode = QCode;
            }

            public String getSection() {
                return Section;
            }

            public void setSection(String Section) {
                this.Section = Section;
            }

            public String getSortNum() {
                return SortNum;
            }

            public void setSortNum(String SortNum) {
                this.SortNum = SortNum;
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

            public String getTitleTextPath() {
                return TitleTextPath;
            }

            public void setTitleTextPath(String titleTextPath) {
                TitleTextPath = titleTextPath;
            }

            public String getTopicAudio() {
                return TopicAudio;
            }

            public void setTopicAudio(String TopicAudio) {
                this.TopicAudio = TopicAudio;
            }

            public String getTopicCode() {
                return TopicCode;
            }

            public void setTopicCode(String TopicCode) {
                this.TopicCode = TopicCode;
            }

            public String getTopicText() {
                return TopicText;
            }

            public void setTopicText(String TopicText) {
                this.TopicText = TopicText;
            }

            public String getTopicTextPath() {
                return TopicTextPath;
            }

            public void setTopicTextPath(String topicTextPath) {
                TopicTextPath = topicTextPath;
            }

            public String getTopicType() {
                return TopicType;
            }

            public void setTopicType(String TopicType) {
                this.TopicType = TopicType;
            }

            public List<QuestionListBean> getQuestionList() {
                return QuestionList;
            }

            public void setQuestionList(List<QuestionListBean> QuestionList) {
                this.QuestionList = QuestionList;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Eleven strings are written before the list, starting with TopicCode rather than the
             * first declared field; the reading constructor follows this order.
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
                dest.writeString(this.TopicType);
                // Written last so that the reader consumes all eleven strings before it hands the
                // remaining bytes to QuestionListBean.CREATOR.
                dest.writeTypedList(this.QuestionList);
            }

            public DataBean() {
            }

            /**
             * Mirrors writeToParcel read for read; inserting a new field means adding it at the
             * same position in both methods.
             */
            public DataBean(Parcel in) {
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
                this.TopicType = in.readString();
                this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
            }

            /**
             * Used by SectionBean's Parcel constructor to rebuild each item of Data.
             */
            public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel source) {
                    return new DataBean(source);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };

            /**
             * Leaf level of the tree: one question with its text, three option strings, the right
             * answer and the user's answer, all as strings, with no child list.
             */
            public static class QuestionListBean implements Parcelable {
                private String Descript;
                private String ItemA;
                private String ItemB;
                private String ItemC;
                private String QPCode;
                private String QuestionCode;
                private String QuestionText;
                private String RightAnswer;
                private String SortNum;
                private String SpecialCateID;
                private String SpecialItemID;
                private String TCode;
                /**
                 * Travels through the Parcel like the other strings, so an answer set before
                 * parcelling is present in the rebuilt copy.
                 */
                private String UserAnswer;

                public String getDescript() {
                    return Descript;
                }

                public void setDescript(String Descript) {
                    this.Descript = Descript;
                }

                public String getItemA() {
                    return ItemA;
                }

                public void setItemA(String ItemA) {
                    this.ItemA = ItemA;
                }

                public String getItemB() {
                    return ItemB;
                }

                public void setItemB(String ItemB) {
                    this.ItemB = ItemB;
                }

                public String getItemC() {
                    return ItemC;
                }

                public void setItemC(String ItemC) {
                    this.ItemC = ItemC;
                }

                public String getQPCode() {
                    return QPCode;
                }

                public void setQPCode(String QPCode) {
                    this.QPCode = QPCode;
                }

                public String getQuestionCode() {
                    return QuestionCode;
                }

                public void setQuestionCode(String QuestionCode) {
                    this.QuestionCode = QuestionCode;
                }

                public String getQuestionText() {
                    return QuestionText;
                }

                public void setQuestionText(String QuestionText) {
                    this.QuestionText = QuestionText;
                }

                public String getRightAnswer() {
                    return RightAnswer;
                }

                public void setRightAnswer(String RightAnswer) {
                    this.RightAnswer = RightAnswer;
                }

                public String getSortNum() {
                    return SortNum;
                }

                public void setSortNum(String SortNum) {
                    this.SortNum = SortNum;
                }

                public String getSpecialCateID() {
                    return SpecialCateID;
                }

                public void setSpecialCateID(String SpecialCateID) {
                    this.SpecialCateID = SpecialCateID;
                }

                public String getSpecialItemID() {
                    return SpecialItemID;
                }

                public void setSpecialItemID(String SpecialItemID) {
                    this.SpecialItemID = SpecialItemID;
                }

                public String getTCode() {
                    return TCode;
                }

                public void setTCode(String TCode) {
                    this.TCode = TCode;
                }

                public String getUserAnswer() {
                    return UserAnswer;
                }

                public void setUserAnswer(String UserAnswer) {
                    this.UserAnswer = UserAnswer;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Thirteen strings in a fixed order beginning with QuestionCode; the Parcel
                 * constructor below reads the same thirteen in the same order.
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
                    dest.writeString(this.SortNum);
                    dest.writeString(this.SpecialItemID);
                    dest.writeString(this.SpecialCateID);
                }

                public QuestionListBean() {
                }

                /**
                 * Reads back the thirteen strings that writeToParcel wrote, in the same order;
                 * there is nothing to read after them because this class has no child list.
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
                    this.SortNum = in.readString();
                    this.SpecialItemID = in.readString();
                    this.SpecialCateID = in.readString();
                }

                /**
                 * Used by DataBean's Parcel constructor to rebuild each item of QuestionList.
                 */
                public static final Parcelable.Creator<QuestionListBean> CREATOR = new Parcelable.Creator<QuestionListBean>() {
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

    }
}
