/*
 * Holds one word's detail record: an id, the word, its part of speech and two JSON payloads, each
 * with a plain getter and setter.
 */
package com.gardavio.eng100.word.bean;

public class WordDetail {
   private int id;
   /**
    * Both JSON fields are kept as raw text. Nothing here parses them, so malformed JSON passes
    * through unchanged.
    */
   private String word,part_of_speech,detail_json,extend_json;
public String getDetail_json() {
	return detail_json;
}
public String getExtend_json() {
	return extend_json;
}
public int getId() {
	return id;
}
public String getPart_of_speech() {
	return part_of_speech;
}
public String getWord() {
	return word;
}
public void setDetail_json(String detail_json) {
	this.detail_json = detail_json;
}
public void setExtend_json(String extend_json) {
	this.extend_json = extend_json;
}
public void setId(int id) {
	this.id = id;
}
public void setPart_of_speech(String part_of_speech) {
	this.part_of_speech = part_of_speech;
}
public void setWord(String word) {
	this.word = word;
}
   
}
