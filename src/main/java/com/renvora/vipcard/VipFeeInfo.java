/*
 * Carries the membership price and the swipe fee rate together with their original values, all as
 * strings. VipNewUserFragment fills it from the command 3110 response, divides the two amounts by
 * 100 for display and shows the two rates with a percent sign appended.
 */
package com.renvora.vipcard;

public class VipFeeInfo {
	private String AMOUNT;//开会员花费
	private String FEE_RATE;//会员费率
	private String ORIGIN_AMOUNT;//开会员原价
	private String ORIGIN_RATE;//原始费率

	public VipFeeInfo(String AMOUNT, String FEE_RATE, String ORIGIN_AMOUNT, String ORIGIN_RATE) {
		this.AMOUNT = AMOUNT;
		this.FEE_RATE = FEE_RATE;
		this.ORIGIN_AMOUNT = ORIGIN_AMOUNT;
		this.ORIGIN_RATE = ORIGIN_RATE;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(String AMOUNT) {
		this.AMOUNT = AMOUNT;
	}

	public String getFEE_RATE() {
		return FEE_RATE;
	}

	public void setFEE_RATE(String FEE_RATE) {
		this.FEE_RATE = FEE_RATE;
	}

	public String getORIGIN_AMOUNT() {
		return ORIGIN_AMOUNT;
	}

	public void setORIGIN_AMOUNT(String ORIGIN_AMOUNT) {
		this.ORIGIN_AMOUNT = ORIGIN_AMOUNT;
	}

	public String getORIGIN_RATE() {
		return ORIGIN_RATE;
	}

	public void setORIGIN_RATE(String ORIGIN_RATE) {
		this.ORIGIN_RATE = ORIGIN_RATE;
	}
}
