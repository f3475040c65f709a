package com.renvora.guide;

/**
 * One entry of the "advise" list of the server config, shown on the home page and shared from
 * the page it opens.
 */
public class AdviseBean {

    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
