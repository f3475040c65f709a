/*
 * Serializable holder for one bank card record. It keeps card number, bank and account name, type,
 * status, binding and phone data, expiry and CCV2, merchant numbers, timestamps and flags. It also
 * carries RET_CODE and RET_MSG result fields in the same object. Every field is a String with a
 * plain getter and setter and no validation or conversion, so callers must parse any numeric, date
 * or flag values themselves. Being Serializable lets a whole record travel through Intent extras
 * or a Bundle.
 */
package com.renvora.my.bankcard;

import java.io.Serializable;

public class BankcardBean implements Serializable {
	/**
	 * Each field starts as an empty string, so the getters of a fresh object return "" rather than
	 * null; a getter returns null only after its setter was called with null.
	 */
	private String AUTHCARD_ID = "";
	private String CARDNO = "";
	private String BANKNAME = "";
	private String BANKACCNAME = "";
	private String CARD_TYPE = "";
	private String STATUS = "";
	private String BANKCODE = "";
	private String CARDFLAG = "";
	private String BIND_ID = "";
	private String PHONE_NO = "";
	private String C_TIME = "";
	private String U_TIME = "";
	private String IS_DEFAULT = "";
	/**
	 * EXPIRED and the CCV2 field below hold card expiry and security data as plain strings, and
	 * they are written out with the rest when the object is serialized.
	 */
	private String EXPIRED = "";
	/**
	 * merchNo and MERCH_NO are separate fields with separate accessors, so setting one leaves the
	 * other unchanged.
	 */
	private String merchNo = "";
	private String BUSI_TYPE = "";
	/**
	 * RET_CODE and RET_MSG sit beside the card fields, so one object can carry both a card and a
	 * result code and message.
	 */
	private String RET_CODE = "";
	private String USER_ID = "";
	private String RET_MSG = "";
	private String CCV2 = "";
	private String MERCH_NO = "";
	private String IS_ENABLED = "";
	public String getCARDFLAG() {
		return CARDFLAG;
	}
	/**
	 * Setters store the argument exactly as given, with no trimming, null check or format check.
	 */
	public void setCARDFLAG(String cARDFLAG) {
		CARDFLAG = cARDFLAG;
	}
    public String getAUTHCARD_ID() {
        return AUTHCARD_ID;
    }
    public void setAUTHCARD_ID(String aUTHCARD_ID) {
        AUTHCARD_ID = aUTHCARD_ID;
    }
    public String getCARDNO() {
        return CARDNO;
    }
    public void setCARDNO(String cARDNO) {
        CARDNO = cARDNO;
    }
    public String getBANKNAME() {
        return BANKNAME;
    }
    public void setBANKNAME(String bANKNAME) {
        BANKNAME = bANKNAME;
    }
    public String getBANKACCNAME() {
        return BANKACCNAME;
    }
    public void setBANKACCNAME(String bANKACCNAME) {
        BANKACCNAME = bANKACCNAME;
    }
    public String getCARD_TYPE() {
        return CARD_TYPE;
    }
    public void setCARD_TYPE(String cARD_TYPE) {
        CARD_TYPE = cARD_TYPE;
    }
    public String getSTATUS() {
        return STATUS;
    }
    public void setSTATUS(String sTATUS) {
        STATUS = sTATUS;
    }
    public String getBANKCODE() {
        return BANKCODE;
    }
    public void setBANKCODE(String bANKCODE) {
        BANKCODE = bANKCODE;
    }
    public String getBIND_ID() {
        return BIND_ID;
    }
    public void setBIND_ID(String bIND_ID) {
        BIND_ID = bIND_ID;
    }
    public String getPHONE_NO() {
        return PHONE_NO;
    }
    public void setPHONE_NO(String pHONE_NO) {
        PHONE_NO = pHONE_NO;
    }
    public String getC_TIME() {
        return C_TIME;
    }
    public void setC_TIME(String c_TIME) {
        C_TIME = c_TIME;
    }
    public String getU_TIME() {
        return U_TIME;
    }
    public void setU_TIME(String u_TIME) {
        U_TIME = u_TIME;
    }
    public String getIS_DEFAULT() {
        return IS_DEFAULT;
    }
    public void setIS_DEFAULT(String iS_DEFAULT) {
        IS_DEFAULT = iS_DEFAULT;
    }
    public String getEXPIRED() {
        return EXPIRED;
    }
    public void setEXPIRED(String eXPIRED) {
        EXPIRED = eXPIRED;
    }
    public String getMerchNo() {
        return merchNo;
    }
    public void setMerchNo(String merchNo) {
        this.merchNo = merchNo;
    }
    public String getBUSI_TYPE() {
        return BUSI_TYPE;
    }
    public void setBUSI_TYPE(String bUSI_TYPE) {
        BUSI_TYPE = bUSI_TYPE;
    }
    public String getRET_CODE() {
        return RET_CODE;
    }
    public void setRET_CODE(String rET_CODE) {
        RET_CODE = rET_CODE;
    }
    public String getUSER_ID() {
        return USER_ID;
    }
    public void setUSER_ID(String uSER_ID) {
        USER_ID = uSER_ID;
    }
    public String getRET_MSG() {
        return RET_MSG;
    }
    public void setRET_MSG(String rET_MSG) {
        RET_MSG = rET_MSG;
    }
    public String getCCV2() {
        return CCV2;
    }
    public void setCCV2(String cCV2) {
        CCV2 = cCV2;
    }
    public String getMERCH_NO() {
        return MERCH_NO;
    }
    public void setMERCH_NO(String mERCH_NO) {
        MERCH_NO = mERCH_NO;
    }
    public String getIS_ENABLED() {
        return IS_ENABLED;
    }
    public void setIS_ENABLED(String iS_ENABLED) {
        IS_ENABLED = iS_ENABLED;
    }

}
