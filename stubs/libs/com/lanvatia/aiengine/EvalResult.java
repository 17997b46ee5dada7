// Stand-in for com.lanvatia.aiengine.EvalResult of the native speech-evaluation engine SDK (not served):
// one message of an evaluation, as CommonSdk hands it on.
package com.lanvatia.aiengine;

import org.json.JSONException;
import org.json.JSONObject;

public class EvalResult {
    public enum Type {UNKNOWN, RESULT, ERROR, VAD, SOUND_INTENSITY, BIN}

    private Type type = Type.UNKNOWN;
    private boolean isLast;
    private String tokenId;
    private String text;
    private byte[] data;
    private String recFilePath;

    public Type type() {
        return type;
    }

    public boolean isLast() {
        return isLast;
    }

    public String text() {
        return text;
    }

    protected void setType(Type type) {
        this.type = type;
    }

    protected void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    protected void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    protected void setText(String text) {
        this.text = text;
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    protected void setTextAsError(int errId, String errInfo) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("errId", errId);
            jo.put("error", errInfo);
            jo.put("eof", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.type = Type.ERROR;
        this.isLast = true;
        this.text = jo.toString();
    }

    protected void setRecFilePath(String path) {
        this.recFilePath = path;
    }
}
