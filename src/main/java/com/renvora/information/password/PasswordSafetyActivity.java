/*
 * Shows the password-safety menu and routes taps to the login-password, trade-password or
 * gesture-password screens. Labels, title and listeners are applied in onStart, not onCreate, so
 * the trade-password flag is read again each time the screen becomes visible. Every navigation is
 * followed by the inherited switchPage(). The trade-password row is gated by user status: six
 * codes proceed, code 02 shows a toast, and the rest show a dialog offering RealnameBase. The
 * activity also adds itself to the inherited mStackList once it is created.
 */
package com.renvora.information.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

/**
 *密码安全
 */
public class PasswordSafetyActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "PasswordSafetyActivity";
    private RelativeLayout layout_update_login_pwd;// 重置登录密码
    private RelativeLayout layout_reset_trade_pwd;// 重置交易密码
    /**
     * Refers to this activity itself. It is set in onCreate before any listener is attached, so
     * onClick and the dialog callbacks can use it.
     */
    private Context mContext;
    private TextView trade_pwd_set_tv;
    /**
     * Trade-password flag: "1" means set. It is re-read by init() on every onStart.
     */
    private String isHaveTradePWD = "";
    private RelativeLayout layout_gesture_passwo5rd;

    View divider_login_pay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_password_safety_activity);
        mContext = this;
        // 初始化控件
        findView();
        // Registered in the base class's mStackList only after the layout and views are ready.
        mStackList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every onStart, coming back from the set-password screen re-reads
        // the flag and updates the label. Attaching the same listener again on each call simply
        // replaces it.
        init();// 初始化数据
    }

    private void findView() {
        trade_pwd_set_tv = (TextView) findViewById(R.id.trade_pwd_set_tv);
        layout_update_login_pwd = (RelativeLayout) findViewById(R.id.update_login_pwd);
        layout_reset_trade_pwd = (RelativeLayout) findViewById(R.id.reset_trade_pwd);

        layout_gesture_passwo5rd= (RelativeLayout) findViewById(R.id.gesture_password);

        //分割线
        divider_login_pay = findViewById(R.id.divider_login_pay);
    }

    private void init() {
        // The title id comes from the com.moxie.client R class, and it is looked up again on each
        // init() call.
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.information_password_safety));
        isHaveTradePWD = AccountManager.getInstance().bInfo.getISHAVETRADEPWD();
        // The label and the onClick branch both follow this same stored flag, so they agree until
        // the next onStart.
        if (isHaveTradePWD.equals("1")) {//已设置过交易密码
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_reset_trade_pwd));
        } else {
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_set_trade_pwd));
        }
        layout_update_login_pwd.setOnClickListener(this);
        layout_reset_trade_pwd.setOnClickListener(this);
        layout_gesture_passwo5rd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by the branches below. It stays null when the id matches no case, and then
        // nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.update_login_pwd:
                intent = new Intent(mContext, ResetLoginPwdActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.information_reset_pwd));
                mContext.startActivity(intent);
                switchPage();
                break;
            case R.id.reset_trade_pwd:
                String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
                // Same six status codes as the menu variant; any other value goes to the else
                // branch.
                if (status.equals("01") ||status.equals("05") ||status.equals("06")||status.equals("11") ||status.equals("12")||status.equals("13")) {
                    if (isHaveTradePWD.equals("1")) {//重置交易密码
                        intent = new Intent(mContext, ResetTradePwdByPhoneActivity.class);
                        mContext.startActivity(intent);
                        switchPage();
                    } else {//设置交易密码
                        intent = new Intent(mContext, SetTradePwdActivity.class);
                        mContext.startActivity(intent);
                        switchPage();
                    }
                } else {
                    // Stays empty for codes other than 02, 03 and 04, so such a status gets a
                    // dialog with no message text.
                    String msg = "";
                    if (status.equals("04")) {
                        msg = mContext.getString(R.string.user_audit_realinfo);
                    } else if (status.equals("02")) {
                        msg = mContext.getString(R.string.user_realinfo_auditing);
                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                        // Status 02 ends here with a toast; no dialog is built.
                        return;
                    } else if (status.equals("03")) {
                        msg = mContext.getString(R.string.user_realinfo_audit_unpassed);
                    }

                    CustomDialog.Builder mBuilder = new CustomDialog.Builder(mContext);
                    mBuilder.setTitle(R.string.warm_noti);
                    mBuilder.setMessage(msg);
                    // The button labels are resolved to strings here before they are passed to the
                    // builder.
                    mBuilder.setNegativeButton(getString(R.string.unaudit_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    mBuilder.setPositiveButton(getString(R.string.realname_audit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(mContext, RealnameBase.class));
                                    // Opening RealnameBase is followed by switchPage(), the same
                                    // as every other navigation from this screen.
                                    switchPage();
                                }
                            });
                    // A failure to create or show the dialog is swallowed, so the tap then does
                    // nothing visible.
                    try {
                        mBuilder.create().show();
                    } catch (Exception e) {
                    }

                }
                break;
            case R.id.gesture_password:
                intent = new Intent(mContext, GesturePasswordctivity.class);
                mContext.startActivity(intent);
                switchPage();
                break;

        }

    }

}
