/*
 * Holds one user's profile and account data as plain fields: money as doubles, several flags and
 * codes as ints, and the rest as strings. Each getter returns its field unchanged and each setter
 * overwrites it, with no validation and no link between fields. A new instance has null strings
 * and zero numbers until it is filled in. Pairs such as ClassCode and ClassStr, GradeCode and
 * Grade, or SchoolCode and SchoolName are stored independently, so nothing here keeps a code and
 * its display text in step.
 */
package com.gardavio.eng100.base.bean;

// 用户信息
public class UserInfo {
    /** 账户金额*/
    private double Amount;
    /** 账户余额*/
    private double Balance;
    /** 生日*/
    private String Birthday;
    /** 班级代码*/
    private String ClassCode;
    /** 班级*/
    private String ClassStr;
    /**
     * Kept as opaque text; no accessor here transforms or checks it.
     */
    private String DesCode;
    private String DeviceCode;
    /** 设备Token*/
    private String DeviceToken;
    /** 性别*/
    private int Gender;
    /** 学生等级*/
    private String Grade;
    /** 学生等级代码*/
    private String GradeCode;
    /** 头像地址*/
    private String HeadPic;
    /**
     * Stored as a String, so leading zeros and any letters in the value are kept as given.
     */
    private String IDCard;
    /** 判断用户是否被锁定*/
    private int IsLock;
    /** 判断是否有支付密码*/
    private String IsPayWord;
    /** 判断是否是教师*/
    private String IsTeacher;
    /** 最后登录时间*/
    private String LastLoginTime;
    /**
     * Independent of IsLock; changing the lock flag does not clear or set this reason.
     */
    private String LockReason;
    /** 手机号码*/
    private String Mobile;
    /**
     * Stored separately from ThirdType; nothing here requires the two to be set together.
     */
    private String OpenCode;
    /** 密码*/
    private String PassWord;
    /** 真实姓名*/
    private String RealName;
    /** 注册时间*/
    private String RegTime;
    /**
     * Holds a value separate from SchoolName, so updating one does not update the other.
     */
    private String SchoolCode;
    /** 学校*/
    private String SchoolName;
    /**
     * An int that defaults to 0, so an unset value cannot be told apart from a real zero.
     */
    private int Scredits;
    /**
     * The meaning of each status value is not defined in this class; it is a bare int that
     * defaults to 0.
     */
    private int Status;
    /** 群号*/
    private String Team;
    /** 第三方登录的渠道*/
    private int ThirdType;
    /** 用户ID*/
    private String UserCode;
    /** 用户类型*/
    private int UserType;

    /**
     * Amount and Balance are doubles, so sums of decimal amounts can drift, for example 0.1 + 0.2
     * gives 0.30000000000000004. Round before displaying or comparing them.
     */
    public double getAmount() {
        return Amount;
    }

    public double getBalance() {
        return Balance;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getClassCode() {
        return ClassCode;
    }

    public String getClassStr() {
        return ClassStr;
    }

    public String getDesCode() {
        return DesCode;
    }

    public String getDeviceCode() {
        return DeviceCode;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    /**
     * Gender is an int that defaults to 0, so code reading it must know which numbers the data
     * source uses.
     */
    public int getGender() {
        return Gender;
    }

    public String getGrade() {
        return Grade;
    }

    public String getGradeCode() {
        return GradeCode;
    }

    public String getHeadPic() {
        return HeadPic;
    }

    public String getIDCard() {
        return IDCard;
    }

    /**
     * Returns an int, not a boolean; the caller decides which values count as locked.
     */
    public int getIsLock() {
        return IsLock;
    }

    /**
     * IsPayWord and IsTeacher are Strings while IsLock is an int, so each flag is checked
     * differently. These two need equals() and can be null when unset.
     */
    public String getIsPayWord() {
        return IsPayWord;
    }

    public String getIsTeacher() {
        return IsTeacher;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public String getLockReason() {
        return LockReason;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getOpenCode() {
        return OpenCode;
    }

    public String getPassWord() {
        return PassWord;
    }

    public String getRealName() {
        return RealName;
    }

    public String getRegTime() {
        return RegTime;
    }

    public String getSchoolCode() {
        return SchoolCode;
    }


    public String getSchoolName() {
        return SchoolName;
    }

    public int getScredits() {
        return Scredits;
    }

    public int getStatus() {
        return Status;
    }

    public String getTeam() {
        return Team;
    }

    /**
     * ThirdType is an int that defaults to 0 when no third-party channel was ever set.
     */
    public int getThirdType() {
        return ThirdType;
    }

    public String getUserCode() {
        return UserCode;
    }

    public int getUserType() {
        return UserType;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    public void setClassStr(String classStr) {
        ClassStr = classStr;
    }

    public void setDesCode(String desCode) {
        DesCode = desCode;
    }

    public void setDeviceCode(String deviceCode) {
        DeviceCode = deviceCode;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public void setGradeCode(String gradeCode) {
        GradeCode = gradeCode;
    }

    public void setHeadPic(String headPic) {
        HeadPic = headPic;
    }

    /**
     * Uses this. because the parameter has the same name as the field; the other setters avoid
     * this by taking lowercase parameter names.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public void setIsLock(int isLock) {
        IsLock = isLock;
    }

    public void setIsPayWord(String isPayWord) {
        IsPayWord = isPayWord;
    }

    public void setIsTeacher(String isTeacher) {
        IsTeacher = isTeacher;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public void setLockReason(String lockReason) {
        LockReason = lockReason;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setOpenCode(String openCode) {
        OpenCode = openCode;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public void setRegTime(String regTime) {
        RegTime = regTime;
    }

    public void setSchoolCode(String schoolCode) {
        SchoolCode = schoolCode;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public void setScredits(int scredits) {
        Scredits = scredits;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTeam(String team) {
        Team = team;
    }

    public void setThirdType(int thirdType) {
        ThirdType = thirdType;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

}
