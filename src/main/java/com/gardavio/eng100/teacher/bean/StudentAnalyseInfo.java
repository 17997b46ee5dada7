/*
 * Wraps a result made of a Code and a Msg string beside a list of per-student answer rows. Each
 * row pairs a user's answer with the right answer and a mark. Nothing is derived here: callers
 * read Code and Msg as raw strings and walk the Data list themselves.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class StudentAnalyseInfo {
    private String Code;
    /**
     * Null until setData is called, so callers must check it before iterating.
     */
    private List<DataBean> Data;
    private String Msg;

    public String getCode() {
        return Code;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setData(List<DataBean> data) {
        Data = data;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public static class DataBean {
        private String HeadPic;
        /**
         * An int here, unlike the string Mark in StuRecordInfo. It reads 0 when never set, which
         * cannot be told apart from a real mark of zero.
         */
        private int Mark;
        private String QuestionCode;
        private String RealName;
        private String RightAnswer;
        private String UserAnswer;
        private String UserCode;

        public String getHeadPic() {
            return HeadPic;
        }

        public int getMark() {
            return Mark;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getRealName() {
            return RealName;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public String getUserCode() {
            return UserCode;
        }

        public void setHeadPic(String headPic) {
            HeadPic = headPic;
        }

        public void setMark(int mark) {
            Mark = mark;
        }

        public void setQuestionCode(String questionCode) {
            QuestionCode = questionCode;
        }

        public void setRealName(String realName) {
            RealName = realName;
        }

        public void setRightAnswer(String rightAnswer) {
            RightAnswer = rightAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            UserAnswer = userAnswer;
        }

        public void setUserCode(String userCode) {
            UserCode = userCode;
        }
    }
}
