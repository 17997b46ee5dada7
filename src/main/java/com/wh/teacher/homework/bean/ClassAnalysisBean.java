/*
 * Plain holder for a class analysis result with no logic of its own: a begin and end time, a
 * ShowSimlar value, a per-student list and a per-question table. Every value is stored and
 * returned exactly as set. The list getters return the stored list object itself, so a caller that
 * changes it also changes the bean, and both lists stay null until set.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

public class ClassAnalysisBean {

   /**
    * The begin and end times are kept as raw strings; nothing here parses or checks their order.
    */
   private String BeginTime;
   private String EndTime;
   /**
    * Kept as a String rather than a boolean, so callers must compare text to decide what it means.
    */
   private String ShowSimlar;
   private List<StudentsDataBean> StudentsData;
   private List<TableBean> Table;

   public String getBeginTime() {
       return BeginTime;
   }

   public String getEndTime() {
       return EndTime;
   }

   public String getShowSimlar() {
       return ShowSimlar;
   }

   public List<StudentsDataBean> getStudentsData() {
       return StudentsData;
   }

   public List<TableBean> getTable() {
       return Table;
   }

   public void setBeginTime(String BeginTime) {
       this.BeginTime = BeginTime;
   }

   public void setEndTime(String EndTime) {
       this.EndTime = EndTime;
   }

   public void setShowSimlar(String ShowSimlar) {
       this.ShowSimlar = ShowSimlar;
   }

   public void setStudentsData(List<StudentsDataBean> StudentsData) {
       this.StudentsData = StudentsData;
   }

   public void setTable(List<TableBean> Table) {
       this.Table = Table;
   }

   /**
    * One row per student, with every figure held as a String.
    */
   public static class StudentsDataBean {

       private String HeadPic;
       private String RealName;
       /**
        * Reduce, Remain and TodayReduce are String values, so any arithmetic on them needs parsing
        * first, including handling of null or non-numeric text.
        */
       private String Reduce;
       private String Remain;
       private String TodayReduce;
       private String UserCode;

       public String getHeadPic() {
           return HeadPic;
       }

       public String getRealName() {
           return RealName;
       }

       public String getReduce() {
           return Reduce;
       }

       public String getRemain() {
           return Remain;
       }

       public String getTodayReduce() {
           return TodayReduce;
       }

       public String getUserCode() {
           return UserCode;
       }

       public void setHeadPic(String HeadPic) {
           this.HeadPic = HeadPic;
       }

       public void setRealName(String RealName) {
           this.RealName = RealName;
       }

       public void setReduce(String Reduce) {
           this.Reduce = Reduce;
       }

       public void setRemain(String Remain) {
           this.Remain = Remain;
       }

       public void setTodayReduce(String TodayReduce) {
           this.TodayReduce = TodayReduce;
       }

       public void setUserCode(String UserCode) {
           this.UserCode = UserCode;
       }
   }

   /**
    * One row per question item, with answer text, counts, mark and right rate.
    */
   public static class TableBean {

       private String AnswerCode;
       private String AnswerInfo;
       private String DataStatus;
       /**
        * ErrorCount is a String even though it is a count, so callers must parse it.
        */
       private String ErrorCount;
       private String HeadPic;
       /**
        * IsAnswered is a String flag, not a boolean.
        */
       private String IsAnswered;
       private String ItemText;
       /**
        * Mark and RightRate are the only numeric fields in this row. A double left unset reads as
        * 0.0, which looks the same as a real zero.
        */
       private double Mark;
       private String QuestionVersion;
       private String RealName;
       private String RightAnswer;
       private double RightRate;
       /**
        * SimlarCount is also a String and needs parsing before use as a number.
        */
       private String SimlarCount;
       private String TestAnalysis;
       private String UserAnswer;
       private String UserCode;
       private String WorkID;

       public String getAnswerCode() {
           return AnswerCode;
       }

       public String getAnswerInfo() {
           return AnswerInfo;
       }

       public String getDataStatus() {
           return DataStatus;
       }

       public String getErrorCount() {
           return ErrorCount;
       }

       public String getHeadPic() {
           return HeadPic;
       }

       public String getIsAnswered() {
           return IsAnswered;
       }

       public String getItemText() {
           return ItemText;
       }

       public double getMark() {
           return Mark;
       }

       public String getQuestionVersion() {
           return QuestionVersion;
       }

       public String getRealName() {
           return RealName;
       }

       public String getRightAnswer() {
           return RightAnswer;
       }

       public double getRightRate() {
           return RightRate;
       }

       public String getSimlarCount() {
           return SimlarCount;
       }

       /**
        * Declared to return Object even though the field and its setter use String, so callers
        * must cast or call toString to use it as text.
        */
       public Object getTestAnalysis() {
           return TestAnalysis;
       }

       public String getUserAnswer() {
           return UserAnswer;
       }

       public String getUserCode() {
           return UserCode;
       }

       public String getWorkID() {
           return WorkID;
       }

       public void setAnswerCode(String AnswerCode) {
           this.AnswerCode = AnswerCode;
       }

       public void setAnswerInfo(String AnswerInfo) {
           this.AnswerInfo = AnswerInfo;
       }

       public void setDataStatus(String DataStatus) {
           this.DataStatus = DataStatus;
       }

       public void setErrorCount(String ErrorCount) {
           this.ErrorCount = ErrorCount;
       }

       public void setHeadPic(String HeadPic) {
           this.HeadPic = HeadPic;
       }

       public void setIsAnswered(String IsAnswered) {
           this.IsAnswered = IsAnswered;
       }

       public void setItemText(String ItemText) {
           this.ItemText = ItemText;
       }

       public void setMark(double Mark) {
           this.Mark = Mark;
       }

       public void setQuestionVersion(String QuestionVersion) {
           this.QuestionVersion = QuestionVersion;
       }

       public void setRealName(String RealName) {
           this.RealName = RealName;
       }

       public void setRightAnswer(String RightAnswer) {
           this.RightAnswer = RightAnswer;
       }

       public void setRightRate(double RightRate) {
           this.RightRate = RightRate;
       }

       public void setSimlarCount(String SimlarCount) {
           this.SimlarCount = SimlarCount;
       }

       public void setTestAnalysis(String TestAnalysis) {
           this.TestAnalysis = TestAnalysis;
       }

       public void setUserAnswer(String UserAnswer) {
           this.UserAnswer = UserAnswer;
       }

       public void setUserCode(String UserCode) {
           this.UserCode = UserCode;
       }

       public void setWorkID(String WorkID) {
           this.WorkID = WorkID;
       }
   }
}
