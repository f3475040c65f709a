/*
 * Gates entry to the agent page behind an identity check: either the inherited face check or a
 * one-time code sent to the account's phone or email. On the code path, step one sends a
 * GET_IDENTCODE request and starts a 60-second countdown. CHK_IDENTCODE then returns a token,
 * which is kept in tokenID before AgentActivity opens. Step two takes a new 11-character phone
 * number, requests a code for it and sends UPDATE_PHONE with that token, after which the stored
 * user name and lock-pattern entry move to the new number and the login screen opens. Three
 * CountDownTimer subclasses drive the resend buttons and are cancelled in onDestroy.
 */
package com.renvora.agent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.BaseLiveCheckActivity;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 申请代理商前的身份验证
 *
 * 步骤一：获取校验码（手机或邮箱）
 *
 * 步骤二：手机获取校验码
 *
 * 人脸识别或校验通过后跳转代理商页面
 * */

public class AgentPhoneAuthActivity extends BaseLiveCheckActivity implements View.OnClickListener {
    /**
     * Filled only by a successful CHK_IDENTCODE reply in checkIdentcode and sent with UPDATE_PHONE
     * in updatePhone, so it stays null until step one has passed; the face-check path never sets
     * it.
     */
    private String tokenID;//校验通过后返回的token
    /**
     * Compared with "1" in init, onClick and checkIdentcode; any other value takes the phone
     * branch.
     */
    private String tag = "0";//1表示邮箱验证，默认是0（手机验证）
    private EditText setp1_verticode_ed;
    private Button step1_get_vertified_code_btn;
    private Button step1_next;
    private RelativeLayout first_step, second_step;

    private LinearLayout voice_layout, ll_step1;
    private TextView var_voice1, var_voice2, step1_tv1, step1_tv2, step1_tv4;
    private View divider;
    private EditText phone_num_et;
    private TextView phone_number_state_rb;
    private EditText step2_verticode_ed;
    private Button step2_get_vertified_code_btn;
    private Button step2_sure;
    /**
     * One timer per resend lockout: phoneStep1Time and emailTime both drive the step-one button,
     * phoneStep2Time the step-two button; all are built in onCreate and cancelled in onDestroy.
     */
    private TimeCountPhoneStep1 phoneStep1Time;
    private TimeCountEmailStep emailTime;
    private TimeCountPhoneStep2 phoneStep2Time;

    private RelativeLayout third_step;

    /**
     * Set to true whenever a phone code is requested and reset to false in onDestroy.
     */
    private boolean hadCaptach = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agentphone_auth);
        // initView must run before init, since init reads and wires the views it looks up; init
        // may also start the face check right away.
        initView();
        init();

        mStackList.add(this);

        // 60000 ms in total with a 1000 ms tick gives a 60-second resend lockout; the timers are
        // built before onCreate returns, so they exist before any click can start or cancel them.
        phoneStep1Time = new TimeCountPhoneStep1(60000, 1000);
        emailTime = new TimeCountEmailStep(60000, 1000);
        phoneStep2Time = new TimeCountPhoneStep2(60000, 1000);

    }

    private void initView() {
        first_step = (RelativeLayout) findViewById(R.id.first_step);
        second_step = (RelativeLayout) findViewById(R.id.second_step);

        //step1组件
        step1_tv1 = (TextView) findViewById(R.id.step1_tv1);
        step1_tv2 = (TextView) findViewById(R.id.step1_tv2);
        step1_tv4 = (TextView) findViewById(R.id.step1_tv4);
        setp1_verticode_ed = (EditText) findViewById(R.id.setp1_verticode_ed);
        step1_get_vertified_code_btn = (Button) findViewById(R.id.setp1_get_vertified_code_btn);
        step1_next = (Button) findViewById(R.id.step1_next);

        //step1语音
        voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
        ll_step1 = (LinearLayout) findViewById(R.id.ll_step1);
        divider = findViewById(R.id.divider);

        var_voice1 = (TextView) findViewById(R.id.var_voice1);

        //step2组件
        phone_num_et = ((EditText) findViewById(R.id.phone_num_et));
        phone_number_state_rb = ((TextView) findViewById(R.id.phone_number_state_rb));
        step2_verticode_ed = ((EditText) findViewById(R.id.step2_verticode_ed));
        step2_get_vertified_code_btn = (Button) findViewById(R.id.stet2_get_vertified_code_btn);
        step2_sure = (Button) findViewById(R.id.step2_sure);
        var_voice2 = (TextView) findViewById(R.id.var_voice2);
    }

    private void init() {

        // The title id is looked up through com.moxie.client.R rather than this app's R, so the
        // current layout must contain a view with that id.
        TextView t = (TextView) findViewById(com.moxie.client.R.id.title);
        t.setText(R.string.apply_agent);

        findViewById(R.id.back_btn).setOnClickListener(this);

        // Fills the step-one prompt with the masked destination: the email branch shows the
        // account email with characters replaced by '*' and also reveals step1_tv2 and the
        // divider, while the phone branch writes the masked user name into both step1_tv2 and
        // step1_tv4.
        if (tag.equals("1")) {
            step1_tv1.setText(R.string.check_code_send_to_email);
            step1_tv2.setText(Util.replaceCharWithLengthInString(AccountManager.getInstance().bInfo.getEMAIL(), 2, 4, '*'));
            step1_tv2.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            step1_tv1.setText(R.string.check_code_send_to_phone2);
            step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
            Log.e("init1", "账户：" + AccountManager.getInstance().getCustomerId() + "电话：" + AccountManager.getInstance().getUserName());
            step1_tv4.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));

        }
        step1_get_vertified_code_btn.setOnClickListener(this);
        step1_next.setOnClickListener(this);
        var_voice1.setOnClickListener(this);

        var_voice2.setOnClickListener(this);
        step2_get_vertified_code_btn.setOnClickListener(this);
        step2_sure.setOnClickListener(this);

        phone_num_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length of 11 enables the step-two buttons; digits are not checked
                // here, as checPhone does that on click. Any other length, e.g. 10 after a
                // deletion, hides the status text and disables the get-code button, though
                // step2_sure keeps whatever state it had.
                if (s.toString().length() == 11)
                    checkPhoneNumberIsAble();
                else {
                    phone_number_state_rb.setVisibility(View.GONE);
                    step2_get_vertified_code_btn.setEnabled(false);
                }
            }
        });

        setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard Done action and a hardware Enter key; event is null
                // for pure IME actions, hence the null check. Returning true consumes the action
                // so default editor handling is skipped, and other actions return false and pass
                // through.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode
                        () == KeyEvent.KEYCODE_ENTER)) {

                    if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
                        toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                    } else {
                        checkIdentcode();
                    }
                    return true;
                }
                return false;
            }
        });

        step2_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode
                        () == KeyEvent.KEYCODE_ENTER)) {

                    // Same checks as the step2_sure button: the new phone must be non-empty and
                    // pass Util.isPhone, and the code must be non-empty, before UPDATE_PHONE is
                    // sent.
                    if (checPhone() && checkCaptcha()) {
                        updatePhone();
                    }
                    return true;
                }
                return false;
            }
        });

        // isUse_Face_valid is inherited; when set, the step layouts are not switched here and the
        // face check alone decides the outcome: success skips both code steps and opens the agent
        // page, failure shows a dialog whose button finishes this activity, and cancel finishes at
        // once.
        if (isUse_Face_valid)
            startFaceCheck(new LiveCheckListener() {
                @Override
                public void onSuccess() {
                    go2Agent();
                }

                @Override
                public void onFail() {
                    final CustomDialog.Builder builder = new CustomDialog.Builder(AgentPhoneAuthActivity.this);
                    builder.setMessage("人脸识别失败！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void onCancle() {
                    finish();
                }
            });
        else {
            first_step.setVisibility(View.VISIBLE);
            second_step.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back walks the steps in reverse: from step one it leaves the activity, from step
                // two it returns to step one, and if neither layout is visible the press does
                // nothing.
                if (first_step.getVisibility() == View.VISIBLE) {
                    finish();
                } else if (second_step.getVisibility() == View.VISIBLE) {
                    first_step.setVisibility(View.VISIBLE);
                    second_step.setVisibility(View.GONE);
                }
                break;

            case R.id.setp1_get_vertified_code_btn:

                // Step one sends the code to the account's own contact, the email or the current
                // user name, with phoneStep1Time as the countdown.
                if (tag.equals("1")) {
                    getVerificationByEmail();
                } else {
                    getVerificationByPhone(AccountManager.getInstance().getUserName(), phoneStep1Time);
                }
                break;
            case R.id.step1_next:
                if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                } else {
                    checkIdentcode();
                }
                break;
            case R.id.step2_sure:
                if (checPhone() && checkCaptcha()) {
                    updatePhone();
                }
                break;
            case R.id.stet2_get_vertified_code_btn:

                // The new number is checked before a code is requested for it; a failed check only
                // shows a toast and starts no countdown.
                if (checPhone()) {
                    getVerificationByPhone(phone_num_et.getText().toString(), phoneStep2Time);
                }
                break;
            case R.id.var_voice1:
                // The step-one voice code is requested with the customer ID, while the step-two
                // one uses the typed phone once checPhone passes.
                MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance()
                        .getCustomerId(), this);
                break;
            case R.id.var_voice2:
                if (checPhone()) {
                    MessageVertifyCodeUtil.getVoiceVerificationByPhone(phone_num_et.getText()
                            .toString(), this);
                }
                break;
        }
    }

    /**
     * Performs no lookup: it only enables both step-two buttons when the watcher sees 11
     * characters.
     */
    private void checkPhoneNumberIsAble() {
        step2_get_vertified_code_btn.setEnabled(true);
        step2_sure.setEnabled(true);
    }

    /**
     * 检验手机号
     */
    private boolean checPhone() {
        // Returns false after a toast for the first failing rule, empty input then Util.isPhone,
        // and true only when both pass.
        if (TextUtils.isEmpty(phone_num_et.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
            return false;
        } else if (!Util.isPhone(phone_num_et.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
            return false;
        }
        return true;

    }

    /**
     * 检验验证码
     */
    private boolean checkCaptcha() {
        // Only emptiness is checked here; whether the code is correct is decided by the server
        // reply to UPDATE_PHONE.
        if (TextUtils.isEmpty(step2_verticode_ed.getText())) {
            toastShort(getResources().getString(R.string.informatoin_verticode_not_be_null));
            return false;
        }

        return true;
    }

    /**
     * 绑定新手机
     */
    private void updatePhone() {
        // USERMP carries the customer ID, not the user name, and NEWPHONE and NEWPHONECAPTCHA come
        // straight from the step-two fields. A JSONException is only logged, so the request is
        // still sent with whatever keys were put.
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("NEWPHONE", phone_num_et.getText().toString());
            body.put("NEWPHONECAPTCHA", step2_verticode_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // Unlike the code requests, this uses webJsonObject with tokenID, so the token from
        // checkIdentcode accompanies the change.
        JSONObject mJsonRequest = WebJsonHelper.webJsonObject(CommandBean
                .UPDATE_PHONE, tokenID, body, "");

        showProgress(AgentPhoneAuthActivity.this);
        VolleyHelper.getInstance().addSSLTask(mJsonRequest, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String err, final String trsMsg) {
                dismissProgress();
                toastShort(trsMsg);
            }

            @Override
            public void onResponse_Body(int type, String token, JSONObject obj) throws
                    JSONException {
                dismissProgress();
                // msg falls back to an empty string when the reply has no MESSAGE, so the toast
                // still shows and the rebind still proceeds.
                String msg = "";
                try {
                    msg = obj.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                toastShort(msg);
                // Order matters: the lock-pattern data is moved while getUserName still returns
                // the old number, and only then is the user name overwritten with the new one,
                // before LoginActivity opens and RemoveAll runs.
                LockPatternUtils.changePhoneNum(AgentPhoneAuthActivity.this, AccountManager.getInstance().getUserName(), phone_num_et.getText().toString());
                AccountManager.getInstance().setUserName(phone_num_et.getText().toString());
                Intent intent = new Intent(AgentPhoneAuthActivity.this, LoginActivity.class);
                startActivity(intent);
                RemoveAll();
            }
        });
    }


    /**
     * 获取手机验证码
     */
    public void getVerificationByPhone(String userName, CountDownTimer countDown) {
        // The customer ID wins when present; userName is sent as USERMP only when that ID is
        // empty, so the number passed in reaches the server only without a stored customer ID.
        hadCaptach = true;
        JSONObject body = new JSONObject();
        try {

            String cust = AccountManager.getInstance().getCustomerId();
            if (!TextUtils.isEmpty(cust)) {
                body.put("CUSTOMER_ID", cust);

            } else {
                body.put("USERMP", userName);
            }
            body.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject mJsonRequest = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, body);
        showProgress(AgentPhoneAuthActivity.this);
        VolleyHelper.getInstance().addSSLTask(mJsonRequest, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String err, final String trsMsg) {
                dismissProgress();
                toastLong(trsMsg);
                // The error path picks the timer by which layout is visible, not by the countDown
                // argument: with step one visible it cancels phoneStep1Time, otherwise
                // phoneStep2Time, and restores that button's label.
                if (first_step.getVisibility() == View.VISIBLE) {
                    phoneStep1Time.cancel();
                    step1_get_vertified_code_btn.setEnabled(true);
                    step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
                } else {
                    phoneStep2Time.cancel();
                    step2_get_vertified_code_btn.setEnabled(true);
                    step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
                }
            }

            @Override
            public void onResponse_Body(int type, String token, JSONObject obj) throws
                    JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }
        });
        // The countdown starts as soon as the request is queued, before any reply, so the button
        // locks at once and an error reply has to cancel it again.
        countDown.start();
    }

    /**
     * 获取邮箱校验码
     */
    public void getVerificationByEmail() {
        JSONObject body = new JSONObject();
        try {
            // IDENTTYPE "2" marks an email send here, while checkIdentcode sends "02" for the
            // email check.
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("EMAIL", AccountManager.getInstance().bInfo.getEMAIL());
            body.put("IDENTTYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject mJsonRequest = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, body);
        showProgress(AgentPhoneAuthActivity.this);
        VolleyHelper.getInstance().addSSLTask(mJsonRequest, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String err, final String trsMsg) {
                dismissProgress();
                toastLong(trsMsg);
                // Any error cancels emailTime and re-enables the step-one button with its default
                // label.
                emailTime.cancel();
                step1_get_vertified_code_btn.setEnabled(true);
                step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            }

            @Override
            public void onResponse_Body(int type, String token, JSONObject obj) throws
                    JSONException {
                dismissProgress();
                String msg = obj.optString("MESSAGE");
                toastShort(msg);
            }
        });
        // As with phone codes, the lockout starts before the reply arrives.
        emailTime.start();
    }

    /**
     * 校验验证码
     */
    private void checkIdentcode() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            // The email branch adds the address and IDENTTYPE "02"; the phone branch sends only
            // IDENTTYPE "1" and relies on USERMP.
            if (tag.equals("1")) {
                body.put("EMAIL", AccountManager.getInstance().bInfo.getEMAIL());
                body.put("IDENTTYPE", "02");
            } else {
                body.put("IDENTTYPE", "1");
            }
            body.put("VERIFYNUM", setp1_verticode_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject mJsonRequest = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, body);
        showProgress(AgentPhoneAuthActivity.this);
        VolleyHelper.getInstance().addSSLTask(mJsonRequest, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String err, final String trsMsg) {
                dismissProgress();
                toastLong(trsMsg);
            }

            @Override
            public void onResponse_Body(int type, String token, JSONObject obj) throws
                    JSONException {
                dismissProgress();
                // Only a non-empty token counts as success: it is stored for updatePhone and the
                // agent page opens. A reply with no token just closes the progress dialog and
                // shows nothing.
                if (!TextUtils.isEmpty(token)) {
                    tokenID = token;
                    go2Agent();
                }
            }
        });
    }

    //验证通过后跳转代理商页面
    private void go2Agent() {
        // Reached from both the face-check success and a passed code check; the inherited
        // switchPage runs right after the new page is started.
        Intent intent = new Intent(AgentPhoneAuthActivity.this, AgentActivity.class);
        startActivity(intent);
        switchPage();

    }

    //step1：邮箱验证码倒计时
    class TimeCountEmailStep extends CountDownTimer {
        public TimeCountEmailStep(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Ending the countdown re-enables both the resend button and step1_next and restores the
         * label.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            step1_next.setEnabled(true);
            step1_get_vertified_code_btn.setEnabled(true);
            step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Disabling on every tick keeps the button locked for the whole countdown; the label
            // is whole seconds left, e.g. 45300 ms shows 45秒 and 999 ms shows 0秒.
            step1_get_vertified_code_btn.setEnabled(false);
            step1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    //step2：更换手机号码中
    class TimeCountPhoneStep2 extends CountDownTimer {
        public TimeCountPhoneStep2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Besides the resend button, step2_sure is re-enabled here.
            step2_get_vertified_code_btn.setEnabled(true);
            step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            step2_sure.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            step2_get_vertified_code_btn.setEnabled(false);
            step2_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    //step1：手机验证码倒计时
    class TimeCountPhoneStep1 extends CountDownTimer {
        public TimeCountPhoneStep1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Mirrors the email timer: both write to step1_get_vertified_code_btn and re-enable
            // step1_next when done.
            step1_next.setEnabled(true);
            step1_get_vertified_code_btn.setEnabled(true);
            step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            step1_get_vertified_code_btn.setEnabled(false);
            step1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling all three timers stops onTick and onFinish from touching the views of a
        // destroyed activity.
        phoneStep1Time.cancel();
        emailTime.cancel();
        phoneStep2Time.cancel();
        super.onDestroy();
        hadCaptach = false;
    }
}
