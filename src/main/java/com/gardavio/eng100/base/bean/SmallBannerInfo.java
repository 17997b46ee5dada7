/*
 * Wraps a list of banner entries, each a TableBean of seven string fields. The outer object only
 * stores and hands back the list reference, so getTable returns the same list that setTable
 * received, and changes made through it are visible to every holder.
 */
package com.gardavio.eng100.base.bean;

import java.util.List;

public class SmallBannerInfo {
    /**
     * Null until setTable is called and may also be empty, so callers that iterate it need to
     * check for both.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> table) {
        Table = table;
    }

    /**
     * Declared static, so entries can be created without an enclosing SmallBannerInfo instance.
     */
    public static class TableBean {
        private String ACode;
        private String ActivityTitle;
        private String BarInfo;
        private String ImgUrl;
        /**
         * LinkType is free text here; nothing in this class interprets it or ties it to LinkUrl.
         */
        private String LinkType;
        private String LinkUrl;
        /**
         * SortNum is a String, so ordering entries by it compares text: "10" comes before "9"
         * unless the value is parsed to a number first.
         */
        private String SortNum;

        public String getACode() {
            return ACode;
        }

        public String getActivityTitle() {
            return ActivityTitle;
        }

        public String getBarInfo() {
            return BarInfo;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public String getLinkType() {
            return LinkType;
        }

        public String getLinkUrl() {
            return LinkUrl;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setACode(String ACode) {
            this.ACode = ACode;
        }

        public void setActivityTitle(String ActivityTitle) {
            this.ActivityTitle = ActivityTitle;
        }

        public void setBarInfo(String BarInfo) {
            this.BarInfo = BarInfo;
        }

        public void setImgUrl(String ImgUrl) {
            this.ImgUrl = ImgUrl;
        }

        public void setLinkType(String LinkType) {
            this.LinkType = LinkType;
        }

        public void setLinkUrl(String LinkUrl) {
            this.LinkUrl = LinkUrl;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }
    }
}
