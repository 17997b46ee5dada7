/*
 * Carries one test question for a word: its subject, four answer options, the expected answer, the
 * user's answer and a correctness flag, plus the word's text, Chinese meaning, part of speech and
 * British and American phonetics and audio file names. It implements Android's Parcelable so
 * instances can pass between components. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order. A field
 * added to one side must be added at the same position on the other, or every later field is read
 * into the wrong slot.
 */
package com.gardavio.eng100.word.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WordTest implements Parcelable {
    private int ID;
    private int WordID;
    private String Subject;
    private String Answer;
    /**
     * Starts false and changes only through setCorrect or when read back from a parcel.
     */
    private boolean isCorrect=false;
    private int Questions;
    private String AnswerA;
    private String AnswerB;
    private String AnswerC;
    private String AnswerD;
    private String HighLight;
    private String SpellWord;
    /**
     * Null until set; writeString and readString carry null through a parcel, so an unanswered
     * question still has a null answer on the receiving side.
     */
    private String UserAnswer;
    private String Word;
    private String Chinese;
    private String Part_Of_Speech;
    private String En_Phonetic_Symbol;
    private String En_Audio_File;
    private String Usa_Phonetic_Symbol;
    private String Usa_Audio_File;
    /**
     * Unlike the other ids this one is a string, and it is the last value written to and read from
     * a parcel.
     */
    private String partID;
    /**
     * Leaves strings null, ints 0 and isCorrect false, for callers that fill the object through
     * setters.
     */
    public WordTest() {

    }


    public String getAnswer() {
        return Answer;
    }

    public String getAnswerA() {
        return AnswerA;
    }

    public String getAnswerB() {
        return AnswerB;
    }

    public String getAnswerC() {
        return AnswerC;
    }

    public String getAnswerD() {
        return AnswerD;
    }

    public String getChinese() {
        return Chinese;
    }

    public String getEn_Audio_File() {
        return En_Audio_File;
    }

    public String getEn_Phonetic_Symbol() {
        return En_Phonetic_Symbol;
    }

    public String getHighLight() {
        return HighLight;
    }

    public int getID() {
        return ID;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public String getPartID() {
        return partID;
    }

    public String getPart_Of_Speech() {
        return Part_Of_Speech;
    }

    public int getQuestions() {
        return Questions;
    }

    public String getSpellWord() {
        return SpellWord;
    }

    public String getSubject() {
        return Subject;
    }

    public String getUsa_Audio_File() {
        return Usa_Audio_File;
    }

    public String getUsa_Phonetic_Symbol() {
        return Usa_Phonetic_Symbol;
    }

    public String getUserAnswer() {
        return UserAnswer;
    }

    public String getWord() {
        return Word;
    }

    public int getWordID() {
        return WordID;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public void setAnswerA(String answerA) {
        AnswerA = answerA;
    }

    public void setAnswerB(String answerB) {
        AnswerB = answerB;
    }

    public void setAnswerC(String answerC) {
        AnswerC = answerC;
    }

    public void setAnswerD(String answerD) {
        AnswerD = answerD;
    }

    public void setChinese(String chinese) {
        Chinese = chinese;
    }

    public void setEn_Audio_File(String en_Audio_File) {
        En_Audio_File = en_Audio_File;
    }

    public void setEn_Phonetic_Symbol(String en_Phonetic_Symbol) {
        En_Phonetic_Symbol = en_Phonetic_Symbol;
    }

    public void setHighLight(String highLight) {
        HighLight = highLight;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public void setPartID(String partID) {
        this.partID = partID;
    }

    public void setPart_Of_Speech(String part_Of_Speech) {
        Part_Of_Speech = part_Of_Speech;
    }

    public void setQuestions(int questions) {
        Questions = questions;
    }

    public void setSpellWord(String spellWord) {
        SpellWord = spellWord;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setUsa_Audio_File(String usa_Audio_File) {
        Usa_Audio_File = usa_Audio_File;
    }

    public void setUsa_Phonetic_Symbol(String usa_Phonetic_Symbol) {
        Usa_Phonetic_Symbol = usa_Phonetic_Symbol;
    }

    public void setUserAnswer(String userAnswer) {
        UserAnswer = userAnswer;
    }

    public void setWord(String word) {
        Word = word;
    }

    public void setWordID(int wordID) {
        WordID = wordID;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeInt(this.WordID);
        dest.writeString(this.Subject);
        dest.writeString(this.Answer);
        // The flag is stored as a single byte, 1 for true and 0 for false, which the constructor
        // turns back into a boolean with a != 0 test.
        dest.writeByte(this.isCorrect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.Questions);
        dest.writeString(this.AnswerA);
        dest.writeString(this.AnswerB);
        dest.writeString(this.AnswerC);
        dest.writeString(this.AnswerD);
        dest.writeString(this.HighLight);
        dest.writeString(this.SpellWord);
        dest.writeString(this.UserAnswer);
        dest.writeString(this.Word);
        dest.writeString(this.Chinese);
        dest.writeString(this.Part_Of_Speech);
        dest.writeString(this.En_Phonetic_Symbol);
        dest.writeString(this.En_Audio_File);
        dest.writeString(this.Usa_Phonetic_Symbol);
        dest.writeString(this.Usa_Audio_File);
        dest.writeString(this.partID);
    }

    /**
     * Must read in the same order writeToParcel wrote. Reading a string where an int was written
     * would shift every field after it.
     */
    public WordTest(Parcel in) {
        this.ID = in.readInt();
        this.WordID = in.readInt();
        this.Subject = in.readString();
        this.Answer = in.readString();
        // Any nonzero byte counts as true, so a written 1 reads back as true and 0 as false.
        this.isCorrect = in.readByte() != 0;
        this.Questions = in.readInt();
        this.AnswerA = in.readString();
        this.AnswerB = in.readString();
        this.AnswerC = in.readString();
        this.AnswerD = in.readString();
        this.HighLight = in.readString();
        this.SpellWord = in.readString();
        this.UserAnswer = in.readString();
        this.Word = in.readString();
        this.Chinese = in.readString();
        this.Part_Of_Speech = in.readString();
        this.En_Phonetic_Symbol = in.readString();
        this.En_Audio_File = in.readString();
        this.Usa_Phonetic_Symbol = in.readString();
        this.Usa_Audio_File = in.readString();
        this.partID = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild WordTest objects from a
     * parcel and to create typed arrays of them.
     */
    public static final Parcelable.Creator<WordTest> CREATOR = new Parcelable.Creator<WordTest>() {
        @Override
        public WordTest createFromParcel(Parcel source) {
            return new WordTest(source);
        }

        @Override
        public WordTest[] newArray(int size) {
            return new WordTest[size];
        }
    };
}
