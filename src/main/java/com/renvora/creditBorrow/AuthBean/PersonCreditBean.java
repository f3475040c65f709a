/*
 * Holds a credit check result: an account value, a status code and its display label. All are
 * Strings that start as "" and pass through plain setters and getters.
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

public class PersonCreditBean implements Serializable {

    /**
     * creditStatus : 3
     * creditStatusName : 通过
     */

    private String account = "";
    /**
     * In the sample, code "3" goes with the label "通过".
     */
    private String creditStatus = "";
    private String creditStatusName = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCreditStatus(String creditStatus) {
        this.creditStatus = creditStatus;
    }

    public void setCreditStatusName(String creditStatusName) {
        this.creditStatusName = creditStatusName;
    }

    public String getAccount() {
        return account;
    }

    public String getCreditStatus() {
        return creditStatus;
    }

    public String getCreditStatusName() {
        return creditStatusName;
    }

}
