package com.prisator.feishua.wxpay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the order handed over through YeeBaoPayActivity.setRes with WeChat Pay: the server creates
 * the WeChat prepay order (WXPAY, WeChat's own parameter names), and WeChat is asked to pay it.
 * WeChat's answer goes to WXPayEntryActivity, which reports it and closes this screen.
 */
public class WXPayActivity extends BaseActivity {

    private static final String APP_ID = "YOUR_WX_PAY_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_pay);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_wxpay);
        CreateOrderRes res = YeeBaoPayActivity.getRes();
        if (res == null || TextUtils.isEmpty(res.getORDERID())) {
            toastShort(getString(R.string.uibase_pay_no_order));
            finish();
            return;
        }
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.isWXAppInstalled()) {
            toastShort(getString(R.string.uibase_wx_not_installed));
            finish();
            return;
        }
        requestPrepay(res.getORDERID());
    }

    private void requestPrepay(String orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("ORDER_ID", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.WXPAY, params), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                showFailure(errorMsg);
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                PayReq req = new PayReq();
                req.appId = body.optString("appid", APP_ID);
                req.partnerId = body.optString("partnerid");
                req.prepayId = body.optString("prepayid");
                req.nonceStr = body.optString("noncestr");
                req.timeStamp = body.optString("timestamp");
                req.packageValue = body.optString("package");
                req.sign = body.optString("sign");
                api.registerApp(req.appId);
                if (!api.sendReq(req)) {
                    showFailure(getString(R.string.uibase_pay_failed));
                }
            }
        });
    }

    private void showFailure(String message) {
        if (isFinishing()) {
            return;
        }
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.uibase_tips)
                .setMessage(message)
                .setPositiveButton(R.string.uibase_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
