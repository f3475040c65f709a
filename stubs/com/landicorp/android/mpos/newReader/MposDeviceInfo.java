// Stand-in for the Landi mPOS SDK's device information
// (com.landicorp.android.mpos.newReader.MposDeviceInfo).
package com.landicorp.android.mpos.newReader;

public class MposDeviceInfo {

    private final String landiSn;
    private final String userVer;
    private final String csn;
    private final int batteryPercent;
    private final String devType;

    public MposDeviceInfo(String landiSn, String userVer, String csn, int batteryPercent, String devType) {
        this.landiSn = landiSn;
        this.userVer = userVer;
        this.csn = csn;
        this.batteryPercent = batteryPercent;
        this.devType = devType;
    }

    public String getLandiSn() {
        return landiSn;
    }

    public String getUserVer() {
        return userVer;
    }

    public String getCSN() {
        return csn;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public String getDevType() {
        return devType;
    }
}
