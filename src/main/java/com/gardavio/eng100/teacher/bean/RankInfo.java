package com.gardavio.eng100.teacher.bean;

import java.util.List;

/**
 * Holds ranking data. Top-level strings give a sort number, an answer count and a maximum rate,
 * and a list holds one entry per ranked person with answer count, picture, mark and name. All
 * values are strings with no parsing.
 */
public class RankInfo {
    private String SortNum;
    /**
     * Independent of the AnswerNum inside each RankListBean; setting one never touches the others.
     */
    private String AnswerNum;
    private String MaxRate;

    public String getSortNum() {
        return SortNum;
    }

    public void setSortNum(String sortNum) {
        SortNum = sortNum;
    }

    public String getAnswerNum() {
        return AnswerNum;
    }

    public void setAnswerNum(String answerNum) {
        AnswerNum = answerNum;
    }

    public String getMaxRate() {
        return MaxRate;
    }

    public void setMaxRate(String maxRate) {
        MaxRate = maxRate;
    }

    /**
     * Null until set; the getter returns this same list, so a caller's changes to it change this
     * object.
     */
    private List<RankListBean> RankList;

    public List<RankListBean> getRankList() {
        return RankList;
    }

    public void setRankList(List<RankListBean> RankList) {
        this.RankList = RankList;
    }

    public static class RankListBean {
        private String AnswerNum;
        private String HeadPic;
        /**
         * Held as text, so any ordering by mark needs the caller to parse it first.
         */
        private String Mark;
        private String RealName;

        public String getAnswerNum() {
            return AnswerNum;
        }

        public void setAnswerNum(String AnswerNum) {
            this.AnswerNum = AnswerNum;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public void setHeadPic(String HeadPic) {
            this.HeadPic = HeadPic;
        }

        public String getMark() {
            return Mark;
        }

        public void setMark(String Mark) {
            this.Mark = Mark;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }
    }
}
