/*
 * Holds one repayment entry with its amount, time and type as strings.
 */
package com.renvora.creditBorrow.AuthBean;

/**
 * The fields have no defaults, so each getter returns null until its setter runs; the class is not
 * Serializable.
 */
public class RecordBean {
    //repaytype 1 本金  2 罚款   repaytime 还款时间

    private String repayamount;
    private String repaytime;
    private String repaytype;

    public void setRepaytype(String repaytype) {
        this.repaytype = repaytype;
    }

    public void setRepayamount(String repayamount) {
        this.repayamount = repayamount;
    }

    public void setRepaytime(String repaytime) {
        this.repaytime = repaytime;
    }

    public String getRepaytype() {
        return repaytype;
    }

    /**
     * Returns the stored amount text unconverted, unlike the amount getters elsewhere that divide
     * by 100.
     */
    public String getRepayamount() {
        return repayamount;
    }

    public String getRepaytime() {
        return repaytime;
    }
}
