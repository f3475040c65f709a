// Stand-in for the Nexgo OAF SDK's entry point (com.nexgo.oaf.apiv2.APIProxy): each getter makes
// the callback given (null: none) the one the simulated reader answers through, and returns the
// reader's request interface.
package com.nexgo.oaf.apiv2;

public class APIProxy {

    public static RequestCardInterface getCard(CallBackCardInterface callback) {
        SimulatedReader reader = SimulatedReader.get();
        reader.cardCallback = callback;
        return reader;
    }

    public static RequestDeviceInterface getDevice(CallBackDeviceInterface callback) {
        SimulatedReader reader = SimulatedReader.get();
        reader.deviceCallback = callback;
        return reader;
    }

    public static RequestKeyInterface getKey(CallBackKeyInterface callback) {
        SimulatedReader reader = SimulatedReader.get();
        reader.keyCallback = callback;
        return reader;
    }

    public static RequestPeripheralInterface getPeripheral(CallBackPeripheralInterface callback) {
        SimulatedReader reader = SimulatedReader.get();
        reader.peripheralCallback = callback;
        return reader;
    }

    public static void getBlueTooth(BlueToothOperateListener listener) {
        SimulatedReader.get().bluetoothListener = listener;
    }
}
