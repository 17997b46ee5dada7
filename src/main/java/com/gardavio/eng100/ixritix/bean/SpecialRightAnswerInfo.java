/*
 * Holds one question's type, correct answer, user answer and explanation as four strings, and
 * moves them between Android components as a Parcelable. writeToParcel writes the strings in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.gardavio.eng100.ixritix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 正确答案实体类型
 */

public class SpecialRightAnswerInfo implements Parcelable {
        private String Sort;    //试题类型
        private String Answer; //正确答案
        private String userAnswer;//用户答案
        private String Analysis;//解析


        // 获取解析
        public String getAnalysis() {
            return Analysis;
        }

        //获取正确答案
        public String getAnswer() {
            return Answer;
        }
        //获取试题类型
        public String getSort() {
            return Sort;
        }
        //获取用户答案
        public String getUserAnswer() {
            return userAnswer;
        }


        public void setAnalysis(String analysis) {
            Analysis = analysis;
        }

        public void setAnswer(String answer) {
            Answer = answer;
        }

        public void setSort(String sort) {
            Sort = sort;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }


        @Override
        public int describeContents() {
            // No file descriptors are written into the parcel, so no special content flags are
            // reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Sort, Answer, userAnswer and Analysis must stay in the same order as the reads in
            // the Parcel constructor. Reordering either side would load every value into the wrong
            // field, for example the user answer into Answer.
            dest.writeString(this.Sort);
            dest.writeString(this.Answer);
            dest.writeString(this.userAnswer);
            dest.writeString(this.Analysis);
        }

        public SpecialRightAnswerInfo() {
        }

        public SpecialRightAnswerInfo(Parcel in) {
            this.Sort = in.readString();
            this.Answer = in.readString();
            this.userAnswer = in.readString();
            this.Analysis = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild an instance from a Parcel and to allocate a typed array
         * when several of these objects are unparceled together.
         */
        public static final Parcelable.Creator<SpecialRightAnswerInfo> CREATOR = new Parcelable.Creator<SpecialRightAnswerInfo>() {
            @Override
            public SpecialRightAnswerInfo createFromParcel(Parcel source) {
                return new SpecialRightAnswerInfo(source);
            }

            @Override
            public SpecialRightAnswerInfo[] newArray(int size) {
                return new SpecialRightAnswerInfo[size];
            }
        };
    }
