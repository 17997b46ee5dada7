/*
 * Holds a user's collected words along with the record's ID, owner code and creation and
 * modification dates; each member is a plain getter or setter.
 */
package com.gardavio.eng100.word.bean;

public class CollectWord {

    /**
     * All collected words share this one string rather than a list, so splitting them is left to
     * the code that reads it.
     */
    private String CollectWords;
    private String CreateDate;
    private String ID;
    private String ModifyDate;
    private String UCode;

    public String getCollectWords() {
        return CollectWords;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getID() {
        return ID;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public String getUCode() {
        return UCode;
    }

    public void setCollectWords(String CollectWords) {
        this.CollectWords = CollectWords;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }
}
