/*
 * Bundles the fields of a study plan choice: the plan id as a string, the resource id, a name,
 * type and category numbers, the parent's id and name, and a word count. It has only getters and
 * setters, so whatever sends or receives it decides what each number means.
 */
package com.gardavio.eng100.word.bean.event;

public class EventBusStudyPlanInfo {
    /**
     * PlanID is a string while ResourceID and ParentID are ints, so they are never compared
     * against each other directly.
     */
    private String PlanID;
    private int ResourceID;
    private String name;
    private int Type;
    private int Cate;
    private int ParentID;
    private String ParentName;
    /**
     * Defaults to 0 until set; nothing here checks it against the resource's real size.
     */
    private int WordCount;

    public String getPlanID() {
        return PlanID;
    }

    public int getResourceID() {
        return ResourceID;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return Type;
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

    public void setPlanID(String planID) {
        PlanID = planID;
    }

    public void setResourceID(int resourceID) {
        ResourceID = resourceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        Type = type;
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
}
