/*
 * Models a scoring result split into three parts, each wrapping the same InfoBean shape: SLevel,
 * Score, ScoreTimes and ScoreStatus strings plus a list of per-question entries. Each question
 * entry names its file and path and carries its own SLevel, Score, ScoreStatus, ScoreTimes,
 * WaveTimes, StatusCode and Details. It may also hold a ScoreDetailBean with five sub-scores.
 * Every value is kept as a String, so callers parse numbers themselves, and no class here is
 * Parcelable or checks what it stores.
 */
package com.wh.listen.talk.bean;

import androidx.annotation.NonNull;

import java.util.List;

public class OralAnswerInfoBean {


    /**
     * Any of the three parts may be null when unset; PartA, PartB and PartC use distinct wrapper
     * types even though each holds only an InfoBean, so code must read a part through its own
     * getter.
     */
    private PartABean PartA;
    private PartBBean PartB;
    private PartCBean PartC;

    public PartABean getPartA() {
        return PartA;
    }

    public void setPartA(PartABean PartA) {
        this.PartA = PartA;
    }

    public PartBBean getPartB() {
        return PartB;
    }

    public void setPartB(PartBBean PartB) {
        this.PartB = PartB;
    }

    public PartCBean getPartC() {
        return PartC;
    }

    public void setPartC(PartCBean PartC) {
        this.PartC = PartC;
    }

    /**
     * Shared shape for all three parts; each wrapper keeps its own InfoBean reference, so the data
     * of one part is reached only through that part's wrapper.
     */
    public static class InfoBean {

        private String SLevel;
        private String Score;
        @NonNull
        private String ScoreTimes;

        private String ScoreStatus;
        /**
         * Null until setQuestionList is called; getQuestionList returns this same list object
         * rather than a copy.
         */
        private List<QuestionListBean> QuestionList;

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

        public List<QuestionListBean> getQuestionList() {
            return QuestionList;
        }

        public void setQuestionList(List<QuestionListBean> QuestionList) {
            this.QuestionList = QuestionList;
        }

        /**
         * One entry of QuestionList; ScoreStatus, ScoreTimes, SLevel and Score reuse the
         * part-level names but are separate fields for this single question, so a part value and a
         * question value can differ.
         */
        public static class QuestionListBean {

            private String FileName;
            private String FilePath;
            private String ScoreStatus;
            @NonNull
            private String ScoreTimes;
            @NonNull
            private String WaveTimes;
            private String SLevel;
            private String Score;
            private String StatusCode;
            private String Details;
            /**
             * Stays null unless a detail object is set; once one is present, its five sub-scores
             * default to "0" rather than null.
             */
            private ScoreDetailBean ScoreDetail;

            public String getFileName() {
                return FileName;
            }

            public void setFileName(String FileName) {
                this.FileName = FileName;
            }

            public String getFilePath() {
                return FilePath;
            }

            public void setFilePath(String FilePath) {
                this.FilePath = FilePath;
            }

            public String getScoreStatus() {
                return ScoreStatus;
            }

            public void setScoreStatus(String ScoreStatus) {
                this.ScoreStatus = ScoreStatus;
            }

            public String getScoreTimes() {
                return ScoreTimes;
            }

            public void setScoreTimes(String ScoreTimes) {
                this.ScoreTimes = ScoreTimes;
            }

            public String getWaveTimes() {
                return WaveTimes;
            }

            public void setWaveTimes(String WaveTimes) {
                this.WaveTimes = WaveTimes;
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

            public String getStatusCode() {
                return StatusCode;
            }

            public void setStatusCode(String StatusCode) {
                this.StatusCode = StatusCode;
            }

            public String getDetails() {
                return Details;
            }

            public void setDetails(String Details) {
                this.Details = Details;
            }

            public ScoreDetailBean getScoreDetail() {
                return ScoreDetail;
            }

            public void setScoreDetail(ScoreDetailBean scoreDetail) {
                ScoreDetail = scoreDetail;
            }

            /**
             * Holds the five sub-scores as strings; unlike every other field in this file they
             * start with a value, so a new ScoreDetailBean returns "0" from each getter until a
             * setter replaces it.
             */
            public static class ScoreDetailBean {
                /**
                 * Integrity : 0
                 * Accuracy : 0
                 * Rhythm : 0
                 * Fluency : 0
                 * Pron : 0
                 */

                private String Integrity = "0";
                /**
                 * A setter can still store null or non-numeric text, because nothing here checks a
                 * value before keeping it.
                 */
                private String Accuracy = "0";
                private String Rhythm = "0";
                private String Fluency = "0";
                private String Pron = "0";

                public String getIntegrity() {
                    return Integrity;
                }

                public void setIntegrity(String integrity) {
                    Integrity = integrity;
                }

                public String getAccuracy() {
                    return Accuracy;
                }

                public void setAccuracy(String accuracy) {
                    Accuracy = accuracy;
                }

                public String getRhythm() {
                    return Rhythm;
                }

                public void setRhythm(String rhythm) {
                    Rhythm = rhythm;
                }

                public String getFluency() {
                    return Fluency;
                }

                public void setFluency(String fluency) {
                    Fluency = fluency;
                }

                public String getPron() {
                    return Pron;
                }

                public void setPron(String pron) {
                    Pron = pron;
                }
            }
        }
    }

    /**
     * Wraps the InfoBean for part A; PartBBean and PartCBean below have the same single field and
     * accessors.
     */
    public static class PartABean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }
    }

    public static class PartBBean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }
    }

    public static class PartCBean {

        private InfoBean Info;

        public InfoBean getInfo() {
            return Info;
        }

        public void setInfo(InfoBean Info) {
            this.Info = Info;
        }
    }
}
