/*
 * Holds a mobile phone check result: an account value plus a status code and its label. They are
 * stored as Strings that start as "" and are returned unchanged.
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

public class PhoneBean implements Serializable{

    /**
     * mobileAuthStatus : 0
     * mobileAuthStatusName : 未认证
     */

    private String account = "";
    /**
     * This is the same pair as mobileAuthStatus in AccountAuitBean; the sample pairs "0" with
     * "未认证".
     */
    private String mobileAuthStatus = "";
    private String mobileAuthStatusName = "";


    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobileAuthStatus(String mobileAuthStatus) {
        this.mobileAuthStatus = mobileAuthStatus;
    }

    public void setMobileAuthStatusName(String mobileAuthStatusName) {
        this.mobileAuthStatusName = mobileAuthStatusName;
    }

    public String getAccount() {
        return account;
    }

    public String getMobileAuthStatus() {
        return mobileAuthStatus;
    }

    public String getMobileAuthStatusName() {
        return mobileAuthStatusName;
    }

}
