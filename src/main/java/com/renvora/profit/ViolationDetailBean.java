/*
 * Holds one trade record that Gson fills from a trade-detail response, with every field defaulting
 * to an empty string. AMOUNT and FEE hold whole numbers of hundredths, and their getters return
 * them as two-decimal strings, falling back to "0.00" when parsing fails.
 */
package com.renvora.profit;

import com.elrinex.mpos.tools.AppLogger;

import java.io.Serializable;
import java.util.Locale;

public class ViolationDetailBean implements Serializable {
	
	/**
	 * These initial values stay in place for any key the JSON lacks.
	 */
	private String AMOUNT="";
	private String AMOUNT_BAL="";
	private String FEE="";
	private String ID="";
	private String ORDER="";
	private String ORDERID="";
	private String STATUS="";
	private String TIME="";
	private String TYPE="";
	private String TYPEMSG="";
	public void setID(String iD) {
		ID = iD;
	}
	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public void setTYPEMSG(String tYPEMSG) {
		TYPEMSG = tYPEMSG;
	}
	public String getAMOUNT_BAL() {
		return AMOUNT_BAL;
	}
	public String getID() {
		return ID;
	}
	public String getORDER() {
		return ORDER;
	}
	public String getORDERID() {
		return ORDERID;
	}
	public String getTIME() {
		return TIME;
	}
	public String getTYPE() {
		return TYPE;
	}
	public String getTYPEMSG() {
		return TYPEMSG;
	}
	
	public String getAMOUNT() {
		// Integer.valueOf rejects empty or decimal text such as "12.5", which lands in the catch;
		// "1250" gives 12.50 and "-5" gives -0.05.
		try {
			int i = Integer.valueOf(AMOUNT);
			double d = (i/100D);
			// Locale.US fixes the decimal separator as a dot.
			return String.format(Locale.US, "%.02f", d);
		} catch (Exception e) {
			AppLogger.d("数据转换错误"+e.toString());
			return "0.00";
		}
	}
	public String getSTATUS() {
		return STATUS;
	}
	
	public String getFEE() {
		try {
			int i = Integer.valueOf(FEE);
			double d = (i/100D);
			// Same scaling as getAMOUNT, but the default locale picks the decimal separator.
			return String.format("%.02f", d);
		} catch (Exception e) {
			AppLogger.d("数据转换错误"+e.toString());
			return "0.00";
		}
		
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	public void setAMOUNT_BAL(String aMOUNT_BAL) {
		AMOUNT_BAL = aMOUNT_BAL;
	}
	public void setORDER(String oRDER) {
		ORDER = oRDER;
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
	

}
