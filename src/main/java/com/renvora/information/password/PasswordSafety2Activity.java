/*
 * Shows the password-safety menu and sends each row tap to the login-password, trade-password or
 * gesture-password screen. onCreate reads the account's trade-password flag once, and both the row
 * label and the click handler's choice between setting and resetting use that stored value. A tap
 * on the trade-password row first checks the user status. Only six listed codes go on to a
 * trade-password screen, code 02 only shows a toast, and every other code shows a dialog that can
 * open RealnameBase.
 */
package com.renvora.information.password;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

public class PasswordSafety2Activity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout update_login_pwd;
    private RelativeLayout reset_trade_pwd;
    private TextView trade_pwd_set_tv;
    private RelativeLayout gesture_password;
    /**
     * Trade-password flag from the account: "1" means one is set, and any other value is handled
     * as not set.
     */
    private String isHaveTradePWD = "";
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_password_safety2_activity);
        findView();

        title.setText(R.string.information_password_safety);
        // Read only here in onCreate, so a trade password set on a later screen changes neither
        // the label nor the branch until this activity is created again.
        isHaveTradePWD = AccountManager.getInstance().bInfo.getISHAVETRADEPWD();
        if (isHaveTradePWD.equals("1")) {//已设置过交易密码
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_reset_trade_pwd));
        } else {
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_set_trade_pwd));
        }
        update_login_pwd.setOnClickListener(this);
        reset_trade_pwd.setOnClickListener(this);
        gesture_password.setOnClickListener(this);
    }

    private void findView() {
        update_login_pwd = (RelativeLayout)findViewById(R.id.update_login_pwd);
        reset_trade_pwd = (RelativeLayout)findViewById(R.id.reset_trade_pwd);
        trade_pwd_set_tv = (TextView)findViewById(R.id.trade_pwd_set_tv);

        gesture_password= (RelativeLayout) findViewById(R.id.gesture_password);

        ImageView iv_gesture = (ImageView) findViewById(R.id.iv_gesture);


        // The title view id is taken from the com.moxie.client R class, not from this app's R.
        title = (TextView) findViewById(com.moxie.client.R.id.title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_login_pwd:
                Intent intent_login_pwd = new Intent(PasswordSafety2Activity.this, ResetLoginPwd2Activity.class);
                intent_login_pwd.putExtra("TITLE", getResources().getString(R.string.information_reset_pwd));
                startActivity(intent_login_pwd);
                break;
            case R.id.reset_trade_pwd:
                // The toast appears on every tap of this row, before the status is checked,
                // whatever branch follows.
                Toast.makeText(PasswordSafety2Activity.this,getString(R.string.information_reset_trade_pwd),Toast.LENGTH_SHORT).show();
                String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
                // Only these six status codes reach a trade-password screen; every other code,
                // including one not named below, falls to the else branch.
                if (status.equals("01") ||status.equals("05")||status.equals("06")||status.equals("11")||status.equals("12")||status.equals("13")) {
                    // The flag read in onCreate picks the screen: "1" opens the reset-by-phone
                    // flow, and anything else opens the first-time set flow.
                    if (isHaveTradePWD.equals("1")) {//重置交易密码
                        Intent intent = new Intent(PasswordSafety2Activity.this, ResetTradePwdByPhoneActivity.class);
                        startActivity(intent);
                    } else {//设置交易密码
                        Intent intent = new Intent(PasswordSafety2Activity.this, SetTradePwdActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // msg stays empty for any code other than 02, 03 and 04, so such a status
                    // still gets the dialog, with an empty message.
                    String msg = "";
                    if (status.equals("04")) {
                        msg = getString(R.string.user_audit_realinfo);
                    } else if (status.equals("02")) {
                        msg = getString(R.string.user_realinfo_auditing);
                        Toast.makeText(PasswordSafety2Activity.this,msg,Toast.LENGTH_SHORT).show();
                        // Status 02 shows only this toast and returns before the dialog is built.
                        return;
                    } else if (status.equals("03")) {
                        msg = getString(R.string.user_realinfo_audit_unpassed);
                    }

                    CustomDialog.Builder mBuilder = new CustomDialog.Builder(PasswordSafety2Activity.this);
                    mBuilder.setTitle(R.string.warm_noti);
                    mBuilder.setMessage(msg);
                    mBuilder.setNegativeButton(R.string.unaudit_now,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // The positive button dismisses the dialog, then opens RealnameBase; the
                    // negative button only dismisses.
                    mBuilder.setPositiveButton(R.string.realname_audit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(PasswordSafety2Activity.this, RealnameBase.class));
                                }
                            });
                    // Any exception thrown while creating or showing the dialog is caught and
                    // dropped, so the tap then has no visible effect.
                    try {
                        mBuilder.create().show();
                    } catch (Exception e) {
                    }

                }
                break;

            case R.id.gesture_password:
                // The gesture row needs no status or flag check.
                Intent intent_g = new Intent(PasswordSafety2Activity.this, GesturePasswordctivity.class);
                startActivity(intent_g);
                break;
        }
    }

}
