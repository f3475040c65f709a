/*
 * Carries one trade's details as a Serializable bean with plain getters and setters and no logic.
 * Card number, amount, user name, user number and location start as empty strings, and AUDIT and
 * OCR start as "2". Order number, trade JSON, sign and phone number stay null until set, so code
 * reading those four must allow null.
 */
package com.renvora.businessdeal;

import java.io.Serializable;

/**
 * 用于存放交易信息
 * 
 * 
 */
public class DeliverBean implements Serializable {

	/**
	 * Reads false until setIsInquire is called.
	 */
	private boolean isInquire;

	private String card_no = "";
	private String amount = "";
	private String order_no;
	private String trade_json;
	private String sign;
	private String USERNAME = "";
	private String USERNUMBER = "";
	private String PHONENUMBER;
	private String AUDIT = "2";
	private String OCR = "2";
	//位置信息
	private String latitude="";
	private String longitude="";

	public void setLatitude(String mLatitude) {
		this.latitude = mLatitude;
	}

	public void setLongitude(String mLongitude) {
		this.longitude = mLongitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setAUDIT(String AUDIT) {
		this.AUDIT = AUDIT;
	}

	public void setOCR(String OCR) {
		this.OCR = OCR;
	}

	public String getAUDIT() {
		return AUDIT;
	}

	public String getOCR() {
		return OCR;
	}

	public void setUSERNAME(String username) {
		USERNAME = username;
	}

	public void setUSERNUMBER(String usernumber) {
		USERNUMBER = usernumber;
	}

	public void setPHONENUMBER(String phoneNumber) {
		PHONENUMBER = phoneNumber;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getPHONENUMBER() {
		return PHONENUMBER;
	}

	public String getUSERNUMBER() {
		return USERNUMBER;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setIsInquire(boolean isInquire) {
		this.isInquire = isInquire;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTrade_json(String trade_json) {
		this.trade_json = trade_json;
	}

	public boolean isInquire() {
		return isInquire;
	}

	public String getCard_no() {
		return card_no;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getTrade_json() {
		return trade_json;
	}

	public String getSign() {
		return sign;
	}
}
