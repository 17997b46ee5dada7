/*
 * A Parcelable tree describing homework books: HomeworkBookInfo holds a list of TableBean books,
 * each book holds a list of PartInfoBean parts, and each part holds two lists, of LevelBean and of
 * QuestionTypeBean. Writing starts at the top and recurses, since writeTypedList calls each
 * element's writeToParcel. Reading mirrors it, as createTypedArrayList builds each element through
 * that type's CREATOR. Every class repeats one field order in three places (writeToParcel, the
 * Parcel constructor and readFromParcel), and all three must agree because a Parcel is read back
 * by position only.
 */
package com.wh.teacher.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeworkBookInfo implements Parcelable {

    /**
     * Null until set or read. writeTypedList writes a null list as a -1 count and
     * createTypedArrayList turns that back into null, so a null Table survives a round trip as
     * null rather than as an empty list.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    /**
     * Not a Parcelable interface method. It refills this existing object instead of building a new
     * one, using the same read as the Parcel constructor, and replaces any list held before.
     */
    public void readFromParcel(Parcel in) {
        Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and then each book in turn; the flags argument is not used
        // here.
        dest.writeTypedList(Table);
    }

    /**
     * One book with ten String fields followed by its list of parts.
     */
    public static class TableBean implements Parcelable {

        private String BookCode;
        private String BookName;
        private String BookCate;
        private String QuestionVersion;
        private String SubjectCount;
        private String Picture;
        private String BookType;
        private String TitleText;
        private String Descript;
        private String WorkType;
        private List<PartInfoBean> PartInfo;

        /**
         * Needed for building a book through setters, since the Parcel constructor replaces the
         * implicit default one; all fields start null.
         */
        public TableBean() {
        }

        public String getBookCate() {
            return BookCate;
        }

        public String getBookCode() {
            return BookCode;
        }

        public String getBookName() {
            return BookName;
        }

        public String getBookType() {
            return BookType;
        }

        public String getDescript() {
            return Descript;
        }

        public List<PartInfoBean> getPartInfo() {
            return PartInfo;
        }

        public String getPicture() {
            return Picture;
        }

        public String getQuestionVersion() {
            return QuestionVersion;
        }

        public String getSubjectCount() {
            return SubjectCount;
        }

        public String getTitleText() {
            return TitleText;
        }

        public String getWorkType() {
            return WorkType;
        }

        /**
         * Must read in the same order as writeToParcel and the Parcel constructor. The three
         * copies are independent, so a field added to one and not the others shifts every later
         * value.
         */
        public void readFromParcel(Parcel in) {
            this.BookCode = in.readString();
            this.BookName = in.readString();
            this.BookCate = in.readString();
            this.QuestionVersion = in.readString();
            this.SubjectCount = in.readString();
            this.Picture = in.readString();
            this.BookType = in.readString();
            this.TitleText = in.readString();
            this.Descript = in.readString();
            this.WorkType = in.readString();
            this.PartInfo = in.createTypedArrayList(PartInfoBean.CREATOR);
        }

        public void setBookCate(String bookCate) {
            BookCate = bookCate;
        }

        public void setBookCode(String bookCode) {
            BookCode = bookCode;
        }

        public void setBookName(String bookName) {
            BookName = bookName;
        }

        public void setBookType(String bookType) {
            BookType = bookType;
        }

        public void setDescript(String descript) {
            Descript = descript;
        }

        public void setPartInfo(List<PartInfoBean> partInfo) {
            PartInfo = partInfo;
        }

        public void setPicture(String picture) {
            Picture = picture;
        }

        public void setQuestionVersion(String questionVersion) {
            QuestionVersion = questionVersion;
        }

        public void setSubjectCount(String subjectCount) {
            SubjectCount = subjectCount;
        }

        public void setTitleText(String titleText) {
            TitleText = titleText;
        }

        public void setWorkType(String workType) {
            WorkType = workType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes ten Strings in a fixed order, then the parts list last. A reader that reads
            // the list before the Strings would mix up values. For example, with BookCode "A" and
            // BookName null, the Parcel holds "A", then a null marker, then the eight remaining
            // Strings, then the parts count and the parts.
            dest.writeString(BookCode);
            dest.writeString(BookName);
            dest.writeString(BookCate);
            dest.writeString(QuestionVersion);
            dest.writeString(SubjectCount);
            dest.writeString(Picture);
            dest.writeString(BookType);
            dest.writeString(TitleText);
            dest.writeString(Descript);
            dest.writeString(WorkType);
            dest.writeTypedList(PartInfo);
        }

        /**
         * Rebuilds a book by reading back in writeToParcel's order. The parts list is created
         * through PartInfoBean.CREATOR, which in turn reads each part's nested lists.
         */
        public TableBean(Parcel source) {
            BookCode = source.readString();
            BookName = source.readString();
            BookCate = source.readString();
            QuestionVersion = source.readString();
            SubjectCount = source.readString();
            Picture = source.readString();
            BookType = source.readString();
            TitleText = source.readString();
            Descript = source.readString();
            WorkType = source.readString();
            PartInfo = source.createTypedArrayList(PartInfoBean.CREATOR);
        }

        /**
         * Used by createTypedArrayList in the parent class and by any Parcel or Bundle read of a
         * single book.
         */
        public static final Creator<TableBean> CREATOR = new Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel source) {
                return new TableBean(source);
            }

            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * One part of a book. It mixes int and String fields, so each position must be read with
         * the same type it was written with. Reading an int slot with readString, for example,
         * misaligns everything after it.
         */
        public static class PartInfoBean implements Parcelable {

            private int PartID;
            private String PartName;
            private int PartSign;
            private int AnswerType;
            private String WorkType;
            private String BeginDate;
            private String QuestionVersion;
            private List<LevelBean> Level;
            private List<QuestionTypeBean> QuestionType;

            /**
             * Reads PartID, PartName, PartSign, AnswerType, WorkType, BeginDate and
             * QuestionVersion, then Level and QuestionType, the same order writeToParcel uses.
             */
            public PartInfoBean(Parcel in) {
                PartID = in.readInt();
                PartName = in.readString();
                PartSign = in.readInt();
                AnswerType = in.readInt();
                WorkType = in.readString();
                BeginDate = in.readString();
                QuestionVersion = in.readString();
                Level = in.createTypedArrayList(LevelBean.CREATOR);
                QuestionType = in.createTypedArrayList(QuestionTypeBean.CREATOR);
            }

            /**
             * Leaves the three int fields at 0 and the rest null.
             */
            public PartInfoBean() {
            }

            public int getAnswerType() {
                return AnswerType;
            }

            public String getBeginDate() {
                return BeginDate;
            }

            public List<LevelBean> getLevel() {
                return Level;
            }

            public int getPartID() {
                return PartID;
            }

            public String getPartName() {
                return PartName;
            }

            public int getPartSign() {
                return PartSign;
            }

            public List<QuestionTypeBean> getQuestionType() {
                return QuestionType;
            }

            public String getQuestionVersion() {
                return QuestionVersion;
            }

            public String getWorkType() {
                return WorkType;
            }

            /**
             * Performs the same reads as the Parcel constructor, but on an existing object.
             */
            public void readFromParcel(Parcel in) {
                PartID = in.readInt();
                PartName = in.readString();
                PartSign = in.readInt();
                AnswerType = in.readInt();
                WorkType = in.readString();
                BeginDate = in.readString();
                QuestionVersion = in.readString();
                Level = in.createTypedArrayList(LevelBean.CREATOR);
                QuestionType = in.createTypedArrayList(QuestionTypeBean.CREATOR);
            }

            public void setAnswerType(int answerType) {
                AnswerType = answerType;
            }

            public void setBeginDate(String beginDate) {
                BeginDate = beginDate;
            }

            public void setLevel(List<LevelBean> level) {
                Level = level;
            }

            public void setPartID(int partID) {
                PartID = partID;
            }

            public void setPartName(String partName) {
                PartName = partName;
            }

            public void setPartSign(int partSign) {
                PartSign = partSign;
            }

            public void setQuestionType(List<QuestionTypeBean> questionType) {
                QuestionType = questionType;
            }

            public void setQuestionVersion(String questionVersion) {
                QuestionVersion = questionVersion;
            }

            public void setWorkType(String workType) {
                WorkType = workType;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The two lists come last, Level before QuestionType. Swapping them here without
                // swapping the reads would feed level entries to QuestionTypeBean.CREATOR.
                dest.writeInt(PartID);
                dest.writeString(PartName);
                dest.writeInt(PartSign);
                dest.writeInt(AnswerType);
                dest.writeString(WorkType);
                dest.writeString(BeginDate);
                dest.writeString(QuestionVersion);
                dest.writeTypedList(Level);
                dest.writeTypedList(QuestionType);
            }


            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<PartInfoBean> CREATOR = new Creator<PartInfoBean>() {
                @Override
                public PartInfoBean createFromParcel(Parcel in) {
                    return new PartInfoBean(in);
                }

                @Override
                public PartInfoBean[] newArray(int size) {
                    return new PartInfoBean[size];
                }
            };

            /**
             * A Level value paired with its Name, both Strings, written and read in that order.
             */
            public static class LevelBean implements Parcelable {

                private String Level;
                private String Name;

                public LevelBean(Parcel in) {
                    Level = in.readString();
                    Name = in.readString();

                }

                public LevelBean() {
                }

                public String getLevel() {
                    return Level;
                }

                public String getName() {
                    return Name;
                }

                public void readFromParcel(Parcel in) {
                    Level = in.readString();
                    Name = in.readString();
                }

                public void setLevel(String level) {
                    Level = level;
                }

                public void setName(String name) {
                    Name = name;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(Level);
                    dest.writeString(Name);
                }


                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<LevelBean> CREATOR = new Creator<LevelBean>() {
                    @Override
                    public LevelBean createFromParcel(Parcel in) {
                        return new LevelBean(in);
                    }

                    @Override
                    public LevelBean[] newArray(int size) {
                        return new LevelBean[size];
                    }
                };
            }

            /**
             * A Type value paired with its TypeName, both Strings, written and read with Type
             * first.
             */
            public static class QuestionTypeBean implements Parcelable {

                private String Type;
                private String TypeName;


                public QuestionTypeBean(Parcel in) {
                    Type = in.readString();
                    TypeName = in.readString();
                }

                public String getType() {
                    return Type;
                }

                public String getTypeName() {
                    return TypeName;
                }

                public void readFromParcel(Parcel in) {
                    Type = in.readString();
                    TypeName = in.readString();
                }

                public void setType(String type) {
                    Type = type;
                }

                public void setTypeName(String typeName) {
                    TypeName = typeName;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(Type);
                    dest.writeString(TypeName);
                }

                public QuestionTypeBean() {
                }

                @Override
                public int describeContents() {
                    return 0;
                }


                public static final Creator<QuestionTypeBean> CREATOR = new Creator<QuestionTypeBean>() {
                    @Override
                    public QuestionTypeBean createFromParcel(Parcel in) {
                        return new QuestionTypeBean(in);
                    }

                    @Override
                    public QuestionTypeBean[] newArray(int size) {
                        return new QuestionTypeBean[size];
                    }
                };
            }
        }
    }

    /**
     * Zero says nothing in the tree holds file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads only the book list, matching writeToParcel, which writes only that list.
     */
    public HomeworkBookInfo(Parcel in) {
        Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Allows an empty instance to be filled later with setTable or readFromParcel.
     */
    public HomeworkBookInfo() {
    }

    /**
     * Entry point when a HomeworkBookInfo is read from a Parcel, Intent or Bundle; each object it
     * creates rebuilds the whole tree below it.
     */
    public static final Creator<HomeworkBookInfo> CREATOR = new Creator<HomeworkBookInfo>() {
        @Override
        public HomeworkBookInfo createFromParcel(Parcel source) {
            return new HomeworkBookInfo(source);
        }

        @Override
        public HomeworkBookInfo[] newArray(int size) {
            return new HomeworkBookInfo[size];
        }
    };
}
