/*
 * Runs one card-reader payment session as an Android Service and reports each step back to the
 * caller. A static start method packs the pay mode and order data into an intent, and
 * onStartCommand registers this instance as the callback for the card, peripheral, device and key
 * APIs. Each reader answer arrives in a callback that starts the next request: device info, an
 * optional firmware update, then sign-in and key loading when due, then the card check. After that
 * comes either the magnetic PIN dialog or IC power-on with PBOC, then the trade body, its MAC and
 * its certificate signature. Fields such as payWay, money, magCardInfo, trade_json, icPwd,
 * item_tek and startFlag carry state between these callbacks. Progress and results go out as a
 * BusinessDealBean in Message.obj through the caller's Messenger, and failure and cancel paths
 * also stop the service.
 */
package com.renvora.businessdeal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.util.XGDByteUtils;
import com.nexgo.common.LogUtils;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.CallBackCardInterface;
import com.nexgo.oaf.apiv2.CallBackDeviceInterface;
import com.nexgo.oaf.apiv2.CallBackKeyInterface;
import com.nexgo.oaf.apiv2.CallBackPeripheralInterface;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.nexgo.oaf.apiv2.RequestDeviceInterface;
import com.nexgo.oaf.apiv2.RequestKeyInterface;
import com.nexgo.oaf.apiv2.RequestPeripheralInterface;
import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;
import com.nexgo.oaf.card.StartPbocOptionAttribute;
import com.nexgo.oaf.device.DateTime;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.UpdateProgress;
import com.nexgo.oaf.key.CheckKeyResult;
import com.nexgo.oaf.key.DeviceTwentyOne;
import com.nexgo.oaf.key.Result1LLVar;
import com.nexgo.oaf.key.WorkingKeys;
import com.nexgo.oaf.peripheral.ResultInputAmount;
import com.nexgo.oaf.peripheral.ResultInputPIN;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.cert.CertBean;
import com.renvora.cert.PinCaManager;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.Anti_hijackingUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces, so the reader calls these methods back asynchronously. Only
 * the callbacks on the payment, key and device-info path do work; the rest are empty.
 */
public class BusinessDealK100Service extends Service implements CallBackDeviceInterface, CallBackCardInterface, CallBackPeripheralInterface, CallBackKeyInterface {
    private static final String TAG = "BusinessDealService";
    /**
     * Key of the caller's Messenger inside the bundle stored under EXTRA_BUNDLE, not a top-level
     * intent extra.
     */
    public static final String EXTRA_MESSENGER = "com.renvora.businessdeal.extra.messenger";

    public final static String PBOCTAG = "正在读卡...";//读卡提示语
    public final static String PBOCTAG_INPUTPWD = "输入密码中....";//输入密码提示语

    private String USERMP = "";   //用户mp
    private String POSSN = "";    //机器编号
    private DeviceInfo deviceInfo = null;
    /**
     * Replaced on every accepted start command, so a later start redirects all remaining messages
     * of the running session to the new caller.
     */
    private Messenger mgr = null;           //返回Activity的Handler消息传递类

    private String money = "";  //消费金额
    private String orderId = "";//消费订单号
    private String rateId = "";//费率Id
    private String longitude = "0.0";//经度
    private String latitude = "0.0";//纬度
    /**
     * Chooses the MICROMER value in tradeBody; it is overwritten from the intent with default 1
     * when the extra is absent.
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN; //消费调用者（消费者）
    /**
     * Drives every branch of the session (init, balance, take card number, consume) and is copied
     * into every BusinessDealBean sent back.
     */
    private Integer payWay = BusinessDealBean.PAY_BALANCE;  //消费模式 金额
    private boolean card = false;

    PinCaManager pinCa = null;
    private RequestCardInterface requestCard;            //刷卡
    private RequestPeripheralInterface requestPeripheral; //输入密码
    private RequestDeviceInterface requestDeviceInfo;   //获取设备信息
    private RequestKeyInterface keyInterface;//密钥
    /**
     * Last trade body built; kept so that handler message 1 can rerun calculationSign without
     * rebuilding it.
     */
    private JSONObject trade_json;
    /**
     * PIN string for IC cards, stored by handler message 23 and read later when
     * onReceivePbocStartOption builds the trade body.
     */
    private String icPwd = "";

    /**
     * Card read by the last check; tradeBody reads its card type for BIT22, and the magnetic PIN
     * paths read its number and tracks.
     */
    private MagCardInfo magCardInfo;//磁卡信息

    private static final String ACTION_BUSINESSDEAL = "com.renvora.businessdeal.action.deal";

    public static final String EXTRA_BUNDLE = "com.renvora.businessdeal.extra.bundle";

    /**
     * Runs on every startService call; a new request with a valid bundle and Messenger resets the
     * reader callbacks and restarts the flow from the beginning.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Anti_hijackingUtils.getinstance().onResume();
        if (intent != null) {

            final String action = intent.getAction();
            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            // Without a bundle no Messenger can be reached, so nothing is reported and the fields
            // stay as they were.
            if (bundle == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            // Must be set before checkParameters, because a validation failure reports through
            // this Messenger.
            mgr = (Messenger) bundle.get(EXTRA_MESSENGER);

            if (mgr == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            if (ACTION_BUSINESSDEAL.equals(action)) {

                if(checkParameters(intent)) {
                    // Unregisters first so the APIs drop any earlier callback before this instance
                    // registers again in initInfo.
                    unregisterInfo();
                    initInfo();
                    handleActionDeal();
                }
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies every extra into the fields, so values from an earlier session are overwritten;
     * getStringExtra gives null for extras the chosen start method did not put, such as money for
     * a balance query.
     */
    private boolean checkParameters(Intent intent){

        money = intent.getStringExtra("money");
        orderId = intent.getStringExtra("orderId");
        payWay = intent.getIntExtra("payway", BusinessDealBean.PAY_BALANCE);
        rateId = intent.getStringExtra("rateId");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        payPeople = intent.getIntExtra("payPeople", 1);

        // Taking the card number, sign-in and init need no amount, order or rate, so they pass
        // without further checks.
        if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM){
            return true;
        }
        if (payWay == BusinessDealBean.SGIN || payWay == BusinessDealBean.INIT){
            return true;
        }

        // Only consume mode is validated; an empty money, orderId or rateId sends a failure and
        // stops the service before any reader call.
        if (payWay == BusinessDealBean.PAY_CONSUME){
            if(TextUtils.isEmpty(money)) {
                sendFailMsg("消费模式中，金额单位为分，不能为空");
                return false;
            }
            if(TextUtils.isEmpty(orderId)) {
                sendFailMsg("消费模式中，订单号不能为空");
                return false;
            }

            if(TextUtils.isEmpty(rateId)){
                sendFailMsg("消费模式中，费率不能为空");
                return false;
            }

            if (TextUtils.isEmpty(rateId)) {
                sendFailMsg("消费模式中，费率不能为空");
                return false;
            }
        }
        return true;
    }

    /**
     * Money is expected in fen as a string. The caller's Handler is wrapped in a Messenger, so
     * results are delivered on that Handler's thread as BusinessDealBean objects in Message.obj.
     */
    public static void startActionConsume(Context context, String rateId, String money, String orderId, String longitude, String latitude,Integer payPeople, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        intent.setAction(ACTION_BUSINESSDEAL);
        intent.putExtra("money", money);//单位为分
        intent.putExtra("orderId", orderId);
        intent.putExtra("rateId", rateId);
        intent.putExtra("payway", BusinessDealBean.PAY_CONSUME);
        intent.putExtra("payPeople", payPeople);//微商来源

        // Null or empty coordinates become "", which tradeBody later turns into "0.0".
        longitude = TextUtils.isEmpty(longitude) ? "" : longitude;
        latitude = TextUtils.isEmpty(latitude) ? "" : latitude;
        intent.putExtra("longitude", longitude);//经度
        intent.putExtra("latitude", latitude);//纬度

        Bundle bundle = new Bundle();
        bundle.putParcelable(BusinessDealK100Service.EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);
    }


    /**
     * Puts no money or orderId; onReceivePower later sets money to "0" for this mode.
     */
    public static void startActionBalance(Context context, String longitude, String latitude, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        intent.putExtra("payway", BusinessDealBean.PAY_BALANCE);

        longitude = TextUtils.isEmpty(longitude) ? "" : longitude;
        latitude = TextUtils.isEmpty(latitude) ? "" : latitude;
        intent.putExtra("longitude", longitude);//经度
        intent.putExtra("latitude", latitude);//纬度

        intent.setAction(ACTION_BUSINESSDEAL);

        Bundle bundle = new Bundle();
        bundle.putParcelable(BusinessDealK100Service.EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startService(intent);
    }


    /**
     * Asks only for the card number; the session ends with stopSelf once the number is sent back.
     */
    public static void startActionTakeCardNum(Context context, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);

        intent.putExtra("payway", BusinessDealBean.PAY_TAKE_CARD_NUM);
        intent.setAction(ACTION_BUSINESSDEAL);

        Bundle bundle = new Bundle();
        bundle.putParcelable(BusinessDealK100Service.EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startService(intent);
    }


    /**
     * INIT skips device info and loads the master key directly in handleActionDeal.
     */
    public static void startActionInit(Context context, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);

        intent.putExtra("payway", BusinessDealBean.INIT);
        intent.setAction(ACTION_BUSINESSDEAL);

        Bundle bundle = new Bundle();
        bundle.putParcelable(BusinessDealK100Service.EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);

        context.startService(intent);
    }


    /**
     * 检查字符串能否转为Double
     *
     * @param str
     * @return
     */
    private static boolean checkStr2Double(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Any parse exception, such as NumberFormatException for "12a", yields false; null or
        // empty input yields false before parsing.
        try {
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stopping the service runs onDestroy, which resets the reader and drops the API callbacks.
     */
    public static void stopActionDeal(Context context) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        context.stopService(intent);
    }

    private void sendOfflineMsg() {
        sendMsg(BusinessDealBean.PayStatus.OFFLINE, "蓝牙通讯失败", "", "", mgr);
        stopActionDeal(getApplicationContext());
    }

    /**
     * Every failure ends the session: the message is sent first, then the service is stopped, so
     * the caller gets the reason before teardown.
     */
    private void sendFailMsg(String des) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, des, "", "", mgr);
        stopActionDeal(getApplicationContext());
    }

    private void sendCancelMsg(String des) {
        sendMsg(BusinessDealBean.PayStatus.PAY_CANCEL, des, "", "", mgr);
        stopActionDeal(getApplicationContext());
    }

    /**
     * Progress only; the session keeps running.
     */
    private void sendShowMsg(String des) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, des, "", "", mgr);
    }

    /**
     * Does not stop the service; the caller receives the trade JSON and its signature and the
     * service stays alive.
     */
    private void sendOkMsg(String tradeJson, String sign) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJson, sign, mgr);
    }

    /**
     * Only the take-card path passes true and ends the session; the trade JSON is left empty
     * because only carNum is set on the bean.
     */
    private void sendOkMsg(String carNum, boolean isTakeCard) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", carNum, mgr);
        if (isTakeCard) {
            stopSelf();
        }
    }

    private void sendFailMsg(String des, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, des, "", "", mgr);
    }

    private void sendShowMsg(String des, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, des, "", "", mgr);
    }

    private void sendOkMsg(String tradeJson, String sign, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJson, sign, mgr);
    }

    /**
     * Every bean is stamped with the current payWay so the caller can tell which flow the status
     * belongs to.
     */
    private void sendMsg(BusinessDealBean.PayStatus status, String des, String tradeJson, String sign, Messenger mgr) {
        BusinessDealBean businessDealBean = new BusinessDealBean();
        businessDealBean.setPayStatus(status);
        businessDealBean.setPayWay(payWay);
        businessDealBean.setDescription(des);
        businessDealBean.setTradeJsonStr(tradeJson);
        businessDealBean.setSign(sign);
        sendMsg(businessDealBean, mgr);
    }

    private void sendMsg(BusinessDealBean.PayStatus status, String des, String carNum, Messenger mgr) {
        BusinessDealBean businessDealBean = new BusinessDealBean();
        businessDealBean.setPayStatus(status);
        businessDealBean.setPayWay(payWay);
        businessDealBean.setDescription(des);
        businessDealBean.setCarNum(carNum);

        sendMsg(businessDealBean, mgr);
    }


    /**
     * Message.what stays 0; receivers must read the BusinessDealBean from obj. A RemoteException,
     * for example when the receiving side is gone, is only logged.
     */
    private void sendMsg(Object message, Messenger messenger) {
        Message msg = new Message();
        msg.obj = message;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e("RemoteException", e.toString());
        }
    }

    /**
     * INIT starts by loading TEK1 from stored config; every other mode starts by asking the reader
     * for its device info.
     */
    private void handleActionDeal() {
        //初始化环境
        if (payWay == BusinessDealBean.INIT) {
            setMasterKey();
        } else {
            onRequestDeviceInfo();
        }
    }

    /**
     * Sleeps 300 ms on the calling thread before the reset; in onDestroy that thread is the main
     * thread.
     */
    private void onResetMPos() {
        try {
            Thread.sleep(300);
            requestCard.requestReset();
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * 距上次签到是否已超过24小时（更换设备时需重新签到）
     */
    private boolean isNeedSign(String possn) {
        // A different POS serial than the one saved at the last sign-in forces a new sign-in by
        // setting the stored time to "0".
        String lastPos = TextUtils.isEmpty(possn) ? "" : possn;
        if (!lastPos.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        // With sign time 0 the elapsed value equals the current epoch milliseconds, far above
        // 86,400,000, so sign-in is needed; a sign-in one hour ago gives 3,600,000 and none is
        // needed. A non-numeric stored value throws NumberFormatException.
        long elapsed = System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime());
        return elapsed >= (24 * 60 * 60 * 1000);
    }

    /**
     * First callback of a trade: null means the reader did not answer and is treated as offline.
     */
    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {

        if (deviceInfo == null) {
            offlineDeal();
            return;
        }
        try {

            if (!TextUtils.isEmpty(deviceInfo.getAppVersion())) {
                AppLogger.e(deviceInfo.getAppVersion().trim());
            }
            if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                AppLogger.e(deviceInfo.getFirmwareVersion().trim());
            }
            if (!TextUtils.isEmpty(deviceInfo.getBootVersion())) {
                AppLogger.e(deviceInfo.getBootVersion().trim());
            }

            // The serial number is required; an empty value ends the session with a failure.
            if (TextUtils.isEmpty(deviceInfo.getSn())) {
                sendFailMsg("读取固件数据失败");
                return;
            } else {
                AppLogger.e(deviceInfo.getSn().trim());
            }
        } catch (Exception e) {
            sendFailMsg("读取数据失败");
            return;
        }

        this.deviceInfo = deviceInfo;
        try {
            // An exception while checking for an update is only logged, and the trade goes on.
            boolean isUpdate = isUpdate(deviceInfo);
            if (isUpdate) {
                stopSelf();//有升级就停止
                return;
            }
        } catch (Exception e) {
            Log.e("isUpdate", e.toString());
        }
        // Sign-in reloads the keys and ends in onReceiveUpdateWorkingKey, which asks for device
        // info again; on that second pass the sign time is fresh and the card check starts.
        if (isNeedSign(AccountManager.getInstance().bInfo.getPOSSN())) {//需要签到
            mposSign();
        } else {
            sendShowMsg("请在POS机上插（刷）卡或挥卡");
            // The 16 bytes built from the order id are passed with the card check request.
            requestCard.requestCheckCard(3, 30, 0, 1, getRandomData(orderId));
        }
    }

    //订单号转为ASCII，不足16字节以空格补足；订单号为空时全部为0

    private byte[] getRandomData(String orderId) {

        // Example: "AB12" gives 4 ASCII bytes followed by 12 spaces. An id longer than 16 ASCII
        // bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] data = new byte[16];
        if (TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < data.length; i++) {
                data[i] = 0x00;
            }
            return data;
        }

        byte[] db = ByteUtils.string2ASCIIByteArray(orderId);
        System.arraycopy(db, 0, data, 0, db.length);

        if (db.length < 16) {
            for (int i = 0; i < 16 - db.length; i++) {
                // Fills the remaining 16 - db.length slots one space at a time, starting right
                // after the copied id.
                byte[] space = ByteUtils.string2ASCIIByteArray(" ");
                System.arraycopy(space, 0, data, db.length + i, space.length);
            }
        }
        return data;
    }


    /**
     * Only firmware starting with "V6" is compared. The POS serial prefix picks the target version
     * and the UPDATE_TYPE extra, and ConfigVersion.isNeedUpdate makes the comparison.
     */
    private boolean isUpdate(DeviceInfo deviceInfo) {
        String k100FirmwareVersion = "" + deviceInfo.getFirmwareVersion().trim();
        AppLogger.e("Update", "k100FirmwareVersion:" + k100FirmwareVersion);

        if (k100FirmwareVersion.startsWith("V6")) {

            AppLogger.e("Update", "isupdate:isV6");
            if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("K100T")) {
                boolean isbin = ConfigVersion.isNeedUpdate("V61CR0SS170620012", k100FirmwareVersion);
                if (isbin) {
                    Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                    // NEW_TASK is required because the activity is started from a Service context,
                    // not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("UPDATE_TYPE", "K100T_BIN_UPDATE");
                    startActivity(intent);
                    AppLogger.e("Update", "isupdate:true");
                    return true;
                }

            } else {
                boolean isbin = ConfigVersion.isNeedUpdate("V600000160129106", k100FirmwareVersion);
                if (isbin) {
                    Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("UPDATE_TYPE", "K100P_BIN_UPDATE");
                    startActivity(intent);
                    AppLogger.e("Update", "isupdate:true");
                    return true;
                }
            }

        }

        AppLogger.e("Update", "isupdate:false");
        return false;
    }

    /**
     * Branches on the card type returned by the check; each branch either continues the trade or
     * ends it.
     */
    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {
        if (magCardInfo == null) {
            sendFailMsg("读卡失败，稍后重试....");
            return;
        }
        // Clears the guard so the next successful power-on starts PBOC exactly once for this card.
        startFlag = false;
        this.magCardInfo = magCardInfo;
        BusinessConfig.getInstance().setCardType("" + magCardInfo.getCardType());
        // Type 2 checks the battery first; onReceiveBatteryState then powers on the card.
        if (2 == magCardInfo.getCardType()) {         // IC卡
            requestDeviceInfo.onRequestBatteryState();
            return;
        }

        if (1 == magCardInfo.getCardType()) {            //磁条卡

            // In take-card mode a magnetic card with a number finishes at once with the trimmed
            // number; otherwise the PIN dialog opens.
            if (!TextUtils.isEmpty(magCardInfo.getCardNumber()) && payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                sendOkMsg("" + magCardInfo.getCardNumber().trim(), true);
                return;
            }

            PwdDialog();
            return;
        }

        // Type 33 stops the service without sending any message to the caller.
        if (33 == magCardInfo.getCardType()) {          // 取消
            stopSelf();
            return;
        }

        if (65 == magCardInfo.getCardType()) {        // 降级
            sendFailMsg("IC卡不允许降级交易");
            return;
        }

        //其他
        sendFailMsg("刷卡被取消....");
        return;
    }

    /**
     * Needs the PIN key string saved by signNew; without it the trade fails. The dialog is shown
     * over the current top activity and reports back through handler.
     */
    private void PwdDialog() {
        String AES_sTR = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(AES_sTR)) {
            sendFailMsg("交易故障，请重试");
            return;
        }
        PassGuardPinBoardDialog passGuardEdittext = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), false, "", AES_sTR, handler);
        passGuardEdittext.show();
        sendShowMsg("输入密码中....");
    }


    /**
     * Result 0 carries PIN data encoded as hex, and -1 builds the trade with an empty PIN. Result
     * 4 stops silently, and any other result is reported as cancelled. Both trade paths read
     * magCardInfo from the preceding card check.
     */
    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN resultInputPIN) {
        if(resultInputPIN==null){
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        try {
            sendShowMsg("交易处理中....");
            if (resultInputPIN.getResult() == 0) {
                String pinData = XGDByteUtils.byteArray2HexString(resultInputPIN.getData());
                runMainThreadCalculationSign(tradeBody(orderId, rateId, magCardInfo.getCardNumber().trim(), money, pinData, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", ""));
            } else if (-1 == resultInputPIN.getResult()) {
                runMainThreadCalculationSign(tradeBody(orderId, rateId, magCardInfo.getCardNumber().trim(), money, "", magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", ""));
            } else if (resultInputPIN.getResult() == 4) {
                stopSelf();
            } else {
                sendFailMsg("交易被取消");
            }
        } catch (Exception e) {
            sendFailMsg("交易故障，稍后重试");
        }
    }

    /**
     * Expected layout: two length bytes for track 2, the track 2 bytes, two length bytes for the
     * TLV block, then the TLV bytes. Exactly 8 bytes is treated as a decline.
     */
    @Override
    public void onReceivePbocStartOption(byte[] pbocData) {
        LogUtil.e("currentThread:" + Thread.currentThread().getName());
        if (pbocData == null) {
            sendFailMsg("读卡失败，稍后重试");
            return;
        }
        if (pbocData.length < 8) {
            sendFailMsg("读卡失败，稍后重试");
            return;
        }
        if (pbocData.length == 8) {
            sendFailMsg("交易拒绝");
            return;
        }
        sendShowMsg(PBOCTAG);
        String trk2 = "";
        try {
            // Example: if the first two bytes give 19, track 2 occupies bytes 2 to 20, the TLV
            // length sits in bytes 21 and 22, and the TLV starts at byte 23.
            int lenTk2_bcd = XGDByteUtils.bcdByteArray2Int(pbocData[0], pbocData[1]);//trk2长度
            byte[] tk2Raw;
            if (lenTk2_bcd > 0) {
                tk2Raw = new byte[lenTk2_bcd];
                System.arraycopy(pbocData, 2, tk2Raw, 0, tk2Raw.length);//Trk2
                trk2 = XGDByteUtils.byteArray2HexString(tk2Raw);
            }

            int lenTlv_bcd = XGDByteUtils.bcdByteArray2Int(pbocData[lenTk2_bcd + 2], pbocData[lenTk2_bcd + 3]);//tlv长度
            byte[] tlv;
            // The trade goes on only when the TLV length is positive, because all of the following
            // depends on that block.
            if (lenTlv_bcd > 0) {
                tlv = new byte[lenTlv_bcd];
                System.arraycopy(pbocData, lenTk2_bcd + 4, tlv, 0, tlv.length);
                String tlv_32_16 = XGDByteUtils.byteArray2HexString(tlv).toLowerCase();
                //获取tlv的执行状态标志
                String TLVFlag = decodingTLV(tlv_32_16, "df75");
                String cardNo = "";
                String seq = "";
                if ("02".equals(TLVFlag)) {//交易拒绝
                    sendFailMsg("交易拒绝");
                    return;
                } else if ("03".equals(TLVFlag)) {//取数据
                    seq = decodingTLV(tlv_32_16, "5f34");

                    String data = decodingTLV(tlv_32_16, "5a");
                    // Removes every 'f' from the hex card number, so "62251234f" becomes
                    // "62251234".
                    if (data.contains("f")) {
                        cardNo = data.replaceAll("f", "");
                    } else {
                        cardNo = data;
                    }
                    if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                        sendOkMsg("" + cardNo, true);
                        return;
                    }
                } else {//数据错误
                    sendFailMsg("读卡失败");
                    return;
                }

                // Turns a null PIN into "", so tradeBody receives a string.
                if (TextUtils.isEmpty(icPwd)) {
                    icPwd = "";
                }

                Map map = BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(tlv_32_16));
                String tlv55 = restructuring55(map);
                // Card callbacks may arrive on another thread, so the trade body goes to
                // calculationSign through a post to the main-thread handler.
                runMainThreadCalculationSign(tradeBody(orderId, rateId, cardNo, money, icPwd, trk2, "", tlv55, seq));
            }

        } catch (Exception e) {
            // Any parse error, such as a length pointing past the array, ends the trade with a
            // failure.
            sendFailMsg("读卡异常,建议换卡重试");
        }
    }

    /**
     * handler was created when the service was constructed on the main thread, so the posted
     * Runnable runs there.
     */
    private void runMainThreadCalculationSign(final JSONObject js) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                calculationSign(js);
            }
        });
    }

    /**
     * Guards against repeated power-on success callbacks each starting a PBOC run;
     * onReceiveCheckCard clears it for each new card.
     */
    boolean startFlag;

    @Override
    public void onReceivePower(final PowerOnICCardBean info) {
        if (info == null) {
            sendFailMsg("上电失败");
            return;
        }

        // State 0 is success, 2 and 3 fail the trade, and any other state is ignored.
        if (info.getState() == 0) {   //上电成功
            if (!startFlag) {
                sendShowMsg("正在读卡...");
                startFlag = true;
                final StartPbocOptionAttribute option = new StartPbocOptionAttribute();
                option.setPbocProcess(6);
                option.setCompulsoryOnlineId(1);

                // The TEK2 text stored by signNew is hex; str2Bcd turns it into bytes for the
                // option.
                option.setTEK2_TEXT(com.nexgo.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2_TEXT()));
                // Balance and take-card use trade type 49 with a zero amount, and money is set to
                // "0" so tradeBody sends an empty BIT4.
                if (payWay == BusinessDealBean.PAY_BALANCE || payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {//查询
                    option.setTradeType(49);
                    option.setAuthAccount(BusinessDealUtil.getAmountFen("0"));
                    money = "0";
                } else if (payWay == BusinessDealBean.PAY_CONSUME) {//消费
                    option.setAuthAccount(BusinessDealUtil.getAmountFen(money));
                    option.setTradeType(0);
                }
                // The PBOC request runs on its own thread so this callback returns without waiting
                // for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestCard.requestPbocStartOption(option);
                    }
                }).start();
            }

        } else if (info.getState() == 2) {   //读卡失败
            sendFailMsg("读卡失败");
        } else if (info.getState() == 3) {   //上电失败
            sendFailMsg("上电失败");
        }
    }

    @Override
    public void onConfirmCardNo(String maskedpan) {
        // Every card number shown by the reader is confirmed without asking the user.
        requestCard.onSetConfirmCardNoResponse(true);
    }

    @Override
    public void onCardHolderInputPin(boolean isOnlinePin, int leftTime) {//持卡人输入密码
        // Take-card mode answers the PIN request at once and skips the dialog, since only the
        // number is wanted.
        if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            requestCard.onCardHolderInputPinResult(true, true);
            return;
        }
        String AES_sTR = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(AES_sTR)) {
            sendFailMsg("交易故障，请重试");
            // Setting the sign time to "00" parses as 0, so the next session signs in again and
            // fetches a new PIN key.
            BusinessConfig.getInstance().setSignTime("00");
            return;
        }

        try {
            sendShowMsg("输入密码中....");

            // Handler message 23 later stores the entered PIN in icPwd and answers the reader with
            // onCardHolderInputPinResult.
            PassGuardPinBoardDialog passGuardEdittext = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(),
                    true, "", AES_sTR, handler);
            passGuardEdittext.show();
            LogUtils.debug("pinResult()");
            LogUtils.debug("pinResult() end");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("error:{}", e.getMessage());
        }

    }

    @Override
    public void onReceiveBatteryState(int iRet) {
        // Any non-zero value ends the trade; 0 goes on to power on the IC card, answered in
        // onReceivePower.
        if (iRet != 0) {
            sendFailMsg("电量不足,请更换电池");
            return;
        }

        Log.e("cardInfo", "IC卡");
        requestCard.requestPowerOnIcc(0, 0, 1);
    }

    /**
     * Marks which encrypted master key load is in progress: 1 for TEK1 from setMasterKey, 2 for
     * TEK2 from signNew. The key callbacks branch on it.
     */
    private int item_tek = 1;

    /**
     * A JSONException is only logged, so the caller may receive a partly filled object.
     */
    public static JSONObject MPOS_SIGN(String posSN, String longitude, String latitude, String certNo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("POSSN", posSN);     //POS机编号
            jsonObject.put("LONGITUDE", longitude); //经度
            jsonObject.put("LATITUDE", latitude); //纬度
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId()); //用户ID
            jsonObject.put("CERTNO", certNo); //设备证书编号
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return jsonObject;
    }

    //更新主密钥
    private void updateKey(String posSN) {
        // Fetches the binding data for the POS from the server, stores the raw body, then loads
        // TEK1 again through setMasterKey.
        sendShowMsg("正在初始化刷卡环境...");
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.K100, WebJsonHelper.BIND_MPOS(posSN));
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errcode, String errmsg) {
                sendFailMsg("初始化刷卡环境失败");
                Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int retJson, String msg, JSONObject body) throws JSONException {
                BusinessConfig.getInstance().setKeyBody("" + body.toString());

                setMasterKey();

            }
        });
    }

    /**
     * item_tek is set before the request so the key callback knows TEK1 is pending. Any exception
     * while decoding the stored Base64 values ends with a toast and a failure message.
     */
    private void setMasterKey() {
        try {
            item_tek = 1;
            byte[] TEK1 = Base64.decode(BusinessConfig.getInstance().getTEK1_base(), Base64.DEFAULT);     //十六进制
            byte[] TEK1_CV = Base64.decode(BusinessConfig.getInstance().getTEK1_CV_base(), Base64.DEFAULT);//十六进制
            keyInterface.requestUpdateEncMasterKey(1, 0, 0, 0, TEK1, TEK1_CV);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "主密钥解析失败(6007)", Toast.LENGTH_LONG).show();
            sendFailMsg("主密钥解析失败(6007)");
        }
    }

    /**
     * Handles the same item_tek states as onReceiveUpdateMasterKey, but TEK1 here goes straight to
     * sign-in. After TEK2 the stored TDK and its check value, both hex strings, are loaded as one
     * working key, answered in onReceiveUpdateWorkingKey.
     */
    @Override
    public void onReceiveLoadEncryptMKey(int iRet) {
        if (iRet == 0) {
            if (item_tek == 1) {
                mposSign();
                return;

            } else if (item_tek == 2) {
                WorkingKeys.WorkingKey[] workingKeys = new WorkingKeys.WorkingKey[1];
                String base64_TDK = BusinessConfig.getInstance().getTDK();
                String base64_TDK_CV = BusinessConfig.getInstance().getTDK_CV();
                byte[] TDK = ByteUtils.str2Bcd(base64_TDK);
                byte[] TDK_CV = ByteUtils.str2Bcd(base64_TDK_CV);

                workingKeys[0] = new WorkingKeys.WorkingKey(0x03, 0, TDK, TDK_CV);//0：TDK
                keyInterface.requestUpdateWorkingKey(0, 1, workingKeys);
            }
            Log.e(TAG, "主密钥更新成功:" + item_tek);
        } else {
            // A failed load reports failure and still requests new binding data through updateKey.
            sendFailMsg("初始化环境失败" + ":" + iRet);
            updateKey(AccountManager.getInstance().bInfo.getPOSSN());
        }

    }

    /**
     * After TEK1 the sign time becomes "00" so a sign-in is due. INIT then reports success and
     * stops, and every other mode signs in.
     */
    @Override
    public void onReceiveUpdateMasterKey(int iRet) {
        if (iRet == 0) {
            if (item_tek == 1) {
                BusinessConfig.getInstance().setSignTime("00");
                if (payWay == BusinessDealBean.INIT) {//激活设备
                    sendOkMsg("设备激活成功", true);
                } else {
                    mposSign();
                }
                return;

            } else if (item_tek == 2) {
                WorkingKeys.WorkingKey[] workingKeys = new WorkingKeys.WorkingKey[1];
                String base64_TDK = BusinessConfig.getInstance().getTDK();
                String base64_TDK_CV = BusinessConfig.getInstance().getTDK_CV();
                byte[] TDK = ByteUtils.str2Bcd(base64_TDK);
                byte[] TDK_CV = ByteUtils.str2Bcd(base64_TDK_CV);

                workingKeys[0] = new WorkingKeys.WorkingKey(0x03, 0, TDK, TDK_CV);//0：TDK
                keyInterface.requestUpdateWorkingKey(0, 1, workingKeys);
            }
            Log.e(TAG, "主密钥更新成功:" + item_tek);
        } else {
            sendFailMsg("初始化环境失败" + ":" + iRet);
            updateKey(AccountManager.getInstance().bInfo.getPOSSN());
        }

    }

    /**
     * Success records the current time and the POS serial, so isNeedSign returns false for 24
     * hours on the same POS. The flow then restarts from device info to reach the card check.
     */
    @Override
    public void onReceiveUpdateWorkingKey(int iRet) {
        if (iRet == 0) {
            BusinessConfig.getInstance().setSignTime("" + System.currentTimeMillis());
            BusinessConfig.getInstance().setLastPos(AccountManager.getInstance().bInfo.getPOSSN());
            onRequestDeviceInfo();
        } else {
            sendFailMsg("初始化环境失败");
        }
    }

    //签到
    private void mposSign() {
        // Signs in with coordinates "0.0" and an empty certificate number whatever the session's
        // own values are; a successful reply goes to signNew.
        sendShowMsg("正在初始化刷卡环境...");
        String posSN = AccountManager.getInstance().bInfo.getPOSSN();
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, MPOS_SIGN(posSN, "0.0", "0.0", ""));
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errcode, String errmsg) {
                sendFailMsg("初始化环境失败...");
            }

            @Override
            public void onResponse_Body(int retJson, String msg, JSONObject body) throws JSONException {
                signNew(body);
            }
        });
    }

    /**
     * 解析签到返回的工作密钥并更新到设备
     *
     * @param bean 签到返回数据
     */


    private void signNew(JSONObject bean) {
        // A WORKKEY that is empty but present fails only when BIT39 is present; without BIT39 the
        // method returns without telling the caller.
        if (bean.has("WORKKEY")) {
            String workKey = bean.optString("WORKKEY");
            AppLogger.e(TAG, "receiveWork");
            try {
                if (TextUtils.isEmpty(workKey)) {
                    if (bean.has("BIT39")) {
                        sendFailMsg("签到失败,错误代码：" + bean.getString("BIT39"));
                    }
                    return;
                }
                // WORKKEY is Base64; the decoded bytes become a hex string made of length-prefixed
                // fields. Each length is two hex digits counting bytes, so it is doubled to count
                // hex characters.
                String base64decode = ByteUtils.bcd2Str(Base64.decode(workKey, Base64.DEFAULT));
                int firstLenght = 2;//长度位
                int index = firstLenght;
                // Example: a prefix "10" is 16 bytes, so the PIN key string is characters 2 to 33
                // and the next length starts at character 34.
                int secondLenght = firstLenght + Integer.parseInt("" + base64decode.substring(0, firstLenght), 16) * 2;
                String AES_sTR = base64decode.substring(index, secondLenght);//PinDataKey
                BusinessConfig.getInstance().setAES_STR(AES_sTR);

                index = secondLenght;
                secondLenght = index + firstLenght;
                int MACKeyLenght = Integer.parseInt("" + base64decode.substring(index, secondLenght), 16) * 2;
                String TDK = base64decode.substring(secondLenght, secondLenght + MACKeyLenght);//MACKey
                // The 8 hex characters right after each key are its check value; the MAC key, the
                // TDK and TEK2 each carry one, and the last field, TEK2 text, has none.
                String TDK_CV = base64decode.substring(secondLenght + MACKeyLenght, secondLenght + MACKeyLenght + 8);//MACKeycv
                BusinessConfig.getInstance().setMAK(TDK);
                BusinessConfig.getInstance().setMAK_CV(TDK_CV);


                index = secondLenght + MACKeyLenght + 8;
                secondLenght = index + firstLenght;
                MACKeyLenght = Integer.parseInt("" + base64decode.substring(index, secondLenght), 16) * 2;
                String TDK_ = base64decode.substring(secondLenght, secondLenght + MACKeyLenght);//tdk1
                String TDK_CV_ = base64decode.substring(secondLenght + MACKeyLenght, secondLenght + MACKeyLenght + 8);//tdk1cv
                BusinessConfig.getInstance().setTDK(TDK_);
                BusinessConfig.getInstance().setTDK_CV(TDK_CV_);


                index = secondLenght + MACKeyLenght + 8;
                secondLenght = index + firstLenght;
                MACKeyLenght = Integer.parseInt("" + base64decode.substring(index, secondLenght), 16) * 2;
                String TEK2_ = base64decode.substring(secondLenght, secondLenght + MACKeyLenght);//TEK2
                String TEK2_CV = base64decode.substring(secondLenght + MACKeyLenght, secondLenght + MACKeyLenght + 8);//TEK2cv
                index = secondLenght + MACKeyLenght + 8;
                secondLenght = index + firstLenght;
                MACKeyLenght = Integer.parseInt("" + base64decode.substring(index, secondLenght), 16) * 2;
                String TEK2_T = base64decode.substring(secondLenght, secondLenght + MACKeyLenght);
                BusinessConfig.getInstance().setTEK2(TEK2_);
                BusinessConfig.getInstance().setTEK2_CV(TEK2_CV);
                BusinessConfig.getInstance().setTEK2_TEXT(TEK2_T);

                // Must be 2 before the load request so the key callback moves on to the working
                // key instead of signing in again.
                item_tek = 2;
                byte[] originalKey = com.nexgo.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2());//十六进制
                byte[] keyCheckValue = com.nexgo.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2_CV());//十六进制
                keyInterface.requestUpdateEncMasterKey(2, 0, 0, 0, originalKey, keyCheckValue);

            } catch (Exception e) {
                sendFailMsg("密钥格式不对，签到失败");
            }
        } else if (bean.has("BIT39")) {
            try {
                // Code L0 fetches new binding data and loads the keys again; any other code ends
                // the session. Exceptions in this branch are swallowed.
                if (TextUtils.equals("L0", bean.getString("BIT39"))) {
                    sendShowMsg("签到失败,错误代码：" + bean.getString("BIT39"));
                    updateKey(AccountManager.getInstance().bInfo.getPOSSN());
                } else {
                    sendFailMsg("签到失败,错误代码：" + bean.getString("BIT39"));
                }
            } catch (Exception e) {
            }

        }
    }


    /**
     * Ignored; the payment flow does not react to this callback.
     */
    @Override
    public void onReceiveTwentyOneInfo(DeviceTwentyOne deviceTwentyOne) {

    }

    /*
     * 数据加密与解密
     */


    @Override
    public void onReceiveDataEncryptionAndDecrypt(Result1LLVar result1LLVar) {

    }


    /**
     * No MAC is requested from the reader; calculationSign computes the MAC in the app.
     */
    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {
    }

    /*
     * 校验MAC值结果返回
     */

    @Override
    public void onReceiveCheckMAC(int result) {

    }

    @Override
    public void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult) {

    }

    /*
     * 关闭刷卡结果返回
     */

    @Override
    public void onReceiveCloseCheckCard(int result) {

    }

    @Override
    public void onReceiveProcess(UpdateProgress updateProgress) {

    }

    @Override
    public void onReceiveDesByTmsKey(byte[] buffer) {

    }

    @Override
    public void onReceiveDownLoadFile(int result) {

    }

    @Override
    public void onReceiveSetWriteTextContent(int ret) {

    }

    @Override
    public void onReceiveSetWriteBitmapContent(int ret) {

    }

    @Override
    public void onReceivePrintMovingPaper() {

    }

    /*
     * 打印结果返回
     * @param：  int
     */

    @Override
    public void onReceiveStartPrint(int result) {

    }

    /*
     * 获取当前打印状态
     */

    @Override
    public void onReceivePrintState(int state) {

    }

    /**
     * Printer callback; nothing in this service prints.
     */
    @Override
    public void onReceivePrintWriteContent(int state) {

    }

    /*
     * 设置打印机默认内容展示
     */

    @Override
    public void onReceiveSetDefaultDisplay(int result) {

    }

    /*
     * 设置打印灰度
     */

    @Override
    public void onReceivePrintSetConcentration(int level) {

    }

    /*
     *  设置打印数据的行间距
     */

    @Override
    public void onReceivePrintSetSpacingOfLine(int marginLine) {

    }

    @Override
    public void onReceiveShowMultiLine(boolean checkFail) {

    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {

    }

    @Override
    public void onReceivePbocSetPublicKey(Result1LLVar result1LLVar) {

    }

    /**
     * Ignored; the flow stops after the PBOC start option and sends the trade for signing.
     */
    @Override
    public void onReceivePbocSecondAuthorize(byte[] infoByte) {

    }

    @Override
    public void onReceivePbocStartQPBOCOption(byte[] infoByte) {

    }


    /**
     * Reads longitude, latitude, payPeople and magCardInfo from the fields, not from parameters.
     * Any exception, such as a null card number or no card info, sends a failure and returns null,
     * which calculationSign reports again.
     */
    public JSONObject tradeBody(String orderId, String rateId, String cardNO, String amount, String pwd, String trk2, String trk3, String bit55, String seq) {

        JSONObject trade_json = new JSONObject();
        try {
            trade_json.put("USERMP", AccountManager.getInstance().getCustomerId());  //USERMP
            trade_json.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());  //POSSN
            // An empty order id is replaced by 16 zeros so ORDERID keeps its fixed length.
            trade_json.put("ORDERID", TextUtils.isEmpty(orderId) ? "0000000000000000" : orderId);  //ORDERID        16                     消费订单号（长度为16位）
            if (TextUtils.isEmpty(longitude)) {
                trade_json.put("LONGITUDE", "0.0");
            } else {
                trade_json.put("LONGITUDE", longitude);//经度
            }
            if (TextUtils.isEmpty(latitude)) {
                trade_json.put("LATITUDE", "0.0");
            } else {
                trade_json.put("LATITUDE", latitude);//纬度
            }
            if (TextUtils.isEmpty(rateId)) {
                trade_json.put("RATEID", "");//费率
            } else {
                trade_json.put("RATEID", rateId);//费率
            }
            trade_json.put("BIT2", Util.strToBaseString(cardNO.trim()));  //BIT2  必填
            //金额处理
            if ("000000000000".equals(BusinessDealUtil.getAmountFen(amount))) {
                trade_json.put("BIT4", "");  //BIT4
            } else {
                trade_json.put("BIT4", Util.strToBaseString(BusinessDealUtil.getAmountFen(amount)));  //BIT4
            }
            trade_json.put("BIT14", "");  //BIT14
            // Entry mode depends on the card type and on whether a PIN was given: an IC card with
            // a PIN gets "051", a magnetic card without one gets "022". Other card types leave
            // BIT22 out.
            if (magCardInfo.getCardType() == 4) {
                if (TextUtils.isEmpty(pwd)) {
                    trade_json.put("BIT22", "072");
                } else {
                    trade_json.put("BIT22", "071");
                }
            } else if (magCardInfo.getCardType() == 1) {
                if (TextUtils.isEmpty(pwd)) {
                    trade_json.put("BIT22", "022");
                } else {
                    trade_json.put("BIT22", "021");
                }
            } else if (magCardInfo.getCardType() == 2) {
                if (TextUtils.isEmpty(pwd)) {
                    trade_json.put("BIT22", "052");
                } else {
                    trade_json.put("BIT22", "051");
                }
            }

            // The card sequence number is hex and is sent as decimal padded to four digits: "01"
            // becomes "0001", "1a" becomes "0026".
            if (TextUtils.isEmpty(seq)) {
                trade_json.put("BIT23", "");
            } else {
                seq = "" + Integer.parseInt(seq, 16);
                while (seq.length() < "0000".length()) {
                    seq = "0" + seq;
                }
                trade_json.put("BIT23", "" + seq);//卡序列号
            }
            // BIT35 is left out when track 2 is empty; calculationSign then fails when it reads
            // that key.
            if (!TextUtils.isEmpty(trk2)) {
                AppLogger.e("track2Data");
                trade_json.put("BIT35", Util.strToBaseString(trk2));  //BIT35 必填
            }
            trade_json.put("BIT36", Util.strToBaseString(trk3));
            Log.e("BIT36", "" + TextUtils.isEmpty(trk3));
            trade_json.put("BIT52", Util.strToBaseString(pwd));
            trade_json.put("BIT53", "2610000000000000");
            trade_json.put("BIT55", Util.strToBaseString(bit55));//TLV数据
            trade_json.put("BIT62", "");

            trade_json.put("BIT64", "");
            trade_json.put("SIGNPIC", "");
            trade_json.put("MOBILENUM", "");
            //谁收的款 。默认自已
            if (payPeople == BusinessDealBean.MICROMER_OWN) {
                trade_json.put("MICROMER", "" + BusinessDealBean.MICROMER_OWN);
            } else if (payPeople == BusinessDealBean.MICROMER_XW) {
                trade_json.put("MICROMER", "" + BusinessDealBean.MICROMER_XW);
            } else {
                trade_json.put("MICROMER", "0");
            }
            trade_json.put("CERTNO", "");

        } catch (Exception e) {
            AppLogger.d(e.toString());
            sendFailMsg("组包失败");
            return null;
        }
        return trade_json;
    }

    //55域重组

    public String restructuring55(Map tlvMap) {
        // The loop runs once; each listed tag that is present is appended in this fixed order and
        // absent tags are skipped.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 1; i++) {
            if (tlvMap.get("9f26") != null) {
                sb.append(tlvMap.get("9f26"));
            }
            if (tlvMap.get("9f27") != null) {
                sb.append(tlvMap.get("9f27"));
            }
            if (tlvMap.get("9f10") != null) {
                sb.append(tlvMap.get("9f10"));
            }
            if (tlvMap.get("9f37") != null) {
                sb.append(tlvMap.get("9f37"));
            }
            if (tlvMap.get("9f36") != null) {
                sb.append(tlvMap.get("9f36"));
            }
            if (tlvMap.get("95") != null) {
                sb.append(tlvMap.get("95"));
            }
            if (tlvMap.get("9a") != null) {
                sb.append(tlvMap.get("9a"));
            }
            if (tlvMap.get("9c") != null) {
                sb.append(tlvMap.get("9c"));
            }
            if (tlvMap.get("9f02") != null) {
                sb.append(tlvMap.get("9f02"));
            }
            if (tlvMap.get("5f2a") != null) {
                sb.append(tlvMap.get("5f2a"));
            }
            if (tlvMap.get("82") != null) {
                sb.append(tlvMap.get("82"));
            }
            if (tlvMap.get("9f1a") != null) {
                sb.append(tlvMap.get("9f1a"));
            }
            if (tlvMap.get("9f03") != null) {
                sb.append(tlvMap.get("9f03"));
            }
            if (tlvMap.get("9f33") != null) {
                sb.append(tlvMap.get("9f33"));
            }
            if (tlvMap.get("9f34") != null) {
                sb.append(tlvMap.get("9f34"));
            }
            if (tlvMap.get("9f35") != null) {
                sb.append(tlvMap.get("9f35"));
            }
            if (tlvMap.get("9f1e") != null) {
                sb.append(tlvMap.get("9f1e"));
            }
            if (tlvMap.get("84") != null) {
                sb.append(tlvMap.get("84"));
            }
            if (tlvMap.get("9f09") != null) {
                sb.append(tlvMap.get("9f09"));
            }
            if (tlvMap.get("9f41") != null) {
                sb.append(tlvMap.get("9f41"));
            }
            if (tlvMap.get("9f63") != null) {
                sb.append(tlvMap.get("9f63"));
            }

        }
        // These six strings are always appended after the card's tags, even when the map is empty.
        sb.append("9100");
        sb.append("7100");
        sb.append("7200");
        sb.append("DF3200");
        sb.append("DF3300");
        sb.append("DF3400");

        return sb.toString();
    }

    /**
     * Runs on the main thread. It builds the MAC input, MACs it with the stored MAK, then either
     * signs with the PIN certificate or requests one first.
     */
    private void calculationSign(JSONObject trade_json) {
        if (trade_json == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        String macText = "";
        String MAK = BusinessConfig.getInstance().getMAK();
        byte[] MAC = com.nexgo.common.ByteUtils.str2Bcd(MAK);//十六进制
        // A missing MAK sets the sign time to "00" so the next session signs in again and receives
        // new keys.
        if (TextUtils.isEmpty(MAK)) {
            BusinessConfig.getInstance().setSignTime("00");
            sendFailMsg("交易参数缺少，请重新交易");
            return;
        }
        //生成二次签名
        this.trade_json = trade_json;
        String Data = "";
        try {
            // Joins the decoded fields with "|" and ends with one: card|amount|track2|track3|pin|.
            // getString throws for a missing key, for example BIT35 when track 2 was empty.
            Data = Util.stringDeBaseStr(trade_json.getString("BIT2")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT4")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT35")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT36")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT52")) + "|";
        } catch (Exception e) {
            LogUtil.e(e.toString());
            sendFailMsg("交易数据异常，请重新交易");
            return;
        }
        byte[] procData = null;
        String Data64 = "";
        try {
            // The MAC is Base64 encoded into BIT64; macText is those same bytes again as a String
            // and is appended to the data that gets signed.
            byte[] procData_ = ECBTool.umMacEcb(Data.getBytes(), MAC);
            if (procData_ != null) {
                procData = procData_;
                Data64 = Base64.encodeToString(procData, Base64.NO_WRAP);
                trade_json.put("BIT64", Data64);
                macText = new String(Base64.decode(Data64, Base64.DEFAULT));
            } else {
                BusinessConfig.getInstance().setSignTime("00");
                sendFailMsg("MAC计算失败，请重新交易");
                return;
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            sendFailMsg("MAC计算失败，请重新交易");
            return;
        }
        try {
            pinCa = PinCaManager.getInstance(BaseActivity.GetTopActivity(), AsyncHttpClientHelper.getInstance(getApplicationContext()), handler);
            SerialNum = AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO();
            // Without a certificate serial a certificate is requested and the trade waits; with
            // one, the data is signed at once and CERTNO is filled in.
            if (TextUtils.isEmpty(SerialNum)) {
                pinCa.requestCert();
                sendShowMsg("正在处理中，请稍候...");
            } else {
                CertBean certBean = pinCa.signData(SerialNum, Data + macText);
                try {
                    trade_json.put("CERTNO", certBean.getDATA_CERTNO());
                    if (payWay == BusinessDealBean.PAY_BALANCE)
                        sendOkMsg(trade_json.toString(), certBean.getSign());
                    else
                        sendOkMsg(trade_json.toString(), certBean.getSign());

                } catch (Exception e) {
                    // An error while filling the result resets the reader; no message is sent to
                    // the caller on this path.
                    onResetMPos();
                }

            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            sendFailMsg("签名处理失败，请重新交易");
        }
    }

    /*
     *  从TLV获取对应标签的内容，
     * 如果存在相同标签，将取出第一个标签内容
     */

    public static String decodingTLV(String strTLV, String expectedTag) {
        if (strTLV == null || strTLV.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        int index = 0;
        String ret = "";
        try {
            while (index < strTLV.length()) {
                //tag
                int tagEnd = index + 2;
                String currentTag = strTLV.substring(index, tagEnd);
                int firDecimal = Integer.parseInt(currentTag, 16);
                if ((firDecimal & 0x1f) == 0x1F) {//tag 第一个字节 bit1-bit5全为1
                    // 	Multi-bye tag field
                    currentTag = currentTag + strTLV.substring(tagEnd, tagEnd + 2);
                    tagEnd += 2;
                }
                //tag len
                int lenEnd = tagEnd + 2;
                int lenValue = Integer.parseInt(strTLV.substring(tagEnd, lenEnd), 16);
                // A length byte above 0x80 gives the number of length bytes that follow: "819c"
                // means one byte, value 0x9c = 156 bytes.
                if (lenValue > 0x80) {//lengthsize >1
                    int lenFieldLen = 2 * (lenValue - 0x80);
                    lenValue = Integer.parseInt(strTLV.substring(lenEnd, lenEnd + lenFieldLen), 16);
                    lenEnd += lenFieldLen;
                }
                //value
                index = lenEnd + 2 * lenValue;
                String value = strTLV.substring(lenEnd, index);
                // The match ignores case and stops at the first occurrence.
                if (expectedTag.equalsIgnoreCase(currentTag)) {
                    ret = value;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("Error parsing number", e);
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("Error processing field", e);
        }
        return ret;
    }

    /**
     * Receives the PIN dialog and certificate results on the main thread. Message 22 builds and
     * signs a magnetic-card trade, message 23 answers the reader for an IC card, and message 1
     * signs the stored trade body again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    calculationSign(trade_json);
                    break;
                case 22:
                    String pwd = (String) msg.obj;
                    // Reads magCardInfo from the last card check, so this message is only valid
                    // after a magnetic card was read.
                    trade_json = tradeBody(orderId, rateId, magCardInfo.getCardNumber().trim(), money, pwd, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                    sendShowMsg("正在处理中...");
                    calculationSign(trade_json);
                    break;
                case 23:
                    //发送ic卡密码
                    icPwd = (String) msg.obj;
                    requestCard.onCardHolderInputPinResult(true, false);
                    break;
                case 25:
                    sendCancelMsg("交易取消");
                    break;
                case 99:
                    PwdDialog();
                    break;
                case 2:
                    sendFailMsg("刷卡环境检测失败");
                    break;
            }
        }
    };

    //------------------------------------------------------数字证书------------------------------------------------------

    private String SerialNum = "";

    private void initInfo() {
        // Each getter registers this service as the callback and returns the request interface
        // used for later calls.
        requestCard = APIProxy.getCard(this);
        requestPeripheral = APIProxy.getPeripheral(this);
        requestDeviceInfo = APIProxy.getDevice(this);
        keyInterface = APIProxy.getKey(this);
        Log.e(TAG, "BusinessDealServiceonStartCommand-->initInfo");
    }
    
    /**
     * Passing null replaces the callbacks; any exception is ignored so teardown always reaches
     * super.onDestroy.
     */
    private void unregisterInfo() {
        Log.e(TAG, "BusinessDealService-->onDestroy");
        try {
            requestCard = APIProxy.getCard(null);
            requestPeripheral = APIProxy.getPeripheral(null);
            requestDeviceInfo = APIProxy.getDevice(null);
            keyInterface = APIProxy.getKey(null);
        } catch (Exception e) {
        }
    }

    /**
     * The reader is reached over Bluetooth; when offline, or when the request throws, the session
     * ends with an offline message.
     */
    public void onRequestDeviceInfo() {
        try {
            if (BluetoothManageService.isOnline()) {
                sendShowMsg("交易启动中...");
                requestDeviceInfo.requestDeviceInfo();
                Log.e(TAG, "--->onRequestDeviceInfo");
            } else {
                offlineDeal();
            }
        } catch (Exception e) {
            offlineDeal();
        }
    }

    private void offlineDeal() {

        sendOfflineMsg();
    }

    /**
     * Read once when the service instance is created, so a later account change is not seen by the
     * running instance.
     */
    private String USER_NAME = AccountManager.getInstance().getUserName();
    private String USER_EMAIL = USER_NAME + "@mail.example";
    String title = "CN=" + USER_NAME + "," + "E=" + USER_EMAIL + "," + "OU=PIN," + "O=示例机构";


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        // Resets the reader, which waits 300 ms first, before dropping the callbacks, so the reset
        // request is sent while this instance is still registered.
        Anti_hijackingUtils.getinstance().onResume();
        onResetMPos();
        unregisterInfo();
        super.onDestroy();
    }

    /**
     * Ignored; the serial number comes from onReceiveDeviceInfo instead.
     */
    @Override
    public void onReceiveGetSn(String s, String s1) {

    }

    @Override
    public void onReceiveSetSn(int i) {

    }

    @Override
    public void onReceiveReset() {

    }

    @Override
    public void onReceiveSetPosTerminal(int i) {

    }

    //----------------------------------------外置密码键盘接口-------------------------------------------
    @Override
    public void onInputKey(byte b) {

    }

    //---------------------------------pboc接口-------------------
    @Override
    public void onReceiveIccState(byte[] bytes) {

    }

    @Override
    public void onCertVerify(String certSerialNo, String imageBase64) {

    }

    @Override
    public void onSelApp(List<String> appLabels, boolean firstOrLast) {

    }

    @Override
    public void onPinPress(byte num) {

    }

    @Override
    public void onReceiveSetPKCertificate(Result1LLVar result1LLVar) {

    }
    @Override
    public void onReceiveUpdateCore(int i) {

    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int state) {

    }

    @Override
    public void onReceiveUpdatePrivateKey(int i) {

    }

    /**
     * Amount input on the reader is not used; the amount comes from the intent.
     */
    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount) {

    }

    @Override
    public void onReceiveSetMac(byte[] bytes) {

    }

    @Override
    public void onReceivePbocSetAID(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceivePosDataAndTime(DateTime dateTime) {

    }

    @Override
    public void onReceviePrintInit() {

    }
  
    /**
     * Ignored; PIN prompts for IC cards are handled in onCardHolderInputPin.
     */
    @Override
    public void onReceiveCardHolderInputPin(boolean snap, int pinStatus) {
       

    }
}
