/*
 * Changes the login password in two steps, each shown as its own panel. Step one requests a
 * verification code for the account's user name (by text or voice) and checks it with the server.
 * A non-empty token in the reply hides first_step, shows update_pwd and clears FirstStep. Step two
 * validates the new password, sends its Util.MD5_BASE64 hash together with that token, and on
 * success stores the password locally, calls RemoveAll() and opens LoginActivity in a new task.
 * FirstStep tells the back button which panel is showing, and TimeCount blocks repeat code
 * requests for 60 seconds.
 */
package com.renvora.information.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新登录密码
 */
public class ResetLoginPwd2Activity extends BaseActivity implements
        View.OnClickListener {
    private TextView title, step1_tv1, step1_tv2;
    private EditText new_pwd_ed, setp1_verticode_ed;
    private Button step1_next,setp1_get_vertified_code_btn,sure;
    /**
     * Countdown for the get-code button. It is created at the end of onCreate, and getVerification
     * and onDestroy both rely on it being non-null.
     */
    private TimeCount time;
    private RelativeLayout first_step, update_pwd;
    /**
     * True while the code-entry panel is showing. It is cleared only when the code check returns a
     * non-empty token, and set again by the back button or onDestroy.
     */
    private boolean FirstStep = true;
    /**
     * Token from a successful code check, passed to the password-update request. It is null until
     * step one succeeds, and the sure button sits on the step-two panel.
     */
    private String tokenID;
    private ImageView back_btn;
    private TextView var_voice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_update_login_pwd2_activity);
        findView();
        init();
        // 初始化计时按钮
        time = new TimeCount(60000, 1000);

    }

    private void findView() {

        setp1_verticode_ed= (EditText) findViewById(R.id.setp1_verticode_ed);
        setp1_verticode_ed.setFocusable(true);  //设置输入框可聚集
        setp1_verticode_ed.setFocusableInTouchMode(true);     //设置触摸聚焦
        // Focus goes to the code field so it is ready for input as soon as the screen opens.
        setp1_verticode_ed.requestFocus();
        title = (TextView) findViewById(com.moxie.client.R.id.title);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        step1_tv1= (TextView) findViewById(R.id.step1_tv1);
        step1_tv2= (TextView) findViewById(R.id.step1_tv2);
        var_voice= (TextView) findViewById(R.id.var_voice);
        setp1_get_vertified_code_btn= (Button) findViewById(R.id.setp1_get_vertified_code_btn);
        step1_next= (Button) findViewById(R.id.step1_next);
        update_pwd= (RelativeLayout) findViewById(R.id.update_pwd);
        first_step= (RelativeLayout) findViewById(R.id.first_step);
        new_pwd_ed = (EditText) findViewById(R.id.new_pwd_ed);
        sure = (Button) findViewById(R.id.sure);
    }

    /**
     * 初始化title显示内容
     */
    private void initTitle() {
        // The label comes from the "TITLE" extra that the menu screen puts on its intent.
        String title_str = this.getIntent().getStringExtra("TITLE");
        title.setText(title_str);
    }

    private void init() {
        step1_tv1.setText(R.string.check_code_send_to_phone);
        // Shows the user name with some characters replaced by '*' via Util.replaceCharInString.
        step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(),3,4,'*'));
        initTitle();
        back_btn.setOnClickListener(this);
        setp1_get_vertified_code_btn.setOnClickListener(this);
        step1_next.setOnClickListener(this);
        sure.setOnClickListener(this);
        var_voice.setOnClickListener(this);
        setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME done action and a hardware Enter. event is null for plain
                // IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
                        toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                    } else {
                        checkIdentcode();
                    }
                    // Returning true consumes the action even when the field is empty, so only the
                    // toast appears and no other done behaviour runs.
                    return true;
                }
                return false;
            }
        });
    }

    // 检测验证码
    private void checkIdentcode() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getUserName());
            // Uses the same IDENTTYPE value as getVerification.
            body.put("IDENTTYPE", "1");
            body.put("VERIFYNUM", setp1_verticode_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject param = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, body);

        // Shows the progress indicator; both callbacks of the queued request dismiss it.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int command, String tokenID, JSONObject json) throws JSONException {
                dismissProgress();
                // Only a non-empty token moves the flow on. An empty one leaves step one on screen
                // with no message and the progress dismissed.
                if (!TextUtils.isEmpty(tokenID)) {
                    ResetLoginPwd2Activity.this.tokenID = tokenID;
                    first_step.setVisibility(View.GONE);
                    update_pwd.setVisibility(View.VISIBLE);
                    FirstStep = false;
                }
            }

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastLong(errorMessage);

            }
        });
    }

    // 获取验证码
    private void getVerification() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getUserName());
            body.put("IDENTTYPE", "1");
        } catch (JSONException e) {
           AppLogger.e(e.toString());
        }

        JSONObject param = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE,
                body);

        showProgress(this);
        // The request is queued asynchronously, and the countdown that follows starts straight
        // away, before any reply. The error callback undoes it.
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int command, String tokenID, JSONObject json) throws JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));

            }

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastLong(errorMessage);
                // On failure the countdown is cancelled and the button is restored, so the user
                // can ask for a new code at once instead of waiting out the 60 seconds.
                time.cancel();
                setp1_get_vertified_code_btn.setEnabled(true);
                setp1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            }
        });
        // 开始计时
        time.start();
    }

    /**
     * Checks emptiness first, then Util.isLoginPwd. Only the first failing rule is reported, and
     * false stops the update request.
     */
    private boolean checkPwd() {
        if (TextUtils.isEmpty(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));

            return false;
        } else if (!Util.isLoginPwd(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_type));

            return false;
        }
        return true;
    }

    private void updateLoginPwd() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getUserName());
            // The server receives only the hashed form; the plain text is kept locally on success.
            body.put("NEWPWD", Util.MD5_BASE64(new_pwd_ed.getText().toString()));
        } catch (JSONException e) {
           AppLogger.e(e.toString());
        }

        // Unlike the two code requests, this one is built with webJsonObject and carries the token
        // from step one.
        JSONObject param = WebJsonHelper.webJsonObject(CommandBean.FIND_PWD, tokenID, body, "");
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int command, String tokenID, JSONObject json) throws JSONException {
                dismissProgress();
                // Stores the plain text still in the field, not the hash that was sent.
                AccountManager.getInstance().setUserPwd(
                        new_pwd_ed.getText().toString());
                String message = "";
                // If MESSAGE is missing, the exception is printed and the toast shows an empty
                // string.
                try {
                    message = json.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort(message);
                // RemoveAll() is called first, then LoginActivity is started with
                // FLAG_ACTIVITY_NEW_TASK from an intent built on BaseApp.mContext.
                RemoveAll();
                Intent intent = new Intent(BaseApp.mContext,
                        LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();

                toastShort(errorMessage);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back_btn:

                // On the step-two panel, back returns to step one and clears the typed password.
                // tokenID is kept, and a new code check will replace it. On step one, back
                // finishes the activity.
                if (!FirstStep) {
                    FirstStep = true;
                    first_step.setVisibility(View.VISIBLE);
                    update_pwd.setVisibility(View.GONE);
                    new_pwd_ed.setText("");

                } else {
                    finish();
                }
                break;

            case R.id.setp1_get_vertified_code_btn:
                getVerification();
                break;
            case R.id.step1_next:
                if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                } else {

                    checkIdentcode();
                }
                break;
            case R.id.sure:// 确认重置登录密码
                // The update request is sent only after checkPwd passes; checkPwd has already
                // shown the reason for any failure.
                if (checkPwd()) {
                    updateLoginPwd();
                }
                break;
            case R.id.var_voice:
                //验证码通过语音提示
                MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance().getUserName(),ResetLoginPwd2Activity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Ticks every 1000 ms over 60000 ms. onTick disables the get-code button and shows whole
     * seconds left, for example 42300 ms shows 42秒 by integer division. onFinish restores the
     * button text and state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长和倒计时的间隔时长
        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            setp1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            setp1_get_vertified_code_btn.setEnabled(true);
            // step1_next is also enabled here, although nothing in this screen disables it.
            step1_next.setEnabled(true);
        }

        // 计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            setp1_get_vertified_code_btn.setEnabled(false);
            setp1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");

        }
    }

    // 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching this screen's buttons after it is
        // destroyed. FirstStep is reset as well.
        time.cancel();
        FirstStep = true;
        AppForegroundStateManager.getInstance().removeExcludeActivity(ResetLoginPwdActivity.class);
    }

}
