/*
 * Describes returned data about duplicated homework as a three-level tree. The top level holds a
 * HasDuplicateData flag and a list of DuplicateDataBean entries. Each entry holds a ClassCode and
 * a list of WorkDataBean items, each describing one piece of duplicated work. Every level has only
 * plain getters and setters, so a caller walks DuplicateData and then each entry's WorkData. Lists
 * are stored and returned by reference, not copied, and are null until set.
 */
package com.wh.teacher.homework.bean;

import java.util.List;

// 重复作业返回数据
public class HomeworkReturnData {

    /**
     * The flag is a String rather than a boolean, so callers compare its text. It is not kept in
     * step with DuplicateData, which may be null or empty whatever the flag says.
     */
    private String HasDuplicateData; // 是否存在重复作业数据

    private List<DuplicateDataBean> DuplicateData; // 重复的作业信息数据

    public String getHasDuplicateData() {
        return HasDuplicateData;
    }

    public void setHasDuplicateData(String hasDuplicateData) {
        HasDuplicateData = hasDuplicateData;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows in this object.
     */
    public List<DuplicateDataBean> getDuplicateData() {
        return DuplicateData;
    }

    public void setDuplicateData(List<DuplicateDataBean> duplicateData) {
        DuplicateData = duplicateData;
    }

    /**
     * Nothing here merges entries or checks their ClassCode values, so the same code can appear in
     * more than one entry.
     */
    public static class DuplicateDataBean {
        private String ClassCode; // 班级编码

        private List<WorkDataBean> WorkData;

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String classCode) {
            ClassCode = classCode;
        }

        public List<WorkDataBean> getWorkData() {
            return WorkData;
        }

        public void setWorkData(List<WorkDataBean> workData) {
            WorkData = workData;
        }

        /**
         * All nine fields are independent Strings. Setting SpecialItemID does not fill
         * SpecialItemName, and QuestionCode is not mirrored into any other field as it is in the
         * listening bean.
         */
        public static class WorkDataBean {
            private String OralPart; //部分标记

            private String BookCode; // 教材编码

            private String QuestionCode; // 题号

            private String QuestionTitle; // 题目标题

            private String WorkType; //作业类型

            private String SpecialItemID; //强化内容ID

            private String SpecialItemName; //强化内容名称

            private String SpecialCateID; //强化类型

            private String ModuleName; //模块名称

            public String getOralPart() {
                return OralPart;
            }

            public void setOralPart(String oralPart) {
                OralPart = oralPart;
            }

            public String getBookCode() {
                return BookCode;
            }

            public void setBookCode(String bookCode) {
                BookCode = bookCode;
            }

            public String getQuestionCode() {
                return QuestionCode;
            }

            public void setQuestionCode(String questionCode) {
                QuestionCode = questionCode;
            }

            public String getQuestionTitle() {
                return QuestionTitle;
            }

            public void setQuestionTitle(String questionTitle) {
                QuestionTitle = questionTitle;
            }

            public String getWorkType() {
                return WorkType;
            }

            public void setWorkType(String workType) {
                WorkType = workType;
            }

            public String getSpecialItemID() {
                return SpecialItemID;
            }

            public void setSpecialItemID(String specialItemID) {
                SpecialItemID = specialItemID;
            }

            public String getSpecialItemName() {
                return SpecialItemName;
            }

            public void setSpecialItemName(String specialItemName) {
                SpecialItemName = specialItemName;
            }

            public String getSpecialCateID() {
                return SpecialCateID;
            }

            public void setSpecialCateID(String specialCateID) {
                SpecialCateID = specialCateID;
            }

            public String getModuleName() {
                return ModuleName;
            }

            public void setModuleName(String moduleName) {
                ModuleName = moduleName;
            }
        }
    }

}
