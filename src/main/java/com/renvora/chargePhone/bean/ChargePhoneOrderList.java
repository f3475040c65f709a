/*
 * Carries one page of phone top-up records: the ORDER list plus PAGE and TOTAL counters. Field
 * names mirror uppercase keys, and the class exposes them through getters. OrderItem holds one
 * record, which ChargephoneOrderAdapter reads to build a row.
 */
package com.renvora.chargePhone.bean;

import java.io.Serializable;
import java.util.List;

public class ChargePhoneOrderList {

    /**
     * getORDER returns this list reference itself, and it stays null until something assigns it.
     */
    List<OrderItem> ORDER;
    int PAGE;
    int TOTAL;

    public int getPAGE() {
        return PAGE;
    }

    public int getTOTAL() {
        return TOTAL;
    }

    public List<OrderItem> getORDER() {
        return ORDER;
    }

    /**
     * OrderItem is a non-static inner class, so every instance carries a reference to its
     * enclosing ChargePhoneOrderList.
     */
    public class OrderItem implements Serializable {
        String RE_TYPE; //产品类型,1:手机充值;2:流量充值
        String ORDER_ID;
        String ORDER_NUMBER;
        String CARRIER;
        String ORDER_AMOUNT; //订单金额
        String DISCOUNT_AMOUNT; //实付金额
        /**
         * This is kept as a string. ChargephoneOrderAdapter converts it with Integer.parseInt to
         * choose the status colour, so it must hold digits there.
         */
        String ORDER_STATUS;
        String STATUS_NAME;
        String ORDER_DATE;
        String PHONE;
        String PAY_MODE; //付款类型
        String GOODSNAME;
        /**
         * NUM and TIME are the only int fields in a record; every other field is a string.
         */
        int NUM;
        int TIME;
        String BUY_STATUS;
        String ACCEPT_PERSON_PHONE;

        public String getACCEPT_PERSON_PHONE() {
            return ACCEPT_PERSON_PHONE;
        }

        public String getBUY_STATUS() {
            return BUY_STATUS;
        }

        public int getTIME() {
            return TIME;
        }

        public int getNUM() {
            return NUM;
        }

        public String getGOODSNAME() {
            return GOODSNAME;
        }

        /**
         * This is the only setter in OrderItem. RE_TYPE is therefore the only record field these
         * methods can change after creation.
         */
        public void setRE_TYPE(String RE_TYPE) {
            this.RE_TYPE = RE_TYPE;
        }

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public String getRE_TYPE() {
            return RE_TYPE;
        }

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public String getCARRIER() {
            return CARRIER;
        }

        public String getORDER_AMOUNT() {
            return ORDER_AMOUNT;
        }

        public String getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }

        public String getORDER_STATUS() {
            return ORDER_STATUS;
        }

        public String getSTATUS_NAME() {
            return STATUS_NAME;
        }

        public String getORDER_DATE() {
            return ORDER_DATE;
        }

        public String getPHONE() {
            return PHONE;
        }

        public String getPAY_MODE() {
            return PAY_MODE;
        }
    }

}
