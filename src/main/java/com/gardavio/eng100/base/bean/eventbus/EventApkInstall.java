/*
 * Bundles what an app download and install step needs: the package's download address, version
 * name, version code and description, a local path, and a boolean for whether to download. All
 * fields are plain and unchecked. isDownloadApk defaults to false, and the strings default to null
 * until set.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventApkInstall {
    /**
     * 下载安装包地址
     */
    private String apkUrl;
    /**
     * 版本号
     */
    private String versionName;
    /**
     * 版本码
     */
    private String versionCode;
    /**
     * 版本描述
     */
    private String versionDescript;

    /**
     * Separate from apkUrl; nothing here derives the local path from the download address, so each
     * must be set on its own.
     */
    private String apkPath;

    /**
     * Defaults to false, so a newly built event reads as not downloading until
     * setDownloadApk(true) is called.
     */
    private boolean isDownloadApk;

    public String getApkPath() {
        return apkPath;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionDescript() {
        return versionDescript;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isDownloadApk() {
        return isDownloadApk;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Follows boolean bean naming: the field is isDownloadApk, the getter is isDownloadApk() and
     * the setter is setDownloadApk, so the property name is "downloadApk".
     */
    public void setDownloadApk(boolean downloadApk) {
        isDownloadApk = downloadApk;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDescript(String versionDescript) {
        this.versionDescript = versionDescript;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
