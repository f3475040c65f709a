/*
 * Runs a card payment, a balance query or a card-number read on a Bluetooth card terminal and
 * sends status beans back through a Messenger supplied by the caller. A static start method packs
 * the mode and order data into an Intent, and onStartCommand checks it, binds the terminal API to
 * this service and asks for device info. The terminal then answers through callbacks in a fixed
 * chain: device info leads to card detection, and the card type picks either chip/contactless PBOC
 * processing or PIN entry. The result is built into a JSON trade body, and a MAC computed by the
 * terminal completes it. Failures sent through sendFailMsg, sign-in redirects and card-number
 * replies end the service, while a successful trade reply leaves it running.
 */
package com.renvora.businessdeal;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.util.XGDByteUtils;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.CallBackCardInterface;
import com.nexgo.oaf.apiv2.CallBackDeviceInterface;
import com.nexgo.oaf.apiv2.CallBackPeripheralInterface;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.nexgo.oaf.apiv2.RequestDeviceInterface;
import com.nexgo.oaf.apiv2.RequestPeripheralInterface;
import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PbocQPBOCProcessAttribute;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;
import com.nexgo.oaf.card.StartPbocOptionAttribute;
import com.nexgo.oaf.device.DateTime;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.MultiLineAttributes;
import com.nexgo.oaf.device.UpdateProgress;
import com.nexgo.oaf.peripheral.ResultInputAmount;
import com.nexgo.oaf.peripheral.ResultInputPIN;
import com.renvora.BluetoothWatchService.ParameterService;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.pay.bean.CardInfo;
import com.renvora.utils.SpUtils;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service that drives a card transaction on the MPOS terminal and reports the
 * progress and result to the caller through a {@link Messenger}.
 */
public class BusinessDealService extends Service implements CallBackDeviceInterface, CallBackCardInterface, CallBackPeripheralInterface {
    /**
     * Intents without this action are ignored by onStartCommand; each of the three static start
     * methods sets it.
     */
    private static final String ACTION_BUSINESSDEAL = "com.renvora.businessdeal.action.deal";

    /**
     * Key inside the EXTRA_BUNDLE bundle, not on the Intent itself, holding the caller's Messenger
     * that receives every status bean.
     */
    public static final String EXTRA_MESSENGER = "com.renvora.businessdeal.extra.messenger";
    public static final String EXTRA_BUNDLE = "com.renvora.businessdeal.extra.bundle";
    private static final String TAG = "BusinessDealService";
    /**
     * Reply target for all send helpers; it is replaced on every start command, so only the latest
     * caller receives updates.
     */
    private Messenger mgr = null;


    /**
     * Amount string passed to BusinessDealUtil.getAmountFen; the chip and contactless paths of
     * balance and card-number reads overwrite it with "0".
     */
    private String money = "";
    private String orderId = "";
    private String rateId = "";
    private String longitude = "";
    private String latitude = "";

    /**
     * Copied into the MICROMER field by tradeBody; values other than the two known constants
     * produce "0".
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN;

    /**
     * Mode of the current run; it decides validation, the PBOC trade type and amount, and whether
     * a card read ends as soon as the card number is known.
     */
    private Integer payWay = BusinessDealBean.PAY_BALANCE;


    // 请求设备类
    private RequestDeviceInterface requestDeviceInfo;
    // 请求磁\IC卡
    private RequestCardInterface requestCard;
    // 请求外设
    private RequestPeripheralInterface requestPeripheral;

    // 磁条卡信息
    private MagCardInfo magCardInfo;
    /**
     * Trade body kept by calculationSign so that onReceiveCalculationMAC can add the MAC and send
     * it; it only ever holds the latest trade.
     */
    private JSONObject trade_json;

    //获取有效期
    String expiryDate;

    private boolean card = false;

    /**
     * Last dialog shown by isUpdateDialog, cancelled before a new one is built.
     */
    CustomDialog dialog = null;
    /**
     * Card type of the current read, reset to 0 at each card callback and used by tradeBody to
     * choose the BIT22 value.
     */
    private int cardType = 0;
    private Intent intent = null;

    public BusinessDealService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent goes straight to the superclass without starting a deal.
        if (intent != null) {
            final String action = intent.getAction();
            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            if (bundle == null)
                return super.onStartCommand(intent, flags, startId);
            // Without a Messenger there is nowhere to report, so the start is dropped silently
            // instead of failing.
            mgr = (Messenger) bundle.get(EXTRA_MESSENGER);
            if (mgr == null)
                return super.onStartCommand(intent, flags, startId);
            if (ACTION_BUSINESSDEAL.equals(action)) {
                // checkParameters reports its own failure and stops the service, so nothing else
                // is needed when it returns false.
                if (checkParameters(intent)) {
                    // Old handles are released before new ones are bound to this instance, and
                    // only then is the device queried, because its answer arrives through the
                    // callbacks bound here.
                    unregisterInfo();
                    initInfo();
                    handleActionDeal();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean checkParameters(Intent intent) {
        // Every field is overwritten from the Intent; extras absent from balance and card-number
        // starts become null for strings and the given default for ints.
        money = intent.getStringExtra("money");
        orderId = intent.getStringExtra("orderId");
        payWay = intent.getIntExtra("payway", BusinessDealBean.PAY_BALANCE);
        rateId = intent.getStringExtra("rateId");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        payPeople = intent.getIntExtra("payPeople", 1);

        // Only the consume mode needs an amount, an order and a rate; the other modes pass with
        // whatever arrived.
        if (payWay == BusinessDealBean.PAY_CONSUME) {
            // The amount is checked only for emptiness; the message says it is expected in fen.
            if (TextUtils.isEmpty(money)) {
                sendFailMsg("消费模式中，金额单位为分，不能为空");
                return false;
            }

            if (TextUtils.isEmpty(orderId)) {
                sendFailMsg("消费模式中，订单号不能为空");
                return false;
            }

            if (TextUtils.isEmpty(rateId)) {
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
     * Starts this service to perform action Deal.
     */
    public static void startActionConsume(Context context, String rateId, String money, String orderId, String longitude, String latitude, Integer payPeople, Handler handler) {
        // The payway extra makes checkParameters enforce amount, order and rate for this start.
        Intent intent = new Intent(context, BusinessDealService.class);
        intent.setAction(ACTION_BUSINESSDEAL);
        intent.putExtra("money", money);
        intent.putExtra("orderId", orderId);
        intent.putExtra("rateId", rateId);
        intent.putExtra("payway", BusinessDealBean.PAY_CONSUME);
        intent.putExtra("payPeople", payPeople);

        // Null or empty coordinates are stored as empty strings, so both extras are always
        // present.
        if (TextUtils.isEmpty(longitude)) {
            longitude = "";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "";
        }
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);


        Bundle bundle = new Bundle();
        // The Messenger wraps the caller's Handler, so status beans are delivered on that
        // Handler's thread.
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Deal.
     */
    public static void startActionBalance(Context context, String longitude, String latitude, Handler handler) {
        Intent intent = new Intent(context, BusinessDealService.class);
        // Only the mode and the location are sent; money, orderId and rateId arrive as null, and
        // the chip and contactless paths later set money to "0".
        intent.putExtra("payway", BusinessDealBean.PAY_BALANCE);
        if (TextUtils.isEmpty(longitude)) {
            longitude = "";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "";
        }
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.setAction(ACTION_BUSINESSDEAL);

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);
    }

    /**
     * 取卡号
     */
    public static void startActionTakeCardNum(Context context, Handler handler) {
        Intent intent = new Intent(context, BusinessDealService.class);
        // No location or order data is sent, because this mode ends as soon as a card number is
        // available.
        intent.putExtra("payway", BusinessDealBean.PAY_TAKE_CARD_NUM);
        intent.setAction(ACTION_BUSINESSDEAL);

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);
    }

    /**
     * Returns false for empty input or for text Double.parseDouble rejects; for example "12.5"
     * gives true and "12,5" gives false.
     */
    private static boolean checkStr2Double(String doubleStr) {
        if (TextUtils.isEmpty(doubleStr))
            return false;
        try {
            Double.parseDouble(doubleStr);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stopping triggers onDestroy, which resets the terminal and drops the callback handles.
     */
    public static void stopActionDeal(Context context) {
        Intent intent = new Intent(context, BusinessDealService.class);
        context.stopService(intent);
    }

    /**
     * Reports the Bluetooth failure and ends the service in one step.
     */
    private void sendOfflineMsg() {
        sendMsg(BusinessDealBean.PayStatus.OFFLINE, "蓝牙通讯失败", "", "", mgr);
        stopActionDeal(getApplicationContext());
    }

    /**
     * Every failure sent through this overload also stops the service, so callers simply return
     * afterwards.
     */
    private void sendFailMsg(String msg) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, msg, "", "", mgr);
        stopActionDeal(getApplicationContext());
    }

    /**
     * Progress messages leave the service running, because a terminal callback is still expected.
     */
    private void sendShowMsg(String msg) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, msg, "", "", mgr);
    }

    /**
     * Final trade reply: the bean carries the trade JSON and its signature text, and the service
     * is not stopped here.
     */
    private void sendOkMsg(String billInfo, String billSign) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", billInfo, billSign, mgr);
    }

    /**
     * Card-number reply stored in the bean's card-number field; every caller in this class passes
     * true, so the service ends right after.
     */
    private void sendOkMsg(String cardNum, boolean bTake0) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", cardNum, mgr);
        if (bTake0) {
            stopSelf();
        }
    }

    /**
     * Same as the single-argument form, but sent to an explicit Messenger and without stopping the
     * service.
     */
    private void sendFailMsg(String msg, Messenger messenger) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, msg, "", "", messenger);
    }

    private void sendShowMsg(String msg, Messenger messenger) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, msg, "", "", messenger);
    }

    private void sendOkMsg(String tradeJsonStr, String tradeSign, Messenger messenger) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJsonStr, tradeSign, messenger);
    }

    /**
     * Every bean is stamped with the current payWay, so the receiver can tell which kind of run
     * produced it.
     */
    private void sendMsg(BusinessDealBean.PayStatus payStatus, String msg, String tradeJsonStr, String sign, Messenger messenger) {
        BusinessDealBean page = new BusinessDealBean();
        page.setPayStatus(payStatus);
        page.setPayWay(payWay);
        page.setDescription(msg);
        page.setTradeJsonStr(tradeJsonStr);
        page.setSign(sign);
        sendMsg(page, messenger);
    }

    /**
     * Variant for card-number results: the value goes into the card-number field instead of the
     * trade JSON, and no sign is set.
     */
    private void sendMsg(BusinessDealBean.PayStatus payStatus, String msg, String tradeJsonStr, Messenger messenger) {
        BusinessDealBean page = new BusinessDealBean();
        page.setPayStatus(payStatus);
        page.setPayWay(payWay);
        page.setDescription(msg);
        page.setCarNum(tradeJsonStr);
        sendMsg(page, messenger);
    }

    /**
     * The bean travels as Message.obj; a RemoteException, such as one from a caller that is gone,
     * is only logged and the flow continues.
     */
    private void sendMsg(Object object, Messenger messenger) {
        Message msg = new Message();
        msg.obj = object;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e("RemoteException", e.toString());
        }
    }


    /**
     * Handle action Deal.
     */
    private void handleActionDeal() {
        onRequestDeviceInfo();
    }

    /**
     * Entry to the callback chain, answered in onReceiveDeviceInfo; an offline link and any
     * exception are both reported as a Bluetooth failure.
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
     * Sleeps 200 ms before sending the reset; any failure, including a null handle, is ignored
     * because this runs during teardown and on error paths.
     */
    private void onResetMPos() {
        try {
            Thread.sleep(200);
            requestCard.requestReset();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reset has to be sent before unregisterInfo replaces the card handle it uses.
        onResetMPos();
        unregisterInfo();
        Log.e(TAG, "BusinessDealService-->onDestroy");
    }

    /**
     * Binds the card, peripheral and device handles with this service as listener, so that replies
     * arrive in the onReceive methods below.
     */
    private void initInfo() {
        requestCard = APIProxy.getCard(this);
        requestPeripheral = APIProxy.getPeripheral(this);
        requestDeviceInfo = APIProxy.getDevice(this);
        Log.e(TAG, "BusinessDealService" + "onStartCommand-->initInfo");

    }

    /**
     * Fetches the handles again with null as listener; any exception is swallowed, so this can run
     * on the first start as well as during onDestroy.
     */
    private void unregisterInfo() {
        Log.e(TAG, "BusinessDealService" + "-->unregisterInfo");
        try {
            requestCard = APIProxy.getCard(null);
            requestPeripheral = APIProxy.getPeripheral(null);
            requestDeviceInfo = APIProxy.getDevice(null);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 设置模式
     */
    @Override
    public void onReceiveSetPosTerminal(int sn) {
    }

    /**
     * 获取SN
     */
    @Override
    public void onReceiveGetSn(String sn, String spManufacturer) {
    }

    /**
     * 设置SN
     */
    @Override
    public void onReceiveSetSn(int sn) {
    }

    /**
     * 重置
     */
    @Override
    public void onReceiveReset() {
    }

    /**
     * 获取设备信息
     */
    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
        // A missing device answer is treated like a lost connection.
        if (deviceInfo == null) {
            offlineDeal();
            return;
        }
        try {
            // The versions are only logged; an empty serial number is the one value that stops the
            // deal.
            if (!TextUtils.isEmpty(deviceInfo.getAppVersion())) {
                AppLogger.e(deviceInfo.getAppVersion().trim());
            }

            if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                AppLogger.e(deviceInfo.getFirmwareVersion().trim());
            }

            if (!TextUtils.isEmpty(deviceInfo.getBootVersion())) {
                AppLogger.e(deviceInfo.getBootVersion().trim());
            }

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
        // When the last sign-in is a day old or more, the sign-in service takes over and this deal
        // ends without reading a card, and the caller gets no further status.
        if (isLoad(deviceInfo)) {
            ParameterService.startParameterService(getApplicationContext(), ParameterService.ParameterType.SGIN);
            stopSelf();
        } else {
            //不需要签到则判断要不要升级
            try {
                // Pause before the next terminal command.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            try {
                // The update check runs without launching anything (toStart is false), and card
                // detection follows whatever it returns or throws.
                if (isUpdate(deviceInfo, false)) {
                    checkCard(deviceInfo);
                } else {
                    checkCard(deviceInfo);
                }
            } catch (Exception e) {
                Log.e("isUpdate", e.toString());
                checkCard(deviceInfo);
            }
        }
    }


    /**
     * 判断是否超过提示升级的次数
     */
    private boolean isOverTimes() {
        // Counts update prompts in shared preferences: more than five in total, or at least one
        // already today, means the limit has been reached.
        String updateDate = SpUtils.getPrefString("UpdatePromptDate", "");
        int updateNum = SpUtils.getPrefInt("UpdatePromptNum", 0);
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String nowDate = formatter.format(date);
        if (updateNum > 5) {
            return true;
        }
        // Example: with a count of 2 and a last date of yesterday, today's date is stored, the
        // count becomes 3 and false is returned; a second call on the same day then returns true.
        if (updateNum >= 1) {
            if (nowDate.equals(updateDate)) {
                return true;
            }
        }
        //次数未超过，增加一次
        SpUtils.setPrefString("UpdatePromptDate", nowDate);
        SpUtils.setPrefInt("UpdatePromptNum", updateNum + 1);
        return false;
    }


    private void checkCard(DeviceInfo deviceInfo) {
        // Tells the caller and the terminal screen to wait for a card, then asks the terminal to
        // start detection; the result comes back in onReceiveCheckCard.
        sendShowMsg("请在POS机上插（刷）卡或挥卡");
        requestDeviceInfo.onShowMultiLine(showString("欢迎使用示例收款", "请刷（插）卡:"));
        // Gives the display command time to finish before the detection request.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        requestCard.requestCheckCard(7, 30, 0, 1);
    }

    private void isUpdateDialog(String text, final DeviceInfo deviceInfo) {
        // Only one dialog is held in the field at a time, so an earlier one is cancelled first.
        if (dialog != null) {
            dialog.cancel();
        }
        // A service has no window, so the dialog is built on the topmost activity returned by
        // BaseActivity.GetTopActivity.
        CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.GetTopActivity());
        builder.setTitle("温馨提示");

        builder.setMessage(text);

        // Confirming launches the update activity and ends this deal; cancelling continues to card
        // detection.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isUpdate(deviceInfo, true);
                stopSelf();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkCard(deviceInfo);
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void isUpdateDialog2(String text, final DeviceInfo deviceInfo) {
        // Offers the same choice as isUpdateDialog but with a custom layout; this dialog is local,
        // so it does not replace the one in the dialog field.
        View dialogView = LayoutInflater.from(BaseActivity.GetTopActivity()).inflate(R.layout.dialog_mpos_update, null);
        // Dialog style为自定义的风格
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.invitation_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        TextView title = (TextView) dialogView.findViewById(R.id.tv_title_update);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content_update);
        TextView btnRight = (TextView) dialogView.findViewById(R.id.tv_cancel_update);
        // The cancel view continues to card detection, while the ensure view starts the update and
        // ends the deal.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkCard(deviceInfo);
            }
        });

        TextView btnLeft = (TextView) dialogView.findViewById(R.id.tv_ensure_update);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isUpdate(deviceInfo, true);
                stopSelf();

            }
        });

        window.setAttributes(lp);
        // Unlike isUpdateDialog, this dialog can be dismissed with the back key, which runs
        // neither button action.
        dialog.setCancelable(true);
        dialog.setContentView(dialogView);

        dialog.show();
    }

    /**
     * 刷卡
     */
    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {
        // Reset first, so that a failed read leaves no card type from an earlier run.
        cardType = 0;
        if (magCardInfo == null) {
            sendFailMsg("读卡失败，稍后重试....");
            LogUtil.d("onReceiveCheckCard 读卡失败，稍后重试");
            return;
        }

        // Kept for the PIN callback, which builds the trade from this card's number and tracks.
        this.magCardInfo = magCardInfo;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        cardType = magCardInfo.getCardType();
        // Also stored in BusinessConfig as a string; onReceiveCalculationMAC reads it from there
        // to decide whether to end the contactless process.
        BusinessConfig.getInstance().setCardType(cardType + "");
        expiryDate = magCardInfo.getExpiryDate();
        // Chip and contactless reads go through the terminal's PBOC process, whose result arrives
        // in onReceivePbocStartOption; swiped cards go straight to PIN entry.
        if (2 == magCardInfo.getCardType()) {//插卡
            StartPbocOptionAttribute startPbocOptionAttribute = new StartPbocOptionAttribute();
            startPbocOptionAttribute.setPbocProcess(6);
            startPbocOptionAttribute.setCompulsoryOnlineId(1);
            // Balance and card-number reads use trade type 0x31 with a zero amount and set money
            // to "0", so the trade body's amount field is empty; consume uses trade type 0 and the
            // requested amount.
            if (payWay == BusinessDealBean.PAY_BALANCE || payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                startPbocOptionAttribute.setTradeType(0x31);
                startPbocOptionAttribute.setAuthAccount(BusinessDealUtil.getAmountFen("0"));
                money = "0";
            } else if (payWay == BusinessDealBean.PAY_CONSUME) {
                startPbocOptionAttribute.setAuthAccount(BusinessDealUtil.getAmountFen(money));
                startPbocOptionAttribute.setTradeType(0);
            }

            requestCard.requestPbocStartOption(startPbocOptionAttribute);
            sendShowMsg("输入密码中....");

        } else if (4 == magCardInfo.getCardType()) {//挥卡
            PbocQPBOCProcessAttribute pbocQPBOCProcessAttribute = new PbocQPBOCProcessAttribute();
            pbocQPBOCProcessAttribute.setPbocProcess(6);
            pbocQPBOCProcessAttribute.setCompulsoryOnlineId(1);
            if (payWay == BusinessDealBean.PAY_BALANCE || payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                pbocQPBOCProcessAttribute.setTradeType(0x31);
                pbocQPBOCProcessAttribute.setAuthAccount(BusinessDealUtil.getAmountFen("0"));
                money = "0";
            } else if (payWay == BusinessDealBean.PAY_CONSUME) {
                pbocQPBOCProcessAttribute.setAuthAccount(BusinessDealUtil.getAmountFen(money));
                pbocQPBOCProcessAttribute.setTradeType(0);
            }
            requestCard.requestPbocStartQPBOCOption(pbocQPBOCProcessAttribute);
            sendShowMsg("输入密码中....");

        } else if (1 == magCardInfo.getCardType()) {//刷卡
            // A swiped card can answer a card-number read at once, without PIN entry or a MAC.
            if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                sendOkMsg(magCardInfo.getCardNumber().trim() + "", true);
                return;
            } else if (payWay == BusinessDealBean.PAY_BALANCE) {
                requestDeviceInfo.onShowMultiLine(showString("查询余额", "请输入密码:"));
            } else if (payWay == BusinessDealBean.PAY_CONSUME) {
                // The consume screen shows the amount as formatted by
                // BusinessDealUtil.formatAmunt, followed by a yuan suffix.
                requestDeviceInfo.onShowMultiLine(show3String("消费金额：", BusinessDealUtil.formatAmunt(money) + "元", "请输入密码:"));
            } else {
                sendFailMsg("交易故障，请重试");
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // The card number is passed as bytes with the PIN request, and the result returns in
            // onReceiveAppointInputPIN.
            requestPeripheral.requestAppointInputPIN(20, 3, 0, 1, 2, magCardInfo.getCardNumber().trim().getBytes());
            sendShowMsg("输入密码中....");

        } else if (33 == magCardInfo.getCardType()) {//出错，重新签到
            // Card type 33 sends the user to sign-in instead of continuing the deal.
            ParameterService.startParameterService(getApplicationContext(), ParameterService.ParameterType.SGIN);
            stopSelf();
        } else {
            sendFailMsg("刷卡被取消....");
        }
    }

    @Override
    public void onReceiveShowMultiLine(boolean b) {
    }

    @Override
    public void onReceiveProcess(UpdateProgress updateProgress) {
    }

    /**
     * 输入密码
     */
    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN statePIN) {
        // Relies on magCardInfo from onReceiveCheckCard; a null result fails the deal.
        if (statePIN == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        String pin = null;
        try {
            sendShowMsg("交易处理中....");
            // Result 0 carries PIN data, sent on as hex; -1 continues with an empty PIN, which
            // tradeBody turns into the no-PIN BIT22 code; 4 redirects to sign-in; anything else
            // counts as a cancel.
            if (statePIN.getResult() == 0) {
                pin = XGDByteUtils.byteArray2HexString(statePIN.getData());
                calculationSign(tradeBody(orderId, rateId, magCardInfo.getCardNumber().trim(), money, pin, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", ""));
            } else if (-1 == statePIN.getResult()) {
                calculationSign(tradeBody(orderId, rateId, magCardInfo.getCardNumber().trim(), money, "", magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", ""));
            } else if (statePIN.getResult() == 4) {
                ParameterService.startParameterService(getApplicationContext(), ParameterService.ParameterType.SGIN);
                stopSelf();
                return;
            } else {
                sendFailMsg("交易被取消");
                return;
            }
        } catch (Exception e) {
            // Catches exceptions thrown while building the trade, such as missing card data;
            // calculationSign handles a null body by itself.
            sendFailMsg("交易故障，稍后重试");
        }

    }

    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount) {
    }

    /**
     * 签名
     */
    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {
        // Final step of the chain, answering the request made in calculationSign.
        if (resultCalculationMAC == null) {
            sendFailMsg("计算签名失败，稍后重试");
            return;
        }
        String signtext = null;
        try {
            // State 2 redirects to sign-in, and any other non-zero state fails the deal.
            if (resultCalculationMAC.getState() == 2) {
                ParameterService.startParameterService(this, ParameterService.ParameterType.SGIN);
                stopSelf();
                return;
            } else if (resultCalculationMAC.getState() != 0) {
                sendFailMsg("计算签名失败，稍后重试");
                return;
            }
            byte[] bytes = resultCalculationMAC.getText();
            // The returned text is Base64-encoded without line breaks and becomes the sign sent
            // with the trade.
            signtext = Base64.encodeToString(bytes, Base64.NO_WRAP);

            AppLogger.e("TAG", "mac_2:" + signtext + "");

            // The MAC is optional; when present it replaces the empty BIT64 that tradeBody set.
            if (resultCalculationMAC.getMac() != null) {
                byte[] MAC = resultCalculationMAC.getMac();
                String MAC_STR = Base64.encodeToString(MAC, Base64.NO_WRAP);
                Log.e("mac", "MAC_STR" + MAC_STR);
                AppLogger.e("TAG", "mac_3:" + MAC_STR + "");
                trade_json.put("BIT64", MAC_STR);
            }
        } catch (Exception e) {
            // Errors in this block fail the deal and also reset the terminal.
            sendFailMsg("计算签名失败，稍后重试");
            onResetMPos();
            return;
        }

        try {
            // Contactless reads (card type 4 in BusinessConfig) close the PBOC process before the
            // reply; any exception in this step only resets the terminal.
            if (Long.parseLong(BusinessConfig.getInstance().getCardType()) == 4) {
                requestCard.requestPbocEndOption(0);
            }
            sendOkMsg(trade_json.toString(), signtext);
        } catch (Exception e) {
            onResetMPos();
        }

    }


    @Override
    public void onReceivePosDataAndTime(DateTime time) {
    }

    /**
     * 证书验证
     */
    @Override
    public void onCertVerify(String modeLus, String exponent) {
    }

    /**
     * IC卡开启/启动芯片
     */
    @Override
    public void onReceiveIccState(byte[] data) {
        // Responds to an ICC state report by powering the card on; onReceivePower follows.
        requestCard.requestPowerOnIcc(4, 0, 1);
    }

    /**
     * 上电处理
     */
    @Override
    public void onReceivePower(PowerOnICCardBean bean) {
        // Sends two of the prepared APDUs, 300 ms apart, and their responses arrive in
        // onReceiveSendApdu.
        try {
            byte[] cmd = ByteUtils.hexStr2Bytes("00A40000021001");
            byte[] cmd1 = ByteUtils.hexStr2Bytes("00B0950000");
            byte[] cmd2 = ByteUtils.hexStr2Bytes("00B09A0000");
            byte[] fci = ByteUtils.hexStr2Bytes("805C000204");

            requestCard.requestSendApdu(5, cmd, cmd.length);

            Thread.sleep(300);

            requestCard.requestSendApdu(5, fci, fci.length);
        } catch (Exception e) {
        } finally {
            // The finally block always closes card detection after a 500 ms pause, even when
            // sending failed.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestCard.requestCloseCheckCard(4);
        }

    }

    /**
     * APDU
     */
    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {
        if (null != apduResult) {
            // Only a six-byte response is read as a value. If its hex ends with 9000, the six hex
            // characters before those four are parsed as an integer and shown divided by 100; for
            // example 0003e8 gives 1000 and a toast of 10.0.
            if (apduResult.getRespondData().length == 6) {
                String reBase = BusinessDealUtil.byte2HexStr(apduResult.getRespondData());
                if (reBase.endsWith("9000")) {
                    reBase = reBase.substring(reBase.length() - 4 - 6, reBase.length() - 4);
                    Toast.makeText(getApplicationContext(), (Integer.parseInt(reBase, 16) / 100d) + "", Toast.LENGTH_LONG).show();
                }
            }


            // An empty response only shows a toast, and nothing is sent to the caller.
            if (apduResult.getRespondData().length <= 0) {
                Toast.makeText(getApplicationContext(), "读卡失败", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * 闪卡
     */
    @Override
    public void onReceivePbocStartQPBOCOption(byte[] data) {
        // Contactless results use the same layout and handling as the chip path.
        onReceivePbocStartOption(data);
    }

    /**
     * 检测卡信息
     */
    @Override
    public void onReceivePbocStartOption(byte[] data) {
        LogUtil.d("onReceivePbocStartOption ");
        // Responses shorter than eight bytes cannot be read, and a response of exactly eight bytes
        // is a status code, not card data.
        if (data == null) {
            sendFailMsg("读卡失败，稍后重试");
            LogUtil.d("onReceivePbocStartOption 读卡失败，稍后重试");
            return;
        } else if (data.length < 8) {
            sendFailMsg("读卡失败，稍后重试");
            LogUtil.d("onReceivePbocStartOption 读卡失败，稍后重试");
            return;
        } else {
            if (data.length == 8) {
                try {
                    // One specific eight-byte code gets a message suggesting a chip read, and
                    // every other code is reported as a refusal.
                    if ("00000004df750106".equals(XGDByteUtils.byteArray2HexString(data))) {
                        sendFailMsg("挥卡金额受限，请尝试插卡交易");
                    } else {
                        sendFailMsg("交易拒绝");
                    }
                } catch (Exception e) {
                }
                return;
            }

            sendShowMsg("读卡中....");
            CardInfo card = new CardInfo();
            String cardPan = "";
            try {
                // Layout: a two-byte length, that many PAN bytes, another two-byte length, then
                // the TLV block. Example: if the first length decodes to 10, the PAN is bytes 2 to
                // 11, the next length sits at bytes 12 and 13, and the TLV block starts at byte
                // 14.
                int cardNumber = XGDByteUtils.bcdByteArray2Int(data[0], data[1]);
                if (cardNumber > 0) {
                    byte[] cardPanBytes = new byte[cardNumber];
                    System.arraycopy(data, 2, cardPanBytes, 0, cardNumber);
                    cardPan = XGDByteUtils.byteArray2HexString(cardPanBytes);
                }
                int index = cardNumber + 2;

                int track2Number = XGDByteUtils.bcdByteArray2Int(data[index], data[index + 1]);
                if (track2Number > 0) {
                    byte[] track2Bytes = new byte[track2Number];
                    System.arraycopy(data, index + 2, track2Bytes, 0, track2Number);
                    String track2_55 = XGDByteUtils.byteArray2HexString(track2Bytes);
                    // Three tags are taken from the TLV hex: df36 goes into the pin slot of the
                    // trade body, 5f34 is the value tradeBody turns into BIT23, and 5a is used as
                    // the account number.
                    String jiaoYiKaHao = decodingTLV(track2_55, "df36");
                    String barcode = decodingTLV(track2_55, "5f34");
                    String track2Data = decodingTLV(track2_55, "5a");
                    // Without tag 5a, the PAN hex is cut at its first 'd'; a PAN without a 'd'
                    // makes substring throw, which ends in the read-error message.
                    if (TextUtils.isEmpty(track2Data))
                        track2Data = cardPan.substring(0, cardPan.indexOf("d"));

                    // Every 'f' character is removed from the number.
                    if (track2Data.contains("f"))
                        track2Data = track2Data.replaceAll("f", "");
                    if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                        sendOkMsg(track2Data + "", true);
                        return;
                    } else {
                        if (TextUtils.isEmpty(jiaoYiKaHao))
                            jiaoYiKaHao = "";

                        // A missing df36 value, an all-f value and -1 all become empty, so
                        // tradeBody records a no-PIN entry.
                        if (jiaoYiKaHao.equals("ffffffffffffffff") || jiaoYiKaHao.equals("-1"))
                            jiaoYiKaHao = "";
                        // The TLV block is parsed into a map and reassembled in a fixed tag order
                        // for BIT55; the raw PAN hex fills the track-2 slot and the track-3 slot
                        // stays empty.
                        String barcode_55 = restructuring55(BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(track2_55)));
                        JSONObject msg = tradeBody(orderId, rateId, track2Data, money, jiaoYiKaHao, cardPan, "", barcode_55, barcode);
                        LogUtil.d(barcode_55);
                        calculationSign(msg);
                    }
                }
            } catch (Exception e) {
                sendFailMsg("读卡异常,建议换卡重试");
            }
        }
    }

    @Override
    public void onPinPress(byte b) {
    }

    /**
     * 卡持有者输入密码
     */
    @Override
    public void onCardHolderInputPin(boolean b, int i) {
    }

    @Override
    public void onReceiveCardHolderInputPin(boolean b, int i) {
    }

    /**
     * 闭卡
     */
    @Override
    public void onReceiveCloseCheckCard(int i) {

    }

    @Override
    public void onReceiveBatteryState(int i) {
    }

    @Override
    public void onInputKey(byte b) {
    }

    /**
     * 第二次PBOC处理
     */
    @Override
    public void onReceivePbocSecondAuthorize(byte[] data) {

    }

    @Override
    public void onConfirmCardNo(String s) {
    }

    @Override
    public void onSelApp(List<String> list, boolean b) {

    }

    @Override
    public void onReceiveDownLoadFile(int i) {
    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int i) {
    }

    @Override
    public void onReceiveStartPrint(int i) {
    }

    @Override
    public void onReceviePrintInit() {
    }

    @Override
    public void onReceivePrintWriteContent(int i) {
    }

    @Override
    public void onReceiveSetWriteBitmapContent(int i) {
    }

    @Override
    public void onReceiveSetWriteTextContent(int i) {
    }

    @Override
    public void onReceiveSetDefaultDisplay(int i) {
    }

    @Override
    public void onReceivePrintSetSpacingOfLine(int i) {
    }

    @Override
    public void onReceivePrintSetConcentration(int i) {
    }

    @Override
    public void onReceivePrintState(int i) {
    }

    @Override
    public void onReceivePrintMovingPaper() {
    }

    @Override
    public void onReceiveUpdateCore(int i) {
    }

    /**
     * 判断是否需要重新签到
     */
    private boolean isLoad(DeviceInfo deviceInfo) {
        // The sign-in time is stored as epoch milliseconds, and 1000*60*60*24 is 86,400,000 ms, so
        // a sign-in at 09:00 yesterday counts as expired from 09:00 today.
        return System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime()) >=
                1000 * 60 * 60 * 24;
    }

    /**
     * 是否需要升级
     */
    public boolean isUpdate(final DeviceInfo deviceInfo, boolean toStart) {
        // K200P 系列

        if (deviceInfo.getAppVersion().contains("MPJLM") &&
                ConfigVersion.isNeedUpdate("V98MPJLM150818103", deviceInfo.getAppVersion().trim())) {
            // The families are checked in order, and the first one for which
            // ConfigVersion.isNeedUpdate reports an update returns true; when toStart is set, the
            // update activity is also launched with the matching UPDATE_TYPE.
            if (toStart) {
                Intent intent2 = new Intent(getApplicationContext(), MposUpdateActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
                // context.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("UPDATE_TYPE", "K200P_BIN_UPDATE");
                startActivity(intent2);
            }
            return true;
        }
        // This family is compared on the firmware version rather than on the app version.
        if (deviceInfo.getFirmwareVersion().contains("V98") && ConfigVersion.isNeedUpdate("V98CR00S150801108", deviceInfo
                .getFirmwareVersion().trim())) {
            if (toStart) {
                Intent intent2 = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("UPDATE_TYPE", "K200P_CORE_UPDATE");
                startActivity(intent2);
            }
            return true;
        }


        // K200Q 系列

        if (deviceInfo.getAppVersion().startsWith("V9A") && (ConfigVersion.isNeedUpdate("V9AJLZFM160311101", deviceInfo.getAppVersion().trim()) ||
                ConfigVersion.isNeedUpdate("V9ACR0QS160217205", deviceInfo.getFirmwareVersion().trim()))) {
            // This family needs an update when either the app version or the firmware version
            // calls for one.
            if (toStart) {
                Intent intent2 = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
                startActivity(intent2);
            }
            return true;
        }

        // K205S  系列
        if (deviceInfo.getFirmwareVersion().startsWith("V9F") && ConfigVersion.isNeedUpdate
                ("9FMPOSS181015901", deviceInfo.getAppVersion().trim())) {
            // This family is detected by its firmware prefix, but the comparison uses the app
            // version.
            if (toStart) {
                Intent intent2 = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("UPDATE_TYPE", "K205S_ZIP_UPDATE");
                startActivity(intent2);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a two-line terminal display; each attribute starts with its line number, 1 for the
     * title and 2 for the prompt.
     */
    public MultiLineAttributes showString(String headTitle, String PinMsg) {

        MultiLineAttributes.MultiLineAttribute multiLineAttribute1 = new MultiLineAttributes.MultiLineAttribute(1,
                1, 2, headTitle);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute2 = new MultiLineAttributes.MultiLineAttribute(2,
                1, 2, PinMsg);
        MultiLineAttributes.MultiLineAttribute[] multiLineAttributes = new MultiLineAttributes
                .MultiLineAttribute[]{multiLineAttribute1, multiLineAttribute2};
        return new MultiLineAttributes(30, multiLineAttributes);
    }

    /**
     * Three-line variant used for the amount screen: label, amount, then prompt.
     */
    public MultiLineAttributes show3String(String Content1, String Content2, String inputTip) {

        MultiLineAttributes.MultiLineAttribute multiLineAttribute1 = new MultiLineAttributes
                .MultiLineAttribute(1, 1, 3, Content1);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute2 = new MultiLineAttributes
                .MultiLineAttribute(2, 1, 2, Content2);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute3 = new MultiLineAttributes.MultiLineAttribute(3,
                1, 3, inputTip);
        MultiLineAttributes.MultiLineAttribute[] multiLineAttributes = new MultiLineAttributes
                .MultiLineAttribute[]{multiLineAttribute1, multiLineAttribute2, multiLineAttribute3};
        return new MultiLineAttributes(30, multiLineAttributes);
    }

    /**
     * Builds the trade JSON from this run's fields plus the given values; card fields pass through
     * Util.strToBaseString, while order, rate and location are stored as they are.
     */
    public JSONObject tradeBody(String pOrdeId, String pRateId, String accountNmuber, String pMoney, String pin, String slot2, String slot3, String field55, String barcode) {
        JSONObject jsonArray = new JSONObject();
        try {
            // A failure anywhere, such as a missing account or POSSN, leaves the object null
            // through the catch.
            jsonArray.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonArray.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN().trim());
            jsonArray.put("ORDERID", pOrdeId);
            if (TextUtils.isEmpty(longitude)) {
                jsonArray.put("LONGITUDE", "");
            } else {
                jsonArray.put("LONGITUDE", longitude);
            }
            if (TextUtils.isEmpty(latitude)) {
                jsonArray.put("LATITUDE", "");
            } else {
                jsonArray.put("LATITUDE", latitude);
            }
            if (TextUtils.isEmpty(pRateId)) {
                jsonArray.put("RATEID", "");
            } else {
                jsonArray.put("RATEID", pRateId);
            }

            jsonArray.put("BIT2", Util.strToBaseString(accountNmuber.trim()));

            // An all-zero twelve-digit result from getAmountFen, as in balance and card-number
            // runs, leaves BIT4 empty.
            if ("000000000000".equals(BusinessDealUtil.getAmountFen(pMoney))) {
                jsonArray.put("BIT4", "");

            } else {
                jsonArray.put("BIT4", Util.strToBaseString(BusinessDealUtil.getAmountFen(pMoney)));
            }
            // Taken from the last onReceiveCheckCard.
            jsonArray.put("BIT14", expiryDate);

            // BIT22 pairs the card type with whether a PIN is present: an empty pin gives the code
            // ending in 2, otherwise the code ending in 1, and card types other than 1, 2 and 4
            // get no BIT22.
            if (cardType == 4) {//非接模式

                if (TextUtils.isEmpty(pin)) {
                    jsonArray.put("BIT22", "072");

                } else {
                    jsonArray.put("BIT22", "071");
                }

            } else if (cardType == 1) {//刷卡模式
                if (TextUtils.isEmpty(pin)) {
                    jsonArray.put("BIT22", "022");

                } else {
                    jsonArray.put("BIT22", "021");
                }

            } else if (cardType == 2) {//插卡模式
                if (TextUtils.isEmpty(pin)) {
                    jsonArray.put("BIT22", "052");

                } else {
                    jsonArray.put("BIT22", "051");
                }

            }

            // The hex barcode is converted to decimal and left-padded to four digits; for example
            // "0a" becomes 10 and then "0010".
            if (TextUtils.isEmpty(barcode)) {
                jsonArray.put("BIT23", "");
            } else {
                String prifix = "";
                prifix = "" + Integer.parseInt(barcode, 16);
                while (prifix.length() < "0000".length()) {
                    prifix = "0" + prifix;
                }
                jsonArray.put("BIT23", "" + prifix);
            }

            jsonArray.put("BIT35", Util.strToBaseString(slot2));
            jsonArray.put("BIT36", Util.strToBaseString(slot3));
            // Only the first 16 characters of the pin value are kept.
            jsonArray.put("BIT52", Util.strToBaseString(pin.length() > 16 ? pin.substring(0, 16) : pin));
            jsonArray.put("BIT53", "2610000000000000");
            jsonArray.put("BIT55", Util.strToBaseString(field55));
            jsonArray.put("BIT62", "");
            jsonArray.put("BIT64", "");
            jsonArray.put("SIGNPIC", "");
            jsonArray.put("MOBILENUM", "");
            // MICROMER mirrors payPeople for the two known values and is "0" for anything else.
            if (payPeople == BusinessDealBean.MICROMER_OWN) {
                jsonArray.put("MICROMER", BusinessDealBean.MICROMER_OWN + "");
            } else if (payPeople == BusinessDealBean.MICROMER_XW) {
                jsonArray.put("MICROMER", BusinessDealBean.MICROMER_XW + "");
            } else {
                jsonArray.put("MICROMER", "0");
            }

        } catch (Exception e) {
            AppLogger.d(e.toString());
            jsonArray = null;
        } finally {
            // After an exception the catch clears the object, so null is returned and the caller
            // reports the failure instead of using a partly filled object.
            return jsonArray;
        }
    }

    /**
     * Concatenates the map entries for a fixed list of 21 tags in a fixed order, skipping absent
     * tags, so the output length depends on what the card returned. Lookups use lowercase hex
     * keys, so the map has to use the same case.
     */
    public String restructuring55(Map map) {
        StringBuffer sb = new StringBuffer();

        if (map.get("9f26") != null)
            sb.append(map.get("9f26"));
        if (map.get("9f27") != null)
            sb.append(map.get("9f27"));
        if (map.get("9f10") != null)
            sb.append(map.get("9f10"));
        if (map.get("9f37") != null)
            sb.append(map.get("9f37"));
        if (map.get("9f36") != null)
            sb.append(map.get("9f36"));
        if (map.get("95") != null)
            sb.append(map.get("95"));
        if (map.get("9a") != null)
            sb.append(map.get("9a"));
        if (map.get("9c") != null)
            sb.append(map.get("9c"));
        if (map.get("9f02") != null)
            sb.append(map.get("9f02"));
        if (map.get("5f2a") != null)
            sb.append(map.get("5f2a"));
        if (map.get("82") != null)
            sb.append(map.get("82"));
        if (map.get("9f1a") != null)
            sb.append(map.get("9f1a"));
        if (map.get("9f03") != null)
            sb.append(map.get("9f03"));
        if (map.get("9f33") != null)
            sb.append(map.get("9f33"));
        if (map.get("9f34") != null)
            sb.append(map.get("9f34"));
        if (map.get("9f35") != null)
            sb.append(map.get("9f35"));
        if (map.get("9f1e") != null)
            sb.append(map.get("9f1e"));
        if (map.get("84") != null)
            sb.append(map.get("84"));
        if (map.get("9f09") != null)
            sb.append(map.get("9f09"));
        if (map.get("9f41") != null)
            sb.append(map.get("9f41"));
        if (map.get("9f63") != null)
            sb.append(map.get("9f63"));

        if (!isDepositOrder() && !isVipOrder()) {
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * 是否是存款
     */
    private boolean isDepositOrder() {
        // True only when the current orderId equals the stored last deposit order id; an empty
        // stored id never matches.
        String lastDepositOrderId = AccountManager.getInstance().bInfo.getLastDepositOrderId();
        if (TextUtils.isEmpty(lastDepositOrderId)) {
            return false;
        }
        if (lastDepositOrderId.equals(orderId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是续费
     */
    private boolean isVipOrder() {
        // Same test as isDepositOrder, but against the stored VIP order id.
        String lastDepositOrderId = AccountManager.getInstance().bInfo.getVipOrderId();
        if (TextUtils.isEmpty(lastDepositOrderId)) {
            return false;
        }

        if (lastDepositOrderId.equals(orderId)) {
            return true;
        } else {
            return false;
        }
    }

    private void calculationSign(JSONObject jsonArray) {

        // A null body, from a failed tradeBody, fails the deal before any terminal call.
        if (jsonArray == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }

        try {
            // Stored before the request, so that onReceiveCalculationMAC can finish this trade.
            trade_json = jsonArray;
            String stringtext = "";
            // The MAC input is the decoded BIT2, BIT4, BIT35, BIT36 and BIT52 values in that
            // order, each followed by '|', the last one included.
            stringtext += Util.stringDeBaseStr(jsonArray.getString("BIT2")) + "|";
            stringtext += Util.stringDeBaseStr(jsonArray.getString("BIT4")) + "|";
            stringtext += Util.stringDeBaseStr(jsonArray.getString("BIT35")) + "|";
            stringtext += Util.stringDeBaseStr(jsonArray.getString("BIT36")) + "|";
            stringtext += Util.stringDeBaseStr(jsonArray.getString("BIT52")) + "|";
            byte[] mac_text = stringtext.getBytes();
            // The result arrives in onReceiveCalculationMAC.
            requestCard.requestCalculationMAC(0, 3, 1, mac_text);
        } catch (Exception e) {
            sendFailMsg("交易故障，稍后重试");
        }

    }

    /**
     * Scans hex-encoded TLV data for the first entry whose tag matches, ignoring case, and returns
     * its value hex, or an empty string if none matches. Null or odd-length input throws, and bad
     * hex numbers or lengths that run past the end are rethrown as RuntimeException.
     */
    public static String decodingTLV(String data, String tag) {
        if (data == null || (data.length() % 2 != 0)) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        int currentPtr = 0;
        int tempPtr;
        int fieldLength;
        boolean tagIntegral;
        String outStr = "";
        while (currentPtr < data.length()) {
            try {
                // 获取TAG的16进制字符串
                String dataTag = data.substring(currentPtr, tempPtr = currentPtr + 2);
                // 低5位全为1（即31）时，TAG占两个字节
                if ((Integer.parseInt(dataTag, 16) & 31) == 31) { // Tag is two bytes
                    // Example: in "9f2608...", the first byte 9f has its low five bits set, so the
                    // tag becomes the four characters 9f26.
                    dataTag = dataTag + data.substring(tempPtr, (tempPtr = (tempPtr + 2)));
                }
                // 指针移到TAG之后
                currentPtr = tempPtr;
                // 截取下一个字节，获取长度
                String tmpData = data.substring(currentPtr, (currentPtr += 2));
                // 16进制转换为整型
                fieldLength = Integer.parseInt(tmpData, 16);

                // Above 128, the length byte counts the length bytes that follow; for example 81
                // a0 means one length byte with value 0xa0, which is 160 bytes of data or 320 hex
                // characters.
                if (fieldLength > 128) {
                    String lengthLength = data.substring(currentPtr,
                            (currentPtr += 2 * (fieldLength - 128)));
                    fieldLength = Integer.parseInt(lengthLength, 16);
                }
                int valuePtr = currentPtr;
                // The length is in bytes, so the pointer moves two hex characters per byte.
                currentPtr += 2 * fieldLength;

                tmpData = data.substring(valuePtr, currentPtr);

                // Entries that don't match are skipped whole, nested content included, so only
                // top-level tags can be found.
                if (tag.equalsIgnoreCase(dataTag)) {
                    outStr = tmpData;
                    break;
                }
            } catch (NumberFormatException | IndexOutOfBoundsException exception) {
                if (exception instanceof NumberFormatException) {
                    throw new RuntimeException("Error parsing number", exception);
                } else {
                    throw new RuntimeException("Error processing field", exception);
                }
            }
        }

        return outStr;
    }
}
