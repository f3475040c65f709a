// Stand-in for the Nexgo SDK's BLE link (com.nexgo.libble.BleConnectMain): once init() has
// registered it on the de.greenrobot EventBus, it scans with the platform's BluetoothAdapter on
// StartScanner (each device found is posted as BackScanResult) until StopScanner, and on a BLE
// Connect links the simulated reader at that address (BTConnected, or Disconnected when Bluetooth
// is off or the address is not valid); DisConnect(BLE) takes the link down. A Connect of UNKNOWN
// type (no BLE on the phone) is answered with UnSupportConnect.
package com.nexgo.libble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import org.scf4a.Event;

import de.greenrobot.event.EventBus;
import simreader.SimDiscovery;

public class BleConnectMain {

    private static final String TAG = "BleConnectMain";
    private static BleConnectMain instance;

    private String linkedAddress;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            EventBus.getDefault().post(new Event.BackScanResult(device));
        }
    };

    public static synchronized BleConnectMain getInstance() {
        if (instance == null) {
            instance = new BleConnectMain();
        }
        return instance;
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(Event.StartScanner event) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        try {
            adapter.startLeScan(scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan: " + e);
        }
    }

    public void onEventMainThread(Event.StopScanner event) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.stopLeScan(scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to stop the scan: " + e);
        }
    }

    public void onEventMainThread(Event.Connect event) {
        if (event.getType() == Event.ConnectType.UNKNOWN) {
            EventBus.getDefault().post(new Event.UnSupportConnect());
            return;
        }
        if (event.getType() != Event.ConnectType.BLE) {
            return;
        }
        linkedAddress = SimDiscovery.link(event);
    }

    public void onEventMainThread(Event.DisConnect event) {
        if (event.getType() != Event.ConnectType.BLE || linkedAddress == null) {
            return;
        }
        linkedAddress = null;
        EventBus.getDefault().post(new Event.Disconnected());
    }
}
