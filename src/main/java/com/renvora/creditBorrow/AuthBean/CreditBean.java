/*
 * Plain record for one bank card: bank name and code, card id, card number, card type, a card flag
 * and an insuer id. Each is a String that starts as "" and is stored and returned unchanged.
 */
package com.renvora.creditBorrow.AuthBean;

/**
 * Unlike most beans in this package it does not implement Serializable, so Java object
 * serialization of an instance throws NotSerializableException.
 */
public class CreditBean {
    //  "bankname": "招商银行",
    //        "bankcode": "CMB",
    //        "bankcardId": "1000",
    //        "cardFlag": "",
    //        "insuerId": "",
    //        "bankcardNo": "",
    //        "cardType": ""
    //CZB   建设银行  CCB  农业银行 ABC  招商银行 CMB 交通银行 COMM  工商银行 ICBC
    private String bankname = "";
    /**
     * bankcode holds a short bank code like those in the comment above, and bankname holds its
     * display name. The code is kept as a plain string and is not checked against that list.
     */
    private String bankcode = "";
    private String bankcardId = "";
    private String cardFlag = "";
    private String insuerId = "";
    private String bankcardNo = "";
    private String cardType = "";

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    public String getCardType() {
        return cardType;
    }

    public void setBankcardNo(String bankcardNo) {
        this.bankcardNo = bankcardNo;
    }

    public void setCardFlag(String cardFlag) {
        this.cardFlag = cardFlag;
    }

    public void setInsuerId(String insuerId) {
        this.insuerId = insuerId;
    }

    public String getBankcardNo() {
        return bankcardNo;
    }

    public String getCardFlag() {
        return cardFlag;
    }

    public String getInsuerId() {
        return insuerId;
    }

    public void setBankcardId(String bankcardId) {
        this.bankcardId = bankcardId;
    }

    public String getBankcardId() {
        return bankcardId;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getBankname() {
        return bankname;
    }

    public String getBankcode() {
        return bankcode;
    }

}
