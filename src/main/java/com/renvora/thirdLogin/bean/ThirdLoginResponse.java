/*
 * Extends the base login reply with BIND_STATUS, ACCESS_TOKEN and THIRD_APP_ACCOUNT. These are
 * parcelled after the base block, so the base fields stay at the front of the stream.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdLoginResponse extends BaseLoginResponse implements Parcelable {
    private String BIND_STATUS;
    private String ACCESS_TOKEN;
    private String THIRD_APP_ACCOUNT;

    /**
     * super(in) consumes the base block first; the three reads then match the three writes that
     * follow super.writeToParcel.
     */
    protected ThirdLoginResponse(Parcel in) {
        super(in);
        BIND_STATUS = in.readString();
        ACCESS_TOKEN = in.readString();
        THIRD_APP_ACCOUNT = in.readString();
    }

    /**
     * Declared with its own type, so createFromParcel and newArray give ThirdLoginResponse without
     * a cast.
     */
    public static final Creator<ThirdLoginResponse> CREATOR = new Creator<ThirdLoginResponse>() {
        @Override
        public ThirdLoginResponse createFromParcel(Parcel in) {
            return new ThirdLoginResponse(in);
        }

        @Override
        public ThirdLoginResponse[] newArray(int size) {
            return new ThirdLoginResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(BIND_STATUS);
        dest.writeString(ACCESS_TOKEN);
        dest.writeString(THIRD_APP_ACCOUNT);
    }

    public String getBIND_STATUS() {
        return BIND_STATUS;
    }

    public void setBIND_STATUS(String BIND_STATUS) {
        this.BIND_STATUS = BIND_STATUS;
    }

    public String getACCESS_TOKEN() {
        return ACCESS_TOKEN;
    }

    public void setACCESS_TOKEN(String ACCESS_TOKEN) {
        this.ACCESS_TOKEN = ACCESS_TOKEN;
    }

    public String getTHIRD_APP_ACCOUNT() {
        return THIRD_APP_ACCOUNT;
    }

    public void setTHIRD_APP_ACCOUNT(String THIRD_APP_ACCOUNT) {
        this.THIRD_APP_ACCOUNT = THIRD_APP_ACCOUNT;
    }

    /**
     * Returns 0 because only strings and ints are written and none of them is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
