/*
 * A general payload: an int type tag plus an int, a float and a string value, and three string
 * parameters. The type is meant to tell receivers which slots hold meaningful data, but nothing
 * here enforces that, so unused slots simply keep their defaults of 0, 0.0f or null.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventBusDateSource {

    /**
     * Defaults to 0, so an event whose type was never set reads as type 0.
     */
    private int type;

    private int sourceInt;

    /**
     * A float keeps about seven significant digits: storing 16777217 gives back 16777216, so large
     * ints or precise decimals belong in sourceInt or sourceStr.
     */
    private float sourceFloat;

    private String sourceStr;

    /**
     * The param fields are untyped strings; any number they carry must be parsed by the receiver.
     */
    private String param;

    private String param1;

    private String param2;

    public int getType() {
        return type;
    }

    public int getSourceInt() {
        return sourceInt;
    }

    public float getSourceFloat() {
        return sourceFloat;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    public String getParam() {
        return param;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSourceInt(int sourceInt) {
        this.sourceInt = sourceInt;
    }

    public void setSourceFloat(float sourceFloat) {
        this.sourceFloat = sourceFloat;
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }
}
