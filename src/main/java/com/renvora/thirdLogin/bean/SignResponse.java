/*
 * Adds DATA, SIGN and SIGN_METHOD to the base login reply and parcels them after the base block,
 * read and written in the same order on both sides.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SignResponse extends BaseLoginResponse implements Parcelable {
    private String DATA;
    private String SIGN;
    private String SIGN_METHOD;

    /**
     * super(in) runs first so the base fields are consumed before DATA, SIGN and SIGN_METHOD.
     */
    protected SignResponse(Parcel in) {
        super(in);
        DATA = in.readString();
        SIGN = in.readString();
        SIGN_METHOD = in.readString();
    }

    public static final Creator<SignResponse> CREATOR = new Creator<SignResponse>() {
        @Override
        public SignResponse createFromParcel(Parcel in) {
            return new SignResponse(in);
        }

        @Override
        public SignResponse[] newArray(int size) {
            return new SignResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base block first, to match the constructor's super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(DATA);
        dest.writeString(SIGN);
        dest.writeString(SIGN_METHOD);
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getSIGN() {
        return SIGN;
    }

    public void setSIGN(String SIGN) {
        this.SIGN = SIGN;
    }

    public String getSIGN_METHOD() {
        return SIGN_METHOD;
    }

    public void setSIGN_METHOD(String SIGN_METHOD) {
        this.SIGN_METHOD = SIGN_METHOD;
    }

    /**
     * Returns 0, as in the base class, because nothing written is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
