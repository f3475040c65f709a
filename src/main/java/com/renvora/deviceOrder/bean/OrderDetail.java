package com.renvora.deviceOrder.bean;

import java.util.List;

/**
 * Detail of one device order, parsed with Gson from the ORDERDETAIL reply. ADDRESS is set for an
 * order bought for oneself, GIVE_PERSON for one bought for a friend, and GIFT when the order used
 * a gift (ORDER_SRC 3).
 */
public class OrderDetail {

    private Order ORDER;
    private Address ADDRESS;
    private GivePerson GIVE_PERSON;
    private List<Gift> GIFT;

    public Order getORDER() {
        return ORDER;
    }

    public Address getADDRESS() {
        return ADDRESS;
    }

    public GivePerson getGIVE_PERSON() {
        return GIVE_PERSON;
    }

    public List<Gift> getGIFT() {
        return GIFT;
    }

    public static class Order {
        private String ORDER_ID;
        private String ORDER_NUMBER;
        private String ORDER_DATE;
        /**
         * 0 waiting for payment, 1 to 3 paid, 8 closed.
         */
        private int ORDER_STATUS;
        private String ORDER_STATUS_NAME;
        /**
         * 1 bought for oneself, 2 bought for a friend.
         */
        private int BUY_STATUS;
        /**
         * 1 no privilege, 2 activity price, 3 gift.
         */
        private int ORDER_SRC;
        private String GOODSNAME;
        private String GOODSTYPE;
        private int NUM;
        private double DISCOUNT_AMOUNT; // 实付金额
        /**
         * Pay mode code "1" to "3", as the order is created with it.
         */
        private String PAY_MODE;
        private String PAY_DATE;
        /**
         * Seconds left to pay an unpaid order.
         */
        private int TIME;

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public String getORDER_DATE() {
            return ORDER_DATE;
        }

        public int getORDER_STATUS() {
            return ORDER_STATUS;
        }

        public String getORDER_STATUS_NAME() {
            return ORDER_STATUS_NAME;
        }

        public int getBUY_STATUS() {
            return BUY_STATUS;
        }

        public int getORDER_SRC() {
            return ORDER_SRC;
        }

        public String getGOODSNAME() {
            return GOODSNAME;
        }

        public String getGOODSTYPE() {
            return GOODSTYPE;
        }

        public int getNUM() {
            return NUM;
        }

        public double getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }

        public String getPAY_MODE() {
            return PAY_MODE;
        }

        public String getPAY_DATE() {
            return PAY_DATE;
        }

        public int getTIME() {
            return TIME;
        }
    }

    public static class Address {
        private String ACCEPT_PERSON;
        private String PHONE;
        private String ADDRESS_DETAIL;
        private String LOGISTIC_COMPANY;
        private String LOGISTIC_NO;

        public String getACCEPT_PERSON() {
            return ACCEPT_PERSON;
        }

        public String getPHONE() {
            return PHONE;
        }

        public String getADDRESS_DETAIL() {
            return ADDRESS_DETAIL;
        }

        public String getLOGISTIC_COMPANY() {
            return LOGISTIC_COMPANY;
        }

        public String getLOGISTIC_NO() {
            return LOGISTIC_NO;
        }
    }

    public static class GivePerson {
        private String PHONE;

        public String getPHONE() {
            return PHONE;
        }
    }

    public static class Gift {
        private String GIFT_TYPE;
        private String GIFTNAME;

        public String getGIFT_TYPE() {
            return GIFT_TYPE;
        }

        public String getGIFTNAME() {
            return GIFTNAME;
        }
    }
}
