package com.renvora.guide;

import java.util.ArrayList;

/**
 * The "insurance" section of the server config: whether the trade insurance is offered
 * (isOpen "1"), whether its checkbox starts checked (select "1"), and the POS serial number
 * parts for which it is not offered.
 */
public class GsonInsuranceBean {

    private String isOpen;
    private String select;
    private ArrayList<String> except;

    public String getIsOpen() {
        return isOpen;
    }

    public String getSelect() {
        return select;
    }

    public ArrayList<String> getExcept() {
        return except;
    }
}
