/*
 * Shows the same full-screen password keypad as the cash-out dialog, with screenshots blocked, but
 * sends no request of its own. When input is finished it hands the password to the registered
 * OnInputDoneListener. The cancel image and the keyboard's back area both close the dialog. The
 * two showPop overloads decide whether the amount row is shown.
 */
package com.renvora.view.pwdkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.utils.AmountUtil;

/*
* 支付密码输入弹出层
* */

public class PayPasswordPopWin extends Dialog {

    private Activity mContext;
    private View mMenuView;
    private PasswordView pwdView;
    TextView tv_money;
    RelativeLayout rl_money;

    /**
     * Inflates the shared password layout and wires the keypad's finish, cancel and back actions
     * before sizing the window.
     */
    public PayPasswordPopWin(Activity context) {
        super(context, R.style.dialog);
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
                // With no listener set, the finished password is dropped and the dialog stays
                // open.
                if (onInputDoneListener != null) {
                    onInputDoneListener.onInputSuccess(password);
                }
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
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_SECURE keeps the password entry out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setWindowAnimations(R.style.pop_add_ainm);

    }

    OnInputDoneListener onInputDoneListener;

    public void setOnInputDoneListener(OnInputDoneListener onInputDoneListener) {
        this.onInputDoneListener = onInputDoneListener;
    }

    /**
     * GONE collapses the amount row, so the keypad is shown without an amount.
     */
    public void showPop(View parent) {
        if (rl_money != null) {
            rl_money.setVisibility(View.GONE);
        }

        show();
    }

    /**
     * Shows the amount row with the amount formatted by AmountUtil.d2Str.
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

    public interface OnInputDoneListener {
        /**
         * 密码输入完成
         *
         * @param password 输入的密码
         */
        void onInputSuccess(String password);
    }

}
