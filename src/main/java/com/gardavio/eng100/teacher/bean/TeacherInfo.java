/*
 * Holds one teacher account's profile and account data: identity, school and class, device, login
 * and lock state, and money amounts. Most getters return their field in its declared type. The six
 * getters for ActivationKey, IDCard, LockReason, OpenCode, PassWord and Team are typed Object even
 * though the fields and setters use String, so callers must cast those values or call toString on
 * them. Numeric fields read 0 and string fields read null when never set.
 */
package com.gardavio.eng100.teacher.bean;

public class TeacherInfo {
    private String ActivationKey;
    /**
     * Amount and Balance are doubles, so arithmetic on them carries binary floating-point
     * rounding; for example, 0.1 plus 0.2 gives 0.30000000000000004.
     */
    private double Amount;
    private double Balance;
    private String Birthday;
    private String ClassCode;
    private String ClassStr;
    private String DesCode;
    private String DeviceCode;
    private String DeviceToken;
    /**
     * Gender, IsLock, IsTeacher, Scredits, Status, ThirdType and UserType are plain ints whose
     * codes are not defined in this class, and all of them read 0 when unset.
     */
    private int Gender;
    private String Grade;
    private String GradeCode;
    private String HeadPic;
    private String IDCard;
    private int IsLock;
    private int IsTeacher;
    private String LastLoginTime;
    private String LockReason;
    private String Mobile;
    private String OpenCode;
    private String PassWord;
    private String RealName;
    private String RegTime;
    private String SchoolCode;
    private String SchoolName;
    private int Scredits;
    private int Status;
    private String Team;
    private int ThirdType;
    private String UserCode;
    private int UserType;

    /**
     * Declared to return Object although ActivationKey is a String, so a caller wanting the text
     * must cast, as in (String) info.getActivationKey(). On a null field the cast yields null,
     * while calling toString would throw a NullPointerException.
     */
    public Object getActivationKey() {
        return ActivationKey;
    }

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

    /**
     * Also Object-typed. It holds the String passed to setIDCard, or null if that setter was never
     * called.
     */
    public Object getIDCard() {
        return IDCard;
    }

    public int getIsLock() {
        return IsLock;
    }

    public int getIsTeacher() {
        return IsTeacher;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    /**
     * Returns Object as well, so the lock reason needs a cast to String before any String method
     * can be used on it.
     */
    public Object getLockReason() {
        return LockReason;
    }

    public String getMobile() {
        return Mobile;
    }

    public Object getOpenCode() {
        return OpenCode;
    }

    /**
     * Object-typed like the getters above. The stored value is the String given to setPassWord.
     */
    public Object getPassWord() {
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

    /**
     * Team is likewise returned as Object and needs the same cast to be used as text.
     */
    public Object getTeam() {
        return Team;
    }

    public int getThirdType() {
        return ThirdType;
    }

    public String getUserCode() {
        return UserCode;
    }

    public int getUserType() {
        return UserType;
    }

    public void setActivationKey(String activationKey) {
        ActivationKey = activationKey;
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
     * this. is required because the parameter has the same name as the IDCard field.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public void setIsLock(int isLock) {
        IsLock = isLock;
    }

    public void setIsTeacher(int isTeacher) {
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
