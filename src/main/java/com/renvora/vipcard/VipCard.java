/*
 * Plain holder for one membership package record, with every value, including amounts and the
 * expiry time, kept as a String; the class neither parses nor checks them, so any conversion falls
 * to the caller.
 */
package com.renvora.vipcard;

public class VipCard {
	private String MON;
	private String AMOUNT;
	private String EXPIRE_TIME;
	private String PACKAGE_ID;
	private String ORIGIN_AMOUNT;

	public String getMON() {
		return MON;
	}

	public void setMON(String mON) {
		MON = mON;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public String getEXPIRE_TIME() {
		return EXPIRE_TIME;
	}

	public void setEXPIRE_TIME(String eXPIRE_TIME) {
		EXPIRE_TIME = eXPIRE_TIME;
	}

	public String getPACKAGE_ID() {
		return PACKAGE_ID;
	}

	public void setPACKAGE_ID(String pACKAGE_ID) {
		PACKAGE_ID = pACKAGE_ID;
	}

	public void setORIGIN_AMOUNT(String ORIGIN_AMOUNT) {
		this.ORIGIN_AMOUNT = ORIGIN_AMOUNT;
	}

	public String getORIGIN_AMOUNT() {
		return ORIGIN_AMOUNT;
	}
}
