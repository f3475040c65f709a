/*
 * Holds three amount strings in the 分 unit stated by the field comments, returned unconverted.
 * Callers must divide by 100 themselves, unlike with the DetailBean and TradeDetail amount
 * getters.
 */
package com.renvora.profit.entity;

public class UserBalanceQuery {
	private String CASH; /* 补贴,单位：分 */
	private String BALANCE; /* 钱包余额,单位：分 */
	private String PROFIT; /* 当月已到账分润或补贴(已到账分润+补贴),单位：分 */

	public String getCASH() {
		return CASH;
	}

	public void setCASH(String cASH) {
		CASH = cASH;
	}

	public String getBALANCE() {
		return BALANCE;
	}

	public void setBALANCE(String bALANCE) {
		BALANCE = bALANCE;
	}

	public String getPROFIT() {
		return PROFIT;
	}

	public void setPROFIT(String pROFIT) {
		PROFIT = pROFIT;
	}

}
