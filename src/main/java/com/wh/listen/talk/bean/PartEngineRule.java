/*
 * Groups the rules for one part under a qcode and answerCode, with a result JSON string and a list
 * of Rule entries. Each Rule holds an audio path, refText, keywords, coreType, its own part, and a
 * numeric reviewStatus and code. Only getKeywords changes its value on the way out; every other
 * accessor stores or returns the field unchanged.
 */
package com.wh.listen.talk.bean;

import android.text.TextUtils;

import java.util.List;

public class PartEngineRule {

    private String qcode;
    private String resultJson;//评测结果
    private String answerCode;
    private String part;//部分
    /**
     * Null until setRuleList is called; each Rule also has its own part string, which this class
     * does not keep in step with the outer part field.
     */
    private List<Rule> ruleList;

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public List<Rule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<Rule> ruleList) {
        this.ruleList = ruleList;
    }

    public static class Rule {
        private String tokenID;
        private String audioPath;//音频 地址
        private String keywords;
        private String coreType;//评分类型
        private String refText;//评测内容
        private String part;
        /**
         * reviewStatus and code are ints, so an unset Rule reports 0 for both rather than null.
         */
        private int reviewStatus = 0;
        private int code;

        public String getAudioPath() {
            return audioPath;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getCoreType() {
            return coreType;
        }

        public void setCoreType(String coreType) {
            this.coreType = coreType;
        }

        public String getKeywords() {
            // TextUtils.isEmpty is true for null and for a zero-length string, so callers get ""
            // in both cases and never see null; a string of spaces is not empty and is returned
            // unchanged.
            if(TextUtils.isEmpty(keywords)){
                return "";
            }
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public String getRefText() {
            return refText;
        }

        public void setRefText(String refText) {
            this.refText = refText;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public String getTokenID() {
            return tokenID;
        }

        public void setTokenID(String tokenID) {
            this.tokenID = tokenID;
        }
    }


}
