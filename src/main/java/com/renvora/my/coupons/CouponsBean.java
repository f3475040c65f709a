/*
 * Holds one coupon parsed from the server's coupon list in five string fields. Each field starts
 * as an empty string, so a getter returns "" rather than null until its setter runs, though the
 * setters store whatever they are given, null included.
 */
package com.renvora.my.coupons;

public class CouponsBean {

	private String CUSGIFTID = ""; // 礼品ID
	private String END_DATE = ""; // 结束时间
	private String START_DATE = ""; // 开始时间
	private String GIFT_TYPE = ""; // 优惠券类型
	private String GIFTVALUE = ""; // 优惠金额

	public String getCUSGIFTID() {
		return CUSGIFTID;
	}

	public void setCUSGIFTID(String cUSGIFTID) {
		CUSGIFTID = cUSGIFTID;
	}

	public String getEND_DATE() {
		return END_DATE;
	}

	public void setEND_DATE(String eND_DATE) {
		END_DATE = eND_DATE;
	}

	public String getSTART_DATE() {
		return START_DATE;
	}

	public void setSTART_DATE(String sTART_DATE) {
		START_DATE = sTART_DATE;
	}

	public String getGIFT_TYPE() {
		return GIFT_TYPE;
	}

	public void setGIFT_TYPE(String gIFT_TYPE) {
		GIFT_TYPE = gIFT_TYPE;
	}

	public String getGIFTVALUE() {
		return GIFTVALUE;
	}

	public void setGIFTVALUE(String gIFTVALUE) {
		GIFTVALUE = gIFTVALUE;
	}

	/**
	 * Quotes every field so that empty values stay visible in logs, e.g. CUSGIFTID=''.
	 */
	@Override
	public String toString() {
		return "CouponsBean{" + "CUSGIFTID='" + CUSGIFTID + '\'' + ", END_DATE='" + END_DATE + '\'' + ", START_DATE='"
				+ START_DATE + '\'' + ", GIFT_TYPE='" + GIFT_TYPE + '\'' + ", GIFTVALUE='" + GIFTVALUE + '\'' + '}';
	}
}
