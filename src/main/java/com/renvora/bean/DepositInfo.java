/*
 * Holds one deposit record as plain fields, each with a getter and setter: a status, an expiry
 * flag with an expiry time string, current, rent and target amounts, and a finish flag. Nothing is
 * checked or derived here. The ints and doubles start at 0 and the time string at null until they
 * are set.
 */
package com.renvora.bean;

public class DepositInfo {
    private int STATUS;

    private int IS_EXPIRE; // 0 否 1 是，判断是否过期

    /**
     * The amounts are doubles, so sums of them can carry binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double CURRENT_AMOUNTS;

    private String EXPIRE_TIME;

    private double RENT_AMOUNT;

    private int IS_FINISH;

    private double TARGET_AMOUNT;


    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int sTATUS) {
        STATUS = sTATUS;
    }

    public int getIS_EXPIRE() {
        return IS_EXPIRE;
    }

    public void setIS_EXPIRE(int iS_EXPIRE) {
        IS_EXPIRE = iS_EXPIRE;
    }

    public double getCURRENT_AMOUNTS() {
        return CURRENT_AMOUNTS;
    }

    public void setCURRENT_AMOUNTS(double cURRENT_AMOUNTS) {
        CURRENT_AMOUNTS = cURRENT_AMOUNTS;
    }

    public String getEXPIRE_TIME() {
        return EXPIRE_TIME;
    }

    public void setEXPIRE_TIME(String eXPIRE_TIME) {
        EXPIRE_TIME = eXPIRE_TIME;
    }

    public double getRENT_AMOUNT() {
        return RENT_AMOUNT;
    }

    public void setRENT_AMOUNT(double rENT_AMOUNT) {
        RENT_AMOUNT = rENT_AMOUNT;
    }

    public int getIS_FINISH() {
        return IS_FINISH;
    }

    public void setIS_FINISH(int iS_FINISH) {
        IS_FINISH = iS_FINISH;
    }

    public double getTARGET_AMOUNT() {
        return TARGET_AMOUNT;
    }

    public void setTARGET_AMOUNT(double tARGET_AMOUNT) {
        TARGET_AMOUNT = tARGET_AMOUNT;
    }

}
