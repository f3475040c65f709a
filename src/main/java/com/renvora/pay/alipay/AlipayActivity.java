/*
 * Runs one Alipay payment for the order id taken from YeeBaoPayActivity.getRes() in onCreate, and
 * every later step reads that same orderId. The chain runs in this order: requestOrderInfo gets
 * the signed string, pay hands it to the SDK on a worker thread, the result comes back on the UI
 * thread, and then notifyPaySuccess runs. Each outcome (request error, empty ORDER_INFO, SDK
 * failure, callback success or error) ends in showOrder, which finishes this screen, unless the
 * activity is already finishing when a failure dialog would be shown.
 */
package com.renvora.pay.alipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Pays the order handed over through YeeBaoPayActivity.setRes with Alipay: the server signs the
 * order (ALIPAY, the signed order string in ORDER_INFO), the Alipay SDK pays it, a success is
 * reported back (ALIPAY_CALLBACK), and the order detail is shown.
 */
public class AlipayActivity extends BaseActivity {

    /**
     * The only resultStatus from payV2 counted as paid; any other value, or a null result map,
     * goes to the failure dialog.
     */
    private static final String RESULT_SUCCESS = "9000";

    /**
     * Read once, when the activity object is constructed, and sent as USERMP in both the signing
     * request and the success callback.
     */
    private final String USERMP = AccountManager.getInstance().getCustomerId();
    /**
     * Set in onCreate before any request is made; orderParams and showOrder both rely on it being
     * non-empty.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_pay);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_alipay);
        CreateOrderRes res = YeeBaoPayActivity.getRes();
        // Without an order id nothing is requested: the screen shows a toast and closes.
        if (res == null || TextUtils.isEmpty(res.getORDERID())) {
            toastShort(getString(R.string.uibase_pay_no_order));
            finish();
            return;
        }
        orderId = res.getORDERID();
        requestOrderInfo();
    }

    /**
     * Builds the same USERMP/ORDER_ID pair for both ALIPAY and ALIPAY_CALLBACK, so the server sees
     * the same order in both requests.
     */
    private JSONObject orderParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            params.put("ORDER_ID", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void requestOrderInfo() {
        showProgress(this);
        // The progress shown just above is dismissed in both callbacks before anything else
        // happens.
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.ALIPAY, orderParams()), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                showFailure(errorMsg);
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                String orderInfo = body.optString("ORDER_INFO");
                // optString gives "" for a missing key, so an absent ORDER_INFO and an empty one
                // both count as a failure.
                if (TextUtils.isEmpty(orderInfo)) {
                    showFailure(getString(R.string.uibase_pay_failed));
                } else {
                    pay(orderInfo);
                }
            }
        });
    }

    /**
     * The SDK call blocks, so it runs off the main thread.
     */
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this worker thread until the user finishes in the SDK; true asks
                // the SDK to show its own loading view.
                Map<String, String> result = new PayTask(AlipayActivity.this).payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                // Dialogs, toasts and the next request must run on the main thread, so the status
                // is passed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (RESULT_SUCCESS.equals(status)) {
                            toastLong(getString(R.string.uibase_pay_success));
                            // The payment has already succeeded at this point, so the order is
                            // shown whether or not the server accepts the callback.
                            notifyPaySuccess();
                        } else {
                            showFailure(getString(R.string.uibase_pay_failed));
                        }
                    }
                });
            }
        }).start();
    }

    private void notifyPaySuccess() {
        showProgress(this);
        // An error reply and a body reply are handled alike, because the callback's answer does
        // not change what the user sees next.
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.ALIPAY_CALLBACK, orderParams()), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                showOrder();
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                showOrder();
            }
        });
    }

    private void showFailure(String message) {
        // No dialog is shown once the activity is finishing, so showOrder is not reached from this
        // path.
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
        // Any dismissal, by the OK button or otherwise, leads on to the order detail, so a failed
        // payment still ends there.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showOrder();
            }
        });
        dialog.show();
    }

    /**
     * Lets the order lists reload and shows this order, which carries its payment state.
     */
    private void showOrder() {
        // Sent before the detail screen opens; finish() then removes this screen so Back does not
        // return to it.
        sendBroadcast(new Intent("com.action.deviceorder.refresh"));
        Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
        intent.putExtra("ORDER_ID", orderId);
        startActivity(intent);
        finish();
    }
}
