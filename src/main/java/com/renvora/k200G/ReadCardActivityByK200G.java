/*
 * Runs one card transaction on a Bluetooth card reader through the shared smit object. It asks the
 * reader for firmware info, may divert to a sign-in parameter service or a firmware-update prompt,
 * then reads a card, asks for a PIN, builds a trade request and has the reader compute a MAC over
 * it. Each step is a smit.exec call whose answer reaches onSmitListener.onResponse under the same
 * code, and that answer starts the next step, so the order 8787, 8803, 8756, 8759 is kept by the
 * callbacks rather than by one method. Outcomes are wrapped in BusinessDealBean objects and posted
 * through the Messenger mgr to handleMessage, which updates the status text and retry button and,
 * on success, runs a card-auth query, a balance query or the order-confirmation screen. Card data
 * from one callback is kept in fields for the later steps, and the static start methods build the
 * RequestReadCardBean extra that onCreate requires.
 */
package com.renvora.k200G;

import android.bluetooth.BluetoothDevice;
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
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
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
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smit.app.lib.Smit;

/**
 * K200G读卡模块
 * 读取IC卡数据获取卡号，刷卡消费，查询余额，获取刷卡用户信息等功能
 */
public class ReadCardActivityByK200G extends BaseBusinessActivity implements Handler.Callback {

    private Button readCard;
    /**
     * Request passed in by the launching screen under the key "data"; onCreate copies its values
     * into the fields below, and takeCardNum later reads the target screen class from it.
     */
    private RequestReadCardBean requestReadCardBean;
    private RequestCardInterface requestCard;
    /**
     * Messenger wrapping mHandler; every sendMsg overload posts through it, so status beans arrive
     * in handleMessage on mHandler's thread instead of running view code inside the reader
     * callback.
     */
    private Messenger mgr;
    private TextView device_status;
    private ImageView imageView;
    /**
     * Amount in hundredths as a numeric string: getReadCardJson divides it by 100, so "1234" is
     * sent to the reader as "12.34", and the balance and card-number starters pass "0".
     */
    private String money = "";
    private String orderId = "";
    private String rateId = "";

    /**
     * The card fields below are filled by the 8803 read-card response and consumed by the 8756 PIN
     * response when tradeBody builds the request. track2, track3, ic55 and cardSer are cleared on
     * every successful read, while cardNum changes only when the response carries a PAN.
     */
    private String cardNum = "";
    private String track2 = "";
    private String track3 = "";
    private String ic55 = "";
    private String cardSer = "";
    private int flag = -1;

    /* 当前位置经纬度 */
    private String latitude = "";
    private String longitude = "";
    /**
     * One of PAY_BALANCE, PAY_CONSUME or PAY_TAKE_CARD_NUM from the request; it picks the screen
     * title, the trade_type sent to the reader, whether a PIN is asked for, and what handleMessage
     * does on success. sendMsg copies it into every bean. It stays -1 if the launching intent is
     * null.
     */
    private int payWay = -1;

    private Logger tLogger;
    private boolean connect = false;

    /**
     * Set from card_tag in the 8803 response and read by tradeBody to choose BIT22. It is not
     * reset between reads, so a card_tag other than 1, 2 or 4 keeps the previous value, and 0
     * leaves BIT22 out of the request.
     */
    private int cardType = 0;// 0:未定义，1:银行磁条，2:银行芯片，4:非接
    /**
     * Decides the MICROMER value written by tradeBody; it starts as MICROMER_OWN.
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN;

    /**
     * Handler whose callback is this activity. It is created during construction, so it binds to
     * the main thread, where handleMessage can change views.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Request built by tradeBody and stored by calculationSign so that the later 8759 MAC response
     * can add BIT64 and forward it; that response expects this field to be set already.
     */
    private JSONObject trade_json;

    /**
     * 刷卡器SDK对象
     */
    private Smit smit = null;

    /**
     * 调试TAG
     */
    private String TAG = "TAG";

    /**
     * Each received intent first clears the status text and hides the button through closeBtn(""),
     * and then the matching action sets its own text. INIT_END reinstalls onSmitListener and
     * starts a card read directly, without the firmware step that actionInit performs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored before any view is touched.
            if (null == intent) {
                return;
            }
            closeBtn("");
            final String action = intent.getAction();
            if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                closeBtn("设备已连接,请稍后...");
            } else if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                openBtn("设备连接断开...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING".equals(action)) {
                closeBtn("正在初始化刷卡环境...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL"
                    .equals(action)) {
                sendFailMsg("初始化失败，请稍候重试...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END".equals(action)) {
                // The listener is set again before reading, so responses to 8803 reach
                // onSmitListener even if the shared reader object had another listener meanwhile.
                smit.setOnSmitListener(onSmitListener);
                onReadCard();
            }
        }
    };

    private Handler handler = new Handler(this);

    /**
     * Throws IllegalArgumentException when the intent has no RequestReadCardBean under "data", so
     * the screen has to be opened through one of the static start methods below.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gw_businessdeal_read_card_layout);

        // mgr must exist before actionInit, whose first call, sendShowMsg, posts through it.
        mgr = new Messenger(mHandler);
        tLogger = LoggerFactory.getLogger("trade");
        readCard = (Button) findViewById(R.id.shuaka_btn);
        device_status = (TextView) findViewById(R.id.device_status);
        imageView = (ImageView) findViewById(R.id.imageView);
        Intent intent = getIntent();
        if (null != intent) {
            requestReadCardBean = (RequestReadCardBean) intent
                    .getSerializableExtra("data");
            if (requestReadCardBean == null)
                throw new IllegalArgumentException(
                        "use ReadCardActivity static method ,see startReadCardActivityConsume"
                                + ",startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            money = requestReadCardBean.getMoney();
            orderId = requestReadCardBean.getOrderId();
            rateId = requestReadCardBean.getRateId();
            flag = requestReadCardBean.getFlag();
            longitude = requestReadCardBean.getLongitude();
            latitude = requestReadCardBean.getLatitude();
            payWay = requestReadCardBean.getPayWay();
        }
        // Any other payWay keeps the layout's default title.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
            textView.setText("余额查询");
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
            textView.setText("刷卡");
        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
            textView.setText("信用卡认证");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL");
        // Registered before actionInit so that init broadcasts sent during the firmware step are
        // not missed; onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);

        actionInit();
    }

    /**
     * Start of the transaction and also the retry path through onDone: it fetches the shared
     * reader from AccountManager, installs the listener and sends 8787, whose response in
     * onResponse decides between sign-in, update prompt and card reading.
     */
    private void actionInit() {
        sendShowMsg("交易启动中...");
        smit = AccountManager.getInstance().getSmit();
        smit.setOnSmitListener(onSmitListener);
        // 获取固件信息
        smit.exec(8787, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card interface is fetched again on every resume.
        requestCard = APIProxy.getCard(this);
    }

    /**
     * Cleanup on destroy: the receiver is unregistered, the reader is reset with code 8786 as
     * after every failure and after a successful MAC, and the keep-screen-on flag set in onCreate
     * is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        onResetPos();
        // 屏幕常亮还原
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 获取当前系统时间
     *
     * @return "yyyyMMdd HHmmss"/
     */
    public static String getStringToday() {
        // Uses the default locale and separates date and time with a space, unlike the compact
        // yyyyMMddHHmmss pattern used in getReadCardJson.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
        return formatter.format(currentTime);
    }

    /**
     * 获取读卡json数据
     *
     * @return
     */
    public String getReadCardJson() {
        // Builds the parameter JSON for command 8803: the current time, the amount in major units,
        // a 60 second timeout, a trade type chosen by payWay and fixed encryption and format
        // flags.
        JSONObject json = new JSONObject();
        try {
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            String dateString = formatter.format(currentTime);
            // money is divided by 100 and printed with two decimals in the US locale, so "5"
            // becomes "0.05"; a non-numeric money throws NumberFormatException, which the
            // JSONException catch below does not handle.
            String amount = String.format(Locale.US, "%.02f",
                    Double.valueOf(money) / 100);
            json.put("trade_id", "112233445566778899112233");
            json.put("trade_time", dateString);
            json.put("amount", amount);
            json.put("timeout", 60);
            // Only PAY_CONSUME sends 33; balance and card-number reads both send 34.
            if (payWay == BusinessDealBean.PAY_CONSUME) {// 消费
                json.put("trade_type", 33);
            } else {// 余额查询等
                json.put("trade_type", 34);
            }
            json.put("is_encrypt", 1);
            json.put("data_format", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 调用刷卡指令
     */
    public void onReadCard() {
        // The reader answers asynchronously with msgType 8803 in onSmitListener.onResponse, which
        // continues with the PIN step or with the card number.
        String readCardJson = getReadCardJson();
        smit.exec(8803, readCardJson);
        sendShowMsg("请在POS机上插（刷）卡或挥卡");
    }

    /**
     * Retry starts again from the firmware query, not directly from the card read.
     */
    public void onDone(View view) {
        actionInit();
    }

    @Override
    public void onBack(View view) {
        // The progress dialog is shown and dismissed at once before the base class handles leaving
        // the screen.
        MyAsyncHttpResponseHandler.showProgress("正在关闭交易", this);
        MyAsyncHttpResponseHandler.dismissProgress();
        tLogger.debug("---endAndExit---");
        super.onBack(view);
    }

    // 点击返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through onBack and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果点击了返回按钮
            onBack(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 收到终端重置
     */
    public void onReceiveReset() {
        // Only logs; no state is changed when the terminal reports a reset.
        tLogger.debug("---onReceiveReset---");
    }

    /**
     * Balance query: the trade JSON and the reader-computed MAC are wrapped as an MPOS_QUERY
     * request and sent with a 60 second timeout, and both callbacks end in toResultActivity with
     * the error flag set accordingly.
     */
    private void doQuery(JSONObject trade_json, String mac_1)
            throws JSONException {
        closeBtn("查余进行中...");
        // The card number is decoded from BIT2 before the request so that both callbacks can hand
        // it to the result screen.
        final String cardNo = Util.stringDeBaseStr(trade_json.getString("BIT2"));
        JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_QUERY,
                trade_json, mac_1);
        this.showProgress(this);
        VolleyHelper.getInstance().addSSLTask(60 * 1000, json,
                new VolleyCallBack() {
                    private String body = "";

                    @Override
                    public void onResponse_Error(String code, String message) {
                        dismissProgress();
                        String msg = message;
                        // The button is shown again so that the user can start another attempt if
                        // the result screen is left.
                        openBtn("查余处理结束...");

                        if (code == "-10") {// 网络通讯异常
                            msg = "网络异常，请稍后重试";
                        }
                        toResultActivity(true, msg, cardNo);
                    }

                    @Override
                    public void onResponse_Body(int code, String message,
                                                JSONObject data) throws JSONException {
                        dismissProgress();
                        body = data.toString();
                        // On success the whole response data object becomes the result body, with
                        // isError false.
                        toResultActivity(false, data.toString(), cardNo);
                    }
                });
    }

    /**
     * Opens the result screen in inquiry mode with the result body, the error flag, the card
     * number and the position, then calls RemoveActivity for the screens of the payment flow.
     */
    private void toResultActivity(boolean isError, String resultBody,
                                  String cardNo) {
        Intent intent = new Intent(ReadCardActivityByK200G.this.getApplicationContext(),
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
     * Shows the status text and makes the read button visible and clickable; used when a step
     * fails or the device drops.
     */
    private void openBtn(String text) {
        device_status.setText(text);
        readCard.setEnabled(true);
        readCard.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the status text and hides and disables the read button while a step is running.
     */
    private void closeBtn(String text) {
        device_status.setText(text);
        readCard.setEnabled(false);
        readCard.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message mesage) {
        Object obj = mesage.obj;
        if (obj != null && (obj instanceof BusinessDealBean)) {
            BusinessDealBean bean = (BusinessDealBean) obj;
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(bean.getPayStatus())) {
                openBtn(bean.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_ING.equals(bean
                    .getPayStatus())) {
                closeBtn(bean.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(bean
                    .getPayStatus())) {
                closeBtn(bean.getDescription());
                // For card-number requests the success bean carries the card number in carNum
                // rather than a trade JSON, so it goes to the card-auth query instead of deal.
                if (bean.getPayWay() == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    doQueryCard(bean.getCarNum());
                    return false;
                }
                try {
                    // A JSONException from deal is only logged, and the screen stays with the
                    // button hidden.
                    deal(bean, bean.getSign());
                } catch (JSONException e) {

                    Log.e("deal--JSONException", e.toString());
                }
            } else if (BusinessDealBean.PayStatus.OFFLINE.equals(bean
                    .getPayStatus())) {
                openBtn(bean.getDescription());
                toastLong(bean.getDescription());
                // Offline marks the shared connection session as disconnected before the screen is
                // removed.
                ConnSession.getInstance().setIsConnected(false);
                RemoveActivity("ReadCardActivity");

            } else if (BusinessDealBean.PayStatus.PAY_CANCEL.equals(bean
                    .getPayStatus())) {
                onBack(null);
            }
            Log.e("Status", "" + bean.getPayStatus());
            Log.e("Description", "" + bean.getDescription());
        }
        return false;
    }

    /**
     * 通过刷卡获取的卡号进行刷卡认证查询
     */
    private void doQueryCard(String carNum) {
        // Card authentication: sends the customer id and the trimmed card number as SWIPE_AUTH
        // with a 30 second timeout. If carNum is null, the empty catch leaves sendData holding
        // only USERMP.
        JSONObject sendData = null;
        try {
            sendData = new JSONObject();
            sendData.put("USERMP", AccountManager.getInstance().getCustomerId());
            sendData.put("CARDNO", "" + carNum.trim());
        } catch (Exception e) {

        }
        showProgress(this);
        JSONObject json = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, sendData);
        VolleyHelper.getInstance().addSSLTask(30 * 1000, json,
                new VolleyCallBack() {
                    private String body = "";
                    private String errorMsg = "";

                    @Override
                    public void onResponse_Error(String code, String msg) {
                        dismissProgress();
                        errorMsg = msg;
                        if (code == "-10") {// 网络通讯异常
                            errorMsg = "网络繁忙，请稍候重试";
                        }
                        // On error, body is still "" and errorMsg holds the message; on success
                        // below, errorMsg is still "" and body holds the data. takeCardNum
                        // receives both either way.
                        takeCardNum(body, errorMsg);
                    }

                    @Override
                    public void onResponse_Body(int code, String message,
                                                JSONObject data) throws JSONException {
                        dismissProgress();
                        body = data.toString();
                        takeCardNum(body, errorMsg);
                    }
                });
    }

    private void takeCardNum(String body, String error) {
        // Forwards the auth result to the class stored by startReadCardActivityTakeCardNum; the
        // other starters never set aClass.
        Intent requestCardIntent = new Intent(this,
                requestReadCardBean.getaClass());
        requestCardIntent.putExtra("cardAuthJsonStr", "" + body);
        requestCardIntent.putExtra("cardAuthError", "" + error);
        startActivity(requestCardIntent);
        this.RemoveActivity("ReadCardActivity");
    }

    private void deal(BusinessDealBean bean, String sign)
            throws JSONException {
        // tradeJsonStr is the request that tradeBody built and the 8759 step extended with BIT64,
        // and sign is the Base64 signature from the same response.
        JSONObject jsonObject = new JSONObject(bean.getTradeJsonStr());
        if (bean.getPayWay() == BusinessDealBean.PAY_BALANCE) {
            try {
                // The balance path returns here, so the RemoveActivity calls at the end run only
                // for consume and for any other payWay.
                doQuery(jsonObject, sign);
            } catch (Exception e) {
                Log.e("doQuery--Exception", e.toString());
            }
            return;
        } else if (bean.getPayWay() == BusinessDealBean.PAY_CONSUME) {
            // Consumption continues on the confirmation screen with the signature and the trade
            // JSON; this activity does not send the consume request itself.
            Intent intent = new Intent(getApplication(),
                    OrderConfirmByNFCActivity.class);
            intent.putExtra("sign", sign);// POS计算签名
            intent.putExtra("trade_json", jsonObject.toString());// POS交易信息加密串
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);
            startActivity(intent);
        }
        RemoveActivity("ReadCardActivityByK200G");
        RemoveActivity("SignatureDealActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 余额查询专用
     *
     * @param context
     * @param longitude
     * @param latitude
     */
    public static void startReadCardActivityBalance(Context context,
                                                    String longitude, String latitude) {
        // Balance entry point: zero amount, a fixed order id, the REMAIN flag and inquiry mode,
        // packed under "data" as onCreate expects.
        Intent intent = new Intent(context, ReadCardActivityByK200G.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney("0");
        bean.setOrderId("0000000000");
        bean.setPayWay(BusinessDealBean.PAY_BALANCE);
        bean.setFlag(BusinessDealBean.REMAIN);
        bean.setInquire(true);
        bean.setLatitude(longitude);
        bean.setLongitude(latitude);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 刷卡消费专用
     *
     * @param context
     * @param flag
     * @param money
     * @param orderId
     * @param rateId
     * @param longitude
     * @param latitude
     */
    public static void startReadCardActivityConsume(Context context,
                                                    int flag, String money, String orderId, String rateId,
                                                    String longitude, String latitude) {
        // Consumption entry point: the caller's amount in hundredths, order id and rate id are
        // packed under "data"; the flag is always MICROMER_OWN, whatever flag the caller passes.
        Intent intent = new Intent(context, ReadCardActivityByK200G.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney(money);
        bean.setOrderId(orderId);
        bean.setPayWay(BusinessDealBean.PAY_CONSUME);
        bean.setRateId(rateId);
        bean.setLatitude(longitude);
        bean.setLongitude(latitude);
        bean.setInquire(false);
        bean.setFlag(BusinessDealBean.MICROMER_OWN);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Assembles the trade request from the card fields and the PIN block. Card number, amount,
     * tracks, PIN block and IC data go through Util.strToBaseString, while BIT22 and BIT23 are
     * derived in code.
     */
    public JSONObject tradeBody(String orderId, String rateId,
                                String cardNum, String money, String pinBlock,
                                String track2, String track3, String ic55, String cardSer) {
        JSONObject json = new JSONObject();

        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());
            json.put("ORDERID", orderId);
            // TextUtils.isEmpty treats null as empty, so a missing position or rate id is sent as
            // "" and the key is always present.
            if (TextUtils.isEmpty(longitude)) {
                json.put("LONGITUDE", "");
            } else {
                json.put("LONGITUDE", longitude);
            }
            if (TextUtils.isEmpty(latitude)) {
                json.put("LATITUDE", "");
            } else {
                json.put("LATITUDE", latitude);
            }
            if (TextUtils.isEmpty(rateId)) {
                json.put("RATEID", "");
            } else {
                json.put("RATEID", rateId);
            }

            json.put("BIT2", Util.strToBaseString(cardNum.trim()));
            // A zero amount, as in balance and card-number reads, makes getAmountFen return twelve
            // zeros and BIT4 is left empty.
            if ("000000000000"
                    .equals(BusinessDealUtil.getAmountFen(money))) {
                json.put("BIT4", "");
            } else {
                json.put("BIT4", Util.strToBaseString(BusinessDealUtil
                        .getAmountFen(money)));
            }
            json.put("BIT14", "");
            // BIT22 depends on the card type and on whether a PIN was entered: for example a chip
            // card (cardType 2) with a PIN gives "051" and without one "052". cardType 0 writes no
            // BIT22 at all.
            if (cardType == 4) {// 4: 非接
                if (TextUtils.isEmpty(pinBlock)) {
                    json.put("BIT22", "072");
                } else {
                    json.put("BIT22", "071");
                }
            } else if (cardType == 1) {// 1: 银行磁条
                if (TextUtils.isEmpty(pinBlock)) {
                    json.put("BIT22", "022");
                } else {
                    json.put("BIT22", "021");
                }
            } else if (cardType == 2) {
                if (TextUtils.isEmpty(pinBlock)) {
                    json.put("BIT22", "052");
                } else {
                    json.put("BIT22", "051");
                }
            }
            // The card sequence number arrives as hex and is sent as decimal padded to four
            // digits: "01" gives "0001" and "1A" gives 26, then "0026". A non-hex value throws
            // inside the try, and the keys after this one are then missing from the request.
            if (TextUtils.isEmpty(cardSer)) {
                json.put("BIT23", "");
            } else {
                String result = "";
                int cardSerValue = Integer.parseInt(cardSer, 16);
                result += cardSerValue;
                while (result.length() < "0000".length()) {
                    result = "0" + result;
                }
                json.put("BIT23", "" + result);
            }
            json.put("BIT35", Util.strToBaseString(track2));
            json.put("BIT36", Util.strToBaseString(track3));
            // Only the first 16 characters of the PIN block are used; an empty PIN block, from a
            // zero-length PIN, is passed through unchanged.
            json.put("BIT52",
                    Util.strToBaseString(pinBlock.length() > 16 ? pinBlock
                            .substring(0, 16) : pinBlock));
            json.put("BIT53", "2610000000000000");
            json.put("BIT55", Util.strToBaseString(ic55));
            json.put("BIT62", "");
            json.put("BIT64", "");
            json.put("SIGNPIC", "");
            json.put("MOBILENUM", "");
            if (payPeople == BusinessDealBean.MICROMER_OWN) {// 收款人为本人
                json.put("MICROMER", BusinessDealBean.MICROMER_OWN + "");
            } else if (payPeople == BusinessDealBean.MICROMER_XW) {// 收款人为小微
                json.put("MICROMER", BusinessDealBean.MICROMER_XW + "");
            } else {// 收款人与微商为非本人关系
                json.put("MICROMER", "0");
            }

        } catch (Exception e) {
            AppLogger.d(e.toString());
        }
        return json;
    }

    /**
     * Stores the request in trade_json and sends the reader a MAC calculation over a pipe-joined
     * block of decoded fields; the 8759 response then completes the request. A null request ends
     * the attempt with a failure message.
     */
    private void calculationSign(JSONObject trade_json) {
        if (null == trade_json) {
            tLogger.debug("calculationSign----->" + null);
            sendFailMsg("交易故障，稍后重试");
            return;
        }

        try {
            this.trade_json = trade_json;

            // MAC_1计算
            StringBuilder mac_Sb = new StringBuilder();
            // The block is BIT2|BIT4|BIT35|BIT36|BIT52| in decoded form, with a trailing pipe, so
            // an empty amount and empty tracks give "card||||pin|".
            mac_Sb.append(Util.stringDeBaseStr(trade_json.getString("BIT2")));
            mac_Sb.append("|");
            mac_Sb.append(Util.stringDeBaseStr(trade_json.getString("BIT4")));
            mac_Sb.append("|");
            mac_Sb.append(Util.stringDeBaseStr(trade_json.getString("BIT35")));
            mac_Sb.append("|");
            mac_Sb.append(Util.stringDeBaseStr(trade_json.getString("BIT36")));
            mac_Sb.append("|");
            mac_Sb.append(Util.stringDeBaseStr(trade_json.getString("BIT52")));
            mac_Sb.append("|");
            String jsonStr = getCalculateMACJson(mac_Sb.toString());
            // The result comes back as msgType 8759 in onResponse, which uses the trade_json
            // stored above.
            smit.exec(8759, jsonStr);
        } catch (Exception e) {
            tLogger.debug("{}", e);
            sendFailMsg("交易故障，稍后重试");
        }
    }

    /**
     * Parameter JSON for command 8759: the data block plus fixed mode, block-flag, key-index and
     * system values.
     */
    private String getCalculateMACJson(String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            byte[] randomCode = new byte[]{0x02, 0x00, 0x70, 0x24, 0x06, (byte) 0xC0, 0x20, (byte) 0xC0, (byte) 0x9A, 0x11, 0x16, 0x62, 0x25, 0x76, (byte) 0x87, 0x71, 0x09, 0x04, (byte) 0x93, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x03, 0x07, 0x21, 0x05, 0x10, 0x00, 0x01, 0x00, 0x06, 0x32, 0x62, 0x25, 0x76, (byte) 0x87, 0x71, 0x09, 0x04, (byte) 0x93, (byte) 0xD2, 0x10, 0x72, 0x01, 0x13, 0x63, 0x33, (byte) 0x80, 0x33, 0x30, 0x36, 0x37, 0x35, 0x32, 0x36, 0x32, 0x59, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x35, 0x35, 0x31, 0x39, 0x37, 0x34, 0x31, 0x35, 0x36, (byte) 0x85, 0x42, 0x60, 0x62, (byte) 0xD9, 0x57, 0x44, (byte) 0x92, 0x26, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x45, (byte) 0x9F, 0x26, 0x08, (byte) 0xB2, (byte) 0xEC, 0x4A, (byte) 0xD2, (byte) 0xBC, (byte) 0xC5, 0x4A, 0x2A, (byte) 0x9F, 0x10, 0x13, 0x07, 0x01, 0x01, 0x03, (byte) 0xA0, 0x20, 0x02, 0x01, 0x0A, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x13, 0x2C, (byte) 0x8B, 0x55, (byte) 0x9F, 0x27, 0x01, (byte) 0x80, (byte) 0x9F, 0x37, 0x04, (byte) 0xA8, 0x71, 0x66, (byte) 0x97, (byte) 0x9F, 0x36, 0x02, 0x01, (byte) 0xEA, (byte) 0x95, 0x05, 0x00, (byte) 0x80, 0x04, (byte) 0xE0, 0x00, (byte) 0x9A, 0x03, 0x17, 0x05, 0x16, (byte) 0x9C, 0x01, 0x00, (byte) 0x9F, 0x02, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x5F, 0x2A, 0x02, 0x01, 0x56, (byte) 0x82, 0x02, 0x7C, 0x00, (byte) 0x9F, 0x1A, 0x02, 0x01, 0x56, (byte) 0x9F, 0x03, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x9F, 0x33, 0x03, (byte) 0xE0, (byte) 0xE9, (byte) 0xC8, (byte) 0x9F, 0x34, 0x03, 0x42, 0x03, 0x00, (byte) 0x9F, 0x35, 0x01, 0x22, (byte) 0x9F, 0x1E, 0x08, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x32, 0x33, (byte) 0x84, 0x08, (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x02, (byte) 0x9F, 0x09, 0x02, 0x00, 0x20, (byte) 0x9F, 0x41, 0x04, 0x00, 0x00, 0x00, 0x01, 0x00, 0x13, 0x22, 0x00, 0x00, 0x28, 0x00, 0x05, 0x00};
            bytesToHexString(randomCode, false);
            jsonObject.put("block_data", data);// 待计算MAC的数据块
            jsonObject.put("mac_mode", 2);
            jsonObject.put("block_flag", 3);
            jsonObject.put("key_index", 18);// MAC密钥索引
            jsonObject.put("mac_system", 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Turns each byte, masked to 0 to 255, into two uppercase hex digits, with a space after each
     * pair when isTwoSpacer is set: {0x0A, (byte) 0xC0} gives "0AC0" or "0A C0 ". Null input gives
     * null and an empty array gives "".
     */
    public String bytesToHexString(byte[] src, boolean isTwoSpacer) {
        if (src == null) {
            return null;
        }
        String stringBuilder = "";
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            if (isTwoSpacer) {
                stringBuilder += hex.toUpperCase() + " ";
            } else {
                stringBuilder += hex.toUpperCase();
            }
        }
        return stringBuilder;
    }

    /**
     * 刷卡获取卡号，认证结果交给aClass对应的页面
     *
     * @param context
     * @param aClass
     */
    public static void startReadCardActivityTakeCardNum(Context context,
                                                        Class<?> aClass) {
        // Card-number entry point: zero amount and inquiry mode, with aClass as the screen that
        // receives the card-auth result in takeCardNum.
        Intent intent = new Intent(context, ReadCardActivityByK200G.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney("0");
        bean.setPayWay(BusinessDealBean.PAY_TAKE_CARD_NUM);
        bean.setInquire(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        bean.setaClass(aClass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 刷卡器回调
     */
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {

        @Override
        public void onFoundDevice(List<BluetoothDevice> list,
                                  BluetoothDevice currentDevice) {

        }

        @Override
        public void onScanFinished(List<BluetoothDevice> list) {

        }

        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
            // A dropped Bluetooth link ends the attempt through sendFailMsg, which also resets the
            // reader and re-shows the button.
            sendFailMsg("蓝牙连接断开");
        }

        @Override
        public void onResponse(int msgType, Object responseData) {
            // Single entry point for reader answers: msgType equals the code passed to smit.exec,
            // and each case parses responseData as a JSON string with "status", where "00" means
            // success.
            AppLogger.e(TAG, "msgType: " + msgType);
            JSONObject mainJson = null;
            switch (msgType) {
                // This answer is only parsed; it starts no further step.
                case 8776:// MSG_TYPE_EX_PBOC_SET_SECOND_AUTH
                    AppLogger.i(TAG,
                            "Go in the MSG_TYPE_EX_PBOC_SET_SECOND_AUTH: "
                                    + responseData);
                    try {
                        mainJson = new JSONObject((String) responseData);
                        mainJson.getString("status");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 8787:// MSG_TYPE_EX_TM_GET_FIRMWARE_INFO
                    AppLogger.i(TAG,
                            "Go in the MSG_TYPE_EX_TM_GET_FIRMWARE_INFO: "
                                    + responseData);
                    try {
                        JSONObject responseJsonObject = new JSONObject(
                                responseData.toString());
                        // Any status other than "00" ends the attempt, with the raw response
                        // appended to the message.
                        if (responseJsonObject.getString("status").equals("00")) {
                            String sw_version;
                            try {
                                sw_version = responseJsonObject.optString("sw_version");
                                if (!TextUtils.isEmpty(sw_version)) {
                                    AppLogger.e(sw_version);
                                }
                            } catch (Exception e) {
                                sendFailMsg("读取数据失败");
                                return;
                            }

                            // 距上次签到超过一天时启动参数服务
                            if (isLoad(AccountManager.getInstance().bInfo.getPOSSN())) {
                                GWParameterService.startParameterService(
                                        ReadCardActivityByK200G.this
                                                .getApplicationContext(),
                                        GWParameterService.ParameterType.SGIN);
                                return;
                            }
                            try {
                                // Waits 300 ms before the version check; an interruption is only
                                // logged and the flow goes on.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                tLogger.debug("{}", e);
                            }
                            try {
                                // The version constant is compared with the reader's sw_version
                                // through isNeedUpdate; an empty or short sw_version gives false,
                                // so the card read starts.
                                if (isNeedUpdate("GW170713124",
                                        sw_version)) {
                                    isUpdateDialog("检测到可更新的POS机固件程序，是否前往更新？");
                                } else {
                                    onReadCard();
                                }
                            } catch (Exception e) {
                                Log.e("isUpdate", "" + e.toString());
                                // If the version check throws, the card read still starts.
                                onReadCard();
                            }
                        } else {
                            sendFailMsg("获取固件信息失败"
                                    + responseData);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 8803:// 读卡结果
                    AppLogger.e(TAG, "Go in the MSG_TYPE_READ_ALL_CARD");
                    try {
                        JSONObject jsonObject = new JSONObject(
                                (String) responseData);
                        // 获取读卡器的刷卡状态码
                        String status = jsonObject.optString("status");
                        // On a successful read the fields used by tradeBody are refreshed; any
                        // other status ends the attempt.
                        if (status.equals("00")) {

                            track2 = "";
                            track3 = "";
                            ic55 = "";
                            cardSer = "";
                            if (jsonObject.has("PAN")) {
                                cardNum = jsonObject.optString("PAN").trim();
                            }
                            if (jsonObject.has("track2")) {// track2磁道信息
                                track2 = jsonObject.optString("track2");
                            }
                            if (jsonObject.has("track3")) {// track3磁道信息
                                track3 = jsonObject.optString("track3");
                            }
                            String icType = "";
                            if (jsonObject.has("card_tag")) {// 卡类型标识
                                icType = jsonObject.optString("card_tag");
                            }
                            if (jsonObject.has("field_data")) {// 55域数据
                                ic55 = jsonObject.optString("field_data");
                            }
                            if (jsonObject.has("card_seq_No")) {// 卡序列号
                                cardSer = jsonObject.optString("card_seq_No");
                            }
                            // card_tag values 4, 1 and 2 map to contactless, magnetic stripe and
                            // chip, as in the cardType comment; other values keep the previous
                            // cardType.
                            if ("4".equals(icType)) {
                                cardType = 4;// 4: 非接
                            } else if ("1".equals(icType)) {
                                cardType = 1;// 1: 银行磁条
                            } else if ("2".equals(icType)) {// 2: 银行芯片
                                cardType = 2;
                            }
                            // Card-number requests stop after the read: no PIN is asked, the card
                            // number is posted as success and the reader is reset.
                            if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                                sendOkMsg(cardNum + "", true);
                                return;
                            }
                            sendShowMsg("请输入密码");
                            try {
                                JSONObject jsonObject2 = new JSONObject();
                                // Asks the reader for PIN entry tied to this card number with a 20
                                // second timeout; the answer returns as msgType 8756.
                                jsonObject2.put("pan", cardNum);
                                jsonObject2.put("timeout", 20);
                                smit.exec(8756, jsonObject2.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("58".equals(status)) {
                            // Status "58" gets its own message; every other non-"00" status, and
                            // any parse error below, gives a generic read failure.
                            sendFailMsg("IC卡不允许降级交易");
                        } else {
                            sendFailMsg("读卡失败");
                        }
                    } catch (Exception ex) {
                        sendFailMsg("读卡失败");
                    }
                    break;
                case 8756:// MSG_TYPE_EX_PW_INPUT_SYMMETRIC，密码加密结果
                    AppLogger.i(TAG,
                            "In the MSG_TYPE_EX_PW_INPUT_SYMMETRIC");
                    try {
                        JSONObject jsonObject = new JSONObject(
                                (String) responseData);
                        String status = jsonObject.optString("status");
                        if (status.equals("00")) {
                            String pinBlock = jsonObject.optString("pin_block");
                            int pwLen = jsonObject.optInt("psw_len");
                            // A PIN length of 0 clears the PIN block, so tradeBody picks the
                            // no-PIN BIT22 value and sends an empty BIT52.
                            if (pwLen == 0) {
                                pinBlock = "";
                            }
                            JSONObject tradeJson = tradeBody(orderId,
                                    rateId, cardNum.trim(), money,
                                    pinBlock, track2, track3, ic55, cardSer);
                            // Building the request and starting the MAC step happen here, after
                            // the PIN, because BIT52 needs the PIN block.
                            calculationSign(tradeJson);
                        } else {
                            AppLogger
                                    .e(TAG,
                                            "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN wrong status"
                                                    + status);
                            sendFailMsg("输入密码错误");
                        }
                    } catch (Exception ex) {
                        AppLogger
                                .e(TAG,
                                        "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN catch block");
                        ex.printStackTrace();
                        sendFailMsg("输入密码错误 ");
                    }
                    break;
                case 8759:// MSG_TYPE_EX_PW_CALCULATE_MAC
                    AppLogger.i(TAG,
                            "Go in the MSG_TYPE_EX_PW_CALCULATE_MAC: "
                                    + responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(
                                (String) responseData);
                        if (jsonObject.optString("status").equals("00")) {
                            String mac = jsonObject.optString("MAC");
                            String sign_MAC = jsonObject.optString("sign_MAC");
                            // sign_MAC arrives as hex; it is turned into bytes and Base64 without
                            // line breaks, and becomes the sign that deal passes on.
                            String sign = Base64.encodeToString(
                                    ByteUtils.hexString2ByteArray(sign_MAC),
                                    Base64.NO_WRAP);
                            if (mac != null) {
                                // The MAC string's own bytes, not hex-decoded, are Base64-encoded
                                // into BIT64 of the stored request before it is posted with the
                                // signature.
                                String bit64 = Base64.encodeToString(
                                        mac.getBytes(), Base64.NO_WRAP);
                                trade_json.put("BIT64", bit64);
                                sendOkMsg(trade_json.toString(), sign);
                                // The reader is reset after the success message is posted, as in
                                // sendFailMsg, which resets before posting.
                                onResetPos();
                            } else {
                                BusinessConfig.getInstance().setSignTime("00");
                            }
                        } else {
                            // Setting the sign time to "00" makes isLoad parse it as 0, so the
                            // next firmware answer is more than a day later and starts the
                            // parameter service instead of a read.
                            BusinessConfig.getInstance().setSignTime("00");
                            sendFailMsg("MAC计算失败，请重新交易");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        sendFailMsg("数据解析错误，请重新交易");
                    }
                    break;
                default:
                    break;
            }
        }

        // Any reader error ends the attempt with a generic message and a reader reset.
        @Override
        public void onError(int errorNo, String msg) {
            sendFailMsg("交易终止");
        }
    };

    /**
     * Returns true when at least 86,400,000 ms, one day, have passed since the stored sign time. A
     * POS serial different from the last recorded one first sets the sign time to "0", so the
     * result is then always true; a non-numeric stored time throws NumberFormatException.
     */
    private boolean isLoad(String posSn) {
        if (!posSn.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        long currentTime = System.currentTimeMillis();
        long signTime = Long.parseLong(BusinessConfig.getInstance()
                .getSignTime());
        return (currentTime - signTime) >= (1000 * 60 * 60 * 24);
    }

    /**
     * 检测配置文件版本
     */
    public static boolean isNeedUpdate(String ConfigVersion, String posVersion) {
        // Returns true only when the local version is numerically greater, comparing the six-digit
        // part first. Returns false when either string is empty or shorter than nine characters.
        if (TextUtils.isEmpty(ConfigVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(posVersion)) {
            return false;
        }
        if (ConfigVersion.length() < 9 || posVersion.length() < 9) {
            return false;
        }
        // For "GW170713124" against "GW170601200", the six characters starting nine from the end
        // are "170713" and "170601"; 170713 is larger, so the result is true.
        String localMM = ConfigVersion.substring(ConfigVersion.length() - 9,
                (ConfigVersion.length() - 9) + 6);
        String posMM = posVersion.substring(posVersion.length() - 9,
                (posVersion.length() - 9) + 6);
        Log.e("ConfigVersion--localMM", "" + localMM);
        Log.e("ConfigVersion--posMM", "" + posMM);
        try {
            if (Long.parseLong(localMM) > Long.parseLong(posMM)) {
                return true;
            }
            if (Long.parseLong(localMM) < Long.parseLong(posMM)) {
                return false;
            }
        } catch (Exception e) {
            Log.e("ConfigVersion--isUpdate", "" + e.toString());
        }
        // The last-three comparison is reached only when the six-digit parts are equal or could
        // not be parsed.
        String localNo = ConfigVersion.substring(ConfigVersion.length() - 3,
                ConfigVersion.length());
        // For "GW170713124" against "GW170713120", the six-digit parts match and the last three
        // digits give 124 > 120, so the result is true; identical strings give false.
        String posNo = posVersion.substring(posVersion.length() - 3,
                posVersion.length());
        try {
            if (Long.parseLong(localNo) > Long.parseLong(posNo)) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ConfigVersion--isUpdate", "" + e.toString());
        }
        return false;
    }

    /**
     * Kept so that a second update prompt cancels the first before a new one is shown.
     */
    CustomDialog dialog = null;

    /**
     * Built on the activity returned by BaseActivity.GetTopActivity and closed only by its
     * buttons, since touches outside are ignored. Both buttons close this screen; the positive one
     * first opens MposUpdateActivity as a new task with the update type.
     */
    private void isUpdateDialog(String message) {
        if (dialog != null) {
            dialog.cancel();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(
                BaseActivity.GetTopActivity());
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                ReadCardActivityByK200G.this.getApplicationContext(), MposUpdateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("UPDATE_TYPE", "K200GW_BIN_UPDATE");
                        startActivity(intent);
                        RemoveActivity("ReadCardActivityByK200G");
                    }

                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RemoveActivity("ReadCardActivityByK200G");
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Resets the reader before posting the failure; handleMessage then re-shows the button so that
     * onDone can start a new attempt.
     */
    private void sendFailMsg(String description) {
        onResetPos();
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, description, "", "", mgr);
    }

    private void sendCancelMsg(String description) {
        sendMsg(BusinessDealBean.PayStatus.PAY_CANCEL, description, "", "", mgr);
    }

    private void sendShowMsg(String description) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, description, "", "", mgr);
    }

    /**
     * Success with the finished trade JSON and signature; unlike the boolean overload below it
     * does not reset the reader itself.
     */
    private void sendOkMsg(String tradeJsonStr, String sign) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJsonStr, sign, mgr);
    }

    /**
     * This overload carries a trade JSON and a signature, while the overload below carries only a
     * card number; both stamp the current payWay.
     */
    private void sendMsg(BusinessDealBean.PayStatus status, String description,
                         String tradeJsonStr, String sign, Messenger messenger) {
        BusinessDealBean bean = new BusinessDealBean();
        bean.setPayStatus(status);
        bean.setPayWay(payWay);
        bean.setDescription(description);
        bean.setTradeJsonStr(tradeJsonStr);
        bean.setSign(sign);
        sendMsg(bean, messenger);
    }

    private void sendMsg(BusinessDealBean.PayStatus status, String description,
                         String carNum, Messenger messenger) {
        BusinessDealBean bean = new BusinessDealBean();
        bean.setPayStatus(status);
        bean.setPayWay(payWay);
        bean.setDescription(description);
        bean.setCarNum(carNum);
        sendMsg(bean, messenger);
    }

    /**
     * Posts the card number for the card-number path through the carNum overload, then resets the
     * reader when asked.
     */
    private void sendOkMsg(String tradeJsonStr, boolean isResetPos) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", tradeJsonStr, mgr);
        if (isResetPos) {
            onResetPos();
        }
    }

    /**
     * A fresh Message is sent through the local Messenger; a RemoteException is only logged and
     * the bean is then lost.
     */
    private void sendMsg(Object obj, Messenger messenger) {
        Message msg = new Message();
        msg.obj = obj;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e("RemoteException", e.toString());
        }
    }

    // 复位POS
    private void onResetPos() {
        // Sends reset code 8786 to the shared reader; smit is set in actionInit, so this needs
        // actionInit to have run.
        smit.exec(8786, null);
    }
}
