/*
 * Models a two-level tree: the outer list holds one TableBean per class, named by ClassCode and
 * ClassStr, and each of those holds a list of BooksBean book entries. Prices, counts, flags, sort
 * number and year are all strings, so any numeric or yes/no meaning has to be parsed by whoever
 * reads them. The only non-string value on a book is the isFirst flag, which starts false and
 * changes only through setFirst.
 */
package com.gardavio.eng100.teacher.bean;

import java.util.List;

public class StudyAnalyseInfo {
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    public static class TableBean {
        /**
         * Each book also carries its own ClassCode and ClassStr, so the same values can appear on
         * the class row and on every book under it. Nothing here keeps the two in step.
         */
        private List<BooksBean> Books;
        private String ClassCode;
        private String ClassStr;

        public List<BooksBean> getBooks() {
            return Books;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public String getClassStr() {
            return ClassStr;
        }

        public void setBooks(List<BooksBean> books) {
            Books = books;
        }

        public void setClassCode(String classCode) {
            ClassCode = classCode;
        }

        public void setClassStr(String classStr) {
            ClassStr = classStr;
        }

        /**
         * A static class nested inside a static nested class. A BooksBean can therefore be created
         * as new StudyAnalyseInfo.TableBean.BooksBean() with no enclosing objects.
         */
        public static class BooksBean {
            private String BookCode;
            private String BookName;
            private String BookType;
            private String ChargeDelay;
            private String ClassCode;
            private String ClassStr;
            private String FileHash;
            private String FileUrl;
            private String Grade;
            /**
             * Kept as a separate string beside Price; neither value is converted or compared to
             * the other here.
             */
            private String IOSPrice;
            /**
             * IsCharge, IsOnLine and IsPay are strings rather than booleans, so a caller testing
             * them must compare their text itself.
             */
            private String IsCharge;
            private String IsOnLine;
            private String IsPay;
            private String PicTure;
            private String Price;
            private String SortNum;
            private String Status;
            private String SubjectCount;
            private String Term;
            private String Year;
            /**
             * A plain boolean. Its accessors are named isFirst and setFirst, which under JavaBeans
             * naming form a property called first, not isFirst.
             */
            private boolean isFirst;

            public String getBookCode() {
                return BookCode;
            }

            public String getBookName() {
                return BookName;
            }

            public String getBookType() {
                return BookType;
            }

            public String getChargeDelay() {
                return ChargeDelay;
            }

            public String getClassCode() {
                return ClassCode;
            }

            public String getClassStr() {
                return ClassStr;
            }

            public String getFileHash() {
                return FileHash;
            }

            public String getFileUrl() {
                return FileUrl;
            }

            public String getGrade() {
                return Grade;
            }

            public String getIOSPrice() {
                return IOSPrice;
            }

            public String getIsCharge() {
                return IsCharge;
            }

            public String getIsOnLine() {
                return IsOnLine;
            }

            public String getIsPay() {
                return IsPay;
            }

            public String getPicTure() {
                return PicTure;
            }

            public String getPrice() {
                return Price;
            }

            public String getSortNum() {
                return SortNum;
            }

            public String getStatus() {
                return Status;
            }

            public String getSubjectCount() {
                return SubjectCount;
            }

            public String getTerm() {
                return Term;
            }

            public String getYear() {
                return Year;
            }

            /**
             * Returns false until setFirst(true) is called, because a boolean field starts false.
             */
            public boolean isFirst() {
                return isFirst;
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

            public void setChargeDelay(String chargeDelay) {
                ChargeDelay = chargeDelay;
            }

            public void setClassCode(String classCode) {
                ClassCode = classCode;
            }

            public void setClassStr(String classStr) {
                ClassStr = classStr;
            }

            public void setFileHash(String fileHash) {
                FileHash = fileHash;
            }

            public void setFileUrl(String fileUrl) {
                FileUrl = fileUrl;
            }

            public void setFirst(boolean first) {
                isFirst = first;
            }

            public void setGrade(String grade) {
                Grade = grade;
            }

            /**
             * this. is required because the parameter has the same name as the field.
             */
            public void setIOSPrice(String IOSPrice) {
                this.IOSPrice = IOSPrice;
            }

            public void setIsCharge(String isCharge) {
                IsCharge = isCharge;
            }

            public void setIsOnLine(String isOnLine) {
                IsOnLine = isOnLine;
            }

            public void setIsPay(String isPay) {
                IsPay = isPay;
            }

            public void setPicTure(String picTure) {
                PicTure = picTure;
            }

            public void setPrice(String price) {
                Price = price;
            }

            public void setSortNum(String sortNum) {
                SortNum = sortNum;
            }

            public void setStatus(String status) {
                Status = status;
            }

            public void setSubjectCount(String subjectCount) {
                SubjectCount = subjectCount;
            }

            public void setTerm(String term) {
                Term = term;
            }

            public void setYear(String year) {
                Year = year;
            }
        }
    }
}
