/*
 * Holds one share's data. The constructor sets all five fields and only getters follow, so a built
 * instance never changes. No argument is checked, so a null link, text or image address is kept as
 * given.
 */
package com.symerio.miaosha.util.share;

/**
 * What one share sends: the target (a ShareDialog.SHARE_TO_* value), the link, title, text and image address.
 */
public class ShareBean {
    /**
     * A plain int with no range check; any value is stored.
     */
    private int shareType;
    private String targetUrl;
    private String title;
    private String description;
    private String shareImg;

    public ShareBean(int shareType, String targetUrl, String title, String description, String shareImg) {
        this.shareType = shareType;
        this.targetUrl = targetUrl;
        this.title = title;
        this.description = description;
        this.shareImg = shareImg;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShareImg() {
        return shareImg;
    }
}
