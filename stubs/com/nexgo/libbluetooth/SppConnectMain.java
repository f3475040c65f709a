// Stand-in for the Nexgo SDK's classic Bluetooth (SPP) link (com.nexgo.libbluetooth.SppConnectMain):
// once init() has registered it on the de.greenrobot EventBus, it searches with the platform's
// BluetoothAdapter on StartScanner (each device found is posted as BackScanResult) until
// StopScanner, and on an SPP Connect links the simulated reader at that address (BTConnected, or
// Disconnected when Bluetooth is off or the address is not valid); DisConnect(SPP) takes the link
// down.
package com.nexgo.libbluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.scf4a.Event;

import de.greenrobot.event.EventBus;
import simreader.SimDiscovery;

public class SppConnectMain {

    private static SppConnectMain instance;

    private SimDiscovery discovery;
    private String linkedAddress;

    public static synchronized SppConnectMain getInstance() {
        if (instance == null) {
            instance = new SppConnectMain();
        }
        return instance;
    }

    public void init(Context context) {
        discovery = new SimDiscovery(context.getApplicationContext(), new SimDiscovery.Listener() {
            @Override
            public void onFound(BluetoothDevice device) {
                EventBus.getDefault().post(new Event.BackScanResult(device));
            }

            @Override
            public void onFinished() {
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(Event.StartScanner event) {
        if (discovery != null) {
            discovery.start();
        }
    }

    public void onEventMainThread(Event.StopScanner event) {
        if (discovery != null) {
            discovery.stop();
        }
    }

    public void onEventMainThread(Event.Connect event) {
        if (event.getType() != Event.ConnectType.SPP) {
            return;
        }
        linkedAddress = SimDiscovery.link(event);
    }

    public void onEventMainThread(Event.DisConnect event) {
        if (event.getType() != Event.ConnectType.SPP || linkedAddress == null) {
            return;
        }
        linkedAddress = null;
        EventBus.getDefault().post(new Event.Disconnected());
    }
}
