/*
 * Runs one card read on the account's JiaLian reader for a consume, balance or card-number
 * request, then passes the result to the screen that matches the request. A static starter stores
 * a RequestReadCardBean under "data". onCreate copies its fields, and actionInit checks the
 * firmware version and sign-in age before onReadCard starts the read. The reader reports back
 * through the ReadCardListener callbacks, which post BusinessDealBean status messages through the
 * Messenger to handleMessage on the handler's thread. handleMessage updates the UI and, on
 * success, routes to confirmation, balance query or card authentication. Fields such as payWay,
 * cardType, cardNum and trade_jsons carry state between these asynchronous steps.
 */
package com.renvora.k200LD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.MposDeviceInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.CalcMacListener_JLP;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.BaseBusinessActivity;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.BusinessDealUtil;
import com.renvora.businessdeal.BusinessdealResultActivity;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.OrderConfirmByNFCActivity;
import com.renvora.businessdeal.RequestReadCardBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读卡
 */
public class ReadCardActivityByK200LD extends BaseBusinessActivity implements Handler.Callback,
        PublicInterface.ReadCardListener {

    /**
     * Set from the "data" extra in onCreate; takeCardNum later opens its getaClass() as the
     * destination screen.
     */
    private RequestReadCardBean requestReadCardBean;
    private RequestCardInterface requestCard;

    /**
     * Copied from the request in onCreate. money must parse as a number because onReadCard passes
     * it through Double.parseDouble; cardNum, track2, track3 and ic55 are overwritten by each
     * readCardSuccess.
     */
    private String money = "", orderId = "", rateId = "", cardNum = "", track2 = "", track3 = "", ic55 = "", cardSer = "";
    private int flag = -1;
    private String latitude = "", longitude = "";
    /**
     * Stays -1 until onCreate reads the request; sendMsg stamps it on every BusinessDealBean, so
     * handleMessage and deal branch on it.
     */
    private int payWay = -1;
    private boolean connect = false;
    /**
     * Set by readCardSuccess to 2 for IC, 4 for RF and 1 for any other card; tradeBody uses it to
     * pick BIT22, and the initial 0 matches no branch, so BIT22 is left out.
     */
    private int cardType = 0;
    private ImageView imageView;
    private Button readCard;
    private TextView device_status;
    /**
     * Nothing in this class reassigns it, so tradeBody takes its MICROMER_OWN branch.
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN;

    /**
     * Created during construction on the main thread, so messages sent through mgr reach
     * handleMessage on that thread even when a reader callback arrives on another one.
     */
    private Handler mHandler = new Handler(this);
    private Handler handler = new Handler(this);
    /**
     * Every send*Msg helper posts through this Messenger, so it must exist before actionInit sends
     * its first status.
     */
    private Messenger mgr;

    private RelativeLayout rl_input_password;

    /**
     * Fetched in actionInit; onReadCard, calculationSign and onResetPos all dereference it, so
     * they rely on actionInit having run first.
     */
    private JiaLianReader reader = null;


    private Logger tLogger;

    /**
     * Each broadcast first hides the retry button with an empty status, and the matching branch
     * then sets the text. INIT_FAIL reports a failure, which reopens the button through
     * handleMessage, and INIT_END starts the card read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Any action with no matching branch leaves the button hidden and the status blank.
            closeBtn("");
            String action = intent.getAction();
            if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) { // 已连接
                closeBtn("设备已连接,请稍后...");
            } else if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) { // 已断开
                openBtn("设备连接断开...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING".equals(action)) {
                closeBtn("正在初始化刷卡环境...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL".equals(action)) {
                Log.e("test", "hhhhhhhhhhhhhhhhhh");
                sendFailMsg("初始化失败，请稍候重试...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END".equals(action)) {
                // The device has reported its reading environment ready, so the card read starts
                // here.
                onReadCard();
            }
        }
    };
    /**
     * Holds the trade JSON between calculationSign and the asynchronous MAC callback, which adds
     * BIT64 to it before sending it on.
     */
    private JSONObject trade_jsons;

    /**
     * 刷卡消费入口
     */
    public static void startReadCardActivityConsume(Context context, int flag, String money, String orderId, String rateId, String latitude, String longitude) {
        // Wraps the arguments in a consume request with inquire false and passes it under the
        // "data" key that onCreate requires.
        Intent intent = new Intent(context, ReadCardActivityByK200LD.class);
        RequestReadCardBean requestReadCardBean = new RequestReadCardBean();
        requestReadCardBean.setMoney(money);
        requestReadCardBean.setOrderId(orderId);
        requestReadCardBean.setPayWay(BusinessDealBean.PAY_CONSUME);
        requestReadCardBean.setRateId(rateId);
        requestReadCardBean.setLatitude(latitude);
        requestReadCardBean.setLongitude(longitude);
        requestReadCardBean.setInquire(false);//刷卡
        requestReadCardBean.setFlag(BusinessDealBean.MICROMER_OWN);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", requestReadCardBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Card-number capture sets money to "0" and no order id or location; aClass becomes the screen
     * opened after the SWIPE_AUTH request.
     */
    public static void startReadCardActivityTakeCardNum(Context context, Class<?> aClass) {
        Intent intent = new Intent(context, ReadCardActivityByK200LD.class);
        RequestReadCardBean requestReadCardBean = new RequestReadCardBean();
        requestReadCardBean.setMoney("0");
        requestReadCardBean.setPayWay(BusinessDealBean.PAY_TAKE_CARD_NUM);
        requestReadCardBean.setInquire(true);//刷卡
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", requestReadCardBean);
        requestReadCardBean.setaClass(aClass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while waiting for a card; onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gw_businessdeal_read_card_layout);
        // Built before actionInit runs, because actionInit's first sendShowMsg posts through mgr.
        mgr = new Messenger(mHandler);
        tLogger = LoggerFactory.getLogger("trade");
        readCard = (Button) findViewById(R.id.shuaka_btn);
        device_status = (TextView) findViewById(R.id.device_status);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.shuaka_liandi_bg);

        rl_input_password = (RelativeLayout) findViewById(R.id.rl_input_password);

        rl_input_password.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            requestReadCardBean = (RequestReadCardBean) intent.getSerializableExtra("data");
            // A missing bean means the activity was started without one of the static starters, so
            // onCreate stops with an exception rather than running with empty fields.
            if (requestReadCardBean == null) {

                throw new IllegalArgumentException("use ReadCardActivity static method ," +
                        "see startReadCardActivityConsume," +
                        "startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }
            money = requestReadCardBean.getMoney();
            orderId = requestReadCardBean.getOrderId();
            rateId = requestReadCardBean.getRateId();
            flag = requestReadCardBean.getFlag();
            longitude = requestReadCardBean.getLongitude();
            latitude = requestReadCardBean.getLatitude();
            payWay = requestReadCardBean.getPayWay();//支付类型
        }
        // Only the three known pay ways set a title; any other value keeps the layout's default.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            //余额查询
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("余额查询");
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            //刷卡
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("刷卡");
        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            //信用卡认证
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("信用卡认证");
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END");
        filter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING");
        filter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL");

        registerReceiver(receiver, filter);
        // Runs last so that the views, request fields and mgr it uses are already set.
        actionInit();
    }

    /**
     * Fails the trade if device info cannot be read. Otherwise it offers a firmware update if one
     * is needed, starts the sign-in parameter service if sign-in is due, or else reads the card
     * directly. Exceptions in the version and sign-in steps are only logged.
     */
    private void actionInit() {
        sendShowMsg("交易启动中...");
        reader = AccountManager.getInstance().getJiaLianReader();
        MposDeviceInfo info = null;
        try {
            // An exception here leaves info null, so it ends in the failure branch below.
            info = reader.getDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (info == null) {
            sendFailMsg("读取固件数据失败");
            return;
        }
        String posVer = info.getUserVer();

        try {
            // Blocks the calling thread for 300 ms before the version check.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            tLogger.debug("{}", e);
        }
        try {
            // The fixed string is compared against the reader's user version by isNeedUpdate's
            // last-nine-character rule.
            if (isNeedUpdate("180810010201", posVer)) {
                isUpdateDialog("检测到可更新的POS机固件程序，是否前往更新？");
            } else {

                // isLoad resets the stored sign time when the POS serial differs from the last
                // one, so a changed device always signs in first.
                if (isLoad(AccountManager.getInstance().bInfo.getPOSSN())) {
                    LDParameterService.startParameterService(getApplicationContext(), LDParameterService.ParameterType.SGIN);
                } else {
                    onReadCard();
                }
            }
        } catch (Exception e) {
            Log.e("isUpdate", e.toString());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        requestCard = APIProxy.getCard(ReadCardActivityByK200LD.this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any reader trade still waiting for a card or PIN when the screen goes away.
        unregisterReceiver(receiver);
        onResetPos();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The pattern yields an eight-digit date, a space and a six-digit time in the device's default
     * time zone.
     */
    public static String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
        return formatter.format(currentTime);
    }

    /**
     * 启动POS读卡，结果通过ReadCardListener回调
     */
    public void onReadCard() {
        // The read result arrives later through this activity's ReadCardListener methods, not as a
        // return value.
        sendShowMsg("POS机正在等待刷（或插）卡中...");


        // The amount is parsed as a double and truncated to int, so "12.50" becomes 12 and a
        // non-numeric string throws NumberFormatException.
        reader.readCard(PublicInterface.TradeType.GOODS_AND_SERVER, (int) Double.parseDouble(money), 20, "GOODS_AND_SERVER", false, true, this);

    }


    /**
     * The retry button reruns the whole of actionInit, including the firmware check and sign-in
     * decision, not just the read.
     */
    public void onDone(View view) {

        actionInit();

    }

    @Override
    public void onBack(View view) {
        MyAsyncHttpResponseHandler.showProgress("正在关闭交易", this);
        MyAsyncHttpResponseHandler.dismissProgress();
        // Any pending reader trade is cancelled only when onDestroy runs, not here.
        tLogger.debug("---endAndExit---");
        super.onBack(view);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBack so it matches the on-screen back; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onReceiveReset() {
        tLogger.debug("---onReceiveReset---");
    }


    /**
     * Balance query: decodes BIT2 back to the card number for the result screen, then sends the
     * trade JSON and sign as MPOS_QUERY with a 60 s timeout. Both callbacks end in
     * toResultActivity, and isError tells them apart.
     */
    private void doQuery(final JSONObject tradeJson, final String sign) throws JSONException {
        closeBtn("查余进行中...");
        final String cardNo = Util.stringDeBaseStr(tradeJson.getString("BIT2"));
        JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_QUERY, tradeJson, sign);
        showProgress(this);

        VolleyHelper.getInstance().addSSLTask(60000, json,
                new VolleyCallBack() {
                    @Override
                    public void onResponse_Body(final int code, String string, JSONObject jsonObject) throws JSONException {
                        dismissProgress();
                        body = jsonObject.toString();
                        toResultActivity(false, jsonObject.toString(), cardNo);
                    }

                    private String body = "";

                    @Override
                    public void onResponse_Error(String errorCode,
                                                 String errorString) {
                        dismissProgress();
                        openBtn("查余处理结束...");
                        String errorMsg = errorString;
                        // Error code "-10" is replaced with a network message; other codes show
                        // the server's text unchanged.
                        if ("-10".equals(errorCode)) {
                            errorMsg = "网络异常，请稍后重试";
                        }
                        toResultActivity(true, errorMsg, cardNo);

                    }
                });
    }

    /**
     * Only the balance path calls this, hence isInquire is always true. The named screens are then
     * closed through RemoveActivity.
     */
    private void toResultActivity(boolean isError, String resultBody, String cardNo) {
        Intent intent = new Intent(getApplicationContext(),
                BusinessdealResultActivity.class);
        intent.putExtra("resultBody", resultBody);
        intent.putExtra("isError", isError);
        intent.putExtra("isInquire", true);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);

        RemoveActivity("OrderActivity");
        RemoveActivity("ReadCardActivity");
        RemoveActivity("OrderConfirmActivity");
        RemoveActivity("SignatureDealActivity");
    }


    /**
     * Used for failures and disconnects so the user can start the read again.
     */
    private void openBtn(String string) {
        device_status.setText(string);
        readCard.setEnabled(true);
        readCard.setVisibility(View.VISIBLE);
    }

    /**
     * Used while work is in progress so the user cannot restart the read in the middle of a trade.
     */
    private void closeBtn(final String string) {
        device_status.setText(string);
        readCard.setEnabled(false);
        readCard.setVisibility(View.GONE);
    }

    /**
     * Status handling for every message posted through mgr. PAY_FAIL reopens the button, PAY_ING
     * shows progress and possibly the PIN panel, PAY_SUCCESS dispatches by pay way, OFFLINE drops
     * the connection and PAY_CANCEL exits.
     */
    @Override
    public boolean handleMessage(Message message) {
        Object obj = message.obj;
        if (obj != null && obj instanceof BusinessDealBean) {
            BusinessDealBean businessDealBean = (BusinessDealBean) obj;
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(businessDealBean.getPayStatus())) {
                // A failure hides the PIN panel and restores the swipe title before showing the
                // retry button.
                setInputPassworViewStatus(false);
                openBtn(businessDealBean.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_ING.equals(businessDealBean.getPayStatus())) {
                // Only this exact text, sent by notifyInputPin and requestInputPin, opens the PIN
                // panel, so the strings must stay identical.
                if ("输入密码中....".equals(businessDealBean.getDescription())) {
                    setInputPassworViewStatus(true);
                }
                closeBtn(businessDealBean.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(businessDealBean.getPayStatus())) {
                closeBtn(businessDealBean.getDescription());
                // Card-number capture uses the cardNum field set in readCardSuccess rather than
                // the trade JSON carried by the bean.
                if (businessDealBean.getPayWay() == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    doQueryCard(cardNum);
                    return false;
                } else {
                    try {
                        // The sign here is the second argument of onCalMacSuccess, forwarded
                        // through sendOkMsg.
                        deal(businessDealBean, businessDealBean.getSign());
                    } catch (JSONException e) {
                        Log.e("deal--JSONException", e.toString());
                    }
                }
            } else if (BusinessDealBean.PayStatus.OFFLINE.equals(businessDealBean.getPayStatus())) {
                openBtn(businessDealBean.getDescription());
                toastLong(businessDealBean.getDescription());
                // Marks the shared connection session as disconnected before this screen is
                // closed.
                ConnSession.getInstance().setIsConnected(false);
                RemoveActivity("ReadCardActivity");
            } else if (BusinessDealBean.PayStatus.PAY_CANCEL.equals(businessDealBean.getPayStatus())) {
                // A cancel leaves through the same path as the back key.
                onBack(null);
            }
            Log.e("Status", "" + businessDealBean.getPayStatus());
            Log.e("Description", "" + businessDealBean.getDescription());
        }
        // Returning false lets Handler run its own handleMessage as well, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Sends the customer id and trimmed card number as SWIPE_AUTH with a 30 s timeout. Both
     * outcomes call takeCardNum; body stays empty on error and errorMsg stays empty on success.
     */
    private void doQueryCard(final String cardNum) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonObject.put("CARDNO", "" + cardNum.trim());
        } catch (Exception e) {

        }
        showProgress(this);
        JSONObject json = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, jsonObject);

        VolleyHelper.getInstance().addSSLTask(30000,
                json,
                new VolleyCallBack() {


                    @Override
                    public void onResponse_Error(final String code, final String msg) {

                        dismissProgress();
                        errorMsg = msg;
                        if ("-10".equals(code)) {
                            errorMsg = "网络繁忙，请稍候重试";
                        }

                        // On error body is still "", so the destination receives an empty
                        // cardAuthJsonStr together with the message.
                        takeCardNum(body, errorMsg);
                    }

                    @Override
                    public void onResponse_Body(final int code, String result,
                                                JSONObject jsonObject) throws JSONException {
                        dismissProgress();

                        body = jsonObject.toString();


                        // errorMsg is still "" here, so the destination can tell success from
                        // failure by which extra is non-empty.
                        takeCardNum(body, errorMsg);

                    }

                    private String body = "";

                    private String errorMsg = "";


                });
    }

    /**
     * The destination class comes from the request; only the card-number starter sets it, and only
     * that pay way reaches this method.
     */
    private void takeCardNum(String body, String errorMsg) {
        Intent intent = new Intent(this, requestReadCardBean.getaClass());
        intent.putExtra("cardAuthJsonStr", "" + body);
        intent.putExtra("cardAuthError", "" + errorMsg);
        startActivity(intent);
        RemoveActivity("ReadCardActivity");
    }

    /**
     * Parses the bean's trade JSON. A balance request runs doQuery and returns; a consume request
     * opens the NFC order confirmation with the sign and trade JSON. Both non-balance paths then
     * close this screen and the signature screen.
     */
    private void deal(BusinessDealBean businessDealBean, String sign) throws JSONException {
        JSONObject tradeJson = new JSONObject(businessDealBean.getTradeJsonStr());
        if (businessDealBean.getPayWay() == BusinessDealBean.PAY_BALANCE) {
            //余额查询
            try {
                doQuery(tradeJson, sign);
            } catch (Exception e) {
                Log.e("doQuery--Exception", e.toString());
            }
            // Returning early keeps this activity alive so doQuery's callbacks can still update
            // its views.
            return;

        } else if (businessDealBean.getPayWay() == BusinessDealBean.PAY_CONSUME) {
            //刷卡
            Intent intent = new Intent(getApplication(), OrderConfirmByNFCActivity.class);
            intent.putExtra("sign", sign);
            intent.putExtra("trade_json", tradeJson.toString());
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);

            startActivity(intent);
        }

        RemoveActivity("ReadCardActivityByK200LD");
        RemoveActivity("SignatureDealActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * 余额查询入口
     */
    public static void startReadCardActivityBalance(Context context, String latitude, String longitude) {
        // A balance query uses amount "0", the fixed order id "0000000000" and the REMAIN flag,
        // with inquire set to true.
        Intent intent = new Intent(context, ReadCardActivityByK200LD.class);
        RequestReadCardBean requestReadCardBean = new RequestReadCardBean();
        requestReadCardBean.setMoney("0");
        requestReadCardBean.setOrderId("0000000000");
        requestReadCardBean.setPayWay(BusinessDealBean.PAY_BALANCE);
        requestReadCardBean.setFlag(BusinessDealBean.REMAIN);
        requestReadCardBean.setInquire(true);
        requestReadCardBean.setLatitude(latitude);
        requestReadCardBean.setLongitude(longitude);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", requestReadCardBean);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }


    /**
     * 组装交易报文
     */
    public JSONObject tradeBody(String orderId, String rateId, String cardNum, String payAmt, String pin, String track2, String track3, String ic55, String cardSeq, String cardExpDate) {

        // Encodes the card number, amount, tracks, PIN and tag 55 with Util.strToBaseString. Any
        // exception is logged and the partly filled object is still returned, so later fields can
        // be missing.
        JSONObject object = new JSONObject();
        try {
            object.put("USERMP", AccountManager.getInstance().getCustomerId());
            object.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());

            object.put("ORDERID", orderId);
            if (TextUtils.isEmpty(longitude))
                object.put("LONGITUDE", "");
            else
                object.put("LONGITUDE", longitude);
            if (TextUtils.isEmpty(latitude))
                object.put("LATITUDE", "");
            else
                object.put("LATITUDE", latitude);

            if (TextUtils.isEmpty(rateId))
                object.put("RATEID", "");
            else
                object.put("RATEID", rateId);


            object.put("BIT2", Util.strToBaseString(cardNum.trim()));
            // When the converted amount is the twelve-zero string, BIT4 is set to "" instead of an
            // encoded value.
            if (!"000000000000".equals(BusinessDealUtil.getAmountFen(payAmt)))
                object.put("BIT4", Util.strToBaseString(BusinessDealUtil.getAmountFen(payAmt)));
            else {
                object.put("BIT4", "");
            }

            object.put("BIT14", cardExpDate);

            // BIT22 depends on card type and whether a PIN was entered; for example, an RF card
            // with an empty pin gets "072", and an IC card with a PIN gets "051".
            if (cardType == 4) //NFC
            {
                if (TextUtils.isEmpty(pin))
                    object.put("BIT22", "072");
                else
                    object.put("BIT22", "071");
            } else if (cardType == 1) {
                if (TextUtils.isEmpty(pin))
                    object.put("BIT22", "022");
                else
                    object.put("BIT22", "021");
            } else if (cardType == 2) {
                if (TextUtils.isEmpty(pin))
                    object.put("BIT22", "052");
                else
                    object.put("BIT22", "051");
            }
            // The sequence number is read as hex and left-padded to four decimal digits, so "01"
            // becomes "0001" and "1A" becomes 26, then "0026". A non-hex value throws, and the
            // outer catch returns the object without the later fields.
            if (TextUtils.isEmpty(cardSeq))
                object.put("BIT23", "");
            else {
                String seq = Integer.parseInt(cardSeq, 16) + "";
                while (seq.length() < "0000".length()) {
                    seq = "0" + seq;
                }
                object.put("BIT23", "" + seq);
            }
            object.put("BIT35", Util.strToBaseString(track2));
            object.put("BIT36", Util.strToBaseString(track3));
            // Keeps at most the first 16 characters, so a 32-character hex PIN block is cut to its
            // first half; pin must not be null here.
            if (pin.length() > 16) {
                pin = pin.substring(0, 16);
            }
            object.put("BIT52", Util.strToBaseString(pin));
            object.put("BIT53", "2610000000000000");


            object.put("BIT55", Util.strToBaseString(ic55));
            object.put("BIT62", "");
            object.put("BIT64", "");
            object.put("SIGNPIC", "");
            object.put("MOBILENUM", "");

            // payPeople is unboxed, so the comparison is by value against the int constants.
            if (payPeople == BusinessDealBean.MICROMER_OWN) {
                object.put("MICROMER", "" + BusinessDealBean.MICROMER_OWN);
            } else if (payPeople == BusinessDealBean.MICROMER_XW) {
                object.put("MICROMER", "" + BusinessDealBean.MICROMER_XW);
            } else {
                object.put("MICROMER", "0");
            }

        } catch (Exception e) {

            AppLogger.d(e.toString());
        }

        return object;
    }

    /**
     * Joins the decoded BIT2, BIT4, BIT35, BIT36 and BIT52 in that order, each followed by "|", so
     * values A to E give "A|B|C|D|E|". The reader computes a MAC over those bytes, and the result
     * is posted as success or failure.
     */
    private void calculationSign(JSONObject tradeJson) {
        Log.e("test", "2222222222222");
        if (tradeJson == null) {
            tLogger.debug("calculationSign----->" + tradeJson);

            Log.e("test", "bbbbbbbbbbb");
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        try {
            // Stored in the field so the anonymous callback can add BIT64 to the same object it
            // then sends.
            trade_jsons = tradeJson;
            String macInput = Util.stringDeBaseStr(tradeJson.getString("BIT2")) + "|" + Util.stringDeBaseStr(tradeJson.getString("BIT4")) + "|" + Util.stringDeBaseStr(tradeJson.getString("BIT35")) + "|" + Util.stringDeBaseStr(tradeJson.getString("BIT36")) + "|" + Util.stringDeBaseStr(tradeJson.getString("BIT52")) + "|";
            reader.rsaCalMac(macInput.getBytes(), new CalcMacListener_JLP() {
                @Override
                public void onError(int i, String s) {
                    // Setting the sign time to "00" makes isLoad compute the current time minus 0,
                    // which is at least 86,400,000 ms, so the next attempt signs in again.
                    BusinessConfig.getInstance().setSignTime("00");
                    Log.e("test", "ccccccccccccccc");
                    sendFailMsg("MAC计算失败，请重新交易");

                }

                @Override
                public void onCalMacSuccess(String mac, String msg) {
                    Log.e("test", "111111111111");
                    // A null MAC resets the sign time and fails the trade.
                    if (mac != null) {
                        try {
                            trade_jsons.put("BIT64", "" + mac);
                        } catch (Exception e) {
                            BusinessConfig.getInstance().setSignTime("00");
                            Log.e("test", "dddddddddd");
                            sendFailMsg("MAC计算失败，请重新交易");
                        }
                        // The reader's msg goes out as the sign that handleMessage passes on to
                        // deal.
                        sendOkMsg(trade_jsons.toString(), msg);

                    } else {
                        BusinessConfig.getInstance().setSignTime("00");
                        sendFailMsg("MAC计算失败，请重新交易");
                    }
                }
            });
        } catch (Exception e) {
            tLogger.debug("{}", e);
            sendFailMsg("交易故障，稍后重试");
        }
    }


    // 换机或距上次签到满一天时需要重新签到
    private boolean isLoad(String lastPos) {
        // A change of POS serial resets the stored time to "0", which always passes the one-day
        // test below.
        if (!lastPos.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; the stored sign time must be a numeric string, or
        // parseLong throws and actionInit's catch skips the read.
        if (System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime()) >= 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares only the last nine characters of each version: first their leading six digits, then
     * their last three. For example, "XX123456789" against "YY123456788" has an equal 123456, then
     * 789 > 788, giving true. Empty strings or strings shorter than nine characters give false.
     */
    public static boolean isNeedUpdate(String version, String ver) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(ver))
            return false;
        if (version.length() < 9 || ver.length() < 9)
            return false;
        String configVersionMM = version.substring(version.length() - 9, version.length() - 9 + 6);
        String posVersionMM = ver.substring(ver.length() - 9, ver.length() - 9 + 6);
        Log.e("ConfigVersion--localMM", "" + configVersionMM);
        Log.e("ConfigVersion--posMM", "" + posVersionMM);
        try {
            // A larger first part on the config side means an update and a smaller one means none.
            // Equal first parts fall through to the last-3 check.
            if (Long.parseLong(configVersionMM) > Long.parseLong(posVersionMM))
                return true;
            if (Long.parseLong(configVersionMM) < Long.parseLong(posVersionMM))
                return false;
        } catch (Exception e) {
            Log.e("ConfigVersion--isUpdate", e.toString());
        }
        // If the six-digit part failed to parse, this last-three comparison alone decides.
        String configVersion = version.substring(version.length() - 3, version.length());
        String posVersion = ver.substring(ver.length() - 3, ver.length());
        try {
            if (Long.parseLong(configVersion) > Long.parseLong(posVersion))
                return true;
        } catch (Exception e) {
            Log.e("ConfigVersion--isUpdate", e.toString());
        }
        return false;
    }

    /**
     * 初始化新版本提示框
     */
    private void isUpdateDialog(String msgString) {
        // Cancels any earlier dialog so that repeated actionInit calls from the retry button do
        // not stack prompts.
        if (dialog != null)
            dialog.cancel();
        CustomDialog.Builder builder = new CustomDialog.Builder(
                BaseActivity.GetTopActivity());
        builder.setTitle("温馨提示");
        builder.setMessage(msgString);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // FLAG_ACTIVITY_NEW_TASK is added because the intent is built on the application
                // context.
                Intent updateDatabase = new Intent(getApplicationContext(), MposUpdateActivity.class);
                updateDatabase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                updateDatabase.putExtra("UPDATE_TYPE", "K200LD_CORE_UPDATE");
                startActivity(updateDatabase);
                RemoveActivity("ReadCardActivityByK200LD");

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update closes the read screen, so no card is read on the outdated
                // firmware.
                RemoveActivity("ReadCardActivityByK200LD");
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    CustomDialog dialog = null;

    /**
     * Every status helper goes through sendMsg, which stamps the current payWay so handleMessage
     * can branch on it.
     */
    private void sendFailMsg(String msg) {

        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, msg, "", "", mgr);
    }

    private void sendCancelMsg(String msg) {

        sendMsg(BusinessDealBean.PayStatus.PAY_CANCEL, msg, "", "", mgr);

    }

    private void sendShowMsg(String msg) {

        sendMsg(BusinessDealBean.PayStatus.PAY_ING, msg, "", "", mgr);
    }

    private void sendOkMsg(String tradeJsonStr, String sign) {

        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJsonStr, sign, mgr);
    }

    private void sendMsg(BusinessDealBean.PayStatus payStatus, String msg, String tradeJsonStr, String sign, Messenger mgr) {
        BusinessDealBean businessDealBean = new BusinessDealBean();
        businessDealBean.setPayStatus(payStatus);
        businessDealBean.setPayWay(payWay);
        businessDealBean.setDescription(msg);
        businessDealBean.setTradeJsonStr(tradeJsonStr);
        businessDealBean.setSign(sign);
        sendMsg(businessDealBean, mgr);

    }

    /**
     * Same as the five-argument form but carries a card number instead of a trade JSON and sign.
     */
    private void sendMsg(BusinessDealBean.PayStatus payStatus, String msg, String carNum, Messenger mgr) {
        BusinessDealBean businessDealBean = new BusinessDealBean();
        businessDealBean.setPayStatus(payStatus);
        businessDealBean.setPayWay(payWay);
        businessDealBean.setDescription(msg);
        businessDealBean.setCarNum(carNum);
        sendMsg(businessDealBean, mgr);

    }

    private void sendOkMsg(String tradeJsonStr, boolean cancelTrade) {
        // The trade JSON travels in the card-number slot of this overload; cancelTrade
        // additionally resets the reader.
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJsonStr, mgr);
        if (cancelTrade)
            onResetPos();
    }

    /**
     * Builds a new Message for each call; a RemoteException is only logged, so that status is
     * lost.
     */
    private void sendMsg(Object object, Messenger msgr) {
        Message message = new Message();
        message.obj = object;
        try {
            msgr.send(message);
        } catch (RemoteException e) {
            Log.e("RemoteException", e.toString());
        }
    }

    private void onResetPos() {
        reader.cancelTrade();
    }

    @Override
    public void notifyInsertCard() {

    }

    @Override
    public void insertICcard() {

    }

    @Override
    public void reswipeCard() {

    }

    @Override
    public void notifyInputPin() {
        // This text must match the string handleMessage checks to show the PIN panel.
        sendShowMsg("输入密码中....");
    }

    @Override
    public void notifyReadCard() {

    }

    @Override
    public void notifyReadCardAndLowPower() {

    }

    @Override
    public void failReadCard() {
        // Every read failure callback sends this same text, which handleMessage turns into a
        // visible retry button.
        sendFailMsg("读卡失败，稍后重试....");
        LogUtil.d("failReadCard 读卡失败，稍后重试");
    }

    @Override
    public void failReadPin() {
        sendFailMsg("读卡失败，稍后重试....");
        LogUtil.d("failReadPin 读卡失败，稍后重试");
    }

    @Override
    public void operaTimeOut() {
        sendFailMsg("读卡失败，稍后重试....");
        LogUtil.d("operaTimeOut 读卡失败，稍后重试");
    }

    @Override
    public void cancelReadCard() {
        sendFailMsg("读卡失败，稍后重试....");
        LogUtil.d("cancelReadCard 读卡失败，稍后重试");

    }

    @Override
    public void cancelInputPin() {
        sendFailMsg("读卡失败，稍后重试....");
        LogUtil.d("operaTimeOut 读卡失败，稍后重试");
    }

    @Override
    public void requestInputPin(MposCardInfo mposCardInfo) {
        sendShowMsg("输入密码中....");
    }

    /**
     * Maps the card type, collects tracks, sequence number, encrypted PIN and tag 55, builds the
     * trade body, then starts the MAC step. The local cardSer shadows the field, so the field
     * keeps its old value.
     */
    @Override
    public void readCardSuccess(MposCardInfo info) {
        sendShowMsg("交易处理中....");
        String cardSer = "";
        String pin_f = "";
        // IC maps to 2, RF to 4, and anything else, including magnetic stripe, to 1; tradeBody
        // relies on these numbers.
        if (info.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
            cardType = 2;
        } else if (info.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
            cardType = 4;
        } else {
            cardType = 1;
        }
        String cardExpDate = info.getCardExpDate();
        cardNum = info.getAccount();

        // track2, track3 and ic55 are fields cleared for each read and set only when the new card
        // supplies data.
        track2 = "";
        track3 = "";
        ic55 = "";
        if (info.getTrack2Data() != null && info.getTrack2Data().length() > 0) {
            track2 = info.getTrack2Data();
        }
        if (info.getTrack3Data() != null && info.getTrack3Data().length() > 0) {
            track3 = info.getTrack3Data();
        }
        if (info.getIcCardSeqNumber() != null && info.getIcCardSeqNumber().length() > 0) {
            cardSer = info.getIcCardSeqNumber();
        }
        // The encrypted PIN and tag 55 bytes become hex strings, and each stays "" when the reader
        // supplies none.
        if (info.getEncrypPin() != null && info.getEncrypPin().length > 0) {
            pin_f = StringUtil.byte2HexStr(info.getEncrypPin());
        }
        if (info.getIcTag55Data() != null && info.getIcTag55Data().length > 0) {
            ic55 = StringUtil.byte2HexStr(info.getIcTag55Data());
        }
        // cardNum is trimmed again here, and tradeBody trims it once more before encoding.
        JSONObject tradeBody = tradeBody(orderId, rateId, cardNum.trim(), money, pin_f, track2, track3, ic55, cardSer, cardExpDate);
        calculationSign(tradeBody);
    }

    @Override
    public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {

    }

    @Override
    public void emvSecondIssuanceFail(MposCardInfo mposCardInfo) {

    }

    /**
     * Shows the PIN panel with a PIN title, or hides it and restores the swipe/insert title.
     */
    private void setInputPassworViewStatus(boolean isVisible) {
        if (isVisible) {
            rl_input_password.setVisibility(View.VISIBLE);
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("请输入密码");
        } else {
            rl_input_password.setVisibility(View.GONE);
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("请刷卡/插卡");
        }

    }


}
