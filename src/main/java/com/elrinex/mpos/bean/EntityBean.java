/*
 * Holds an entity's name and code as two strings that start empty, exposed through plain getters
 * and setters, and implements Parcelable, reporting no special contents from describeContents.
 */
package com.elrinex.mpos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *实体 
 */
public class EntityBean implements Parcelable {
	
	/**
	 * 实体名
	 */
	private String NAME="";
	/**
	 * 唯一码 
	 */
	private String CODE="";
	
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getCODE() {
		return CODE;
	}
	public void setCODE(String cODE) {
		CODE = cODE;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	

}
