/*
 * Holds one study plan: book and resource IDs, parent, daily target, day and finish counts,
 * remaining and total words, pin and finish flags, owner and dates. setPlanInfo overwrites this
 * plan with every field of another. compareTo sets the list order: unfinished pinned plans, then
 * other unfinished plans, then finished ones, and inside each group the plan with the larger
 * ModifyDate string comes first. A flag counts as set only when it equals 1, so any other value
 * reads as unpinned or unfinished.
 */
package com.gardavio.eng100.word.bean;

import androidx.annotation.NonNull;

public class PlanInfo implements Comparable<PlanInfo> {

    private int BookVersion;
    private int Cate;//资源分类
    private String CreateDate;//计划创建的时间
    private int DayNum;//计划进行第几天
    private int EveryNum; //计划每天学习数目
    private int FinishDay;//计划已经完成多少天
    private String ID;
    private int IsFinish;//计划是否完成状态， 0表示未完成，1表示已完成
    private int IsTop;//计划是否置顶 ,0表示不置顶，1表示置顶
    private String ModifyDate;//最近修改时间
    private int ParentID;//父级ID
    private String ParentName;//父级名称
    private String PlanName;//计划名称
    private int RemainNum;//计划剩余单词数
    private int ResourceID;//资源ID
    private int Type;//资源类型
    private String UCode;//资源所属人id
    private int Version;//版本号
    private int WordCount;//计划总体单词数


    public int getBookVersion() {
        return BookVersion;
    }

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

    public int getParentID() {
        return ParentID;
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

    public void setBookVersion(int BookVersion) {
        this.BookVersion = BookVersion;
    }

    public void setCate(int Cate) {
        this.Cate = Cate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public void setDayNum(int DayNum) {
        this.DayNum = DayNum;
    }

    public void setEveryNum(int EveryNum) {
        this.EveryNum = EveryNum;
    }

    public void setFinishDay(int FinishDay) {
        this.FinishDay = FinishDay;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsFinish(int IsFinish) {
        this.IsFinish = IsFinish;
    }

    public void setIsTop(int IsTop) {
        this.IsTop = IsTop;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setParentID(int ParentID) {
        this.ParentID = ParentID;
    }

    public void setParentName(String ParentName) {
        this.ParentName = ParentName;
    }

    /**
     * Copies all nineteen fields through their setters, the ID included, so afterwards this object
     * stands for the same plan as planInfo. A null argument throws NullPointerException at the
     * first getter.
     */
    public void setPlanInfo(PlanInfo planInfo) {
        setUCode(planInfo.getUCode());
        setVersion(planInfo.getVersion());
        setResourceID(planInfo.getResourceID());
        setParentID(planInfo.getParentID());
        setRemainNum(planInfo.getRemainNum());
        setModifyDate(planInfo.getModifyDate());
        setIsTop(planInfo.getIsTop());
        setFinishDay(planInfo.getFinishDay());
        setDayNum(planInfo.getDayNum());
        setID(planInfo.getID());
        setCate(planInfo.getCate());
        setType(planInfo.getType());
        setPlanName(planInfo.getPlanName());
        setBookVersion(planInfo.getBookVersion());
        setParentName(planInfo.getParentName());
        setWordCount(planInfo.getWordCount());
        setIsFinish(planInfo.getIsFinish());
        setEveryNum(planInfo.getEveryNum());
        setCreateDate(planInfo.getCreateDate());
    }

    public void setPlanName(String PlanName) {
        this.PlanName = PlanName;
    }

    public void setRemainNum(int RemainNum) {
        this.RemainNum = RemainNum;
    }

    public void setResourceID(int ResourceID) {
        this.ResourceID = ResourceID;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public void setVersion(int Version) {
        this.Version = Version;
    }

    public void setWordCount(int WordCount) {
        this.WordCount = WordCount;
    }


    /**
     * Example: this has IsTop 1, IsFinish 1 and the other has IsTop 0, IsFinish 0. The first
     * branch fails because this is finished, the second because the other is not pinned, the third
     * because this is finished, and the fourth returns 1, so a finished pinned plan sorts after an
     * unpinned unfinished one. Two pinned unfinished plans fall through to the date comparison.
     */
    @Override
    public int compareTo(@NonNull PlanInfo planInfo2) {
        // Pinning wins only when one plan is pinned and unfinished and the other is not pinned.
        // Otherwise the finish state and date decide.
        if (this.getIsTop() == 1 && !(planInfo2.getIsTop() == 1) && !(this.getIsFinish() == 1)) {
            // Example: IsTop 1, IsFinish 0 against IsTop 0 gives -1 even when the other plan's
            // date string is larger, and whether or not the other plan is finished.
            return -1;
        } else if (planInfo2.getIsTop() == 1 && !(this.getIsTop() == 1) && !(planInfo2.getIsFinish() == 1)) {
            // Mirror of the branch above with the roles swapped.
            return 1;
        } else if (!(this.getIsFinish() == 1) && !(planInfo2.getIsFinish() == 1)) {
            // Equal dates return 0. A null ModifyDate on either plan throws
            // NullPointerException.
            return planInfo2.getModifyDate().compareTo(this.getModifyDate());
        } else if (this.getIsFinish() == 1 && !(planInfo2.getIsFinish() == 1)) {
            // A finished plan goes after an unfinished one whatever either pin flag says.
            return 1;
        } else if (this.getIsFinish() == 1 && planInfo2.getIsFinish() == 1) {
            // Both finished: pin flags are ignored and the same reversed date order applies, with
            // the larger ModifyDate string first.
            return planInfo2.getModifyDate().compareTo(this.getModifyDate());
        } else if (this.getIsFinish() != 1 && planInfo2.getIsFinish() == 1) {
            // Mirror of the finished-after-unfinished branch.
            return -1;
        } else {
            return 0;
        }
    }
}
