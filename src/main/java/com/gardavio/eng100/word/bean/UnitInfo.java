/*
 * Pairs an int unit ID, which reads 0 until set, with a unit name through plain getters and
 * setters.
 */
package com.gardavio.eng100.word.bean;

//单元数据
public class UnitInfo {

    private int ID;
    private String UnitName;

    public int getID() {
        return ID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }
}
