/*
 * Mutable holder for one position: latitude and longitude, the address as full text plus province
 * and city, an error code and the fix time, filled through setters and read back through getters.
 */
package com.renvora.location;

/**
 * A location fix from either provider, also saved as JSON in the preferences. time is when the
 * fix was taken, in milliseconds.
 */
public class JLlocation {

    private double latitude;
    private double longitude;
    private String address;
    private String province;
    private String city;
    private int errCode;
    /**
     * Stays 0 until setTime is called, and unset doubles read 0.0 and unset strings null, so a
     * bean that was never filled still gives values.
     */
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
