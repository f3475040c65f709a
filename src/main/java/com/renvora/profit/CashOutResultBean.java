/*
 * Carries the figures of one finished cash-out to a result screen. It is Serializable so it can
 * travel whole in an Intent extra. Each field is a String stored and returned exactly as set.
 */
package com.renvora.profit;

import java.io.Serializable;

/**
 * Outcome of a cash-out, shown by the success screens, which get it in the "ResultBean" extra.
 */
public class CashOutResultBean implements Serializable {

    /**
     * No setter checks, parses or formats its value, so amounts and times appear on screen exactly
     * as the caller set them, and null stays null.
     */
    private String cash_out_type;
    private String cash_out_amount;
    private String cash_out_time;
    private String fee;
    private String bank_name;
    private String add_account_amount;
    private String add_account_time;

    public String getCash_out_type() {
        return cash_out_type;
    }

    public void setCash_out_type(String cash_out_type) {
        this.cash_out_type = cash_out_type;
    }

    public String getCash_out_amount() {
        return cash_out_amount;
    }

    public void setCash_out_amount(String cash_out_amount) {
        this.cash_out_amount = cash_out_amount;
    }

    public String getCash_out_time() {
        return cash_out_time;
    }

    public void setCash_out_time(String cash_out_time) {
        this.cash_out_time = cash_out_time;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAdd_account_amount() {
        return add_account_amount;
    }

    public void setAdd_account_amount(String add_account_amount) {
        this.add_account_amount = add_account_amount;
    }

    public String getAdd_account_time() {
        return add_account_time;
    }

    public void setAdd_account_time(String add_account_time) {
        this.add_account_time = add_account_time;
    }
}
