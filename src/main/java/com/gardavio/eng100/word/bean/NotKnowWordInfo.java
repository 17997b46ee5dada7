/*
 * Describes one word: its Chinese meaning, En and Usa phonetic symbols, part of speech, int ID and
 * spelling, plus a collect flag. Every member is a plain getter or setter.
 */
package com.gardavio.eng100.word.bean;

public class NotKnowWordInfo {

    private String Chinese;
    private String En_Phonetic_Symbol;
    /**
     * Reads 0 when never set; the string fields read null.
     */
    private int ID;
    private String Part_Of_Speech;
    private String Usa_Phonetic_Symbol;
    private String Word;
    /**
     * Starts false on each new instance; the accessors are named isCollect and setCollect, so
     * JavaBeans tools see a property called collect.
     */
    private boolean isCollect = false;

    public String getChinese() {
        return Chinese;
    }

    public String getEn_Phonetic_Symbol() {
        return En_Phonetic_Symbol;
    }

    public int getID() {
        return ID;
    }

    public String getPart_Of_Speech() {
        return Part_Of_Speech;
    }

    public String getUsa_Phonetic_Symbol() {
        return Usa_Phonetic_Symbol;
    }

    public String getWord() {
        return Word;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setChinese(String Chinese) {
        this.Chinese = Chinese;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
        this.En_Phonetic_Symbol = En_Phonetic_Symbol;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setPart_Of_Speech(String Part_Of_Speech) {
        this.Part_Of_Speech = Part_Of_Speech;
    }

    public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
        this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }
}
