package com.renvora.loan.bean;

import java.util.List;

/**
 * Loan orders, parsed with Gson from the order list reply. DATAS stays null when the reply has
 * none.
 */
public class LoanOrderList {

    private List<LoanOrderBean> DATAS;

    public List<LoanOrderBean> getDATAS() {
        return DATAS;
    }

    public static class LoanOrderBean {
        /**
         * "0" or "1", the two kinds of order the list tells apart.
         */
        private String type;
        private String amount;
        private String repayTime;

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getRepayTime() {
            return repayTime;
        }
    }
}
