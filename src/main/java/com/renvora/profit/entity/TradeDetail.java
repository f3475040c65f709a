/*
 * One trade line stored as strings. AMOUNT and FEE are converted to two-decimal text, and the
 * other getters return values raw. ID has a getter but no setter, so nothing in this class assigns
 * it.
 */
package com.renvora.profit.entity;

import com.elrinex.mpos.tools.AppLogger;
import java.util.Locale;

public class TradeDetail {
	private String ID, TYPE, TIME, ORDERID, AMOUNT, AMOUNT_BAL, FEE, TYPEMSG;

	public void setFEE(String fEE) {
		FEE = fEE;
	}

	/**
	 * A null FEE makes Integer.valueOf throw, which is caught and logged before "0.00" is
	 * returned. Negative values keep their sign, so "-150" becomes "-1.50".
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

	public void setTYPEMSG(String tYPEMSG) {
		TYPEMSG = tYPEMSG;
	}

	public String getTYPEMSG() {
		return TYPEMSG;
	}

	public String getID() {
		return ID;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getTYPE() {
		return TYPE;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getORDERID() {
		return ORDERID;
	}

	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}

	/**
	 * Uses the same conversion as getFEE, so "100000" becomes "1000.00" and unparsable text
	 * becomes "0.00".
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

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public String getAMOUNT_BAL() {
		return AMOUNT_BAL;
	}

	public void setAMOUNT_BAL(String aMOUNT_BAL) {
		AMOUNT_BAL = aMOUNT_BAL;
	}

}
