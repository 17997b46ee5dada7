/*
 * Holds the four strings that describe something to share: a page address, body text, an image
 * reference and a title. Each getter returns its field as stored and each setter overwrites it
 * without checks, so any field never set reads as null.
 */
package com.gardavio.eng100.base.bean;

/**
 * 分享信息
 */
public class ShareInfo {
    /**
     * The fields start with a capital letter while the accessors use lowercase bean names, so code
     * that maps by field name sees "PageUrl" and code that maps by property sees "pageUrl".
     */
    private String PageUrl;
    private String ShareContent;
    private String ShareImage;
    private String ShareTitle;

    public String getPageUrl() {
        return PageUrl;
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

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }

    public void setShareContent(String shareContent) {
        ShareContent = shareContent;
    }

    public void setShareImage(String shareImage) {
        ShareImage = shareImage;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }

}
