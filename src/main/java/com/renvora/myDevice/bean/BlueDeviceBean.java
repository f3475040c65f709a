package com.renvora.myDevice.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A reader found by the Bluetooth search, and whether it has been bound to the account.
 */
public class BlueDeviceBean {

    private BluetoothDevice device;
    private boolean bindStatus;

    public BlueDeviceBean(BluetoothDevice device, boolean bindStatus) {
        this.device = device;
        this.bindStatus = bindStatus;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Shown by SearchBleDeviceAdapter.
     */
    public boolean isBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }
}
