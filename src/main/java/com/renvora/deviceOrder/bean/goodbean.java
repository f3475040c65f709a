/*
 * Holds one product list entry whose image and name default to empty strings. GOODSID starts null
 * until setGOODSID is called. GoodsBean carries a list of these entries.
 */
package com.renvora.deviceOrder.bean;

public class goodbean{
	private String IMG = "";
	private String GOODSNAME = "";
	private String GOODSID;

	public void setGOODSID(String GOODSID) {
		this.GOODSID = GOODSID;
	}

	public String getGOODSID() {
		return this.GOODSID;
	}

	public void setIMG(String IMG) {
		this.IMG = IMG;
	}

	public void setGOODSNAME(String GOODSNAME) {
		this.GOODSNAME = GOODSNAME;
	}

	public String getGOODSNAME() {
		return this.GOODSNAME;
	}

	public String getIMG() {
		return this.IMG;
	}

}
