/*
 * Runs Alipay account authorisation and reports the resulting auth code over EventBus. authV2
 * builds an auth info string, sends it as SIGN_DATA in request 1907, and takes the DATA field of
 * the reply as the string for the SDK's AuthTask. The SDK call runs on a new thread and hands its
 * result map to mHandler. mHandler posts a ThirdLoginEvent only when both the status and the
 * result code report success. A failure before the SDK step shows a toast; a failed SDK result is
 * only logged.
 */
package com.renvora.thirdLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.AuthResult;
import com.renvora.thirdLogin.bean.SignResponse;
import com.renvora.thirdLogin.util.OrderInfoUtil2_0;
import com.renvora.utils.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AliAuthUtils {

    /**
     * Used for the SDK task and the toasts, and kept for the life of this object.
     */
    private Activity activity;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;//支付

    /**
     * Holds the last parsed reply; only its DATA field is read.
     */
    private SignResponse signResponse;

    private final String THIRD_TYPE_ALIPAY = "alipay";//支付宝

    public AliAuthUtils(Activity activity){
        this.activity = activity;
    }

    /**
     * 支付宝账户授权业务
     */
    public void authV2() {

        // This locally built string goes to the server only as SIGN_DATA; the SDK later receives
        // the reply's DATA field, not this value.
        String authInfo = OrderInfoUtil2_0.buildOrderParam(OrderInfoUtil2_0.buildAuthInfoMap("YOUR_ALIPAY_PID", "YOUR_ALIPAY_APP_ID", "feishuaProComeBack",true));
        Log.e("ALiLoginActivity","=====authInfo====="+authInfo);

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("THIRD_APP_TYPE", THIRD_TYPE_ALIPAY);
            bodyJson.put("THIRD_APP_ID", "YOUR_ALIPAY_APP_ID");
            bodyJson.put("SIGN_DATA", authInfo);
        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }
        final JSONObject webJson = WebJsonHelper.webJson(1907, bodyJson);

        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject jsonObject) throws JSONException {
                // If the reply cannot be turned into a SignResponse, the flow ends silently with
                // no toast. An empty DATA shows the failure toast instead.
                signResponse = GsonUtils.toBean(jsonObject.toString(),SignResponse.class);
                if (signResponse == null) return;
                if (TextUtils.isEmpty(signResponse.getDATA())) {
                    Log.e("AliAuth","连接失败");
                    ToastUtils.showToast(activity,"支付宝获取验证信息失败！");
                    return;
                }
                    final String authInfo = signResponse.getDATA();
                    Log.e("AliAuth",String.format("连接成功：signResponse.getDATA():%s",signResponse.getDATA()));
                    // AuthTask.authV2 waits until the user finishes in the SDK, so it runs on its
                    // own thread and hands the result back in a Message.
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(activity);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(authInfo, true);
                            Log.e("AliAuth",String.format("result:%s",result.get("resultStatus")));
                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 在后台线程中执行授权
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
            }
            @Override
            public void onResponse_Error(String errorCode, String errorBody) {
                Log.e("AliAuth","连接失败");
                ToastUtils.showToast(activity,"支付宝获取验证信息失败！");
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e("AliAuth","授权成功");
                        // Only the auth code travels in the event. On any other status no event is
                        // posted, so subscribers hear nothing.
                        EventBus.getDefault().post(new ThirdLoginEvent(2, 0, authResult.getAuthCode()));

                    } else {
                        // 其他状态值则为授权失败
                        Log.e("AliAuth","授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
