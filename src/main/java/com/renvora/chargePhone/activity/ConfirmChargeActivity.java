/*
 * Confirms and pays for a phone charge described by the ChargeInfo passed under KEY_INFO. setViews
 * fills the summary and wires the submit button only when the price does not exceed the available
 * cash. Submitting first checks that a trade password exists, offering to set one if not, then
 * collects the password in a pop-up, encodes it, and completeCharge sends the TEL_ORDER request.
 * On success a dialog shows the server message, and closing it finishes this screen and removes
 * SelectPhonenumActivity. A second password dialog with its own length check builds the same
 * request.
 */
package com.renvora.chargePhone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.chargePhone.bean.ChargeInfo;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.CashOutUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.pwdkeyboard.PayPasswordPopWin;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmChargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ConfirmChargeActivity.class.getSimpleName();
    private static final int MSG_INIT_PASSGUARDDIALOG = 101;
    /**
     * Extra key under which callers put the ChargeInfo; setViews reads it back.
     */
    public static final String KEY_INFO = "key_chargeinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_confirm);
        initTitle();
        findViews();
        setViews();
    }

    private ChargeInfo info;
    private String USERMP = AccountManager.getInstance().getCustomerId();
    private TextView tv_source;
    private EditText et_pwd;
    private TextView tv_phoneno;
    private TextView tv_available_money;
    private TextView tv_charge_money;
    private TextView tv_actual_money;
    private TextView tv_tip;
    private Button btn_submit;

    private void findViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
        tv_available_money = (TextView) findViewById(R.id.tv_available_money);
        tv_charge_money = (TextView) findViewById(R.id.tv_charge_money);
        tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        btn_submit = (Button) findViewById(R.id.btn_submit);


    }


    private void setViews() {
        // Without the extra nothing is filled and the button gets no click listener, so no order
        // can be sent.
        info = (ChargeInfo) getIntent().getSerializableExtra(KEY_INFO);
        if (info != null) {

            tv_phoneno.setText(info.getPhonenum());
            tv_source.setText(info.getSource());
            tv_available_money.setText(DoubleUtil.doubleToStr(info.getCash()));
            tv_charge_money.setText(info.getAmount() + "元");
            tv_actual_money.setText(DoubleUtil.doubleToStr(info.getPrice()) + "元");
            // Equal amounts are allowed: cash 30.00 and price 30.00 enable the button, while price
            // 29.85 against cash 20.00 shows the tip and toast instead.
            if (info.getPrice() > info.getCash()) {
                tv_tip.setVisibility(View.VISIBLE);
                toastLong("您的账户余额不足，无法支付");
            } else {
                // The click listener is attached only here, so with a short balance tapping the
                // button does nothing.
                btn_submit.setEnabled(true);
                btn_submit.setOnClickListener(this);
            }
        }
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("充值确认");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 支付充值
     */
    private void toPayPhoneCharge() {
        /*
        检测信息是否完善
         */
        if (!checkData()) {
            return;
        }
        // A flag of "0" in the account info means no trade password has been set; the user is sent
        // to set one and must tap submit again afterwards, as nothing resumes the payment.
        if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {//设置支付密码
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.warm_noti);
            builder.setMessage(getString(R.string.no_pay_pwd));
            builder.setPositiveButton(getString(R.string.set_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(ConfirmChargeActivity.this, SetTradePwdActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            builder.setNegativeButton(getString(R.string.set_after), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Any exception from showing the dialog is swallowed.
            try {
                builder.create().show();
            } catch (Exception e) {
            }
            return;
        }

        // Reached only when checkData passes and a trade password exists.
        showPwdPoupwin();
    }

    /**
     * 输入支付密码
     */
    private void showPwdPoupwin() {
        final PayPasswordPopWin popwin = new PayPasswordPopWin(this);
        // The pop-up is anchored on the window's root view and shown with the charge-amount text
        // exactly as displayed, such as "50元".
        popwin.showPop(tv_phoneno.getRootView(), tv_charge_money.getText().toString());
        popwin.setOnInputDoneListener(new PayPasswordPopWin.OnInputDoneListener() {
            @Override
            public void onInputSuccess(String password) {
                // The pop-up closes before the request, so after a failure the user starts again
                // from the submit button.
                popwin.dismiss();
                CertBean bean = new CertBean();
                // Only the encoded password carries data; the certificate fields and the signature
                // are empty strings, so completeCharge receives "" as sign.
                bean.setPAYPWD(CashOutUtil.pswEncode(password));
                bean.setDATA_CERTNO("");
                bean.setDATA_LENGTH("");
                bean.setSign("");
                completeCharge(bean.getSign(), bean);

            }
        });

    }

    /**
     * Returns true for every call, so toPayPhoneCharge never stops here.
     */
    private boolean checkData() {
        return true;
    }

    private CaManager ca;

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_submit:
                toPayPhoneCharge();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog once on first use and reuses it afterwards.
     */
    private void showPassGuardDialog() {
        if (mPassGuardDialog == null) {
            initPassGuardDialog();
        }
        mPassGuardDialog.show();
    }

    private Dialog mPassGuardDialog;

    private void initPassGuardDialog() {
        mPassGuardDialog = new Dialog(this, R.style.Pic_dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_passguard, null);
        // Touches outside do not dismiss it; the cancel button or a successful order closes it.
        mPassGuardDialog.setCanceledOnTouchOutside(false);

        btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = ed1.getText().toString();
                // Checks run in order, empty input first and then length; "12345" is rejected with
                // the six-digit message, and only the length is tested.
                if (TextUtils.isEmpty(pwd)) {
                    toastShort("请输入支付密码");
                    ed1.requestFocus();
                    return;
                }
                if (pwd.length() != 6) {
                    toastShort("请输入6位数字密码");
                    ed1.requestFocus();
                    return;
                }
                CertBean bean = new CertBean();
                bean.setPAYPWD(CashOutUtil.pswEncode(pwd));
                bean.setDATA_CERTNO("");
                bean.setDATA_LENGTH("");
                bean.setSign("");
                // Same request as the pop-up path; this dialog stays open on error so the user can
                // retry.
                completeCharge(bean.getSign(), bean);
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_pass_guard_cancel);
        btnCancel.setSelected(true);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassGuardDialog.cancel();
            }
        });

        // ed1 and imageBtn1 are assigned here, so the focus listener that reads them works only
        // once this dialog exists.
        ed1 = (EditText) view.findViewById(R.id.passguardedit1);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);
        imageBtn1 = (ImageButton) view.findViewById(R.id.realname_info_modify1_activity_imagebtn1);
        mPassGuardDialog.setContentView(view);

    }

    private Button btnCancel;
    private Button btnOk;

    private TextWatcher ed1_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
        }
    };

    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Both branches hide the icon, so it stays hidden whatever the focus or text.
            if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };
    private EditText ed1;
    private ImageButton imageBtn1;

    /**
     * Builds the order request from info and the encoded password, logs a copy, shows progress and
     * posts it with sign passed to webJson beside the command. info must be non-null, which holds
     * because the button is wired only when the extra was present.
     */
    private void completeCharge(String sign, CertBean bean) {
        JSONObject params = new JSONObject();
        //组装参数开始
        try {
            params.put("USERMP", USERMP);
            params.put("PHONE", info.getPhonenum());
            // The charge amount goes under CARDNUM.
            params.put("CARDNUM", info.getAmount());
            params.put("PAYPWD", bean.getPAYPWD());
            params.put("DATA_CERTNO", bean.getDATA_CERTNO());
            params.put("DATA_LENGTH", bean.getDATA_LENGTH());

        } catch (JSONException e) {
            AppLogger.e(e.toString());
            // A failure here sends nothing and shows no progress.
            return;
        }
        //组装参数完毕
        JSONObject request = WebJsonHelper.webJson(CommandBean.TEL_ORDER, params, sign);
        LogUtil.d(TAG, "请求参数：");
        // the payment password is kept out of the log
        try {
            // Round-tripping through a string gives an independent copy, so removing PAYPWD from
            // it leaves params, which the request was built from, untouched.
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.remove("PAYPWD");
            LogUtil.debugJson(TAG, loggedParams);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // Both callbacks dismiss this progress indicator.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {


            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
                // Errors only toast; any open password dialog stays open.
                toastLong(errorMsg);

            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject response) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, response);
                //关闭支付窗口
                if (mPassGuardDialog != null) {
                    mPassGuardDialog.dismiss();
                }
                try {
                    // optString yields an empty string when MESSAGE is missing, so the dialog
                    // still appears.
                    String message = response.optString("MESSAGE");
                    CustomDialog dialog = new CustomDialog.Builder(ConfirmChargeActivity.this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                    // After this screen finishes, the earlier number-selection
                                    // screen is also removed, looked up by its simple class name.
                                    RemoveActivity(SelectPhonenumActivity.class.getSimpleName());
                                }
                            }).create();
                    // Skipped when the activity is already finishing, which avoids showing a
                    // window for an activity that is going away.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
