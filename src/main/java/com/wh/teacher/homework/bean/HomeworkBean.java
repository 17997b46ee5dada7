/*
 * Plain data holders for a homework listing: HomeworkBean wraps a list of TableBean records, each
 * TableBean carries its own list of ClassListBean entries, and ShareInfo is a separate group of
 * four text values. Every value is kept as a String or a list. The getters and setters store and
 * return references exactly as given, and nothing checks or converts them. Only ClassListBean can
 * travel in an Android Parcel, and its writeToParcel and its Parcel constructor share one fixed
 * field order that must stay matched.
 */
package com.wh.teacher.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeworkBean {

    /**
     * Stays null until setTable is called; getTable returns this same list object, so edits made
     * through it change this bean.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One homework record with no Parcel support, so unlike ClassListBean it cannot be written
     * into a Parcel as is. Values such as FullMark, SortID and Status are held as text, and a
     * caller that needs numbers must parse them itself.
     */
    public static class TableBean {
        private String BeginTime;//布置时间
        private String BookCode;//作业code
        private String CreateTime;
        private String EndTime;//结束时间
        private String FullMark;
        private String ModuleName;
        private String OralPart;
        private String QuestionCode;
        private String QuestionTitle;
        private String ShareInfo;
        private String SortID;
        private String SpecialCateID;
        private String SpecialItemID;
        private String Status;
        private String WorkID;//作业id
        private String WorkType;
        private String SpecialItemName;
        /**
         * Per-class entries for this record, held by reference and null until set.
         */
        private List<ClassListBean> ClassList;

        public String getBeginTime() {
            return BeginTime;
        }

        public String getBookCode() {
            return BookCode;
        }

        public List<ClassListBean> getClassList() {
            return ClassList;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public String getFullMark() {
            return FullMark;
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

        public String getQuestionTitle() {
            return QuestionTitle;
        }

        public String getShareInfo() {
            return ShareInfo;
        }

        public String getSortID() {
            return SortID;
        }

        public String getSpecialCateID() {
            return SpecialCateID;
        }

        public String getSpecialItemID() {
            return SpecialItemID;
        }

        public String getStatus() {
            return Status;
        }

        public String getWorkID() {
            return WorkID;
        }

        public String getWorkType() {
            return WorkType;
        }

        public String getSpecialItemName() {
            return SpecialItemName;
        }

        public void setBeginTime(String beginTime) {
            BeginTime = beginTime;
        }

        public void setBookCode(String bookCode) {
            BookCode = bookCode;
        }

        public void setClassList(List<ClassListBean> classList) {
            ClassList = classList;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public void setFullMark(String fullMark) {
            FullMark = fullMark;
        }

        public void setModuleName(String moduleName) {
            ModuleName = moduleName;
        }

        public void setOralPart(String oralPart) {
            OralPart = oralPart;
        }

        public void setQuestionCode(String questionCode) {
            QuestionCode = questionCode;
        }

        public void setQuestionTitle(String questionTitle) {
            QuestionTitle = questionTitle;
        }

        public void setShareInfo(String shareInfo) {
            ShareInfo = shareInfo;
        }

        public void setSortID(String sortID) {
            SortID = sortID;
        }

        public void setSpecialCateID(String specialCateID) {
            SpecialCateID = specialCateID;
        }

        public void setSpecialItemID(String specialItemID) {
            SpecialItemID = specialItemID;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setWorkID(String workID) {
            WorkID = workID;
        }

        public void setWorkType(String workType) {
            WorkType = workType;
        }

        public void setSpecialItemName(String specialItemName) {
            SpecialItemName = specialItemName;
        }


        /**
         * Per-class figures for one homework, all held as Strings. Being Parcelable lets these be
         * placed in an Intent or Bundle and rebuilt on the other side through CREATOR.
         */
        public static class ClassListBean implements Parcelable{
            /**
             * Used by the Parcel framework to rebuild objects: createFromParcel hands the Parcel
             * to the Parcel constructor below, and newArray only allocates an array of the given
             * size with every slot null.
             */
            public static final Creator<ClassListBean> CREATOR = new Creator<ClassListBean>() {
                @Override
                public ClassListBean createFromParcel(Parcel in) {
                    return new ClassListBean(in);
                }

                @Override
                public ClassListBean[] newArray(int size) {
                    return new ClassListBean[size];
                }
            };

            public String getAnsweredCount() {
                return AnsweredCount;
            }

            public String getAverMark() {
                return AverMark;
            }

            public String getClassCode() {
                return ClassCode;
            }

            public String getClassStr() {
                return ClassStr;
            }

            public String getRightRate() {
                return RightRate;
            }

            public String getStuCount() {
                return StuCount;
            }

            public void setAnsweredCount(String answeredCount) {
                AnsweredCount = answeredCount;
            }

            public void setAverMark(String averMark) {
                AverMark = averMark;
            }

            public void setClassCode(String classCode) {
                ClassCode = classCode;
            }

            public void setClassStr(String classStr) {
                ClassStr = classStr;
            }

            public void setRightRate(String rightRate) {
                RightRate = rightRate;
            }

            public void setStuCount(String stuCount) {
                StuCount = stuCount;
            }
            /**
             * These fields are declared after the accessors, but declaration order has no effect
             * on the Parcel layout, which is fixed by writeToParcel and the Parcel constructor
             * alone.
             */
            private String AnsweredCount;//提交答案数
            private String AverMark;//平均成绩
            private String ClassCode;//班级ID
            private String RightRate;//正确率
            private String ClassStr;//班级名称
            private String StuCount;//班级学生数量

            /**
             * Needed because declaring the Parcel constructor removes the implicit no-argument
             * one; instances built this way start with every field null.
             */
            public ClassListBean() {
            }


            @Override
            public int describeContents() {
                // Zero says the object holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // A Parcel is read back by position. The order here (ClassCode, AnsweredCount,
                // AverMark, RightRate, ClassStr, StuCount) differs from the declaration order and
                // must match the reads in the Parcel constructor exactly, or values land in the
                // wrong fields. A null field is written as a null marker and read back as null.
                // The flags argument i is not used.
                parcel.writeString(ClassCode);
                parcel.writeString(AnsweredCount);
                parcel.writeString(AverMark);
                parcel.writeString(RightRate);
                parcel.writeString(ClassStr);
                parcel.writeString(StuCount);
            }
            
            /**
             * Reads the six Strings in the same order writeToParcel wrote them, so adding a field
             * means adding it at the same position in both places.
             */
            public ClassListBean(Parcel in) {
                ClassCode = in.readString();
                AnsweredCount = in.readString();
                AverMark = in.readString();
                RightRate = in.readString();
                ClassStr = in.readString();
                StuCount = in.readString();
            }
        }
    }

    /**
     * Four text values with plain accessors; not Parcelable.
     */
    public static class ShareInfo {

        private String PageUrl;
        private String ShareContent;
        private String ShareImage;
        private String ShareTitle;

        public String getPageUrl() {
            return PageUrl;
        }

        /**
         * The parameter shares the field's name, so this. is required. Without it the assignment
         * would only write the parameter to itself and the field would stay null.
         */
        public void setPageUrl(String PageUrl) {
            this.PageUrl = PageUrl;
        }

        public String getShareContent() {
            return ShareContent;
        }

        public void setShareContent(String ShareContent) {
            this.ShareContent = ShareContent;
        }

        public String getShareImage() {
            return ShareImage;
        }

        public void setShareImage(String ShareImage) {
            this.ShareImage = ShareImage;
        }

        public String getShareTitle() {
            return ShareTitle;
        }

        public void setShareTitle(String ShareTitle) {
            this.ShareTitle = ShareTitle;
        }
    }
}
