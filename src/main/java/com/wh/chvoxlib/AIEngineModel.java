/*
 * Stores a learner identifier and, in the nested Rule holder, the settings and result fields of
 * one evaluation item: numeric code, audio path, review status, keywords, token, reference text,
 * part and core type. Every member is a plain getter or setter with no validation or conversion.
 */
package com.wh.chvoxlib;

public class AIEngineModel {
    private String userId;//学员ID
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Carries one evaluation item. Unlike AIEngineRule.Rule, its keyword getter returns the field
     * as is, so an unset value comes back as null rather than an empty string.
     */
    public static class Rule {
        private int code;//评测code
        private String audioPath;//音频路径
        /**
         * Starts at 0 until a caller sets it, so an item that was never reviewed reads as status
         * 0.
         */
        private int reviewStatus = 0;//评测状态
        private String keywords;
        private String tokenID;//唯一标识
        private String refText;//测评文本
        private String part;
        private String coreType;//测评类型
        public String getAudioPath() {
            return audioPath;
        }

        public int getCode() {
            return code;
        }

        public String getCoreType() {
            return coreType;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getPart() {
            return part;
        }

        public String getRefText() {
            return refText;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public String getTokenID() {
            return tokenID;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setCoreType(String coreType) {
            this.coreType = coreType;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public void setRefText(String refText) {
            this.refText = refText;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public void setTokenID(String tokenID) {
            this.tokenID = tokenID;
        }
    }

}
