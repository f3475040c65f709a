package com.renvora.chargeFlow.bean;

import java.io.Serializable;

/**
 * A data top-up waiting for confirmation, handed to FlowConfirmChargeActivity in the
 * "key_chargeinfo" extra. id is the chosen package, amount its price and cash the balance the
 * account can pay with (in cents).
 */
public class FlowChargeInfo implements Serializable {

    private int id;
    private String phonenum;
    private String operator;
    private String source;
    private String flowValue;
    private double amount;
    private double cash;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFlowValue() {
        return flowValue;
    }

    public void setFlowValue(String flowValue) {
        this.flowValue = flowValue;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }
}
