/*
 * Holds one page of message rows as a list of TableBean entries, each a comment with its author's
 * name, school, picture, date and status fields.
 */
package com.gardavio.eng100.game.bean;

import java.util.List;

/**
 * @Description: 同学说数据Bean
 */
public class GameMessage {

    /**
     * Null unless set; MessageActivity adds this list's contents straight into its own list, so a
     * response needs this list present, empty when there are no rows.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * One row; every field is a String, so flags such as IsTop and Status are compared as text.
     */
    public static class TableBean {
        private String CommentDate;
        private String Comment;
        private String UCode;
        private String IsTop;
        private String Status;
        private String HeadPic;
        private String RealName;
        /**
         * MessageActivity sends the ID of the last row shown as the cursor when requesting the
         * next page.
         */
        private String ID;
        private String SchoolName;

        public String getCommentDate() {
            return CommentDate;
        }

        public void setCommentDate(String CommentDate) {
            this.CommentDate = CommentDate;
        }

        public String getComment() {
            return Comment;
        }

        public void setComment(String Comment) {
            this.Comment = Comment;
        }

        public String getUCode() {
            return UCode;
        }

        public void setUCode(String UCode) {
            this.UCode = UCode;
        }

        public String getIsTop() {
            return IsTop;
        }

        public void setIsTop(String IsTop) {
            this.IsTop = IsTop;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public void setHeadPic(String HeadPic) {
            this.HeadPic = HeadPic;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String SchoolName) {
            this.SchoolName = SchoolName;
        }
    }
}
