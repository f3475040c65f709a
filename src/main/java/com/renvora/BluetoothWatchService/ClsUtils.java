package com.renvora.BluetoothWatchService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elrinex.mpos.tools.AppLogger;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing through BluetoothDevice's methods called by reflection (cancelPairingUserInput
 * is not public API), so a reader can be bonded with a fixed PIN without the system prompt.
 */
public class ClsUtils {

    private static final String TAG = "ClsUtils";

    /**
     * Bonds the device at this address with the PIN: the PIN is set (it also answers a pairing
     * request already under way) and, if the device is not bonded yet, bonding is started.
     * Failures are logged, not thrown.
     */
    public static void pair(String address, String pin) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            AppLogger.e(TAG, "pair: no adapter or bad address " + address);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            setPin(device.getClass(), device, pin);
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                createBond(device.getClass(), device);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "pair " + address + ": " + e);
        }
    }

    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("createBond");
        return (Boolean) method.invoke(device);
    }

    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice device, String pin) throws Exception {
        Method method = btClass.getMethod("setPin", byte[].class);
        return (Boolean) method.invoke(device, new Object[]{pin.getBytes("UTF-8")});
    }

    public static boolean cancelPairingUserInput(Class<? extends BluetoothDevice> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("cancelPairingUserInput");
        return (Boolean) method.invoke(device);
    }
}
