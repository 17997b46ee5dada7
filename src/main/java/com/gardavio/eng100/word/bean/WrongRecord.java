/*
 * Groups a user's wrong answers into one record: a string id, a code string, creation and
 * modification dates kept as strings, and a list of QuestionsBean entries. Each entry ties a word
 * id and a test id to the answer the user gave. The list is stored by reference, so the getter
 * returns the very list the setter received, and it is null until set.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

public class WrongRecord {

    private String CreateDate;
    private String ModifyDate;
    private String ID;
    private String UCode;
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

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public void setQuestions(List<QuestionsBean> questions) {
        Questions = questions;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    /**
     * Static nested, so it can be created without an enclosing WrongRecord. Its ID is a string,
     * while WordID and TestID are ints that default to 0.
     */
    public static class QuestionsBean {

        private String ID;
        private int WordID;
        private int TestID;
        private String UserAnswer;

        public String getID() {
            return ID;
        }

        public int getTestID() {
            return TestID;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public int getWordID() {
            return WordID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setTestID(int testID) {
            TestID = testID;
        }

        public void setUserAnswer(String userAnswer) {
            UserAnswer = userAnswer;
        }

        public void setWordID(int wordID) {
            WordID = wordID;
        }
    }
}
