/*
 * Holds seven string values for a request and makes them Parcelable. Callers create it with the
 * public no-argument constructor and fill it through the setters. CREATOR and the Parcel
 * constructor rebuild it on the receiving side, reading the fields in the order writeToParcel
 * writes them, which is also their declaration order. It stands alone rather than extending
 * BaseLoginResponse, so its stream holds only these seven values.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdLoginRequest implements Parcelable {
    private String TYPE;
    private String THIRD_APP_TYPE;
    private String THIRD_APP_ID;
    private String CODE;
    private String CUSTOMER_ID;
    private String ACCESS_TOKEN;
    private String PRODUCE;

    /**
     * Reads TYPE through PRODUCE in the same sequence used by writeToParcel at the end of the
     * class; the two lists must change together.
     */
    protected ThirdLoginRequest(Parcel in) {
        TYPE = in.readString();
        THIRD_APP_TYPE = in.readString();
        THIRD_APP_ID = in.readString();
        CODE = in.readString();
        CUSTOMER_ID = in.readString();
        ACCESS_TOKEN = in.readString();
        PRODUCE = in.readString();
    }

    public static final Creator<ThirdLoginRequest> CREATOR = new Creator<ThirdLoginRequest>() {
        @Override
        public ThirdLoginRequest createFromParcel(Parcel in) {
            return new ThirdLoginRequest(in);
        }

        @Override
        public ThirdLoginRequest[] newArray(int size) {
            return new ThirdLoginRequest[size];
        }
    };

    /**
     * Every field is null until set; a null field still parcels and comes back as null.
     */
    public ThirdLoginRequest() {
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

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

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order and must stay in step with the Parcel constructor above; flags
     * is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TYPE);
        dest.writeString(THIRD_APP_TYPE);
        dest.writeString(THIRD_APP_ID);
        dest.writeString(CODE);
        dest.writeString(CUSTOMER_ID);
        dest.writeString(ACCESS_TOKEN);
        dest.writeString(PRODUCE);
    }
}
