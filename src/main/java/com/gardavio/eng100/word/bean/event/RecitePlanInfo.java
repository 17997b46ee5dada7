/*
 * Holds the same plan fields as PlanListInfo, with the same names and types, but as a separate
 * class. An object of one cannot be passed where the other is expected, so values must be copied
 * field by field. Every field is set and read directly, with no validation and no derived value.
 */
package com.gardavio.eng100.word.bean.event;

public class RecitePlanInfo {

    private String ID;
    private int ResourceID;
    private int Type;
    private int Cate;
    private String ParentName;
    private String PlanName;
    /**
     * Dates are plain strings, so no format is parsed or checked, and any ordering by them is
     * textual.
     */
    private String CreateDate;
    private String ModifyDate;
    /**
     * WordCount, FinishDay and RemainNum are stored independently. Setting WordCount to 100 leaves
     * RemainNum at whatever it was before, because nothing recomputes one from another.
     */
    private int WordCount;
    private int FinishDay;
    private int RemainNum;
    private String UCode;
    /**
     * Version is an int defaulting to 0, stored as given and never incremented here.
     */
    private int Version;
    private int EveryNum;
    private int DayNum;
    /**
     * An int flag rather than a boolean, so it holds whatever number the caller sets, and 0 until
     * set.
     */
    private int IsFinish;
    /**
     * Same int-flag convention as IsFinish; no other field is affected when it changes.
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
