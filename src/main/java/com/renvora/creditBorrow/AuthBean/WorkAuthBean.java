package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

/**
 * Work information of the borrower, parsed with Gson from the work-info query and passed to
 * WorkAuthActivity in the "WorkAuthBean" extra. The keys are the ones the save request sends.
 * Every field starts as "", since WorkAuthActivity trims the values it shows.
 */
public class WorkAuthBean implements Serializable {

    private String fullname = "";
    private String provinceid = "";
    private String cityid = "";
    private String areaid = "";
    private String provinceName = "";
    private String cityName = "";
    private String areaName = "";
    private String addressDetail = "";
    private String phone = "";
    private String zipCode = "";
    /**
     * Index of the company type in the company_type array, as a string.
     */
    private String type = "";
    private String workInfoStatus = "";

    public String getFullname() {
        return fullname;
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

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getPhone() {
        return phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getType() {
        return type;
    }

    public String getWorkInfoStatus() {
        return workInfoStatus;
    }
}
