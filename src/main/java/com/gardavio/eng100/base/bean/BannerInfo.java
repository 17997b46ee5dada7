/*
 * Plain holder for a list of banner rows. Each row is a set of string values with a getter and
 * setter apiece, and nothing here parses, sorts or checks them.
 */
package com.gardavio.eng100.base.bean;

import java.io.Serializable;
import java.util.List;

public class BannerInfo {

	/**
	 * Null until setTable is called, so code that iterates it must handle null.
	 */
	private List<TableBean> Table;

	public List<TableBean> getTable() {
		return Table;
	}

	public void setTable(List<TableBean> Table) {
		this.Table = Table;
	}

	/**
	 * Serializable, unlike the outer class, so a single row can go into an Intent extra or a
	 * Bundle while a whole BannerInfo cannot. With no serialVersionUID, the default one changes
	 * whenever the fields change.
	 */
	public static class TableBean implements Serializable {
		private String ImgUrl;
		private String LinkUrl;
		private String Place;
		private String LinkText;
		private String ClientMode;
		private String IsEffect;
		/**
		 * Stored as text, so ordering rows by this value as a String is lexical: "10" sorts before
		 * "9".
		 */
		private String SortNum;
		private String PostDate;
		private String IMGCode;
		/**
		 * A String, not an instance of this package's BarInfo class; no conversion happens here.
		 */
		private String BarInfo;

		public String getImgUrl() {
			return ImgUrl;
		}

		public void setImgUrl(String ImgUrl) {
			this.ImgUrl = ImgUrl;
		}

		public String getLinkUrl() {
			return LinkUrl;
		}

		public void setLinkUrl(String LinkUrl) {
			this.LinkUrl = LinkUrl;
		}

		public String getPlace() {
			return Place;
		}

		public void setPlace(String Place) {
			this.Place = Place;
		}

		public String getLinkText() {
			return LinkText;
		}

		public void setLinkText(String LinkText) {
			this.LinkText = LinkText;
		}

		public String getClientMode() {
			return ClientMode;
		}

		public void setClientMode(String ClientMode) {
			this.ClientMode = ClientMode;
		}

		public String getIsEffect() {
			return IsEffect;
		}

		public void setIsEffect(String IsEffect) {
			this.IsEffect = IsEffect;
		}

		public String getSortNum() {
			return SortNum;
		}

		public void setSortNum(String SortNum) {
			this.SortNum = SortNum;
		}

		public String getPostDate() {
			return PostDate;
		}

		public void setPostDate(String PostDate) {
			this.PostDate = PostDate;
		}

		public String getIMGCode() {
			return IMGCode;
		}

		public void setIMGCode(String IMGCode) {
			this.IMGCode = IMGCode;
		}

		public String getBarInfo() {
			return BarInfo;
		}

		public void setBarInfo(String BarInfo) {
			this.BarInfo = BarInfo;
		}
	}
}
