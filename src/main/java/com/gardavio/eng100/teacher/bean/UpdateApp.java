/*
 * Carries app update details as four strings: a path, a version name, a version code and a
 * description. VersionCode is a String, so comparing it with an installed version number needs
 * parsing first; compared as text, "10" sorts before "9".
 */
package com.gardavio.eng100.teacher.bean;

public class UpdateApp {
    private String Path;
    private String Version;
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
