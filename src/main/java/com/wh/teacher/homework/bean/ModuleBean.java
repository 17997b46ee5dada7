/*
 * Holds the modules of one homework type tab as TableBean rows, and each row may carry its own
 * ColumnListBean columns. Both levels have a selected flag with a setter; the other fields have
 * only getters.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

/**
 * Modules of a homework type tab (/HomeWork/GetWorkModule/); a module may list columns (special
 * items) to pick from.
 */
public class ModuleBean {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        this.Table = table;
    }

    public static class TableBean {
        private String BookCode;
        private String Grade;
        private String ModuleName;
        private String OralPart;
        private String QuestionCode;
        private String SpecialCateID;
        private String WorkType;
        private String TabID;
        /**
         * A Boolean object, so it is null when never set, and unboxing getShowCloumn() into a
         * boolean then throws NullPointerException.
         */
        private Boolean ShowCloumn;
        /**
         * Row selection, changed through setSelected and independent of the column flags below.
         */
        private boolean selected;
        /**
         * Null until filled; iterating it without a check then throws.
         */
        private List<ColumnListBean> ColumnList;

        public String getBookCode() {
            return BookCode;
        }

        public String getGrade() {
            return Grade;
        }

        public String getModuleName() {
            return ModuleName;
        }

        public String getOralPart() {
            return OralPart;
        }

        public String getQuestionCode() {
            return QuestionCode;
        }

        public String getSpecialCateID() {
            return SpecialCateID;
        }

        public String getWorkType() {
            return WorkType;
        }

        public String getTabID() {
            return TabID;
        }

        public Boolean getShowCloumn() {
            return ShowCloumn;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public List<ColumnListBean> getColumnList() {
            return ColumnList;
        }

        public static class ColumnListBean {
            private String ItemID;
            private String ItemName;
            /**
             * Each column has its own selection flag; nothing here ties it to the row's flag.
             */
            private boolean selected;

            public String getItemID() {
                return ItemID;
            }

            public String getItemName() {
                return ItemName;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
