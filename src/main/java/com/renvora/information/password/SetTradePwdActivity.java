/*
 * Walks the user through setting a six-digit trade password as a chain of panels: an optional face
 * check, an SMS code check, an ID number check, and finally entering and confirming the password.
 * curStep records the visible panel (0 SMS, 1 ID number, 2 password), and toNextStep is the only
 * place that switches panel visibility. Each server step queues a request through VolleyHelper,
 * and only its success callback moves the flow forward. The ID check's response supplies tokenID,
 * which the final setTradePwd request then sends. Password digits come from either a grid-based
 * VirtualKeyboardView or KeyboardUtil, and isTextView1 picks which password field the grid writes
 * into.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.BaseLiveCheckActivity;
import com.renvora.utils.CashOutUtil;
import com.renvora.view.ClearEditText;
import com.renvora.view.pwdkeyboard.VirtualKeyboardView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName SetTradePwdActivity
 * @Description 设置交易密码
 */
public class SetTradePwdActivity extends BaseLiveCheckActivity implements View.OnClickListener {
    private boolean isFirstStep = true;
    private SafeEditText new_pwd_ed, ensuere_pwd_ed;
    private EditText id_et; // 证件号码

    private RelativeLayout rl_first_step;
    private RelativeLayout rl_second_step;
    private Button step1_next, btn_verify_code_get, btn_verify_code_next, sure;

    private String userNumber = "";
    private int curStep = 0;

    private TextView tv_phone_numb;// 验证码发送的手机号码
    private LinearLayout ll_sms_verificaiton;
    private ClearEditText edt_verify_code; // 验证码
    private TimeCount time;

    private VirtualKeyboardView virtualKeyboardView;
    private GridView gridView;
    private RelativeLayout rootView;
    private ArrayList<Map<String, String>> valueList;

    private String tokenID;
    /**
     * Logs a notice only for messages whose what is 0x00; any other message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x00) {
                AppLogger.d("cahs_out", "正在申请安全证书，请稍候...");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防截屏
        this.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);

        // The content view must be set before findView, and findView must run before init and
        // initView because both use the views it stores; toCheckFace runs last because it switches
        // panels that must already be found.
        setContentView(R.layout.set_trade_pwd);
        findView();
        init();
        initView();
        toCheckFace();
    }

    private void findView() {
        ll_sms_verificaiton = (LinearLayout) findViewById(R.id.ll_sms_verificaiton);
        tv_phone_numb = (TextView) findViewById(R.id.tv_phone_numb);
        edt_verify_code = (ClearEditText) findViewById(R.id.edt_verify_code);
        btn_verify_code_get = (Button) findViewById(R.id.btn_verify_code_get);
        btn_verify_code_next = (Button) findViewById(R.id.btn_verify_code_next);
        btn_verify_code_get.setOnClickListener(this);
        btn_verify_code_next.setOnClickListener(this);

        // The phone label shows the account user name passed through Util.replaceCharInString with
        // the arguments 3, 4 and '*'.
        tv_phone_numb.setText(Util.replaceCharInString(AccountManager.getInstance()
                .getUserName(), 3, 4, '*'));
        rl_first_step = (RelativeLayout) findViewById(R.id.first_step);
        id_et = (EditText) findViewById(R.id.id_et);
        id_et.setFocusable(true);
        id_et.setFocusableInTouchMode(true);
        id_et.requestFocus();
        step1_next = (Button) findViewById(R.id.step1_next);
        rl_second_step = (RelativeLayout) findViewById(R.id.update_pwd);
        new_pwd_ed = (SafeEditText) findViewById(R.id.new_pwd_ed);
        ensuere_pwd_ed = (SafeEditText) findViewById(R.id.ensuere_pwd_ed);
        sure = (Button) findViewById(R.id.sure);
    }

    private void init() {
        // Sixty-second countdown ticking once per second; it locks the get-code button while a
        // code is pending.
        time = new TimeCount(60000, 1000);
        // The title view is looked up through com.moxie.client.R rather than this app's R class.
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText(getResources().getText(R.string.information_set_trade_pwd));
        step1_next.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * 返回
     */
    @Override
    public void onBack(View v) {
        // Back walks one panel down: step 0 closes the screen, step 2 clears both password fields
        // and returns to step 1, and step 1 reruns the face check. That check lands on step 1 or
        // step 0, or closes the screen if cancelled, and goes straight to step 0 when face
        // checking is off.
        if (curStep <= 0) {
            finish();
        } else {
            if (curStep == 2) {
                new_pwd_ed.setText("");
                ensuere_pwd_ed.setText("");
            }

            if (curStep == 1) {
                toCheckFace();
            } else {
                toNextStep(curStep - 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verify_code_get: // 获取验证码
                getVerification();
                break;
            case R.id.btn_verify_code_next: // 校验验证码，下一步
                // The SMS code must be non-empty before it is sent; otherwise only a toast is
                // shown and the panel stays put.
                if (!TextUtils.isEmpty(edt_verify_code.getText().toString())) {
                    checkSmsCode();
                } else {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                }
                break;
            case R.id.step1_next:
                userNumber = id_et.getText().toString();
                // The ID number is checked locally in two stages, first for emptiness and then
                // with Util.isIdentifyId, so only well-formed numbers reach checkIdentcode.
                if ("".equals(userNumber)) {
                    Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!Util.isIdentifyId(userNumber)) {
                    Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                checkIdentcode();
                break;
            case R.id.sure:
                if (checkPwd()) {
                    // Both fields have already passed checkPwd, so the value is six characters. It
                    // is encoded with CashOutUtil.pswAesEncode, and the remaining CertBean fields
                    // and the sign are empty strings passed through to setTradePwd.
                    String value = new_pwd_ed.getValue();
                    CertBean certBean = new CertBean();
                    certBean.setPAYPWD(CashOutUtil.pswAesEncode(value));
                    certBean.setDATA_CERTNO("");
                    certBean.setDATA_LENGTH("");
                    certBean.setSign("");
                    setTradePwd(certBean);
                }
                break;
        }
    }

    /**
     * 跳转到下一个界面
     */
    private void toNextStep(int nextStep) {
        // curStep is updated before visibility changes so onBack always reads the panel now shown;
        // a value other than 0, 1 or 2 updates curStep but leaves the panels unchanged.
        curStep = nextStep;
        if (nextStep == 0) {
            ll_sms_verificaiton.setVisibility(View.VISIBLE);
            rl_first_step.setVisibility(View.GONE);
            rl_second_step.setVisibility(View.GONE);
        } else if (nextStep == 1) {
            ll_sms_verificaiton.setVisibility(View.GONE);
            rl_first_step.setVisibility(View.VISIBLE);
            rl_second_step.setVisibility(View.GONE);
        } else if (nextStep == 2) {
            ll_sms_verificaiton.setVisibility(View.GONE);
            rl_first_step.setVisibility(View.GONE);
            rl_second_step.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 跳转到活体检测
     */
    private void toCheckFace() {
        // isUse_Face_valid and startFaceCheck come from BaseLiveCheckActivity. A passed check
        // skips the SMS panel and opens the ID panel, a failed check falls back to SMS
        // verification, and cancelling closes the screen.
        if (isUse_Face_valid) {
            // curStep is reset to 0 so that pressing back while the face check is pending closes
            // the screen.
            curStep = 0;
            startFaceCheck(new LiveCheckListener() {
                @Override
                public void onSuccess() {
                    toNextStep(1);
                }

                @Override
                public void onFail() {
                    toNextStep(0);
                }

                @Override
                public void onCancle() {
                    finish();
                }
            });
        } else {
            toNextStep(0);
        }
    }

    /**
     * 验证码
     */
    public void getVerification() {
        JSONObject params = new JSONObject();
        try {
            String customerId = AccountManager.getInstance().getCustomerId();
            // The customer ID is preferred; the user name is sent under USERMP only when no
            // customer ID is stored.
            if (!TextUtils.isEmpty(customerId)) {
                params.put("CUSTOMER_ID", customerId);
            } else {
                // 没有客户ID时传用户名
                params.put("USERMP", AccountManager.getInstance().getUserName());
            }
            params.put("IDENTTYPE", "1");

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // The countdown starts right after the request is queued, not when it succeeds, so the
        // button locks at once; the error callback cancels the timer and restores the button text
        // so the user can retry.
        final JSONObject jp = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, params);
        showProgress(SetTradePwdActivity.this);
        VolleyHelper.getInstance().addSSLTask(jp, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
                time.cancel();
                btn_verify_code_get.setEnabled(true);
                btn_verify_code_get.setText(getResources().getString(R.string.information_get_verti_number));
            }

            @Override
            public void onResponse_Body(int requestMethed, String tid, JSONObject result) throws JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }

        });
        time.start();
    }


    /**
     * 校验验证码
     */
    private void checkSmsCode() {
        JSONObject params = new JSONObject();
        try {
            // Unlike getVerification, this always sends the customer ID under USERMP, with no user
            // name fallback.
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("IDENTTYPE", "1");
            params.put("VERIFYNUM", edt_verify_code.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        final JSONObject jp = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE,
                params);
        showProgress(SetTradePwdActivity.this);
        VolleyHelper.getInstance().addSSLTask(jp, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
            }

            @Override
            public void onResponse_Body(int requestMethed, String tid, JSONObject result) throws JSONException {
                dismissProgress();
                // A successful SMS check opens the ID number panel (step 1).
                toNextStep(1);
            }

        });
    }

    private void checkIdentcode() {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            // IDENTTYPE "3" with the ID number as VERIFYNUM reuses the CHK_IDENTCODE command for
            // identity checking, where the SMS check uses type "1".
            params.put("IDENTTYPE", "3");
            params.put("VERIFYNUM", userNumber);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        final JSONObject jp = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE,
                params);
        showProgress(SetTradePwdActivity.this);
        VolleyHelper.getInstance().addSSLTask(jp, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
            }

            @Override
            public void onResponse_Body(int requestMethed, String tid, JSONObject result) throws JSONException {
                dismissProgress();
                // Advances only when the response carries a non-empty tid, which becomes tokenID
                // for setTradePwd; with an empty tid the progress closes and the ID panel stays
                // with no message.
                if (!TextUtils.isEmpty(tid)) {
                    tokenID = tid;
                    toNextStep(2);
                }
            }

        });
    }

    /**
     * 密码输入检查
     */
    private boolean checkPwd() {
        // Checks run in order, and the first failure shows its toast: empty, then length not
        // exactly 6 (for example "12345"), then mismatch with the confirm field (for example
        // "123456" against "123465").
        if (TextUtils.isEmpty(new_pwd_ed.getValue())) {
            toastLong(getResources().getString(
                    R.string.information_trade_pwd_not_be_null));
            return false;
        }
        if (new_pwd_ed.getValue().length() != 6) {
            toastLong(getResources().getString(
                    R.string.information_trade_pwd_length_err));
            return false;
        }
        if (!new_pwd_ed.getValue().equals(ensuere_pwd_ed.getValue())) {
            toastLong(getResources().getString(
                    R.string.information_ensure_pwd_not_equals_old_pwd));
            return false;
        }
        return true;
    }

    /**
     * 设置交易密码
     */
    public void setTradePwd(CertBean certBean) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("PAYPWD", certBean.getPAYPWD());
            params.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            params.put("DATA_LENGTH", certBean.getDATA_LENGTH());
            // The ID number entered in step 1 is sent again here together with the encoded
            // password.
            params.put("VERIFYNUM", userNumber);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // tokenID from checkIdentcode goes into the request envelope together with the sign from
        // certBean.
        final JSONObject jp = WebJsonHelper.webJsonObject(CommandBean.SUPPLY_INFORMATION, tokenID, params, certBean.getSign());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jp, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int requestMethed, String tid, JSONObject result) throws JSONException {
                dismissProgress();
                // Success is only when CAMSG is "00"; any other value just dismisses the progress
                // and leaves the user on the password panel.
                if ("00".equals(result.optString("CAMSG"))) {
                    tokenID = tid;
                    String msg = "";
                    try {
                        // If MESSAGE is absent, getString throws, and the caught exception leaves
                        // msg as an empty string, so the toast is blank.
                        msg = result.getString("MESSAGE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Marks the cached account info as having a trade password before closing the
                    // screen.
                    AccountManager.getInstance().bInfo.setISHAVETRADEPWD("1"); //设置交易密码成功
                    toastShort(msg);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown, so onTick and onFinish do not keep updating buttons
        // after the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        isFirstStep = true;
    }

    /**
     * Runs on the activity's views through the inner-class reference, so it must be cancelled when
     * the screen goes away (see onDestroy).
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, the original label comes back and both the get-code button
            // and step1_next are re-enabled.
            btn_verify_code_get.setText(getResources().getString(R.string.information_get_verti_number));
            btn_verify_code_get.setEnabled(true);
            step1_next.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_verify_code_get.setEnabled(false);
            // Shows whole seconds remaining by integer division; for example 59400 ms displays
            // "59秒".
            btn_verify_code_get.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void initView() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // On API levels up to GINGERBREAD_MR1 the system keyboard is suppressed by setting
        // TYPE_NULL input. On newer levels the soft input is hidden for the window, and
        // setShowSoftInputOnFocus(false) is invoked by reflection on both password fields.
        if (sdkVersion <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            new_pwd_ed.setInputType(InputType.TYPE_NULL);
            ensuere_pwd_ed.setInputType(InputType.TYPE_NULL);
        } else {

            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(new_pwd_ed, false);
                setShowSoftInputOnFocus.invoke(ensuere_pwd_ed, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        // Tapping the keyboard's back area only hides the keyboard; nothing typed is changed.
        virtualKeyboardView.getLayoutBack().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        virtualKeyboardView.setVisibility(View.GONE);
                    }
                });
        gridView = virtualKeyboardView.getGridView();
        gridView.setOnItemClickListener(onItemClickListener);

        // Clicking or focusing a password field shows the grid keyboard and sets isTextView1,
        // which decides the field that onItemClickListener writes to: true for new_pwd_ed, false
        // for ensuere_pwd_ed.
        new_pwd_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.setVisibility(View.VISIBLE);
                isTextView1 = true;
            }
        });
        new_pwd_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    virtualKeyboardView.setFocusable(true);
                    virtualKeyboardView.setFocusableInTouchMode(true);
                    virtualKeyboardView.setVisibility(View.VISIBLE);
                    isTextView1 = true;
                }
            }
        });
        ensuere_pwd_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    virtualKeyboardView.setFocusable(true);
                    virtualKeyboardView.setFocusableInTouchMode(true);
                    virtualKeyboardView.setVisibility(View.VISIBLE);
                    isTextView1 = false;
                }
            }
        });
        ensuere_pwd_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.setVisibility(View.VISIBLE);
                isTextView1 = false;

            }
        });
        // valueList holds one map per grid position, and its "name" entry is the text a key
        // appends.
        valueList = virtualKeyboardView.getValueList();
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        initSafeKeyBoard();
    }

    private void initSafeKeyBoard() {
        // KeyboardUtil is attached to rootView, and id_et is registered with it through
        // setOtherEdittext.
        keyboardUtil = new KeyboardUtil(this, rootView, null);
        keyboardUtil.setOtherEdittext(id_et);
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener()); //软键盘状态
        keyboardUtil.setInputOverListener(new InputOverListener()); //输入完成
        new_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1));
        // The maximum length of 6 on both fields matches the exact length that checkPwd requires.
        new_pwd_ed.setMaxLength(6);

        ensuere_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1));
        ensuere_pwd_ed.setMaxLength(6);
    }

    /**
     * *******************************安全键盘*********start***************************************
     */

    private KeyboardUtil keyboardUtil;

    /**
     * Its state callback takes no action.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }
    }

    /**
     * Its input-finished callback takes no action.
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {

        @Override
        public void inputHasOver(int onclickType, EditText editText) {
        }
    }

    /**
     * *******************************安全键盘*********end***************************************
     */


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EditText editText = null;

            // The target field follows the last password field clicked or focused; before either
            // happens isTextView1 is false, so input goes to ensuere_pwd_ed.
            if (isTextView1) {
                editText = new_pwd_ed;
            } else {
                editText = ensuere_pwd_ed;
            }

            // Positions 0 to 8 and 10 append their key's "name" text to the trimmed field text,
            // and the cursor is then moved to the end. For example, with "12" in the field and
            // position 0, the text becomes "12" plus that key's name.
            if (position < 11 && position != 9) {    //点击数字按钮
                String amount = editText.getText().toString().trim();
                amount = amount + valueList.get(position).get("name");
                editText.setText(amount);
                editText.setSelection(editText.getText().length());
            } else {
                // Position 9 appends its key text only if the field holds no "." yet, so at most
                // one dot is ever added.
                if (position == 9) {      //点击小数点，已含小数点时不追加
                    String amount = editText.getText().toString().trim();
                    if (!amount.contains(".")) {
                        amount = amount + valueList.get(position).get("name");
                        editText.setText(amount);
                        editText.setSelection(editText.getText().length());
                    }
                }
                // Position 11 removes the last character of the trimmed text and does nothing on
                // an empty field; any position above 11 is ignored.
                if (position == 11) {      //点击退格键
                    String amount = editText.getText().toString().trim();
                    if (amount.length() > 0) {
                        amount = amount.substring(0, amount.length() - 1);
                        editText.setText(amount);
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
        }
    };

    /**
     * Set by the password fields' click and focus listeners and read by onItemClickListener; false
     * routes grid input to ensuere_pwd_ed.
     */
    boolean isTextView1 = false;

}
