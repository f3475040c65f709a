package com.renvora.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Bill filter chosen on SelectBillTypeActivity: the trade type and the start and end day, kept
 * both as Date and as the formatted string the bill query sends. Passed back and forth in the
 * "param" extra and posted on EventBus.
 */
public class SelectBillParam implements Serializable {

    private int type;
    private Date startDate;
    private Date endDate;
    private String startTime;
    private String endTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
