package com.renvora.chargePhone.bean;

/**
 * One face value offered for a phone top-up, in yuan.
 */
public class ChargeAmount {

    private int id;
    private int amount;

    public ChargeAmount(int id, int amount) {
        this.id = id;
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }
}
