/*
 * Holds one detail record as string fields that start as empty strings, plus an optional
 * InsuranceDetail. The AMOUNT and FEE getters convert integer text into two-decimal strings by
 * dividing by 100, and every other getter returns its stored value as is.
 */
package com.renvora.profit.entity;

import com.elrinex.mpos.tools.AppLogger;
import java.util.Locale;

public class DetailBean {
	/**
	 * Every string field starts as "" rather than null, so the plain getters return "" until a
	 * setter runs.
	 */
	private String TIME = "";
	private String CARDNO = "";
	private String AMOUNT_BAL = "";
	private String ORDER = "";
	private String BANKNAME = "";
	private String AMOUNT = "";
	private String STATUS = "";
	private String FEE = "";
	private String RETYPE = "";
	private String SUB_TYPE_MSG = "";

	public String getRETYPE() {
		return RETYPE;
	}

	public void setRETYPE(String rETYPE) {
		RETYPE = rETYPE;
	}

	/**
	 * Stays null until setInsurance is called; its accessors are named getInsurance and
	 * setInsurance, not after the field.
	 */
	private InsuranceDetail INSURANCEORDER;

	public String getTIME() {
		return TIME;
	}

	public String getCARDNO() {
		return CARDNO;
	}

	public String getAMOUNT_BAL() {
		return AMOUNT_BAL;
	}

	public String getORDER() {
		return ORDER;
	}

	public String getBANKNAME() {
		return BANKNAME;
	}

	/**
	 * Parses AMOUNT as an int and divides it by 100.0. Locale.US keeps a dot as the decimal
	 * separator, so "12345" gives "123.45". Empty text, decimal text such as "1.5" and values
	 * beyond int range all throw, are logged, and yield "0.00".
	 */
	public String getAMOUNT() {
		try {
			int number = Integer.valueOf(AMOUNT);
			return String.format(Locale.US, "%.02f", number / 100.0);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
			return "0.00";
		}
	}

	public String getSTATUS() {
		return STATUS;
	}

	/**
	 * Applies the same conversion as getAMOUNT to FEE, so "5" becomes "0.05" and unparsable text
	 * becomes "0.00".
	 */
	public String getFEE() {
		try {
			int number = Integer.valueOf(FEE);
			return String.format(Locale.US, "%.02f", number / 100.0);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
			return "0.00";
		}
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}

	public void setAMOUNT_BAL(String aMOUNT_BAL) {
		AMOUNT_BAL = aMOUNT_BAL;
	}

	public void setORDER(String oRDER) {
		ORDER = oRDER;
	}

	public void setBANKNAME(String bANKNAME) {
		BANKNAME = bANKNAME;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public void setFEE(String fEE) {
		FEE = fEE;
	}

	public InsuranceDetail getInsurance() {
		return INSURANCEORDER;
	}

	public void setInsurance(InsuranceDetail bEAN) {
		INSURANCEORDER = bEAN;
	}

	public String getSUB_TYPE_MSG() {
		return SUB_TYPE_MSG;
	}

	public void setSUB_TYPE_MSG(String sUB_TYPE_MSG) {
		SUB_TYPE_MSG = sUB_TYPE_MSG;
	}

}
