/*
 * Holds a repayment plan built on the device. Entries are added one at a time with addBean and
 * keep their insertion order. LocalLoanBillActivity receives the whole object through the "BILL"
 * extra and shows the entries in that order.
 */
package com.renvora.loan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地还款计划
 */
public class LocalLoanBillList implements Serializable {

    private List<LoanBIllBean> list = new ArrayList<LoanBIllBean>();

    public List<LoanBIllBean> getList() {
        return list;
    }

    /**
     * Appends to the end of the list, so the insertion order becomes the display order. Duplicate
     * entries are kept.
     */
    public void addBean(LoanBIllBean bean) {
        this.list.add(bean);
    }

    public void setList(List<LoanBIllBean> list) {
        this.list = list;
    }

    /**
     * A non-static inner class, so new entries must be created from an existing list, as plan.new
     * LoanBIllBean().
     */
    public class LoanBIllBean implements Serializable {

        /**
         * 期数
         */
        private String period;

        /**
         * 应还款金额
         */
        private String payAmount;

        public String getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(String payAmount) {
            this.payAmount = payAmount;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

    }
}
