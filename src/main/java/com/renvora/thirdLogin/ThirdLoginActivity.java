/*
 * Login screen that holds every sign-in path behind a one-time privacy consent dialog and a
 * location check, then sends third-party authorization results to the server. A result arriving in
 * onReceiveThirdRespone goes to loginFromBackground, which first fetches AES keys through
 * getAesKeyAndLogin when either stored key is empty and then re-enters itself to call login. login
 * keeps the request in a field and posts it. On the reply it either opens the bind screen (bind
 * status "0") or stores the session and opens the main screen. The loginNN handlers switch the
 * server environment, clear the stored keys and fetch fresh ones without logging in.
 */
package com.renvora.thirdLogin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.OnClick;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.login.RegisterActivity;
import com.renvora.main.H5Activity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyForAesCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;
import com.renvora.thirdLogin.bean.ThirdLoginResponse;
import com.renvora.utils.AppUtils;
import com.renvora.utils.SpUtils;
import com.renvora.utils.ToastUtils;
import com.utils.JlpayRsaUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginActivity extends BaseThirdLoginActivity {

    /**
     * Set by login and read later by showLoginSucc and toBindIdCard, so those two only see valid
     * data after a login call.
     */
    private ThirdLoginRequest loginRequest;
    /**
     * Parsed reply from login; it stays null until a reply arrives, and also when GsonUtils.toBean
     * returns null.
     */
    private ThirdLoginResponse loginResponse;

    /**
     * Final fields with literal initializers are compile-time constants, which is what lets
     * onReceiveThirdRespone use them as switch labels.
     */
    private final String THIRD_TYPE_WEIXIN = "weixin";
    private final String THIRD_TYPE_ALIPAY = "alipay";
    private final String THIRD_TYPE_WEIBO = "weibo";
    private final String THIRD_TYPE_QQ = "qq";

    /**
     * Shows VolleyHelper.rootUrl after one of the loginNN handlers switches environment.
     */
    private TextView mShowRootUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login);
        init();

        mShowRootUrl = (TextView) findViewById(R.id.show_rooturl);
        findViewById(R.id.layout_change).setVisibility(View.GONE);

        // Location is requested on creation because every login and register click below is
        // refused until LocationUtil reports success.
        LocationUtil.getInstance().startLocation(this);
        // Shown at once on first launch; the boolean result is ignored here, whereas the click
        // handlers use it to stop.
        showPrivacyDialog();
    }

    private void init() {
    }


    @OnClick(R.id.im_wechat)
    public void loginWithWechat() {
        // showPrivacyDialog returns true when it had to display the dialog, so the click is
        // consumed until the user has confirmed.
        if (showPrivacyDialog()) {
            return;
        }
        // Without a successful location result the click is dropped here with no message from this
        // class.
        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        // Hands off to loginWechat inherited from the base class.
        loginWechat();
    }

    /**
     * Same privacy-then-location gate as loginWithWechat, ending in the inherited loginQQ.
     */
    @OnClick(R.id.im_qq)
    public void loginWithQQ() {
        if (showPrivacyDialog()) {
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        loginQQ();
    }

    /**
     * Same gate again, ending in the inherited loginAli.
     */
    @OnClick(R.id.im_ali)
    public void loginWithAli() {
        if (showPrivacyDialog()) {
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        loginAli();
    }

    /**
     * Same gate again, ending in the inherited loginWeiBo.
     */
    @OnClick(R.id.im_weibo)
    public void loginWithWeiBo() {
        if (showPrivacyDialog()) {
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        loginWeiBo();
    }

    @OnClick(R.id.btn_new_beginner)
    public void beginnerTutorial() {
        // The only entry point here with neither the privacy nor the location gate.
        H5Activity.newInstance(this, "新手教程", "https://b.eqxiu.com/s/vAujwoIX");
    }

    @OnClick(R.id.btn_register)
    public void register() {
        // Registration is gated exactly like the third-party logins.
        if (showPrivacyDialog()) {
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @OnClick(R.id.btn_login)
    public void loginWithAccount() {
        if (showPrivacyDialog()) {
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(ThirdLoginActivity.this)) {
            return;
        }
        startActivity(new Intent(this, LoginWithTitleActivity.class));
    }

    @OnClick(R.id.btn_login_with_pwd)
    public void loginWithPwd() {
        // Opens the same screen as loginWithAccount, with the same privacy and location checks.
        loginWithAccount();
    }

    /**
     * Unregisters this activity from the default EventBus, so none of its subscriber methods fire
     * after this event; the isRegistered check makes a repeated event do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void thirdPause(ThirdPauseEvent event) {
        Log.e("==thirdPause==", "第三方登录Activity停止接收EvevtBus");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Same effect as thirdPause: after this event the activity receives no more EventBus events,
     * and only the log text differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void thirdPauseLogin(ThirdPauseLoginEvent event) {
        Log.e("==thirdPause==", "屏蔽第三方登录，只允许第三方注册接收");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onReceiveThirdRespone(final ThirdLoginRequest request) {
        // Each of the four known types takes the same loginFromBackground path; any other type
        // value falls through with nothing done and no progress shown.
        switch (request.getTHIRD_APP_TYPE()) {
            case THIRD_TYPE_WEIXIN:
                loginFromBackground(request);
                break;
            case THIRD_TYPE_QQ:
                loginFromBackground(request);
                break;
            case THIRD_TYPE_WEIBO:
                loginFromBackground(request);
                break;
            case THIRD_TYPE_ALIPAY:
                loginFromBackground(request);
                break;
        }
    }

    /**
     * Shows progress, then either logs in directly or fetches keys first. Example: with an empty
     * app key, getAesKeyAndLogin(request, true) stores the fetched keys and calls back here; both
     * keys are now set, so this second pass calls login, having shown progress a second time.
     */
    public void loginFromBackground(ThirdLoginRequest loginRequest) {
        showProgress(this);
        if (TextUtils.isEmpty(AccountManager.getInstance().getAesAppKey()) ||
                TextUtils.isEmpty(AccountManager.getInstance().getAesSdkKey())) {//没有秘钥，重新获取连接
            getAesKeyAndLogin(loginRequest, true);
        } else {//有，直接登录
            login(loginRequest);
        }
    }

    /**
     * The device fields are RSA-encrypted with the production or test public key, wrapped with
     * app_id and sent by addAesKeyTask. With isLogin true the stored keys are followed by a new
     * loginFromBackground with bean; with false, as getAeskey passes along with a null bean, only
     * the progress is closed.
     */
    public void getAesKeyAndLogin(ThirdLoginRequest bean, final boolean isLogin) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_uuid", AppUtils.getUUID());
            obj.put("sdk_version", AESUtils.getInstance().getSDK_VERSION());
            obj.put("sdk_id", AESUtils.getInstance().getSDK_ID());
            obj.put("timestamp", DateUtil.dateToString(new Date()));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        String context;
        // The key choice follows VolleyHelper.isAppProVer(), not the root URL set by the loginNN
        // handlers.
        if (VolleyHelper.isAppProVer()) {//正式
            context = JlpayRsaUtils.encryptPub(obj.toString(), JlpayRsaUtils.KEY_PUB_PRO);
        } else {//测试
            context = JlpayRsaUtils.encryptPub(obj.toString(), JlpayRsaUtils.KEY_PUB_TEST);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", AESUtils.getInstance().getAPP_ID());
            object.put("context", context);
        } catch (JSONException e) {
        }

        // Copied into a final local so the anonymous callback can capture it.
        final ThirdLoginRequest loginRequest = bean;
        VolleyHelper.getInstance().addAesKeyTask(object, new VolleyForAesCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                // Both failure paths of the key fetch close the progress that the caller opened.
                dismissProgress();
                toastLong(msg);
            }

            @Override
            public void onResponse_Body(String appKey, String sdkKey) throws JSONException {
                // Keys are stored before loginFromBackground is re-entered, which is what makes
                // its empty-key test pass on the second pass.
                AccountManager.getInstance().setAesSdkKey(sdkKey);
                AccountManager.getInstance().setAesAppKey(appKey);
                if (isLogin) {
                    loginFromBackground(loginRequest);
                } else {
                    dismissProgress();
                }
            }
        });
    }

    private void login(ThirdLoginRequest loginRequest) {
        if (loginRequest == null) {
            ToastUtils.showToast(this, "请求数据不正确为空!");
            return;
        }
        // Kept for showLoginSucc and toBindIdCard, which read it from inside the response
        // callback.
        this.loginRequest = loginRequest;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("TYPE", loginRequest.getTYPE());
            requestJson.put("THIRD_APP_TYPE", loginRequest.getTHIRD_APP_TYPE());
            requestJson.put("THIRD_APP_ID", loginRequest.getTHIRD_APP_ID());
            requestJson.put("CODE", loginRequest.getCODE());
            requestJson.put("CUSTOMER_ID", loginRequest.getCUSTOMER_ID());
            requestJson.put("ACCESS_TOKEN", loginRequest.getACCESS_TOKEN());
            requestJson.put("PRODUCE", loginRequest.getPRODUCE());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // webJson wraps the seven fields with the numeric code 1905 before addSSLTask posts the
        // request.
        JSONObject postReq = WebJsonHelper.webJson(1905, requestJson);
        VolleyHelper.getInstance().addSSLTask(postReq, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                // If parsing yields null nothing further happens, leaving the user on this screen
                // with the progress already closed.
                loginResponse = GsonUtils.toBean(body.toString(), ThirdLoginResponse.class);
                if (loginResponse != null) {
                    // Only the exact string "0" means unbound; null or any other status is treated
                    // as a completed login.
                    if ("0".equals(loginResponse.getBIND_STATUS())) {
                        toBindIdCard();
                    } else {
                        showLoginSucc();
                    }
                }
            }
        });
    }

    /**
     * Token and app type go into the business info and the whole response into the login info
     * before MainFragmentActivity starts; then BaseActivity.RemoveAll() runs and this activity
     * finishes with RESULT_OK.
     */
    private void showLoginSucc() {
        AccountManager.getInstance().getBussinessInfo().setAccessToken(loginResponse.getACCESS_TOKEN());
        AccountManager.getInstance().getBussinessInfo().setThirdAppType(loginRequest.getTHIRD_APP_TYPE());
        AccountManager.getInstance().setLoginInfo(loginResponse);

        final Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        BaseActivity.RemoveAll();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the bind request from both sides: app type, app id and product come from the stored
     * request, and account and access token come from the reply; BIND_TYPE is fixed at "1".
     */
    private void toBindIdCard() {
        final Intent intent = new Intent(this, BindIdCardActivity.class);
        BindAccountRequest data = new BindAccountRequest();
        data.setTHIRD_APP_TYPE(loginRequest.getTHIRD_APP_TYPE());
        data.setTHIRD_APP_ID(loginRequest.getTHIRD_APP_ID());
        data.setTHIRD_APP_ACCOUNT(loginResponse.getTHIRD_APP_ACCOUNT());
        data.setBIND_TYPE("1");
        data.setACCESS_TOKEN(loginResponse.getACCESS_TOKEN());
        data.setPRODUCE(loginRequest.getPRODUCE());
        intent.putExtra("data", data);
        // The outcome returns through onActivityResult under REQUEST_CODE_LOGIN.
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * The only request code this activity checks, value 1.
     */
    private final int REQUEST_CODE_LOGIN = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // RESULT_OK from the bind screen closes this screen too; any other result leaves
                // the user here to try again.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 显示隐私政策
     */
    private boolean showPrivacyDialog() {
        // Returns false once the user has confirmed. Only the confirm button writes this flag, so
        // until then every gated click shows the dialog again and returns true.
        if (SpUtils.getPrefBoolean("HAS_SHOW_PROVACY", false)) {
            return false;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        final Dialog dialog = new Dialog(this, R.style.invitation_dialog);
        Window window = dialog.getWindow();
        // These params are edited now but only applied by setAttributes further down, just before
        // the dialog is shown.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // Makes parts of the privacy text clickable: position 0 opens the service agreement and
        // any other position opens the privacy policy, both in H5Activity.
        com.renvora.utils.TextUtils.getBuilder().click(getString(R.string.login_privacy), getResources().getColor(R.color.common_orange), new com.renvora.utils.TextUtils.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (position == 0) {
                    H5Activity.newInstance(ThirdLoginActivity.this, "用户服务协议", VolleyHelper.serviceProtolUrl2, false);
                } else {
                    H5Activity.newInstance(ThirdLoginActivity.this, "隐私政策", VolleyHelper.PRIVACY_URL, false);
                }
            }
        }, getString(R.string.login_privacy_1), getString(R.string.login_privacy_2)).clickInto(tvContent);
        Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        // Outside taps are ignored, so the two buttons decide; the back key is left enabled by
        // this code.
        dialog.setCanceledOnTouchOutside(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtils.setPrefBoolean("HAS_SHOW_PROVACY", true);
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving consent, so the next gated click shows the dialog again.
                dialog.dismiss();
            }
        });
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();
        return true;
    }

    /**
     * Environment switch: resets the base, H5 and loan URLs, shows the new root, clears both AES
     * keys and fetches new ones. Unlike the other four switches it leaves the ticket as it is.
     */
    public void login21(View view) {
        VolleyHelper.getInstance().setInitUrl(VolleyHelper.path_21, VolleyHelper.path_h5_test);
        VolleyHelper.getInstance().setInitLoanUrl(VolleyHelper.path_loan21);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        // With the keys cleared first, a failed fetch leaves them empty, so the next
        // loginFromBackground fetches again instead of using keys for the old environment.
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        getAeskey();

    }

    /**
     * Same steps as login21 but with the production H5 path, and the ticket is cleared as well.
     */
    public void login23(View view) {
        VolleyHelper.setInitUrl(VolleyHelper.path_23_en, VolleyHelper.path_h5_pro);
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan21);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setTicket("");
        getAeskey();
    }

    /**
     * Same steps as login23 with a different base path.
     */
    public void login163(View view) {
        VolleyHelper.setInitUrl(VolleyHelper.path_163_en, VolleyHelper.path_h5_pro);
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan21);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setTicket("");
        getAeskey();
    }

    /**
     * Uses path_loan1 for loans, as login1 does, where login21, login23 and login163 use
     * path_loan21.
     */
    public void login17(View view) {
        VolleyHelper.getInstance().setInitUrl(VolleyHelper.path_17_en, VolleyHelper.path_h5_pro);
        VolleyHelper.getInstance().setInitLoanUrl(VolleyHelper.path_loan1);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setTicket("");
        getAeskey();
    }

    public void login1(View view) {
        VolleyHelper.getInstance().setInitUrl(VolleyHelper.path_1_en, VolleyHelper.path_h5_pro);
        VolleyHelper.getInstance().setInitLoanUrl(VolleyHelper.path_loan1);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setTicket("");
        getAeskey();
    }

    /**
     * Fetches keys without logging in; the null request is never read because isLogin is false.
     */
    private void getAeskey() {
        showProgress(this);
        getAesKeyAndLogin(null, false);
    }

}
