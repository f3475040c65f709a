/*
 * Holds a house fund record: an account value plus a status code and its display label. All are
 * strings that start as "", with plain setters and getters and no checks.
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

/**
 * 公积金
 */
public class FoundBean implements Serializable {

    /**
     * account :
     * houseFundStatus : 0
     * houseFundStatusName : 未认证
     */

    private String account = "";
    /**
     * This is the same code-and-label pair as houseFundStatus in AccountAuitBean; the sample pairs
     * "0" with "未认证".
     */
    private String houseFundStatus = "";
    private String houseFundStatusName = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setHouseFundStatus(String houseFundStatus) {
        this.houseFundStatus = houseFundStatus;
    }

    public void setHouseFundStatusName(String houseFundStatusName) {
        this.houseFundStatusName = houseFundStatusName;
    }

    public String getAccount() {
        return account;
    }

    public String getHouseFundStatus() {
        return houseFundStatus;
    }

    public String getHouseFundStatusName() {
        return houseFundStatusName;
    }
}
