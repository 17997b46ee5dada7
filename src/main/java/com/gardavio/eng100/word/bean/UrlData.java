/*
 * Pairs a URL string with a description string as plain properties; nothing checks the URL's form.
 */
package com.gardavio.eng100.word.bean;

public class UrlData {
    private String Descript;
    private String Url;

    public String getDescript() {
        return Descript;
    }

    public String getUrl() {
        return Url;
    }

    public void setDescript(String Descript) {
        this.Descript = Descript;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }
}
