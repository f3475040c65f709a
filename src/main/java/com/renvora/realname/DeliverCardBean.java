/*
 * Holds the user's name, ID number, card number and card type as plain strings with getters and
 * setters. Being Serializable, it can travel in an Intent extra. The field names are the property
 * names a serializer of this class would see.
 */
package com.renvora.realname;

import java.io.Serializable;

/**
 * The user's name, ID number and settlement card, carried between the real-name screens in the
 * "DeliverCardBean" extra.
 */
public class DeliverCardBean implements Serializable {

    private String USERNAME;
    private String IDNUMBER;
    private String card_no;
    private String cardtype;

    public String getUSERNAME() {
        return USERNAME;
    }

    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }

    public String getIDNUMBER() {
        return IDNUMBER;
    }

    public void setIDNUMBER(String IDNUMBER) {
        this.IDNUMBER = IDNUMBER;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }
}
