/*
 * Part of the stand-in for the app's server (see ServerStandIn): a card reader bound to a customer
 * (User.device) and the keys the server handed out to it, in clear, so that the server can check
 * what the reader computes with them (MAC, PIN block, track data). Set by DeviceCommands.
 */
package com.renvora.standin.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Device {
    /** The serial number as scanned (POSSN). */
    public final String serial;
    /** Terminal number handed out at binding (TERMNO). */
    public final String termNo;
    /**
     * The reader's master key: the terminal master key (REQUEST_PK_TMK) of a K200, K200G or K200LD,
     * in its key slot 0; of a K100 the TEK1 (K100 command), in its slot 1. Null before.
     */
    public volatile byte[] tmk;
    /**
     * Working keys of the last sign-in (MPOS_SIGN), double-length DES. A K200, K200G or K200LD holds
     * all three under its master key; of a K100 the reader holds the track key (under its factory
     * transport key) while the app keeps the MAC key (MAK) and the PIN key (pinDataKey). Null before.
     */
    public volatile byte[] pinKey;
    public volatile byte[] macKey;
    public volatile byte[] trackKey;
    /** K100 only: TEK2 (in the reader's slot 2) and the AES_STR of the sign-in, hex. */
    public volatile byte[] tek2;
    public volatile String pinDataKey;
    /** IC parameter kinds (UPDATE_ICPARAM ICPARAMTYPE "1" keys, "2" AIDs) handed to the reader since its master key. */
    final Set<String> icParams = ConcurrentHashMap.newKeySet();

    public Device(String serial, String termNo) {
        this.serial = serial;
        this.termNo = termNo;
    }

    /** A K100 (not a K100T), as the app tells it from the serial (BluetoothManageService.machineType). */
    public boolean isK100() {
        int at = serial.indexOf("K100");
        return at >= 0 && at < 5 && !serial.toUpperCase().contains("K100T");
    }
}
