/*
 * Holds the details of one loan application: amount, period, grant order id, remark, coordinates,
 * a start and end time, and the USET_TYPE and USET_TIME values. Every field is a String with a
 * plain getter and setter and no validation, so any parsing or range check is left to the caller.
 * Because it implements Serializable, an instance can be put into an Intent or Bundle.
 */
package com.renvora.loan.bean;

import java.io.Serializable;

//记录申请借款信息
public class ApplayLoanBean implements Serializable {
    private String AMOUNT;//申请金额
    private String PERIOD; //借款期限
    private String GRANT_ORDER_ID;//订单号
    private String USE_REMARK; //备注

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getPERIOD() {
        return PERIOD;
    }

    public void setPERIOD(String PERIOD) {
        this.PERIOD = PERIOD;
    }

    public String getGRANT_ORDER_ID() {
        return GRANT_ORDER_ID;
    }

    public void setGRANT_ORDER_ID(String GRANT_ORDER_ID) {
        this.GRANT_ORDER_ID = GRANT_ORDER_ID;
    }


    public String getUSE_REMARK() {
        return USE_REMARK;
    }

    public void setUSE_REMARK(String USE_REMARK) {
        this.USE_REMARK = USE_REMARK;
    }

    /**
     * Coordinates and the time range are stored as raw strings; no format is checked or converted
     * here.
     */
    private String LONGITUDE;
    private String LATITUDE;
    private String STARTTIME;
    private String ENDTIME;
    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }
    public String getSTARTTIME() {
        return STARTTIME;
    }

    public void setSTARTTIME(String STARTTIME) {
        this.STARTTIME = STARTTIME;
    }

    public String getENDTIME() {
        return ENDTIME;
    }

    public void setENDTIME(String ENDTIME) {
        this.ENDTIME = ENDTIME;
    }

    public String getUSET_TYPE() {
        return USET_TYPE;
    }

    public void setUSET_TYPE(String USET_TYPE) {
        this.USET_TYPE = USET_TYPE;
    }

    public String getUSET_TIME() {
        return USET_TIME;
    }

    public void setUSET_TIME(String USET_TIME) {
        this.USET_TIME = USET_TIME;
    }

    /**
     * Declared after their accessors; field order has no effect on the getters and setters above.
     */
    private String USET_TYPE;
    private String USET_TIME;

}
