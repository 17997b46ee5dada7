package com.gardavio.eng100.zxing.bean;

/**
 * A scan result: type 1 = QR code text in result.
 */
public class CaptureEvent {
    public int type;
    public String result;

    public CaptureEvent(int type, String result) {
        this.type = type;
        this.result = result;
    }
}
