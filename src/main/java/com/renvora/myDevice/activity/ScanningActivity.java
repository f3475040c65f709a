/*
 * Drives a device-binding screen: the camera decodes a code, handleDecode turns it into a POS
 * serial number held in POSSN, and startForFindDev starts a Bluetooth service for that serial. A
 * GATT-connected broadcast then runs either creat_order or checkMachineNo, and creat_order also
 * ends in checkMachineNo on success. checkMachineNo asks the server whether the serial may be
 * bound. On EXIST 0, K100 devices first download a master key through updateKey and the K100 init
 * service, whose result returns through handleMessage; bindMachineno then sends the final bind.
 * onBindSuccess stores the serial and terminal number and starts a parameter service chosen by the
 * serial's prefix, while camera, surface and beep state follow the activity lifecycle.
 */
package com.renvora.myDevice.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.BluetoothWatchService.ParameterService;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.BusinessDealK100Service;
import com.renvora.k200G.GWParameterService;
import com.renvora.k200LD.LDParameterService;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.CRequest;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.zxing.camera.CameraManager;
import com.renvora.zxing.decoding.CaptureActivityHandler;
import com.renvora.zxing.decoding.InactivityTimer;
import com.renvora.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.Event;

public class ScanningActivity extends BaseScanningActivity implements SurfaceHolder.Callback, Handler.Callback {
    private static final String TAG = ScanningActivity.class.getSimpleName();
    /**
     * Key looked up in the map that CRequest.URLRequest returns for a scanned URL; the value
     * stored under it becomes POSSN.
     */
    private static final String KEY_MACHINENO = "d";
    /**
     * Decode-loop handler, created in initCamera and set to null in onPause; dialogs send
     * restart_preview to it so scanning resumes after a result has stopped it.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True once the preview surface exists, so onResume can open the camera at once instead of
     * waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep = true;
    private static final float BEEP_VOLUME = 1.0f;
    private boolean vibrate = true;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Serial from the latest scan; it is set before startForFindDev and read by every later
     * request, by onBindSuccess and by handleMessage.
     */
    private String POSSN;//POS机号
    /**
     * Set only in onBindSuccess; onDestroy clears the stored serial in the account info when this
     * is still false.
     */
    private boolean isBindSuccess = false;
    private CustomDialog dialog;
    /**
     * Mirrors the torch state so the light button knows whether to open or close it and which icon
     * to show.
     */
    private boolean lightStatus = false;//后闪灯状态
    /**
     * Read once when the activity object is built; checkMachineNo and bindMachineno send this
     * value, while creat_order reads the customer id again at call time.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();//用户手机号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_scanning);
        initTitle();
        // If the camera manager cannot be set up, the activity finishes, and the return keeps the
        // rest of setup from running without a camera.
        try {
            CameraManager.init(getApplication());
        } catch (Exception e) {
            toastLong("无法获取相机权限");
            finish();
            return;
        }
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        TextView light = (TextView) findViewById(R.id.tv_ligth);
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the torch and swaps the icon, so the icon always matches
                // lightStatus.
                if (lightStatus) {
                    CameraManager.get().closeLight();
                    lightStatus = false;
                    light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
                } else {
                    CameraManager.get().openLight();
                    lightStatus = true;
                    light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_on), null, null);
                }
            }
        });
        // Stays false until surfaceCreated, so the first onResume only registers the surface
        // callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        //注册广播
        regReceiver();
    }

    /**
     * Listens for both GATT connected and disconnected actions; the receiver reacts to any
     * broadcast by dismissing progress but starts requests only on connected.
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
        registerReceiver(receiver, filter);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("绑定设备");
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived a pause, the camera is reopened directly; otherwise
        // surfaceCreated will call initCamera once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are needed for camera preview on older Android versions and are
            // ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume and handed to CaptureActivityHandler when initCamera builds a new
        // one.
        decodeFormats = null;
        characterSet = null;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off; vibration in playBeepSoundAndVibrate
        // is not affected.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding is stopped before closeDriver releases the camera, and the null lets initCamera
        // build a fresh handler on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        // Closing the driver also turns off the torch, so the flag and icon are reset to match.
        lightStatus = false;
        ((TextView) findViewById(R.id.tv_ligth)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
        if (inactivityTimer != null) {
            unregisterReceiver(receiver);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // When no bind finished in this screen, the serial kept in the account's business info is
        // reset to an empty string.
        if (!isBindSuccess) {
            AccountManager.getInstance().bInfo.setPOSSN("");
        }
    }

    /**
     * 扫描结果处理
     *
     * @param rawResult
     * @param barcode
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Reports activity to the inactivity timer so a scan counts as use of the screen.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        // Stops the scan line and shows a progress indicator that updateProgress closes after 5
        // seconds.
        stopDrawViewfinder();
        String resultString = rawResult.getText();
        LogUtil.d(TAG, "扫描结果：" + resultString);
        // Decoding has stopped at this point and this branch sends no restart_preview, so only a
        // toast is shown.
        if (resultString.equals("")) {
            Toast.makeText(ScanningActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (resultString.startsWith("http")) {
            LogUtil.d(TAG, "是URL");
            Map<String, String> result = CRequest.URLRequest(resultString); //解析URL，获取机身号
            LogUtil.d(TAG, "解析结果：" + result);
            // Only a URL whose parsed map contains the KEY_MACHINENO entry yields a serial; any
            // other URL shows a dialog whose button restarts the preview.
            if (result.containsKey(KEY_MACHINENO)) {
                POSSN = result.get(KEY_MACHINENO).toString();
                startForFindDev();
            } else {
                CustomDialog dialog = new CustomDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(getResources().getString(R.string.mydevice_scanning_no_machineno))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                handler.sendEmptyMessage(R.id.restart_preview);

                            }
                        })
                        .create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else {
            // Any other non-empty text is used as the serial exactly as scanned.
            LogUtil.d(TAG, "只包含机身号");
            POSSN = resultString;
            startForFindDev();
        }
    }
    /**
     * 扫描到机身号，开始找设备
     */
    private void startForFindDev() {

        toastShort(POSSN);
        // K100 devices need BLE support; without it the dialog is opened with isClosed true, so
        // confirming it closes this screen.
        if (BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
            if (!BluetoothManageService.checkEnableBle()) {
                msgDialog("不支持Android 4.3系统以下绑定K100", true);
                return;
            }
        }
        // A plain substring test anywhere in the serial: for example "AB10000X" passes because it
        // contains "10000", while "XYZ123" fails and gets an error dialog that leaves the screen
        // open.
        if (POSSN.contains("K100") || POSSN.contains("K200") || POSSN.contains("GW") || POSSN.contains("K102") || POSSN.contains("K205") || POSSN.contains("10000") || POSSN.contains("LD")) {

            // With Bluetooth on, the service is started for the serial and the connection outcome
            // comes back as a broadcast to receiver.
            if (BluetoothManageService.enableBuletooth()) {
                BluetoothManageService.startBluetoothManageService(this, POSSN);
            } else {
                //打开蓝牙设备
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // ENABLE_BLUETOOTH must match the request code checked in onActivityResult.
                startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH);
            }
        } else {
            msgDialog(getString(R.string.device_id_error), false); // 提示机身号不可用

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth enable request is handled; Bluetooth state is checked again after
        // RESULT_OK before the service is started.
        if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                if (BluetoothManageService.enableBuletooth()) {
                    BluetoothManageService.startBluetoothManageService(this, POSSN);
                } else {
                    toastShort("蓝牙权限被拒绝，无法与POS机通讯");
                }
            } else {
                toastShort("蓝牙权限被拒绝，无法与POS机通讯");
            }
        }
    }

    /**
     * 保证金保存钱包编号
     *
     * @param wallet_id
     */
    private void creat_order(String wallet_id) {
        // Sends command 3107 with the customer id to the deposit URL; any successful response
        // moves on to checkMachineNo, while an error only shows a toast and ends the chain.
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject params = WebJsonHelper.webJson(3107, dataJson);
        String url = VolleyHelper.rootUrl_deposit;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // String concatenation yields a String even when ErrorMsg is null.
                toastShort("" + ErrorMsg);
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg,
                                        JSONObject dataObj) throws JSONException {
                dismissProgress();
                checkMachineNo();
            }
        });

    }

    /**
     * 验证绑定机身号
     */
    private void checkMachineNo() {
        // Bind check request: the same BIND_MPOS command as bindMachineno, but with TYPE 1 and
        // without ADDRESS_DETAIL.
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("USERMP", USERMP);
            dataJSON.put("POSSN", POSSN);
            dataJSON.put("TYPE", 1);
            dataJSON.put("LONGITUDE", LocationUtil.getLongtitude());
            dataJSON.put("LATITUDE", LocationUtil.getLatitude());
            dataJSON.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.BIND_MPOS, dataJSON);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, dataJSON);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ScanningActivity.this)
                        .setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                handler.sendEmptyMessage(R.id.restart_preview);

                            }
                        })
                        .create();
                // An empty error message shows no dialog, so the restart button is never offered
                // in that case.
                if (!isFinishing() && !TextUtils.isEmpty(ErrorMsg)) {
                    dialog.show();
                }

            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject dataObj) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, dataObj);
                    // optInt gives 0 when EXIST is missing or not numeric, so such a response
                    // takes the same path as an allowed device.
                    int code = dataObj.optInt("EXIST");
                    CustomDialog.Builder builder = new CustomDialog.Builder(ScanningActivity.this);
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            handler.sendEmptyMessage(R.id.restart_preview);

                        }
                    });
                    // Codes 1 to 3 show a message whose button restarts scanning; any other code
                    // does nothing further.
                    switch (code) {
                        case 0:
                            // Sign time is reset to "00" before binding, and onBindSuccess sets it
                            // again.
                            BusinessConfig.getInstance().setSignTime("00");
                            // K100 serials download the master key first and are bound later from
                            // handleMessage; all other types are bound at once.
                            if (BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
                                updateKey(POSSN);//更新主密钥
                            } else {
                                //绑定设备
                                bindMachineno();
                            }
                            break;
                        case 1:
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_device_unavailable));
                            builder.create().show();
                            break;
                        case 2:
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_device_not_exist));
                            builder.create().show();
                            break;
                        case 3:
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_user_unavailable));
                            builder.create().show();
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }


            }
        });
    }

    /**
     * 绑定设备
     */
    private void bindMachineno() {
        // Final bind request with TYPE 2, adding the detailed address to the fields sent by
        // checkMachineNo.
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("USERMP", USERMP);
            dataJSON.put("POSSN", POSSN);
            dataJSON.put("TYPE", 2);
            dataJSON.put("LONGITUDE", LocationUtil.getLongtitude());
            dataJSON.put("LATITUDE", LocationUtil.getLatitude());
            dataJSON.put("ADDRESS", LocationUtil.getCity());
            dataJSON.put("ADDRESS_DETAIL", LocationUtil.getAddressDetail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.BIND_MPOS, dataJSON);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, dataJSON);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ScanningActivity.this)
                        .setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(R.id.restart_preview);
                                dialog.dismiss();
                            }
                        })
                        .create();
                if (!isFinishing()) {
                    dialog.show();
                }

            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject dataObj) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, dataObj);
                    // optString gives an empty string for a missing TERMO, and that empty value is
                    // still stored as the terminal number.
                    String termno = dataObj.optString("TERMO");
                    String isquick = dataObj.optString("ISQUICK");
                    AccountManager.getInstance().bInfo.setIsQuick(isquick);
                    onBindSuccess(termno);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });
    }


    /**
     * Marks the bind as done, so onDestroy no longer clears the serial, then records the serial
     * and terminal number in the account's business info.
     */
    private void onBindSuccess(String termno) {
        isBindSuccess = true;//绑定成功

        AccountManager.getInstance().bInfo.setPOSSN(POSSN); // 保存绑定设备的信息

        AccountManager.getInstance().bInfo.setTERMNO(termno); // 保存绑定设备的信息
        toastLong(getResources().getString(R.string.mydevice_tip_bind_success));
        //设置签到时间
        BusinessConfig.getInstance().setSignTime("00");
        // K100 devices start no parameter service here; others choose one by prefix, so "XLD1"
        // passes the contains test in startForFindDev but starts the generic ParameterService, not
        // the LD one.
        if (BluetoothManageService.machineType(POSSN) != Event.ConnectMachine.K100) {
            if (POSSN.startsWith("LD")) {
                //开启LD参数服务
                LDParameterService.startParameterService(ScanningActivity.this, LDParameterService.ParameterType.INIT);
            } else if (POSSN.startsWith("GW")) {
                //开启GW参数服务
                GWParameterService.startParameterService(ScanningActivity.this, GWParameterService.ParameterType.INIT);
            } else {
                //开启参数服务
                ParameterService.startParameterService(ScanningActivity.this, ParameterService.ParameterType.INIT);
            }
        }
        // The result is set before both screens of the binding flow are removed, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        RemoveActivity("ScanningActivity");
        RemoveActivity("ShowDeviceActivity");
    }

    //更新主密钥
    private void updateKey(String posSn) {
        // Builds a K100 command around the bind payload for this serial; the response body is the
        // key data stored below.
        JSONObject params = WebJsonHelper.webJson(CommandBean.K100, WebJsonHelper.BIND_MPOS(posSn));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // Progress is dismissed inside its own try, so the retry dialog in finally still
                // appears if that call throws.
                try {
                    dismissProgress();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // A request error always offers a retry, whatever key body was stored earlier.
                        try {
                            CustomDialog.Builder builder = new CustomDialog.Builder(ScanningActivity.this)
                                    .setTitle("提示")
                                    .setMessage("主密钥下载失败，请重新下载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry re-reads the POSSN field rather than the posSn
                                            // argument of the failed call.
                                            updateKey(POSSN);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                        }
                }
            }

            @Override
            public void onResponse_Body(int RetCode, String ErrorMsg, JSONObject dataObj) throws JSONException {
                try {
                    dismissProgress();
                    // Logs only the body length, never the key data itself.
                    AppLogger.e("KEYLOG", "body length: " + dataObj.toString().length());
                    // The whole response is stored as the key body before the K100 init service
                    // starts, and that service reports back through update_master_key_handler to
                    // handleMessage.
                    BusinessConfig.getInstance().setKeyBody(dataObj.toString());
                    // 启动初始化
                    BusinessDealK100Service.startActionInit(getApplicationContext(), update_master_key_handler);
                } catch (Exception e) {
                    AppLogger.e("KEYLOG", e.toString());
                } finally {
                    AppLogger.e("KEYLOG", "getKeyBody empty: " + TextUtils.isEmpty(BusinessConfig.getInstance().getKeyBody()));
                    // If the stored key body is still empty after the attempt, a dialog is shown
                    // that offers only a retry.
                    if (TextUtils.isEmpty(BusinessConfig.getInstance().getKeyBody())) {
                        try {
                            CustomDialog.Builder builder = new CustomDialog.Builder(ScanningActivity.this)
                                    .setTitle("提示")
                                    .setMessage("主密钥下载失败，请重新下载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateKey(POSSN);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 摄像头初始化
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A handler is built only when none exists, so a surface callback arriving after onResume
        // has already opened the camera does not create a second one.
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
        } catch (Exception e) {
            // An error while opening the driver ends the screen rather than leaving a preview
            // without a camera.
            toastLong("无法获取相机权限");
            finish();

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated surfaceCreated opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // destroyed surface.
        hasSurface = false;

    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        // Returns null between onPause and the next initCamera.
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 停止绘制扫描线
     */
    public void stopDrawViewfinder() {
        viewfinderView.setStopDraw();
        showProgress(this);
        updateProgress();
    }

    /**
     * 进度停在5秒
     */
    private void updateProgress() {
        // Dismisses progress after 5 × 1000 = 5000 ms, whatever started the progress in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 5 * 1000);//这里设置5秒
    }

    private void initBeepSound() {
        // The player is built once and kept between resumes; it is not built while the ringer is
        // not in normal mode.
        if (playBeep && mediaPlayer == null) {
            // 在音乐流上播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // After a load failure the player is dropped, so playBeepSoundAndVibrate skips the
                // sound but can still vibrate.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each decode while vibrate is true.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }


    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start() play the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Any non-null broadcast, disconnected included, dismisses the progress indicator.
            dismissProgress();
            if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(intent.getAction())) {
                // When the deposit step is done, binding is checked directly; otherwise
                // creat_order runs first and calls checkMachineNo on success.
                if (AccountManager.getInstance().getBussinessInfo().isDepositDone()) {
                    checkMachineNo();
                } else {
                    //查询自动保存钱包编号
                    creat_order("");
                }
            }
        }
    };


    /**
     * Only one message dialog is kept: any earlier one is cancelled first, and isClosed makes the
     * confirm button close this screen.
     */
    private void msgDialog(String msg, final boolean isClosed) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isClosed) {
                    finish();
                    RemoveActivity("ScanningActivity");
                }

            }
        });

        dialog = builder.create();
        // Touching outside cannot dismiss it, so the user must press the button, which matters
        // when that button closes the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        if (obj != null && obj instanceof BusinessDealBean) {
            BusinessDealBean states = (BusinessDealBean) obj;
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(states.getPayStatus())) {
                toastLong("主密钥下载失败，请重试");
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(states.getPayStatus())) {
                if (BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
                    bindMachineno();
                } else {
                    RemoveActivity("ScanningActivity");
                    RemoveActivity("ShowDeviceActivity");
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Built with this activity as its callback while the activity is constructed, so its messages
     * are handled by handleMessage.
     */
    private Handler update_master_key_handler = new Handler(this);
}
