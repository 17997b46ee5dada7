/*
 * Holds one user's word-study settings: sound count, sound type, auto-play, book version, teaching
 * material and a calendar reminder. Plain accessors read and write each field with no validation.
 */
package com.gardavio.eng100.word.bean;

public class UserWordSettingsInfo {
	private String UCode,TeachingMaterialName;
	/**
	 * A new instance reports these initial values, 1, 0, 1 and 1, rather than zero until the
	 * setters change them.
	 */
	private int SoundCount =1, SoundType=0,AutoPlay= 1,BookVersion =1;
	/**
	 * Kept as a string with no format check, and null until set.
	 */
	private String CalenderRemindTime;
	private boolean IsOpenCalenderRemind =false;
	public int getBookVersion() {
		return BookVersion;
	}
	public String getCalenderRemindTime() {
		return CalenderRemindTime;
	}
	public int getSoundCount() {
		return SoundCount;
	}
	public int getSoundType() {
		return SoundType;
	}
	public String getTeachingMaterialName() {
		return TeachingMaterialName;
	}
	public String getUCode() {
		return UCode;
	}
	/**
	 * AutoPlay is an int, so this is-prefixed accessor returns the stored number rather than a
	 * boolean.
	 */
	public int isAutoPlay() {
		return AutoPlay;
	}
	public boolean isOpenCalenderRemind() {
		return IsOpenCalenderRemind;
	}
	public void setAutoPlay(int autoPlay) {
		AutoPlay = autoPlay;
	}
	public void setBookVersion(int bookVersion) {
		BookVersion = bookVersion;
	}
	public void setCalenderRemindTime(String calenderRemindTime) {
		CalenderRemindTime = calenderRemindTime;
	}
	/**
	 * This setter drops the Is prefix of the field, and its reader is isOpenCalenderRemind.
	 */
	public void setOpenCalenderRemind(boolean isOpenCalenderRemind) {
		IsOpenCalenderRemind = isOpenCalenderRemind;
	}
	public void setSoundCount(int soundCount) {
		SoundCount = soundCount;
	}
	public void setSoundType(int soundType) {
		SoundType = soundType;
	}
	public void setTeachingMaterialName(String teachingMaterialName) {
		TeachingMaterialName = teachingMaterialName;
	}
	public void setUCode(String uCode) {
		UCode = uCode;
	}
}
