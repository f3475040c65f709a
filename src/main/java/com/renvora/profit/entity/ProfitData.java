/*
 * Serializable single profit entry with an amount, a date string, a type name, a user name and
 * status fields. Instances are the elements of ProfitResult.DATA.
 */
package com.renvora.profit.entity;

import java.io.Serializable;

public class ProfitData implements Serializable {
	/**
	 * The getter returns this double unscaled, in the unit noted beside it, unlike the getters in
	 * other classes here that divide by 100.
	 */
	private double PROFIT_AMOUNT; // 结算
											// 分润，单位：分;
	private String PROFIT_DATE; // 日期时间，格式：yyyyMMddHHmmss;
	private String PROFIT_TYPE_NAME; // 分润类型，格式：孵化节点分润;;
	private String USER_NAME; // 用户名称
	private String STATUS;
	private String STATUS_NAME;

	public double getPROFIT_AMOUNT() {
		return PROFIT_AMOUNT;
	}

	/**
	 * Takes a float, so values pass through float precision before being widened to double; for
	 * example, 16777217 is stored as 16777216.0.
	 */
	public void setPROFIT_AMOUNT(float pROFIT_AMOUNT) {
		PROFIT_AMOUNT = pROFIT_AMOUNT;
	}

	public String getPROFIT_DATE() {
		return PROFIT_DATE;
	}

	public void setPROFIT_DATE(String pROFIT_DATE) {
		PROFIT_DATE = pROFIT_DATE;
	}

	public String getPROFIT_TYPE_NAME() {
		return PROFIT_TYPE_NAME;
	}

	public void setPROFIT_TYPE_NAME(String pROFIT_TYPE_NAME) {
		PROFIT_TYPE_NAME = pROFIT_TYPE_NAME;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getSTATUS_NAME() {
		return STATUS_NAME;
	}

	public void setSTATUS_NAME(String sTATUS_NAME) {
		STATUS_NAME = sTATUS_NAME;
	}
}
