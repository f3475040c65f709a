/*
 * Shows the details of one loan order that is waiting for repayment, and submits the repayment
 * once a six-digit payment password has been verified. onCreate reads the order id from the
 * intent, requests /OrderDetail and fills the views from the parsed WaitPayBean. Tapping the repay
 * area does one of two things: it offers to set a trade password, or it opens a password dialog
 * that is built once and then reused. Confirming the dialog signs the password's MD5 through
 * CaManager and sends it to CHECK_PAY_PWD, and only a "00" CAMSG leads on to /PayOrderSave. The
 * fields orId, ed1 and ca are shared by all these steps, so the dialog must exist before any
 * signing happens.
 */
package com.renvora.creditBorrow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.creditBorrow.AuthBean.WaitPayBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderForRepayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Handled in handler as a no-op case.
     */
    private static final int MSG_INIT_PASSGUARDDIALOG = 101;
    private Context context;
    private RelativeLayout mRepayBtn;
    private TextView mTvCardNo,mTvPrentDay,mTvPayAmount,mTvAllAmount,mTVTSartTime,mTvOrdId,mTvActAmount,
            mTvFee,mTvPrentAmount,msgText,mTvPlanPayText;
    /**
     * Starts empty, but getStringExtra returns null when the intent has no "orderId", and that
     * null is then sent as order_id in both requests.
     */
    private String orId = "";
    private WaitPayBean waitPayBean;
    private static String TAG = "JAMY";

    /**
     * Assigned only in initPassGuardDialog, so it stays null until the dialog has been shown once;
     * the OK button and the handler both sign through it.
     */
    private CaManager ca;
    private String tokenID;
    private PassGuardEdit ed1;
    /**
     * Built on the first showPassGuardDialog call and reused after that; every dismissal clears
     * the typed password.
     */
    private Dialog mPassGuardDialog;
    private ImageButton imageBtn1;
    private Button btnOk;
    private Button btnCancel;
    private TextView mWaitpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_for_repay_activity);
        // Kept so that checkPWD can cast it to BaseActivity to show and dismiss progress.
        context = this;
        initView();
    }

    private void initView() {
        // The title view id comes from another library's R class, not from this app's R.
        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("账单详情");
        mRepayBtn = (RelativeLayout) findViewById(R.id.repay_btn);
        mRepayBtn.setOnClickListener(this);
        mTvCardNo = (TextView) findViewById(R.id.tv_cardno);
        mTVTSartTime = (TextView) findViewById(R.id.tv_starttime);
        mTvOrdId = (TextView) findViewById(R.id.tv_orderId);
        mTvActAmount = (TextView) findViewById(R.id.tv_act_amount);
        mTvFee = (TextView) findViewById(R.id.tv_fee);
        mTvPayAmount = (TextView) findViewById(R.id.tv_payamount);
        mTvAllAmount = (TextView) findViewById(R.id.tv_all_amount);
        mTvPrentDay = (TextView) findViewById(R.id.tv_prentday);
        mTvPrentAmount = (TextView) findViewById(R.id.tv_prent_amount);
        mTvPlanPayText = (TextView) findViewById(R.id.plan_pay_time);
        Intent startIntent = getIntent();
        if (startIntent!=null){
            orId = startIntent.getStringExtra("orderId");
        }
        // Fired right away; the views keep their layout defaults until the response arrives.
        getRepayOrderData(orId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.repay_btn:
                // checkData always returns true, so every tap goes on to the trade-password check.
                if (checkData()){
                    // A flag of "0" means no trade password is set, so the user is offered
                    // SetTradePwdActivity; any other value opens the password entry dialog.
                    if(AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")){
                        // 未设置交易密码
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setTitle(R.string.warm_noti);

                        builder.setMessage(getString(R.string.no_pay_pwd));

                        builder.setPositiveButton(getString(R.string.set_now), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(OrderForRepayActivity.this, SetTradePwdActivity.class));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        });

                        builder.setNegativeButton(getString(R.string.set_after), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Any exception thrown while showing is swallowed, and the tap then has no
                        // visible effect.
                        try {
                            builder.create().show();
                        } catch (Exception e) {

                        }
                    }else{
                        showPassGuardDialog();
                    }

                }
                break;
        }
    }

    private boolean checkData() {
        return true;
    }

    /**
     * Shared by the detail request to turn the response body into a WaitPayBean.
     */
    private Gson gson = new Gson();
    /**
     * Sends the customer id under USERMP with the order id, wrapped by WebJsonHelper as a
     * COMMONBEAN command. Both callbacks dismiss the progress that was shown before the request
     * was queued.
     */
    private void getRepayOrderData(String or_id) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("USERMP", AccountManager.getInstance().getCustomerId());
            sendJson.put("order_id", or_id);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject jpost = WebJsonHelper.webJson(CommandBean.COMMONBEAN,sendJson);
        VolleyHelper.getInstance().addSSLTask("/OrderDetail", jpost, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String result, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int resCode, String resMsg, JSONObject body) {
                dismissProgress();
                try {
                    AppLogger.e(TAG,"body："+body.toString());
                    // Any exception thrown from here on, including one from a null field, lands in
                    // the catch below and leaves the remaining views unchanged.
                    waitPayBean = gson.fromJson(body.toString(),WaitPayBean.class);
                    if (waitPayBean!=null){
                        String cardNo = waitPayBean.getCardno();
                        String card_type = waitPayBean.getCard_type();
                        // Takes the last four characters, so "6222021234567890" gives "7890". A
                        // card number that is null or shorter than four characters throws, so none
                        // of the views are filled.
                        String cardlast = cardNo.substring(cardNo.length()-4,cardNo.length());
                        mTvCardNo.setText("借款还尾号( "+cardlast+" ) "+card_type);
                        mTVTSartTime.setText(waitPayBean.getStart_time());
                        mTvOrdId.setText("订单号:"+waitPayBean.getOrder_id());
                        mTvActAmount.setText(waitPayBean.getActual_ammount());
                        mTvFee.setText(waitPayBean.getFee());
                        mTvPayAmount.setText(waitPayBean.getPaid_amount());
                        // Only the total amount gets the yuan suffix; the other amounts are shown
                        // as the server sends them.
                        mTvAllAmount.setText(waitPayBean.getPay_ammount()+"元");
                        String is_penalty = waitPayBean.getIs_penalty();
                        // The due-date line keeps its layout text when the server sends an empty
                        // plan_pay_time.
                        if (!TextUtils.isEmpty(waitPayBean.getPlan_pay_time())) {
                            mTvPlanPayText.setText("最后还款日 " + waitPayBean.getPlan_pay_time());
                        }
                        // "1" shows the overdue days in red together with the penalty amount, and
                        // "0" hides the penalty and shows the remaining days in gray. Any other
                        // value leaves both views as they were in the layout.
                        if ("1".equals(is_penalty)) {
                            mTvPrentDay.setVisibility(View.VISIBLE);
                            mTvPrentDay.setTextColor(getResources().getColor(R.color.dark_red));
                            mTvPrentDay.setText("已违约"+waitPayBean.getPenalty_day()+"天");
                            mTvPrentAmount.setVisibility(View.VISIBLE);
                            mTvPrentAmount.setText("(含"+waitPayBean.getPenalty_ammount()+"违约金)");

                        } else if ("0".equals(is_penalty)) {
                            mTvPrentAmount.setVisibility(View.GONE);
                            mTvPrentDay.setVisibility(View.VISIBLE);
                            mTvPrentDay.setTextColor(getResources().getColor(R.color.gray));
                            mTvPrentDay.setText("剩余" + waitPayBean.getRe_day() + "天");
                        }
                    }


                } catch (Exception e) {

                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Called only after checkPWD has succeeded, with the cert's PAYPWD rather than the typed text.
     * On success it shows a toast and closes this screen. On error it only shows a toast; the
     * dialog has already been dismissed, so the user has to tap repay again.
     */
    private void RePayPost(final String orderIds , final String passwd) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("USERMP", AccountManager.getInstance().getCustomerId());
            sendJson.put("order_ids",orderIds);
            sendJson.put("pay_pass",passwd);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject jpost = WebJsonHelper.webJson(CommandBean.COMMONBEAN,sendJson);
        VolleyHelper.getInstance().addSSLTask("/PayOrderSave", jpost, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String result, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int resCode, String resMsg, JSONObject body) {
                dismissProgress();
                toastShort("还款成功");
                finish();
            }
        });
    }

    /**
     * The dialog is created lazily so that ed1 and ca are ready before the first show.
     */
    private void showPassGuardDialog(){
        if(mPassGuardDialog== null){
            initPassGuardDialog();
        }
        mPassGuardDialog.show();
    }

    /**
     * The guard covers a dismissal requested before the dialog has ever been built.
     */
    private void dismissPassGuardDialog(){
        if(mPassGuardDialog== null){
            return ;
        }
        mPassGuardDialog.dismiss();
    }

    /**
     * Builds the dialog view and its listeners, configures the secure input, and binds ca to this
     * activity's handler. The OK listener reads ed1, which is assigned further down but before the
     * dialog can be shown.
     */
    private void initPassGuardDialog(){
        //支付密码输入对话框
        mPassGuardDialog = new Dialog(OrderForRepayActivity.this, R.style.Pic_dialog_style);
        View view = LayoutInflater.from(OrderForRepayActivity.this).inflate(R.layout.dialog_passguard, null);
        mPassGuardDialog.setCanceledOnTouchOutside(false);
        // Clearing on every dismissal, including after a successful check, means each opening
        // starts with an empty field.
        mPassGuardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ed1.clear();
            }
        });
        btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty MD5 means nothing was typed; after that, exactly six characters are
                // required before signing.
                String md5pwd = ed1.getMD5();
                if(TextUtils.isEmpty(md5pwd)){
                    toastShort("请输入支付密码");
                    ed1.requestFocus();
                    return ;
                }else if(ed1.getLength()!=6){
                    toastShort("请输入6位数字密码");
                    ed1.requestFocus();
                    return ;
                }
                LogUtil.d(TAG, "证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
                // Signs the password MD5 with the user's certificate number; a null result stops
                // the flow and is only logged, with no message shown to the user.
                CertBean cert = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), md5pwd);
                if (cert == null) {
                    LogUtil.d(TAG, "证书错误。。。");
                    return;
                }
                checkPWD(cert.getSign(),cert,orId);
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
        ed1 = (PassGuardEdit) view.findViewById(R.id.passguardedit1);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);
        imageBtn1 = (ImageButton) view.findViewById(R.id.realname_info_modify1_activity_imagebtn1);

        // Must run after ed1 has been found, because it configures that view and opens its
        // keyboard.
        initPassGuard();

        // ca reports back to handler, whose cases 0 and 1 drive the environment-check toast and
        // the retry of signing.
        ca = CaManager.getInstance(OrderForRepayActivity.this, handler);
        mPassGuardDialog.setContentView(view);
    }

    private TextWatcher ed1_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Closes the secure keyboard as soon as six characters are entered, which is the
            // length cap set in initPassGuard.
            if (6 == editable.toString().length()) {
                ed1.StopPassGuardKeyBoard();
            }
        }
    };

    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A no-argument Handler created during construction, so it runs on the main thread. Case 1
     * repeats the OK button's checks with whatever is in ed1 at that moment. Unlike the button, it
     * clears the field when the length is wrong.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 1:
                    AppLogger.d("cahs_out", "证书申请成功...");
                    String pwd_md = ed1.getMD5();
                    AppLogger.e("Pwd length", ed1.getLength() + "");
                    if (TextUtils.isEmpty(pwd_md)) {
                        Toast.makeText(OrderForRepayActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                        ed1.requestFocus();
                    } else if (ed1.getLength() != 6) {
                        Toast.makeText(OrderForRepayActivity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                        ed1.clear();
                        ed1.requestFocus();
                    } else {
                        // The MD5 is read again here, not reused from pwd_md.
                        CertBean cert = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), ed1.getMD5());
                        if (cert == null) {
                            AppLogger.d("证书错误。。。");
                            return;
                        }
                        //签名后 校验密码
                        checkPWD(cert.getSign(), cert, orId);
                    }
                    break;

                case 0:

                    toastShort("正在检测安全环境，请稍候...");
                    break;
                case MSG_INIT_PASSGUARDDIALOG:

                    break;

            }
        }

        ;
    };

    private void initPassGuard() {
        // 设置证书
        String licence = "YOUR_PASSGUARD_LICENSE";
        // The license is set on the class before initPassGuardKeyBoard runs below.
        PassGuardEdit.setLicense(licence);
        // 设置键盘为数字键盘
        ed1.useNumberPad(true);
        // 设置密码最大长度
        ed1.setMaxLength(6);
        // 禁用长按编辑
        ed1.setLongClickable(false);
        // 设置从键盘窗口外传入触屏信息
        ed1.setWatchOutside(true);
        // 禁用点击软键盘震动
        ed1.setButtonPress(false);
        // 禁用点击软键盘动画
        ed1.setButtonPressAnim(false);
        // 乱序键盘
        ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        // 设置焦点
        ed1.requestFocus();
        // 初始化软键盘
        ed1.initPassGuardKeyBoard();
    }


    /**
     * Formats to two decimals and then strips the point, giving hundredths as digits: "12.5"
     * becomes "12.50" and then "1250", and "0.5" becomes ".50" and then "50", because the pattern
     * has no leading zero. Null or non-numeric input gives "0".
     */
    private String getAmount(String num) {
        try {
            double dd = Double.parseDouble(num);
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String ff = df.format(dd);    //保留两位小数.生成的是字符串。
            return ff.replace(".", "");
        } catch (Exception e) {
            return "0";
        }
    }


    /**
     * Sends the cert's PAYPWD, DATA_CERTNO and DATA_LENGTH with signData as the signature under
     * CHECK_PAY_PWD; a JSON failure returns before any request is made.
     */
    public void checkPWD(String signData, CertBean cert,final String orId) {
        //密码校验
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("PAYPWD", cert.getPAYPWD());
            body.put("DATA_CERTNO", cert.getDATA_CERTNO());
            body.put("DATA_LENGTH", cert.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }
        JSONObject posts = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", body, signData);
        ((BaseActivity)context).showProgress(context);
        VolleyHelper.getInstance().addSSLTask(posts, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int tag, String result, JSONObject body) throws JSONException {
                ((BaseActivity)context).dismissProgress();
                final String msg = body.optString("CAMSG");
                // CAMSG "00" closes the dialog and submits the repayment. Any other code is
                // interpreted by ca.checkCAMSG, and the field is cleared so the user can retry in
                // the same open dialog.
                if ("00".equals(msg)) {
                    //密码校验成功 下一步 提交还款
                    dismissPassGuardDialog();
                    tokenID = result;
                    RePayPost(orId,cert.getPAYPWD());
                } else {
                    //提示校验失败
                    ca.checkCAMSG(msg);
                    ed1.clear();

                }
            }

            @Override
            public void onResponse_Error(String code, String message) {
                ((BaseActivity)context).dismissProgress();
                // On a network or server error the dialog stays open and the input is cleared so
                // the user can retry.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                ed1.clear();
            }
        });
    }

}
