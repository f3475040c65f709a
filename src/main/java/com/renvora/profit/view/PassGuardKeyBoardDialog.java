/*
 * Shows a dialog where the user types a six-digit payment password on a custom keyboard, then
 * withdraws the amount passed in. When the text reaches six characters, toCashOut encodes the
 * password and hands it to checkPWD, which sends a CHECK_PAY_PWD request. Only a VERIFY_RESULT of
 * "1" stores the returned token in tokenID and calls requestCashOut. A withdrawal response with a
 * non-empty MESSAGE closes the dialog, removes the named activities and opens the success screen
 * with a CashOutResultBean. The context must be a BaseActivity, because every network step casts
 * it to show and dismiss progress.
 */
package com.renvora.profit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.moxie.client.R;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.cert.CertBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.CashOutResultBean;
import com.renvora.profit.CashOutSuccessActivity;
import com.renvora.utils.CashOutUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:</br>
 * 新增用户体现密码输入对话框</br>
 */

public class PassGuardKeyBoardDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for toasts and for starting the result screen. It is also cast to BaseActivity for
     * progress and activity removal, so any other context throws ClassCastException at the first
     * request.
     */
    private Context context;
    private Button btn_cancel;
    private String pwd;
    private SafeEditText edit_pwd;
    private AsyncHttpClientHelper asyClient;
    private String oderType;
    /**
     * Amount in cents as a string, divided by 100 for display.
     */
    private String txAmt;//提现金额
    private String remark = "";//备注
    private TextView tv_cash;
    /**
     * Set from the token of a passing password check, then sent with the withdrawal command.
     */
    private String tokenID;

    private RelativeLayout rootView;
    private KeyboardUtil keyboardUtil;

    public PassGuardKeyBoardDialog(Context context, String orderType, String cardId, String txAmount, String remarkInfo) {
        super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
        // FLAG_SECURE keeps the dialog's contents out of screenshots and screen recordings.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(com.renvora.mpos.R.layout.dialog_passguard_new);
        this.setCanceledOnTouchOutside(false);
        // Fields are set before initView runs, because initView reads txAmt.
        this.context = context;
        oderType = orderType;
        txAmt = txAmount;
        remark = remarkInfo;
        initView();
    }

    private void toastShort(String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        edit_pwd = (SafeEditText) findViewById(com.renvora.mpos.R.id.passguardedit1);
        btn_cancel = (Button) findViewById(com.renvora.mpos.R.id.btn_pass_guard_cancel);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setSelected(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, and reaching six characters starts the withdrawal. The
                // failure handlers clear the field, so a fresh entry can fire this again.
                if (!TextUtils.isEmpty(s) && s.length() == 6) {
                    toCashOut();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_cash = (TextView) findViewById(com.renvora.mpos.R.id.tv_cash);
        // "12345" / 100 shows as "123.45". A null or non-numeric amount throws here, and the
        // dialog is never built.
        tv_cash.setText(String.format("%.02f", Double.parseDouble(txAmt) / 100));

        rootView = (RelativeLayout) findViewById(com.renvora.mpos.R.id.root_view);
        initSafeKeyBoard();
    }

    private void initSafeKeyBoard() {
        keyboardUtil = new KeyboardUtil(rootView, context, rootView, null);
        edit_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1)); //初始化安全键盘
        // Matches the length that the text watcher waits for before starting verification.
        edit_pwd.setMaxLength(6);//限制最大长度为6
        keyboardUtil.showKeyBoardLayout(edit_pwd, 2, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is handled, and dismissing drops any partial entry.
        switch (id) {
            case com.renvora.mpos.R.id.btn_pass_guard_cancel:
                this.dismiss();
                break;
        }
    }

    /**
     * Reads the entered value. Empty input prompts for a password, exactly six characters starts
     * verification, and any other length prompts for six digits. Returns true only when a
     * verification request was started.
     */
    private boolean toCashOut() {
        pwd = edit_pwd.getValue();
        boolean flag = false;
        if (TextUtils.isEmpty(pwd)) {
            flag = false;
            Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
            edit_pwd.requestFocus();
        } else if (edit_pwd.getValue().length() == 6) {
            flag = true;
            CertBean certBean = new CertBean();
            // The password is encoded with CashOutUtil.pswEncode before it goes into the request.
            certBean.setPAYPWD(CashOutUtil.pswEncode(pwd));
            certBean.setDATA_CERTNO("");
            certBean.setDATA_LENGTH("");
            certBean.setSign("");
            checkPWD(certBean.getSign(), certBean);

        } else {
            Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
            edit_pwd.requestFocus();

        }
        return flag;
    }


    /**
     * 校验交易密码
     */
    public void checkPWD(String sign, CertBean mCwt) {
        // Builds the request body from the customer id and the bean's fields. A JSONException is
        // logged and no request is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("PAYPWD", mCwt.getPAYPWD());
            json.put("DATA_CERTNO", mCwt.getDATA_CERTNO());
            json.put("DATA_LENGTH", mCwt.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }
        JSONObject paramsJson = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", json, sign);
        ((BaseActivity) context).showProgress(context);
        // Progress is shown before the task is queued and is dismissed in both callbacks.
        VolleyHelper.getInstance().addSSLTask(paramsJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String s, String response) {
                ((BaseActivity) context).dismissProgress();
                Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                // Clearing the field resets its length, so the six-character trigger can fire on
                // the next entry.
                edit_pwd.setText("");
            }

            @Override
            public void onResponse_Body(int code, String token, JSONObject response) throws JSONException {
                ((BaseActivity) context).dismissProgress();
                String msg = response.optString("CAMSG");
                // Only "1" counts as passing. The token in this response is what authorizes the
                // withdrawal request that follows.
                if ("1".equals(response.optString("VERIFY_RESULT"))) {
                    tokenID = token;
                    //校验通过-----提现
                    requestCashOut();
                } else {
                    toastShort("校验失败...请重试");
                    edit_pwd.setText("");
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void requestCashOut() {
        // Uses tokenID from the password check, so this must run only after a passing
        // verification.
        JSONObject paramJson = WebJsonHelper.webJsonObject(CommandBean.USER_CASH_OUT, tokenID, WebJsonHelper.USER_CASH_OUT(oderType, "123123", txAmt, remark), "");
        ((BaseActivity) context).showProgress(context);
        VolleyHelper.getInstance().addSSLTask(paramJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String s, String response) {
                ((BaseActivity) context).dismissProgress();
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                edit_pwd.setText("");
            }

            @Override
            public void onResponse_Body(int code, String token, JSONObject response) throws JSONException {
                ((BaseActivity) context).dismissProgress();
                Log.e("USER_CASH_OUT", response.toString());
                // A response without a non-empty MESSAGE dismisses progress and leaves the dialog
                // open, with no message to the user.
                if (response.has("MESSAGE")) {
                    String addAcountTime = response.optString("MESSAGE");
                    if (!TextUtils.isEmpty(addAcountTime)) {
                        CashOutResultBean bean = new CashOutResultBean();
                        String cardno = response.optString("CARDNO");
                        String bankname = response.optString("BANKNAME");
                        String account = response.optString("AMOUNT");
                        String fee = response.optString("FEE");
                        String cashOutTime = response.optString("TIME");
                        String orderType = response.optString("ORDERTYPE");
                        // Shows only the last four card digits. For example, "6222021234567890"
                        // becomes "  (7890)", appended to the bank name. A card of four or fewer
                        // characters leaves the bean's bank name unset.
                        if (cardno.length() > 4) {
                            cardno = "  (" + cardno.substring(cardno.length() - 4, cardno.length()) + ")";
                            bankname = bankname + cardno;
                            bean.setBank_name(bankname);
                        }
                        bean.setAdd_account_time(addAcountTime);
                        // Server amounts are in cents and are shown in units with two decimals.
                        // Empty values stay empty strings.
                        bean.setCash_out_amount(TextUtils.isEmpty(account) ? "" : String.format("%.02f", Double.parseDouble(account) / 100));
                        bean.setCash_out_type(orderType);
                        bean.setFee(TextUtils.isEmpty(fee) ? "" : String.format("%.02f", Double.parseDouble(fee) / 100));
                        bean.setCash_out_time(cashOutTime);
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(fee)) {
                            // The credited amount is amount minus fee in cents, e.g. 10000 - 200 =
                            // 9800, later shown as 98.00. Non-integer values throw
                            // NumberFormatException.
                            account = (Integer.parseInt(account) - Integer.parseInt(fee)) + "";
                        }
                        bean.setAdd_account_amount(TextUtils.isEmpty(account) ? "" : String.format("%.02f", Double.parseDouble(account) / 100));
                        // Dismisses the dialog, flags the account for refresh and removes the
                        // cash-out and balance activities before opening the result screen.
                        dismiss();
                        BaseApp.IS_REFRESH_ACCOUNT = true;
                        ((BaseActivity) context).RemoveActivity("NewUserCashOutActivity");
                        ((BaseActivity) context).RemoveActivity("GWNewUserCashOutActivity");
                        ((BaseActivity) context).RemoveActivity("UserBalanceQueryActivity");
                        Intent intent = new Intent(context, CashOutSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        // The success screen must read the bean under the key "ResultBean".
                        bundle.putSerializable("ResultBean", bean);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }
}
