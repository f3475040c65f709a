package com.renvora.businessdeal;

import java.io.Serializable;

/**
 * What a card-reading screen is asked to do, handed over in the "data" extra by its static
 * start methods. aClass is the screen to open with the card number when only the number is read.
 */
public class RequestReadCardBean implements Serializable {

    private String money;
    private String orderId;
    private int payWay;
    private int flag;
    private String rateId;
    private String latitude;
    private String longitude;
    private boolean inquire;
    private Class<?> aClass;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getRateId() {
        return rateId;
    }

    public void setRateId(String rateId) {
        this.rateId = rateId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setInquire(boolean inquire) {
        this.inquire = inquire;
    }

    public Class<?> getaClass() {
        return aClass;
    }

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }
}
