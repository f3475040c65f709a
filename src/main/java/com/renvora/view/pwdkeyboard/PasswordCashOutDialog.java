/*
 * Shows a full-screen password keypad whose window is blocked from screenshots, and turns the
 * entered password into a two-step cash-out. First checkPWD sends the encoded password for
 * verification. If the response's VERIFY_RESULT is "1", it stores the returned token and
 * requestCashOut sends the withdrawal with that token. A successful reply is turned into a
 * CashOutResultBean, with amounts converted from cents to two-decimal strings, and opens
 * CashOutSuccessActivity; a failed one shows a dialog that offers customer service. The host
 * Activity must be a BaseActivity, because progress display and screen removal go through casts of
 * mContext.
 */
package com.renvora.view.pwdkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.cert.CertBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.CashOutResultBean;
import com.renvora.profit.CashOutSuccessActivity;
import com.renvora.utils.AmountUtil;
import com.renvora.utils.CashOutUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 发起提现
* */

public class PasswordCashOutDialog extends Dialog {

    /**
     * Cast to BaseActivity in every network step, so passing a plain Activity throws
     * ClassCastException as soon as checkPWD runs.
     */
    private Activity mContext;
    private View mMenuView;
    private PasswordView pwdView;
    private String pwd;
    /**
     * Holds the cardNo constructor argument; it becomes the first argument of the cash-out request
     * body.
     */
    private String oderType;
    private String txAmt;
    private String remark = "";
    /**
     * Filled only by a successful password verification and read by requestCashOut, so the
     * withdrawal must never be sent before checkPWD succeeds.
     */
    String tokenID;
    TextView tv_money;
    RelativeLayout rl_money;

    public PasswordCashOutDialog(Activity context, String cardNo, String bankCode, String txAmt, String remark) {
        super(context, R.style.dialog);
        this.oderType = cardNo;
        this.txAmt = txAmt;
        this.remark = remark;
        this.mContext = context;

        final LayoutInflater mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = mInflater.inflate(R.layout.pop_enter_password, null);
        pwdView = (PasswordView) mMenuView.findViewById(R.id.pwd_view);
        tv_money = (TextView) mMenuView.findViewById(R.id.tv_money);
        rl_money = (RelativeLayout) mMenuView.findViewById(R.id.rl_money);
        // 设置密码输入完成监听事件
        pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {

            @Override
            public void inputFinish(String password) {
                // The outside listener is told first, but the cash-out starts whether or not a
                // listener was set.
                if (onInputDoneListener != null) {
                    onInputDoneListener.onInputSuccess(password);
                }
                toCashOut(password);
            }
        });
        pwdView.getImgCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // 设置对话框内容视图
        this.setContentView(mMenuView);
        // Both dimensions match the parent so the keypad layout can fill the screen.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // password is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setWindowAnimations(R.style.pop_add_ainm);

    }

    OnInputDoneListener onInputDoneListener;

    public void setOnInputDoneListener(OnInputDoneListener onInputDoneListener) {
        this.onInputDoneListener = onInputDoneListener;
    }

    /**
     * Makes the amount row visible and formats the amount with AmountUtil.d2Str before showing the
     * dialog.
     */
    public void showPop(View parent, String money) {
        if (rl_money != null) {
            rl_money.setVisibility(View.VISIBLE);
        }
        if (tv_money != null) {
            tv_money.setText(AmountUtil.d2Str(money));
        }

        show();
    }

    /**
     * Wraps the encoded password in a CertBean with blank certificate fields; the bean's blank
     * sign becomes the first argument of checkPWD, and the result is always true.
     */
    private boolean toCashOut(String password) {
        CertBean certBean = new CertBean();
        certBean.setPAYPWD(CashOutUtil.pswEncode(password));
        certBean.setDATA_CERTNO("");
        certBean.setDATA_LENGTH("");
        certBean.setSign("");
        checkPWD(certBean.getSign(), certBean);

        return true;
    }

    public interface OnInputDoneListener {
        /**
         * 密码输入完成
         *
         * @param password 输入的密码
         */
        void onInputSuccess(String password);
    }

    /**
     * 验证支付密码
     */
    public void checkPWD(String SSLVersion, CertBean certBean) {
        // Request body: customer id, encoded password and the certificate fields. On a
        // JSONException the method returns before showing progress, so nothing is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("PAYPWD", certBean.getPAYPWD());
            json.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }
        JSONObject jsonObject = WebJsonHelper.webJsonObject(
                CommandBean.CHECK_PAY_PWD, "", json, SSLVersion);

        ((BaseActivity) mContext).showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int tag, String tokenID, JSONObject jsonObject) throws JSONException {
                ((BaseActivity) mContext).dismissProgress();
                String obstr = jsonObject.optString("CAMSG");
                String VERIFY_RESULT = jsonObject.optString("VERIFY_RESULT");
                // Only the exact string "1" passes; any other value, or a missing field (optString
                // gives ""), shows a toast and leaves the dialog open for another try.
                if ("1".equals(VERIFY_RESULT)) {
                    // Stores the token from this response before requestCashOut reads it.
                    PasswordCashOutDialog.this.tokenID = tokenID;
                    requestCashOut();
                } else {
                    ToastUtils.showToast(mContext, "校验失败...请重试");
                }

            }

            // Transport or server error: show the server message and close the dialog, unlike a
            // failed verification, which keeps it open.
            @Override
            public void onResponse_Error(String err, String msg) {
                ((BaseActivity) mContext).dismissProgress();
                ToastUtils.showToast(mContext, msg);
                PasswordCashOutDialog.this.dismiss();
            }
        });

    }

    /**
     * 提现
     */
    private void requestCashOut() {

        // Sends the withdrawal with the verification token, using oderType, a literal second
        // argument, txAmt and remark as the body fields.
        JSONObject jsonObject = WebJsonHelper.webJsonObject(CommandBean.USER_CASH_OUT, tokenID, WebJsonHelper.USER_CASH_OUT(oderType, "123123", txAmt, remark), "");
        ((BaseActivity) mContext).showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int tag, String tokenID, JSONObject jsonObject) throws JSONException {
                ((BaseActivity) mContext).dismissProgress();
                // Logs the whole response at error level.
                Log.e("USER_CASH_OUT", jsonObject.toString());
                // 提现成功跳到成功界面
                if (jsonObject.has("MESSAGE")) {
                    // 到账时间
                    String add_account_time = jsonObject.optString("MESSAGE");
                    // 银行卡号
                    String CARDNO = jsonObject.optString("CARDNO");
                    // 银行名称
                    String BANKNAME = jsonObject.optString("BANKNAME");
                    // 提现金额
                    String AMOUNT = jsonObject.optString("AMOUNT");
                    // 提现手续费
                    String FEE = jsonObject.optString("FEE");
                    // 提现时间
                    String TIME = jsonObject.optString("TIME");
                    // 提现类型
                    String ORDERTYPE = jsonObject.optString("ORDERTYPE");
                    // The success screen is built only when MESSAGE is present and non-empty;
                    // otherwise nothing happens and the dialog stays open with no feedback.
                    if (!TextUtils.isEmpty(add_account_time)) {
                        CashOutResultBean cashOutResultBean = new CashOutResultBean();
                        // 设置银行名称 尾号
                        if (CARDNO.length() > 4) {
                            // Adds the card's last four characters, so BANKNAME "Bank" and CARDNO
                            // "12345678" give "Bank  (5678)". A card number of four characters or
                            // fewer leaves the bank name unset.
                            String substring = " " + " " + "(" + CARDNO.substring(CARDNO.length() - 4, CARDNO.length()) + ")";
                            cashOutResultBean.setBank_name(BANKNAME + substring);
                        }
                        // 设置到账时间
                        cashOutResultBean.setAdd_account_time(add_account_time);
                        // 设置提现金额 单位是分 所以要除以100
                        cashOutResultBean.setCash_out_amount(TextUtils.isEmpty(AMOUNT) ? "" : String.format("%.02f", Double.parseDouble(AMOUNT) / 100));
                        // 设置提现类型
                        cashOutResultBean.setCash_out_type(ORDERTYPE);
                        // 设置提现手续费
                        cashOutResultBean.setFee(TextUtils.isEmpty(FEE) ? "" : String.format("%.02f", Double.parseDouble(FEE) / 100));
                        // 设置提现时间
                        cashOutResultBean.setCash_out_time(TIME);
                        // 到账金额 = 提现金额 - 手续费
                        String add_account_amount = "";
                        if (!TextUtils.isEmpty(AMOUNT) && !TextUtils.isEmpty(FEE)) {
                            // The net amount is computed in integer cents before formatting:
                            // AMOUNT "10000" and FEE "200" give "9800", which is later shown as
                            // "98.00".
                            add_account_amount = add_account_amount + (Integer.parseInt(AMOUNT) - Integer.parseInt(FEE));
                        } else {
                            // With no fee the net equals AMOUNT, which is "" when AMOUNT is also
                            // missing, so the net field ends up empty.
                            add_account_amount = AMOUNT;
                        }
                        // Divides by 100 and keeps two decimals, e.g. "9800" becomes "98.00".
                        cashOutResultBean.setAdd_account_amount(TextUtils.isEmpty(add_account_amount) ? "" : String.format("%.02f", Double.parseDouble(add_account_amount) / 100));

                        // Closes the keypad before leaving the cash-out screens and opening the
                        // success page.
                        PasswordCashOutDialog.this.dismiss();

                        // Sets the app-wide account-refresh flag before the cash-out screens are
                        // removed.
                        BaseApp.IS_REFRESH_ACCOUNT = true;
                        // 移除提现相关界面
                        ((BaseActivity) mContext).RemoveActivity("NewUserCashOutActivity");
                        ((BaseActivity) mContext).RemoveActivity("GWNewUserCashOutActivity");

                        ((BaseActivity) mContext).RemoveActivity("UserBalanceQueryActivity");

                        // 跳转到提交提现成功界面
                        Intent intent = new Intent(mContext, CashOutSuccessActivity.class);
                        // The result bean travels as a Serializable extra under the key
                        // "ResultBean".
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ResultBean", cashOutResultBean);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }

                }

            }

            @Override
            public void onResponse_Error(String err, String msg) {
                // 提现失败提示失败信息
                ((BaseActivity) mContext).dismissProgress();
                // Closes the keypad first, then shows a failure dialog with the server message and
                // two choices.
                PasswordCashOutDialog.this.dismiss();
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle("提现失败");
                builder.setMessage(msg);
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.setPositiveButton("联系客服",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the customer-service page in H5Activity before closing the
                                // failure dialog.
                                H5Activity.newInstance(mContext, "我的客服", VolleyHelper.CUSTOMER_SERVICE, false);
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Only delegates to Dialog.dismiss, so every close path shares this single hook.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

}
