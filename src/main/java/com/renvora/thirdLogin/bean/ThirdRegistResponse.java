package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the registration with ID data: the login fields plus the kind of the settlement card
 * (CARDTYPE) and whether it is supported ("0" means not).
 */
public class ThirdRegistResponse extends BaseLoginResponse implements Parcelable {
    private String CARDTYPE;
    private String SUPPORT;

    /**
     * Base fields are read first, then CARDTYPE and SUPPORT, matching writeToParcel.
     */
    protected ThirdRegistResponse(Parcel in) {
        super(in);
        CARDTYPE = in.readString();
        SUPPORT = in.readString();
    }

    public static final Creator<ThirdRegistResponse> CREATOR = new Creator<ThirdRegistResponse>() {
        @Override
        public ThirdRegistResponse createFromParcel(Parcel in) {
            return new ThirdRegistResponse(in);
        }

        @Override
        public ThirdRegistResponse[] newArray(int size) {
            return new ThirdRegistResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(CARDTYPE);
        dest.writeString(SUPPORT);
    }

    public String getCARDTYPE() {
        return CARDTYPE;
    }

    public String getSUPPORT() {
        return SUPPORT;
    }
}
