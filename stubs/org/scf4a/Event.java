// Stand-in for the SCF4A connection layer's events (org.scf4a.Event), posted on the de.greenrobot
// EventBus: the app posts StartScanner, StopScanner, Connect and DisConnect; the link stand-ins
// (com.nexgo.libble, com.nexgo.libbluetooth) answer with BackScanResult, BTConnected, Disconnected
// and UnSupportConnect.
package org.scf4a;

import android.bluetooth.BluetoothDevice;

public class Event {

    public enum ConnectType {
        BLE, SPP, UNKNOWN
    }

    public enum ConnectMachine {
        K100, K100S, K200
    }

    /**
     * Connect to the reader at mac over the given link; flag is carried as given.
     */
    public static class Connect {
        private final String mac;
        private final ConnectType type;
        private final boolean flag;
        private final ConnectMachine machine;

        public Connect(String mac, ConnectType type, boolean flag, ConnectMachine machine) {
            this.mac = mac;
            this.type = type;
            this.flag = flag;
            this.machine = machine;
        }

        public String getMac() {
            return mac;
        }

        public ConnectType getType() {
            return type;
        }

        public ConnectMachine getMachine() {
            return machine;
        }
    }

    public static class DisConnect {
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    public static class StartScanner {
    }

    public static class StopScanner {
    }

    /**
     * The link to a reader is up.
     */
    public static class BTConnected {
        private final String devName;
        private final String devAddr;
        private final ConnectMachine machine;

        public BTConnected(String devName, String devAddr, ConnectMachine machine) {
            this.devName = devName;
            this.devAddr = devAddr;
            this.machine = machine;
        }

        public String getDevName() {
            return devName;
        }

        public String getDevAddr() {
            return devAddr;
        }

        /**
         * The reader model the app asked to connect.
         */
        public ConnectMachine getConnectMachine() {
            return machine;
        }
    }

    /**
     * The link to the reader is down (or a connection could not be made).
     */
    public static class Disconnected {
    }

    /**
     * A device found by a scan.
     */
    public static class BackScanResult {
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * The requested link type is not supported on this phone.
     */
    public static class UnSupportConnect {
    }
}
