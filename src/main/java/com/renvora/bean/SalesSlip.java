/*
 * Holds the fields of one card-payment slip as strings, with matching getters and setters: result
 * code and message, terminal and merchant numbers, merchant name, card number and issuer, amount,
 * transaction time, signature image and order ID. No value is parsed or checked, so the amount
 * keeps whatever text it was given. Every field is null until set.
 */
package com.renvora.bean;

public class SalesSlip {
    /**
     * RET_CODE and RET_MSG sit alongside the slip data; this class does not interpret them.
     */
    private String RET_CODE;
    private String TERM_NO;
    private String CARD_NO;
    private String AMOUNT;
    private String MERCH_NO;
    private String RET_MSG;
    private String MERCH_NAME;
    private String CARD_ISSUER;
    private String TRANS_TIME;
    /**
     * Kept as a string like every other field; how it is encoded is up to whoever fills and reads
     * it.
     */
    private String SIGN_PIC;
    private String ORDER_ID;

    public String getCARD_NO() {
        return CARD_NO;
    }

    public void setCARD_NO(String cARD_NO) {
        CARD_NO = cARD_NO;
    }

    public String getSIGN_PIC() {
        return SIGN_PIC;
    }

    public void setSIGN_PIC(String sIGN_PIC) {
        SIGN_PIC = sIGN_PIC;
    }

    public String getRET_CODE() {
        return RET_CODE;
    }

    public void setRET_CODE(String rET_CODE) {
        RET_CODE = rET_CODE;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String aMOUNT) {
        AMOUNT = aMOUNT;
    }

    public String getTERM_NO() {
        return TERM_NO;
    }

    public void setTERM_NO(String tERM_NO) {
        TERM_NO = tERM_NO;
    }

    public String getMERCH_NO() {
        return MERCH_NO;
    }

    public void setMERCH_NO(String mERCH_NO) {
        MERCH_NO = mERCH_NO;
    }

    public String getRET_MSG() {
        return RET_MSG;
    }

    public void setRET_MSG(String rET_MSG) {
        RET_MSG = rET_MSG;
    }

    public String getMERCH_NAME() {
        return MERCH_NAME;
    }

    public void setMERCH_NAME(String mERCH_NAME) {
        MERCH_NAME = mERCH_NAME;
    }

    public String getCARD_ISSUER() {
        return CARD_ISSUER;
    }

    public void setCARD_ISSUER(String cARD_ISSUER) {
        CARD_ISSUER = cARD_ISSUER;
    }

    public String getTRANS_TIME() {
        return TRANS_TIME;
    }

    public void setTRANS_TIME(String tRANS_TIME) {
        TRANS_TIME = tRANS_TIME;
    }

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String oRDER_ID) {
        ORDER_ID = oRDER_ID;
    }

}
