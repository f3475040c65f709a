/*
 * Models a repayment bill: an overdue flag, the total amount due, and a DATAS list with one
 * LoanBIllBean per period. Each entry carries the period number, plan and loan order ids, the
 * amount due for that period, its capital and interest split, a status code, the loan and repay
 * times, a per-period overdue flag and the total loan amount. Every value is a String, so callers
 * must parse amounts and dates themselves.
 */
package com.renvora.loan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoanBillList implements Serializable {

    /**
     * 正常期数    0
     */
    private String OVERDUE_FLAG;
    /**
     * 应还款总额
     */
    private String AMOUNT;

    /**
     * Starts as an empty list, so getDATAS returns null only if setDATAS is given null or the
     * field is overwritten with null.
     */
    private List<LoanBIllBean> DATAS = new ArrayList<LoanBIllBean>();

    public String getOVERDUE_FLAG() {
        return OVERDUE_FLAG;
    }

    public void setOVERDUE_FLAG(String OVERDUE_FLAG) {
        this.OVERDUE_FLAG = OVERDUE_FLAG;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public List<LoanBIllBean> getDATAS() {
        return DATAS;
    }

    public void setDATAS(List<LoanBIllBean> DATAS) {
        this.DATAS = DATAS;
    }

    /**
     * A non-static inner class, so each entry holds a reference to an enclosing LoanBillList.
     * Creating one outside the outer class needs an existing instance, written as bill.new
     * LoanBIllBean(). Java serialization of an entry also writes that enclosing bill.
     */
    public class LoanBIllBean implements Serializable {

        /**
         * 期数
         */
        private String period;
        /**
         * 还款id
         */
        private String plan_id;
        /**
         * 每期应还款金额
         */
        private String amount;
        /**
         * 借款id
         */
        private String loan_order_id;


        /**
         * 本金 ,
         */
        private String capital;
        /**
         * 利息
         */
        private String interest;
        /**
         * 账单状态 M 表示本月正常还款 W 表示下月正常还款 WM 表示本月逾期 WW 表示下月逾期
         */
        private String status;
        /**
         * 申请贷款时间
         */
        private String loanTime;

        /**
         * 还款日期    yyyy-mm-dd
         */
        private String repay_time;
        /**
         * 逾期标志  0为正常   1为逾期
         */
        private String overdue_flag;
        /**
         * 贷款总金额
         */
        private String loan_amount;

        public String getLoanTime() {
            return loanTime;
        }

        public void setLoanTime(String loanTime) {
            this.loanTime = loanTime;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCapital() {
            return capital;
        }

        public void setCapital(String capital) {
            this.capital = capital;
        }

        public String getInterest() {
            return interest;
        }

        public void setInterest(String interest) {
            this.interest = interest;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getPlan_id() {
            return plan_id;
        }

        public void setPlan_id(String plan_id) {
            this.plan_id = plan_id;
        }

        /**
         * Returned exactly as stored; the yyyy-mm-dd text is not parsed or checked here.
         */
        public String getRepay_time() {
            return repay_time;
        }

        public void setRepay_time(String repay_time) {
            this.repay_time = repay_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOverdue_flag() {
            return overdue_flag;
        }

        public void setOverdue_flag(String overdue_flag) {
            this.overdue_flag = overdue_flag;
        }

        public String getLoan_amount() {
            return loan_amount;
        }

        public void setLoan_amount(String loan_amount) {
            this.loan_amount = loan_amount;
        }

        public String getLoan_order_id() {
            return loan_order_id;
        }

        public void setLoan_order_id(String loan_order_id) {
            this.loan_order_id = loan_order_id;
        }
    }
}
