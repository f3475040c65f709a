/*
 * Mutable holder for six String fields, each with a plain getter and setter that do no checks. Any
 * field never set stays null.
 */
package com.renvora.guide;

public class GsonADlistBean {

    /**
     * An instance data field with its own accessors, unrelated to any logging tag.
     */
    private String TAG;
    private String SKIP_ADDRESS;
    private String ADID;
    private String EXCHANGE;
    private String IMAGE_BIG;
    /**
     * The getter and setter keep this exact spelling, so renaming the field also changes any
     * name-based mapping of it.
     */
    private String IMAGE_SMAILL;
    public String getEXCHANGE() {
        return EXCHANGE;
    }

    public void setEXCHANGE(String EXCHANGE) {
        this.EXCHANGE = EXCHANGE;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getSKIP_ADDRESS() {
        return SKIP_ADDRESS;
    }

    public void setSKIP_ADDRESS(String SKIP_ADDRESS) {
        this.SKIP_ADDRESS = SKIP_ADDRESS;
    }

    public String getADID() {
        return ADID;
    }

    public void setADID(String ADID) {
        this.ADID = ADID;
    }

    public String getIMAGE_BIG() {
        return IMAGE_BIG;
    }

    public void setIMAGE_BIG(String IMAGE_BIG) {
        this.IMAGE_BIG = IMAGE_BIG;
    }

    public String getIMAGE_SMAILL() {
        return IMAGE_SMAILL;
    }

    public void setIMAGE_SMAILL(String IMAGE_SMAILL) {
        this.IMAGE_SMAILL = IMAGE_SMAILL;
    }
}
