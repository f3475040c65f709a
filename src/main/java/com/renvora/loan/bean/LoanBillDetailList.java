package com.renvora.loan.bean;

import java.util.List;

/**
 * Bill of one loan, parsed with Gson from the DATAS of the bill detail reply. LOAN_AMOUNT and the
 * amounts below are in cents. DETAILS holds one group of unpaid periods and one of repaid ones.
 */
public class LoanBillDetailList {

    private String LOAN_AMOUNT;
    private String LOAN_TIME;
    private List<DetailsBean> DETAILS;

    public String getLOAN_AMOUNT() {
        return LOAN_AMOUNT;
    }

    public String getLOAN_TIME() {
        return LOAN_TIME;
    }

    public List<DetailsBean> getDETAILS() {
        return DETAILS;
    }

    public static class DetailsBean {
        /**
         * "0" for the unpaid group, "1" for the repaid one.
         */
        private String repayed;
        private String count;
        private String amount;
        private String currentPeriod;
        private List<DetailListBean> list;

        public String getRepayed() {
            return repayed;
        }

        public String getCount() {
            return count;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrentPeriod() {
            return currentPeriod;
        }

        public List<DetailListBean> getList() {
            return list;
        }

        public static class DetailListBean {
            private String period;
            private String planId;
            private String loanOrderId;
            private String amount;
            private String amountTotal;
            private String repayTime;
            /**
             * "1" when the period is overdue.
             */
            private String overdue_flag;
            /**
             * "0" unpaid, "1" repaid.
             */
            private String repayed;

            public String getPeriod() {
                return period;
            }

            public String getPlanId() {
                return planId;
            }

            public String getLoanOrderId() {
                return loanOrderId;
            }

            public String getAmount() {
                return amount;
            }

            public String getAmountTotal() {
                return amountTotal;
            }

            public String getRepayTime() {
                return repayTime;
            }

            public String getOverdue_flag() {
                return overdue_flag;
            }

            public String getRepayed() {
                return repayed;
            }

            public void setRepayed(String repayed) {
                this.repayed = repayed;
            }
        }
    }
}
