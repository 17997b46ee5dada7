/*
 * Wraps a list of class rows. Each row holds a class label, an int grade, an ID and a local status
 * int, can be copied with clone, and is Serializable. The outer ClassBean itself is not
 * Serializable.
 */
package com.wh.teacher.homework.bean;

import java.io.Serializable;
import java.util.List;

public class ClassBean {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean implements Cloneable, Serializable {

        private String ClassStr;
        private int Grade;
        private String ID;

        /**
         * Starts at 0 and is changed only through setStatus.
         */
        private int status = 0;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Makes a shallow field-by-field copy. All fields are Strings or ints, so calling a setter
         * on the copy leaves the original unchanged.
         */
        @Override
        public Object clone() {
            TableBean classSf = null;
            try{
                classSf = (TableBean)super.clone();
            }catch(CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return classSf;
        }


        public String getClassStr() {
            return ClassStr;
        }

        public void setClassStr(String ClassStr) {
            this.ClassStr = ClassStr;
        }

        public int getGrade() {
            return Grade;
        }

        public void setGrade(int Grade) {
            this.Grade = Grade;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }
    }
}
