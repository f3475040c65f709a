/*
 * Carries the values for an account-binding request and makes them Parcelable so they can be
 * passed between Android components. Callers build an instance with the public no-argument
 * constructor and fill it through the setters. On the receiving side, CREATOR and the Parcel
 * constructor rebuild the field values. writeToParcel and the Parcel constructor both list the
 * sixteen string fields in declaration order, and that shared order is the only thing that ties a
 * written value to its field.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Does not extend BaseLoginResponse, so its parcel stream holds only the fields declared here.
 */
public class BindAccountRequest implements Parcelable {
    /**
     * Every field is a String, so all of them go through writeString and readString, and any field
     * never set is null after unparcelling.
     */
    private String THIRD_APP_TYPE;
    private String THIRD_APP_ID;
    private String THIRD_APP_ACCOUNT;
    private String BIND_TYPE;
    private String CERT_NO;
    private String CERT_NAME;
    private String USERMP;
    private String USERPWD;
    private String FOURTH_APP_TYPE;
    private String FOURTH_APP_ID;
    private String FOURTH_CODE;
    private String ACCESS_TOKEN;
    private String PRODUCE;
    private String CUSTOMER_ID;
    private String CARDNO;
    private String BANK_PHONE;

    /**
     * Reads the sixteen strings in declaration order, mirroring writeToParcel. Adding a field
     * means one read here and one write there at the same position; otherwise every later value
     * lands in the wrong field.
     */
    protected BindAccountRequest(Parcel in) {
        THIRD_APP_TYPE = in.readString();
        THIRD_APP_ID = in.readString();
        THIRD_APP_ACCOUNT = in.readString();
        BIND_TYPE = in.readString();
        CERT_NO = in.readString();
        CERT_NAME = in.readString();
        USERMP = in.readString();
        USERPWD = in.readString();
        FOURTH_APP_TYPE = in.readString();
        FOURTH_APP_ID = in.readString();
        FOURTH_CODE = in.readString();
        ACCESS_TOKEN = in.readString();
        PRODUCE = in.readString();
        CUSTOMER_ID = in.readString();
        CARDNO = in.readString();
        BANK_PHONE = in.readString();
    }

    /**
     * Android calls createFromParcel when unparcelling this type, and it hands the Parcel straight
     * to the protected constructor.
     */
    public static final Creator<BindAccountRequest> CREATOR = new Creator<BindAccountRequest>() {
        @Override
        public BindAccountRequest createFromParcel(Parcel in) {
            return new BindAccountRequest(in);
        }

        // Allocates an array of nulls of the given length for Parcel's typed-array reads.
        @Override
        public BindAccountRequest[] newArray(int size) {
            return new BindAccountRequest[size];
        }
    };

    /**
     * Returns 0 because only strings are written and none of them is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(THIRD_APP_TYPE);
        dest.writeString(THIRD_APP_ID);
        dest.writeString(THIRD_APP_ACCOUNT);
        dest.writeString(BIND_TYPE);
        dest.writeString(CERT_NO);
        dest.writeString(CERT_NAME);
        dest.writeString(USERMP);
        dest.writeString(USERPWD);
        dest.writeString(FOURTH_APP_TYPE);
        dest.writeString(FOURTH_APP_ID);
        dest.writeString(FOURTH_CODE);
        dest.writeString(ACCESS_TOKEN);
        dest.writeString(PRODUCE);
        dest.writeString(CUSTOMER_ID);
        dest.writeString(CARDNO);
        dest.writeString(BANK_PHONE);
    }

    /**
     * Used for building a request field by field; every field stays null until its setter is
     * called.
     */
    public BindAccountRequest() {
    }

    /**
     * The accessors store and return values as given, without checks.
     */
    public String getTHIRD_APP_TYPE() {
        return THIRD_APP_TYPE;
    }

    public void setTHIRD_APP_TYPE(String THIRD_APP_TYPE) {
        this.THIRD_APP_TYPE = THIRD_APP_TYPE;
    }

    public String getTHIRD_APP_ID() {
        return THIRD_APP_ID;
    }

    public void setTHIRD_APP_ID(String THIRD_APP_ID) {
        this.THIRD_APP_ID = THIRD_APP_ID;
    }

    public String getTHIRD_APP_ACCOUNT() {
        return THIRD_APP_ACCOUNT;
    }

    public void setTHIRD_APP_ACCOUNT(String THIRD_APP_ACCOUNT) {
        this.THIRD_APP_ACCOUNT = THIRD_APP_ACCOUNT;
    }

    public String getBIND_TYPE() {
        return BIND_TYPE;
    }

    public void setBIND_TYPE(String BIND_TYPE) {
        this.BIND_TYPE = BIND_TYPE;
    }

    public String getCERT_NO() {
        return CERT_NO;
    }

    public void setCERT_NO(String CERT_NO) {
        this.CERT_NO = CERT_NO;
    }

    public String getCERT_NAME() {
        return CERT_NAME;
    }

    public void setCERT_NAME(String CERT_NAME) {
        this.CERT_NAME = CERT_NAME;
    }

    public String getUSERMP() {
        return USERMP;
    }

    public void setUSERMP(String USERMP) {
        this.USERMP = USERMP;
    }

    public String getUSERPWD() {
        return USERPWD;
    }

    public void setUSERPWD(String USERPWD) {
        this.USERPWD = USERPWD;
    }

    public String getFOURTH_APP_TYPE() {
        return FOURTH_APP_TYPE;
    }

    public void setFOURTH_APP_TYPE(String FOURTH_APP_TYPE) {
        this.FOURTH_APP_TYPE = FOURTH_APP_TYPE;
    }

    public String getFOURTH_APP_ID() {
        return FOURTH_APP_ID;
    }

    public void setFOURTH_APP_ID(String FOURTH_APP_ID) {
        this.FOURTH_APP_ID = FOURTH_APP_ID;
    }

    public String getFOURTH_CODE() {
        return FOURTH_CODE;
    }

    public void setFOURTH_CODE(String FOURTH_CODE) {
        this.FOURTH_CODE = FOURTH_CODE;
    }

    public String getACCESS_TOKEN() {
        return ACCESS_TOKEN;
    }

    public void setACCESS_TOKEN(String ACCESS_TOKEN) {
        this.ACCESS_TOKEN = ACCESS_TOKEN;
    }

    public String getPRODUCE() {
        return PRODUCE;
    }

    public void setPRODUCE(String PRODUCE) {
        this.PRODUCE = PRODUCE;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
    }

    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }

    public String getBANK_PHONE() {
        return BANK_PHONE;
    }

    public void setBANK_PHONE(String BANK_PHONE) {
        this.BANK_PHONE = BANK_PHONE;
    }
}
