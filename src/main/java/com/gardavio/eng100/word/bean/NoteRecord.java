/*
 * Holds a user's notes as one record: a string ID, owner code, modification date and a list of
 * NotesBean items. Each note links free text content to a word, its int word ID, part of speech
 * and paraphrase, and carries its own string id.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

//笔记记录
public class NoteRecord {

    private String ID;
    private String ModifyDate;
    private String UCode;
    /**
     * Null until set; getNotes hands back this same list, so adding or removing notes through it
     * changes the record.
     */
    private List<NotesBean> Notes;

    public String getID() {
        return ID;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public List<NotesBean> getNotes() {
        return Notes;
    }

    public String getUCode() {
        return UCode;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setNotes(List<NotesBean> Notes) {
        this.Notes = Notes;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    /**
     * Field names here are lower-case, unlike the capitalised ones of the outer record.
     */
    public static class NotesBean {

        private String content;
        private String id;
        private String paraphrase;
        private String part;
        private String word;
        /**
         * Reads 0 when never set, while the string id reads null.
         */
        private int wordId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParaphrase() {
            return paraphrase;
        }

        public void setParaphrase(String paraphrase) {
            this.paraphrase = paraphrase;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getWordId() {
            return wordId;
        }

        public void setWordId(int wordId) {
            this.wordId = wordId;
        }
    }
}
