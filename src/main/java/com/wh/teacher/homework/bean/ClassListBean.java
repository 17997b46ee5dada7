/*
 * Holds a list of class rows, each with a class code, class and grade labels, an ID, a
 * homework-exists flag, school name, share info, status and student count. Every row field is a
 * String, and the bean has no logic beyond get and set.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

public class ClassListBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    /**
     * The parameter is named Loginfo but simply replaces Table.
     */
    public void setTable(List<TableBean> Loginfo) {
        this.Table = Loginfo;
    }

    /**
     * One class row. Flags and counts such as IsExsitHomeWork, Status and StuCount are text, so
     * callers compare or parse the strings themselves.
     */
    public static class TableBean {
        private String ClassCode;
        private String ClassStr;
        private String GradeStr;
        private String ID;
        private String IsExsitHomeWork;
        private String SchoolName;
        private String ShareInfo;
        private String Status;
        private String StuCount;

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public String getClassStr() {
            return ClassStr;
        }

        public void setClassStr(String ClassStr) {
            this.ClassStr = ClassStr;
        }

        public String getGradeStr() {
            return GradeStr;
        }

        public void setGradeStr(String GradeStr) {
            this.GradeStr = GradeStr;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getIsExsitHomeWork() {
            return IsExsitHomeWork;
        }

        public void setIsExsitHomeWork(String IsExsitHomeWork) {
            this.IsExsitHomeWork = IsExsitHomeWork;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String SchoolName) {
            this.SchoolName = SchoolName;
        }

        public String getShareInfo() {
            return ShareInfo;
        }

        public void setShareInfo(String ShareInfo) {
            this.ShareInfo = ShareInfo;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getStuCount() {
            return StuCount;
        }

        public void setStuCount(String StuCount) {
            this.StuCount = StuCount;
        }
    }
}
