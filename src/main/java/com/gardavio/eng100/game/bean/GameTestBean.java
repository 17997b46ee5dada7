/*
 * Holds one test item: topic and title text with their paths and audio, plus a list of
 * QuestionListBean questions, each with three options, the right answer, an explanation and the
 * user's answer. Both classes are Parcelable, so a whole item with its questions and any recorded
 * UserAnswer can travel in an Intent or Bundle. Each writeToParcel writes its fields in a fixed
 * order, and the matching Parcel constructor reads them back in that same order. The question list
 * is written and rebuilt through QuestionListBean.CREATOR.
 */
package com.gardavio.eng100.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameTestBean implements Parcelable {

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
     * May be null; it is parcelled as a typed list, and Parcel writes a null list as a marker that
     * createTypedArrayList turns back into null.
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

    public void setQuestionList(List<QuestionListBean> questionList) {
        QuestionList = questionList;
    }

    public void setSection(String section) {
        Section = section;
    }

    public void setSortNum(String sortNum) {
        SortNum = sortNum;
    }

    public void setTitleAudio(String titleAudio) {
        TitleAudio = titleAudio;
    }

    public void setTitleText(String titleText) {
        TitleText = titleText;
    }

    public void setTitleTextPath(String titleTextPath) {
        TitleTextPath = titleTextPath;
    }

    public void setTopicAudio(String topicAudio) {
        TopicAudio = topicAudio;
    }

    public void setTopicCode(String topicCode) {
        TopicCode = topicCode;
    }

    public void setTopicText(String topicText) {
        TopicText = topicText;
    }

    public void setTopicTextPath(String topicTextPath) {
        TopicTextPath = topicTextPath;
    }

    /**
     * One question with exactly three choice fields, ItemA to ItemC; RightAnswer and UserAnswer
     * are both plain strings.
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
        private String Descript;
        private String SortNum;
        private String UserAnswer; // 用户答案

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

        public String getTCode() {
            return TCode;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public void setDescript(String descript) {
            Descript = descript;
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

        public void setSortNum(String sortNum) {
            SortNum = sortNum;
        }

        public void setTCode(String TCode) {
            this.TCode = TCode;
        }

        public void setUserAnswer(String userAnswer) {
            UserAnswer = userAnswer;
        }


        /**
         * Used by the outer class's createTypedArrayList to rebuild each question, so it must stay
         * in step with this class's Parcel constructor.
         */
        public static final Creator<QuestionListBean> CREATOR = new Creator<QuestionListBean>() {
            @Override
            public QuestionListBean createFromParcel(Parcel in) {
                return new QuestionListBean(in);
            }

            @Override
            public QuestionListBean[] newArray(int size) {
                return new QuestionListBean[size];
            }
        };

        /**
         * Needed because declaring the Parcel constructor removes Java's implicit no-arg
         * constructor, which plain new QuestionListBean() calls rely on.
         */
        public QuestionListBean() {
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors; every field here is a String.
            return 0;
        }

        /**
         * Writes eleven strings in a fixed order; writeString accepts null, so unset fields
         * round-trip as null. A new field must go at the same position here and in the Parcel
         * constructor.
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
            dest.writeString(this.UserAnswer);
        }

        /**
         * Reads in exactly the order writeToParcel wrote; swapping two lines would silently put
         * one field's value into another, such as ItemA's text into ItemB.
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
            this.UserAnswer = in.readString();
        }
    }


    /**
     * Kept for plain construction, since the Parcel constructor would otherwise be the only one.
     */
    public GameTestBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten strings, then the question list last; the order must match the Parcel constructor
     * below.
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
        // Each question is written through its own writeToParcel, so a field added to
        // QuestionListBean's parcelling travels here too.
        dest.writeTypedList(this.QuestionList);
    }

    public GameTestBean(Parcel in) {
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
        // Builds a new ArrayList through QuestionListBean.CREATOR; the receiver gets fresh
        // objects, not the sender's instances.
        this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
    }

    /**
     * The Parcelable contract requires this exact name; Android looks it up to rebuild a
     * GameTestBean from an Intent or Bundle.
     */
    public static final Creator<GameTestBean> CREATOR = new Creator<GameTestBean>() {
        @Override
        public GameTestBean createFromParcel(Parcel source) {
            return new GameTestBean(source);
        }

        @Override
        public GameTestBean[] newArray(int size) {
            return new GameTestBean[size];
        }
    };
}
