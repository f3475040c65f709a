// Stand-in for the Nexgo OAF SDK's device information (com.nexgo.oaf.device.DeviceInfo): serial
// number and the versions of the reader's application, firmware and boot loader.
package com.nexgo.oaf.device;

public class DeviceInfo {

    private final String sn;
    private final String appVersion;
    private final String firmwareVersion;
    private final String bootVersion;

    public DeviceInfo(String sn, String appVersion, String firmwareVersion, String bootVersion) {
        this.sn = sn;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootVersion = bootVersion;
    }

    public String getSn() {
        return sn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }
}
