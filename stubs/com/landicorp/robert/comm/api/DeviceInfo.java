// Stand-in for the Landi communication layer's found device (com.landicorp.robert.comm.api.DeviceInfo):
// its name, identifier (Bluetooth address) and channel.
package com.landicorp.robert.comm.api;

public class DeviceInfo {

    private String name;
    private String identifier;
    private final String devChannel = "BLUETOOTH";

    public DeviceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDevChannel() {
        return devChannel;
    }
}
