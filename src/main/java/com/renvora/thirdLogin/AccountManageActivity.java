/*
 * Shows which third-party accounts are bound to the current customer, and binds or unbinds them.
 * onCreate calls queryBindThird, which stores the customer ID and sends request 1910. The whole
 * reply text is kept in thirdAppType, and updateView restyles the four buttons from it. A tap on a
 * row either opens the unbind confirmation, which leads to thirdUnbind and request 1908, or starts
 * the inherited login flow for that type. That flow's result comes back through
 * onReceiveThirdRespone, which sends request 1909. Each successful bind or unbind queries again,
 * so thirdAppType and the buttons follow the server.
 */
package com.renvora.thirdLogin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;
import com.renvora.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManageActivity extends BaseThirdLoginActivity {

    @BindView(com.moxie.client.R.id.title)
    TextView tv_title;
    @BindView(R.id.tv_weichat_bind)
    TextView tvWeichatBind;
    @BindView(R.id.tv_qq_bind)
    TextView tvQQBind;
    @BindView(R.id.tv_zhifubao_bind)
    TextView tvZhiFuBaoBind;
    @BindView(R.id.tv_weibo_bind)
    TextView tvWeiBoBind;

    /**
     * These type names are sent as THIRD_APP_TYPE and are also searched for in the query reply.
     * They are final fields set from literals, so they count as constants and can serve as the
     * case labels in thirdUnbind and thirdBind.
     */
    private final String THIRD_TYPE_WEIXIN = "weixin";//微信
    private final String THIRD_TYPE_ALIPAY = "alipay";//支付宝
    private final String THIRD_TYPE_WEIBO = "weibo";//微博
    private final String THIRD_TYPE_QQ = "qq";//QQ

    /**
     * Raw text of the last query reply. It starts empty, so before the first reply every button is
     * drawn as unbound and every tap starts a bind.
     */
    private String thirdAppType = "";

    /**
     * Set by queryBindThird and reused as USERMP in the bind and unbind bodies, so those bodies
     * depend on a query having run first; onCreate makes sure it does.
     */
    private String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        tv_title.setText("账号管理");
        // The first query fills customerId and thirdAppType; until its reply arrives, thirdAppType
        // stays empty.
        queryBindThird();
    }


    /**
     * 查询第三方账户绑定情况
     */
    public void queryBindThird() {
        JSONObject bodyJson = new JSONObject();
        customerId = AccountManager.getInstance().getCustomerId();
        try {
            bodyJson.put("USERMP", customerId);
            Log.e("===queryBindThird===",customerId);
        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }
        // The body carries only USERMP. The progress shown next is dismissed by either callback.
        final JSONObject webJson = WebJsonHelper.webJson(1910, bodyJson);
        showProgress(AccountManageActivity.this);
        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject jsonObject)
                    throws JSONException {
                dismissProgress();
                // The reply is kept as its JSON text, not parsed, because updateView and
                // onViewClicked only test it with contains. A type counts as bound when its name
                // appears anywhere in that text; for example, a reply whose text includes "qq"
                // marks the QQ row as bound.
                thirdAppType = jsonObject.toString();
                Log.e("===queryBindThird222===", thirdAppType);
                updateView(thirdAppType);
            }

            @Override
            public void onResponse_Error(String errorCode, String errorBody) {
                // On failure thirdAppType keeps its previous value, so the buttons go on showing
                // the last known state.
                dismissProgress();
                toastShort(errorBody);
            }
        });
    }

    //不同的状态改变 绑定文字和背景颜色
    public void updateView(String thirdAppType) {
        // Each of the four blocks is independent. A match gives the unbind text in orange on the
        // done background; no match gives the bind text in white on the plain background.
        if (thirdAppType.contains(THIRD_TYPE_WEIXIN)) {
            tvWeichatBind.setText(R.string.unbind_third);
            tvWeichatBind.setTextColor(getResources().getColor(R.color.common_orange));
            tvWeichatBind.setBackgroundResource(R.drawable.zhgl_button_orange_done2x);
        } else {
            tvWeichatBind.setText(R.string.bind_third);
            tvWeichatBind.setTextColor(getResources().getColor(R.color.white));
            tvWeichatBind.setBackgroundResource(R.drawable.zhgl_button_orange2x);
        }

        if (thirdAppType.contains(THIRD_TYPE_QQ)) {
            tvQQBind.setText(R.string.unbind_third);
            tvQQBind.setTextColor(getResources().getColor(R.color.common_orange));
            tvQQBind.setBackgroundResource(R.drawable.zhgl_button_orange_done2x);
        } else {
            tvQQBind.setText(R.string.bind_third);
            tvQQBind.setTextColor(getResources().getColor(R.color.white));
            tvQQBind.setBackgroundResource(R.drawable.zhgl_button_orange2x);
        }

        if (thirdAppType.contains(THIRD_TYPE_ALIPAY)) {
            tvZhiFuBaoBind.setText(R.string.unbind_third);
            tvZhiFuBaoBind.setTextColor(getResources().getColor(R.color.common_orange));
            tvZhiFuBaoBind.setBackgroundResource(R.drawable.zhgl_button_orange_done2x);
        } else {
            tvZhiFuBaoBind.setText(R.string.bind_third);
            tvZhiFuBaoBind.setTextColor(getResources().getColor(R.color.white));
            tvZhiFuBaoBind.setBackgroundResource(R.drawable.zhgl_button_orange2x);
        }
        if (thirdAppType.contains(THIRD_TYPE_WEIBO)) {
            tvWeiBoBind.setText(R.string.unbind_third);
            tvWeiBoBind.setTextColor(getResources().getColor(R.color.common_orange));
            tvWeiBoBind.setBackgroundResource(R.drawable.zhgl_button_orange_done2x);
        } else {
            tvWeiBoBind.setText(R.string.bind_third);
            tvWeiBoBind.setTextColor(getResources().getColor(R.color.white));
            tvWeiBoBind.setBackgroundResource(R.drawable.zhgl_button_orange2x);
        }
    }

    /**
     * 回调执行绑定操作
     *
     * @param request request
     */
    @Override
    public void onReceiveThirdRespone(ThirdLoginRequest request) {
        // customerId comes from the last queryBindThird; type, app ID and code are copied from the
        // request as given. A JSONException is only logged, so the request is still sent with
        // whatever fields were already put.
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("USERMP", customerId);
            bodyJson.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());
            bodyJson.put("THIRD_APP_ID", request.getTHIRD_APP_ID());
            bodyJson.put("CODE", request.getCODE());
        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }
        thirdBindRequest(bodyJson);
    }

    @OnClick({R.id.ll_weichat, R.id.ll_qq, R.id.ll_zhifubao, R.id.ll_weibo})
    public void onViewClicked(View view) {
        //关闭第三方回调界面
        EventBus.getDefault().post(new ThirdPauseEvent());
        EventBus.getDefault().post(new LoginChoosePauseEvent());

        // A type found in the last query text gets the unbind confirmation; any other type starts
        // a login that ends in onReceiveThirdRespone. An empty thirdAppType sends every tap to
        // thirdBind.
        switch (view.getId()) {
            case R.id.ll_weichat://微信
                if (thirdAppType.contains(THIRD_TYPE_WEIXIN))
                    showVerifyDialog(THIRD_TYPE_WEIXIN);
                else
                    thirdBind(THIRD_TYPE_WEIXIN);
                break;
            case R.id.ll_qq://QQ
                if (thirdAppType.contains(THIRD_TYPE_QQ))
                    showVerifyDialog(THIRD_TYPE_QQ);
                else
                    thirdBind(THIRD_TYPE_QQ);
                break;
            case R.id.ll_zhifubao://支付宝
                if (thirdAppType.contains(THIRD_TYPE_ALIPAY))
                    showVerifyDialog(THIRD_TYPE_ALIPAY);
                else
                    thirdBind(THIRD_TYPE_ALIPAY);
                break;
            case R.id.ll_weibo://微博
                if (thirdAppType.contains(THIRD_TYPE_WEIBO))
                    showVerifyDialog(THIRD_TYPE_WEIBO);
                else
                    thirdBind(THIRD_TYPE_WEIBO);
                break;
        }
    }


    /**
     * Nothing is sent until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    public void showVerifyDialog(final String thirdUnbindApp) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确认解绑？");
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("解绑",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        thirdUnbind(thirdUnbindApp);
                    }
                }).create().show();
    }

    /**
     * 执行解绑操作并更新页面显示
     */
    public void thirdUnbind(String thirdUnbindApp) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("USERMP", customerId);
        } catch (JSONException e1) {
            AppLogger.e(e1.toString());
        }

        // Each case adds the type and its app ID. A value matching none of the four leaves only
        // USERMP in the body, and the request is still sent.
        switch (thirdUnbindApp) {
            case THIRD_TYPE_WEIXIN:
                try {
                    bodyJson.put("THIRD_APP_TYPE", THIRD_TYPE_WEIXIN);
                    bodyJson.put("THIRD_APP_ID", getAppId(THIRD_TYPE_WEIXIN));
                } catch (JSONException e1) {
                    AppLogger.e(e1.toString());
                }
                break;
            case THIRD_TYPE_ALIPAY:
                try {
                    bodyJson.put("THIRD_APP_TYPE", THIRD_TYPE_ALIPAY);
                    bodyJson.put("THIRD_APP_ID", getAppId(THIRD_TYPE_ALIPAY));
                } catch (JSONException e1) {
                    AppLogger.e(e1.toString());
                }
                break;
            case THIRD_TYPE_WEIBO:
                try {
                    bodyJson.put("THIRD_APP_TYPE", THIRD_TYPE_WEIBO);
                    bodyJson.put("THIRD_APP_ID", getAppId(THIRD_TYPE_WEIBO));
                } catch (JSONException e1) {
                    AppLogger.e(e1.toString());
                }
                break;
            case THIRD_TYPE_QQ:
                try {
                    bodyJson.put("THIRD_APP_TYPE", THIRD_TYPE_QQ);
                    bodyJson.put("THIRD_APP_ID", getAppId(THIRD_TYPE_QQ));
                } catch (JSONException e1) {
                    AppLogger.e(e1.toString());
                }
                break;
            default:
                break;
        }
        // Request 1908 unbinds. A successful response is logged and the bindings are queried again.
        final JSONObject webJson = WebJsonHelper.webJson(1908, bodyJson);
        showProgress(AccountManageActivity.this);
        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject jsonObject)
                    throws JSONException {
                dismissProgress();
                Log.e("==thirdUnbind==",jsonObject.toString());
                queryBindThird();
            }

            @Override
            public void onResponse_Error(String errorCode, String errorBody) {
                dismissProgress();
                toastShort(errorBody);
            }
        });
        // This runs right after the request is queued, so it redraws from the old thirdAppType.
        // The new state only arrives when the success callback queries again.
        updateView(thirdAppType);
    }


    /**
     * 执行首次绑定操作
     */
    public void thirdBind(String thirdBindApp) {
        // Only starts the inherited login for the type; the server is not contacted here. An
        // unknown type does nothing.
        switch (thirdBindApp) {
            case THIRD_TYPE_WEIXIN:
                loginWechat();
                break;
            case THIRD_TYPE_ALIPAY:
                loginAli();
                break;
            case THIRD_TYPE_WEIBO:
                loginWeiBo();
                break;
            case THIRD_TYPE_QQ:
                loginQQ();
                break;
        }
    }

    /**
     * 绑定第三方到远程服务器
     */
    public void thirdBindRequest(JSONObject bodyJson) {
        // Request 1909 records the binding on the server. A successful response is logged and the
        // bindings are queried again.
        final JSONObject webJson = WebJsonHelper.webJson(1909, bodyJson);
        showProgress(AccountManageActivity.this);
        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject jsonObject)
                    throws JSONException {
                dismissProgress();
                Log.e("==thirdBindRequest==",jsonObject.toString());
                queryBindThird();
            }

            @Override
            public void onResponse_Error(String errorCode, String errorBody) {
                dismissProgress();
                toastShort(errorBody);
            }
        });
        // As in thirdUnbind, this redraws from the state held before this request; the re-query on
        // success brings the update.
        updateView(thirdAppType);
    }
}
