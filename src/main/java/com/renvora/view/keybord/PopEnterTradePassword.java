/*
 * Entering the last digit in PasswordView calls checkPassword. That method encodes the password,
 * sends it with the customer id over addSSLTask, and shows the host screen's progress until the
 * reply arrives. A verified reply closes the dialog and hands the listener the reply's token and
 * the CertBean holding the encoded password. A refused reply or an error shows a toast and clears
 * the boxes, leaving the dialog open. The cancel image and the keypad's back control both just
 * close it.
 */
package com.renvora.view.keybord;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.CashOutUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.keybord.listener.PopTradePasswordCheckListener;
import com.renvora.view.pwdkeyboard.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the six-digit trade password and checks it with the server (CHECK_PAY_PWD). When the
 * server accepts it the popup closes and the listener gets the TokenID of the check; otherwise
 * the boxes are emptied for another try.
 */
public class PopEnterTradePassword extends Dialog {

    private final Activity activity;
    private final PopTradePasswordCheckListener listener;
    private final PasswordView pwdView;

    public PopEnterTradePassword(Activity activity, PopTradePasswordCheckListener listener) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.listener = listener;
        // Inflated without a parent and set as the content further down; the amount row is hidden
        // when the layout has one.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_enter_password, null);
        pwdView = (PasswordView) contentView.findViewById(R.id.pwd_view);
        View moneyRow = contentView.findViewById(R.id.rl_money);
        if (moneyRow != null) {
            moneyRow.setVisibility(View.GONE);
        }
        pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String password) {
                checkPassword(password);
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        pwdView.getImgCancel().setOnClickListener(close);
        pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(close);
        setContentView(contentView);
        // Makes the window fill the screen, covering the screen beneath it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the keypad out of screenshots and recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setWindowAnimations(R.style.pop_add_ainm);
    }

    @Override
    public void show() {
        // Clears digits left from an earlier try, so a popup shown again starts with empty boxes.
        pwdView.clearPassword();
        super.show();
    }

    private void checkPassword(String password) {
        // Only PAYPWD carries a value; the cert number, length and sign stay empty. This same bean
        // reaches the listener on success.
        final CertBean certBean = new CertBean();
        certBean.setPAYPWD(CashOutUtil.pswEncode(password));
        certBean.setDATA_CERTNO("");
        certBean.setDATA_LENGTH("");
        certBean.setSign("");
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("PAYPWD", certBean.getPAYPWD());
            json.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            // When the body cannot be built, nothing is sent and no progress is shown; the entered
            // digits stay in the boxes.
            return;
        }
        JSONObject request = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", json, certBean.getSign());
        // Shown before the request; both callbacks below dismiss it first, whatever the outcome.
        showProgress();
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int code, String tokenID, JSONObject body) throws JSONException {
                dismissProgress();
                // Only the exact string "1" counts as accepted; a missing VERIFY_RESULT reads as
                // "" and takes the refused branch.
                if ("1".equals(body.optString("VERIFY_RESULT"))) {
                    // The dialog closes before the listener gets the token of this check and the
                    // bean with the encoded password.
                    dismiss();
                    if (listener != null) {
                        listener.passwordRight(tokenID, certBean);
                    }
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.uiv_pwd_check_failed));
                    pwdView.clearPassword();
                }
            }

            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                // The server's message is shown as it arrives, and the boxes are cleared for
                // another try.
                ToastUtils.showToast(activity, errorMsg);
                pwdView.clearPassword();
            }
        });
    }

    /**
     * Progress appears only when the host is a BaseActivity; other hosts get no indicator while
     * the check runs.
     */
    private void showProgress() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress(activity);
        }
    }

    private void dismissProgress() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgress();
        }
    }
}
