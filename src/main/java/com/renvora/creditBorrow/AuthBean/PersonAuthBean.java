/*
 * Holds the personal details gathered for review: name, education, marriage, a three-level region
 * given both as ids and as names, a street address, a house type, the review status code and
 * label, and a list of contacts. The String fields start as "" and are copied in and out
 * unchanged. No method checks values or keeps ids and names in step.
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable; writing an instance also writes the contacts list, whose elements must then be
 * serializable too.
 */
public class PersonAuthBean implements Serializable{

    /**
     * education : 1
     * ismarriage : 1
     * provinceid : 32
     * cityid : 3201
     * areaid : 320104
     * houseType : 1
     * customerInfoStatus : 1
     * customerInfoStatusName : 通过
     */

    private String name = "";
    private String education = "";
    private String ismarriage = "";
    /**
     * provinceid, cityid and areaid are codes of increasing detail. In the sample each one starts
     * with the digits of the one above (32, 3201, 320104), though nothing here enforces that.
     */
    private String provinceid = "";
    private String cityid = "";
    private String areaid = "";
    private String addressDetail = "";
    private String houseType = "";
    private String customerInfoStatus = "";
    private String customerInfoStatusName = "";
    /**
     * The region names are stored apart from the ids, so setting an id leaves its name untouched.
     */
    private String provinceName = "";
    private String cityName = "";
    private String areaName = "";
    /**
     * Unlike the String fields, this list has no default and stays null until setLoanContacts is
     * called, so check it for null before iterating.
     */
    private List<ContactsBean> loanContacts;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * up through getLoanContacts.
     */
    public void setLoanContacts(List<ContactsBean> loanContacts) {
        this.loanContacts = loanContacts;
    }

    public List<ContactsBean> getLoanContacts() {
        return loanContacts;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setIsmarriage(String ismarriage) {
        this.ismarriage = ismarriage;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setCustomerInfoStatus(String customerInfoStatus) {
        this.customerInfoStatus = customerInfoStatus;
    }

    public void setCustomerInfoStatusName(String customerInfoStatusName) {
        this.customerInfoStatusName = customerInfoStatusName;
    }

    public String getEducation() {
        return education;
    }

    public String getIsmarriage() {
        return ismarriage;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getCustomerInfoStatus() {
        return customerInfoStatus;
    }

    public String getCustomerInfoStatusName() {
        return customerInfoStatusName;
    }

}
