/*
 * Shows a charge order handed in as a FlowChargeInfo extra and submits it with the user's pay
 * password. Submit checks the account's ISHAVETRADEPWD flag: "0" opens a dialog offering
 * SetTradePwdActivity, and any other value opens a PayPasswordPopWin. The entered password is
 * encoded with CashOutUtil.pswEncode into a CertBean, and completeCharge sends the FLOW_CHARGE
 * request. A CAMSG of "00" shows the server message in a dialog whose OK closes this screen.
 * initPassGuardDialog builds a second, dialog-based entry with a six-character check that feeds
 * the same completeCharge.
 */
package com.renvora.chargeFlow.activity;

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
import com.renvora.cert.CertBean;
import com.renvora.chargeFlow.bean.FlowChargeInfo;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.CashOutUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.pwdkeyboard.PayPasswordPopWin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量 - 充值确认
 */
public class FlowConfirmChargeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = FlowConfirmChargeActivity.class.getSimpleName();
    /**
     * Extra key for the FlowChargeInfo this screen displays and charges.
     */
    public static final String KEY_INFO = "key_chargeinfo";
    private static final int MSG_INIT_PASSGUARDDIALOG = 101;

    private Button btn_submit;
    private TextView tv_phoneno,tv_operaotr,tv_flow_value,tv_flow_type,tv_money,tv_available_mone;
    private EditText et_pwd;
    private FlowChargeInfo info;

    /**
     * Customer id, read once when the activity object is created and sent as USERMP in the charge
     * request.
     */
    private String USERMP= AccountManager.getInstance().getCustomerId();

    private Button btnOk;
    private Button btnCancel;
    private Dialog mPassGuardDialog;
    private EditText ed1;
    private ImageButton imageBtn1;

    private TextWatcher ed1_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            s.toString().length();
        }
    };

    /**
     * Every branch hides imageBtn1, whether the field gains or loses focus and whatever it
     * contains.
     */
    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String password = ed1.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    imageBtn1.setVisibility(View.GONE);
                } else {
                    imageBtn1.setVisibility(View.GONE);
                }
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargeflow_confirm);
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
        tv_operaotr = (TextView) findViewById(R.id.tv_operator);
        tv_flow_value = (TextView) findViewById(R.id.tv_flow_value);
        tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_available_mone = (TextView) findViewById(R.id.tv_available_money);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setViews() {
        // Without the extra, info stays null and the submit button gets no listener, so the steps
        // that read info cannot be reached from the button.
        info = (FlowChargeInfo) getIntent().getSerializableExtra(KEY_INFO);
        if(info!=null){
            tv_phoneno.setText(info.getPhonenum());
            tv_flow_type.setText(info.getSource());
            tv_money.setText(""+info.getAmount());
            tv_available_mone.setText(String.format("%.02f",info.getCash()/100)); //分转化成单位元
            tv_operaotr.setText(info.getOperator());
            tv_flow_value.setText(info.getFlowValue());
            // The button is enabled and given its listener only here, after info has been set.
            btn_submit.setEnabled(true);
            btn_submit.setOnClickListener(this);
        }
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("充值确认");
        ImageView back_btn = (ImageView) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowConfirmChargeActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                if (checkData()) {
                    // "0" means no trade password is set; the user is offered SetTradePwdActivity
                    // instead of a password prompt, and no charge is sent.
                    if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(getString(R.string.no_pay_pwd));
                        builder.setPositiveButton(getString(R.string.set_now),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(FlowConfirmChargeActivity.this, SetTradePwdActivity.class));
                                        overridePendingTransition(R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.set_after),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // Any exception from show() is swallowed, leaving the tap without a
                        // visible result.
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    } else {
                        showPwdPoupwin();
                    }
                }
                break;
        }
    }

    private boolean checkData() {
        return true;
    }

    private void showPwdPoupwin(){
        final PayPasswordPopWin popwin
                =new PayPasswordPopWin(this);
        // The popup is anchored to this window's root view and shown with the order amount.
        popwin.showPop(tv_phoneno.getRootView(),info.getAmount()+"");
        popwin.setOnInputDoneListener(new PayPasswordPopWin.OnInputDoneListener() {
            @Override
            public void onInputSuccess(String paypwd) {
                // The popup is closed before the request, so after a failed charge the user must
                // tap submit again.
                popwin.dismiss();
                CertBean certBean=new CertBean();
                // DATA_CERTNO, DATA_LENGTH and sign are set to empty strings, so completeCharge
                // receives an empty certdata.
                certBean.setPAYPWD(CashOutUtil.pswEncode(paypwd));
                certBean.setDATA_CERTNO("");
                certBean.setDATA_LENGTH("");
                certBean.setSign("");
                completeCharge(certBean.getSign(), certBean);
            }
        });
    }

    /**
     * 输入支付密码的弹框
     */
    private void showPassGuardDialog() {
        // Built once and reused, so ed1 keeps whatever text it had when the dialog was last
        // hidden.
        if (null == mPassGuardDialog) {
            initPassGuardDialog();
        }
        mPassGuardDialog.show();
    }
    private void initPassGuardDialog() {
        mPassGuardDialog = new Dialog(this, R.style.Pic_dialog_style);
        View v = LayoutInflater.from(this).inflate(
                R.layout.dialog_passguard, null);
        // Touches outside do not cancel it; only the Cancel button does.
        mPassGuardDialog.setCanceledOnTouchOutside(false);

        btnOk = (Button) v.findViewById(R.id.btn_pass_guard_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ed1.getText().toString();
                // Checks run in order, empty and then length; only the length is tested, so any
                // six characters reach pswEncode.
                if (TextUtils.isEmpty(password)) {
                    toastShort("请输入支付密码");
                    ed1.requestFocus();
                } else if (password.length()!=6) {
                    toastShort("请输入6位数字密码");
                    ed1.requestFocus();
                } else {
                    //密码格式校验通过，组装CertBean后提交充值
                    CertBean certBean=new CertBean();
                    certBean.setPAYPWD(CashOutUtil.pswEncode(password));
                    certBean.setDATA_CERTNO("");
                    certBean.setDATA_LENGTH("");
                    certBean.setSign("");
                    completeCharge(certBean.getSign(), certBean);
                }
            }
        });
        btnCancel = (Button) v.findViewById(R.id.btn_pass_guard_cancel);
        btnCancel.setSelected(true);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassGuardDialog.cancel();
            }
        });
        // ed1 is assigned after the OK listener is attached; that listener reads ed1 only on
        // click, once the dialog is built.
        ed1 = (EditText) v.findViewById(R.id.passguardedit1);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);
        imageBtn1 = (ImageButton) v
                .findViewById(R.id.realname_info_modify1_activity_imagebtn1);
        mPassGuardDialog.setContentView(v);
    }


    /**
     * 充值
     */
    private void completeCharge(String certdata,CertBean certBean) {
        // The body carries USERMP, MOBILE and ID from info, plus the encoded PAYPWD and the two
        // cert fields.
        JSONObject jData = new JSONObject();
        try {
            jData.put("USERMP", USERMP);
            jData.put("MOBILE", info.getPhonenum());
            jData.put("ID", info.getId());
            jData.put("PAYPWD", certBean.getPAYPWD());
            jData.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            jData.put("DATA_LENGTH", certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            // A JSON error returns before showProgress, so no spinner is left open and nothing is
            // sent.
            return;
        }
        // certdata goes to webJson as a separate argument, apart from the body fields.
        JSONObject jParam = WebJsonHelper.webJson(CommandBean.FLOW_CHARGE, jData,certdata);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jParam, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                // The password dialog is left open on an error response, so a dialog-based entry
                // can be retried without reopening it.
                toastLong(ErrorMsg);
            }

            @Override
            public void onResponse_Body(int status, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                // Closed on any body response, success or not; it is null when the dialog path was
                // never used.
                if (null != mPassGuardDialog) {
                    mPassGuardDialog.dismiss();
                }
                try {
                    String code = body.optString("CAMSG");//返回码为00才正确把信息显示出来
                    // Only CAMSG "00" counts as success and shows MESSAGE. Any other value closes
                    // the progress and shows a failure message.
                    if ("00".equals(code)) {
                        String message = body.optString("MESSAGE");
                        // OK dismisses the dialog, finishes this screen and calls RemoveActivity
                        // with FlowSelectPhonenumActivity's simple name.
                        CustomDialog dialog=new CustomDialog.Builder(FlowConfirmChargeActivity.this).setTitle("提示").setMessage(message).
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        RemoveActivity(FlowSelectPhonenumActivity.class.getSimpleName());
                                    }
                                }).create();
                        // A finishing activity has no usable window for a new dialog, so showing
                        // is skipped then.
                        if(!isFinishing()){
                            dialog.show();
                        }
                    } else {
                        // The body's MESSAGE is preferred, then the callback's msg, then the fixed
                        // 充值失败 text.
                        String errMsg = body.optString("MESSAGE", msg);
                        toastLong(TextUtils.isEmpty(errMsg) ? "充值失败" : errMsg);
                    }
                } catch (Exception jsonexception) {
                    jsonexception.printStackTrace();
                }

            }
        });

    }

}
