/*
 * Plain data holder pairing two int values, ID and v, with two text values, P and INPRICE, each
 * read and written only through its own getter and setter.
 */
package com.renvora.chargeFlow.bean;

public class FlowChargeAmount {

    private int ID;
    private int v;

    private String P;

    private String INPRICE;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getP() {
        return P;
    }

    public void setP(String P) {
        this.P = P;
    }

    public String getINPRICE() {
        return INPRICE;
    }

    public void setINPRICE(String INPRICE) {
        this.INPRICE = INPRICE;
    }
}
