// Stand-in for the Baidu location SDK (com.baidu.location): one location report. It is a plain
// object (the app saves and restores it with Gson).
package com.baidu.location;

public class BDLocation {

    /**
     * locType of a report without a location: the device has no known location.
     */
    public static final int TypeServerError = 167;

    /**
     * locType of a report that holds the device's last known location.
     */
    static final int TYPE_DEVICE_LOCATION = 0;

    int locType;
    double latitude;
    double longitude;
    String city;
    String cityCode;
    String province;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /**
     * Always null: the platform's address lookup has no city code.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
