package com.renvora.guide;

/**
 * The "vipinfo" section of the server config: the picture of the VIP entry on the home page.
 */
public class VipConfigInfo {

    private String url;

    public String getUrl() {
        return url;
    }
}
