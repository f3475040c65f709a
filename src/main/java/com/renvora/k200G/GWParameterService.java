/*
 * An Android service that loads keys into a card reader reached through the Smit object from
 * AccountManager. The reader and a server take turns. With INIT, certificate request 2561 leads to
 * an SSL request for PK and TMK, then to a TMK write (8807), then to sign-in, which returns
 * WORKKEY; its three parts go to updateWorkingKey, and that reply (8760) ends setup. SGIN starts
 * at sign-in, and IS_ONLINE sends 8787. Device replies arrive in onSmitListener.onResponse,
 * network replies in VolleyCallBack. Progress goes out as ACTION_DEVICE_ING,
 * ACTION_DEVICE_INIT_END or ACTION_DEVICE_INIT_FAIL broadcasts, and the shared pType decides
 * whether a failed working-key load is retried.
 */
package com.renvora.k200G;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.Anti_hijackingUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smit.app.lib.Smit;

public class GWParameterService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";
    /**
     * ACTION_DEVICE_ING, ACTION_DEVICE_INIT_END and ACTION_DEVICE_INIT_FAIL are the progress
     * signals this class broadcasts. Receivers must match these exact strings.
     */
    public static final String ACTION_DEVICE_ING = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING";
    public static final String ACTION_DEVICE_INIT_END = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END";
    public static final String ACTION_DEVICE_INIT_FAIL = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL";

    private final static String TAG = "BluetoothWacthService";

    public Logger tLogger;

    /**
     * Set from the start intent on each onStartCommand. The 8760 branch reads it to choose between
     * retrying and failing.
     */
    private ParameterType pType = ParameterType.INIT;
    /**
     * Assigned in onStartCommand before checkDoType runs. Every path that calls smit.exec or
     * updateWorkingKey depends on that assignment having happened.
     */
    private Smit smit = null;
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {
        @Override
        public void onDeviceConnected(BluetoothDevice connectedDevice) {
        }
        @Override
        public void onDeviceDisconnect(BluetoothDevice disconnectedDevice) {
            // A disconnect at any step reports failure, but the service keeps running.
            sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> foundDevicesList, BluetoothDevice currentDevice) {
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> foundDevicesList) {
        }

        @Override
        public void onError(int errorCode, String errorMs) {
            AppLogger.e("BluetoothWacthService", "errorCode: " + errorCode + ", message: " + errorMs);
        }

        @Override
        public void onResponse(int tag, Object arg) {
            AppLogger.e("BluetoothWacthService", "to MsgFromJava task ： " + tag);
            AppLogger.e("BluetoothWacthService", "to MsgFromJava response ： " + arg.toString());

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(arg.toString());
            } catch (Exception e1) {
            }
            // A reply that does not parse as JSON only shows a toast and returns. No broadcast is
            // sent, so listeners get no end or failure signal for that step.
            if (jsonObject == null) {
                toastShort("蓝牙通讯失败");
                return;
            }
            switch (tag) {
                case 2561:// 证书请求文件
                    if ("00".equals(jsonObject.optString("status"))) {
                        // pub_cert comes as hex and is turned into bytes, then into Base64 with no
                        // line breaks for the server; for example, hex 0A1B gives bytes 0x0A 0x1B
                        // and then "Chs=".
                        String pubCert = Base64.encodeToString(ByteUtils.hexString2ByteArray(jsonObject.optString("pub_cert")), Base64.NO_WRAP);
                        updateTMKandPK(pubCert);
                    } else {
                        toastShort("获取证书请求文件失败，请重试");
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                    }
                    break;
                // This is the reply to updateWorkingKey. Success ends setup and records the time
                // and device serial. A failure restarts once from the certificate request; a
                // failure during that init fails setup.
                case 8760:
                    if ("00".equals(jsonObject.optString("status"))) {
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_END);
                        BusinessConfig.getInstance().setSignTime(System.currentTimeMillis() + "");
                        BusinessConfig.getInstance().setLastPos(AccountManager.getInstance().bInfo.getPOSSN());
                        stopSelf();
                    } else if (pType == ParameterType.INIT) {
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                        stopSelf();
                    } else {
                        // Switching pType to INIT before restarting means a second failure takes
                        // the branch above and stops. The restart therefore happens at most once
                        // per start.
                        pType = ParameterType.INIT;
                        onUpdateTMKWithGW();
                    }
                    break;
                case 8807:// 写入主密钥
                    if ("00".equals(jsonObject.optString("status"))) {
                        requestSign();
                    } else {
                        // A failed TMK write restarts from certificate request 2561.
                        onUpdateTMKWithGW();
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be driven through startService, as
        // startParameterService does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The type travels as the enum's name() and is turned back into an enum with valueOf in
     * onStartCommand, so both sides must use the same ParameterType constant names.
     */
    public static void startParameterService(Context ctx, ParameterType pType) {
        Intent i = new Intent(ctx, GWParameterService.class);
        i.putExtra(TYPE_TAG, pType.name());
        ctx.startService(i);
    }

    private void sendBluetoothBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Sent through the application context as a broadcast that carries only an action and no
        // extras.
        this.getApplication().sendBroadcast(intent);
    }

    /**
     * Only reports whether Bluetooth is on, and returns false on a device without an adapter. It
     * does not switch Bluetooth on.
     */
    public static boolean enableBuletooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public static final String TYPE_TAG = "PARAMETERTYPE";

    @Override
    public void onCreate() {
        super.onCreate();
        tLogger = LoggerFactory.getLogger("ParameterService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tLogger.debug("---GWParameterService---onStartCommand----");
        Anti_hijackingUtils.getinstance().onResume();
        // With START_REDELIVER_INTENT the system can restart the service with the last intent
        // after a kill. A null intent skips all work but still keeps that mode.
        if (intent != null) {
            smit = AccountManager.getInstance().getSmit();
            smit.setOnSmitListener(onSmitListener);
            String type = intent.getStringExtra(TYPE_TAG);
            // A start with no type stops the service without talking to the device or the server.
            if (TextUtils.isEmpty(type)) {
                stopSelf();
                return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
            }
            // valueOf throws IllegalArgumentException for a name that is not a ParameterType
            // constant.
            pType = ParameterType.valueOf(type);
            checkDoType();
        }
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Anti_hijackingUtils.getinstance().onResume();
    }

    public void onUpdateTMKWithGW() {
        smit.exec(2561, null);
        AppLogger.e("下发主密钥和工作秘钥");
        sendBluetoothBroadcast(ACTION_DEVICE_ING);
    }

    private boolean isNeedSign(String posId) {
        //若签到的商户与最近签到商户不一致则需要重新签到
        if (posId == null) {
            posId = "";
        }
        // A different POS serial resets the sign time to "0", so the elapsed time becomes the
        // current epoch millis and the 24-hour test below returns true.
        if (!posId.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        // Long.parseLong throws NumberFormatException if the stored sign time is not a number.
        // Example: last sign at 1,000,000,000 ms and now at 1,086,400,000 ms gives exactly
        // 86,400,000 ms, which is 24 hours, so the method returns true.
        long lastSign = System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime());
        return lastSign >= 24 * 60 * 60 * 1000;
    }

    private void checkDoType() {
        switch (pType) {
            // SGIN goes straight to sign-in, skips certificate and TMK download, and relies on
            // keys already in the reader.
            case SGIN:// 签到
                requestSign();
                break;
            case INIT:// 初始化
                onUpdateTMKWithGW();
                break;
            case IS_ONLINE:
                // 判断蓝牙是否连接成功
                smit.exec(8787, null);
                break;
            default:
                stopSelf();
                break;
        }
    }

    Toast toast;

    /**
     * Cancels the previous toast from this method so a new message replaces it instead of queuing
     * behind it.
     */
    public void toastShortBottom(String info) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }

    /**
     * Sends the POS serial and the Base64 certificate to the server. The reply must contain PK and
     * TMK: if getString finds either one missing, the outer catch reports a parse failure. A
     * non-empty TMK is written to the reader with index 0 and encrypt_type 2 through tag 8807, and
     * the reader's answer arrives in the listener's 8807 case.
     */
    public void updateTMKandPK(String pubCert) {
        if (pubCert == null) {
            return;
        }
        sendBluetoothBroadcast(ACTION_DEVICE_ING);
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.REQUEST_PK_TMK, WebJsonHelper.REQUEST_PK_TMK(AccountManager.getInstance().bInfo.getPOSSN(), pubCert));
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                toastShort(message);
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }

            @Override
            public void onResponse_Body(int requestCode, String url, JSONObject responseJson) throws JSONException {
                // 下发TMK和PK
                try {
                    // 公钥Module
                    String PK = responseJson.getString("PK");
                    AppLogger.e("BluetoothWacthService", "receivePK" + PK);
                    if (!TextUtils.isEmpty(PK)) {
                        Base64.decode(PK, Base64.DEFAULT);
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 主密钥
                    String TMK = responseJson.getString("TMK");
                    AppLogger.e("BluetoothWacthService", "receiveTMK");
                    if (!TextUtils.isEmpty(TMK)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("index", 0);
                            json.put("encrypt_type", 2);
                            json.put("mainKey", TMK);
                            smit.exec(8807, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toastShort("主密钥下载失败");
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                    }
                } catch (JSONException e) {
                    toastShort("主密钥解析失败");
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }
            }
        });
    }

    private void requestSign() {
        sendBluetoothBroadcast(ACTION_DEVICE_ING);
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, WebJsonHelper.MPOS_SIGN(AccountManager.getInstance().bInfo.getPOSSN(), "0.0", "0.0"));
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                toastShortBottom("服务器繁忙，请稍候重试");
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }

            @Override
            public void onResponse_Body(int requestCode, String url, JSONObject responseJson)
                    throws JSONException {
                // The whole outcome of sign-in, whether keys are loaded or failure is reported, is
                // decided in SIGN.
                SIGN(responseJson);
            }
        });
    }

    /**
     * Handles three cases. A WORKKEY is split and loaded into the reader. BIT39 "L0" restarts the
     * full key download. Any other BIT39 value, or a response with neither field, broadcasts
     * failure. The BIT39 checks inside the WORKKEY branch apply only when WORKKEY is present but
     * empty.
     */
    public void SIGN(JSONObject responseJson) {
        if (responseJson.has("WORKKEY")) {
            String workKey = responseJson.optString("WORKKEY");
            AppLogger.e("BluetoothWacthService", "receiveWrok");
            try {
                if (!TextUtils.isEmpty(workKey)) {
                    byte[] key66 = Base64.decode(workKey, Base64.DEFAULT);
                    // The string from bcd2Str must have at least 120 characters: 0–39 give PIK,
                    // 40–79 MAK and 80–119 TDK, and anything beyond is ignored. A shorter string
                    // makes substring throw, and the catch below turns that into the key-format
                    // failure.
                    String keys = ByteUtils.bcd2Str(key66);
                    String pik = keys.substring(0, 40);
                    String mak = keys.substring(40, 80);
                    String tdk = keys.substring(80, 120);
                    AppLogger.e("tag", "PIK received");
                    AppLogger.e("tag", "MAK received");
                    AppLogger.e("tag", "TDK received");

                    // The arguments go in the order MAK, TDK, PIK, not in the order they were cut
                    // out. The reader's reply comes back as tag 8760.
                    smit.updateWorkingKey(mak, tdk, pik);
                } else if (responseJson.has("BIT39")) {
                    toastShortBottom("签到失败,错误代码：" + responseJson.getString("BIT39"));
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                } else {
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }
            } catch (Exception e) {
                toastShort("密钥格式不对，签到失败");
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }
        } else if (responseJson.has("BIT39")) {
            try {
                String bit39 = responseJson.getString("BIT39");
                if (TextUtils.equals("L0", bit39)) {
                    // This code does not fail the sign-in. It repeats the whole certificate and
                    // TMK download, which ends in a new sign-in.
                    onUpdateTMKWithGW();
                } else {
                    toastShort("签到失败,错误代码：" + responseJson.getString("BIT39"));
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }
            } catch (Exception e) {
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }
        } else {
            sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
        }
    }

    public void toastShort(String info) {
        // Empty or null text shows nothing. Unlike toastShortBottom, each call creates a separate
        // toast, so messages can queue.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }

    /**
     * The constant names are what travel in the start intent and what valueOf parses, so renaming
     * one breaks any caller that still passes the old name.
     */
    public enum ParameterType {
        SGIN,
        INIT,
        IS_ONLINE
    }
}
