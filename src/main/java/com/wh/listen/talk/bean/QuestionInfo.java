/*
 * Describes a question set as a list of parts, each with a title and an ordered list of steps.
 * Each step carries its type, timeout, file paths, answer data, and prompt texts and times. Only
 * StepInfo implements Parcelable, so a single step can go through a Parcel while QuestionInfo and
 * PartInfo cannot. StepInfo writes fourteen of its fields as strings in one fixed order and reads
 * them back in the same order.
 */
package com.wh.listen.talk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionInfo {


    /**
     * Null until setPartInfos is called; the getter returns the stored list itself, so edits made
     * through it change this object.
     */
    private List<PartInfo> partInfos;

    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    public void setPartInfos(List<PartInfo> partInfos) {
        this.partInfos = partInfos;
    }

    public static class PartInfo {

        private String title;
        /**
         * Steps are kept in whatever order the list holds; nothing here sorts them or removes
         * duplicates.
         */
        private List<StepInfo> stepInfos;

        public List<StepInfo> getStepInfos() {
            return stepInfos;
        }

        public void setStepInfos(List<StepInfo> stepInfos) {
            this.stepInfos = stepInfos;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Every field is a String, including timeout and the prepare times, so numeric use needs
         * parsing by the caller; a null field stays null through a parcel round trip.
         */
        public static class StepInfo implements Parcelable {
            private String title;
            private String type;
            private String timeout;
            private String txtPath;
            private String wavPath;

            private String videoPath;
            private String answerTxt;
            private String answerPath;
            private String prepareBTimes;
            private String prepareBTxt;
            private String prepareATimes;
            private String prepareATxt;
            private String pauseTxt;
            private String playTxt;

            public String getAnswerPath() {
                return answerPath;
            }

            public void setAnswerPath(String answerPath) {
                this.answerPath = answerPath;
            }

            public String getAnswerTxt() {
                return answerTxt;
            }

            public void setAnswerTxt(String answerTxt) {
                this.answerTxt = answerTxt;
            }

            public String getPauseTxt() {
                return pauseTxt;
            }

            public void setPauseTxt(String pauseTxt) {
                this.pauseTxt = pauseTxt;
            }

            public String getPlayTxt() {
                return playTxt;
            }

            public void setPlayTxt(String playTxt) {
                this.playTxt = playTxt;
            }

            public String getPrepareATimes() {
                return prepareATimes;
            }

            public void setPrepareATimes(String prepareATimes) {
                this.prepareATimes = prepareATimes;
            }

            public String getPrepareATxt() {
                return prepareATxt;
            }

            public void setPrepareATxt(String prepareATxt) {
                this.prepareATxt = prepareATxt;
            }

            public String getPrepareBTimes() {
                return prepareBTimes;
            }

            public void setPrepareBTimes(String prepareBTimes) {
                this.prepareBTimes = prepareBTimes;
            }

            public String getPrepareBTxt() {
                return prepareBTxt;
            }

            public void setPrepareBTxt(String prepareBTxt) {
                this.prepareBTxt = prepareBTxt;
            }

            /**
             * textPath and txtPath are separate fields with separate accessors; setting one never
             * changes the other, so callers must use the getter that matches the field they set.
             */
            public String getTextPath() {
                return textPath;
            }

            public void setTextPath(String textPath) {
                this.textPath = textPath;
            }

            // Not written to the parcel
            private String textPath;

            public String getTxtPath() {
                return txtPath;
            }

            public void setTxtPath(String txtPath) {
                this.txtPath = txtPath;
            }

            public String getVideoPath() {
                return videoPath;
            }

            public void setVideoPath(String videoPath) {
                this.videoPath = videoPath;
            }

            public String getWavPath() {
                return wavPath;
            }

            public void setWavPath(String wavPath) {
                this.wavPath = wavPath;
            }

            public String getTimeout() {
                return timeout;
            }

            public void setTimeout(String timeout) {
                this.timeout = timeout;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            @Override
            public int describeContents() {
                // Zero because the step carries only strings and no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order is the parcel layout: the Parcel constructor must read title, type,
                // timeout and the rest in exactly this sequence. A field added here must be added
                // at the same position there, or every later value lands in the wrong field.
                dest.writeString(this.title);
                dest.writeString(this.type);
                dest.writeString(this.timeout);
                dest.writeString(this.txtPath);
                dest.writeString(this.wavPath);
                dest.writeString(this.videoPath);
                dest.writeString(this.answerTxt);
                dest.writeString(this.answerPath);
                dest.writeString(this.prepareBTimes);
                dest.writeString(this.prepareBTxt);
                dest.writeString(this.prepareATimes);
                dest.writeString(this.prepareATxt);
                dest.writeString(this.pauseTxt);
                dest.writeString(this.playTxt);
            }

            public StepInfo() {
            }

            /**
             * Reads the fourteen strings in write order; textPath is left null on every instance
             * rebuilt from a parcel, even if the sender had set it.
             */
            public StepInfo(Parcel in) {
                this.title = in.readString();
                this.type = in.readString();
                this.timeout = in.readString();
                this.txtPath = in.readString();
                this.wavPath = in.readString();
                this.videoPath = in.readString();
                this.answerTxt = in.readString();
                this.answerPath = in.readString();
                this.prepareBTimes = in.readString();
                this.prepareBTxt = in.readString();
                this.prepareATimes = in.readString();
                this.prepareATxt = in.readString();
                this.pauseTxt = in.readString();
                this.playTxt = in.readString();
            }

            /**
             * Must stay public, static and named CREATOR, since the platform looks it up by that
             * name to rebuild a StepInfo from a Parcel.
             */
            public static final Creator<StepInfo> CREATOR = new Creator<StepInfo>() {
                @Override
                public StepInfo createFromParcel(Parcel source) {
                    return new StepInfo(source);
                }

                @Override
                public StepInfo[] newArray(int size) {
                    // The returned array holds only nulls; callers fill it.
                    return new StepInfo[size];
                }
            };
        }
    }
}
