/*
 * Carries a list of students, each with a user code, a real name and a head picture string; the
 * class only stores and returns them.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class StudentInfo {
    /**
     * Null until set. The getter returns the stored list itself rather than a copy.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    public static class TableBean {
        private String HeadPic;
        private String RealName;
        private String UserCode;

        public String getHeadPic() {
            return HeadPic;
        }

        public String getRealName() {
            return RealName;
        }

        public String getUserCode() {
            return UserCode;
        }

        public void setHeadPic(String headPic) {
            HeadPic = headPic;
        }

        public void setRealName(String realName) {
            RealName = realName;
        }

        public void setUserCode(String userCode) {
            UserCode = userCode;
        }
    }
}
