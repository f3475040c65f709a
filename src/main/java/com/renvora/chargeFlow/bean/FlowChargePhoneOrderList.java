/*
 * Read-only model of one page of charge orders: a page number, a total and a list of OrderItem
 * rows. Its fields are package-private and have no setters, so they are filled from inside the
 * package or by reflection, as JSON mapping libraries do, and callers only read them.
 */
package com.renvora.chargeFlow.bean;

import java.io.Serializable;
import java.util.List;

public class FlowChargePhoneOrderList {

    int PAGE;
    int TOTAL;

    /**
     * Stays null when never filled, so callers must check it before reading its size.
     */
    List<OrderItem> ORDER;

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
     * One order row; it implements Serializable so an instance can be written with Java
     * serialization, such as into an Intent extra.
     */
    public class OrderItem implements Serializable {

        String ORDER_ID;
        String ORDER_NUMBER;
        String CARRIER;
        int ORDER_AMOUNT;
        double DISCOUNT_AMOUNT;
        int ORDER_STATUS;
        String STATUS_NAME;
        String ORDER_DATE;
        String PHONE;
        int PAY_MODE;


        public String getORDER_ID() {
            return ORDER_ID;
        }

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public String getCARRIER() {
            return CARRIER;
        }

        public int getORDER_AMOUNT() {
            return ORDER_AMOUNT;
        }

        public double getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }

        public int getORDER_STATUS() {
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

        public int getPAY_MODE() {
            return PAY_MODE;
        }
    }
}
