/*
 * Prepares a payment card reader in the background, as a started service, by running one of three
 * steps chosen by the ParameterType extra. INIT gets a certificate request from the reader, sends
 * it to the server for a master key, loads that key, then signs in. SGIN only signs in, which
 * loads the PIN, MAC and TDK working keys from the WORKKEY response. IS_ONLINE only reads the
 * device serial. Progress and results go out as broadcasts, and user messages go through mHandler.
 * The pType and reader fields are shared by the reader and network callbacks, and pType decides
 * whether a failed sign-in retries through INIT or gives up.
 */
package com.renvora.k200LD;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.user.AccountManager;
import com.landicorp.android.mpos.newReader.MposDeviceInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.GetPkcs10Listener;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDParameterService extends Service {
    /**
     * Holds the last toast from toastShortBottom so it can be cancelled before the next one is
     * shown.
     */
    Toast toast;
    private static final String TAG = "BluetoothWacthService";
    // 与蓝牙相关的广播
    public final static String ACTION_GATT_CONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";

    public final static String ACTION_DEVICE_INIT_FAIL = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL";
    public final static String ACTION_DEVICE_INIT_END = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END";
    public final static String ACTION_DEVICE_ING = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING";

    /**
     * Intent extra key that carries a ParameterType name; onStartCommand parses it with valueOf,
     * so the value must match a constant name exactly.
     */
    public final static String TYPE_TAG = "PARAMETERTYPE";
    public Logger tLogger;
    /**
     * Current mode, INIT until a start command sets it; SIGN also switches it to INIT when
     * retrying, so a second failure ends the service instead of looping.
     */
    private ParameterType pType = ParameterType.INIT;
    /**
     * Fetched again from AccountManager before most reader calls, but SIGN uses it as it stands,
     * relying on an earlier assignment in this service.
     */
    private JiaLianReader reader = null;

    /**
     * SGIN runs sign-in only, INIT runs the master key download followed by sign-in, IS_ONLINE
     * reads the device serial.
     */
    public static enum ParameterType {
        SGIN, INIT,IS_ONLINE
    }

    /**
     * Binding is not supported; callers must use startParameterService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Passes the enum as its name string, which onStartCommand turns back into a constant.
     */
    public static void startParameterService(Context context,ParameterType type) {
        Intent it = new Intent(context, LDParameterService.class);
        it.putExtra(TYPE_TAG,type.name());
        context.startService(it);
    }

    /**
     * The broadcast carries only an action and no extras, so receivers can tell outcomes apart
     * only by the action string.
     */
    private void sendBluetoothBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        getApplication().sendBroadcast(intent);
    }

    /**
     * Only checks Bluetooth and never turns it on: it returns false when the device has no adapter
     * or the adapter is off.
     */
    public static boolean enableBuletooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // 蓝牙不存在
            return false;
        }
        if (ba.isEnabled() == false) {//蓝牙未打开
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The logger must exist before onStartCommand, which logs first.
        tLogger = LoggerFactory.getLogger("ParameterService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tLogger.debug("---GWParameterService---onStartCommand----");
        // A null intent runs no step and leaves pType unchanged.
        if (intent != null) {
            reader = AccountManager.getInstance().getJiaLianReader();
            String typeStr = intent.getStringExtra(TYPE_TAG);
            // A missing or empty type stops the service without touching the reader or the server.
            if (TextUtils.isEmpty(typeStr)) {
                stopSelf();
                return super.onStartCommand(intent, Service.START_REDELIVER_INTENT,
                        startId);
            }
            // valueOf throws IllegalArgumentException for a name that is not a ParameterType
            // constant.
            pType = ParameterType.valueOf(typeStr);
            checkDoType();
        }
        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
        // killed, so the chosen step can run again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * On a non-empty certificate request the flow continues in updateTMKandPK; an empty result or
     * a reader error shows a toast and broadcasts INIT_FAIL. ACTION_DEVICE_ING is sent once the
     * request has been issued, whatever its outcome.
     */
    public void onUpdateTMKWithGW() {

        reader = AccountManager.getInstance().getJiaLianReader();
        reader.getPkcs10(new GetPkcs10Listener() {
            @Override
            public void onGetPkcs10Success(String s) {
                if (!TextUtils.isEmpty(s)) {
                    updateTMKandPK(s);
                } else {
                    toastShort("获取证书请求文件失败，请重试");
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }
            }

            @Override
            public void onError(int i, String s1) {
                toastShort("获取证书请求文件失败，请重试");
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }
        });

        sendBluetoothBroadcast(ACTION_DEVICE_ING);
    }

    /**
     * A serial that differs from the saved last serial resets the sign time to "0", which forces a
     * new sign-in. Example: sign time 1000 and now 1000 + 86,400,000 gives a difference of exactly
     * one day, so it returns true. Long.parseLong throws if the stored time is not numeric.
     */
    private boolean isNeedSign(String pos) {
        if (TextUtils.isEmpty(pos)) pos = "";
        //保存的pos号和远程返回的不一样，需要重新签到一次
        if (!pos.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        long hourSub = System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance()
                .getSignTime());
        //时间间隔超过一天的。需要重新签到一次
        return hourSub >= 1000 * 60 * 60 * 24;
    }

    /**
     * Runs exactly one step for the current pType; the default branch stops the service.
     */
    private void checkDoType() {
        switch (pType) {
            case SGIN: {
                requestSign();
                break;
            }
            case INIT: {
                onUpdateTMKWithGW();
                break;
            }
            case IS_ONLINE: {
                requestDeviceInfo();
                break;
            }
            default:
                stopSelf();
        }

    }

    /**
     * Any exception from the reader is treated like a null result and reported as
     * ACTION_GATT_DISCONNECTED. On success the trimmed serial is stored, and updateTMKandPK and
     * requestSign later send it to the server. No success broadcast is sent and the service is not
     * stopped.
     */
    private void requestDeviceInfo() {
        reader = AccountManager.getInstance().getJiaLianReader();
        MposDeviceInfo deviceInfo = null;
        try {
            deviceInfo = reader.getDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceInfo == null) {
            sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
            return;
        }
        AccountManager.getInstance().bInfo.setPOSSN(deviceInfo.getLandiSn().trim());
    }

    /**
     * Cancelling the previous toast keeps rapid calls from queueing up; the message shows 80
     * pixels above the bottom edge.
     */
    public void toastShortBottom(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }

    /**
     * Sends the stored serial and the certificate request to the server. A response with a
     * non-empty TMK is loaded as the master key, and only if that load succeeds does sign-in
     * follow. Server errors show the server's message and broadcast INIT_FAIL.
     */
    public void updateTMKandPK(final String data) {
        if (data != null) {
            sendBluetoothBroadcast(ACTION_DEVICE_ING);
            int reqURL;
            JSONObject reqJSON;
            reqURL = CommandBean.REQUEST_PK_TMK;
            reqJSON = WebJsonHelper.REQUEST_PK_TMK(AccountManager.getInstance().bInfo.getPOSSN(), data);
            JSONObject pRequest = WebJsonHelper.webJson(reqURL, reqJSON);
            VolleyHelper.getInstance().addSSLTask(pRequest, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String retCode, String retMsg) {
                    toastShort(retMsg);
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }

                @Override
                public void onResponse_Body(int errorCode, String errorMsg,
                                            JSONObject pResultJSON) throws JSONException {
                    try {
                        String receivePK = pResultJSON.getString("PK");
                        AppLogger.e("BluetoothWacthService", "receivePK" + receivePK);
                        byte[] pkByte = null;
                        if (!TextUtils.isEmpty(receivePK)) {
                            pkByte = Base64.decode(receivePK, Base64.DEFAULT);
                        }
                        try {
                            // Blocks whichever thread delivers this callback for 200 ms before the
                            // TMK is read.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String receiveTMK = pResultJSON.getString("TMK");
                        AppLogger.e("BluetoothWacthService", "receiveTMK" + receiveTMK);
                        if (!TextUtils.isEmpty(receiveTMK)) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("index", 0);
                                params.put("encrypt_type", 2);
                                params.put("mainKey", receiveTMK);
                                reader = AccountManager.getInstance().getJiaLianReader();
                                //如果下载密钥成功
                                boolean downloadType = reader.loadMasterKey(receiveTMK, null);
                                // Signing in after the master key loads is what installs the
                                // working keys and, on success, broadcasts INIT_END.
                                if (downloadType) {
                                    requestSign();
                                } else {
                                    toastShort("主密钥下载失败");
                                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toastShort("主密钥下载失败");
                            sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);

                        }
                    } catch (final JSONException e) {
                        toastShort("主密钥解析失败");
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Sends the stored serial with "0.0" for both of the other request values. An error response
     * shows a generic busy message; a normal body is handled by SIGN.
     */
    private void requestSign() {
        sendBluetoothBroadcast(ACTION_DEVICE_ING);
        int reqURL;
        JSONObject reqJSON;
        reqURL = CommandBean.MPOS_SIGN;
        reqJSON = WebJsonHelper.MPOS_SIGN(AccountManager.getInstance().bInfo.getPOSSN(), "0.0", "0.0");
        JSONObject pRequest = WebJsonHelper.webJson(reqURL, reqJSON);
        VolleyHelper.getInstance().addSSLTask(pRequest, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String retMsg) {
                toastShort("服务器繁忙，请稍候重试");
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject pResultJSON) throws JSONException {
                SIGN(pResultJSON);
            }
        });
    }

    /**
     * Expects WORKKEY to be Base64; after decoding and bcd2Str it is cut into three 40-character
     * parts for PIK, MAK and TDK. Each part holds a 32-character key followed by an 8-character
     * check value. Both are converted back with str2Bcd and passed to reader.loadKey.
     */
    public void SIGN(JSONObject result) {
        //更新密钥成功后，检查签到是否成功。
        if (result.has("WORKKEY")) {
            String receiveWrok = result.optString("WORKKEY");
            AppLogger.e("BluetoothWacthService", "receiveWrok" + receiveWrok);
            try {
                if (!TextUtils.isEmpty(receiveWrok)) {
                    // If the converted string is shorter than 120 characters, substring throws and
                    // the catch below reports a bad key format.
                    String workKey = ByteUtils.bcd2Str(Base64.decode(receiveWrok, Base64.DEFAULT));
                    String PIK = workKey.substring(0, 40);
                    String MAK = workKey.substring(40, 80);
                    String TDK = workKey.substring(80, 120);
                    AppLogger.e("tag", "PIK:" + PIK);
                    AppLogger.e("tag", "MAK:" + MAK);
                    AppLogger.e("tag", "TDK:" + TDK);

                    boolean pikSuccess;
                    if (!PIK.equals("")) {
                        String prinKeyTemp = PIK.substring(0, 32);
                        String checkPrin = PIK.substring(32, 40);

                        byte[] prinKey = ByteUtils.str2Bcd(prinKeyTemp);
                        byte[] checkPrinKey = ByteUtils.str2Bcd(checkPrin);
                        //KeyType.PIN_KEY
                        tLogger.debug("PIK", "" + PIK);
                        tLogger.debug("INFO-PIK-1", ByteUtils.bcd2Str(prinKey));
                        tLogger.debug("INFO-PIK-2", ByteUtils.bcd2Str(checkPrinKey));
                        pikSuccess = reader.loadKey(PublicInterface.KeyType.PIN_KEY, prinKey, checkPrinKey);
                    } else {
                        pikSuccess = false;
                    }
                    boolean makSuccess;
                    if (!MAK.equals("")) {
                        String macKeyTemp = MAK.substring(0, 32);
                        String checkMac = MAK.substring(32, 40);
                        byte[] macKey = ByteUtils.str2Bcd(macKeyTemp);
                        byte[] checkMacKey = ByteUtils.str2Bcd(checkMac);
                        //KeyType.MAC_KEY
                        tLogger.debug("MAK", "" + MAK);
                        tLogger.debug("INFO-MAK-1", ByteUtils.bcd2Str(macKey));
                        tLogger.debug("INFO-MAK-2", ByteUtils.bcd2Str(checkMacKey));
                        makSuccess = reader.loadKey(PublicInterface.KeyType.MAC_KEY, macKey, checkMacKey);
                    } else {
                        makSuccess = false;
                    }
                    boolean tdkSuccess = false;
                    if (!TDK.equals("")) {
                        String tracKeyTmep = TDK.substring(0, 32);
                        String checkTrac = TDK.substring(32, 40);
                        byte[] tracKey = ByteUtils.str2Bcd(tracKeyTmep);
                        byte[] checkTracKey = ByteUtils.str2Bcd(checkTrac);
                        //KeyType.TDK_KEY
                        tLogger.debug("TDK", TDK);
                        tLogger.debug("INFO-TDK-1", ByteUtils.bcd2Str(tracKey));
                        tLogger.debug("INFO-TDK-2", ByteUtils.bcd2Str(checkTracKey));
                        tdkSuccess = reader.loadKey(PublicInterface.KeyType.TDK_KEY, tracKey, checkTracKey);
                    }
                    // All three keys must load. On success the sign time and serial are saved for
                    // isNeedSign, and the service stops.
                    if (pikSuccess && makSuccess && tdkSuccess) {
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_END);
                        BusinessConfig.getInstance().setSignTime("" + System.currentTimeMillis());
                        BusinessConfig.getInstance().setLastPos(AccountManager.getInstance()
                                .bInfo.getPOSSN());
                        stopSelf();
                    } else if (pType == ParameterType.INIT) {
                        sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                        stopSelf();
                    } else {
                        pType = ParameterType.INIT;
                        onUpdateTMKWithGW();
                    }
                } else {
                    // An empty WORKKEY is treated as a failed sign-in, showing the BIT39 code when
                    // present.
                    if (result.has("BIT39")) {
                        toastShort("签到失败,错误代码：" + result.getString("BIT39"));
                    }
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                toastShort("密钥格式不对，签到失败");
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }

        } else if (result.has("BIT39")) {
            try {
                // BIT39 "L0" starts the master key download without changing pType, so that flow
                // returns here through requestSign.
                if (TextUtils.equals("L0", result.getString("BIT39"))) {
                    onUpdateTMKWithGW();
                } else {
                    toastShort("签到失败,错误代码：" + result.getString("BIT39"));
                    sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
                }
            } catch (Exception e) {
                sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
            }
        } else {
            sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
        }
    }


    /**
     * Posts the text to mHandler so that network and reader callbacks, on any thread, can show a
     * toast.
     */
    public void toastShort(final String info) {
        mHandler.obtainMessage(0, info).sendToTarget();

    }

    /**
     * Built with the no-argument Handler constructor when the service is created, so it runs on
     * the looper of the thread that builds the service; each message is shown as a long toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(LDParameterService.this, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };
}
