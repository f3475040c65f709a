/*
 * Walks the user through resetting the trade password in up to three panels in one screen: an SMS
 * code panel (step 0), an ID number panel (step 1) and a new password panel (step 2), with
 * toNextStep showing exactly one of them and recording curStep. When face checking is on, a
 * successful face check from the base class jumps straight to step 1; otherwise the flow starts at
 * step 0. Each step sends a JSON command through VolleyHelper and only advances inside the success
 * callback. The ID check stores the server session id in tokenID, which the final password update
 * must send, so steps must run in order. The password fields are fed by an on-screen keyboard grid
 * instead of the system keyboard.
 */
package com.renvora.information.password;

import android.os.Build;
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
 * 根据手机号重置交易密码(实名验证)
 */
public class ResetTradePwdByPhoneActivity extends BaseLiveCheckActivity implements View.OnClickListener {
    /**
     * Views of the step 0 panel, where an SMS code is requested and entered.
     */
    private LinearLayout ll_sms_verificaiton;
    private TextView tv_phone_numb;
    private ClearEditText edt_verify_code;
    private Button btn_verify_code_get, btn_verify_code_next;
    /**
     * 60 second countdown that locks the "get code" button after a request; created in init and
     * cancelled in onDestroy.
     */
    private TimeCount time;

    /**
     * Views of the step 1 panel, where the ID number is entered.
     */
    private RelativeLayout rl_first_step;
    private EditText id_et;
    private Button step1_next;

    /**
     * Views of the step 2 panel; tokenID comes from the step 1 check and is sent with the password
     * update.
     */
    private RelativeLayout rl_second_step;
    private SafeEditText new_pwd_ed, ensuere_pwd_ed;
    private Button sure;
    private String tokenID;

    private boolean isFirstStep = true;
    /**
     * Index of the panel currently shown (0, 1 or 2); onBack uses it to decide whether to close or
     * go back a step.
     */
    private int curStep = 0;
    /**
     * ID number typed in step 1; sent as VERIFYNUM both to the ID check and to the final password
     * update.
     */
    private String userNumber = "";
    /**
     * Handler with no explicit Looper, so it binds to the thread that creates the activity; a
     * message with what == 0 shows a certificate-request toast, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    toastShort("正在申请安全证书，请稍候...");
                    break;
            }
        }
    };
    //输入法
    private KeyboardUtil keyboardUtil;
    private RelativeLayout rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings while
        // passwords are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.information_reset_trade_pwd_by_phone_activity);
        // Order matters: init and initView use the views found here, and toCheckFace calls
        // toNextStep, which changes their visibility.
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
        // Shows the account user name with part of it masked with '*' by Util.replaceCharInString.
        tv_phone_numb.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));

        rl_first_step = (RelativeLayout) findViewById(R.id.first_step);
        id_et = (EditText) findViewById(R.id.id_et);
        step1_next = (Button) findViewById(R.id.step1_next);
        rl_second_step = (RelativeLayout) findViewById(R.id.update_pwd);
        new_pwd_ed = (SafeEditText) findViewById(R.id.new_pwd_ed);
        ensuere_pwd_ed = (SafeEditText) findViewById(R.id.ensuere_pwd_ed);
        sure = (Button) findViewById(R.id.sure);
    }

    private void init() {
        TextView tvTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        tvTitle.setText(getResources().getText(R.string.information_reset_trade_pwd));
        step1_next.setOnClickListener(this);
        sure.setOnClickListener(this);
        // 60000 ms total with a 1000 ms tick gives one onTick per second for about a minute.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onBack(View view) {
        // At step 0 or before any step, Back closes the screen.
        if (curStep <= 0) {
            finish();
        } else {
            // Leaving the password panel clears both SafeEditText fields, so partial input is gone
            // when the user returns.
            if (curStep == 2) {
                new_pwd_ed.clear();
                ensuere_pwd_ed.clear();
            }
            // Going back from step 1 reruns toCheckFace: with face checking on it restarts the
            // face check, otherwise it lands on step 0. From step 2 the flow simply returns to
            // step 1.
            if (curStep == 1) {
                toCheckFace();
            } else {
                toNextStep(curStep - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_code_get:
                getVerification();
                break;
            case R.id.btn_verify_code_next:
                // An empty SMS code is rejected locally without sending a request.
                if (TextUtils.isEmpty(edt_verify_code.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                    return;
                }
                checkSmsCode();
                break;
            case R.id.step1_next:
                // The ID number is checked for emptiness and then for format with
                // Util.isIdentifyId before any request is sent.
                userNumber = id_et.getText().toString();
                if ("".equals(userNumber)) {
                    Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
                    return;
                } else if (!Util.isIdentifyId(userNumber)) {
                    Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                checkIdentcode();
                break;
            case R.id.sure:
                if (checkPwd()) {
                    // The new password is encoded with CashOutUtil.pswAesEncode and passed in a
                    // CertBean whose certificate fields and sign are set to blank strings.
                    String APPPwd = new_pwd_ed.getValue();
                    CertBean certBean = new CertBean();
                    certBean.setPAYPWD(CashOutUtil.pswAesEncode(APPPwd));
                    certBean.setDATA_CERTNO("");
                    certBean.setDATA_LENGTH("");
                    certBean.setSign("");
                    updateTradePwd(certBean);
                }
                break;
        }
    }

    /**
     * 切换步骤
     *
     * @param count
     */
    private void toNextStep(int count) {
        // curStep is set before the visibility change, so onBack sees the new step even if count
        // is not 0, 1 or 2; for such a value no panel changes.
        curStep = count;
        if (count == 0) {
            ll_sms_verificaiton.setVisibility(View.VISIBLE);
            rl_first_step.setVisibility(View.GONE);
            rl_second_step.setVisibility(View.GONE);
        } else if (count == 1) {
            ll_sms_verificaiton.setVisibility(View.GONE);
            rl_first_step.setVisibility(View.VISIBLE);
            rl_second_step.setVisibility(View.GONE);
        } else if (count == 2) {
            ll_sms_verificaiton.setVisibility(View.GONE);
            rl_first_step.setVisibility(View.GONE);
            rl_second_step.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置支付密码动作前需要使用摄像头验证实人
     */
    private void toCheckFace() {
        // isUse_Face_valid comes from BaseLiveCheckActivity. When it is true, curStep is reset to
        // 0 so that Back during the face check closes the screen.
        if (isUse_Face_valid) {
            curStep = 0;
            // A successful face check skips the SMS step and goes to the ID panel, a failed one
            // falls back to the SMS panel, and cancelling closes the activity.
            startFaceCheck(new BaseLiveCheckActivity.LiveCheckListener() {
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
     * 获取验证码
     */
    public void getVerification() {
        JSONObject body = new JSONObject();
        try {
            String customId = AccountManager.getInstance().getCustomerId();
            // The customer id is preferred. Only when it is empty is the user name sent as USERMP
            // instead.
            if (!TextUtils.isEmpty(customId)) {
                body.put("CUSTOMER_ID", customId);
            } else {
                body.put("USERMP", AccountManager.getInstance().getUserName());//用户名
            }
            // IDENTTYPE "1" is used both to send and to check the SMS code; the ID number check
            // uses "3".
            body.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject object = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, body);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
                // CountDownTimer.cancel does not call onFinish, so the button label and enabled
                // state are restored here by hand.
                time.cancel();
                btn_verify_code_get.setEnabled(true);
                btn_verify_code_get.setText(getResources().getString(R.string.information_get_verti_number));
            }

            @Override
            public void onResponse_Body(int statusCode, String sessionId, JSONObject body) throws JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }
        });
        // The countdown starts as soon as the request is queued, not when the server replies; an
        // error reply stops it again.
        time.start();
    }

    /**
     * 校验短信验证码
     */
    private void checkSmsCode() {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            // Sent under CHK_IDENTCODE with IDENTTYPE "1"; checkIdentcode uses the same command
            // with type "3".
            params.put("IDENTTYPE", "1");
            params.put("VERIFYNUM", edt_verify_code.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject object = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
            }

            @Override
            public void onResponse_Body(int statusCode, String sessionId, JSONObject body) throws JSONException {
                dismissProgress();
                // Only the success callback advances to the ID panel; on error the user stays on
                // the SMS panel with the server message shown.
                toNextStep(1);
            }
        });
    }

    /**
     * 校验证件号
     */
    private void checkIdentcode() {
        JSONObject object = new JSONObject();
        try {
            object.put("USERMP", AccountManager.getInstance().getCustomerId());
            // Uses the same CHK_IDENTCODE command as the SMS check, but with IDENTTYPE "3" and the
            // ID number as VERIFYNUM.
            object.put("IDENTTYPE", "3");
            object.put("VERIFYNUM", userNumber);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, object);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastLong(msg);
            }

            @Override
            public void onResponse_Body(int statusCode, String sessionId, JSONObject body) throws JSONException {
                dismissProgress();
                // The session id returned here becomes tokenID for updateTradePwd. If it is empty,
                // the progress dialog closes but the flow stays on step 1 with no message.
                if (!TextUtils.isEmpty(sessionId)) {
                    tokenID = sessionId;
                    toNextStep(2);
                }
            }
        });
    }

    /**
     * 校验新的交易密码
     *
     * @return
     */
    private boolean checkPwd() {
        // Three checks run in order and the first failure shows its toast: not empty, exactly 6
        // characters, and equal to the confirmation. For example, "12345" fails on length, and
        // "123456" against "123465" fails on the match.
        if (TextUtils.isEmpty(new_pwd_ed.getValue())) {
            toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
            return false;
        }
        if (new_pwd_ed.getValue().length() != 6) {
            toastLong(getResources().getString(R.string.information_trade_pwd_length_err));
            return false;
        }
        if (!new_pwd_ed.getValue().equals(ensuere_pwd_ed.getValue())) {
            toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
            return false;
        }
        return true;
    }

    /**
     * 更新交易密码
     *
     * @param certBean
     */
    public void updateTradePwd(CertBean certBean) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("NEWPAYPWD", certBean.getPAYPWD());
            body.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            body.put("DATA_LENGTH", certBean.getDATA_LENGTH());
            body.put("VERIFYNUM", userNumber);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // Unlike the other requests, this one is built with webJsonObject, which also takes
        // tokenID from the ID check and the CertBean sign.
        JSONObject reqJson = WebJsonHelper.webJsonObject(CommandBean.FIND_PAY_PWD, tokenID, body, certBean.getSign());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(reqJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                toastShort(message);
            }

            @Override
            public void onResponse_Body(int statusCode, String sessionId, JSONObject body) throws JSONException {
                dismissProgress();
                String camsg = body.optString("CAMSG");
                // Only VERIFY_RESULT "1" counts as success. Any other value closes the progress
                // dialog and leaves the screen as it is with no message.
                if ("1".equals(body.optString("VERIFY_RESULT"))) {
                    String MESSAGE = "";
                    // getString throws when MESSAGE is missing, so the toast then falls back to an
                    // empty string.
                    try {
                        MESSAGE = body.getString("MESSAGE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Marks the cached account info as having a trade password before the screen
                    // closes.
                    AccountManager.getInstance().bInfo.setISHAVETRADEPWD("1");
                    toastShort(MESSAGE);
                    finish();
                    tokenID = sessionId;
                }
            }
        });
    }


    /***************************自定义虚拟键盘start*********************************************/
    private VirtualKeyboardView virtualKeyboardView;
    private GridView gridView;
    private ArrayList<Map<String, String>> valueList;

    private void initView() {
        // On API 10 (GINGERBREAD_MR1) and below, InputType.TYPE_NULL stops the system keyboard for
        // the password fields. Newer versions hide it through the window mode and the call below.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            new_pwd_ed.setInputType(InputType.TYPE_NULL);
            ensuere_pwd_ed.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // setShowSoftInputOnFocus is called through reflection; if the lookup or call throws,
            // the error is printed and the system keyboard may still appear.
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(new_pwd_ed, false);
                setShowSoftInputOnFocus.invoke(ensuere_pwd_ed, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        // The keyboard's back area only hides the grid; it does not clear or change the input.
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setVisibility(View.GONE);
            }
        });
        // Grid taps go to onItemClickListener, which writes into whichever field isTextView1
        // selects.
        gridView = virtualKeyboardView.getGridView();
        gridView.setOnItemClickListener(onItemClickListener);
        // A click or a focus gain on the new-password field shows the grid and points it at that
        // field. The confirm-field listeners below do the same with isTextView1 set to false.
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
        // Holds the key labels; onItemClickListener reads each key's text from the "name" entry at
        // the tapped index.
        valueList = virtualKeyboardView.getValueList();

        rootView = (RelativeLayout) findViewById(R.id.root_view);
        initSafeKeyBoard();

    }

    //键盘初始化
    private void initSafeKeyBoard() {
        // Builds the KeyboardUtil keyboard on rootView and registers id_et with it as an extra
        // field.
        keyboardUtil = new KeyboardUtil(this, rootView, null);
        keyboardUtil.setOtherEdittext(id_et);
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());

        // Both password fields also get KeyboardTouchListener with the arguments 2 and -1, so
        // touches go to KeyboardUtil as well as to the click and focus listeners set in initView.
        new_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1));
        // A limit of 6 matches the exact length that checkPwd requires.
        new_pwd_ed.setMaxLength(6);

        ensuere_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1));
        ensuere_pwd_ed.setMaxLength(6);
    }

    /**
     * Maps a grid tap to an edit of the selected field. Indices 0 to 8 and 10 append that key's
     * text, 9 appends only if no "." is present yet, and 11 deletes the last character. Any index
     * above 11 does nothing. Text is trimmed before it is changed, and the cursor is moved to the
     * end each time.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
            EditText tempEditText;
            if (isTextView1) {
                tempEditText = new_pwd_ed;
            } else {
                tempEditText = ensuere_pwd_ed;
            }

            // For example, tapping index 10 on "12" gives "12" plus the label at index 10.
            if (index < 11 && index != 9) {
                String amount = tempEditText.getText().toString()
                        .trim();
                amount = amount + valueList.get(index).get("name");
                tempEditText.setText(amount);
                tempEditText.setSelection(tempEditText.getText().length());
            } else {
                // Index 9 can be added at most once, because it is skipped when the text already
                // contains ".".
                if (index == 9) {// 小数点只能输入一次
                    String amount = tempEditText.getText().toString()
                            .trim();
                    if (!amount.contains(".")) {
                        amount = amount + valueList.get(index).get("name");
                        tempEditText.setText(amount);
                        tempEditText.setSelection(tempEditText.getText().length());
                    }
                }
                // On empty text, delete does nothing; on "123" it leaves "12".
                if (index == 11) {// 删除
                    String text = tempEditText.getText().toString().trim();
                    if (text.length() > 0) {
                        tempEditText.setText(text.substring(0, text.length() - 1));
                        tempEditText.setSelection(tempEditText.getText().length());
                    }
                }
            }
        }
    };


    /************************end**********************************************/

    /**
     * 用来做60秒倒计时
     *
     */
    class TimeCount extends CountDownTimer {
        /**
         * Countdown for the "get code" button; it runs on the thread that started it, so its
         * callbacks can touch views directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the "get code" label and button are restored and step1_next is
         * enabled.
         */
        @Override
        public void onFinish() {
            btn_verify_code_get.setText(getResources().getString(R.string.information_get_verti_number));
            btn_verify_code_get.setEnabled(true);
            step1_next.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds: 59999 ms left shows "59秒".
            btn_verify_code_get.setEnabled(false);
            btn_verify_code_get.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * True when the new-password field was the last one clicked or focused, false for the confirm
     * field. It decides which field grid taps edit.
     */
    boolean isTextView1 = false;

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick or onFinish calls on the views after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * 自定义键盘状态变化监听机制
     *
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        /**
         * Listener passed to keyboardUtil in initSafeKeyBoard. Its body is empty, so keyboard
         * state changes have no effect on this screen.
         */
        @Override
        public void KeyBoardStateChange(int state, EditText editText) {

        }

    }

    /**
     * 自带键盘输入完毕监听
     *
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {

        /**
         * Listener passed to keyboardUtil in initSafeKeyBoard. Its body is empty, so finishing
         * input does not trigger any step.
         */
        @Override
        public void inputHasOver(int onFocusEditId, EditText editText) {

        }

    }
}
