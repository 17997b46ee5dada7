/*
 * Holds a WeChat pay order as returned by the server; with no setters or constructor, Gson fills
 * the fields through reflection.
 */
package com.gardavio.eng100.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay order as the server returns it.
 */
public class WxPayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so the JSON key "package" is bound to packageX here.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
