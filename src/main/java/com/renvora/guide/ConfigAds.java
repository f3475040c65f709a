package com.renvora.guide;

/**
 * One advert of the "recommend" and "payadver" lists of the server config.
 */
public class ConfigAds {

    private String title;
    private String thumbnailUrl;
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
