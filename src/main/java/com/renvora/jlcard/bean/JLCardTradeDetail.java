/*
 * Holds one trade record as plain strings, including the amount and date, so no parsing, rounding
 * or date handling happens here and callers must convert values themselves. It implements
 * Serializable without declaring a serialVersionUID, so Java computes one from the class shape,
 * and adding, removing or retyping a field makes older serialized copies unreadable.
 */
package com.renvora.jlcard.bean;

import java.io.Serializable;

public class JLCardTradeDetail implements Serializable {
    private String TRADE_SEQ_NO;
    private String TRADE_STATUS;
    /**
     * The amount is kept as text exactly as set, so any number format or empty value passes
     * through unchanged.
     */
    private String TRADE_AMOUNT;
    /**
     * Kept as a string with no format enforced. Comparing two dates here compares text, not time.
     */
    private String TRADE_DATE;
    private String TRANS_TYPE;
    private String EBANK_ACCTNO;
    private String EBANK_ACCT_NAME;
    private String CR_DR_TYPE;
    private String BIND_BANK_CODE;
    private String BIND_BANK_NAME;
    private String BIND_BANK_ACCTNO;
    /**
     * Leaves every field null; values arrive only through the setters below, and each getter
     * returns null for a field that was never set.
     */
    public JLCardTradeDetail() {
    }
    public String getTRADE_SEQ_NO() {
        return this.TRADE_SEQ_NO;
    }
    public void setTRADE_SEQ_NO(String TRADE_SEQ_NO) {
        this.TRADE_SEQ_NO = TRADE_SEQ_NO;
    }

    public String getTRADE_STATUS() {
        return this.TRADE_STATUS;
    }

    public void setTRADE_STATUS(String TRADE_STATUS) {
        this.TRADE_STATUS = TRADE_STATUS;
    }

    public String getTRADE_AMOUNT() {
        return this.TRADE_AMOUNT;
    }

    public void setTRADE_AMOUNT(String TRADE_AMOUNT) {
        this.TRADE_AMOUNT = TRADE_AMOUNT;
    }

    public String getTRADE_DATE() {
        return this.TRADE_DATE;
    }

    public void setTRADE_DATE(String TRADE_DATE) {
        this.TRADE_DATE = TRADE_DATE;
    }

    public String getTRANS_TYPE() {
        return this.TRANS_TYPE;
    }

    public void setTRANS_TYPE(String TRANS_TYPE) {
        this.TRANS_TYPE = TRANS_TYPE;
    }

    public String getEBANK_ACCTNO() {
        return this.EBANK_ACCTNO;
    }

    public void setEBANK_ACCTNO(String EBANK_ACCTNO) {
        this.EBANK_ACCTNO = EBANK_ACCTNO;
    }

    public String getEBANK_ACCT_NAME() {
        return this.EBANK_ACCT_NAME;
    }

    public void setEBANK_ACCT_NAME(String EBANK_ACCT_NAME) {
        this.EBANK_ACCT_NAME = EBANK_ACCT_NAME;
    }

    public String getCR_DR_TYPE() {
        return this.CR_DR_TYPE;
    }

    public void setCR_DR_TYPE(String CR_DR_TYPE) {
        this.CR_DR_TYPE = CR_DR_TYPE;
    }

    public String getBIND_BANK_CODE() {
        return this.BIND_BANK_CODE;
    }

    public void setBIND_BANK_CODE(String BIND_BANK_CODE) {
        this.BIND_BANK_CODE = BIND_BANK_CODE;
    }

    public String getBIND_BANK_NAME() {
        return this.BIND_BANK_NAME;
    }

    public void setBIND_BANK_NAME(String BIND_BANK_NAME) {
        this.BIND_BANK_NAME = BIND_BANK_NAME;
    }

    public String getBIND_BANK_ACCTNO() {
        return this.BIND_BANK_ACCTNO;
    }

    public void setBIND_BANK_ACCTNO(String BIND_BANK_ACCTNO) {
        this.BIND_BANK_ACCTNO = BIND_BANK_ACCTNO;
    }
}
