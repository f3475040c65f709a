/*
 * Serializable set of order values: goods ID and type, whether a matching unpaid order already
 * exists, buy status, amounts, quantity and its maximum, activity and gift details, and a nested
 * Gift. All fields are package-private with plain getters and setters and no checks, so code in
 * the same package can also write them directly.
 */
package com.renvora.deviceOrder.bean;

import java.io.Serializable;

public class RequestOrder implements Serializable{

	String GOODSID;

    public String getGOODSID() {
		return GOODSID;
	}
    
	public void setGOODSID(String gOODSID) {
		GOODSID = gOODSID;
	}
    int GOODSTYPE;
    
	public int getGOODSTYPE() {
		return GOODSTYPE;
	}
	public void setGOODSTYPE(int gOODSTYPE) {
		GOODSTYPE = gOODSTYPE;
	}
	int ORDER_ISEXIST;//1:是；0：否

    public int getORDER_ISEXIST() {
		return ORDER_ISEXIST;
	}
    public void setORDER_ISEXIST(int oRDER_ISEXIST) {
		ORDER_ISEXIST = oRDER_ISEXIST;
	}
    String ORDER_EXPLAIN;  //已存在相同待付款订单，避免多次重复创建（ORDER_ISEXIST：1时返回）
    
    public String getORDER_EXPLAIN() {
		return ORDER_EXPLAIN;
	}

	public void setORDER_EXPLAIN(String oRDER_EXPLAIN) {
		ORDER_EXPLAIN = oRDER_EXPLAIN;
	}

    String WAIT_PAY_ORDER_ID;
    
    public String getWAIT_PAY_ORDER_ID() {
		return WAIT_PAY_ORDER_ID;
	}
    public void setWAIT_PAY_ORDER_ID(String wAIT_PAY_ORDER_ID) {
		WAIT_PAY_ORDER_ID = wAIT_PAY_ORDER_ID;
	}

	/**
	 * Gift is a non-static inner class, so each instance holds a reference to an enclosing
	 * RequestOrder, needs one in order to be created, and serializes it along with itself.
	 */
	public class Gift implements Serializable{
        String GIFT_TYPE;
        double GIFTVALUE;
        String CUSGIFTID;
        /**
         * This G_TYPE, like GIFT_TYPE and CUSGIFTID here, is separate from the top-level field of
         * the same name; setting one does not change the other.
         */
        int G_TYPE;
        public int getG_TYPE() {
			return G_TYPE;
		}

		public void setG_TYPE(int g_TYPE) {
			G_TYPE = g_TYPE;
		}

		public double getGIFTVALUE() {
			return GIFTVALUE;
		}

		public void setGIFTVALUE(double gIFTVALUE) {
			GIFTVALUE = gIFTVALUE;
		}

		public String getCUSGIFTID() {
			return CUSGIFTID;
		}

		public void setCUSGIFTID(String cUSGIFTID) {
			CUSGIFTID = cUSGIFTID;
		}

		public String getGIFT_TYPE() {
			return GIFT_TYPE;
		}

		public void setGIFT_TYPE(String gIFT_TYPE) {
			GIFT_TYPE = gIFT_TYPE;
		}
    }
    
    Gift GIFT;
    
    public Gift getGIFT() {
		return GIFT;
	}
    
    public void setGIFT(Gift gIFT) {
		GIFT = gIFT;
	}
    double G_VALUE;

    public double getG_VALUE() {
		return G_VALUE;
	}

	public void setG_VALUE(double g_VALUE) {
		G_VALUE = g_VALUE;
	}
    int OPNUM; //购买台数
   
	public int getOPNUM() {
		return OPNUM;
	}

	public void setOPNUM(int oPNUM) {
		OPNUM = oPNUM;
	}
	/**
	 * Nothing in this class compares OPNUM with MAXNUM; any limit has to be applied where they are
	 * used.
	 */
	int MAXNUM;
	public int getMAXNUM() {
		return MAXNUM;
	}

	public void setMAXNUM(int mAXNUM) {
		MAXNUM = mAXNUM;
	}
    int BUYSTATUS;
    /**
     * AMOUNT and DISAMOUNT are doubles, so fractional money values are held in binary floating
     * point.
     */
    double AMOUNT;
    double DISAMOUNT;
    String CUSGIFTID;
    int ACTID;
    String GIFT_TYPE;
    int OPGIFT;
    String GOODSNAME;
    
    public String getGOODSNAME() {
		return GOODSNAME;
	}

	public void setGOODSNAME(String gOODSNAME) {
		GOODSNAME = gOODSNAME;
	}

	public int getBUYSTATUS() {
		return BUYSTATUS;
	}

	public double getAMOUNT() {
		return AMOUNT;
	}

	public double getDISAMOUNT() {
		return DISAMOUNT;
	}

	public String getCUSGIFTID() {
		return CUSGIFTID;
	}

	public int getACTID() {
		return ACTID;
	}

	public String getGIFT_TYPE() {
		return GIFT_TYPE;
	}

	public int getOPGIFT() {
		return OPGIFT;
	}

	public void setBUYSTATUS(int bUYSTATUS) {
		BUYSTATUS = bUYSTATUS;
	}

	public void setAMOUNT(double aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public void setDISAMOUNT(double dISAMOUNT) {
		DISAMOUNT = dISAMOUNT;
	}

	public void setCUSGIFTID(String cUSGIFTID) {
		CUSGIFTID = cUSGIFTID;
	}

	public void setACTID(int aCTID) {
		ACTID = aCTID;
	}

	public void setGIFT_TYPE(String gIFT_TYPE) {
		GIFT_TYPE = gIFT_TYPE;
	}

	public void setOPGIFT(int oPGIFT) {
		OPGIFT = oPGIFT;
	}
	
	int G_TYPE;

	public int getG_TYPE() {
		return G_TYPE;
	}

	public void setG_TYPE(int g_TYPE) {
		G_TYPE = g_TYPE;
	}

   

}
