/*
 * Holds a user's words in two lists, Remembers and Reviews, with an owner code and modification
 * date. RemembersBean and ReviewsBean carry the same eight fields: the Chinese meaning, En and Usa
 * audio and phonetic symbols, part of speech, the word and its int ID. They are separate types, so
 * a list of one cannot be passed where a list of the other is expected.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

public class StrangeWords {

    /**
     * ModifyDate and UCode are plain strings with no format enforced here.
     */
    private String ModifyDate;
    private String UCode;
    /**
     * Both lists are null until set, and the getters return the stored lists themselves.
     */
    private List<RemembersBean> Remembers;
    private List<ReviewsBean> Reviews;

    public String getModifyDate() {
        return ModifyDate;
    }

    public List<RemembersBean> getRemembers() {
        return Remembers;
    }

    public List<ReviewsBean> getReviews() {
        return Reviews;
    }

    public String getUCode() {
        return UCode;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    /**
     * Keeps the given list itself, so later changes to it show through getRemembers; setReviews
     * below works the same way.
     */
    public void setRemembers(List<RemembersBean> Remembers) {
        this.Remembers = Remembers;
    }

    public void setReviews(List<ReviewsBean> Reviews) {
        this.Reviews = Reviews;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    /**
     * Same fields as NotKnowWordInfo plus the two audio strings, with WordID in place of ID and no
     * collect flag.
     */
    public static class RemembersBean {

        private String Chinese;
        /**
         * Audio fields are plain strings stored as received; nothing here checks their content.
         */
        private String En_Audio;
        private String En_Phonetic_Symbol;
        private String Part_Of_Speech;
        private String Usa_Audio;
        private String Usa_Phonetic_Symbol;
        private String Word;
        /**
         * The only numeric field; it reads 0 when never set.
         */
        private int WordID;

        public String getChinese() {
            return Chinese;
        }

        public String getEn_Audio() {
            return En_Audio;
        }

        public String getEn_Phonetic_Symbol() {
            return En_Phonetic_Symbol;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public String getUsa_Audio() {
            return Usa_Audio;
        }

        public String getUsa_Phonetic_Symbol() {
            return Usa_Phonetic_Symbol;
        }

        public String getWord() {
            return Word;
        }

        public int getWordID() {
            return WordID;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public void setEn_Audio(String En_Audio) {
            this.En_Audio = En_Audio;
        }

        public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
            this.En_Phonetic_Symbol = En_Phonetic_Symbol;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public void setUsa_Audio(String Usa_Audio) {
            this.Usa_Audio = Usa_Audio;
        }

        public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
            this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }
    }

    /**
     * Field for field the same as RemembersBean; changing one type does not change the other, so
     * converting between them means copying each field.
     */
    public static class ReviewsBean {

        private String Chinese;
        private String En_Audio;
        private String En_Phonetic_Symbol;
        private String Part_Of_Speech;
        private String Usa_Audio;
        private String Usa_Phonetic_Symbol;
        private String Word;
        /**
         * Reads 0 when never set, like RemembersBean's WordID.
         */
        private int WordID;

        public String getChinese() {
            return Chinese;
        }

        public String getEn_Audio() {
            return En_Audio;
        }

        public String getEn_Phonetic_Symbol() {
            return En_Phonetic_Symbol;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public String getUsa_Audio() {
            return Usa_Audio;
        }

        public String getUsa_Phonetic_Symbol() {
            return Usa_Phonetic_Symbol;
        }

        public String getWord() {
            return Word;
        }

        public int getWordID() {
            return WordID;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public void setEn_Audio(String En_Audio) {
            this.En_Audio = En_Audio;
        }

        public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
            this.En_Phonetic_Symbol = En_Phonetic_Symbol;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public void setUsa_Audio(String Usa_Audio) {
            this.Usa_Audio = Usa_Audio;
        }

        public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
            this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }
    }
}
