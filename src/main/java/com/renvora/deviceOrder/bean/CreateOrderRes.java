/*
 * Serializable holder for an order-creation result: an order ID, an integer OPEN value and a
 * payment URL string, each with a plain getter and setter.
 */
package com.renvora.deviceOrder.bean;

import java.io.Serializable;

public class CreateOrderRes implements Serializable{
	private String ORDERID;
	private int OPEN;
	private String PAY_URL;
	public String getORDERID() {
		return ORDERID;
	}
	public void setORDERID(String oRDERID) {
		this.ORDERID = oRDERID;
	}
	public int getOPEN() {
		return OPEN;
	}
	public void setOPEN(int oPEN) {
		this.OPEN = oPEN;
	}
	public String getPAY_URL() {
		return PAY_URL;
	}
	public void setPAY_URL(String pAY_URL) {
		this.PAY_URL = pAY_URL;
	}
}
