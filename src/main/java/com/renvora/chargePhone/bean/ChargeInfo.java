package com.renvora.chargePhone.bean;

import java.io.Serializable;

/**
 * A phone top-up waiting for confirmation, handed to ConfirmChargeActivity in the
 * "key_chargeinfo" extra. amount is the face value, price what it costs and cash the balance
 * the account can pay with.
 */
public class ChargeInfo implements Serializable {

    private String phonenum;
    private String source;
    private int amount;
    private double price;
    private double cash;

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }
}
