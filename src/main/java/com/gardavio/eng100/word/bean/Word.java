/*
 * Holds one vocabulary entry as a mutable bean. It carries the spelling, Chinese text, En_ and
 * Usa_ phonetic symbols and audio file names, part of speech, attachment, source and version
 * strings, plus integer levels, points, rate and flags. Each field has one getter and one setter
 * that return or assign the value unchanged. Nothing is validated or derived, so int fields read
 * as 0 and string fields as null until they are set.
 */
package com.gardavio.eng100.word.bean;

public class Word {

	private String Attachment;
	private String Chinese;
	private String En_Audio_File;
	private String En_Phonetic_Symbol;
	/**
	 * It is read and written through getId and setId, whose names differ in case from the field.
	 */
	private int ID;
	private String InflectionalWord;
	/**
	 * The four LV_ values are plain ints with no range check, and any value passed to their
	 * setters is stored as given.
	 */
	private int LV_Read;
	private int LV_Speak;
	private int LV_Write;
	private int LV_frequency;
	private int OutPoint;
	private String Part_Of_Speech;
	private int Point;
	private int Rate;
	/**
	 * This ID is separate from ID, and nothing here checks that it refers to another entry.
	 */
	private int Replace_ID;
	private String SourceSimple;
	private int Test_flag;
	private String Usa_Audio_File;
	private String Usa_Phonetic_Symbol;
	/**
	 * Stored as free text, and nothing here compares or orders versions.
	 */
	private String Version;
	private int Gardavio_flag;
	/**
	 * The field shares the class's name. In getWord and setWord the bare name Word resolves to
	 * this field, because Java gives a variable in scope precedence over a type of the same name.
	 */
	private String Word;
	private int Word_type;
	
	
	public String getAttachment() {
		return Attachment;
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
	public int getId() {
		return ID;
	}
	public String getInflectionalWord() {
		return InflectionalWord;
	}
	public int getLV_Read() {
		return LV_Read;
	}
	public int getLV_Speak() {
		return LV_Speak;
	}
	public int getLV_Write() {
		return LV_Write;
	}
	public int getLV_frequency() {
		return LV_frequency;
	}
	public int getOutPoint() {
		return OutPoint;
	}
	public String getPart_Of_Speech() {
		return Part_Of_Speech;
	}
	public int getPoint() {
		return Point;
	}
	public int getRate() {
		return Rate;
	}
	public int getReplace_ID() {
		return Replace_ID;
	}
	public String getSourceSimple() {
		return SourceSimple;
	}
	public int getTest_flag() {
		return Test_flag;
	}
	public String getUsa_Audio_File() {
		return Usa_Audio_File;
	}
	public String getUsa_Phonetic_Symbol() {
		return Usa_Phonetic_Symbol;
	}
	public String getVersion() {
		return Version;
	}
	public int getGardavio_flag() {
		return Gardavio_flag;
	}
	public String getWord() {
		return Word;
	}
	public int getWord_type() {
		return Word_type;
	}
	public void setAttachment(String attachment) {
		Attachment = attachment;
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
	public void setId(int id) {
		ID = id;
	}
	public void setInflectionalWord(String inflectionalWord) {
		InflectionalWord = inflectionalWord;
	}
	public void setLV_Read(int lV_Read) {
		LV_Read = lV_Read;
	}
	public void setLV_Speak(int lV_Speak) {
		LV_Speak = lV_Speak;
	}
	public void setLV_Write(int lV_Write) {
		LV_Write = lV_Write;
	}
	public void setLV_frequency(int lV_frequency) {
		LV_frequency = lV_frequency;
	}
	public void setOutPoint(int outPoint) {
		OutPoint = outPoint;
	}
	public void setPart_Of_Speech(String part_Of_Speech) {
		Part_Of_Speech = part_Of_Speech;
	}
	public void setPoint(int point) {
		Point = point;
	}
	public void setRate(int rate) {
		Rate = rate;
	}
	public void setReplace_ID(int replace_ID) {
		Replace_ID = replace_ID;
	}
	public void setSourceSimple(String sourceSimple) {
		SourceSimple = sourceSimple;
	}
	public void setTest_flag(int test_flag) {
		Test_flag = test_flag;
	}
	public void setUsa_Audio_File(String usa_Audio_File) {
		Usa_Audio_File = usa_Audio_File;
	}
	public void setUsa_Phonetic_Symbol(String usa_Phonetic_Symbol) {
		Usa_Phonetic_Symbol = usa_Phonetic_Symbol;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public void setGardavio_flag(int gardavio_flag) {
		Gardavio_flag = gardavio_flag;
	}
	public void setWord(String word) {
		Word = word;
	}
	public void setWord_type(int word_type) {
		Word_type = word_type;
	}

}
