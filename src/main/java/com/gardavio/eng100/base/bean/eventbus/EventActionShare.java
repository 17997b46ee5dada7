/*
 * Event payload with share text, a URL and an image string. Only the default constructor exists,
 * so all three fields start null and each one needed must be set before use. Unlike ShareInfo, it
 * has no title field.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class EventActionShare {

    private String shareContent;

    /**
     * Stored as given; nothing here checks that it is a well-formed address.
     */
    private String shareUrl;

    private String shareImage;

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
