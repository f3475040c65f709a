package com.renvora.bean;

import android.text.TextUtils;

/**
 * Holds one rate option. Its setters take strings and store parsed doubles, falling back to 0.00
 * when the text is empty or fails to parse, so the getters never see a parse error. The minimum
 * and the cap arrive scaled by one hundred and are divided back, while the signed rate is stored
 * as given. The ID and message are changed from null or empty to "".
 */
public class RatesBean {
    private double channelvalue = 0.00;// 签约费率
    private double channelrateceil = 0.00;// 封顶值，传值是扩大一百倍
    private double channelMinValue = 0.00; // 传进来的值扩大一百倍，此处除以一百
    private String rateID = "";
    private String rateMsg = "";
    private boolean isChecked = false;

    public double getChannelMinValue() {
        return channelMinValue;
    }

    /**
     * Parses as a long first, so only whole numbers pass: "250" gives 2.5, while "2.5" or "abc"
     * throw and leave 0.00.
     */
    public void setChannelMinValue(String channelMinValue) {
        if (TextUtils.isEmpty(channelMinValue)) {
            this.channelMinValue = 0.00;
            return;
        }

        long value = 0;
        try {
            value = Long.parseLong(channelMinValue);
        } catch (Exception e) {
            this.channelMinValue = 0.00;
            return;
        }

        try {
            double doubleValue = (double) value / 100;
            this.channelMinValue = doubleValue;
        } catch (Exception e) {
            this.channelMinValue = 0.00;
            return;
        }

    }

    public String getRateID() {
        return rateID;
    }

    public void setRateID(String rateID) {
        this.rateID = TextUtils.isEmpty(rateID) ? "" : rateID;
    }

    public String getRateMsg() {
        return rateMsg;
    }

    public void setRateMsg(String rateMsg) {
        this.rateMsg = TextUtils.isEmpty(rateMsg) ? "" : rateMsg;
    }

    public double getChannelvalue() {
        return channelvalue;
    }

    /**
     * No scaling is done here: "0.6" is stored as 0.6.
     */
    public void setChannelvalue(String channelvalue) {
        if (TextUtils.isEmpty(channelvalue)) {
            this.channelvalue = 0.00;
            return;
        }
        try {
            this.channelvalue = Double.parseDouble(channelvalue);
        } catch (Exception e) {
            this.channelvalue = 0.00;
            return;
        }

    }

    public double getChannelrateceil() {
        return channelrateceil;
    }

    /**
     * Uses the same scheme as the minimum: "5000" becomes 50.0. Decimals, or values beyond the
     * long range, fall back to 0.00.
     */
    public void setChannelrateceil(String channelrateceil) {
        if (TextUtils.isEmpty(channelrateceil)) {
            this.channelrateceil = 0.00;
            return;
        }
        long value = 0;
        try {
            value = Long.parseLong(channelrateceil);
        } catch (Exception e) {
            this.channelrateceil = 0.00;
            return;
        }

        try {
            double doubleValue = (double) value / 100;
            this.channelrateceil = doubleValue;
        } catch (Exception e) {
            this.channelrateceil = 0.00;
            return;
        }
    }

    /**
     * The selection state is kept apart from the rate data and starts false.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
