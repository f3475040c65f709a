package com.renvora.pay.bean;

/**
 * A bank card the user can pay with, parsed with Gson from the GETMYCARD reply.
 */
public class CardInfo {

    private String CARDNO;
    private String BANKNAME;
    private String BANKCODE;
    private String CARD_TYPE;
    private String BANK_ACC_NAME;
    private String IDENTCARD;

    public String getCARDNO() {
        return CARDNO;
    }

    public String getBANKNAME() {
        return BANKNAME;
    }

    public String getBANKCODE() {
        return BANKCODE;
    }

    public String getCARD_TYPE() {
        return CARD_TYPE;
    }

    public String getBANK_ACC_NAME() {
        return BANK_ACC_NAME;
    }

    public String getIDENTCARD() {
        return IDENTCARD;
    }
}
