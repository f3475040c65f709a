/*
 * Runs the registration screen and a third-party login path from the same activity. For
 * registration, the phone field is checked once it reaches 11 characters, and a code request
 * starts a 60-second countdown on the code button. The form is validated in checkInfo, and the
 * password is sent AES-encrypted together with location fields; on success, a background login
 * runs with an MD5 digest of the password. For third-party login, onReceiveThirdRespone routes the
 * provider result through loginFromBackground, which first fetches AES keys with an RSA-encrypted
 * device record when they are missing. It then sends command 1905 and, depending on BIND_STATUS,
 * goes to the ID-card binding screen or the main screen. The countdown and the
 * loginRequest/loginResponse pair are the state shared across callbacks.
 */
package com.renvora.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.wxpay.MD5Util;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyForAesCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.BaseThirdLoginActivity;
import com.renvora.thirdLogin.BindIdCardActivity;
import com.renvora.thirdLogin.ThirdPauseEvent;
import com.renvora.thirdLogin.ThirdPauseLoginEvent;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;
import com.renvora.thirdLogin.bean.ThirdLoginResponse;
import com.renvora.utils.AppUtils;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.utils.ToastUtils;
import com.utils.JlpayRsaUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseThirdLoginActivity implements View.OnClickListener{
    private String TAG = RegisterActivity.class.getName();
    private EditText phoneET;

    private EditText verification_et;
    private Button verification_check_btn;
    private CheckBox fuwu_book_cb;
    private TextView phone_number_state_rb;
    private Button get_vertified_code_btn;
    private SafeEditText new_pwd_ed;
    private TextView user_service_tv;
    private TextView reg_voice;
    private CheckBox btn_switch_password;
    private TextView tv_protocol;

    private RelativeLayout rootView;//安全键盘的父布局
    private KeyboardUtil keyboardUtil;//安全键盘

    private Context mContext;


    /**
     * These four values are matched against THIRD_APP_TYPE in onReceiveThirdRespone; a type not
     * among them is ignored there.
     */
    private final String THIRD_TYPE_WEIXIN = "weixin"; // 微信
    private final String THIRD_TYPE_ALIPAY = "alipay"; // 支付宝
    private final String THIRD_TYPE_WEIBO = "weibo"; // 微博
    private final String THIRD_TYPE_QQ = "qq"; // qq

    /**
     * loginRequest is stored by login(ThirdLoginRequest) and loginResponse by its success
     * callback; showLoginSucc and toBindIdCard read both, so they only make sense after that
     * callback has run.
     */
    private ThirdLoginRequest loginRequest;
    private ThirdLoginResponse loginResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while the
        // password is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.verification);
        initView();
        init();
        mContext=this;
        // The countdown is created here, and getVerification calls start() on it without a null
        // check; 60000 ms total with 1000 ms ticks gives about one label update per second.
        time = new TimeCount(60000, 1000);
        mStackList.add(this);
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.register_new_feishua));

        phoneET = (EditText)findViewById(R.id.phone_num_et);
        verification_et = (EditText)findViewById(R.id.verification_et);
        verification_check_btn = (Button)findViewById(R.id.verification_check_btn);
        fuwu_book_cb = (CheckBox)findViewById(R.id.fuwu_book_cb);
        phone_number_state_rb = (TextView)findViewById(R.id.phone_number_state_rb);
        get_vertified_code_btn = (Button)findViewById(R.id.get_vertified_code_btn);
        new_pwd_ed = (SafeEditText)findViewById(R.id.new_pwd_ed);
        user_service_tv = (TextView)findViewById(R.id.reg_service_information);
        reg_voice=(TextView)findViewById(R.id.reg_voice);
        btn_switch_password = (CheckBox) findViewById(R.id.btn_switch_password);
        tv_protocol=(TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);

        findViewById(R.id.im_wechat).setOnClickListener(this);
        findViewById(R.id.im_qq).setOnClickListener(this);
        findViewById(R.id.im_ali).setOnClickListener(this);
        findViewById(R.id.im_weibo).setOnClickListener(this);

        rootView = findViewById(R.id.root_view); // 初始化跟布局
        //加载安全键盘
        initSafeKeyBoard();

    }
    //初始化安全键盘
    private void initSafeKeyBoard() {
        keyboardUtil = new KeyboardUtil(this, rootView, null);
        keyboardUtil.setOtherEdittext(phoneET, verification_et);
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());
        // Touching the password field opens the secure keyboard; the 20-character cap here plus
        // the 8-character minimum in checkInfo means only lengths 8 to 20 can pass, subject also
        // to Util.isLoginPwd.
        new_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
        new_pwd_ed.setMaxLength(20);
    }

    // 发送验证码 监听手机号 输入长度为11位时，判断号码是否附和条件
    private void init() {
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Only a full 11-character entry is validated; any other length hides the status
                // line and disables the code button. For example, typing the 11th digit runs
                // checkPhoneNumberIsAble, and deleting one digit disables the button again.
                if (editable.toString().length() == 11) {
                    checkPhoneNumberIsAble();
                } else {
                    phone_number_state_rb.setVisibility(View.GONE);
                    get_vertified_code_btn.setEnabled(false);
                }
            }
        });

        // 服务协议按钮监听 默认为同意
        fuwu_book_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The submit button follows the agreement box; checkInfo checks the box again on
                // submit.
                if (b) {
                    verification_check_btn.setEnabled(true);
                } else {
                    verification_check_btn.setEnabled(false);
                }
            }
        });
        // This is set after the listener is attached, so a change to checked runs the listener and
        // enables the submit button.
        fuwu_book_cb.setChecked(true);


        // 注册监听
        get_vertified_code_btn.setOnClickListener(this);
        verification_check_btn.setOnClickListener(this);
        user_service_tv.setOnClickListener(this);
        reg_voice.setOnClickListener(this);
        // 查看密码
        btn_switch_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                   new_pwd_ed.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                  new_pwd_ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation changes, this puts the cursor back at the end of the
                // text.
                new_pwd_ed.setSelection(new_pwd_ed.getText().length());
            }
        });
    }


    /**
     * For an empty number or one rejected by Util.isPhone, this shows the matching error text and
     * disables the code button. On a pass it only enables the button, because the watcher already
     * hid the status line while fewer than 11 characters were entered.
     */
    private void checkPhoneNumberIsAble() {
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            phone_number_state_rb.setVisibility(View.VISIBLE);
            phone_number_state_rb.setText(getResources().getString(R.string.information_phonenumber_not_be_null));
            get_vertified_code_btn.setEnabled(false);
            phone_number_state_rb.setVisibility(View.VISIBLE);
            return;
        } else if (!Util.isPhone(phoneET.getText().toString())) {
            phone_number_state_rb.setVisibility(View.VISIBLE);
            phone_number_state_rb.setText(getResources().getString(R.string.informatoin_is_not_right));
            get_vertified_code_btn.setEnabled(false);
            phone_number_state_rb.setVisibility(View.VISIBLE);
            return;
        } else {
            get_vertified_code_btn.setEnabled(true);
        }

    }


    /**
     * 注册校验
     */
    public boolean checkInfo() {
        // Checks run in this order, and the first failure toasts its message and returns false:
        // phone format, empty phone, empty code, agreement, empty password, Util.isLoginPwd, then
        // length. For example, a 6-character password that Util.isLoginPwd accepts still fails at
        // the length check, with the same password-type message.
        if (!Util.isPhone(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
            return false;
        }
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
            return false;
        }
        // 手机验证码
        if (TextUtils.isEmpty(verification_et.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
            return false;
        }
        if (!fuwu_book_cb.isChecked()) {
            toastLong(getResources().getString(R.string.agree_service));
            return false;
        }
        if (TextUtils.isEmpty(new_pwd_ed.getValue())) {
            toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
            return false;
        }
        if (!Util.isLoginPwd(new_pwd_ed.getValue())) {
            toastLong(getResources().getString(R.string.information_new_pwd_type));
            return false;
        }
        if (new_pwd_ed.getValue().length() < 8) {
            toastLong(getResources().getString(R.string.information_new_pwd_type));
            return false;
        }

        return true;
    }




    /**
     * 注册提交
     */
    private void reg() {
        // Nothing is built or sent unless checkInfo passes.
        if (checkInfo()) {
            // The password is used in two forms. The MD5Util digest is kept for the login that
            // follows registration. The bytes AES-encrypted with the account's app key are turned
            // into a string by Util.byteToBaseString and sent as USERPWD.
            final String md5Pwd = MD5Util.MD5Encode(new_pwd_ed.getValue(), "utf-8");
            byte[] aseString = AESUtils.encrypt(AccountManager.getInstance().getAesAppKey().getBytes(), new_pwd_ed.getValue().getBytes());
            JSONObject params = new JSONObject();
            // A JSONException is only logged; the request still goes out with whatever fields were
            // put before it.
            try {
                params.put("USERMP", phoneET.getText().toString());
                params.put("USERPWD", Util.byteToBaseString(aseString));
                params.put("CAPTCHA", verification_et.getText().toString());
                params.put("PRODUCE", "LSP");
                // Location values are read from LocationUtil at the moment of submitting.
                params.put("LONGITUDE", LocationUtil.getLongtitude());
                params.put("LATITUDE", LocationUtil.getLatitude());
                params.put("ADDRESS", LocationUtil.getAddress());
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }

            JSONObject json = WebJsonHelper.webJson(CommandBean.USER_REGISTER, params);
            // The progress dialog is shown before queueing and is dismissed in both callbacks.
            showProgress(this);
            VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String errcode, String errmsg) {
                    dismissProgress();
                    toastLong(errmsg);
                }
                @Override
                public void onResponse_Body(int state, String msg, JSONObject body) throws JSONException {
                    dismissProgress();
                    // On success, the server's MESSAGE is toasted and login starts at once with
                    // the phone number and the digest.
                    toastLong((String) body.opt("MESSAGE"));
                    login(md5Pwd);
                }
            });

        }
    }
    private void login(String pwd){
        // The background login goes through BaseApp with this activity as context; the two true
        // flags are passed through unchanged.
        BaseApp.loginFromBackground(phoneET.getText().toString(), pwd, mContext, true, true);
    }

    /**
     * 进入主界面
     */
    private void toMainFragment(JSONObject appVersionObj) {
        Intent intent = new Intent(RegisterActivity.this, MainFragmentActivity.class);
        // APPISUPDATE is added only for a non-null object with non-empty text, while
        // isFromRegister is set in every case; RemoveAll runs after the main screen is started.
        if (appVersionObj != null && !TextUtils.isEmpty(appVersionObj.toString())) {
            intent.putExtra("APPISUPDATE", appVersionObj.toString());
        }
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        RemoveAll();
    }


    private void toLoginActivity() {
        AppUtils.gotoLogin();
    }


    /**
     * 获取验证码
     */
    public void getVerification() {

        // These are the same phone checks as the watcher's, repeated because a click reaches this
        // method directly; here they toast instead of updating the status line.
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
            return;
        }

        if (!Util.isPhone(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", phoneET.getText().toString());
            params.put("IDENTTYPE", "1");// 注册
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject json = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errcode, String errmsg) {
                dismissProgress();
                // The error path cancels the countdown started below and restores the button label
                // so the user can retry at once; errmsg is not shown on this path.
                if (time != null) {
                    time.cancel();
                }
                get_vertified_code_btn.setEnabled(true);
                get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            }
            @Override
            public void onResponse_Body(int s, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                // Success only toasts, and the countdown keeps running.
                toastLong(getResources().getString(R.string.verticode_sended));
            }
        });

        // The countdown starts right after the request is queued, not in the success callback, so
        // the button locks immediately and the error callback unlocks it.
        time.start();
    }


    @Override
    public void onClick(View v) {
        // A ThirdPauseLoginEvent is posted before every click is handled, whichever view it came
        // from.
        EventBus.getDefault().post(new ThirdPauseLoginEvent());
        switch (v.getId()) {
            case R.id.reg_voice:
                // The voice-code request checks format before emptiness, the reverse of
                // getVerification's order.
                if (!Util.isPhone(phoneET.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_is_not_right));
                    return;
                }
                if (TextUtils.isEmpty(phoneET.getText().toString())) {
                    toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
                    return;
                }
                MessageVertifyCodeUtil.getVoiceVerificationByPhone(phoneET.getText().toString(), this);
                break;
            case R.id.verification_check_btn:
                reg();
                break;
            case R.id.get_vertified_code_btn:
                //发送验证码
                getVerification();
                break;
            case R.id.tv_protocol:
                // Opens the user service agreement page at VolleyHelper.serviceProtolUrl2, with
                // false passed through unchanged.
                H5Activity.newInstance(this, "用户服务协议", VolleyHelper.serviceProtolUrl2, false);
                break;
            case R.id.im_wechat:
                // Each provider icon starts its own inherited login call.
                loginWechat();
                break;
            case R.id.im_qq:
                loginQQ();
                break;
            case R.id.im_ali:
                loginAli();
                break;
            case R.id.im_weibo:
                loginWeiBo();
                break;
            default:
                break;
        }
    }

    /**
     * The timer is shared by getVerification, its error callback and onDestroy; onDestroy sets it
     * to null.
     */
    private TimeCount time;

    /**
     * Drives the code button: during ticks it stays disabled and shows the seconds left, and at
     * the end it is re-enabled with the normal label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            Log.d(TAG, "onFinish ");
            get_vertified_code_btn.setEnabled(true);
            get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            get_vertified_code_btn.setEnabled(false);
            // Integer division truncates, so 45600 ms left shows "45秒".
            get_vertified_code_btn.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the button after destroy, and the null makes the
        // error callback's check skip cancel.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }


    /**
     * The body is empty, so keyboard state changes trigger no action.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {
        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }
    }

    /**
     * The body is empty, so finishing input on the secure keyboard triggers no action.
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {
        @Override
        public void inputHasOver(int onclickType, EditText editText) {
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void thirdPause(ThirdPauseEvent pauseEvent) {
        Log.e("==thirdPause==", "第三方登录Activity停止接收EvevtBus");
        // The isRegistered check keeps a repeated pause event from unregistering a second time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onReceiveThirdRespone(ThirdLoginRequest requestBean) {
        // All four known types take the same path; any other type does nothing, and no progress
        // dialog is shown for it.
        switch (requestBean.getTHIRD_APP_TYPE()) {
            case THIRD_TYPE_WEIXIN:
                loginFromBackground(requestBean);
                break;
            case THIRD_TYPE_QQ:
                loginFromBackground(requestBean);
                break;
            case THIRD_TYPE_ALIPAY:
                loginFromBackground(requestBean);
                break;
            case THIRD_TYPE_WEIBO:
                loginFromBackground(requestBean);
                break;
        }
    }


    public void loginFromBackground(final ThirdLoginRequest requestBean) {
        showProgress(this);
        // Both AES keys must be non-empty to log in directly; otherwise they are fetched first,
        // and that fetch calls back into this method, which takes the direct branch once the
        // stored keys are non-empty. showProgress runs again on that second pass.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAesAppKey()) && !TextUtils.isEmpty(AccountManager.getInstance().getAesSdkKey())) {
            login(requestBean);
        } else {
            getAesKeyAndLogin(requestBean);
        }
    }

    public void getAesKeyAndLogin(final ThirdLoginRequest bean) {
        // The device record holds the UUID, SDK version, SDK id and a timestamp; it is serialized
        // and then RSA-encrypted below.
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("device_uuid", AppUtils.getUUID());
            deviceJson.put("sdk_version", AESUtils.getInstance().getSDK_VERSION());
            deviceJson.put("sdk_id", AESUtils.getInstance().getSDK_ID());
            deviceJson.put("timestamp", DateUtil.dateToString(new Date()));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        String context = null;
        // VolleyHelper.isAppProVer picks the production public key; otherwise the test key is
        // used.
        if (VolleyHelper.isAppProVer()) {
            context = JlpayRsaUtils.encryptPub(deviceJson.toString(), JlpayRsaUtils.KEY_PUB_PRO);
        } else {
            context = JlpayRsaUtils.encryptPub(deviceJson.toString(), JlpayRsaUtils.KEY_PUB_TEST);
        }
        // The request carries the app id in clear, next to the encrypted device record.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("app_id", AESUtils.getInstance().getAPP_ID());
            jsonData.put("context", context);
        } catch (JSONException e) {
        }
        VolleyHelper.getInstance().addAesKeyTask(jsonData, new VolleyForAesCallBack() {
            @Override
            public void onResponse_Error(String errcode, String errmsg) {
                dismissProgress();
                toastLong(errmsg);
            }
            @Override
            public void onResponse_Body(String appKey, String sdkKey) throws JSONException {
                // Both keys are stored in AccountManager before retrying, so the retry and later
                // calls find them.
                AccountManager.getInstance().setAesSdkKey(sdkKey);
                AccountManager.getInstance().setAesAppKey(appKey);
                loginFromBackground(bean);
            }
        });
    }
    private void login(final ThirdLoginRequest requestBean) {
        // A null request toasts and returns before anything is stored or sent.
        if (requestBean == null) {
            ToastUtils.showToast(this, "请求数据不正确为空!");
            return;
        }

        // The request is stored before sending so both result paths can read the provider type, id
        // and product.
        loginRequest = requestBean;
        JSONObject params = new JSONObject();
        try {
            params.put("TYPE", requestBean.getTYPE());
            params.put("THIRD_APP_TYPE", requestBean.getTHIRD_APP_TYPE());
            params.put("THIRD_APP_ID", requestBean.getTHIRD_APP_ID());
            params.put("CODE", requestBean.getCODE());
            params.put("CUSTOMER_ID", requestBean.getCUSTOMER_ID());
            params.put("ACCESS_TOKEN", requestBean.getACCESS_TOKEN());
            params.put("PRODUCE", requestBean.getPRODUCE());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // 添加请求
        JSONObject json = WebJsonHelper.webJson(1905, params);
        // Command 1905 carries the provider's type, app id, code, customer id, token and product
        // over addSSLTask.
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errcode, String errmsg) {
                dismissProgress();
                toastShort(errmsg);
            }
            @Override
            public void onResponse_Body(int state, String msg, JSONObject body)
                    throws JSONException {
                dismissProgress();
                // GsonUtils parses the body; a null result leaves the screen as it is once the
                // progress dialog closes.
                loginResponse = GsonUtils.toBean(body.toString(), ThirdLoginResponse.class);
                if (loginResponse != null) {
                    // BIND_STATUS "0" sends the user to bind an ID card; any other value,
                    // including null, counts as a completed login.
                    if ("0".equals(loginResponse.getBIND_STATUS())) {
                        toBindIdCard();
                    } else {
                        showLoginSucc();
                    }
                }

            }
        });

    }

    private void showLoginSucc() {
        // Token and provider type are set on the business info before setLoginInfo stores the
        // whole response.
        AccountManager.getInstance().getBussinessInfo().setAccessToken(loginResponse.getACCESS_TOKEN());
        AccountManager.getInstance().getBussinessInfo().setThirdAppType(loginRequest.getTHIRD_APP_TYPE());
        // 保存登产信息
        AccountManager.getInstance().setLoginInfo(loginResponse);
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // The main screen starts in a new task; then RemoveAll runs, RESULT_OK is set for the
        // caller, and this activity finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        RemoveAll();
        setResult(RESULT_OK);
        finish();
    }

    private void toBindIdCard() {
        Intent intent = new Intent(this, BindIdCardActivity.class);
        // The bind request combines fields from the stored request (type, id, product) and the
        // response (account, token); BIND_TYPE "1" is passed through unchanged.
        BindAccountRequest account = new BindAccountRequest();
        account.setTHIRD_APP_TYPE(loginRequest.getTHIRD_APP_TYPE());
        account.setTHIRD_APP_ID(loginRequest.getTHIRD_APP_ID());
        account.setTHIRD_APP_ACCOUNT(loginResponse.getTHIRD_APP_ACCOUNT());
        account.setBIND_TYPE("1");
        account.setACCESS_TOKEN(loginResponse.getACCESS_TOKEN());
        account.setPRODUCE(loginRequest.getPRODUCE());
        intent.putExtra("data", account);
        // The binding screen is started for a result so onActivityResult can close this screen
        // when binding returns RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * The value 2 marks the binding screen's result; request code 1 is handled separately in
     * onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN = 2;// 登录

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Only RESULT_OK closes this activity; any other result keeps it open.
                if (resultCode == RESULT_OK) {
                    RegisterActivity.this.finish();
                }
                break;
            // Request code 1 goes to the main screen with no update data, whatever the result
            // code.
            case 1:
                toMainFragment(null);
                break;
        }
    }

}
