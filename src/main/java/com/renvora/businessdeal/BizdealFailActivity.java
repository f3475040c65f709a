/*
 * Shows a failed card payment, with the message and code taken from the launching Intent's
 * "error_msg" and "error_code" extras. The try-again button passes five screen names to
 * RemoveActivity from the base class and then closes this screen. A contact dialog can open an
 * in-app web chat page built from the current account's customer ID, user name and email. The
 * title bar's back button is hidden.
 */
package com.renvora.businessdeal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

/**
 * 生意交易失败
 */
public class BizdealFailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BizdealFailActivity";

    private TextView tv_tip;
    private TextView tv_wrong_code;
    private Button btn_try_again;
    public static final String SERVICE_NUMBER = "4000000000";

    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessdeal_result_fail);
        // initTitle and findViews run before setViews, because setViews writes into the views they
        // look up.
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_wrong_code = (TextView) findViewById(R.id.tv_wrong_code);
        btn_try_again = (Button) findViewById(R.id.btn_try_again);

    }

    private void setViews() {
        Intent intent = getIntent();
        if (intent != null) {
            tv_tip.setText(intent.getStringExtra("error_msg"));
            tv_wrong_code.setText(intent.getStringExtra("error_code"));
            // The retry listener is attached only when an Intent is present.
            btn_try_again.setOnClickListener(this);

        }
    }

    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("刷卡结果");
        TextView fristright_tv = (TextView) findViewById(R.id.title_tv_amount);
        fristright_tv.setText("联系客服");
        // The contact button is hidden but still wired, so the dialog opens only if this view is
        // made visible.
        fristright_tv.setVisibility(View.GONE);
        fristright_tv.setOnClickListener(this);
        findViewById(R.id.back_btn).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_tv_amount:
                showContactDialog();
                break;

            case R.id.btn_try_again:
                // The names are passed as plain strings, so they must match how those screens are
                // identified to RemoveActivity.
                RemoveActivity("ReadCardActivity");
                RemoveActivity("ThawFund1");
                RemoveActivity("ThawFund2");
                RemoveActivity("OrderConfirmActivity");
                RemoveActivity("SignatureDealActivity");

                finish();
                break;

            default:
                break;
        }
    }

    private void showContactDialog() {
        // The title and the message both show the same contact-phone string resource.
        CustomDialog.Builder builder = new CustomDialog.Builder(BizdealFailActivity.this);
        builder.setMessage(getResources().getString(R.string.setting_contact_customer_phone));
        builder.setTitle(getResources().getString(R.string.setting_contact_customer_phone));
        builder.setPositiveButton(getResources().getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the chat page opens, so it is not left
                        // showing when the user comes back.
                        dialog.dismiss();
                        // The account's user name fills both the uname and tel parameters. The
                        // customer ID and email come from the account's bInfo.
                        String phoneUrl = "http://www.sobot.com/chat/h5/index.html?" + "sysNum="
                                + "YOUR_SOBOT_SYS_NUM" + "&partnerId=" + AccountManager.getInstance().bInfo.getCUSTOMER_ID()
                                + "&uname=" + AccountManager.getInstance().getUserName() + "&tel="
                                + AccountManager.getInstance().getUserName() + "&email="
                                + AccountManager.getInstance().bInfo.getEMAIL() + "&groupId=" + "YOUR_SOBOT_GROUP_ID";
                        H5Activity.newInstance(BizdealFailActivity.this, "人工客服", phoneUrl);
                        // The slide animation applies to the launch made by the line above.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

}
