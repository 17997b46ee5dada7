/*
 * Wraps a ScoreInfoBean that pairs the three-part OralAnswerInfoBean with whole-result SLevel,
 * Score, ScoreTimes and ScoreStatus strings, the same four names that InfoBean uses for each part.
 */
package com.wh.listen.talk.bean;

import androidx.annotation.NonNull;

public class ScoreJsonBean {


    private ScoreInfoBean ScoreInfo;

    public ScoreInfoBean getScoreInfo() {
        return ScoreInfo;
    }

    public void setScoreInfo(ScoreInfoBean ScoreInfo) {
        this.ScoreInfo = ScoreInfo;
    }

    public static class ScoreInfoBean {

        /**
         * Null until set; when present it holds the per-part results, while the four strings below
         * describe the result as a whole.
         */
        private OralAnswerInfoBean OralAnswerInfo;
        private String SLevel;
        private String Score;
        @NonNull
        private String ScoreTimes;
        private String ScoreStatus;

        public OralAnswerInfoBean getOralAnswerInfo() {
            return OralAnswerInfo;
        }

        public void setOralAnswerInfo(OralAnswerInfoBean OralAnswerInfo) {
            this.OralAnswerInfo = OralAnswerInfo;
        }

        public String getSLevel() {
            return SLevel;
        }

        public void setSLevel(String SLevel) {
            this.SLevel = SLevel;
        }

        public String getScore() {
            return Score;
        }

        public void setScore(String Score) {
            this.Score = Score;
        }

        public String getScoreTimes() {
            return ScoreTimes;
        }

        public void setScoreTimes(String ScoreTimes) {
            this.ScoreTimes = ScoreTimes;
        }

        public String getScoreStatus() {
            return ScoreStatus;
        }

        public void setScoreStatus(String scoreStatus) {
            ScoreStatus = scoreStatus;
        }

    }
}
