/*
 * Holds a title string, five boolean flags and optional nested share data, each behind a getter
 * and setter; nothing is computed.
 */
package com.gardavio.eng100.base.bean;

public class BarInfo {

	private String Title;
	/**
	 * Booleans default to false, so a flag that is never set reads as off.
	 */
	private boolean TitleBar;
	private boolean ShowTitle;
	private boolean ShowBackLoad;
	private boolean Share;
	private boolean ShowFinish;
	/**
	 * Null unless set, so callers of getShareData must check it before reading from it.
	 */
	private ShareDataBean ShareData;

	public ShareDataBean getShareData() {
		return ShareData;
	}

	public String getTitle() {
		return Title;
	}

	public boolean isShare() {
		return Share;
	}

	public boolean isShowBackLoad() {
		return ShowBackLoad;
	}

	public boolean isShowFinish() {
		return ShowFinish;
	}

	public boolean isShowTitle() {
		return ShowTitle;
	}

	public boolean isTitleBar() {
		return TitleBar;
	}

	public void setShare(boolean Share) {
		this.Share = Share;
	}

	public void setShareData(ShareDataBean ShareData) {
		this.ShareData = ShareData;
	}

	public void setShowBackLoad(boolean ShowBackLoad) {
		this.ShowBackLoad = ShowBackLoad;
	}

	public void setShowFinish(boolean ShowFinish) {
		this.ShowFinish = ShowFinish;
	}

	public void setShowTitle(boolean ShowTitle) {
		this.ShowTitle = ShowTitle;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setTitleBar(boolean TitleBar) {
		this.TitleBar = TitleBar;
	}

	/**
	 * Four plain strings, all null until set. The nested class is static, so it can be created
	 * without a BarInfo instance.
	 */
	public static class ShareDataBean {

		private String ShareTitle;
		private String ShareContent;
		private String ShareImage;
		/**
		 * Stored as given, with no URL format check.
		 */
		private String LinkAppUrl;

		public String getLinkAppUrl() {
			return LinkAppUrl;
		}

		public String getShareContent() {
			return ShareContent;
		}

		public String getShareImage() {
			return ShareImage;
		}

		public String getShareTitle() {
			return ShareTitle;
		}

		public void setLinkAppUrl(String LinkAppUrl) {
			this.LinkAppUrl = LinkAppUrl;
		}

		public void setShareContent(String ShareContent) {
			this.ShareContent = ShareContent;
		}

		public void setShareImage(String ShareImage) {
			this.ShareImage = ShareImage;
		}

		public void setShareTitle(String ShareTitle) {
			this.ShareTitle = ShareTitle;
		}
	}
}
