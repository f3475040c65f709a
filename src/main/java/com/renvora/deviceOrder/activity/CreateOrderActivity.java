/*
 * Routes a purchase to the right order screen without showing a layout of its own. In onStart it
 * reads ad id, coupon id and goods id from the intent, rejects a goods id of "0", and sends either
 * ADENTER (USERMP, optional ADID, the intent's GOODSID) or USECOUPONS (USERMP, CUSGIFTID, GOODSID
 * from AccountManager). The parsed RequestOrder either triggers the unfinished-order dialog or
 * goes to gotoSelfOrder or gotoFriendOrder by BUYSTATUS. Those two methods pick
 * CreateOrderActivity1 or CreateOrderK100Activity by GOODSTYPE and pass the order and the mode
 * stored in `from`. Request errors, parse errors and navigation all end by finishing this
 * activity.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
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
public class CreateOrderActivity extends BaseActivity {
    private static final String TAG = CreateOrderActivity.class.getSimpleName();
    /**
     * Extra keys for the order and the mode value passed to whichever order screen gotoSelfOrder
     * or gotoFriendOrder opens.
     */
    public static final String KEY_ORDER = "order";
    public static final String KEY_FROM = "from";
    //广告接口中广告的参数名称
    public static final String PARAM_ADID = "adid";
    //优惠券接口中优惠券的参数名称
    public static final String PARAM_CUSGIFTID = "CUSGIFTID";
    //商品id
    public static final String PARAM_GOODSID = "goodsid";
    //参数标识，广告购机、优惠券购机、正常购机
    public static final int FROM_AD = 1;
    public static final int FROM_PRIVILEGE = 2;
    public static final int FROM_NORMAL = 3;
    //参数区分
    private int from;
    /**
     * Captured once when the instance is constructed and sent as USERMP in both request bodies.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set; the user sees only the progress indicator, dialogs and toasts while
        // the request runs.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        // Running in onStart means the routing request is sent again each time the activity
        // becomes visible.
        super.onStart();
        //获取传入的参数（广告id、或者优惠券id或者其他）
        final Intent intent = getIntent();
        if (intent != null) {
            int adid = intent.getIntExtra(PARAM_ADID, 0);
            String cusgiftid = intent.getStringExtra(PARAM_CUSGIFTID);
            // A missing goodsid extra gives null here, not "0", so it passes the check below.
            String goodsid =intent.getStringExtra(PARAM_GOODSID);
            // String concatenation logs a missing goods id as the text null instead of throwing.
            AppLogger.d("DEV_TAG",""+goodsid);
            // Putting the literal first keeps this safe for null; only the exact string "0" is
            // rejected, and the activity closes before any request is sent.
            if("0".equals(goodsid)){
                toastLong("没有商品id");
                finish();
                return;
            }

            // The ad id takes precedence: with adid 5 and a coupon id both present, only the ad
            // request is sent.
            if (adid > 0) {
                LogUtil.d(TAG, "广告购机");
                from = FROM_AD;
                adRequest(adid, goodsid);
                return;
            }
            if (!TextUtils.isEmpty(cusgiftid)) {
                LogUtil.d(TAG, "优惠券购机");
                from = FROM_PRIVILEGE;
                privilegeRequest(cusgiftid);
                return;
            }
            // Neither extra was usable, so a normal purchase reuses the ad request with 0, which
            // leaves ADID out.
            LogUtil.d(TAG, "正常购机");
            from = FROM_NORMAL;
            adRequest(0, goodsid);
        }else{
            // With no intent there is no request and no finish, so the empty activity stays open
            // after the toast.
            toastLong("intent为空");

        }
    }

    /**
     * 广告请求
     *
     * @param adid
     */
    private void adRequest(int adid, final String goodsid) {

        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            if (adid != 0)
                params.put("ADID", adid);
            // org.json's put removes the key when the value is null, so a missing goodsid extra
            // means the body carries no GOODSID at all.
            params.put("GOODSID", goodsid);
        } catch (JSONException e) {
            // The exception is only printed; the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.ADENTER, params);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errorMsg);
                CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity.this)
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
                        // Dismissing the error dialog in any way finishes the activity, since it
                        // has nothing else to show.
                        CreateOrderActivity.this.finish();
                    }
                });
                // The response may arrive after the activity has begun finishing; the dialog is
                // skipped then.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int resultCode, String returnMsg,
                                        JSONObject object) throws JSONException {
                try {
                    // dismissProgress sits inside the try, so the spinner is cleared before any
                    // parsing can fail.
                    dismissProgress();
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, object);
                    RequestOrder order = GsonUtils.toBean(object.toString(),
                            RequestOrder.class);
                    if (order != null) {
                        // Copies the intent's goods id onto the order so the next screen receives
                        // it; the coupon path has no such step and keeps whatever parsing
                        // produced.
                        order.setGOODSID(goodsid);
                        //是否存在未完成订单(1未完成，0或2没有未完成订单)
                        if (1 == order.getORDER_ISEXIST()) {
                            showNotPayDialog(order.getWAIT_PAY_ORDER_ID());
                            return;
                        }

                        // BUYSTATUS 1 is a self purchase and 2 a group purchase; any other value
                        // leaves the activity open with no layout and no message.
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
                    // Parse or navigation errors are logged, a message is shown and the activity finishes.
                    AppLogger.e(e.toString());
                    toastLong("数据异常");
                    finish();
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

            // The coupon request takes its goods id from AccountManager, so the intent's goodsid
            // checked in onStart is not what this body sends.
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
                CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity.this)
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
                        CreateOrderActivity.this.finish();
                    }
                });
                // Same guard as in adRequest: no dialog once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int resultCode, String returnMsg, JSONObject object) throws JSONException {
                try {
                    // Cleared first so the spinner is gone even if parsing throws.
                    dismissProgress();
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, object);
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
                    // As in adRequest, a parse or navigation failure shows a toast and closes the
                    // activity.
                    toastLong("数据异常");
                    finish();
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
        Intent it;
        // Only GOODSTYPE 1 opens CreateOrderActivity1 for a self purchase; every other value,
        // including 0 or a missing field, opens CreateOrderK100Activity.
        if (1 == order.getGOODSTYPE()) {
            it = new Intent(this, CreateOrderActivity1.class);
        } else {
            it = new Intent(this, CreateOrderK100Activity.class);
        }
        it.putExtra(KEY_ORDER, order);
        it.putExtra(KEY_FROM, from);
        startActivity(it);
        finish();
    }

    /**
     * 跳转拼购订单页
     *
     * @param order
     */
    private void gotoFriendOrder(RequestOrder order) {
        Intent it;
        // The rule differs from gotoSelfOrder: GOODSTYPE 2 or 3 opens CreateOrderK100Activity and
        // anything else opens CreateOrderActivity1. For example, GOODSTYPE 0 goes to K100 on a
        // self purchase but to CreateOrderActivity1 on a group purchase.
        if (2 == order.getGOODSTYPE() || 3 == order.getGOODSTYPE()) {
            it = new Intent(this, CreateOrderK100Activity.class);
        } else {
            it = new Intent(this, CreateOrderActivity1.class);
        }
        it.putExtra(KEY_ORDER, order);
        it.putExtra(KEY_FROM, from);
        startActivity(it);
        // Finishing removes this routing screen, so back from the order screen returns past it.
        finish();
    }

    /**
     * 存在未完成订单
     *
     * @param orderId
     */
    private void showNotPayDialog(final String orderId) {
        CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity.this)
                .setTitle("提示").setMessage("您有一个未完成的订单，请前往处理！")
                .setPositiveButton("立即处理",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent(CreateOrderActivity.this,
                                        ShowOrderInfoActivity1.class);
                                // The detail screen receives the pending order's id under the
                                // ORDER_ID key.
                                it.putExtra("ORDER_ID", orderId);
                                startActivity(it);
                                // This dismiss fires the listener below, so the activity finishes
                                // right after the detail screen starts.
                                dialog.dismiss();
                            }
                        }).create();

        // Any dismissal ends this activity, so it never stays open once an unfinished order has
        // been reported.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CreateOrderActivity.this.finish();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }
}
