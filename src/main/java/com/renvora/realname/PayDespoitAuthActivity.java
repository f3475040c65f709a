/*
 * Lets a user pay the authentication deposit by card. On start it fetches the deposit status and
 * amount, shows them, and disables the pay button once the deposit is paid. The first tap on pay
 * shows a guide dialog; confirming it, or any later tap, runs toPay, which checks location and the
 * Bluetooth reader. If the reader is offline, the Bluetooth service is started and a flag defers
 * ordering until the EventBus connection event arrives. Creating the order returns an order id and
 * amount, after which a card reader screen chosen by the POS serial prefix is opened and this
 * screen finishes.
 */
package com.renvora.realname;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseTitleActivity;
import com.renvora.bean.DepositInfo;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.k200LD.ReadCardActivityByK200LD;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.view.AuthStatusBar;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.Event;

/**
 * 认证页面 支付保证金 认证
 */
public class PayDespoitAuthActivity extends BaseTitleActivity {

    @BindView(R.id.btn_swipe_card_pay_deposit)
    Button btn_swipe_card_pay_deposit;

    @BindView(R.id.tv_deposit_info)
    TextView tv_deposit_info;

    @BindView(R.id.tv_money)
    TextView tv_money;

    @BindView(R.id.auth_status_bar)
    AuthStatusBar auth_status_bar;

    private int type_state = 1;

    /**
     * Set while payment waits on Bluetooth; the connection handler clears it, so one connection
     * creates at most one order.
     */
    boolean isNeedPayAfterBLeConnect = false;
    /**
     * 防止频繁点击
     */
    long mTime;
    /**
     * orderId and depositMoney are filled from the create-order response and handed to the card
     * reader screen.
     */
    String orderId;
    private String latitude = "";
    private String longitude = "";
    private String depositMoney = "";
    /**
     * Passed unchanged to the card reader screen as its rate id.
     */
    private String rateId = "-2000";

    /**
     * Becomes true once the guide dialog has been shown, whichever button closes it, so later taps
     * skip the dialog.
     */
    private boolean hasShowGuide;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_despoit;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.title_pay_deposit_to_auth);
    }

    @Override
    public void initView() {
        auth_status_bar = findViewById(R.id.auth_status_bar);
        if (null != auth_status_bar){
            auth_status_bar.setStatusStep(4);
        }
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so onEventMainThread receives reader
        // connection events while the screen exists.
        EventBus.getDefault().register(this);
        getMyDepositInfo();
    }

    @OnClick(R.id.btn_swipe_card_pay_deposit)
    public void swipeToPay() {
        // The first tap only shows the guide; its OK button calls toPay.
        if(hasShowGuide) {
            toPay();
        } else {
            showDepositGuideDialog();
        }
    }

    private void toPay () {
        isNeedPayAfterBLeConnect = false;
        boolean authPass = isAuthPass();
        if (!authPass) {
            Toast.makeText(PayDespoitAuthActivity.this, "人脸认证还未通过", Toast.LENGTH_LONG).show();
            return;
        }
        boolean locationSuccess = isLocationSuccess();
        if (!locationSuccess) {
            Toast.makeText(PayDespoitAuthActivity.this, "先要获取定位信息", Toast.LENGTH_LONG).show();
            return;
        }
        // With no connected reader, ordering waits for the BTConnected event instead of running
        // now.
        boolean online = BluetoothManageService.isOnline();
        if (!online) {
            isNeedPayAfterBLeConnect = true;
            startBluetoothWacthService();
        } else {
            creat_order(type_state + "");
        }
    }
    private boolean isLocationSuccess() {
        return LocationUtil.getInstance().isLocationSuccess(this);
    }

    private boolean isAuthPass() {
        //TODO 判断用户是否认证成功
        return true;
    }

    /**
     * Requests a new deposit order for the current customer and, when the response carries an
     * order id, moves on to card reading; the progress dialog is dismissed on both success and
     * error.
     */
    private void creat_order(String orderType) {

        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject jsonObject = WebJsonHelper.webJson(3107, json);
        String url = VolleyHelper.rootUrl_deposit;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, jsonObject,
                new VolleyCallBack() {
                    @Override
                    public void onResponse_Error(String code, String errorMsg) {
                        dismissProgress();
                        toastShort(errorMsg + "");
                    }

                    @Override
                    public void onResponse_Body(int status, String errorMsg, JSONObject jsonObject) throws JSONException {
                        dismissProgress();
                        orderId = jsonObject.optString("ORDERID");
                        depositMoney = jsonObject.optString("AMOUNT");
                        // Saved before the empty check, so an empty id also overwrites the stored
                        // deposit order id.
                        AccountManager.getInstance().bInfo.setDepositOrderId(orderId);
                        if (TextUtils.isEmpty(orderId)) {
                            toastShort("未找到订单号");
                            return;
                        }
                        intentToReadCard();
                    }
                });

    }

    /**
     * 跳转到刷卡页面
     */
    private void intentToReadCard() {
        //防止点击过于频繁。
        if (System.currentTimeMillis() - mTime < 2000) {
            // mTime is also set on this branch, so a call within 2000 ms of an earlier rejected
            // call is rejected too, and the window restarts.
            toastShort("操作过于频繁");
            mTime = System.currentTimeMillis();
            return;
        }
        mTime = System.currentTimeMillis();

        // Returns without finishing this screen when a ReadCardActivity is already open.
        if (BaseActivity.hasActivity(ReadCardActivity.class.getSimpleName()))
            return;

        // Coordinates are read once and kept; later calls reuse the saved values.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = LocationUtil.getLatitude();
            longitude = LocationUtil.getLongtitude();
        }

        // The reader screen is chosen by the POS serial prefix; any other prefix uses the default
        // ReadCardActivity.
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
            ReadCardActivityByK200G.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN,
                    depositMoney, orderId,
                    rateId, latitude, longitude);
        } else if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD")) {
            ReadCardActivityByK200LD.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN,
                    depositMoney, orderId,
                    rateId, latitude, longitude);
        } else {
            ReadCardActivity.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN,
                    depositMoney, orderId,
                    rateId, latitude, longitude);
        }

        // Closing here means backing out of the reader screen does not return to this page.
        finish();
    }


    private void startBluetoothWacthService() {
        // Without a saved POS serial, no service starts and the payment stays pending until the
        // next tap.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
            BluetoothManageService.startBluetoothManageService(this, AccountManager.getInstance().bInfo.getPOSSN());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only when a payment was deferred by toPay and the reader now reports online.
     */
    public void onEventMainThread(Event.BTConnected connected) {
        if (isNeedPayAfterBLeConnect) {
            if (BluetoothManageService.isOnline()) {
                isNeedPayAfterBLeConnect = false;
                toastShort("蓝牙连接成功");
                creat_order(type_state + "");
            }
        }
    }


    /**
     * Loads the deposit status and amount. Request errors are ignored, and the texts keep their
     * layout values.
     */
    private void getMyDepositInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject jsonObject = WebJsonHelper.webJson(3102, json);
        String url = VolleyHelper.rootUrl_deposit;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, jsonObject,
                new VolleyCallBack() {
                    @Override
                    public void onResponse_Error(String code, String errorMsg) {
                    }

                    @Override
                    public void onResponse_Body(int status, String errorMsg, JSONObject jsonObject) throws JSONException {
                        try {
                            DepositInfo depositInfo = new Gson().fromJson(jsonObject.toString(), DepositInfo.class);
                            AccountManager.getInstance().getBussinessInfo().setDepositInfo(depositInfo);

                            //已缴纳保证金则提示并禁用刷卡按钮
                            if (null != depositInfo && depositInfo.getSTATUS() == 1) {
                                toastShort(getString(R.string.already_deposit_done));
                                btn_swipe_card_pay_deposit.setEnabled(false);
                            }

                            // Any failure here, such as a RENT_AMOUNT that Double.valueOf cannot
                            // parse, is caught below and leaves the amount texts unchanged.
                            String amount = AmountUtil.getAmount(Double.valueOf(depositInfo.getRENT_AMOUNT()));
                            tv_money.setText(amount);
                            tv_deposit_info.setText(getString(R.string.pay_deposit_before_swipe_card, amount));
                        } catch (Exception e) {
                            AppLogger.e(e.toString());
                        }
                    }
                });
    }

    @OnClick(R.id.tv_deposit_rule)
    public void viewRuleDetail() {
        H5Activity.newInstance(this, "规则说明", VolleyHelper.URL_DEPOSIT_INFO2, false);
    }

    private void showDepositGuideDialog() {
        // No dialog is shown for a finishing activity, since its window is being torn down.
        if(isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vip_guide, null);
        final Dialog dialog = new Dialog(this, R.style.invitation_dialog);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        //保证金引导说明
        final TextView tvDes = view.findViewById(R.id.tv_des);
        tvDes.setText(getString(R.string.deposit_guide));

        final Button btnOk = view.findViewById(R.id.btn_ok);
        final Button btnCancel = view.findViewById(R.id.btn_cancel);

        dialog.setCanceledOnTouchOutside(false);

        // OK starts the payment checks before closing the dialog; Cancel only closes it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The width, height and gravity changes take effect only once the edited attributes are
        // set back on the window.
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();
        hasShowGuide = true;
    }

}
