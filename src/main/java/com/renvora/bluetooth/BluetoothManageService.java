/*
 * Runs an Android service that finds, pairs and connects a card reader over Bluetooth, choosing
 * the link type and driver from the device name. startBluetoothManageService puts the name and any
 * saved address into an Intent. onStartCommand then does one of several things: it connects at
 * once, asks the EventBus connectors to scan, hands names starting with GW or LD to the Smit or
 * JiaLianReader drivers, or auto-pairs an unbonded SPP K100S unit through a broadcast receiver.
 * Scan results and connect and disconnect events come back through the onEventMainThread handlers.
 * These store the name-to-address pair, update ConnSession and rebroadcast ACTION_GATT_CONNECTED
 * or ACTION_GATT_DISCONNECTED. The static deviceAddress and deviceName must be set before the
 * receiver is registered, because it filters bond events by that address.
 */
package com.renvora.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.nexgo.common.LogUtils;
import com.nexgo.libble.BleConnectMain;
import com.nexgo.libbluetooth.SppConnectMain;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.BlueToothOperateListener;
import com.nexgo.oaf.apiv2.CallBackCardInterface;
import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;
import com.renvora.BluetoothWatchService.ClsUtils;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import oaf.datahub.DatahubInit;

import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.scf4a.Event;

import smit.app.lib.Smit;

/**
 * Implements CallBackCardInterface so the service can pass itself to APIProxy.getCard when a
 * connected device passes checkPSSN.
 */
public class BluetoothManageService extends Service implements CallBackCardInterface {

    private IntentFilter intentFilter = null;

    /**
     * Set true by the reader and Smit listeners on connect and false on disconnect; it is static,
     * so every instance shares it.
     */
    private static boolean isConnect = false;

    private static final String TAG = "BluetoothManageService";

    /**
     * Intent extra keys: BTNAME carries the device name, and BTMAC carries a saved address that
     * already passed checkBluetoothAddress.
     */
    public static final String BTNAME = "BTNAME";
    public static final String BTMAC = "BTMAC";

    /**
     * Actions sent through sendBluetoothBroadcast to report link state to the rest of the app.
     */
    public static final String ACTION_GATT_CONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DEVICE_INIT_END = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END";

    /**
     * Target set on each onStartCommand from the Intent extras; the scan-result handler and
     * updateDeviceInfo read bluetoothName to match and classify devices.
     */
    private String bluetoothName;
    private String bluetoothMAC;

    /**
     * Address and name of the unit being auto-paired, written just before the receiver is
     * registered; the receiver ignores bond events for any other address.
     */
    private static String deviceAddress = "";
    private static String deviceName = "";

    /**
     * Drives auto-pairing of an SPP K100S unit; it is registered only in the three pairing paths
     * and removed once the bond completes or in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Logs every extra of each broadcast before acting on it.
            Object[] objects = bundle.keySet().toArray();
            for (int i = 0; i < objects.length; i++) {
                String keyName = objects[i].toString();
                LogUtils.error("keyName:{},keyValue:{}", keyName, String.valueOf(bundle.get(keyName)));
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                LogUtils.debug("搜索到设备.");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes of other devices are dropped; the address comparison ignores case.
                if (!device.getAddress().equalsIgnoreCase(deviceAddress)) {
                    return;
                }
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        LogUtils.debug("BOND_NONE.");
                        LogUtils.debug("Device:{},need to auto Bond.", device.getName());
                        // The bond fell back to none, so pairing is requested again with the same
                        // PIN; each BOND_NONE for the target repeats this until BOND_BONDED
                        // arrives.
                        ClsUtils.pair(device.getAddress(), "0000");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        LogUtils.debug("BOND_BONDING......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Unregistered here so later bond changes no longer trigger pairing;
                        // onDestroy catches the IllegalArgumentException from unregistering a
                        // second time.
                        unregisterReceiver(receiver);
                        SystemClock.sleep(100);
                        LogUtils.debug("BOND_BONDED");
                        // Hands the freshly bonded address to the EventBus connectors, with the
                        // link and machine type derived from deviceName; a K100S name gives SPP
                        // here.
                        EventBus.getDefault().post(new Event.Connect(deviceAddress, checkConnectType(deviceName), false, machineType(deviceName)));
                        break;
                    default:
                        break;
                }
            }

            // Checked separately from the chain above; it answers the system pairing prompt for
            // the target device with the PIN, so the user need not type it.
            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                LogUtils.debug("ACTION_PAIRING_REQUEST.");
                BluetoothDevice tempDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    LogUtils.debug("Device:{},need to auto Bond.", tempDevice.getName());
                    if (tempDevice.getAddress().equalsIgnoreCase(deviceAddress)) {
                        ClsUtils.pair(tempDevice.getAddress(), "0000");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Callback for the JiaLianReader path (names starting with LD); it mirrors link state into
     * isConnect and the GATT broadcasts.
     */
    private PublicInterface.ConnectDeviceListener readerListener = new PublicInterface.ConnectDeviceListener() {
        @Override
        public void deviceDisconnect() {
            isConnect = false;
            Log.e("test", "connectDeviceWithBluetooth 蓝牙连接失败");
            sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
            toastShort("蓝牙连接失败");
        }

        @Override
        public void connectSuccess() {
            isConnect = true;
            Log.e("test", "connectDeviceWithBluetooth 蓝牙连接成功");
            sendBluetoothBroadcast(ACTION_GATT_CONNECTED);
            toastShort("蓝牙连接成功");
        }

        // A communication failure only shows a toast; isConnect and the broadcasts are left
        // unchanged.
        @Override
        public void connectFailed(String s) {
            Log.e("test", "connectDeviceWithBluetooth 蓝牙通讯失败");
            toastShort("蓝牙通讯失败");
        }
    };

    /**
     * Callback for the Smit path (names starting with GW); the connect callbacks mirror state as
     * readerListener does, and the scan callbacks do nothing.
     */
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {
        @Override
        public void onScanFinished(List<BluetoothDevice> deviceList) {

        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> deviceList, BluetoothDevice device) {

        }

        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
            isConnect = true;
            sendBluetoothBroadcast(ACTION_GATT_CONNECTED);
            toastShort("蓝牙连接成功");
        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
            isConnect = false;
            sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
            toastShort("蓝牙连接失败");
        }

        @Override
        public void onError(int i, String s) {
            AppLogger.e(TAG, "errorCode: " + i + ", message: " + s);
        }

        // A result whose text is not a JSON object makes the JSONObject constructor throw, which
        // leaves info null and raises the communication-failure toast.
        @Override
        public void onResponse(int taskId, Object result) {
            AppLogger.e(TAG, "to MsgFromJava task ： " + taskId);
            AppLogger.e(TAG, "to MsgFromJava response ： " + result.toString());
            JSONObject info = null;
            try {
                info = new JSONObject(result.toString()); //convert String to JSONObject
            } catch (Exception e) {

            }

            if (info != null) {

            } else {
                toastShort("蓝牙通讯失败");
            }
        }
    };

    /**
     * False when the device has no Bluetooth adapter, otherwise whether the adapter is switched
     * on; checkEnvironment stops a start request when this is false.
     */
    public static boolean enableBuletooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    /**
     * Entry point for callers; it does nothing for an empty name or a null context.
     */
    public static void startBluetoothManageService(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent bindService = new Intent(context, BluetoothManageService.class);

        // The config must be loaded before getValue here, because the service's own onCreate runs
        // only after startService.
        if (!BluetoothMapConfig.getInstance().isInit()) {
            BluetoothMapConfig.getInstance().initConfig(context);
        }
        bindService.putExtra(BTNAME, name);
        // Saved addresses are looked up under XGD plus the name. A value that fails
        // checkBluetoothAddress (upper-case, colon-separated hex) is not attached, so the service
        // falls back to bonded devices or a scan.
        String mac = BluetoothMapConfig.getInstance().getValue("XGD" + name);
        Log.e(TAG, "btName:" + name);
        Log.e(TAG, "mac:" + mac);
        if (!TextUtils.isEmpty(mac) && BluetoothAdapter.checkBluetoothAddress(mac)) {
            bindService.putExtra(BTMAC, mac);
        }
        context.startService(bindService);
        Log.e(TAG, "BluetoothManageService--startBluetoothManageService-->startService");
        ToastUtils.showToast(context, "正在搜索连接蓝牙，请稍候...");
    }

    /**
     * Chooses one connect path per start request; every path returns super.onStartCommand, so the
     * restart policy is the Service default.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "BluetoothManageService-->onStartCommand");
        if (intent != null) {
            bluetoothName = intent.getStringExtra(BTNAME);
            bluetoothMAC = intent.getStringExtra(BTMAC);
            // The BLE or SPP connector is initialised only if it is not yet registered on
            // EventBus; a name that gives UNKNOWN initialises neither.
            if (checkConnectType(bluetoothName) == Event.ConnectType.BLE) {
                if (!EventBus.getDefault().isRegistered(BleConnectMain.getInstance())) {
                    BleConnectMain.getInstance().init(this);
                }
            }
            if (checkConnectType(bluetoothName) == Event.ConnectType.SPP) {
                if (!EventBus.getDefault().isRegistered(SppConnectMain.getInstance())) {
                    SppConnectMain.getInstance().init(this);
                }
            }
            // With neither a name nor an address there is nothing to connect, so the service stops
            // itself.
            if (TextUtils.isEmpty(bluetoothName) && TextUtils.isEmpty(bluetoothMAC)) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            // Stops here when Bluetooth is off or the device needs manual pairing; in the latter
            // case checkEnvironment has already shown the dialog.
            if (!checkEnvironment(bluetoothName)) {
                Log.d(TAG, "checkEnvironment");
                return super.onStartCommand(intent, flags, startId);
            }
            // A saved address skips the bonded-device search and scanning, except for GW names,
            // which always go through matchBtNameDevice and Smit.
            if (!TextUtils.isEmpty(bluetoothMAC) && !bluetoothName.startsWith("GW")) {
                // An unbonded SPP K100S unit is auto-paired: the target goes into the static
                // fields, pairing is requested, and the receiver posts Event.Connect once the bond
                // is made.
                if (checkConnectType(bluetoothName) == Event.ConnectType.SPP && machineType(bluetoothName) == Event.ConnectMachine.K100S && matchBtNameDevice(bluetoothName) == null) {
                    deviceAddress = bluetoothMAC;
                    deviceName = bluetoothName;
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMAC);
                    LogUtils.debug("Device:{},need to auto Bond.", device.getName());
                    ClsUtils.pair(device.getAddress(), "0000");
                    intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                    intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(receiver, intentFilter);
                } else {
                    // Otherwise the saved address goes straight to the connectors, with false as
                    // the third argument.
                    EventBus.getDefault().post(new Event.Connect(bluetoothMAC, checkConnectType(bluetoothName), false, machineType(bluetoothName)));
                }
                return super.onStartCommand(intent, flags, startId);
            }
            // Without a usable saved address, the bonded devices are searched by name; no match
            // starts an EventBus scan, whose results arrive at onEventMainThread(BackScanResult).
            if (!TextUtils.isEmpty(bluetoothName)) {
                BluetoothDevice device = matchBtNameDevice(bluetoothName);
                if (device == null) {
                    EventBus.getDefault().post(new Event.StartScanner());
                    Log.d(TAG, "Event.StartScanner()");
                } else {
                    // GW and LD prefixes are tested before the generic path, so such names never
                    // reach the EventBus connectors here.
                    if (bluetoothName.startsWith("GW")) {
                        Smit smit = AccountManager.getInstance().getSmit();
                        smit.setOnSmitListener(onSmitListener);
                        smit.connect(device);
                    } else if (bluetoothName.startsWith("LD")) {
                        JiaLianReader jiaLianReader = AccountManager.getInstance().getJiaLianReader();
                        Log.e("test", "connectDeviceWithBluetooth");
                        jiaLianReader.connectDeviceWithBluetooth(device.getAddress(), readerListener);
                    } else if (checkConnectType(bluetoothName) == Event.ConnectType.SPP && machineType(bluetoothName) == Event.ConnectMachine.K100S && matchBtNameDevice(bluetoothName) == null) {
                        deviceAddress = bluetoothMAC;
                        deviceName = bluetoothName;
                        BluetoothDevice device1 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMAC);
                        LogUtils.debug("Device:{},need to auto Bond.", device1.getName());
                        ClsUtils.pair(device1.getAddress(), "0000");
                        intentFilter = new IntentFilter();
                        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        registerReceiver(receiver, intentFilter);
                    } else {
                        EventBus.getDefault().post(new Event.Connect(device.getAddress(), checkConnectType(bluetoothName), false, machineType(bluetoothName)));
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Classifies by name. K100 within the first five characters means K100S when the name also
     * contains K100T in any case, and K100 otherwise. Every other name gives K200, including a
     * null name, whose NullPointerException is caught. For example, XGDK100T9 has K100 at index 3
     * and gives K100S, while ABCDEFK100 has it at index 6 and gives K200.
     */
    public static Event.ConnectMachine machineType(String name) {
        try {
            if (name.contains("K100") && name.indexOf("K100") < 5) {
                if (name.toUpperCase().contains("K100T")) {
                    return Event.ConnectMachine.K100S;
                } else {
                    return Event.ConnectMachine.K100;
                }
            } else {
                return Event.ConnectMachine.K200;
            }
        } catch (Exception e) {
            return Event.ConnectMachine.K200;
        }
    }

    /**
     * The service is used only through startService; binding throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Loads the config and sets up the link layer. If setup throws, the EventBus registration is
     * undone and setup runs once more; a second failure propagates out of onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!BluetoothMapConfig.getInstance().isInit()) {
            BluetoothMapConfig.getInstance().initConfig(getApplicationContext());
        }
        try {
            LogUtils.setDebugEnable(true);
            initXGD();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            uninitXGD();
            initXGD();
        }
        Log.e(TAG, "BluetoothManageService---->onCreate");
    }

    @Override
    public void onDestroy() {
        // The receiver may never have been registered, or may already be gone after bonding, so an
        // IllegalArgumentException here is expected and only logged.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
        uninitXGD();
        Log.e(TAG, "BluetoothManageService---->onDestroy");
        super.onDestroy();
    }

    /**
     * Registers a toast-only Bluetooth listener with APIProxy, subscribes this service to EventBus
     * so its onEventMainThread handlers receive events, and obtains the ConnSession and
     * DatahubInit instances.
     */
    private void initXGD() {
        //首先得全部注册回调监听
        APIProxy.getBlueTooth(new BlueToothOperateListener() {
            @Override
            public void onReceiveDiscoveredDevice(BluetoothDevice bluetoothDevice) {
                LogUtil.d("onReceiveDiscoveredDevice");
                ToastUtils.showToast(BluetoothManageService.this, "发现蓝牙设备");
            }

            @Override
            public void onReceiveDeviceConnected(Event.BTConnected btConnected) {
                LogUtil.d("onReceiveDeviceConnected");
                ToastUtils.showToast(BluetoothManageService.this, "蓝牙已连接");
            }

            @Override
            public void onReceiveDeviceDisConnected(Event.Disconnected disconnected) {
                LogUtil.d("onReceiveDeviceDisConnected");
                ToastUtils.showToast(BluetoothManageService.this, "蓝牙连接已断开");
            }
        });

        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ConnSession.getInstance();
        DatahubInit.getInstance();
    }

    private void uninitXGD() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters: 10000 is tested before K100, so a name like K10000 gives SPP. Other K100
     * names give SPP for K100T and BLE otherwise, or UNKNOWN with a toast below API 18. Any other
     * name, empty included, gives SPP, and a missing adapter gives UNKNOWN.
     */
    public Event.ConnectType checkConnectType(String name) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.d("checkConnectType", "UNKNOWN");
            return Event.ConnectType.UNKNOWN;
        } else if (!TextUtils.isEmpty(name) && name.contains("10000")) {
            return Event.ConnectType.SPP;
        } else if (!TextUtils.isEmpty(name) && name.contains("K100")) {
            if (name.toUpperCase().contains("K100T")) {
                return Event.ConnectType.SPP;
            } else {
                if (!checkEnableBle()) {
                    toastShort("不支持Android 4.3系统以下使用K100");
                    return Event.ConnectType.UNKNOWN;
                }
                Log.d("checkConnectType", "BLE");
                return Event.ConnectType.BLE;
            }
        } else {
            Log.d("checkConnectType", "SPP");
            return Event.ConnectType.SPP;
        }
    }


    /**
     * BLE needs API 18 (JELLY_BEAN_MR2) or later.
     */
    public static boolean checkEnableBle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * A named result whose name contains the target stops the scan and is connected through
     * updateDeviceInfo; every other result is ignored, so the scan keeps running.
     */
    public void onEventMainThread(Event.BackScanResult scanResult) {
        Log.e("ScanResult", scanResult.getDevice().getName() + "");
        if (TextUtils.isEmpty(scanResult.getDevice().getName())) {
            return;
        }
        if (TextUtils.isEmpty(bluetoothName)) {
            return;
        }
        if (scanResult.getDevice().getName().contains(bluetoothName)) {
            EventBus.getDefault().post(new Event.StopScanner());
        } else {
            return;
        }
        updateDeviceInfo(scanResult.getDevice().getAddress());
    }


    /**
     * Stores the connected name and address in BluetoothMapConfig for later starts, broadcasts the
     * connection and marks the session connected.
     */
    public void onEventMainThread(Event.BTConnected btConnected) {
        toastShort("蓝牙连接成功");

        Log.d("deal", "onReceive service connect and discovered");
        BluetoothMapConfig.getInstance().putKeyValue(btConnected.getDevName(), btConnected.getDevAddr());
        sendBluetoothBroadcast(ACTION_GATT_CONNECTED);
        ConnSession.getInstance().setIsConnected(true);
        if (TextUtils.isEmpty(btConnected.getDevName())) {
            return;
        }
        // The name with XGD removed is checked against the serial rules. A match requests a card
        // reset with this service as callback, waits 500 ms, then calls getCard again with null.
        if (checkPSSN(btConnected.getDevName().replace("XGD", ""))) {
            APIProxy.getCard(this).requestReset();
            try {
                Thread.sleep(500);
                APIProxy.getCard(null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Marks the session disconnected and rebroadcasts the state.
     */
    public void onEventMainThread(Event.Disconnected disconnected) {
        Log.d("deal", "onReceive service disconnect!");
        ConnSession.getInstance().setIsConnected(false);
        sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);

    }

    public void onEventMainThread(Event.UnSupportConnect unSupportConnect) {
        Log.d("deal", "onReceive service UnSupportConnect!");

    }

    /**
     * Connects to an address found by scanning; invalid addresses and an already connected session
     * are ignored. Unbonded SPP K100S units go through auto-pairing as in onStartCommand. Others
     * get Event.Connect with true as the third argument, unlike the false used for saved or bonded
     * addresses.
     */
    private void updateDeviceInfo(final String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address) || ConnSession.getInstance().isConnected()) {
            return;
        }

        if (checkConnectType(bluetoothName) == Event.ConnectType.SPP && machineType(bluetoothName) == Event.ConnectMachine.K100S && matchBtNameDevice(bluetoothName) == null) {
            deviceAddress = address;
            deviceName = bluetoothName;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            LogUtils.debug("Device:{},need to  auto Bond.", device.getName());
            ClsUtils.pair(device.getAddress(), "0000");
            intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(receiver, intentFilter);
        } else {
            EventBus.getDefault().post(new Event.Connect(address, checkConnectType(bluetoothName), true, machineType(bluetoothName)));
        }
        Log.d("deal", "Event.Connect");
    }

    /**
     * Posts a BLE disconnect only on API 18 and up, where checkConnectType can choose BLE, then
     * always an SPP one; any failure while posting is swallowed.
     */
    public static void disConnect() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            }
            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
        } catch (Exception e) {

        }
    }

    public void disConnect(Event.ConnectType type) {
        EventBus.getDefault().post(new Event.DisConnect(type));
    }

    /**
     * Picks the driver from the prefix of the POSSN stored in AccountManager: GW asks Smit, LD
     * asks JiaLianReader, and anything else reads the ConnSession flag set by the event handlers.
     */
    public static boolean isOnline() {
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
            return AccountManager.getInstance().getSmit().getConnect();
        } else if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD")) {
            return AccountManager.getInstance().getJiaLianReader().isConnect();
        } else {
            return ConnSession.getInstance().isConnected();
        }
    }


    /**
     * True only when Bluetooth is on and the device needs no manual pairing; otherwise a dialog
     * opens in a new task, asking the user to pair by hand and rescan.
     */
    private boolean checkEnvironment(String name) {
        if (!enableBuletooth()) {
            Log.d(TAG, "enableBuletooth-->false");
            return false;
        } else {
            if (isNeedPair(name)) {
                Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("message", "设备" + name + "需要手动配对，密码123456,请您前往配对,然后重新扫描!");
                startActivity(intent);
                return false;
            }
            return true;
        }
    }

    /**
     * Manual pairing is needed for unbonded SPP devices, except K100S units, which this service
     * pairs itself. For example, an unbonded K100T name is K100S and returns false, while an
     * unbonded SPP name classed K200 returns true.
     */
    private boolean isNeedPair(String connectDevice) {
        if (checkConnectType(connectDevice) == Event.ConnectType.SPP && matchBtNameDevice(connectDevice) == null && machineType(connectDevice) != Event.ConnectMachine.K100S) {
            Log.d(TAG, "isNeedPair-->true");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the first bonded device whose name contains the given text, case-sensitive. The set
     * has no defined order, so with several matches any one may come back. Returns null for empty
     * input, no adapter, no match or an exception while reading the bonded set.
     */
    public static BluetoothDevice matchBtNameDevice(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        try {
            Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
            for (BluetoothDevice device : deviceSet) {
                String devName = device.getName();
                if (!TextUtils.isEmpty(devName) && devName.contains(name)) {
                    return device;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }


    /**
     * Sends an implicit broadcast carrying only the action, through the application context.
     */
    private void sendBluetoothBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        this.getApplication().sendBroadcast(intent);
    }

    /******************** BEGIN CARD **************************/

    @Override
    public void onInputKey(byte i) {
    }

    /**
     * These card callbacks are reached once this service is passed to APIProxy.getCard, but none
     * of them act on the event.
     */
    @Override
    public void onReceiveReset() {
    }

    @Override
    public void onReceiveIccState(byte[] data) {
    }

    @Override
    public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {
    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {
    }

    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {
    }

    @Override
    public void onReceiveCloseCheckCard(int i) {
    }

    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {
    }

    @Override
    public void onCertVerify(String s, String s1) {
    }

    @Override
    public void onSelApp(List<String> list, boolean b) {
    }

    @Override
    public void onConfirmCardNo(String s) {
    }

    @Override
    public void onCardHolderInputPin(boolean b, int i) {
    }

    @Override
    public void onReceivePbocStartOption(byte[] bytes) {
    }

    @Override
    public void onReceivePbocStartQPBOCOption(byte[] bytes) {
    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] bytes) {
    }

    @Override
    public void onReceiveSetPosTerminal(int i) {
    }
    /******************** END CARD **************************/

    //测试ID
    private static String[] testPSN = {
            "K2009999982", "K2002369718",
            "K2002339301", "K2002339302", "K2002339303",
            "K2002339304", "K2002339305", "K2002339306",
            "K2002339307", "K2002339308", "K2002339309", "K2002339310"
    };

    /**
     * True if psn equals any listed test ID. Otherwise it must
     * match the 11-character pattern and its last five digits must fall in a range. For example,
     * "K2002344200" gives 44200, which lies within 44191..44610.
     */
    public static boolean checkPSSN(String psn) {
        boolean flag = false;
        // Listed test IDs pass without the pattern or range checks.
        for (int i = 0; i < testPSN.length; i++) {
            if (testPSN[i].equals(psn)) {
                return true;
            }
        }

        // Requires exactly 11 characters: K20023, one character from the bracketed class, then
        // four digits.
        String regex = "K20023[4,6,7,8]{1}[0-9]{4}";
        boolean isOk = Pattern.compile(regex).matcher(psn).matches();

        if (!isOk) {

            return false;
        }

        try {
            // The last five characters are the class character plus four digits. K2002379999 gives
            // 79999, inside the second range 69718..88734; K2002340000 gives 40000 and fails both.
            // Text that fails to parse returns false.
            Long number = Long.parseLong(psn.substring(psn.length() - 5, psn.length()));
            if (checkBorder(number, "K2002344191", "K2002344610")|| checkBorder(number, "K2002369718", "K2002388734")) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e("checkPSSN", "" + e.toString());
            return false;
        }

        return flag;
    }

    /**
     * Tests number, inclusive at both ends, against the values parsed from the last five
     * characters of start and end.
     */
    private static boolean checkBorder(long number, String start, String end) {
        Long s = Long.parseLong(start.substring(start.length() - 5, start.length()));
        Long e = Long.parseLong(end.substring(end.length() - 5, end.length()));
        if ((number >= s) && number <= e) {
            return true;
        }
        return false;
    }

    /**
     * Ignores empty messages; otherwise shows a toast with the service as context.
     */
    public void toastShort(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.showToast(this, message);
    }

}
