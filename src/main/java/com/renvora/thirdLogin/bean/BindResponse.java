/*
 * Extends the base login reply with five more strings and keeps it Parcelable by appending them
 * after the base block. The Parcel constructor calls super(in) first so the base fields are
 * consumed before these five. writeToParcel calls super first for the same reason, so both sides
 * share one layout.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BindResponse extends BaseLoginResponse implements Parcelable {
    private String BIND_RESULT;
    private String FOURTH_APP_TYPE;
    private String ACCESS_TOKEN;
    private String ENABLE_UPGRADE;
    private String UPGRADE_MSG;

    /**
     * super(in) must stay first: the base fields are at the front of the stream, and reading these
     * five before it would take base values.
     */
    protected BindResponse(Parcel in) {
        super(in);
        BIND_RESULT = in.readString();
        FOURTH_APP_TYPE = in.readString();
        ACCESS_TOKEN = in.readString();
        ENABLE_UPGRADE = in.readString();
        UPGRADE_MSG = in.readString();
    }

    /**
     * The field is declared as Creator<BaseLoginResponse> while its methods return BindResponse. A
     * caller using it directly gets the base type and must cast to reach BIND_RESULT and the other
     * added fields.
     */
    public static final Creator<BaseLoginResponse> CREATOR = new Creator<BaseLoginResponse>() {
        @Override
        public BindResponse createFromParcel(Parcel in) {
            return new BindResponse(in);
        }

        @Override
        public BindResponse[] newArray(int size) {
            return new BindResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(BIND_RESULT);
        dest.writeString(FOURTH_APP_TYPE);
        dest.writeString(ACCESS_TOKEN);
        dest.writeString(ENABLE_UPGRADE);
        dest.writeString(UPGRADE_MSG);
    }

    public String getBIND_RESULT() {
        return BIND_RESULT;
    }

    public void setBIND_RESULT(String BIND_RESULT) {
        this.BIND_RESULT = BIND_RESULT;
    }

    public String getFOURTH_APP_TYPE() {
        return FOURTH_APP_TYPE;
    }

    public void setFOURTH_APP_TYPE(String FOURTH_APP_TYPE) {
        this.FOURTH_APP_TYPE = FOURTH_APP_TYPE;
    }

    public String getACCESS_TOKEN() {
        return ACCESS_TOKEN;
    }

    public void setACCESS_TOKEN(String ACCESS_TOKEN) {
        this.ACCESS_TOKEN = ACCESS_TOKEN;
    }

    public String getENABLE_UPGRADE() {
        return ENABLE_UPGRADE;
    }

    public void setENABLE_UPGRADE(String ENABLE_UPGRADE) {
        this.ENABLE_UPGRADE = ENABLE_UPGRADE;
    }

    public String getUPGRADE_MSG() {
        return UPGRADE_MSG;
    }

    public void setUPGRADE_MSG(String UPGRADE_MSG) {
        this.UPGRADE_MSG = UPGRADE_MSG;
    }
}
