/*
 * Holds a login-style reply as strings plus two ints, and lets an instance travel between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel form a pair: the
 * constructor reads values back in exactly the sequence writeToParcel wrote them, and CREATOR is
 * the entry point Android uses to reach that constructor. Subclasses extend both halves by reading
 * and writing their own fields after the ones handled here, so this base block always sits at the
 * front of the stream. The getters and setters only read and replace fields, with no checks or
 * conversions.
 */
package com.renvora.thirdLogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only a protected Parcel constructor is declared, so no default constructor exists; instances
 * come through CREATOR, from subclasses, or from code in this package.
 */
public class BaseLoginResponse implements Parcelable {
    /**
     * Declaration order does not set the parcel layout; the sequence in writeToParcel and the
     * Parcel constructor does. There msg comes second, and CERT_NO, CERT_NAME and CARD_NO appear
     * in the reverse of their order here.
     */
    private String SYSTEM;
    private String VERID;
    private String POSSN;
    private String LEVELNAME;
    private String USER_STATUS;
    private String ISQUICK;
    private String REALNAME;
    private String IS_EBANK_WHITE;
    private String VERREMARK;
    private String CARD_STATUS;
    private String URL;
    private String UPTTIME;
    private String TERMNO;
    private String MERNO;
    /**
     * SIZE and LEVEL are the only int fields; they travel through writeInt and readInt, so a value
     * that was never set arrives as 0 rather than null.
     */
    private int SIZE;
    private int LEVEL;
    private String FORCEUPT;
    private String HASPWD;
    private String IS_OPEN_EBANK;
    private String USERIMG;
    private String INVITECODE;
    private String EMAIL;
    private String NICKNAME;
    private String CUSTOMER_ID;
    private String IS_THIRDAPP_REG;
    private String CARD_NO;
    private String CERT_NAME;
    private String CERT_NO;
    private String msg;

    /**
     * Reads each field in the same sequence writeToParcel writes them. Parcel values carry no
     * names, so swapping two readString calls silently puts one field's value into another, and
     * moving a read across the two readInt calls shifts every later value. A null written with
     * writeString comes back as null.
     */
    protected BaseLoginResponse(Parcel in) {
        SYSTEM = in.readString();
        msg = in.readString();
        VERID = in.readString();
        POSSN = in.readString();
        LEVELNAME = in.readString();
        USER_STATUS = in.readString();
        ISQUICK = in.readString();
        REALNAME = in.readString();
        IS_EBANK_WHITE = in.readString();
        VERREMARK = in.readString();
        CARD_STATUS = in.readString();
        URL = in.readString();
        UPTTIME = in.readString();
        TERMNO = in.readString();
        MERNO = in.readString();
        // The two ints sit between MERNO and FORCEUPT in the stream and must be read with readInt
        // at exactly this point to stay aligned with the write side.
        SIZE = in.readInt();
        LEVEL = in.readInt();
        FORCEUPT = in.readString();
        HASPWD = in.readString();
        IS_OPEN_EBANK = in.readString();
        USERIMG = in.readString();
        INVITECODE = in.readString();
        EMAIL = in.readString();
        NICKNAME = in.readString();
        CUSTOMER_ID = in.readString();
        IS_THIRDAPP_REG = in.readString();
        // Read as CERT_NO, CERT_NAME, CARD_NO, the reverse of their declaration, to match
        // writeToParcel.
        CERT_NO = in.readString();
        CERT_NAME = in.readString();
        CARD_NO = in.readString();
    }

    /**
     * Android looks this static field up when unparcelling, and createFromParcel only delegates to
     * the Parcel constructor. Each subclass in this package declares its own CREATOR, which hides
     * this one for that subclass's type.
     */
    public static final Creator<BaseLoginResponse> CREATOR = new Creator<BaseLoginResponse>() {
        @Override
        public BaseLoginResponse createFromParcel(Parcel in) {
            return new BaseLoginResponse(in);
        }

        // Returns an array of nulls of the requested length, which Parcel fills when reading typed
        // arrays.
        @Override
        public BaseLoginResponse[] newArray(int size) {
            return new BaseLoginResponse[size];
        }
    };

    /**
     * 0 means none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base block. Subclasses call this first and then append their own fields, so any
     * field added here must also be read at the same spot in the constructor, before the subclass
     * reads begin.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SYSTEM);
        dest.writeString(msg);
        dest.writeString(VERID);
        dest.writeString(POSSN);
        dest.writeString(LEVELNAME);
        dest.writeString(USER_STATUS);
        dest.writeString(ISQUICK);
        dest.writeString(REALNAME);
        dest.writeString(IS_EBANK_WHITE);
        dest.writeString(VERREMARK);
        dest.writeString(CARD_STATUS);
        dest.writeString(URL);
        dest.writeString(UPTTIME);
        dest.writeString(TERMNO);
        dest.writeString(MERNO);
        dest.writeInt(SIZE);
        dest.writeInt(LEVEL);
        dest.writeString(FORCEUPT);
        dest.writeString(HASPWD);
        dest.writeString(IS_OPEN_EBANK);
        dest.writeString(USERIMG);
        dest.writeString(INVITECODE);
        dest.writeString(EMAIL);
        dest.writeString(NICKNAME);
        dest.writeString(CUSTOMER_ID);
        dest.writeString(IS_THIRDAPP_REG);
        dest.writeString(CERT_NO);
        dest.writeString(CERT_NAME);
        dest.writeString(CARD_NO);
    }

    /**
     * The accessors below return or replace a field as given, without validation.
     */
    public String getSYSTEM() {
        return SYSTEM;
    }

    public void setSYSTEM(String SYSTEM) {
        this.SYSTEM = SYSTEM;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVERID() {
        return VERID;
    }

    public void setVERID(String VERID) {
        this.VERID = VERID;
    }

    public String getPOSSN() {
        return POSSN;
    }

    public void setPOSSN(String POSSN) {
        this.POSSN = POSSN;
    }

    public String getLEVELNAME() {
        return LEVELNAME;
    }

    public void setLEVELNAME(String LEVELNAME) {
        this.LEVELNAME = LEVELNAME;
    }

    public String getUSER_STATUS() {
        return USER_STATUS;
    }

    public void setUSER_STATUS(String USER_STATUS) {
        this.USER_STATUS = USER_STATUS;
    }

    public String getISQUICK() {
        return ISQUICK;
    }

    public void setISQUICK(String ISQUICK) {
        this.ISQUICK = ISQUICK;
    }

    public String getREALNAME() {
        return REALNAME;
    }

    public void setREALNAME(String REALNAME) {
        this.REALNAME = REALNAME;
    }

    public String getIS_EBANK_WHITE() {
        return IS_EBANK_WHITE;
    }

    public void setIS_EBANK_WHITE(String IS_EBANK_WHITE) {
        this.IS_EBANK_WHITE = IS_EBANK_WHITE;
    }

    public String getVERREMARK() {
        return VERREMARK;
    }

    public void setVERREMARK(String VERREMARK) {
        this.VERREMARK = VERREMARK;
    }

    public String getCARD_STATUS() {
        return CARD_STATUS;
    }

    public void setCARD_STATUS(String CARD_STATUS) {
        this.CARD_STATUS = CARD_STATUS;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUPTTIME() {
        return UPTTIME;
    }

    public void setUPTTIME(String UPTTIME) {
        this.UPTTIME = UPTTIME;
    }

    public String getTERMNO() {
        return TERMNO;
    }

    public void setTERMNO(String TERMNO) {
        this.TERMNO = TERMNO;
    }

    public String getMERNO() {
        return MERNO;
    }

    public void setMERNO(String MERNO) {
        this.MERNO = MERNO;
    }

    public int getSIZE() {
        return SIZE;
    }

    public void setSIZE(int SIZE) {
        this.SIZE = SIZE;
    }

    public int getLEVEL() {
        return LEVEL;
    }

    public void setLEVEL(int LEVEL) {
        this.LEVEL = LEVEL;
    }

    public String getFORCEUPT() {
        return FORCEUPT;
    }

    public void setFORCEUPT(String FORCEUPT) {
        this.FORCEUPT = FORCEUPT;
    }

    public String getHASPWD() {
        return HASPWD;
    }

    public void setHASPWD(String HASPWD) {
        this.HASPWD = HASPWD;
    }

    public String getIS_OPEN_EBANK() {
        return IS_OPEN_EBANK;
    }

    public void setIS_OPEN_EBANK(String IS_OPEN_EBANK) {
        this.IS_OPEN_EBANK = IS_OPEN_EBANK;
    }

    public String getUSERIMG() {
        return USERIMG;
    }

    public void setUSERIMG(String USERIMG) {
        this.USERIMG = USERIMG;
    }

    public String getINVITECODE() {
        return INVITECODE;
    }

    public void setINVITECODE(String INVITECODE) {
        this.INVITECODE = INVITECODE;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
    }

    public String getIS_THIRDAPP_REG() {
        return IS_THIRDAPP_REG;
    }

    public void setIS_THIRDAPP_REG(String IS_THIRDAPP_REG) {
        this.IS_THIRDAPP_REG = IS_THIRDAPP_REG;
    }

    public String getCARD_NO() {
        return CARD_NO;
    }

    public void setCARD_NO(String CARD_NO) {
        this.CARD_NO = CARD_NO;
    }

    public String getCERT_NAME() {
        return CERT_NAME;
    }

    public void setCERT_NAME(String CERT_NAME) {
        this.CERT_NAME = CERT_NAME;
    }

    public String getCERT_NO() {
        return CERT_NO;
    }

    public void setCERT_NO(String CERT_NO) {
        this.CERT_NO = CERT_NO;
    }
}
