/*
 * Holds one user's study record as a mutable bean: an identifier, a modification date, four
 * word-ID collections and a study score. Each field has a getter and setter that store and return
 * the value unchanged, with no checks or conversion.
 */
package com.gardavio.eng100.word.bean;

public class UserStatistic {
	/**
	 * Each string field is null until its setter runs. The word-ID collections are kept as single
	 * strings, and nothing here splits or parses them.
	 */
	private String UCode,StudyWordIDCollection,
	               ReciteWordIDCollection,MasterWordIDCollecton,
	               ModifyDate,NotKnowWordIDCollection;
	/**
	 * Starts at 0.0 when no score has been set.
	 */
	private double StudyScore;
	public String getMasterWordIdCollecton() {
		return MasterWordIDCollecton;
	}
	public String getModifyDate() {
		return ModifyDate;
	}
	public String getNotKnowWordIDCollection() {
		return NotKnowWordIDCollection;
	}
	public String getReciteWordIDCollection() {
		return ReciteWordIDCollection;
	}
	public double getStudyScore() {
		return StudyScore;
	}
	public String getStudyWordIdCollection() {
		return StudyWordIDCollection;
	}
	public String getUCode() {
		return UCode;
	}
	public void setMasterWordIdCollecton(String masterWordIdCollecton) {
		MasterWordIDCollecton = masterWordIdCollecton;
	}
	public void setModifyDate(String modifyDate) {
		ModifyDate = modifyDate;
	}
	public void setNotKnowWordIDCollection(String notKnowWordIDCollection) {
		NotKnowWordIDCollection = notKnowWordIDCollection;
	}
	public void setReciteWordIDCollection(String reciteWordIDCollection) {
		ReciteWordIDCollection = reciteWordIDCollection;
	}
	public void setStudyScore(double studyScore) {
		StudyScore = studyScore;
	}
	public void setStudyWordIdCollection(String studyWordIdCollection) {
		StudyWordIDCollection = studyWordIdCollection;
	}
	public void setUCode(String uCode) {
		UCode = uCode;
	}
}
