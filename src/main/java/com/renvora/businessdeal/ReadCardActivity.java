/*
 * Runs one card-reading session on a connected card terminal and sends its outcome to the next
 * screen. A caller starts it through one of the three static starters, which pack a
 * RequestReadCardBean with a pay way. onCreate reads that bean, sets the title and calls onDone,
 * which passes the matching balance, consume or take-card-number action to the K100 service or the
 * general service, together with this activity's Handler. The services post BusinessDealBean
 * messages back to handleMessage, which switches the button and status text. On success it either
 * queries the back end (balance, card authentication) or opens the order confirmation screen. A
 * broadcast receiver follows terminal connection events and calls onDone again when terminal
 * initialisation ends.
 */
package com.renvora.businessdeal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.scf4a.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadCardActivity extends BaseBusinessActivity implements Handler.Callback {

    /**
     * Amount, order number and rate id are copied from the request bean in onCreate and go
     * unchanged to the consume action in onDone, together with flag.
     */
    private String money = "";//金额
    private String orderId = "";//订单号
    private String rateId = "";//费率ID
    private int flag = -1;

    private Button readCard;
    private TextView device_status;
    private ImageView imageView, iv_input_password;
    private RelativeLayout rl_input_password;

    /**
     * Selects the flow: PAY_BALANCE, PAY_CONSUME or PAY_TAKE_CARD_NUM. Any other value, including
     * the initial -1, makes onDone start nothing and leaves the default title.
     */
    private int payWay = -1;

    private Logger tLogger;
    private String latitude = "";
    private String longitude = "";
    private int tryCount = 0;
    /**
     * Kept for the whole session because takeCardNum reads its target class after the card-number
     * round trip to the server.
     */
    private RequestReadCardBean requestReadCardBean;

    /**
     * Fetched again in each onResume and used only to reset the terminal when a balance session is
     * destroyed.
     */
    private RequestCardInterface requestCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the customer swipes or types a PIN; onDestroy clears the flag
        // again.
        getWindow().addFlags(

                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.businessdeal_read_card_layout);

        tLogger = LoggerFactory.getLogger("trade");
        readCard = (Button) findViewById(R.id.shuaka_btn);
        device_status = (TextView) findViewById(R.id.device_status);
        imageView = (ImageView) findViewById(R.id.imageView);
        iv_input_password = (ImageView) findViewById(R.id.iv_input_password);

        // K100 and K100S machine types get a different swipe picture. The same two types also
        // decide, in every method below, whether BusinessDealK100Service or BusinessDealService
        // does the work.
        if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
            imageView.setImageResource(R.drawable.shuaka_show_bg_k);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The static starters put the bean under the data key. Without it the activity fails
            // at once instead of running with empty amount, order and pay way.
            requestReadCardBean = (RequestReadCardBean) intent.getSerializableExtra("data");

            if (requestReadCardBean == null) {
                throw new IllegalArgumentException("use ReadCardActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }

            this.money = requestReadCardBean.getMoney();
            this.orderId = requestReadCardBean.getOrderId();
            this.rateId = requestReadCardBean.getRateId();
            this.flag = requestReadCardBean.getFlag();
            this.longitude = requestReadCardBean.getLongitude();
            this.latitude = requestReadCardBean.getLatitude();
            this.payWay = requestReadCardBean.getPayWay();

        }

        // The title follows the flow; the K200 text message is shown only for credit card
        // authentication.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("余额查询");
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("请刷卡/插卡");
        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("信用卡认证");
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K200) {
                findViewById(R.id.text_msg).setVisibility(View.VISIBLE);
            }
        }

        // The PIN prompt stays hidden until handleMessage sees the PIN-entry status text.
        rl_input_password = (RelativeLayout) findViewById(R.id.rl_input_password);
        rl_input_password.setVisibility(View.GONE);

        //联迪使用另一套图片
        if (AccountManager.getInstance().getBussinessInfo().getPOSSN().startsWith("K205")) {
            // POS serial numbers starting with K205 get their own swipe and PIN images, replacing
            // the K100 picture chosen above.
            imageView.setImageResource(R.drawable.shuaka_liandi_bg);
            iv_input_password.setImageResource(R.drawable.shuaka_liandi_input_password);
        }

        // These terminal connection and initialisation actions are handled by receiver. It is
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING");
        intentFilter.addAction("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL");
        registerReceiver(receiver, intentFilter);
        // Starts the flow at once; if the terminal is still initialising, the INIT_END broadcast
        // calls onDone again later.
        onDone(null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        requestCard = APIProxy.getCard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().

                clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unregisterReceiver(receiver);

        // Only balance sessions reset the terminal on exit, after the 300 ms pause inside
        // onResetMPos.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            getWindow().

                    clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            onResetMPos();
        }
    }


    /**
     * Waits 300 ms on the calling thread before asking the terminal to reset; any exception is
     * only logged.
     */
    private void onResetMPos() {
        try {
            Thread.sleep(300);
            requestCard.requestReset();
        } catch (Exception e) {
            tLogger.debug("{}", e);
        }
    }

    /**
     * 监听Handler的返回
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Receives the progress reports that the deal services post through handler; messages
        // without a BusinessDealBean are ignored. PAY_FAIL and OFFLINE show the retry button,
        // while PAY_ING hides it. PAY_SUCCESS routes to card authentication or deal, and
        // PAY_CANCEL runs the back-button exit. Every path returns false.
        Object object = msg.obj;
        if (null != object && object instanceof BusinessDealBean) {
            BusinessDealBean bean = (BusinessDealBean) object;
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(bean.getPayStatus())) {
                openBtn(bean.getDescription());
                setInputPassworViewStatus(false);
            } else if (BusinessDealBean.PayStatus.PAY_ING.equals(bean.getPayStatus())) {
                closeBtn(bean.getDescription());
                // Exact text match: the PIN panel appears only when the service reports this
                // description, and dealExit compares against the same string.
                if ("输入密码中....".equals(bean.getDescription())) {
                    setInputPassworViewStatus(true);
                }
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(bean.getPayStatus())) {
                closeBtn(bean.getDescription());
                // Card-number authentication goes to the server with only the card number. Balance
                // and consume results go through deal, and a JSON parse failure there stops the
                // running deal service.
                if (bean.getPayWay() == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    doQueryCard(bean.getCarNum());
                    return false;
                } else {
                    try {
                        deal(bean, bean.getSign());
                    } catch (JSONException e) {
                        Log.e("deal--JSONException", e.toString());
                        if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
                            BusinessDealK100Service.stopActionDeal(getApplicationContext());
                        } else {
                            BusinessDealService.stopActionDeal(getApplicationContext());
                        }
                    }
                }

            } else if (BusinessDealBean.PayStatus.OFFLINE.equals(bean.getPayStatus())) {
                openBtn(bean.getDescription());
                setInputPassworViewStatus(false);
                toastLong(bean.getDescription());
                // 释放会话连接
                ConnSession.getInstance().setIsConnected(false);
                RemoveActivity("ReadCardActivity");
            } else if (BusinessDealBean.PayStatus.PAY_CANCEL.equals(bean.getPayStatus())) {
                // 返回键
                onBack(null);
                setInputPassworViewStatus(false);
            }

            Log.e("Status", bean.getPayStatus() + "");
            Log.e("Description", bean.getDescription() + "");
            return false;
        }
        return false;
    }


    /**
     * Every intent first hides the button with an empty status, then the action sets the message.
     * A disconnect or init failure shows the button again so the user can retry, and INIT_END
     * restarts the flow through onDone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            closeBtn("");
            String action = intent.getAction();
            if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                closeBtn("设备已连接,请稍后...");
            } else if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                openBtn("设备连接断开...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING".equals(action)) {
                closeBtn("正在初始化刷卡环境...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL".equals(action)) {
                openBtn("初始化失败，请稍候重试...");
            } else if ("com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END".equals(action)) {
                AppLogger.e("ParameterService.ACTION_DEVICE_INIT_END");
                onDone(null);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the services' messages
     * reach handleMessage on the UI thread.
     */
    private Handler handler = new Handler(this);

    /**
     * 确认
     */
    public void onDone(View view) {
        // Picks the service from the machine type and the action from payWay. Consume passes
        // rateId, money, orderId, location and flag; balance passes only the location; card number
        // passes only the handler. The view argument is ignored.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            //查询余额流程
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
                BusinessDealK100Service.startActionBalance(getApplicationContext(), longitude, latitude, handler);
            } else {
                BusinessDealService.startActionBalance(getApplicationContext(), longitude, latitude, handler);
            }

        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            //消费流程
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
                BusinessDealK100Service.startActionConsume(getApplicationContext(), rateId, money, orderId, longitude, latitude, flag, handler);
            } else {
                BusinessDealService.startActionConsume(getApplicationContext(), rateId, money, orderId, longitude, latitude, flag, handler);
            }

        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            //查询卡号
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
                BusinessDealK100Service.startActionTakeCardNum(getApplicationContext(), handler);
            } else {
                BusinessDealService.startActionTakeCardNum(getApplicationContext(), handler);
            }
        }
    }


    @Override
    public void onBack(View view) {
        // The progress dialog stays up when dealExit returns false, because dealExit keeps
        // retrying every second. In that case a later successful retry stops the deal and removes
        // this screen itself, without reaching the dismiss below.
        MyAsyncHttpResponseHandler.showProgress("正在关闭交易", this);

        boolean dealExit = dealExit();
        if (dealExit) {

        } else {
            return;
        }

        MyAsyncHttpResponseHandler.dismissProgress();
        tLogger.debug("---endAndExit---");
        super.onBack(view);

    }

    /**
     * While the status reads reading card, stopping is postponed: the check is posted again to the
     * status view after 1000 ms, and false tells onBack to wait.
     */
    private boolean dealExit() {
        if ("正在读卡...".equals(device_status.getText().toString())) {
            final Runnable codeRunable = new Runnable() {

                @Override
                public void run() {
                    dealExit();
                }
            };
            device_status.postDelayed(codeRunable, 1000);
            return false;
        }
        // During PIN entry it pauses 30 ms on the UI thread before stopping the deal.
        if ("输入密码中....".equals(device_status.getText().toString())) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Stops the deal on the service matching the machine type, then removes this screen and
        // reports true.
        if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
            BusinessDealK100Service.stopActionDeal(getApplicationContext());
        } else {
            BusinessDealService.stopActionDeal(getApplicationContext());
        }
        RemoveActivity("ReadCardActivity");
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBack so the running deal is stopped first; returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onReceiveReset() {
        tLogger.debug("---onReceiveReset---");
    }


    //余额查询之查询后台此卡余额
    private void doQuery(JSONObject deBaseJsonObject, String sign) throws JSONException {

        // Balance query: the card number is decoded from the BIT2 field and kept for the result
        // screen. The whole trade JSON plus sign is wrapped as an MPOS_QUERY request and sent with
        // a 60000 ms timeout.
        closeBtn("查余进行中...");
        final String cardNo = Util.stringDeBaseStr(deBaseJsonObject.getString("BIT2"));
        JSONObject queryJson = WebJsonHelper.webJson(CommandBean.MPOS_QUERY, deBaseJsonObject, sign);

        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(60000, queryJson, new VolleyCallBack() {
            private String body = "";

            @Override
            public void onResponse_Error(String statusCode, String msg) {
                dismissProgress();
				/*
				 * 公共错误提醒
				 */
                openBtn("查余处理结束...");
                String errorMsg = msg;
                // Status -10 is replaced by a network error message; any other error passes the
                // server message through. Both callbacks open the result screen, with isError true
                // and the message here, or false and the body on success.
                if ("-10".equals(statusCode)) {
                    errorMsg = "网络异常，请稍后重试";
                }
                toResultActivity(true, errorMsg, cardNo);
            }

            @Override
            public void onResponse_Body(int statusCode, String msg,
                                        JSONObject jsonObject) throws JSONException {

                dismissProgress();

                body = jsonObject.toString();
                toResultActivity(false, jsonObject.toString(), cardNo);
            }
        });
    }


    /**
     * Opens the result screen in inquiry mode with either the error text or the response body,
     * then closes the order, confirmation, signature and this reading screen by name.
     */
    private void toResultActivity(boolean isError, String jsonBody, String cardNo) {
        Intent intent = new Intent(getApplicationContext(), BusinessdealResultActivity.class);
        intent.putExtra("resultBody", jsonBody);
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
     * Shows the status text and makes the retry button visible and clickable; closeBtn below does
     * the opposite and hides it.
     */
    private void openBtn(String status) {
        device_status.setText(status);
        readCard.setEnabled(true);
        readCard.setVisibility(View.VISIBLE);
    }

    private void closeBtn(String status) {
        device_status.setText(status);
        readCard.setEnabled(false);
        readCard.setVisibility(View.GONE);
    }

    /**
     * Toggles the PIN panel and title; hiding always restores the swipe/insert title, even in the
     * balance or card-number flow.
     */
    private void setInputPassworViewStatus(boolean truth) {

        if (truth) {
            rl_input_password.setVisibility(View.VISIBLE);
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("请输入密码");
        } else {
            rl_input_password.setVisibility(View.GONE);
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("请刷卡/插卡");
        }


    }

    /**
     * Sends a SWIPE_AUTH request with the customer id and trimmed card number, timeout 30000 ms.
     * Both callbacks feed takeCardNum: on success errorMsg stays empty, and on error body stays
     * empty.
     */
    private void doQueryCard(String cardNum) {
        JSONObject swipeAuthJSON = null;
        try {
            swipeAuthJSON = new JSONObject();
            swipeAuthJSON.put("USERMP", AccountManager.getInstance().getCustomerId());
            swipeAuthJSON.put("CARDNO", cardNum.trim() + "");
        } catch (Exception e) {
        }
        showProgress(this);
        swipeAuthJSON = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, swipeAuthJSON);
        VolleyHelper.getInstance().addSSLTask(30000, swipeAuthJSON, new VolleyCallBack() {
            private String body = "";
            private String errorMsg = "";

            @Override
            public void onResponse_Body(int statusCode, String msg, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                body = jsonObject.toString();
                takeCardNum(body, errorMsg);
            }

            @Override
            public void onResponse_Error(String statusCode, String msg) {
                dismissProgress();
                errorMsg = msg;
                // Status -10 becomes a network-busy message; other errors keep the server text.
                if ("-10".equals(statusCode)) {
                    errorMsg = "网络繁忙，请稍候重试";
                }
                takeCardNum(body, errorMsg);
            }
        });
    }

    /**
     * Returns to the class the caller passed to startReadCardActivityTakeCardNum, carrying the
     * authentication body and error text. The + "" turns a null error message into the text null.
     */
    private void takeCardNum(String result, String errorMsg) {

        Intent intent = new Intent(this, requestReadCardBean.getaClass());

        intent.putExtra("cardAuthJsonStr", result + "");
        intent.putExtra("cardAuthError", errorMsg + "");
        startActivity(intent);

        RemoveActivity("ReadCardActivity");
    }


    /**
     * Parses the bank trade result carried by the bean. Balance goes to doQuery, and any failure
     * there stops the deal service. Consume opens the NFC order confirmation screen with the sign,
     * trade JSON and location, then this screen and the signature screen are removed.
     */
    private void deal(BusinessDealBean bean, String sign) throws JSONException {
        // 解析消费、余额银行返回的交易结果
        JSONObject tradeJson = new JSONObject(bean.getTradeJsonStr());
        if (bean.getPayWay() == BusinessDealBean.PAY_BALANCE) {
            //查询流程
            try {
                doQuery(tradeJson, sign);
            } catch (Exception e) {
                Log.e("doQuery--Exception", e.toString());
                if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100 || BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100S) {
                    BusinessDealK100Service.stopActionDeal(getApplicationContext());
                } else {
                    BusinessDealService.stopActionDeal(getApplicationContext());
                }
            }
            // Returning here keeps this screen open while the query runs; toResultActivity removes
            // it once the answer arrives.
            return;
            // 消费流程
        } else if (bean.getPayWay() == BusinessDealBean.PAY_CONSUME) {

            Intent intent = new Intent(getApplication(), OrderConfirmByNFCActivity.class);
            intent.putExtra("sign", sign);
            intent.putExtra("trade_json",
                    tradeJson.toString());
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);
            startActivity(intent);

        }

        RemoveActivity("ReadCardActivity");
        RemoveActivity("SignatureDealActivity");
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Balance session: money is fixed at 0 with a placeholder order id, the REMAIN flag and
     * inquiry set. The bean is serialised under the data key that onCreate requires.
     */
    public static void startReadCardActivityBalance(Context context, String latitude, String longitude) {
        Intent intent = new Intent(context, ReadCardActivity.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney("0");
        bean.setOrderId("0000000000");
        bean.setPayWay(BusinessDealBean.PAY_BALANCE);
        bean.setFlag(BusinessDealBean.REMAIN);
        bean.setInquire(true);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        Bundle extras = new Bundle();
        extras.putSerializable("data", bean);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Consume session: the bean's flag is always set to MICROMER_OWN, whatever flag value is
     * passed in.
     */
    public static void startReadCardActivityConsume(Context context, int flag, String money, String orderId, String rateId, String latitude, String longitude) {
        Intent intent = new Intent(context, ReadCardActivity.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney(money);
        bean.setOrderId(orderId);
        bean.setPayWay(BusinessDealBean.PAY_CONSUME);
        bean.setRateId(rateId);
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        bean.setInquire(false);
        bean.setFlag(BusinessDealBean.MICROMER_OWN);
        Bundle extras = new Bundle();
        extras.putSerializable("data", bean);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Card-number session: no order, rate or location is set. aClass is stored in the bean as the
     * screen that takeCardNum opens after authentication.
     */
    public static void startReadCardActivityTakeCardNum(Context context, Class<?> aClass) {
        Intent intent = new Intent(context, ReadCardActivity.class);
        RequestReadCardBean bean = new RequestReadCardBean();
        bean.setMoney("0");
        bean.setPayWay(BusinessDealBean.PAY_TAKE_CARD_NUM);
        bean.setInquire(true);
        Bundle extras = new Bundle();
        extras.putSerializable("data", bean);
        bean.setaClass(aClass);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
