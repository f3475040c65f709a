package com.renvora.deviceOrder.bean;

import java.util.List;

/**
 * One page of device orders, parsed with Gson from the CUSORDER reply. ORDER stays null when the
 * reply has none, so callers must check it.
 */
public class DeviceOrderList {

    private List<OrderItem> ORDER;

    public List<OrderItem> getORDER() {
        return ORDER;
    }

    public static class OrderItem {
        private String ORDER_ID;
        /**
         * 0 waiting for payment, 2 waiting for receipt, 8 closed.
         */
        private int ORDER_STATUS;
        private String STATUS_NAME;
        /**
         * 1 bought for oneself, 2 bought for a friend.
         */
        private int BUY_STATUS;
        private String ACCEPT_PERSON_PHONE;
        private String GOODSNAME;
        private int NUM;
        private double DISCOUNT_AMOUNT; // 实付金额

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public int getORDER_STATUS() {
            return ORDER_STATUS;
        }

        public String getSTATUS_NAME() {
            return STATUS_NAME;
        }

        public int getBUY_STATUS() {
            return BUY_STATUS;
        }

        public String getACCEPT_PERSON_PHONE() {
            return ACCEPT_PERSON_PHONE;
        }

        public String getGOODSNAME() {
            return GOODSNAME;
        }

        public int getNUM() {
            return NUM;
        }

        public double getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }
    }
}
