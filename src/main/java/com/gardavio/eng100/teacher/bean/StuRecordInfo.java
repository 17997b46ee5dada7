/*
 * Holds a list of answer records, one TableBean per row, each with the question, the given and the
 * right answer, a mark, and book and date fields, all kept as strings. The outer class only wraps
 * that list: nothing is computed, checked or converted, so every value reads back exactly as it
 * was set.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class StuRecordInfo {
    /**
     * Null until setTable is called. The getter hands back the stored list itself, not a copy, so
     * a change one caller makes to it is seen by every other holder of this object.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * Static, so rows can be built without an outer StuRecordInfo. Mark and AnswerDate are strings
     * here, so any numeric or date meaning has to be parsed by the caller.
     */
    public static class TableBean {
        private String AnswerCode;
        private String AnswerDate;
        private String BookCode;
        private String Mark;
        private String QuestionCode;
        private String RightAnswer;
        private String TitleText;
        private String UCode;
        private String UserAnswer;
        private String UserClassCode;
        /**
         * The only field with a lower-case first letter. Its accessors getBookname and setBookname
         * follow that spelling.
         */
        private String bookname;

        public String getAnswerCode() {
            return AnswerCode;
        }

        public String getAnswerDate() {
            return AnswerDate;
        }

        public String getBookCode() {
            return BookCode;
        }

        public String getBookname() {
            return bookname;
        }

        public String getMark() {
            return Mark;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public String getTitleText() {
            return TitleText;
        }

        public String getUCode() {
            return UCode;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public String getUserClassCode() {
            return UserClassCode;
        }

        public void setAnswerCode(String answerCode) {
            AnswerCode = answerCode;
        }

        public void setAnswerDate(String answerDate) {
            AnswerDate = answerDate;
        }

        public void setBookCode(String bookCode) {
            BookCode = bookCode;
        }

        public void setBookname(String bookname) {
            this.bookname = bookname;
        }

        public void setMark(String mark) {
            Mark = mark;
        }

        public void setQuestionCode(String questionCode) {
            QuestionCode = questionCode;
        }

        public void setRightAnswer(String rightAnswer) {
            RightAnswer = rightAnswer;
        }

        public void setTitleText(String titleText) {
            TitleText = titleText;
        }

        /**
         * The parameter has the same name as the field, so this. is required. Without it the
         * assignment would write the parameter to itself and leave the field null.
         */
        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public void setUserAnswer(String userAnswer) {
            UserAnswer = userAnswer;
        }

        public void setUserClassCode(String userClassCode) {
            UserClassCode = userClassCode;
        }
    }
}
