package com.renvora.bean;

/**
 * A privilege coupon shown by PrivilegeDialog: its value and the dates it is valid between.
 */
public class GiftBean {

    private String giftValue;
    private String giftStartDate;
    private String giftEndDate;

    public String getGiftValue() {
        return giftValue;
    }

    public String getGiftStartDate() {
        return giftStartDate;
    }

    public String getGiftEndDate() {
        return giftEndDate;
    }
}
