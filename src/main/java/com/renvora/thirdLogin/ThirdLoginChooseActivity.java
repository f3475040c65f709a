/*
 * Lets the user pick another sign-in type, or an existing account, to link after a sign-in, and
 * then sends the link request. onCreate reads a BindAccountRequest and a BindResponse from the
 * intent and hides each option that the response does not list. A click posts ThirdPauseEvent and
 * then starts the inherited authorization for that type, or opens BindAccountActivity. When the
 * base class delivers the authorization through onReceiveThirdRespone, the FOURTH_* fields are
 * written into the shared request and bind() sends it. A BIND_RESULT of "3" saves the login and
 * opens the main screen.
 */
package com.renvora.thirdLogin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.BindResponse;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginChooseActivity extends BaseThirdLoginActivity {

    @BindView(R.id.tv_ali)
    LinearLayout tvAli;
    @BindView(R.id.tv_weixin)
    LinearLayout tvWeiXin;
    @BindView(R.id.tv_qq)
    LinearLayout tvQQ;
    @BindView(R.id.tv_weibo)
    LinearLayout tvWeibo;
    @BindView(R.id.tv_account)
    LinearLayout tvAccount;
    @BindView(com.moxie.client.R.id.title)
    TextView tv_title;
    /**
     * Each value is matched as a substring of the server's FOURTH_APP_TYPE string in onCreate, and
     * the match decides whether its option row stays visible.
     */
    private final String THIRD_TYPE_WEIXIN = "weixin";// 微信
    private final String THIRD_TYPE_ALIPAY = "alipay";// 支付宝
    private final String THIRD_TYPE_WEIBO = "weibo";//微博
    private final String THIRD_TYPE_QQ = "qq";//QQ
    /**
     * Carried in from the intent and forwarded unchanged to BindAccountActivity.
     * onReceiveThirdRespone fills its FOURTH_* fields before bind() serializes it.
     */
    BindAccountRequest request;
    BindResponse response;
    private final int REQUEST_CODE_BIND_ACCOUNT = 0x81;//关联账户



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_mode);
        tv_title.setText("账号关联");
        // Both extras are read under fixed keys, and response is used right away below, so the
        // starting intent must carry it.
        request = getIntent().getParcelableExtra("data");
        response = getIntent().getParcelableExtra("response");
        // Matching uses String.contains, so a value of "weixin,qq" hides the alipay and weibo rows
        // and keeps the other two.
        String supportThirdType = response.getFOURTH_APP_TYPE();//获取服务器端返回的支持的三方登录模式
        if (!supportThirdType.contains(THIRD_TYPE_WEIXIN)) {
            tvWeiXin.setVisibility(View.GONE);
        }
        if (!supportThirdType.contains(THIRD_TYPE_ALIPAY)) {
            tvAli.setVisibility(View.GONE);
        }
        if (!supportThirdType.contains(THIRD_TYPE_WEIBO)) {
            tvWeibo.setVisibility(View.GONE);
        }
        if (!supportThirdType.contains(THIRD_TYPE_QQ)) {
            tvQQ.setVisibility(View.GONE);
        }
        // The account row is made visible only when BIND_RESULT is "2" and none of the four types
        // appears. If even one type is supported, its visibility is left unchanged.
        if ("2".equals(response.getBIND_RESULT()) && !supportThirdType.contains(THIRD_TYPE_WEIXIN) && !supportThirdType.contains(THIRD_TYPE_ALIPAY) && !supportThirdType.contains(THIRD_TYPE_WEIBO) && !supportThirdType.contains(THIRD_TYPE_QQ)){
            tvAccount.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginChoosePause(LoginChoosePauseEvent sender) {
        Log.e("==loginChoosePause==", "ThirdLoginChooseActivity停止接收EventBus");
        // The check makes a repeated event harmless. After this the activity gets no further
        // events from the default bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick({R.id.tv_ali, R.id.tv_weixin, R.id.tv_qq, R.id.tv_weibo, R.id.tv_account})
    public void onViewClicked(View view) {
        // Posted before the switch, so every listed click, including the account row, notifies
        // subscribers first.
        EventBus.getDefault().post(new ThirdPauseEvent());
        switch (view.getId()) {
            case R.id.tv_ali:
                // Marks the tapped row as selected. loginAli and the other login calls are
                // inherited from BaseThirdLoginActivity.
                tvAli.setBackgroundResource(R.drawable.zhgl_button_selected2x);
                loginAli();
                break;
            case R.id.tv_weixin:
                tvWeiXin.setBackgroundResource(R.drawable.zhgl_button_selected2x);
                loginWechat();
                break;
            case R.id.tv_qq:
                tvQQ.setBackgroundResource(R.drawable.zhgl_button_selected2x);
                loginQQ();
                break;
            case R.id.tv_weibo:
                tvWeibo.setBackgroundResource(R.drawable.zhgl_button_selected2x);
                loginWeiBo();
                break;
            case R.id.tv_account:
                tvAccount.setBackgroundResource(R.drawable.zhgl_button_selected2x);
                Intent intent = new Intent(ThirdLoginChooseActivity.this, BindAccountActivity.class);
                // Only the request is passed on; this activity's response is not.
                intent.putExtra("data",request);
                startActivityForResult(intent,REQUEST_CODE_BIND_ACCOUNT);
                break;
        }
    }

    @Override
    public void onReceiveThirdRespone(ThirdLoginRequest thirdLoginEntity) {
        // The THIRD_* fields from the intent are kept and the new authorization is added as the
        // FOURTH_* fields, so the request carries both identities.
        request.setBIND_TYPE("3");//关联三方账号
        request.setFOURTH_APP_TYPE(thirdLoginEntity.getTHIRD_APP_TYPE());//三方登录模式
        request.setFOURTH_APP_ID(thirdLoginEntity.getTHIRD_APP_ID());//第三方开放ID
        request.setFOURTH_CODE(thirdLoginEntity.getCODE());//授权码
        bind();//关联三方
    }

    /**
     * 三方关联
     */
    private void bind() {
        // The payload combines every request field with the current longitude, latitude and city
        // from LocationUtil.
        JSONObject json = new JSONObject();
        try {
            json.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());// 三方登录模式
            json.put("THIRD_APP_ID", request.getTHIRD_APP_ID());// 第三方开发ID(AppID)
            json.put("THIRD_APP_ACCOUNT", request.getTHIRD_APP_ACCOUNT());// 三方授权的用户唯一标识
            json.put("BIND_TYPE", request.getBIND_TYPE());   //  关联模式
            json.put("CUSTOMER_ID", request.getCUSTOMER_ID()); //  刷呗用户ID
            json.put("FOURTH_APP_TYPE", request.getFOURTH_APP_TYPE());   //  第四方登录模式
            json.put("FOURTH_APP_ID", request.getFOURTH_APP_ID());//  第四方开发ID(AppID)
            json.put("FOURTH_CODE", request.getFOURTH_CODE());//  第四方授权码
            json.put("ACCESS_TOKEN", request.getACCESS_TOKEN());//  访问令牌
            json.put("PRODUCE", request.getPRODUCE()); //  终端产品
            json.put("LONGITUDE", LocationUtil.getLongtitude()); //  经度
            json.put("LATITUDE", LocationUtil.getLatitude()); //  纬度
            json.put("ADDRESS", LocationUtil.getCity()); //  地址
        } catch (JSONException e) {
            // A failed put is only logged. The request is still sent with the fields added so far.
            AppLogger.e(e.toString());
        }
        json = WebJsonHelper.webJson(1906, json);
        showProgress(this);
        // Both callbacks dismiss the progress dialog shown just above, so either outcome closes
        // it.
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String returncode, String errorinfo) {
                dismissProgress();
                toastShort(errorinfo);
            }

            @Override
            public void onResponse_Body(int ret, String err, JSONObject body) throws JSONException {
                dismissProgress();
                BindResponse loginInfo = GsonUtils.toBean(body.toString(), BindResponse.class);
                // A null parse result, or any BIND_RESULT other than "3", ends here with no
                // message, and the user stays on this screen.
                if (loginInfo != null && "3".equals(loginInfo.getBIND_RESULT())) {
                    showLoginSucc(loginInfo);
                }
            }
        });
    }


    /**
     * 登陆成功，保存信息 进入主界面
     */
    private void showLoginSucc(BindResponse loginInfo) {
        // The login info is stored first. The token, and the THIRD_APP_TYPE from the original
        // request rather than the new FOURTH_APP_TYPE, are then set on AccountManager's business
        // info.
        AccountManager.getInstance().setLoginInfo(loginInfo);
        AccountManager.getInstance().getBussinessInfo().setAccessToken(loginInfo.getACCESS_TOKEN());
        AccountManager.getInstance().getBussinessInfo().setThirdAppType(request.getTHIRD_APP_TYPE());

        Intent intent = new Intent(ThirdLoginChooseActivity.this, MainFragmentActivity.class);
        // The main screen is started before BaseActivity.RemoveAll and finish. The result is set
        // for any caller waiting on this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        BaseActivity.RemoveAll();
        setResult(RESULT_OK);
        finish();
    }
}
