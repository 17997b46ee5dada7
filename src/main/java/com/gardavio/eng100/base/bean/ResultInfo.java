/*
 * Holds two strings, IV and Key, each null until its setter is called.
 */
package com.gardavio.eng100.base.bean;

public class ResultInfo {

	private String IV;
	private String Key;

	public String getIV() {
		return IV;
	}

	public String getKey() {
		return Key;
	}

	public void setIV(String IV) {
		this.IV = IV;
	}

	public void setKey(String Key) {
		this.Key = Key;
	}
}
