/*
 * Holds one scored attempt as text: overall scores, media paths, the full score, the source text
 * and a level. It also holds a list of Question entries that repeat the scoring fields per
 * question, alongside question and answer text and audio. Every value is a String set through
 * plain setters, so nothing here converts, validates or relates one field to another. A caller
 * filling it from numeric results has to format each number itself.
 */
package com.wh.listen.talk.bean;

import java.util.List;

public class BranoViaResultInfo {

    /**
     * The scoring values are Strings rather than numbers, so an unset field reads as null, and
     * comparing two scores as text orders them by characters ("9" sorts after "10"), so they must
     * be parsed before numeric comparison.
     */
    private String accuracy;
    private String fluency;
    private String integrity;
    private String pron;
    private String rhythm;
    private String score;
    private String waveTimes;

    private String audioPath;//音频路径
    private String videoPath;//视频路径
    private String fullScore;//满分
    private String orginalText;//原始的文本
    /**
     * Its accessors are getsLevel and setsLevel; under the java.beans naming rule the part after
     * get/set, "sLevel", starts lowercase and is kept as the property name sLevel, matching this
     * field, so renaming either side breaks that match.
     */
    private String sLevel;

    /**
     * Null until setQuestionList is called; getQuestionList returns this same list object, so
     * entries added through it change this instance.
     */
    private List<Question> questionList;

    public String getAccuracy() {
        return accuracy;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getFluency() {
        return fluency;
    }

    public String getFullScore() {
        return fullScore;
    }

    public String getIntegrity() {
        return integrity;
    }

    public String getOrginalText() {
        return orginalText;
    }

    public String getPron() {
        return pron;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public String getRhythm() {
        return rhythm;
    }

    public String getScore() {
        return score;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getWaveTimes() {
        return waveTimes;
    }

    public String getsLevel() {
        return sLevel;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setFluency(String fluency) {
        this.fluency = fluency;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setIntegrity(String integrity) {
        this.integrity = integrity;
    }

    public void setOrginalText(String orginalText) {
        this.orginalText = orginalText;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public void setRhythm(String rhythm) {
        this.rhythm = rhythm;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setWaveTimes(String waveTimes) {
        this.waveTimes = waveTimes;
    }

    public void setsLevel(String sLevel) {
        this.sLevel = sLevel;
    }

    /**
     * One question within the attempt, with two text variants each for question and answer, audio
     * for each, the recorded audio, and its own score, full score, wave times and level, all as
     * Strings.
     */
    public static class Question{
        private String answerAudio;
        private String answerCHText;
        private String answerENGText;
        private String fullScore;
        private String questionAudio;
        private String questionCHText;
        private String questionENGText;
        private String recordAudio;
        /**
         * score and fullScore are independent Strings; nothing here keeps score within fullScore,
         * so a ratio such as "8" of "10" giving 0.8 has to be parsed and checked by the caller.
         */
        private String score;
        private String waveTimes;
        private String sLevel;

        public String getAnswerAudio() {
            return answerAudio;
        }

        public String getAnswerCHText() {
            return answerCHText;
        }

        public String getAnswerENGText() {
            return answerENGText;
        }

        public String getFullScore() {
            return fullScore;
        }

        public String getQuestionAudio() {
            return questionAudio;
        }

        public String getQuestionCHText() {
            return questionCHText;
        }

        public String getQuestionENGText() {
            return questionENGText;
        }

        public String getRecordAudio() {
            return recordAudio;
        }

        public String getScore() {
            return score;
        }

        public String getWaveTimes() {
            return waveTimes;
        }

        /**
         * Same getsLevel/setsLevel naming as the outer class, so this accessor pair also maps to
         * the property sLevel.
         */
        public String getsLevel() {
            return sLevel;
        }

        public void setAnswerAudio(String answerAudio) {
            this.answerAudio = answerAudio;
        }

        public void setAnswerCHText(String answerCHText) {
            this.answerCHText = answerCHText;
        }

        public void setAnswerENGText(String answerENGText) {
            this.answerENGText = answerENGText;
        }

        public void setFullScore(String fullScore) {
            this.fullScore = fullScore;
        }

        public void setQuestionAudio(String questionAudio) {
            this.questionAudio = questionAudio;
        }

        public void setQuestionCHText(String questionCHText) {
            this.questionCHText = questionCHText;
        }

        public void setQuestionENGText(String questionENGText) {
            this.questionENGText = questionENGText;
        }

        public void setRecordAudio(String recordAudio) {
            this.recordAudio = recordAudio;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setWaveTimes(String waveTimes) {
            this.waveTimes = waveTimes;
        }

        public void setsLevel(String sLevel) {
            this.sLevel = sLevel;
        }
    }
}
