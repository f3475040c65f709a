/*
 * Sets up a connected reader for payments: it binds the terminal to an account on the server,
 * loads the master key, signs in to receive working keys, and opens the amount-entry screen. Key
 * loading is one chain across Smit replies and network callbacks. onUpdateTMK sends 2561 to the
 * reader, and the pub_cert in its reply goes to the server in a REQUEST_PK_TMK request. The
 * server's TMK is sent back to the reader as 8807, and a "00" reply to that triggers requestSign.
 * requestSign's WORKKEY is split into three keys for updateWorkingKey. AccountManager's bInfo
 * carries the POSSN and TERMNO that binding stores and that the later requests read.
 */
package com.renvora.k200G;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.util.XGDByteUtils;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

public class K200GMainActivity extends BaseActivity implements View.OnClickListener {


    private boolean boolSearch = false;
    public static String name = "";
    public ProgressDialog myDialog = null;
    private ListView listView;
    private Smit smit;
    private List<BluetoothDevice> list;
    private Device_Adapter device_Adapter;
    private BluetoothDevice selecteDevice;
    /**
     * Fixed values sent as USERMP and POSSN in the bind request; onBindSuccess also stores POSSN
     * in bInfo.
     */
    private String USERMP = "13000000000";
    private String POSSN = "010000000104";
    /**
     * updateWKey takes a parameter with the same name, which shadows this field inside that
     * method.
     */
    private int keyType = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k200_main_layout);

        smit = AccountManager.getInstance().getSmit();

        // Replaces the listener that K200GConnectActivity registered on the shared Smit instance,
        // so reader replies now come to this activity.
        smit.setOnSmitListener(onSmitListener);
    }


    private static final int requestCode = 1;

    private String TAG = "TAG";

    /**
     * Has the public void (View) form that Android requires for handlers named in a layout's
     * onClick attribute; the next three methods have the same form.
     */
    public void onBind(View view) {
        toastShort("绑机");
        bindMachineno();
    }

    public void onUpdateTMK(View view) {
        toastShort("下发主密钥和工作秘钥");
        // Starts the key-loading chain. The reader's reply arrives in onResponse as case 2561.
        smit.exec(2561, null);
    }

    public void onUpdatePos(View view) {
        GWParameterService.startParameterService(getApplicationContext(), GWParameterService.ParameterType.INIT);
    }

    public void onBusiness(View view) {
        toastShort("交易");
        startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));

    }

    /**
     * Sends the bind request with the fixed phone and serial values, TYPE 2 and the current
     * location from LocationUtil. The progress dialog is shown before the request and dismissed in
     * both callbacks.
     */
    private void bindMachineno() {

        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("POSSN", POSSN);
            json.put("TYPE", 2);
            json.put("LONGITUDE", LocationUtil.getLongtitude());
            json.put("LATITUDE", LocationUtil.getLatitude());
            json.put("ADDRESS", LocationUtil.getCity());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wrapped object is what gets sent. Only the inner json body is logged.
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.BIND_MPOS, json);

        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String ErrorCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + ErrorCode + "ErrorMsg：" + ErrorMsg);
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorCode, JSONObject jn) throws JSONException {

                dismissProgress();
                try {

                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, jn);

                    // optString returns "" for a missing key, so an empty terminal number still
                    // reaches onBindSuccess and is stored.
                    String termNo = jn.optString("TERMO");
                    String isQuick = jn.optString("ISQUICK");

                    AccountManager.getInstance().bInfo.setIsQuick(isQuick);

                    onBindSuccess(termNo);


                } catch (Exception e) {

                    // Any failure while handling the reply is only logged, and binding is then not
                    // recorded.
                    AppLogger.e(e.toString());
                }
            }

        });


    }

    private void onBindSuccess(String termNo) {

        // Stores the serial and terminal number in bInfo, where updateTMKandPK and requestSign
        // read the serial later.
        AccountManager.getInstance().bInfo.setPOSSN(POSSN);
        AccountManager.getInstance().bInfo.setTERMNO(termNo);
        toastLong(getResources().getString(R.string.mydevice_tip_bind_success));
        // Sets the stored sign time to "00".
        BusinessConfig.getInstance().setSignTime("00");

        AccountManager.getInstance().bInfo.setPOSSN(POSSN);
        toastLong("绑机成功");

    }

    /**
     * 更新PK TMK
     */
    public void updateTMKandPK(String mPublicCert) {

        // A null certificate skips the request entirely, with no message to the user.
        if (mPublicCert != null) {
            JSONObject parm = WebJsonHelper.REQUEST_PK_TMK(AccountManager.getInstance().
                    bInfo.getPOSSN(), mPublicCert);
            JSONObject jn = WebJsonHelper.webJson(CommandBean.REQUEST_PK_TMK, parm);
            VolleyHelper.getInstance().addSSLTask(jn, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String s, String s1) {
                    toastLong(s1);
                }

                @Override
                public void onResponse_Body(int RetCode, String ErrorCode, JSONObject jn) throws JSONException {

                    try {
                        // getString throws when PK or TMK is missing. The outer catch logs and
                        // reports it, and no key is loaded.
                        String receivePK = jn.getString("PK");
                        AppLogger.e(TAG, "receivePK" + receivePK);

                        if (!TextUtils.isEmpty(receivePK)) {

                            byte[] hexByte = Base64.decode(receivePK, Base64.DEFAULT);
                        }

                        try {
                            // Pauses 200 ms on the callback thread before handling the TMK; an
                            // interruption is only printed and the code continues.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String receiveTMK = jn.getString("TMK");
                        AppLogger.e(TAG, "receiveTMK length " + receiveTMK.length());
                        // An empty TMK ends the chain without loading a key and without a toast.
                        if (TextUtils.isEmpty(receiveTMK)) {
                            return;
                        }

                        byte[] tmkByte = Base64.decode(receiveTMK, Base64.DEFAULT);
                        String mainKey = XGDByteUtils.byteArray2HexString(tmkByte).trim().replace(" ", "");
                        String strTDK = receiveTMK;
                        JSONObject jsonCMD = new JSONObject();
                        try {
                            jsonCMD.put("index", 0);
                            jsonCMD.put("encrypt_type", 2);
                            // The reader receives the TMK text as the server sent it, with index 0
                            // and encrypt_type 2. The reply comes back as case 8807, which leads
                            // to sign-in.
                            jsonCMD.put("mainKey", strTDK);
                            smit.exec(8807, jsonCMD.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        AppLogger.e(TAG, e.toString());
                        toastLong("主密钥下载失败");
                    }
                }

            });
        }
    }

    /**
     * 签到 request
     */
    private void requestSign() {

        // Sends the stored serial with "0.0" for both coordinates.
        JSONObject json = WebJsonHelper.MPOS_SIGN(AccountManager.getInstance().bInfo.getPOSSN(),
                "0.0", "0.0");
        JSONObject jn = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, json);
        VolleyHelper.getInstance().addSSLTask(jn, new VolleyCallBack() {
            // Sign-in errors are dropped without any message.
            @Override
            public void onResponse_Error(String s, String s1) {

            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorCode, JSONObject jn) throws JSONException {

                SIGN(jn);
            }

        });

    }


    /**
     * 签到  response
     */
    public void SIGN(JSONObject jn) {

        // A reply without WORKKEY loads no keys.
        if (jn.has("WORKKEY")) {

            String workKey = jn.optString("WORKKEY");
            AppLogger.e(TAG, "receiveWrok length " + workKey.length());
            try {
                if (!TextUtils.isEmpty(workKey)) {

                    // The decoded text is cut into three 40-character keys: PIK is 0–40, MAK 40–80
                    // and TDK 80–120. Text shorter than 120 characters makes substring throw, and
                    // the catch shows the key-format toast. updateWorkingKey takes them in a
                    // different order: MAK, TDK, PIK.
                    byte[] msg = Base64.decode(workKey, Base64.DEFAULT);
                    String newMsg = ByteUtils.bcd2Str(msg);
                    String pik = newMsg.substring(0, 40);
                    String mak = newMsg.substring(40, 80);
                    String tdk = newMsg.substring(80, 120);
                    AppLogger.e("tag", "PIK received");
                    AppLogger.e("tag", "MAK received");
                    AppLogger.e("tag", "TDK received");
                    smit.updateWorkingKey(mak, tdk, pik);
                } else if (jn.has("BIT39")) {

                }

            } catch (Exception e) {
                toastLong("密钥格式不对，签到失败");
            }
        }
    }


    /**
     * 签到下发密钥
     */

    public void updateWKey(int keyType, int tmkIndex, String wkey, String wkeyChecksum) {

        // Sends the working key, its checksum, the TMK index and the key type to the reader as
        // command 8760. Case 8760 in onResponse reports success.
        try {
            JSONObject json = new JSONObject();
            json.put("wkey", wkey);
            json.put("wkey_checksum", wkeyChecksum);
            json.put("tmk_index", tmkIndex);
            json.put("key_type", keyType);
            AppLogger.i(TAG, "param: " + json.toString());
            smit.exec(8760, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Only onError and onResponse act; connection and scan events are ignored while this listener
     * is set.
     */
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {

        @Override
        public void onScanFinished(List<BluetoothDevice> list) {

        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {

        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {

        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> list, BluetoothDevice device) {

        }

        @Override
        public void onError(int msgType, String errMessage) {
            AppLogger.e(TAG, "errorCode: " + msgType + ", message: " + errMessage);
        }

        @Override
        public void onResponse(int msgType, Object object) {

            AppLogger.e(TAG, "to MsgFromJava task ： " + msgType);
            JSONObject jsonObject = null;
            try {
                // A null object or text that is not JSON leaves jsonObject null. The user then
                // sees the Bluetooth-failure toast, whatever the message type.
                jsonObject = new JSONObject(object.toString());

            } catch (Exception e) {

            }

            if (jsonObject == null) {
                toastShort("蓝牙通讯失败");
                return;
            }


            switch (msgType) {
                //下载公钥
                case 2561: {

                    String cert = jsonObject.optString("pub_cert");

                    byte[] hexStr = ByteUtils.hexString2ByteArray(cert);
                    // The reader sends the certificate as hex, and the server gets it as Base64
                    // without line breaks. For example, "0A1B" becomes bytes 0x0A 0x1B, which
                    // encode as "Chs=".
                    String  encStr =Base64.encodeToString(hexStr, Base64.NO_WRAP);

                    updateTMKandPK(encStr);

                    break;
                }

                //下发主密钥
                case 8807: {

                    // Only a "00" status continues to sign-in; any other status stops the chain
                    // silently.
                    if ("00".equals(jsonObject.optString("status"))) {
                        requestSign();

                    }
                    break;
                }
                //工作密钥下载
                case 8760: {

                    // Other statuses produce no message.
                    if ("00".equals(jsonObject.optString("status"))) {
                        toastShort("下载工作秘钥成功");
                    }

                    break;
                }


            }

        }

    };

}
