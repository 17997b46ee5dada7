/*
 * Holds the homework type tabs as TableBean rows, each pairing an ID with a TypeName, read through
 * getters only.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * Homework type tabs for a grade (/HomeWork/GetWorkType/).
 */
public class QuestionTabs {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String ID;
        private String TypeName;

        public String getID() {
            return ID;
        }

        public String getTypeName() {
            return TypeName;
        }
    }
}
