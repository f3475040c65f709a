/*
 * Parsed form of the command 3100 membership response; the callers use it only to check that the
 * response parses, and then store the raw JSON string instead. STATUS, LEVEL and OP_TIME have
 * getters but no setters here.
 */
package com.renvora.vipcard;

public class VipInfoResult {
	private String IS_EXIST;
	private String EXPIRE_TIME;
	private String STATUS;
	private String LEVEL;
	private String OP_TIME;
	private String MEMBER_FREE_STATUS;

	public String getIS_EXIST() {
		return IS_EXIST;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public String getEXPIRE_TIME() {
		return EXPIRE_TIME;
	}

	public String getLEVEL() {
		return LEVEL;
	}



	public String getOP_TIME() {
		return OP_TIME;
	}

	public void setIS_EXIST(String IS_EXIST) {
		this.IS_EXIST = IS_EXIST;
	}

	public void setEXPIRE_TIME(String EXPIRE_TIME) {
		this.EXPIRE_TIME = EXPIRE_TIME;
	}

	public String getMEMBER_FREE_STATUS() {
		return MEMBER_FREE_STATUS;
	}

	public void setMEMBER_FREE_STATUS(String MEMBER_FREE_STATUS) {
		this.MEMBER_FREE_STATUS = MEMBER_FREE_STATUS;
	}
}
