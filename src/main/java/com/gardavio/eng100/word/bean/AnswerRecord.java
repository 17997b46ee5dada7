/*
 * Holds one answer record as a plain bean: a string ID, owner code and creation and modification
 * dates, plus a list of QuestionsBean entries that each pair a plan ID and an int test ID with the
 * user's answer string.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

//答题记录
public class AnswerRecord {

    private String CreateDate;
    private String ID;
    private String ModifyDate;
    private String UCode;
    /**
     * Null until set; getQuestions returns this same list, so edits made through it change the
     * record.
     */
    private List<QuestionsBean> Questions;

    public String getCreateDate() {
        return CreateDate;
    }

    public String getID() {
        return ID;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public List<QuestionsBean> getQuestions() {
        return Questions;
    }

    public String getUCode() {
        return UCode;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setQuestions(List<QuestionsBean> Questions) {
        this.Questions = Questions;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    /**
     * Static, so entries can be built without an AnswerRecord instance.
     */
    public static class QuestionsBean {

        private String ID;
        private String PlanID;
        /**
         * The one numeric field; it reads 0 when never set, while the string fields read null.
         */
        private int TestID;
        private String UserAnswer;

        public String getID() {
            return ID;
        }

        public String getPlanID() {
            return PlanID;
        }

        public int getTestID() {
            return TestID;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setPlanID(String PlanID) {
            this.PlanID = PlanID;
        }

        public void setTestID(int TestID) {
            this.TestID = TestID;
        }

        public void setUserAnswer(String UserAnswer) {
            this.UserAnswer = UserAnswer;
        }
    }
}
