/*
 * Serializable record of twelve string fields with plain accessors, held by DetailBean through
 * setInsurance. Amount-like fields such as TRANSAMOUNT, FEE and REPAYAMOUNT are returned exactly
 * as stored, with none of the two-decimal formatting DetailBean applies.
 */
package com.renvora.profit.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping fields changes it, and bytes serialized before the change then fail to read.
 */
public class InsuranceDetail implements Serializable {
	/**
	 * All fields start null, unlike DetailBean's empty-string defaults, so callers must check for
	 * null.
	 */
	private String ORDERID;
	private String CUSTOMERNAME;
	private String CUSTOMERID;
	private String TRANSAMOUNT;
	private String CONFIGID;
	private String FEE;
	private String REPAYAMOUNT;
	private String STATUS;
	private String STATUSDETAIL;
	private String CTIME;
	private String UTIME;
	private String PHONE;

	public String getORDERID() {
		return ORDERID;
	}

	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}

	public String getCUSTOMERNAME() {
		return CUSTOMERNAME;
	}

	public void setCUSTOMERNAME(String cUSTOMERNAME) {
		CUSTOMERNAME = cUSTOMERNAME;
	}

	public String getCUSTOMERID() {
		return CUSTOMERID;
	}

	public void setCUSTOMERID(String cUSTOMERID) {
		CUSTOMERID = cUSTOMERID;
	}

	public String getTRANSAMOUNT() {
		return TRANSAMOUNT;
	}

	public void setTRANSAMOUNT(String tRANSAMOUNT) {
		TRANSAMOUNT = tRANSAMOUNT;
	}

	public String getCONFIGID() {
		return CONFIGID;
	}

	public void setCONFIGID(String cONFIGID) {
		CONFIGID = cONFIGID;
	}

	/**
	 * Returns FEE raw, with no division by 100.
	 */
	public String getFEE() {
		return FEE;
	}

	public void setFEE(String fEE) {
		FEE = fEE;
	}

	public String getREPAYAMOUNT() {
		return REPAYAMOUNT;
	}

	public void setREPAYAMOUNT(String rEPAYAMOUNT) {
		REPAYAMOUNT = rEPAYAMOUNT;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getSTATUSDETAIL() {
		return STATUSDETAIL;
	}

	public void setSTATUSDETAIL(String sTATUSDETAIL) {
		STATUSDETAIL = sTATUSDETAIL;
	}

	public String getCTIME() {
		return CTIME;
	}

	public void setCTIME(String cTIME) {
		CTIME = cTIME;
	}

	public String getUTIME() {
		return UTIME;
	}

	public void setUTIME(String uTIME) {
		UTIME = uTIME;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

}
