/*
 * Holds one word entry as plain mutable data: integer ids for the row, book, unit and word, plus
 * the word text, its part of speech and a frequency value. Every getter returns the stored field
 * unchanged, and every setter overwrites it with no checks.
 */
package com.gardavio.eng100.word.bean;

public class WordInfo {
    /**
     * All int fields stay 0 until set, so an id of 0 cannot be told apart from one that was never
     * assigned.
     */
    private int ID;
    private int BookID;
    private int UnitID;
    private int WordID;
    /**
     * Kept as a string, so any level or frequency value is stored exactly as given and is never
     * parsed or range-checked here.
     */
    private String Lv_Frequency;
    private String Word;
    private String Part_Of_Speech;
    public int getID() {
        return ID;
    }

    public int getBookID() {
        return BookID;
    }

    public int getUnitID() {
        return UnitID;
    }

    public String getLv_Frequency() {
        return Lv_Frequency;
    }


    public int getWordID() {
        return WordID;
    }

    public String getWord() {
        return Word;
    }


    public String getPart_Of_Speech() {
        return Part_Of_Speech;
    }



    public void setID(int ID) {
        this.ID = ID;
    }

    public void setBookID(int bookID) {
        BookID = bookID;
    }

    public void setUnitID(int unitID) {
        UnitID = unitID;
    }

    public void setLv_Frequency(String lv_Frequency) {
        Lv_Frequency = lv_Frequency;
    }


    public void setWordID(int wordID) {
        WordID = wordID;
    }

    public void setWord(String word) {
        Word = word;
    }


    public void setPart_Of_Speech(String part_Of_Speech) {
        Part_Of_Speech = part_Of_Speech;
    }
}
