/*
 * Holds one listening question set as a three-level tree. The outer object carries identifying
 * strings and a list of topics; each topic carries its own strings and a list of questions; each
 * question carries its text, three options, the stored user answer and the right answer. Every
 * level implements Parcelable, so the whole tree can pass through an Android Parcel. Each level
 * writes its fields in a fixed order, and its Parcel constructor reads them back in that same
 * order, handing nested lists to the child type's CREATOR or class loader. Beyond plain accessors,
 * the only logic is that setUserAnswer turns null or empty input into an empty string.
 */
package com.wh.listen.special.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of the tree. getTopicList returns the stored list itself rather than a copy, so a caller
 * that edits it changes this object.
 */
public class ListenSpecialQuestion implements Parcelable {

    private String CateID;
    private String ItemID;
    private String UnitCode;
    private String UnitName;
    private String sectionText;
    private String TopicText;
    /**
     * Null until set. writeTypedList and createTypedArrayList carry a null list through a parcel
     * as null, and an empty list as empty.
     */
    private List<TopicListBean> TopicList;

    public String getCateID() {
        return CateID;
    }

    public String getItemID() {
        return ItemID;
    }

    public String getSectionText() {
        return sectionText;
    }

    public List<TopicListBean> getTopicList() {
        return TopicList;
    }

    public String getTopicText() {
        return TopicText;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setCateID(String CateID) {
        this.CateID = CateID;
    }

    public void setItemID(String ItemID) {
        this.ItemID = ItemID;
    }

    public void setSectionText(String sectionText) {
        this.sectionText = sectionText;
    }

    public void setTopicList(List<TopicListBean> TopicList) {
        this.TopicList = TopicList;
    }

    public void setTopicText(String TopicText) {
        this.TopicText = TopicText;
    }

    public void setUnitCode(String UnitCode) {
        this.UnitCode = UnitCode;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor reads the same six strings
     * and then the typed list in exactly this sequence. Adding, removing or reordering a field
     * must be done in both places, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CateID);
        dest.writeString(this.ItemID);
        dest.writeString(this.UnitCode);
        dest.writeString(this.UnitName);
        dest.writeString(this.sectionText);
        dest.writeString(this.TopicText);
        dest.writeTypedList(this.TopicList);
    }

    public ListenSpecialQuestion() {
    }

    /**
     * Mirror of writeToParcel. TopicListBean.CREATOR rebuilds each topic, and each topic in turn
     * rebuilds its questions.
     */
    public ListenSpecialQuestion(Parcel in) {
        this.CateID = in.readString();
        this.ItemID = in.readString();
        this.UnitCode = in.readString();
        this.UnitName = in.readString();
        this.sectionText = in.readString();
        this.TopicText = in.readString();
        this.TopicList = in.createTypedArrayList(TopicListBean.CREATOR);
    }

    /**
     * Must stay public, static and named CREATOR because the platform finds it by that name when
     * unparcelling. newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ListenSpecialQuestion> CREATOR = new Parcelable.Creator<ListenSpecialQuestion>() {
        @Override
        public ListenSpecialQuestion createFromParcel(Parcel source) {
            return new ListenSpecialQuestion(source);
        }

        @Override
        public ListenSpecialQuestion[] newArray(int size) {
            return new ListenSpecialQuestion[size];
        }
    };

    /**
     * A static nested class, so it holds no reference to an outer ListenSpecialQuestion and can be
     * created and parcelled on its own.
     */
    public static class TopicListBean implements Parcelable {

        private String TopicCode;
        private String TopicAudio;
        private String TopicText;
        private List<QuestionListBean> QuestionList;


        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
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

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Unlike the outer class, the question list goes through writeList, which writes each
         * element together with its class name. That is what the readList call in the Parcel
         * constructor expects, so the two must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.TopicCode);
            dest.writeString(this.TopicAudio);
            dest.writeString(this.TopicText);
            dest.writeList(this.QuestionList);
        }

        public TopicListBean() {
        }

        public TopicListBean(Parcel in) {
            this.TopicCode = in.readString();
            this.TopicAudio = in.readString();
            this.TopicText = in.readString();
            // A fresh list is made first because readList fills an existing list. If QuestionList
            // was null when written, the stored length is negative and no elements are added, so
            // the topic comes back with an empty list instead of null.
            this.QuestionList = new ArrayList<QuestionListBean>();
            in.readList(this.QuestionList, QuestionListBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<TopicListBean> CREATOR = new Parcelable.Creator<TopicListBean>() {
            @Override
            public TopicListBean createFromParcel(Parcel source) {
                return new TopicListBean(source);
            }

            @Override
            public TopicListBean[] newArray(int size) {
                return new TopicListBean[size];
            }
        };

        /**
         * One question with its three option texts. RightAnswer and UserAnswer are kept as plain
         * strings, and nothing in this class compares them.
         */
        public static class QuestionListBean implements Parcelable {

            private String QuestionCode;
            private String QPCode;
            private String TCode;
            private String QuestionText;
            private String ItemA;
            private String ItemB;
            private String ItemC;
            /**
             * Starts as an empty string rather than null, and setUserAnswer keeps it that way, so
             * callers can compare it without a null check.
             */
            private String UserAnswer = "";
            private String RightAnswer;
            private String Descript;
            private String SortNum;
            private String SpecialItemID;
            private String SpecialItemName;
            private String SpecialCateID;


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

            public String getSpecialItemName() {
                return SpecialItemName;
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

            public void setSpecialItemName(String SpecialItemName) {
                this.SpecialItemName = SpecialItemName;
            }

            public void setTCode(String TCode) {
                this.TCode = TCode;
            }

            /**
             * Resets to the empty string first, then keeps the input only when TextUtils.isEmpty
             * reports content. setUserAnswer(null) and setUserAnswer("") both leave "", while
             * setUserAnswer("B") stores "B". A blank such as " " is not empty to TextUtils and is
             * stored as given.
             */
            public void setUserAnswer(String UserAnswer) {
                this.UserAnswer = "";
                if (!TextUtils.isEmpty(UserAnswer)) {
                    this.UserAnswer = UserAnswer;
                }
            }


            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes fourteen strings in declaration order. The Parcel constructor below must read
             * them in the same order; UserAnswer sits eighth in both.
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
                dest.writeString(this.UserAnswer);
                dest.writeString(this.RightAnswer);
                dest.writeString(this.Descript);
                dest.writeString(this.SortNum);
                dest.writeString(this.SpecialItemID);
                dest.writeString(this.SpecialItemName);
                dest.writeString(this.SpecialCateID);

            }

            public QuestionListBean() {
            }

            public QuestionListBean(Parcel in) {
                this.QuestionCode = in.readString();
                this.QPCode = in.readString();
                this.TCode = in.readString();
                this.QuestionText = in.readString();
                this.ItemA = in.readString();
                this.ItemB = in.readString();
                this.ItemC = in.readString();
                // Assigned straight from the parcel, bypassing setUserAnswer, so it carries
                // whatever string was written, the empty string included.
                this.UserAnswer = in.readString();
                this.RightAnswer = in.readString();
                this.Descript = in.readString();
                this.SortNum = in.readString();
                this.SpecialItemID = in.readString();
                this.SpecialItemName = in.readString();
                this.SpecialCateID = in.readString();

            }

            /**
             * The short name Creator resolves to Parcelable.Creator because this class implements
             * Parcelable. When TopicListBean calls readList, the element class recorded by
             * writeList is resolved through the loader it passes, and this field rebuilds each
             * question.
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
}
