package com.renvora.guide;

/**
 * The "paycodeinfo" section of the server config: enable 1 turns the cash-out tab into barcode
 * pay under the given title.
 */
public class PaycodeInfo {

    private String title;
    private int enable;

    public String getTitle() {
        return title;
    }

    public int getEnable() {
        return enable;
    }
}
