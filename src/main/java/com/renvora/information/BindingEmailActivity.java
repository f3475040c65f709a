/*
 * Lets the user bind or change an email address across three panels: a start panel, a phone check
 * where an SMS or voice code is requested and verified, and an email step where an email code is
 * requested and the address is submitted. A successful phone check returns tokenID, which the
 * final SUPPLY_INFORMATION request carries, so the email step depends on checkIdentcode having
 * succeeded. Two 60-second countdowns throttle the two get-code buttons and are cancelled in
 * onDestroy. On success the new address is cached in AccountManager's bInfo and the activity
 * finishes.
 */
package com.renvora.information;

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
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证邮箱
 */
public class BindingEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The code swaps these panels in pairs between VISIBLE and GONE to move between steps, and the
     * back button reads their visibility to decide which step it is on.
     */
    private RelativeLayout first_step;
    private RelativeLayout second_step;
    private RelativeLayout third_step;

    private RelativeLayout rl_check_by_phone;
    private TextView step2_phone;
    private EditText setp2_verticode_ed;

    private Button step2_next;
    private Button setp2_get_vertified_code_btn;
    private Button stet3_get_vertified_code_btn;
    private TextView var_voice;
    private EditText step3_verticode_ed;
    private EditText email_ed;
    private Button step3_sure;

    /**
     * Holds the body string from a successful code check in checkIdentcode. It stays null until
     * then and is sent with the email update request.
     */
    private String tokenID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_bind_email);

        initView();
        init();

        mStackList.add(this);

        // Both timers run 60000 ms with a tick every 1000 ms. Creating them after init is fine
        // because only click handlers start them, and clicks are handled only after onCreate
        // returns.
        timeStep2 = new TimeCountStep2(60000, 1000);
        timeStep3 = new TimeCountStep3(60000, 1000);
    }

    private void initView() {
        first_step = findViewById(R.id.first_step);
        second_step = findViewById(R.id.second_step);
        third_step = findViewById(R.id.third_step);

        rl_check_by_phone = findViewById(R.id.rl_check_by_phone);
        step2_phone = findViewById(R.id.step2_phone);
        setp2_verticode_ed = findViewById(R.id.setp2_verticode_ed);

        setp2_get_vertified_code_btn = findViewById(R.id.setp2_get_vertified_code_btn);
        step2_next = findViewById(R.id.step2_next);
        var_voice = findViewById(R.id.var_voice);

        email_ed = findViewById(R.id.email_ed);
        step3_verticode_ed = findViewById(R.id.step3_verticode_ed);
        stet3_get_vertified_code_btn = findViewById(R.id.stet3_get_vertified_code_btn);
        step3_sure = findViewById(R.id.step3_sure);
    }

    private void init() {
        TextView title = findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.information_binding_email));

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        step2_phone.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
        rl_check_by_phone.setOnClickListener(this);
        setp2_get_vertified_code_btn.setOnClickListener(this);
        step2_next.setOnClickListener(this);
        var_voice.setOnClickListener(this);
        stet3_get_vertified_code_btn.setOnClickListener(this);
        step3_sure.setOnClickListener(this);

        // An existing email means the user is changing rather than first binding. The field is
        // prefilled, the cursor is placed after the text and the title is switched.
        String currentEmail = AccountManager.getInstance().bInfo.getEMAIL();
        if (!TextUtils.isEmpty(currentEmail)) {
            email_ed.setText(currentEmail);
            email_ed.setSelection(currentEmail.length());
            title.setText(getResources().getString(R.string.information_update_binding_email));
        }

        //验证码
        setp2_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter key submit the code. Returning
                // true consumes the event so the keyboard skips its default action, while other
                // actions return false and keep their normal behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(setp2_verticode_ed.getText().toString())) {
                        toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                    } else {
                        checkIdentcode();
                    }
                    return true;
                }

                return false;
            }
        });

        step3_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The order of the short-circuit matters: the email is validated first and the
                    // code field is checked only for a valid email, so at most one error toast
                    // appears.
                    if (checkEmail() && checkCaptcha()) {
                        updateEmaila();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back moves one panel backwards: step two returns to the start panel and step
                // three to step two. Only from the start panel does it close the activity, and any
                // running countdown keeps going.
                if (first_step.getVisibility() == View.VISIBLE) {
                    finish();
                } else if (second_step.getVisibility() == View.VISIBLE) {
                    first_step.setVisibility(View.VISIBLE);
                    second_step.setVisibility(View.GONE);
                } else if (third_step.getVisibility() == View.VISIBLE) {
                    third_step.setVisibility(View.GONE);
                    second_step.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_check_by_phone:
                first_step.setVisibility(View.GONE);
                second_step.setVisibility(View.VISIBLE);
                // Making the code field focusable and requesting focus puts the cursor there as
                // soon as the phone step opens.
                setp2_verticode_ed.setFocusable(true);
                setp2_verticode_ed.setFocusableInTouchMode(true);
                setp2_verticode_ed.requestFocus();
                break;
            case R.id.setp2_get_vertified_code_btn:
                getVerificationByPhone();
                break;
            case R.id.step2_next:
                if (TextUtils.isEmpty(setp2_verticode_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                    // An empty code returns here with a toast, without calling checkIdentcode.
                    return;
                }

                checkIdentcode();
                break;

            case R.id.var_voice:
                // Asks for the phone code by voice through MessageVertifyCodeUtil, keyed by the
                // customer id. This path does not start timeStep2.
                MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance()
                        .getCustomerId(), this);
                break;
            case R.id.stet3_get_vertified_code_btn:
                // The email code is requested only for a non-empty, well-formed address, since the
                // request sends the field's text as EMAIL.
                if (checkEmail()) {
                    getVerificationByEmail();
                }
                break;
            case R.id.step3_sure:
                if (checkEmail() && checkCaptcha()) {
                    updateEmaila();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validates the email field in two stages, first empty and then Util.isEmail. Each failure
     * shows its own short toast and returns false.
     */
    private boolean checkEmail() {
        if (TextUtils.isEmpty(email_ed.getText().toString())) {
            toastShort(getResources().getString(R.string.information_email_not_be_null));
            return false;
        } else if (!Util.isEmail(email_ed.getText().toString())) {
            toastShort(getResources().getString(R.string.information_emial_not_right));
            return false;
        }

        return true;
    }

    /**
     * Only checks that the email code field is non-empty. The code itself is sent in updateEmaila
     * and not checked here.
     */
    private boolean checkCaptcha() {
        if (TextUtils.isEmpty(step3_verticode_ed.getText())) {
            toastShort(getResources().getString(R.string.informatoin_verticode_not_be_null));
            return false;
        }

        return true;
    }

    /**
     * Submits the address and email code together with tokenID from the phone check. A
     * JSONException while filling childData is only logged, so the request still goes out with
     * whatever keys were already put.
     */
    private void updateEmaila() {
        JSONObject childData = new JSONObject();
        try {
            childData.put("USERMP", AccountManager.getInstance().getCustomerId());
            childData.put("EMAIL", email_ed.getText().toString());
            childData.put("EMAILCAPTCHA", step3_verticode_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // The other requests use webJson, but this one uses webJsonObject so that tokenID is
        // attached. An empty string is passed as the last argument.
        JSONObject jsonObject = WebJsonHelper.webJsonObject(CommandBean.SUPPLY_INFORMATION,
                tokenID, childData, "");
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String str) {
                dismissProgress();
                toastShort(str);
            }

            @Override
            public void onResponse_Body(int code, String str, JSONObject json) throws JSONException {
                dismissProgress();
                // If the response lacks MESSAGE, the toast shows an empty string. The email is
                // still cached and the activity still finishes, because any body response is
                // handled as success.
                String message = "";
                try {
                    message = json.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort(message);
                AccountManager.getInstance().bInfo.setEMAIL(email_ed.getText().toString());
                finish();
            }
        });
    }

    /**
     * Requests a phone verification code (IDENTTYPE "1") for the customer. It starts the 60-second
     * countdown right after queuing the request, without waiting for the reply.
     */
    public void getVerificationByPhone() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonData.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, jsonData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String code, String str) {
                dismissProgress();
                toastLong(str);
                // A failed send stops the countdown and re-enables the button with its original
                // label, so the user can retry at once instead of waiting out the minute.
                timeStep2.cancel();
                setp2_get_vertified_code_btn.setEnabled(true);
                setp2_get_vertified_code_btn.setText(getResources().getString(R.string
                        .information_get_verti_number));
            }


            @Override
            public void onResponse_Body(int code, String str, JSONObject json) throws JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }

        });
        timeStep2.start();
    }

    /**
     * Follows the same flow as getVerificationByPhone but sends IDENTTYPE "2" with the typed
     * email, and drives timeStep3 and the step-three button instead.
     */
    public void getVerificationByEmail() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonData.put("EMAIL", email_ed.getText().toString());
            jsonData.put("IDENTTYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, jsonData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String code, String str) {
                dismissProgress();
                toastLong(str);
                timeStep3.cancel();
                stet3_get_vertified_code_btn.setEnabled(true);
                stet3_get_vertified_code_btn.setText(getResources().getString(R.string
                        .information_get_verti_number));
            }


            @Override
            public void onResponse_Body(int code, String str, JSONObject json) throws
                    JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }
        });
        timeStep3.start();
    }

    /**
     * Each timer is created once in onCreate and reused, so every start() restarts the same
     * 60-second run. Both are cancelled in onDestroy.
     */
    private TimeCountStep2 timeStep2;
    private TimeCountStep3 timeStep3;

    /*** 1分钟倒计时 */
    class TimeCountStep2 extends CountDownTimer {
        public TimeCountStep2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * When the minute ends, step two's next button and the get-code button are enabled again
         * and the button's label is restored.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            step2_next.setEnabled(true);
            setp2_get_vertified_code_btn.setEnabled(true);
            setp2_get_vertified_code_btn.setText(getResources().getString(R.string
                    .information_get_verti_number));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            setp2_get_vertified_code_btn.setEnabled(false);
            // The label shows whole seconds left by integer division, e.g. 42700 ms gives 42. The
            // button is disabled again on every tick.
            setp2_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    class TimeCountStep3 extends CountDownTimer {
        public TimeCountStep3(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Does for step three what TimeCountStep2.onFinish does for step two: it re-enables
            // the confirm button and restores the get-code label.
            step3_sure.setEnabled(true);
            stet3_get_vertified_code_btn.setEnabled(true);
            stet3_get_vertified_code_btn.setText(getResources().getString(R.string
                    .information_get_verti_number));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            stet3_get_vertified_code_btn.setEnabled(false);
            stet3_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Checks the SMS or voice code typed in step two, sent as VERIFYNUM with IDENTTYPE "1". On a
     * non-empty response string it stores that string as tokenID and moves to step three.
     */
    private void checkIdentcode() {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonData.put("IDENTTYPE", "1");
            jsonData.put("VERIFYNUM", setp2_verticode_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, jsonData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String code, String str) {
                dismissProgress();
                toastLong(str);
            }


            @Override
            public void onResponse_Body(int code, String str, JSONObject json) throws
                    JSONException {
                dismissProgress();
                // An empty body string leaves the user on step two with no message, since there is
                // then no token to carry into the email update.
                if (!TextUtils.isEmpty(str)) {
                    tokenID = str;
                    //跳转到下一页面
                    second_step.setVisibility(View.GONE);
                    third_step.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops ticks that would otherwise keep updating the buttons of a
        // destroyed activity.
        timeStep2.cancel();
        timeStep3.cancel();
        super.onDestroy();
    }

}
