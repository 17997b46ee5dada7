/*
 * Describes one study plan as listed: a string id, a resource id, type and category numbers,
 * parent and plan names, creation and modification dates as strings, word and day counts, a user
 * code and a version. Flags such as IsFinish and IsTop are ints rather than booleans, so callers
 * compare them against numbers. Nothing here keeps the counts consistent with one another.
 */
package com.gardavio.eng100.word.bean.event;

public class PlanListInfo {
    /**
     * A string id, unlike the int ResourceID, so it is matched as text.
     */
    private String ID;
    private int ResourceID;
    private int Type;
    private int Cate;
    private String ParentName;
    private String PlanName;
    private String CreateDate;
    private String ModifyDate;
    /**
     * 计划单词数
     */
    private int WordCount;
    /**
     * 完成天数
     */
    private int FinishDay;
    /**
     * 剩余单词数
     */
    private int RemainNum;
    /**
     * Stored and returned as given, and null until set.
     */
    private String UCode;
    /**
     * An int defaulting to 0; it is not incremented when other fields change.
     */
    private int Version;
    /**
     * Neither EveryNum nor DayNum is checked against WordCount. For example, 20 per day over 10
     * days with a WordCount of 150 would all be stored unchanged.
     */
    private int EveryNum;
    private int DayNum;
    /**
     * 是否已完成  1 是 0 否
     */
    private int IsFinish;
    /**
     * An int flag like IsFinish, and 0 until set; whatever number is set is kept as is.
     */
    private int IsTop;

    public int getCate() {
        return Cate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public int getDayNum() {
        return DayNum;
    }

    public int getEveryNum() {
        return EveryNum;
    }

    public int getFinishDay() {
        return FinishDay;
    }

    public String getID() {
        return ID;
    }

    /**
     * Returns the raw int, so a caller treats 1 as finished and 0 as not, per the field's note;
     * any other value passes through unchanged.
     */
    public int getIsFinish() {
        return IsFinish;
    }

    public int getIsTop() {
        return IsTop;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public String getParentName() {
        return ParentName;
    }

    public String getPlanName() {
        return PlanName;
    }

    public int getRemainNum() {
        return RemainNum;
    }

    public int getResourceID() {
        return ResourceID;
    }

    public int getType() {
        return Type;
    }

    public String getUCode() {
        return UCode;
    }

    public int getVersion() {
        return Version;
    }

    public int getWordCount() {
        return WordCount;
    }

    public void setCate(int cate) {
        Cate = cate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setDayNum(int dayNum) {
        DayNum = dayNum;
    }

    public void setEveryNum(int everyNum) {
        EveryNum = everyNum;
    }

    public void setFinishDay(int finishDay) {
        FinishDay = finishDay;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsFinish(int isFinish) {
        IsFinish = isFinish;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public void setParentName(String parentName) {
        ParentName = parentName;
    }

    public void setPlanName(String planName) {
        PlanName = planName;
    }

    public void setRemainNum(int remainNum) {
        RemainNum = remainNum;
    }

    public void setResourceID(int resourceID) {
        ResourceID = resourceID;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public void setVersion(int version) {
        Version = version;
    }

    public void setWordCount(int wordCount) {
        WordCount = wordCount;
    }
}
