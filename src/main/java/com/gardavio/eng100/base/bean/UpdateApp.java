/*
 * Carries update details as four strings: a path, a version name, a version code and a
 * description. The accessors only store and return these values and do no parsing or comparison.
 */
package com.gardavio.eng100.base.bean;

public class UpdateApp {
    private String Path;
    private String Version;
    /**
     * VersionCode is text, so comparing two codes needs parsing first: as strings, "10" is less
     * than "9".
     */
    private String VersionCode;
    private String VersionDescript;

    public String getPath() {
        return Path;
    }

    public String getVersion() {
        return Version;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public String getVersionDescript() {
        return VersionDescript;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public void setVersionDescript(String versionDescript) {
        VersionDescript = versionDescript;
    }
}
