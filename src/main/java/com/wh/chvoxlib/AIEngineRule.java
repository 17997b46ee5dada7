/*
 * Describes a question for the evaluation engine: answer code, part, question code, a result JSON
 * string and a list of Rule entries, each holding the text, type, audio path, token and status for
 * one evaluation. Callers fill it through the setters and read it back through the getters. The
 * only getter that changes what it returns is Rule.getKeywords, which turns a missing value into
 * an empty string.
 */
package com.wh.chvoxlib;

import android.text.TextUtils;

import java.util.List;

public class AIEngineRule {
    private String answerCode;
    private String part;
    private String qcode;
    /**
     * Held as raw text; nothing here parses or checks that it is JSON.
     */
    private String resultJson;

    /**
     * Holds the reference passed to setRuleList, not a copy, so changes the caller makes to that
     * list show through getRuleList.
     */
    private List<Rule> ruleList;//规则列表

    public String getAnswerCode() {
        return answerCode;
    }


    public String getPart() {
        return part;
    }


    public String getQcode() {
        return qcode;
    }

    public String getResultJson() {
        return resultJson;
    }

    public List<Rule> getRuleList() {
        return ruleList;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public void setRuleList(List<Rule> ruleList) {
        this.ruleList = ruleList;
    }

    /**
     * One evaluation entry within the question. It mirrors AIEngineModel.Rule field for field, but
     * its keyword getter never returns null.
     */
    public static class Rule{
        private String keywords;//评测关键词
        private String part;
        private String refText;//评测文本
        private String coreType;//测评类型
        private int code;//评测code
        private String audioPath;//音频路径
        private String tokenID;//唯一标识
        /**
         * Defaults to 0 until setReviewStatus is called.
         */
        private int reviewStatus=0;//评测状态
        public String getAudioPath() {
            return audioPath;
        }

        public int getCode() {
            return code;
        }

        public String getCoreType() {
            return coreType;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so an unset keyword and an empty keyword
         * both give "". For example, after setKeywords(null) the call returns "", so callers can
         * concatenate or compare without a null check.
         */
        public String getKeywords() {
            if (!TextUtils.isEmpty(keywords))
                return keywords;
            return "";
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
