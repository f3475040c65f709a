package com.renvora.guide;

/**
 * The "adver" section of the server config: the splash advert picture, the page it opens, its
 * switch ("1" shows it) and its last day as yyyyMMdd.
 */
public class AdverBean {

    private String picurl;
    private String url;
    private String enable;
    private String deadline;

    public String getPicurl() {
        return picurl;
    }

    public String getUrl() {
        return url;
    }

    public String getEnable() {
        return enable;
    }

    public String getDeadline() {
        return deadline;
    }

    @Override
    public String toString() {
        return "AdverBean{" +
                "picurl='" + picurl + '\'' +
                ", url='" + url + '\'' +
                ", enable='" + enable + '\'' +
                ", deadline='" + deadline + '\'' +
                '}';
    }
}
