/*
 * Holds one product's detail image, name, ID and price, all as strings with plain getters and
 * setters. Each field starts as an empty string, so a getter returns "" rather than null unless a
 * setter has stored something else, including null.
 */
package com.renvora.deviceOrder.bean;

public class GoodsDetailBean {
	private String GOODSDETAIL_IMG = "";
	private String GOODSNAME = "";
	private String GOODSID = "";
	private String GOODSPRICE = "";
	
	public void setGOODSDETAIL_IMG(String GOODSDETAIL_IMG) {
		this.GOODSDETAIL_IMG = GOODSDETAIL_IMG;
	}
	public void setGOODSNAME(String GOODSNAME) {
		this.GOODSNAME = GOODSNAME;
	}
	public void setGOODSID(String GOODSID) {
		this.GOODSID = GOODSID;
	}
	public void setGOODSPRICE(String GOODSPRICE) {
		this.GOODSPRICE = GOODSPRICE;
	}
	
	public String getGOODSDETAIL_IMG() {
		return this.GOODSDETAIL_IMG;
	}
	public String getGOODSID() {
		return this.GOODSID;
	}
	public String getGOODSNAME() {
		return this.GOODSNAME;
	}
	public String getGOODSPRICE() {
		return this.GOODSPRICE;
	}
}
