/*
 * Holds one account's review progress as pairs of a status code and its display text, one pair per
 * check: overall account audit, auth, face, customer info, work info, house fund, mobile auth and
 * credit. Every field is a String set to "" up front, so a getter returns an empty string rather
 * than null until a setter stores something else. No setter checks or converts its value, and the
 * two halves of each pair are stored separately, so nothing keeps a code and its text in
 * agreement.
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance and all its String fields can be written and read back
 * with Java object serialization.
 */
public class AccountAuitBean implements Serializable {

    /**
     * accountAuditStatus : 3
     * accountAuditStatusName : 通过
     * authStatus : 0
     * authStatusName : 未认证
     * faceStatus : 2
     * faceStatusName : 未通过
     * customerInfoStatus : 4
     * customerInfoStatusName :
     * workInfoStatus : 2
     * workInfoStatusName : 未通过
     * houseFundStatus : 2
     * houseFundStatusName : 未通过
     * mobileAuthStatus : 3
     * mobileAuthStatusName : 通过
     * creditStatus : 3
     * creditStatusName : 通过
     */

    private String accountAuditStatus = "";
    /**
     * Each *Name field is the readable label for the code field just before it. In the sample
     * above, code "3" comes with "通过" and code "2" with "未通过", while customerInfoStatus "4" has an
     * empty label, so callers that show the label should expect it may be blank.
     */
    private String accountAuditStatusName = "";
    private String authStatus = "";
    private String authStatusName = "";
    private String faceStatus = "";
    private String faceStatusName = "";
    private String customerInfoStatus = "";
    private String customerInfoStatusName = "";
    private String workInfoStatus = "";
    private String workInfoStatusName = "";
    private String houseFundStatus = "";
    private String houseFundStatusName = "";
    private String mobileAuthStatus = "";
    private String mobileAuthStatusName = "";
    private String creditStatus = "";
    private String creditStatusName = "";

    /**
     * The setters and getters are plain field copies with no defaulting. Calling a setter with
     * null replaces the "" default, and the matching getter then returns null.
     */
    public void setFaceStatus(String faceStatus) {
        this.faceStatus = faceStatus;
    }

    public void setFaceStatusName(String faceStatusName) {
        this.faceStatusName = faceStatusName;
    }

    /**
     * The getters are not in field order; each one returns its own field exactly as last stored.
     */
    public String getFaceStatus() {
        return faceStatus;
    }

    public String getFaceStatusName() {
        return faceStatusName;
    }

    public String getWorkInfoStatus() {
        return workInfoStatus;
    }

    public String getAccountAuditStatus() {
        return accountAuditStatus;
    }

    public String getAccountAuditStatusName() {
        return accountAuditStatusName;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getAuthStatusName() {
        return authStatusName;
    }

    public String getCustomerInfoStatus() {
        return customerInfoStatus;
    }

    public String getCustomerInfoStatusName() {
        return customerInfoStatusName;
    }

    public String getWorkInfoStatusName() {
        return workInfoStatusName;
    }

    public String getHouseFundStatus() {
        return houseFundStatus;
    }

    public String getHouseFundStatusName() {
        return houseFundStatusName;
    }

    public String getMobileAuthStatus() {
        return mobileAuthStatus;
    }

    public String getMobileAuthStatusName() {
        return mobileAuthStatusName;
    }

    public String getCreditStatus() {
        return creditStatus;
    }

    public String getCreditStatusName() {
        return creditStatusName;
    }

    public void setAuthStatusName(String authStatusName) {
        this.authStatusName = authStatusName;
    }

    public void setAccountAuditStatus(String accountAuditStatus) {
        this.accountAuditStatus = accountAuditStatus;
    }

    public void setAccountAuditStatusName(String accountAuditStatusName) {
        this.accountAuditStatusName = accountAuditStatusName;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public void setCustomerInfoStatus(String customerInfoStatus) {
        this.customerInfoStatus = customerInfoStatus;
    }

    public void setCustomerInfoStatusName(String customerInfoStatusName) {
        this.customerInfoStatusName = customerInfoStatusName;
    }

    public void setWorkInfoStatus(String workInfoStatus) {
        this.workInfoStatus = workInfoStatus;
    }

    public void setWorkInfoStatusName(String workInfoStatusName) {
        this.workInfoStatusName = workInfoStatusName;
    }

    public void setHouseFundStatus(String houseFundStatus) {
        this.houseFundStatus = houseFundStatus;
    }

    public void setHouseFundStatusName(String houseFundStatusName) {
        this.houseFundStatusName = houseFundStatusName;
    }

    public void setMobileAuthStatus(String mobileAuthStatus) {
        this.mobileAuthStatus = mobileAuthStatus;
    }

    public void setMobileAuthStatusName(String mobileAuthStatusName) {
        this.mobileAuthStatusName = mobileAuthStatusName;
    }

    public void setCreditStatus(String creditStatus) {
        this.creditStatus = creditStatus;
    }

    public void setCreditStatusName(String creditStatusName) {
        this.creditStatusName = creditStatusName;
    }
}
