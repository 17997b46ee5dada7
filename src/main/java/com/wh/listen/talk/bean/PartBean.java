/*
 * Holds one part's Part and QPart strings, a status int starting at 0, a raw json string and a
 * string-to-string file map, with plain getters and setters and no checks.
 */
package com.wh.listen.talk.bean;

import java.util.Map;

public class PartBean {
    private String Part;
    private String QPart;
    private int status=0;
    private String json;
    /**
     * Null until setFileMap is called; getFileMap returns the same map object.
     */
    private Map<String,String> fileMap;

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public void setFileMap(Map<String, String> fileMap) {
        this.fileMap = fileMap;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPart() {
        return Part;
    }

    public void setPart(String part) {
        Part = part;
    }

    public String getQPart() {
        return QPart;
    }

    public void setQPart(String QPart) {
        this.QPart = QPart;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
