/*
 * Reads an ad id or a coupon id from the launching intent in onStart, chooses one of three
 * purchase modes and sends one request through VolleyHelper: ADENTER with USERMP and an optional
 * ADID, or USECOUPONS with USERMP, CUSGIFTID and GOODSID. Both response callbacks parse the body
 * into a RequestOrder. An unfinished order (ORDER_ISEXIST of 1) opens a dialog linking to
 * ShowOrderInfoActivity1. Otherwise a BUYSTATUS of 1 or 2 forwards the order and the mode stored
 * in `from` to CreateOrderActivity1 and finishes this screen. A request error shows the server
 * message in a dialog whose dismissal closes the activity.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择机器时，会判断请求广告机器，优惠券机器，还是其他
 * 请求返回后，跳转到对应的创建用户订单界面，并传递参数（广告id,、CUSGIFTID等等），进行区分
 */
public class ChooseMachineActivity extends BaseActivity {
    private static final String TAG = ChooseMachineActivity.class.getSimpleName();
    /**
     * Extra keys under which gotoSelfOrder and gotoFriendOrder pass the parsed RequestOrder and
     * the mode value (FROM_AD, FROM_PRIVILEGE or FROM_NORMAL) to the order screen.
     */
    public static final String KEY_ORDER = "order";
    public static final String KEY_FROM = "from";
    //广告接口中广告的参数名称
    public static final String PARAM_ADID = "adid";
    //优惠券接口中优惠券的参数名称
    public static final String PARAM_CUSGIFTID = "CUSGIFTID";
    //参数标识，广告购机、优惠券购机、正常购机
    public static final int FROM_AD = 1;
    public static final int FROM_PRIVILEGE = 2;
    public static final int FROM_NORMAL = 3;
    //参数区分
    private int from;
    //选择机器类型
    private ListView lv_machinetype;
    /**
     * Read once in the field initializer, so this instance sends the customer id as it was when
     * the activity was constructed; both request bodies put it under USERMP.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and findViews, because both look up views inside
        // it and would get null otherwise.
        setContentView(R.layout.deviceorder_machine_list);
        initTitle();
        findViews();
    }

    private void initTitle() {
        // The title view id comes from the com.moxie.client R class; it has to exist in
        // deviceorder_machine_list, or setText on the next line throws.
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("选择设备类型");
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back button through onBackPressed so it behaves like the system back
                // key.
                onBackPressed();
            }
        });
    }

    private void findViews() {
        //选择机器类型
        lv_machinetype = (ListView) findViewById(R.id.lv_machinetype);
    }

    @Override
    protected void onStart() {
        // Doing the mode check in onStart rather than onCreate means the request is sent again
        // each time the activity becomes visible, for example after returning from another screen.
        super.onStart();
        //获取传入的参数（广告id、或者优惠券id或者其他）
        final Intent intent = getIntent();
        if(intent != null){
            // A missing extra yields 0, and only a positive id counts as an ad purchase, so 0 or a
            // negative id falls through to the coupon check.
            int adid = intent.getIntExtra(PARAM_ADID, 0);
            String cusgiftid = intent.getStringExtra(PARAM_CUSGIFTID);
            // The ad id wins: if both adid 5 and a coupon id arrive, only adRequest(5) runs and
            // the coupon is ignored.
            if(adid > 0){
                LogUtil.d(TAG,"广告购机");
                from = FROM_AD;
                adRequest(adid);
                return;
            }
            if(!TextUtils.isEmpty(cusgiftid)){
                LogUtil.d(TAG, "优惠券购机");
                from = FROM_PRIVILEGE;
                privilegeRequest(cusgiftid);
                return;
            }
        }
        // Reached when the intent is null or carries neither usable extra; a normal purchase
        // reuses the ad request with 0, which leaves ADID out of the body.
        LogUtil.d(TAG,"正常购机");
        from = FROM_NORMAL;
        adRequest(0);
    }

    /**
     * 广告请求
     *
     * @param adid
     */
    private void adRequest(int adid) {

        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            // Omitting ADID for 0 is what tells the server a normal purchase apart from an ad
            // purchase.
            if (adid != 0)
                params.put("ADID", adid);
        } catch (JSONException e) {
            // The exception is only printed; the request still goes out with whatever fields were
            // put before the failure.
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.ADENTER,
                params);
        // Each callback below calls dismissProgress first, so the spinner is cleared on both the
        // error and the success path.
        showProgress(this);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseMachineActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // Any dismissal of the error dialog finishes the activity, so a failed request
                // always leaves this screen.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ChooseMachineActivity.this.finish();
                    }
                });
                // The response can arrive after the activity has started finishing; the dialog is
                // skipped then, because showing it would need a live window.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int resultCode, String returnMsg,
                                        JSONObject object) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, object);
                    // Gson maps the whole body onto RequestOrder; any exception here or in the
                    // navigation below is caught at the end and only logged, leaving the screen
                    // open with no dialog.
                    RequestOrder order = GsonUtils.toBean(object.toString(),
                            RequestOrder.class);
                    if (order != null) {
                        //是否存在未完成订单(1未完成，0或2没有未完成订单)
                        if (1 == order.getORDER_ISEXIST()) {
                            showNotPayDialog(order.getWAIT_PAY_ORDER_ID());
                            return;
                        }

                        // BUYSTATUS 1 is a self purchase and 2 a group purchase; any other value
                        // does nothing, leaving this empty screen open after the spinner is
                        // dismissed.
                        switch (order.getBUYSTATUS()) {
                            case 1:// 土豪可以购机
                                gotoSelfOrder(order);
                                break;
                            case 2:// 可以拼购
                                gotoFriendOrder(order);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 优惠券请求
     *
     * @param cusgiftid
     */
    private void privilegeRequest(String cusgiftid) {

        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            params.put("CUSGIFTID", cusgiftid);

            // The goods id comes from AccountManager, not from the intent.
            params.put("GOODSID", AccountManager.getInstance().getGoodsid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(
                CommandBean.USECOUPONS, params);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseMachineActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ChooseMachineActivity.this.finish();
                    }
                });
                // Same guard as in adRequest: no dialog once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int resultCode, String returnMsg, JSONObject object) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, object);
                    // Handles the coupon response exactly as the ad response: pending order first,
                    // then BUYSTATUS 1 or 2.
                    RequestOrder order = GsonUtils.toBean(object.toString(), RequestOrder.class);
                    if (order != null) {
                        //是否存在未完成订单(1未完成，0或2没有未完成订单)
                        if (1 == order.getORDER_ISEXIST()) {
                            showNotPayDialog(order.getWAIT_PAY_ORDER_ID());
                            return;
                        }

                        switch (order.getBUYSTATUS()) {
                            case 1:// 土豪可以购机
                                gotoSelfOrder(order);
                                break;
                            case 2:// 可以拼购
                                gotoFriendOrder(order);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 跳转自购订单页
     *
     * @param order
     */
    private void gotoSelfOrder(RequestOrder order) {
        // gotoSelfOrder and gotoFriendOrder build identical intents; the two purchase types differ
        // only in the data carried inside the order.
        Intent it = new Intent(this, CreateOrderActivity1.class);
        it.putExtra(KEY_ORDER, order);
        it.putExtra(KEY_FROM, from);
        startActivity(it);
        // Finishing here removes this screen from the back stack, so pressing back on the order
        // screen skips it.
        finish();
    }

    /**
     * 跳转拼购订单页
     *
     * @param order
     */
    private void gotoFriendOrder(RequestOrder order) {
        Intent it = new Intent(this, CreateOrderActivity1.class);
        it.putExtra(KEY_ORDER, order);
        it.putExtra(KEY_FROM, from);
        startActivity(it);
        finish();
    }

    /**
     * 存在未完成订单
     *
     * @param orderId
     */
    private void showNotPayDialog(final String orderId) {
        CustomDialog dialog = new CustomDialog.Builder(ChooseMachineActivity.this)
                .setTitle("提示").setMessage("您有一个未完成的订单，请前往处理！")
                .setPositiveButton("立即处理",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the pending order's detail screen with its id under the
                                // ORDER_ID key.
                                Intent it = new Intent(ChooseMachineActivity.this,
                                        ShowOrderInfoActivity1.class);
                                it.putExtra("ORDER_ID", orderId);
                                startActivity(it);
                                // This dismiss fires the listener below, which finishes this
                                // activity after the detail screen has been started.
                                dialog.dismiss();
                            }
                        }).create();

        // Every way of dismissing the dialog, not only the button, ends this activity, so it never
        // stays open once an unfinished order is reported.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChooseMachineActivity.this.finish();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }
}
