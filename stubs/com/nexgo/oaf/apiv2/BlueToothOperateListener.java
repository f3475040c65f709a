// Stand-in for the Nexgo OAF SDK's Bluetooth listener (com.nexgo.oaf.apiv2.BlueToothOperateListener):
// told of each device a scan finds and of the reader link going up and down.
package com.nexgo.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

import org.scf4a.Event;

public interface BlueToothOperateListener {

    void onReceiveDiscoveredDevice(BluetoothDevice device);

    void onReceiveDeviceConnected(Event.BTConnected connected);

    void onReceiveDeviceDisConnected(Event.Disconnected disconnected);
}
