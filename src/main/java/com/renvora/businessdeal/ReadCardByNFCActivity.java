/*
 * Runs a contactless card-read screen that signs in to fetch working keys, reads a bank card over
 * NFC, builds and MACs an ISO-style trade body, and submits a balance inquiry, a card-number check
 * or a purchase. onCreate first decides whether a sign-in is needed and, once keys are stored,
 * registers this activity as the NFC SDK listener. Tag intents are handed to the SDK on its
 * executor, and its callbacks post to uihandle on the UI thread, which opens the PIN dialog and
 * builds the trade body. Every status change is wrapped in a BusinessDealBean and sent through the
 * mgr Messenger to handleMessage(Message), which updates the button and status text and routes a
 * signed trade to the right request. Keys, sign-in time and last device live in the shared
 * BusinessConfig singleton, so a failure that resets the sign-in time forces a fresh sign-in on
 * the next entry.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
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

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.common.Des;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.nutnfc.card.bean.BankCard;
import com.nutnfc.card.bean.Card;
import com.nutnfc.card.bean.TrafficCard;
import com.nutnfc.framework.core.NFCSDKInitializer;
import com.nutnfc.framework.core.NFCSwipeControllerListener;
import com.nutnfc.framework.swiper.nfc.HPLog;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.cert.CertBean;
import com.renvora.cert.PinCaManager;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thawfund.ThawFund1;
import com.renvora.utils.Base64Coder;
import com.renvora.utils.MethodUtiles;
import com.renvora.utils.SystemMethod;
import com.renvora.view.GifView;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.scf4a.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadCardByNFCActivity extends BaseActivity implements Handler.Callback, NFCSwipeControllerListener {
    /**
     * Messenger wrapping mHandler; every sendMsg overload posts through it, so status updates land
     * in handleMessage(Message) on the UI thread in the order they were sent.
     */
    private Messenger mgr;
    private PassGuardPinBoardDialog passGuardPinBoardDialog;
    private String money = "";
    private String orderId = "";
    private String rateId = "";
    private int flag = -1;
    private String latitude = "";
    private String longitude = "";
    private int payWay = -1;
    private Tag mtag = null;
    /**
     * Trade body last passed to calculationSign; message 1 re-signs it, and initDealData, signData
     * and toResultActivity read and extend it after the purchase path begins.
     */
    private JSONObject trade_json;
    /**
     * SDK read mode passed to setCurrentType in businessDeal; onCreate sets it to 1 before any
     * read starts.
     */
    private int type = -1;
    /**
     * Chooses the MICROMER value written by tradeBody; it is not reassigned anywhere in this
     * class.
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN;
    private TextView device_status;
    private Button readCard;
    private String TAG = "TAG";
    PinCaManager pinCa = null;
    private Logger tLogger;
    private RequestReadCardBean requestReadCardBean;
    /**
     * PIN delivered by the dialog through message 23; kept so that tradeBody can set BIT22 and
     * BIT52 from it once the card data arrives.
     */
    private String icPwd = "";
    /**
     * Handles messages from the PIN dialog and the PIN certificate manager, both of which are
     * constructed with this handler; message 23 carries the entered PIN, and message 1 re-signs
     * the stored trade_json.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject tradejson = trade_json;
                    // Re-signs the body that calculationSign stored before it returned to request
                    // a certificate.
                    calculationSign(tradejson);
                    break;
                case 2:
                    sendFailMsg("刷卡环境检测失败");
                    break;
                case 99:
                    PwdDialog();
                    break;
                case 23:
                    icPwd = (String) msg.obj;
                    if (TextUtils.isEmpty(icPwd)) {
                        // A cancelled or empty entry is forwarded as an empty string rather than
                        // null, so the SDK always receives a value and can continue the read.
                        icPwd = "";
                    }
                    // Hands the PIN to the SDK, which then reports the full card data through
                    // onResultBankWithInputPwd.
                    NFCSDKInitializer.GetInstance().inputpwd(icPwd);
                    break;
                case 22:
                    String cardNo = (String) msg.obj;
                    // Any card number delivered by message 22 is ignored and the read is failed
                    // with a message that magnetic-stripe cards are not supported.
                    sendFailMsg("不支持磁条卡");
                    break;
                case 25:
                    sendShowMsg("手机正在等待云闪付刷卡");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Uses this activity's handleMessage(Message) as its callback, and is the target of the mgr
     * Messenger.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Not read anywhere in this class.
     */
    private int item_tek = 1;

    private RequestCardInterface requestCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole read; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Prepares the NFC SDK with this activity before onResume enables foreground dispatch
        // through the same SDK instance.
        NFCSDKInitializer.GetInstance().initNFCIntent(this);
        type = 1;
        // Must be created before any sendMsg call, because the status helpers used by mposSign and
        // businessDeal post through it.
        mgr = new Messenger(mHandler);
        setContentView(R.layout.businessdeal_read_card_by_nfc_layout);
        tLogger = LoggerFactory.getLogger("trade");
        readCard = (Button) this.findViewById(R.id.shuaka_btn);
        device_status = (TextView) this.findViewById(R.id.device_status);
        gifView = (GifView) this.findViewById(R.id.gifview);
        gifView.setMovieResource(R.raw.nfc_readcard);

        Intent intent = getIntent();
        if (intent != null) {
            requestReadCardBean = (RequestReadCardBean) intent.getSerializableExtra("data");
            // Without the request bean there is no amount, order or pay way, so the screen is
            // closed at once and none of the setup below runs.
            if (requestReadCardBean == null) {
                this.RemoveActivity("ReadCardByNFCActivity");
                return;
            }
            money = requestReadCardBean.getMoney();
            orderId = requestReadCardBean.getOrderId();
            rateId = requestReadCardBean.getRateId();
            flag = requestReadCardBean.getFlag();
            longitude = requestReadCardBean.getLongitude();
            latitude = requestReadCardBean.getLatitude();
            payWay = requestReadCardBean.getPayWay();

        }


        // The screen title depends on the pay way chosen by the static starter that launched this
        // activity.
        if (payWay == BusinessDealBean.PAY_BALANCE.intValue())
            ((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("余额查询");
        else if (payWay == BusinessDealBean.PAY_CONSUME.intValue())
            ((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("刷卡");
        else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM.intValue()) {
            ((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("信用卡认证");
            // The extra text_msg hint is shown only for card authentication when the bound POS
            // serial maps to the K200 machine type.
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K200)
                this.findViewById(R.id.text_msg).setVisibility(View.VISIBLE);
        }

        // 检测是否需要签到
        if (isNeedSign("NFC" + AccountManager.getInstance().bInfo.getPOSSN())) {
            // Sign-in path: businessDeal is started from signNew only after new keys arrive, and
            // the PIN dialog is created lazily later by PwdDialog.
            mposSign();
        } else {
            // 密码弹框初始化
            PwdDialogCreate();
            // The PIN dialog must be created first, because it needs the AES string stored by an
            // earlier sign-in; if that string is missing it reports a failure.
            businessDeal();
        }
    }

    /**
     * Arms a card read: shows the waiting message and registers this activity as the SDK listener
     * with the current read type; it does nothing once the activity is finishing.
     */
    private void businessDeal() {
        if (!isFinishing()) {
            sendShowMsg("手机正在等待云闪付刷卡");
            NFCSDKInitializer.GetInstance().setNFCSwipeControllerListener(this);
            NFCSDKInitializer.GetInstance().setCurrentType(type);
        }
    }

    /**
     * 判断签到
     * <p>
     * 更换刷卡设备需要重新签到
     *
     * @return 是否需要进行签到
     */
    private boolean isNeedSign(String userName) {
        // The stored last device is the "NFC"-prefixed POS serial, so switching devices changes
        // this key and resets the sign-in time to "0", forcing a sign-in. Other code writes "00"
        // to the sign-in time, which also parses to 0. Example: if the last sign-in was 86,400,000
        // ms (24 hours) or more ago, the method returns true.
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        String posSn = userName;
        String lastPosSn = BusinessConfig.getInstance().getLastPos();
        if (!posSn.equals(lastPosSn)) {
            BusinessConfig.getInstance().setSignTime("0");

        }

        // Throws NumberFormatException if the stored time is not numeric; callers do not catch it.
        long signTime = Long.parseLong(BusinessConfig.getInstance().getSignTime());

        return System.currentTimeMillis() - signTime >= 24 * 60 * 60 * 1000;
    }

    /**
     * Requests sign-in for the bound POS serial with zero coordinates and an empty CERTNO; the
     * response reaches signNew, which stores keys and then starts the read.
     */
    private void mposSign() {
        this.sendShowMsg("正在初始化刷卡环境...");

        String posNo = AccountManager.getInstance().bInfo.getPOSSN();

        JSONObject body = MPOS_SIGN(posNo, "0.0", "0.0", "");
        JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, body);

        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // On error the user sees only a status line; businessDeal is not called, so no
                // card read is armed.
                ReadCardByNFCActivity.this.sendShowMsg("初始化环境失败...");
            }

            @Override
            public void onResponse_Body(int ReturnCode, String Subject, JSONObject body) throws JSONException {

                // Runs the key parsing and, when a key blob is present, starts the read.
                signNew(body);
            }
        });
    }

    /**
     * 新的签名接口
     *
     * @param json
     */
    private void signNew(JSONObject json) {
        // WORKKEY is Base64 of BCD bytes that become a hex string of length-prefixed fields: a
        // 2-hex-digit byte count, then that many bytes (twice as many hex chars). The fields are
        // AES string, MAC key, an 8-char check value, TDK, a check value, TEK2, a check value and
        // a trailing TEK2 text. Example: a leading "10" gives 16 bytes, so the AES string is the
        // next 32 hex chars. A too-short blob throws from substring, is caught, reported as a bad
        // key format, and the sign-in time and last device are not updated.
        if (json.has("WORKKEY")) {
            String workKey = json.optString("WORKKEY");
            AppLogger.e(TAG, "receiveWork");
            try {
                // An empty key blob means sign-in failed: BIT39 is shown as the error code if
                // present, and no read is started.
                if (TextUtils.isEmpty(workKey)) {
                    if (json.has("BIT39")) {
                        sendFailMsg("签到失败,错误代码：" + json.getString("BIT39"));
                    }
                    return;
                }
                workKey = ByteUtils.bcd2Str(Base64.decode(workKey, Base64.DEFAULT));
                int length = 0;

                int startIndex = 0;
                int endIndex = 2;
                // AES密钥
                String aesKeyLengthHex = workKey.substring(startIndex, endIndex);
                // Each length byte counts bytes, so it is doubled to index into the hex string.
                length = Integer.parseInt(aesKeyLengthHex, 16) * 2;
                startIndex = endIndex;
                endIndex += length;
                String AES_STR = workKey.substring(startIndex, endIndex);
                BusinessConfig.getInstance().setAES_STR(AES_STR);

                // MAC KEY
                startIndex = endIndex;
                endIndex += 2;
                String macKeyLengthHex = workKey.substring(startIndex, endIndex);
                length = Integer.parseInt(macKeyLengthHex, 16) * 2;
                startIndex = endIndex;
                endIndex += length;
                String MAK = workKey.substring(startIndex, endIndex);

                // 验证码
                startIndex = endIndex;
                endIndex += 8;
                String MAK_CV = workKey.substring(startIndex, endIndex);
                // The MAC key is used later by calculationSign, and the AES string is used by the
                // PIN dialog; the other keys are stored for use elsewhere.
                BusinessConfig.getInstance().setMAK(MAK);
                BusinessConfig.getInstance().setMAK_CV(MAK_CV);

                // TDK
                startIndex = endIndex;
                endIndex += 2;
                String tdkKeyLengthHex = workKey.substring(startIndex, endIndex);
                length = Integer.parseInt(tdkKeyLengthHex, 16) * 2;
                startIndex = endIndex;
                endIndex += length;
                String TDK = workKey.substring(startIndex, endIndex);

                // 验证码
                startIndex = endIndex;
                endIndex += 8;
                String TDK_CV = workKey.substring(startIndex, endIndex);
                BusinessConfig.getInstance().setTDK(TDK);
                BusinessConfig.getInstance().setTDK_CV(TDK_CV);

                // TEK2
                startIndex = endIndex;
                endIndex += 2;
                String tekKeyLengthHex2 = workKey.substring(startIndex, endIndex);
                length = Integer.parseInt(tekKeyLengthHex2, 16) * 2;
                startIndex = endIndex;
                endIndex += length;
                String TEK2 = workKey.substring(startIndex, endIndex);

                // 验证码
                startIndex = endIndex;
                endIndex += 8;
                String TEK2_CV = workKey.substring(startIndex, endIndex);

                // TEK2_TEXT
                startIndex = endIndex;
                endIndex += 2;
                String tekKeyLengthHex3 = workKey.substring(startIndex, endIndex);
                length = Integer.parseInt(tekKeyLengthHex3, 16) * 2;
                startIndex = endIndex;
                endIndex += length;
                String TEK2_TEXT = workKey.substring(startIndex, endIndex);
                BusinessConfig.getInstance().setTEK2(TEK2);
                BusinessConfig.getInstance().setTEK2_CV(TEK2_CV);
                BusinessConfig.getInstance().setTEK2_TEXT(TEK2_TEXT);

                String posSn = AccountManager.getInstance().bInfo.getPOSSN();
                // Sign-in time and device are saved only after every field parsed, so a partial
                // blob leaves isNeedSign still asking for sign-in next time.
                BusinessConfig.getInstance().setSignTime("" + System.currentTimeMillis());
                BusinessConfig.getInstance().setLastPos("NFC" + posSn);
            } catch (Exception e) {
                sendFailMsg("云闪付密钥格式不对，签到失败");
            }
            // Runs even when parsing failed above, so the read is armed after the failure message
            // is shown.
            businessDeal();
        } else {
            if (json.has("BIT39")) {
                try {
                    // Code "L0" is shown as an ongoing status with advice to refresh via a POS
                    // terminal, not as a failure, so the read button stays hidden.
                    if (TextUtils.equals("L0", json.getString("BIT39"))) {
                        sendShowMsg("签到失败,错误代码（请使用POS机更新刷卡环境）：" + json.getString("BIT39"));
                    } else {
                        sendFailMsg("签到失败,错误代码：" + json.getString("BIT39"));
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Builds the sign-in request body; JSON errors are logged and whatever was added so far is
     * returned.
     */
    public static JSONObject MPOS_SIGN(String POSSN, String LONGITUDE, String LATITUDE, String MARK) {
        JSONObject json = new JSONObject();
        try {
            json.put("POSSN", POSSN);
            json.put("LONGITUDE", LONGITUDE);
            json.put("LATITUDE", LATITUDE);
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("CERTNO", MARK);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return json;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the same flag a second time for the balance pay way.
        if (payWay == BusinessDealBean.PAY_BALANCE.intValue())
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBack(View view) {
        // Shows and immediately dismisses a closing progress dialog before leaving through the
        // base class back handling.
        MyAsyncHttpResponseHandler.showProgress("正在关闭交易", this);
        MyAsyncHttpResponseHandler.dismissProgress();
        tLogger.debug("---endAndExit---");
        super.onBack(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBack, so it takes the same exit path as the title
        // bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the PIN dialog on the top activity with the stored AES string and the handler that
     * will receive message 23; with no AES string it fails the read and leaves the dialog null.
     */
    private void PwdDialogCreate() {
        String ASE_STR = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(ASE_STR)) {
            sendFailMsg("交易故障，请重试");
            return;
        }
        AppLogger.e(TAG, "AES_STR loaded");
        passGuardPinBoardDialog = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), true, "", ASE_STR, handler);
    }

    /**
     * Shows the dialog with a cleared password if it is not already showing; when it was never
     * built, it creates it and retries.
     */
    private void PwdDialog() {
        if (passGuardPinBoardDialog != null) {
            if (!passGuardPinBoardDialog.isShowing()) {
                passGuardPinBoardDialog.cleanPassword();

                passGuardPinBoardDialog.show();
                sendShowMsg("输入密码中....");
            }
        } else {
            PwdDialogCreate();
            // If creation failed because no AES string was stored, the dialog stays null and this
            // recursion does not end.
            PwdDialog();
        }
    }

    /**
     * Sends the signed balance inquiry with a 60 s timeout and always ends on the inquiry result
     * screen; the card number is decoded from Base64 BIT2 for display.
     */
    private void doQuery(final JSONObject body, String sign) throws JSONException {
        closeBtn("查余进行中...");
        final String card_no = Util.stringDeBaseStr(body.getString("BIT2"));

        JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_QUERY, body, sign);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(60000, json, new VolleyCallBack() {
            private String body = "";

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();

                openBtn("查余处理结束...");
                // A "-10" return code is given a network-error message before the result screen is
                // opened.
                if (RetCode == "-10")
                    ErrorMsg = "网络异常，请稍后重试";
                toResultActivity(true, ErrorMsg, card_no);
            }

            @Override
            public void onResponse_Body(int ReturnCode, String Subject, JSONObject body) throws JSONException {
                dismissProgress();
                this.body = body.toString();

                toResultActivity(false, body.toString(), card_no);
            }
        });
    }

    /**
     * Opens the result screen flagged as an inquiry, passing the raw response or error text, then
     * closes the order, read and confirm pages in this flow.
     */
    private void toResultActivity(boolean isError, String resultBody, String cardNo) {
        Intent intent = new Intent(getApplicationContext(), BusinessdealResultActivity.class);
        intent.putExtra("resultBody", resultBody);
        intent.putExtra("isError", isError);
        intent.putExtra("isInquire", true);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("LATITUDE", this.latitude);
        intent.putExtra("LONGITUDE", this.longitude);
        startActivity(intent);

        this.RemoveActivity("OrderActivity");
        this.RemoveActivity("ReadCardByNFCActivity");
        this.RemoveActivity("OrderConfirmByNFCActivity");
    }

    /**
     * Re-shows and enables the read button so the user can retry after a failure or disconnect.
     */
    private void openBtn(String msg) {
        device_status.setText(msg);
        readCard.setEnabled(true);
        readCard.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and disables the read button while a step is in progress or after success, so a second
     * read cannot start.
     */
    private void closeBtn(String msg) {
        device_status.setText(msg);
        readCard.setEnabled(false);
        readCard.setVisibility(View.GONE);
    }

    /**
     * Routes each status bean posted through mgr. PAY_SUCCESS carries the trade body and signature
     * from sendOkMsg and goes to doQueryCard for card authentication, or to deal for balance and
     * purchase. OFFLINE marks the session disconnected and closes the screen, and PAY_CANCEL
     * behaves like back. Returning false leaves the message to default handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        if (obj != null && obj instanceof BusinessDealBean) {
            BusinessDealBean bd = (BusinessDealBean) obj;
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(bd.getPayStatus())) {
                openBtn(bd.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_ING.equals(bd.getPayStatus())) {
                closeBtn(bd.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(bd.getPayStatus())) {
                closeBtn(bd.getDescription());
                if (bd.getPayWay() == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    try {
                        // Card authentication needs only the plain card number, decoded from BIT2
                        // of the signed body.
                        doQueryCard(Util.stringDeBaseStr(new JSONObject(bd.getTradeJsonStr()).getString("BIT2")));
                    } catch (JSONException e) {
                        Log.e("doQueryCard--JSONException", e.toString());
                    }
                    return false;
                }
                try {
                    this.deal(bd, bd.getSign());
                } catch (JSONException e) {
                    Log.e("deal--JSONException", e.toString());
                }
            } else if (BusinessDealBean.PayStatus.OFFLINE.equals(bd.getPayStatus())) {
                openBtn(bd.getDescription());
                toastLong(bd.getDescription());

                // 标记设备连接已断开
                ConnSession.getInstance().setIsConnected(false);
                RemoveActivity("ReadCardByNFCActivity");
            } else if (BusinessDealBean.PayStatus.PAY_CANCEL.equals(bd.getPayStatus())) {
                this.onBack(null);
            }
            Log.e("Status", "" + bd.getPayStatus());
            Log.e("Description", "" + bd.getDescription());
        }
        return false;
    }

    /**
     * Asks the server to authenticate the card number for the current customer with a 30 s
     * timeout; both outcomes continue in takeCardNum.
     */
    private void doQueryCard(String carNum) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CARDNO", carNum.trim() + "");
        } catch (Exception e) {

        }
        showProgress(this);
        JSONObject json = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, body);
        VolleyHelper.getInstance().addSSLTask(30000, json, new VolleyCallBack() {
            private String body = "";
            private String ErrorMsg = "";

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // Inside this callback body and ErrorMsg refer to the callback's own fields, so
                // the error path passes an empty body with the error text.
                this.ErrorMsg = ErrorMsg;
                if (RetCode == "-10")
                    this.ErrorMsg = "网络繁忙，请稍候重试";
                takeCardNum(body, this.ErrorMsg);

            }

            @Override
            public void onResponse_Body(int ReturnCode, String Subject, JSONObject body) throws JSONException {
                dismissProgress();
                this.body = body.toString();
                takeCardNum(body.toString(), this.ErrorMsg);
            }
        });
    }

    /**
     * Returns the server response or error to the screen class supplied by
     * startReadCardActivityTakeCardNum, then closes this screen; the "+ \"\"" turns null into the
     * text "null".
     */
    private void takeCardNum(String body, String Error) {
        Intent it = new Intent(ReadCardByNFCActivity.this, requestReadCardBean.getaClass());
        it.putExtra("cardAuthJsonStr", body + "");
        it.putExtra("cardAuthError", Error + "");
        startActivity(it);
        this.RemoveActivity("ReadCardByNFCActivity");
    }

    /**
     * Dispatches a signed trade: balance goes to doQuery, and purchase either skips the signature
     * screen or opens the confirm screen. Example: a money value of 200.00 is at most 300, so
     * onNoSignDeal submits directly and this screen stays open; 500.00 opens
     * OrderConfirmByNFCActivity and closes this screen.
     */
    private void deal(BusinessDealBean bd, String sign) throws JSONException {
        JSONObject trade_json = new JSONObject(bd.getTradeJsonStr());
        if (bd.getPayWay() == BusinessDealBean.PAY_BALANCE) {
            try {
                doQuery(trade_json, sign);
            } catch (Exception e) {
                Log.e("doQuery--Exception", e.toString());
            }
            // Returns before the RemoveActivity calls below, because the inquiry callbacks close
            // the pages themselves.
            return;
        } else if (bd.getPayWay() == BusinessDealBean.PAY_CONSUME) {
            String amount = requestReadCardBean.getMoney();
            Intent intent = new Intent(getApplication(), OrderConfirmByNFCActivity.class);
            intent.putExtra("sign", sign);
            intent.putExtra("trade_json", trade_json.toString());
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);
            if (Double.parseDouble(SystemMethod.formatAmunt(amount)) <= 300) {

                onNoSignDeal(trade_json.toString(), sign);
                return;
            } else {
                startActivity(intent);
            }
        }
        this.RemoveActivity("ReadCardByNFCActivity");
        this.RemoveActivity("SignatureDealActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts a balance inquiry with money "0", a fixed order id and the REMAIN flag.
     */
    public static void startReadCardActivityBalance(Context context, String latitude, String longitude) {
        Intent it = new Intent(context, ReadCardByNFCActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney("0");
        cardBean.setOrderId("0000000000");
        cardBean.setPayWay(BusinessDealBean.PAY_BALANCE);
        cardBean.setFlag(BusinessDealBean.REMAIN);
        cardBean.setInquire(true);
        cardBean.setLatitude(latitude);
        cardBean.setLongitude(longitude);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    /**
     * Starts a purchase; FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this
     * screen.
     */
    public static void startReadCardActivityConsume(final Context context, int payType, String money, String orderId, String rateId, String latitude, String longitude) {
        Intent it = new Intent(context, ReadCardByNFCActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney(money);
        cardBean.setOrderId(orderId);
        cardBean.setPayWay(BusinessDealBean.PAY_CONSUME);
        cardBean.setRateId(rateId);
        cardBean.setLatitude(latitude);
        cardBean.setLongitude(longitude);
        cardBean.setInquire(false);
        cardBean.setFlag(BusinessDealBean.MICROMER_OWN);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);
        it.putExtras(bundle);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Starts card authentication; aClass is the screen that receives the result in takeCardNum. It
     * has no order id or location, so those fields stay null.
     */
    public static void startReadCardActivityTakeCardNum(Context context, Class<?> aClass) {
        Intent it = new Intent(context, ReadCardByNFCActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney("0");
        cardBean.setPayWay(BusinessDealBean.PAY_TAKE_CARD_NUM);
        cardBean.setInquire(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);
        cardBean.setaClass(aClass);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Foreground dispatch makes tag intents reach onNewIntent while this screen is
            // visible; if enabling fails the screen closes.
            NFCSDKInitializer.GetInstance().enableForegroundDispatch();
        } catch (Exception e) {
            this.toastShort("初始化失败，请重试");
            this.RemoveActivity("ReadCardByNFCActivity");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Must mirror onResume, since dispatch can only stay enabled while the activity is in
            // the foreground.
            NFCSDKInitializer.GetInstance().disableForegroundDispatch();
        } catch (Exception e) {
            this.toastShort("初始化失败，请重试");
            this.RemoveActivity("ReadCardByNFCActivity");
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HPLog.i("result", "nfcactivity-----onNewIntent");
        if (intent != null) {
            String action = intent.getAction();
            HPLog.i("result", "initNFC: action =" + action);
            if (TextUtils.isEmpty(action)) {
                HPLog.i("result", "initNFC: action  is Null!!");
                return;
            }

            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                // Keeps the discovered tag in mtag; other intents leave the previous tag in place.
                mtag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                AppLogger.e("tag", "TAG:" + mtag);
            }
        }
        // The tag is processed on the SDK's executor rather than the UI thread; results return
        // through the listener callbacks, which post to uihandle.
        NFCSDKInitializer.executorService.execute(new Runnable() {
            @Override
            public void run() {
                NFCSDKInitializer.GetInstance().runTag(mtag);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-prepares the NFC SDK when the activity started with this request code returns.
        if (requestCode == 150921) {
            HPLog.i("result", "NFCActivitiy-----onActivityResult--:");
            NFCSDKInitializer.GetInstance().initNFCIntent(this);
        }
    }


    /**
     * Reports whether the SDK currently holds a transfer object, which is taken as a live NFC
     * connection.
     */
    protected boolean check_NFC_Is_Connect() {
        return NFCSDKInitializer.GetInstance().getTransfer() != null;
    }


    /**
     * Builds the purchase or inquiry body from the card read. Card number, amount, tracks, PIN and
     * IC data are Base64-wrapped by Util.strToBaseString, and tracks are first encrypted by
     * encryptTrack with the order id. A zero amount leaves BIT4 empty, and BIT22 is "082" without
     * a PIN and "081" with one. The finally block returns the body even if a step threw, so later
     * fields may be missing.
     */
    public JSONObject tradeBody(String orderId, String rateId, String card_no, String amount, String psd, String sencond_trade, String
            threed_trade, String entry_key, String seri) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());
            body.put("ORDERID", orderId);
            if (TextUtils.isEmpty(longitude)) {
                body.put("LONGITUDE", "");
            } else {
                body.put("LONGITUDE", longitude);
            }
            if (TextUtils.isEmpty(latitude)) {
                body.put("LATITUDE", "");
            } else {
                body.put("LATITUDE", latitude);
            }
            if (TextUtils.isEmpty(rateId)) {
                body.put("RATEID", "");
            } else {
                body.put("RATEID", rateId);
            }
            body.put("BIT2", Util.strToBaseString(card_no.trim()));
            if (!"000000000000".equals(BusinessDealUtil.getAmountFen(amount)))
                body.put("BIT4", Util.strToBaseString(BusinessDealUtil.getAmountFen(amount)));
            else
                body.put("BIT4", "");
            body.put("BIT14", "");
            if (TextUtils.isEmpty(psd)) {
                body.put("BIT22", "082");
            } else {
                body.put("BIT22", "081");
            }
            if (TextUtils.isEmpty(seri)) {
                body.put("BIT23", "");
            } else {
                // The card sequence number arrives as hex and is sent as decimal padded to four
                // digits. Example: "0A" parses to 10 and becomes "0010"; "1" becomes "0001".
                String moneyStr = "" + Integer.parseInt(seri, 16);
                while (moneyStr.length() < "0000".length()) {
                    moneyStr = "0" + moneyStr;
                }
                body.put("BIT23", "" + moneyStr);
            }
            body.put("BIT35", Util.strToBaseString(encryptTrack(sencond_trade, orderId)));
            body.put("BIT36", Util.strToBaseString(encryptTrack(threed_trade, orderId)));
            body.put("BIT52", Util.strToBaseString(psd));
            body.put("BIT53", "2610000000000000");
            body.put("BIT55", Util.strToBaseString(entry_key));
            body.put("BIT62", "");
            body.put("BIT64", "");
            body.put("SIGNPIC", "");
            body.put("MOBILENUM", "");
            if (payPeople == BusinessDealBean.MICROMER_OWN)
                body.put("MICROMER", "" + BusinessDealBean.MICROMER_OWN);
            else if (payPeople == BusinessDealBean.MICROMER_XW)
                body.put("MICROMER", "" + BusinessDealBean.MICROMER_XW);
            else
                body.put("MICROMER", "0");
        } catch (Exception e) {
            AppLogger.d(e.toString());
            return body;
        } finally {
            return body;
        }

    }

    /**
     * Encrypts the last 8 data bytes of a BCD track with 3DES keyed by the order id, keeping the
     * head and the final byte in clear. Example: 37 digits are padded to 38, giving 19 bytes, so
     * the head is 10 bytes, the encrypted part 8 and the trailing byte 1. Tracks shorter than 9
     * bytes throw from the array sizes; an empty track returns "".
     */
    private String encryptTrack(String track, String orderId) {
        String da = "";
        if (!TextUtils.isEmpty(track)) {
            if (track.length() % 2 == 1)
                track += "f";

            byte[] data = com.nexgo.common.ByteUtils.str2Bcd(track);
            byte[] head = new byte[data.length - 9];
            byte[] encFakeCardNo = new byte[8];
            byte[] lrc = new byte[1];
            System.arraycopy(data, 0, head, 0, data.length - 9);
            System.arraycopy(data, data.length - 9, encFakeCardNo, 0, 8);
            System.arraycopy(data, data.length - 1, lrc, 0, 1);

            String keys = orderId;
            byte[] encryKey = getRandomData(keys);
            byte[] encryData = Des.trides_crypt(encryKey, encFakeCardNo);
            LogUtil.e("encryData:{}", com.nexgo.common.ByteUtils.byteArray2HexString(encryData));

            da = com.nexgo.common.ByteUtils.byteArray2HexString(head) + com.nexgo.common.ByteUtils.byteArray2HexString(encryData) + com.nexgo.common.ByteUtils.byteArray2HexString(lrc);
            da = da.replace('=', 'd');

            // 去掉首尾的补位字符
            if (da.startsWith("0")) {
                da = da.substring(1, da.length());
            }
            if (da.endsWith("0")) {
                da = da.substring(0, da.length() - 1);
            }
            if (da.toLowerCase().endsWith("f")) {
                da = da.substring(0, da.length() - 1);
            }

            LogUtil.e("track2:{}", da);
        }
        return da;
    }


    /**
     * Builds the 16-byte track key from the order id's ASCII bytes, right-padded with spaces.
     * Example: an 8-character order id fills 8 bytes and adds 8 spaces. An id longer than 16 bytes
     * makes arraycopy throw; an empty id returns the 16-byte array with nothing copied into it.
     */
    private byte[] getRandomData(String orderId) {
        byte[] data = new byte[16];
        if (TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) 0;
            }
            return data;
        }
        byte[] keys = ByteUtils.string2ASCIIByteArray(orderId);
        System.arraycopy(keys, 0, data, 0, keys.length);

        if (keys.length < 16) {
            for (int i = 0; i < 16 - keys.length; i++) {
                byte[] space = ByteUtils.string2ASCIIByteArray(" ");
                System.arraycopy(space, 0, data, keys.length + i, space.length);
            }
        }
        return data;
    }

    /**
     * MACs the decoded BIT2, BIT4, BIT35, BIT36 and BIT52 joined by "|" with the stored MAC key,
     * puts the Base64 MAC in BIT64, then has the PIN certificate manager sign the joined text plus
     * the raw MAC. On success sendOkMsg carries the body and signature to handleMessage(Message).
     * Failures set the sign-in time to "00", which forces a new sign-in on the next entry.
     */
    private void calculationSign(JSONObject trade_json) {
        if (trade_json == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        CertBean certBean;

        try {
            String MAK = BusinessConfig.getInstance().getMAK();
            // The key is converted before the empty check below; an empty MAC key still leads to
            // the failure branch.
            byte[] key = com.nexgo.common.ByteUtils.str2Bcd(MAK);
            if (TextUtils.isEmpty(MAK)) {
                BusinessConfig.getInstance().setSignTime("00");
                sendFailMsg("交易参数缺少，请重新交易");
                return;
            }
            this.trade_json = trade_json;
            String original = Util.stringDeBaseStr(trade_json.getString("BIT2")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT4")) + "|"
                    + Util.stringDeBaseStr(trade_json.getString("BIT35")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT36")) + "|"
                    + Util.stringDeBaseStr(trade_json.getString("BIT52")) + "|";
            byte[] er = ECBTool.umMacEcb(original.getBytes(), key);

            String info = "";
            if (er != null) {
                info = Base64.encodeToString(er, Base64.NO_WRAP);
                trade_json.put("BIT64", info);
                // The MAC is decoded back into a raw string so it can be appended to the text that
                // is certificate-signed.
                info = new String(Base64.decode(info, Base64.DEFAULT));
            } else {
                BusinessConfig.getInstance().setSignTime("00");
            }

            // 初始化pin_ca
            pinCa = PinCaManager.getInstance(BaseActivity.GetTopActivity(), AsyncHttpClientHelper.getInstance(this.getApplicationContext()), handler);
            String dataCertNo = AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO();
            if (TextUtils.isEmpty(dataCertNo)) {
                // With no data certificate yet, a certificate is requested and this call stops;
                // the handler's message 1 later repeats the signing on the stored trade_json.
                pinCa.requestCert();
                sendShowMsg("正在处理中，请稍候...");
                return;
            }
            certBean = pinCa.signData(dataCertNo, original + info);
        } catch (Exception e) {
            LogUtil.e(e.toString());
            sendFailMsg("签名处理失败，请重新交易");
            return;
        }
        try {
            // The certificate number goes into the body so the server can match the signature;
            // errors here are dropped and no status is sent.
            trade_json.put("CERTNO", certBean.getDATA_CERTNO());

            sendOkMsg(trade_json.toString(), certBean.getSign());
        } catch (Exception e) {

        }

    }


    @Override
    public void onResultBankNoInputPwd(Card card) {
        // SDK callbacks run off the UI thread, so each one only posts to uihandle; message 100 is
        // for a card read without a PIN.
        uihandle.obtainMessage(100, card).sendToTarget();
    }

    @Override
    public void onResultBankWithInputPwd(Object map) {
        Log.i("result", "onResultBankWithInputPwd");
        // Message 101 carries the read result as a map of named fields once the PIN has been
        // entered.
        uihandle.obtainMessage(101, map).sendToTarget();
    }

    @Override
    public void onResultTraficInfo(Card card) {
        uihandle.obtainMessage(100, card).sendToTarget();
    }

    @Override
    public void getReturnErrorMessage(String msg) {
        // SDK errors are shown as an ongoing status (PAY_ING), so the read button stays hidden.
        uihandle.obtainMessage(102, msg).sendToTarget();
    }

    /**
     * UI-thread handler for SDK results: 100 rejects transit cards and opens the PIN dialog for
     * bank cards, 101 builds and signs the trade body, and 102 shows SDK messages.
     */
    private Handler uihandle = new Handler() {
        // 交易结果，UI线程处理
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: // nfc卡
                    Card card = (Card) msg.obj;
                    if (card instanceof TrafficCard) {// 公交卡
                        ReadCardByNFCActivity.this.toastShort("不能刷公交卡");
                        break;
                    } else if (card instanceof BankCard) {// 银行卡
                        sendShowMsg("请输入密码");

                        String ASE_STR = BusinessConfig.getInstance().getAES_STR();
                        // Without a stored AES string the PIN dialog cannot work, so the read
                        // fails and the sign-in time is reset to force a new sign-in.
                        if (TextUtils.isEmpty(ASE_STR)) {
                            sendFailMsg("交易故障，请重试");
                            BusinessConfig.getInstance().setSignTime("00");
                            return;
                        }
                        AppLogger.e(TAG, "ASE_STR loaded");
                        PwdDialog();

                    }
                    break;
                case 101:
                    // 读卡结果
                    Hashtable<String, String> resultMap = (Hashtable<String, String>) msg.obj;
                    StringBuffer sb = new StringBuffer();

                    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                        sb.append(entry.getKey() + "=" + entry.getValue());
                        sb.append("\n");
                    }
                    // Missing map keys stay empty strings, which tradeBody turns into empty or
                    // default fields.
                    String account = "", track2 = "";
                    String dcdata = "";
                    String icnumber = "";
                    if (resultMap.containsKey("account")) {
                        account = resultMap.get("account");
                    }
                    if (resultMap.containsKey("track2")) {
                        track2 = resultMap.get("track2");
                    }
                    if (resultMap.containsKey("dcdata")) {
                        dcdata = resultMap.get("dcdata");
                    }
                    if (resultMap.containsKey("icnumber")) {
                        icnumber = resultMap.get("icnumber");
                    }
                    // Maps the read result into tradeBody: account as card number, track2 as the
                    // second track, dcdata as BIT55 and icnumber as the card sequence number; the
                    // third track is always empty.
                    JSONObject tradeJson = tradeBody(orderId, rateId, account, money, icPwd, track2, "", dcdata, icnumber);
                    calculationSign(tradeJson);
                    break;
                case 102:
                    sendShowMsg((String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Purchase state filled by onNoSignDeal and read by getFlag, signData and toResultActivity;
     * amunt is the formatted decoded amount.
     */
    private ImageView imageView;
    private String trade_json_str = "";
    private String sign = "";
    private String cardNo = "";
    private String OrderID = "";
    private String amunt = "";
    private String audit = "";
    private String ocr = "";
    private GifView gifView;

    /**
     * Submits a purchase that needs no signature: it stores the body and signature, decodes card
     * number and amount, and sets audit and OCR to "2". For IC data (BIT55 present) it submits at
     * once; otherwise initDealData checks the freeze flag first. Parse errors are dropped
     * silently.
     */
    private void onNoSignDeal(String trade_json, String sign) {
        try {
            trade_json_str = trade_json;
            this.sign = sign;
            JSONObject json = new JSONObject(trade_json_str);
            cardNo = Util.stringDeBaseStr(json.optString("BIT2"));
            OrderID = json.optString("ORDERID");
            amunt = MethodUtiles.formatAmunt(Util.stringDeBaseStr(json.optString("BIT4")));
            audit = "2";
            ocr = "2";
            initDealData(cardNo, OrderID);
            if (!TextUtils.isEmpty(json.optString("BIT55"))) {
                signData();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rejects empty card or order numbers, then for a trade with no IC data asks the server for
     * the card's freeze flag; the card number is Base64-encoded for that request.
     */
    private void initDealData(final String CARDNO, final String ORDERID) {

        /**
         *
         * 判断当前交易是否为IC卡交易
         *
         */
        if (TextUtils.isEmpty(ORDERID) || TextUtils.isEmpty(CARDNO)) {
            toastShort("卡号或订单号不能为空");
            return;
        }
        try {
            if (TextUtils.isEmpty(trade_json.getString("BIT55"))) {
                String cardNum = Base64Coder.encodeString(CARDNO);
                getFlag(cardNum, orderId);
            }
        } catch (Exception e) {
            toastShort("交易数据异常");
        }
    }

    /**
     * Asks the server whether this card needs unfreezing: FLAG 0 submits the trade and FLAG 1
     * opens the unfreeze flow with the full trade in a DeliverBean. Other values do nothing, and a
     * missing FLAG throws from toString.
     */
    private void getFlag(String card_no, String orderId) {
        JSONObject body = WebJsonHelper.getFlag(card_no, orderId);
        JSONObject json = WebJsonHelper.webJson(CommandBean.TRADECARD_FREEZE_FLAG, body);
        showProgress(ReadCardByNFCActivity.this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastShort(ErrorMsg);
            }

            @Override
            public void onResponse_Body(int ReturnCode, String Subject, JSONObject body) throws JSONException {
                dismissProgress();
                flag = Integer.parseInt(body.opt("FLAG").toString());
                if (flag == 0) {
                    audit = "2";
                    ocr = "2";
                    signData(); // 交易提交
                } else if (flag == 1) {
                    // 跳到解冻界面
                    DeliverBean deliverBean = new DeliverBean();
                    deliverBean.setOrder_no(OrderID);
                    deliverBean.setSign(sign);
                    deliverBean.setCard_no(cardNo);
                    deliverBean.setAmount(amunt);
                    deliverBean.setTrade_json(trade_json_str);
                    deliverBean.setIsInquire(true);
                    Intent intent = new Intent();
                    intent.setClass(ReadCardByNFCActivity.this.getApplicationContext(), ThawFund1.class);
                    deliverBean.setOCR("0");
                    intent.putExtra("DeliverBean", deliverBean);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Adds signature, audit, OCR and location fields to trade_json and submits the purchase with a
     * 60 s timeout. A server error opens the failure screen and closes the trade pages; a reply
     * reaches toResultActivity unless it carries issuer data for a second authorization.
     */
    private void signData() {

        try {
            trade_json.put("SIGNPIC", "");
            trade_json.put("AUDIT", audit);
            trade_json.put("OCR", ocr);// OCR:2 否
            // OCR:0 是
            // 把经纬度写入trade_json
            trade_json.put("LATITUDE", latitude);
            trade_json.put("LONGITUDE", longitude);

            trade_json.put("ADDRESS_DETAIL", LocationUtil.getAddressDetail());

        } catch (JSONException e) {
            tLogger.debug("{}", e);
            return;
        }
        // 提交交易
        JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_CONSUME, trade_json, sign);
        showProgress(ReadCardByNFCActivity.this);
        VolleyHelper.getInstance().addSSLTask(60000, json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();

                tLogger.debug("{}", "RetCode->" + RetCode + "  ErrorMsg->" + ErrorMsg);
                Intent bizdealFailIntent = new Intent(ReadCardByNFCActivity.this, BizdealFailActivity.class);
                bizdealFailIntent.putExtra("error_msg", ErrorMsg);
                ReadCardByNFCActivity.this.startActivity(bizdealFailIntent);
                // 结束交易相关页面
                ReadCardByNFCActivity.this.RemoveActivity("ReadCardByNFCActivity");
                ReadCardByNFCActivity.this.RemoveActivity("ReadCardActivity");
                ReadCardByNFCActivity.this.RemoveActivity("ThawFund1");
                ReadCardByNFCActivity.this.RemoveActivity("ThawFund2");
                ReadCardByNFCActivity.this.RemoveActivity("OrderConfirmByNFCActivity");

            }

            @Override
            public void onResponse_Body(int ReturnCode, String Subject, JSONObject body) throws JSONException {
                dismissProgress();
                // KSTATUS "00" means the request itself was accepted; other values go to the
                // certificate manager's message check and no screen changes here.
                if (body.optString("KSTATUS").equals("00")) {
                    try {
                        String toString = body.toString();
                        if (body.has("BIT39") && !TextUtils.isEmpty(body.optString("BIT39")) && body.optString("BIT39").equals("00")) {
                            if (body.has("BIT55") && !TextUtils.isEmpty(body.optString("BIT55"))) {
                                String authData = body.optString("BIT55");
                                if (!TextUtils.isEmpty(authData))
                                    try {
                                        PbocSecondAuth secondAuth = new PbocSecondAuth();
                                        //授权码
                                        String receiveConData;
                                        String uncodeData;

                                        //非接 NFC
                                        receiveConData = ByteUtils.bcd2AscStr(Base64.decode(authData, Base64.DEFAULT));
                                        // Prefixes the decoded issuer data with its byte count as
                                        // four digits. Example: 40 hex chars give 20 bytes, so
                                        // "0020" is prepended.
                                        uncodeData = String.format("%04d", receiveConData.length() / 2) + receiveConData;
                                        secondAuth.setAuthenticate(uncodeData);
                                        secondAuth.setAuthorizationResponse("3030");
                                        byte[] authByte = secondAuth.getTLVData();
                                        requestCard.requestPbocSecondAuthorize(authByte);
                                        // After a second authorization is requested, this callback
                                        // stops and no result screen is opened here; if building
                                        // it throws, the code falls through to the result screen.
                                        return;
                                    } catch (Exception e) {
                                        Log.e("PbocSecondAuth--", e.toString());
                                    }
                            }
                        }
                    } catch (Exception e) {
                    }

                    toResultActivity(false, body);

                } else {
                    pinCa.checkCAMSG(body.optString("KSTATUS"));
                }

            }
        });
    }


    /**
     * Chooses the screen for a purchase reply. With BIT39 "00", FUNDSTATE "1" opens the freeze
     * screen, "0" the success screen and other values only show a toast. Example: an amount of
     * 100.00 with fee 0.6 gives an added amount of 99.4. Any other BIT39 opens the failure screen,
     * and an empty code is shown as a timeout. All trade pages are closed afterwards, whatever the
     * result.
     */
    private void toResultActivity(boolean isError, JSONObject b) {
        if (b == null) {
            return;
        }
        if (b.optString("BIT39").equals("00")) {
            /** 资金状态 */
            String FUNDSTATE = b.optString("FUNDSTATE");
            // With BIT39 "00" but no FUNDSTATE, no screen is opened and only the trade pages are
            // closed.
            if (!TextUtils.isEmpty(FUNDSTATE)) {
                double fee = AccountManager.getInstance().bInfo.getFEE();
                double total = Double.parseDouble(amunt);
                ResultBean resultBean = new ResultBean();
                resultBean.setCard_no(cardNo);
                resultBean.setFee(DoubleUtil.doubleToStr(fee));
                resultBean.setOrder_no(trade_json.optString("ORDERID"));
                resultBean.setSwipe_mount(DoubleUtil.doubleToStr(total));
                resultBean.setAdd_mount(DoubleUtil.doubleToStr(total - fee));
                resultBean.setIs_offen_use_card(b.optString("FLAG"));

                if ("1".equals(FUNDSTATE)) { /* 资金冻结 */
                    Intent intent = new Intent(ReadCardByNFCActivity.this, BizdealFreezeActivity.class);
                    intent.putExtra("ResultBean", resultBean);
                    startActivity(intent);
                } else if ("0".equals(FUNDSTATE)) { /* 交易成功 */
                    BaseApp.IS_REFRESH_ACCOUNT = true;

                    // isIcc is "1" when the trade carried IC data in BIT55, otherwise "0".
                    String isIcc = TextUtils.isEmpty(trade_json.optString("BIT55")) ? "0" : "1";
                    Intent intent = new Intent(ReadCardByNFCActivity.this, BizdealSuccessActivity.class);
                    intent.putExtra("ResultBean", resultBean);
                    intent.putExtra("isIcc", isIcc);
                    startActivity(intent);
                } else {
                    toastShort("未知的结果状态FUNDSTATE：" + FUNDSTATE);
                }
            }

        } else { /* 交易失败*/
            String error_msg = b.optString("RETURNMSG");
            String error_code = b.optString("BIT39");
            if (TextUtils.isEmpty(error_code)) {
                error_msg = "交易超时";
                error_code = "交易超时";
            }

            // A MAC error means the stored keys no longer match, so the sign-in time is reset and
            // the next entry signs in again.
            if (ReadCardByNFCActivity.ERR_LEFT_MAC.equals(error_code)) {
                // 清空签到时间
                BusinessConfig.getInstance().setSignTime("00");
            }

            Intent intent = new Intent(ReadCardByNFCActivity.this, BizdealFailActivity.class);
            intent.putExtra("error_msg", error_msg);
            intent.putExtra("error_code", error_code);
            startActivity(intent);
        }
        this.RemoveActivity("OrderActivity");
        this.RemoveActivity("ReadCardByNFCActivity");
        this.RemoveActivity("ReadCardActivity");
        this.RemoveActivity("ThawFund1");
        this.RemoveActivity("ThawFund2");
        this.RemoveActivity("OrderConfirmByNFCActivity");
        this.RemoveActivity("SignatureDealActivity");
    }

    /**
     * Response code treated as a MAC error in toResultActivity.
     */
    private static final String ERR_LEFT_MAC = "L1";


    /**
     * Status helpers: each wraps a pay status and the current pay way in a BusinessDealBean and
     * posts it through mgr, so handleMessage(Message) applies it in order.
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

    /**
     * Success is the only status that carries the signed trade body and its signature.
     */
    private void sendOkMsg(String trade_json, String sign) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", trade_json, sign, mgr);
    }

    private void sendMsg(BusinessDealBean.PayStatus payStatus, String description, String trade_json, String sign, Messenger mgr) {
        BusinessDealBean bdb = new BusinessDealBean();
        bdb.setPayStatus(payStatus);
        bdb.setPayWay(payWay);
        bdb.setDescription(description);
        bdb.setTradeJsonStr(trade_json);
        bdb.setSign(sign);
        sendMsg(bdb, mgr);
    }

    /**
     * Variant carrying a card number instead of a trade body; no code in this class calls it.
     */
    private void sendMsg(BusinessDealBean.PayStatus payStatus, String description, String cardNum, Messenger mgr) {
        BusinessDealBean bdb = new BusinessDealBean();
        bdb.setPayStatus(payStatus);
        bdb.setPayWay(payWay);
        bdb.setDescription(description);
        bdb.setCarNum(cardNum);
        sendMsg(bdb, mgr);
    }


    /**
     * Messenger.send declares RemoteException; here it is only logged, so a failed send leaves the
     * screen without that status update.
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
}
