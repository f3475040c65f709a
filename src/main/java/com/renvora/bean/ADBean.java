package com.renvora.bean;

/**
 * One banner advert. ADInfo stores each field in its own preferences file, and the home pages
 * fill it from the AD list or from the recommend config.
 */
public class ADBean {

    private String id;
    private String tag;
    /**
     * Jump address of the advert; "-1" when there is none.
     */
    private String address;
    private String bigImg;
    private String smallImg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
}
