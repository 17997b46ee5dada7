/*
 * Describes one word resource: its id and name, a category number, the parent's id and name, how
 * many words it holds and a boolean flag. Fields are set and read one at a time with no
 * validation.
 */
package com.gardavio.eng100.word.bean;

public class WordResourceInfo{
    private int ID;
    private String name;
    private int Cate;
    private int ParentID;
    private String ParentName;
    /**
     * Stored as given and 0 until set; nothing ties it to the size of any actual word list.
     */
    private int WordCount;
    /**
     * The accessor pair is isPerform and setPerform, following the JavaBean boolean naming, so
     * property-based code sees this field as perform.
     */
    private boolean isPerform;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public int getCate() {
        return Cate;
    }

    public int getParentID() {
        return ParentID;
    }

    public String getParentName() {
        return ParentName;
    }

    public int getWordCount() {
        return WordCount;
    }

    public boolean isPerform() {
        return isPerform;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCate(int cate) {
        Cate = cate;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public void setParentName(String parentName) {
        ParentName = parentName;
    }

    public void setWordCount(int wordCount) {
        WordCount = wordCount;
    }

    public void setPerform(boolean perform) {
        isPerform = perform;
    }
}
