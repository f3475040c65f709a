/*
 * Holds one address as plain fields: ADDRESS_ID, the detail line, PHONE, ACCEPT_PERSON, and
 * PROVINCE, CITY and DISTRICT. Each field has its own getter and setter with no checks, so null
 * strings and an id of 0 pass through unchanged. Because the class implements Serializable, an
 * instance can be written out as one object, for example into a Bundle or an Intent extra.
 */
package com.renvora.address.bean;

import java.io.Serializable;

public class Address implements Serializable{
    private int ADDRESS_ID;
    private String ADDRESS_DETAIL;
    private String PHONE;
    private String ACCEPT_PERSON;
    private String PROVINCE;
    private String CITY;
    private String DISTRICT;

    public int getADDRESS_ID() {
        return ADDRESS_ID;
    }

    public String getADDRESS_DETAIL() {
        return ADDRESS_DETAIL;
    }

    public String getPHONE() {
        return PHONE;
    }

    public String getACCEPT_PERSON() {
        return ACCEPT_PERSON;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public String getCITY() {
        return CITY;
    }

    public String getDISTRICT() {
        return DISTRICT;
    }

    public void setADDRESS_ID(int ADDRESS_ID) {
        this.ADDRESS_ID = ADDRESS_ID;
    }

    public void setADDRESS_DETAIL(String ADDRESS_DETAIL) {
        this.ADDRESS_DETAIL = ADDRESS_DETAIL;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public void setACCEPT_PERSON(String ACCEPT_PERSON) {
        this.ACCEPT_PERSON = ACCEPT_PERSON;
    }

    public void setPROVINCE(String PROVINCE) {
        this.PROVINCE = PROVINCE;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public void setDISTRICT(String DISTRICT) {
        this.DISTRICT = DISTRICT;
    }
}
