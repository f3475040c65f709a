/*
 * Holds one card as plain mutable strings: every field starts null, and each getter and setter
 * pair reads or replaces one field with no check or conversion.
 */
package com.renvora.bean;

/**
 * One credit card of the repayment list, filled from BANKNAME, CARDNO, CARDHOLDER, BANKCODE,
 * REMIND and REMINDTIP of the card query reply.
 */
public class CrietCardBean {

    private String bankname;
    /**
     * Stored exactly as the setter receives it, with no masking or length check.
     */
    private String cardnum;
    private String holdername;
    private String bankcode;
    /**
     * The two reminder fields are set independently, so either may stay null while the other holds
     * text.
     */
    private String remind_str;
    private String remind_tips;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getHoldername() {
        return holdername;
    }

    public void setHoldername(String holdername) {
        this.holdername = holdername;
    }

    public String getBankcode() {
        return bankcode;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getRemind_str() {
        return remind_str;
    }

    public void setRemind_str(String remind_str) {
        this.remind_str = remind_str;
    }

    public String getRemind_tips() {
        return remind_tips;
    }

    public void setRemind_tips(String remind_tips) {
        this.remind_tips = remind_tips;
    }
}
