/*
 * Carries a ranking result: a single entry in UserData and a list of entries in RankData. Both
 * entry types share school, name, picture, sort number, stage time, stage mark and user code, and
 * only UserDataBean adds IsAnswered. Every value is a String, so sorting or comparing by SortNum,
 * StageTime or StageMark needs parsing first.
 */
package com.gardavio.eng100.game.bean;

import java.util.List;

/**
 * @Description: 排名数据Bean
 */
public class GameRank {

    /**
     * Kept apart from RankData, so showing this entry next to the list means reading both getters.
     */
    private UserDataBean UserData;
    /**
     * Null until set; code iterating it should handle a missing list as well as an empty one.
     */
    private List<RankDataBean> RankData;

    public UserDataBean getUserData() {
        return UserData;
    }

    public void setUserData(UserDataBean UserData) {
        this.UserData = UserData;
    }

    public List<RankDataBean> getRankData() {
        return RankData;
    }

    public void setRankData(List<RankDataBean> RankData) {
        this.RankData = RankData;
    }

    /**
     * Same fields as RankDataBean plus IsAnswered; the two classes share no supertype, so code
     * handling both must treat them separately.
     */
    public static class UserDataBean {

        private String SchoolName;
        /**
         * As text, "10" sorts before "9", so numeric order by SortNum, StageTime or StageMark
         * requires converting them.
         */
        private String SortNum;
        private String StageTime;
        private String RealName;
        private String HeadPic;
        private String StageMark;
        private String UserCode;
        private String IsAnswered; // 是否已参加闯关

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String SchoolName) {
            this.SchoolName = SchoolName;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getStageTime() {
            return StageTime;
        }

        public void setStageTime(String StageTime) {
            this.StageTime = StageTime;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public void setHeadPic(String HeadPic) {
            this.HeadPic = HeadPic;
        }

        public String getStageMark() {
            return StageMark;
        }

        public void setStageMark(String StageMark) {
            this.StageMark = StageMark;
        }

        public String getUserCode() {
            return UserCode;
        }

        public void setUserCode(String UserCode) {
            this.UserCode = UserCode;
        }

        public String getIsAnswered() {
            return IsAnswered;
        }

        public void setIsAnswered(String isAnswered) {
            this.IsAnswered = isAnswered;
        }
    }

    /**
     * One entry of the ranked list, with the same fields as UserDataBean minus IsAnswered.
     */
    public static class RankDataBean {

        private String SchoolName;
        private String SortNum;
        private String StageTime;
        private String RealName;
        private String HeadPic;
        private String StageMark;
        private String UserCode;

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String SchoolName) {
            this.SchoolName = SchoolName;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }

        public String getStageTime() {
            return StageTime;
        }

        public void setStageTime(String StageTime) {
            this.StageTime = StageTime;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public void setHeadPic(String HeadPic) {
            this.HeadPic = HeadPic;
        }

        public String getStageMark() {
            return StageMark;
        }

        public void setStageMark(String StageMark) {
            this.StageMark = StageMark;
        }

        public String getUserCode() {
            return UserCode;
        }

        public void setUserCode(String UserCode) {
            this.UserCode = UserCode;
        }
    }
}
