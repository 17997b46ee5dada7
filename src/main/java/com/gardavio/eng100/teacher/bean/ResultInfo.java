/*
 * Holds two strings, IV and Key, with plain accessors and no checks.
 */
package com.gardavio.eng100.teacher.bean;

public class ResultInfo {

    private String IV;
    private String Key;

    public String getIV() {
        return IV;
    }

    public void setIV(String IV) {
        this.IV = IV;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }
}
