/*
 * Shows the user's verification status: one row each for real name, credit card and device, plus
 * an overall status line and a single action button. updateViews runs once from onCreate. It reads
 * a UserAuthStatus snapshot from UserAuthStatusUtils and passes each row's code to a helper. Each
 * helper maps 0 and 1 to a gray bubble with "unverified" or "under review", and 2 to a red bubble
 * with "pass". The overall code from getUserAuthStatus picks the status text and the button. When
 * the overall code is 2 or 1, the button reads "confirm" and closes the screen. Any other code
 * gives "to auth", which starts the verification flow and then closes.
 */
package com.renvora.realname;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class RealnameStateActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_state;     //认证状态
    private TextView tv_realname_bg;    //实名认证背景状态
    private TextView tv_credit_card_bg;   //信用卡认证背景状态
    private TextView tv_realname_state;    //实名认证状态
    private TextView tv_credit_card_state; //信用卡认证状态
    private LinearLayout ll_realname;  //实名认证状态显示布局
    private LinearLayout ll_credit_card; //信用卡认证状态显示布局
    private Button bt_ensure;  // 确定 or 去认证按钮
    private LinearLayout ll_equipment; // 设备认证状态布局
    private TextView tv_equipment_bg;  // 设备认证背景
    private TextView tv_equipment_state; // 设备认证状态

    /**
     * Fetched only in updateViews, which is reached only through onCreate, so the screen does not
     * refresh when the user comes back to it.
     */
    private UserAuthStatus userAuthStatus;   //用户认证状态bean

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feishua_acitviy_realname_state);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        tv_state = (TextView) findViewById(R.id.tv_state);

        tv_realname_bg = (TextView) findViewById(R.id.tv_realname_bg);
        tv_realname_state = (TextView) findViewById(R.id.tv_realname_state);
        ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
        ll_realname.setOnClickListener(this);

        tv_credit_card_bg = (TextView) findViewById(R.id.tv_credit_card_bg);
        tv_credit_card_state = (TextView) findViewById(R.id.tv_credit_card_state);
        ll_credit_card = (LinearLayout) findViewById(R.id.ll_credit_card);
        ll_credit_card.setOnClickListener(this);

        tv_equipment_bg = (TextView) findViewById(R.id.tv_equipment_bg);
        tv_equipment_state = (TextView) findViewById(R.id.tv_equipment_state);
        ll_equipment = (LinearLayout) findViewById(R.id.ll_equipment);
        ll_equipment.setOnClickListener(this);

        bt_ensure = (Button) findViewById(R.id.bt_ensure);
        // This listener is replaced in updateViews, since a view keeps only the last listener set;
        // the button's real behaviour comes from there.
        bt_ensure.setOnClickListener(this);

        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(R.string.auth_status);

        //设置不同状态显示
        updateViews();
    }

    /**
     * 实名认证状态
     *
     * @param realnameStatus
     */
    private void realnameState(int realnameStatus) {
        // Codes outside 0 to 2, such as the -1 default in UserAuthStatus, match no case and leave
        // the row as the layout defines it.
        switch (realnameStatus) {
            case UserAuthStatus.TYPE_UNAUTHORIZED:
                // Unverified and under review share the gray bubble; only the text tells them
                // apart.
                tv_realname_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);
                tv_realname_state.setText(R.string.unverified);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATING:
                tv_realname_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);
                tv_realname_state.setText(R.string.under_review);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATED:
                // Only a passed check gets the red bubble.
                tv_realname_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_red);
                tv_realname_state.setText(R.string.pass);

                break;
        }
    }

    /**
     * 信用卡认证状态
     *
     * @param creditCardStatus
     */
    private void creditCardState(int creditCardStatus) {
        // Same mapping as the real-name row: gray for 0 and 1, red for 2, and no change for any
        // other value.
        switch (creditCardStatus) {
            case UserAuthStatus.TYPE_UNAUTHORIZED:
                tv_credit_card_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);
                tv_credit_card_state.setText(R.string.unverified);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATING:
                tv_credit_card_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);
                tv_credit_card_state.setText(R.string.under_review);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATED:
                tv_credit_card_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_red);
                tv_credit_card_state.setText(R.string.pass);

                break;
        }
    }

    /**
     * 设备认证状态
     *
     * @param equipmentStatus
     */
    private void equipmentState(int equipmentStatus) {
        // Same mapping again for the device row; the order of text and background calls in the
        // under-review case makes no difference.
        switch (equipmentStatus) {
            case UserAuthStatus.TYPE_UNAUTHORIZED:
                tv_equipment_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);
                tv_equipment_state.setText(R.string.unverified);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATING:
                tv_equipment_state.setText(R.string.under_review);
                tv_equipment_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_gray);

                break;
            case UserAuthStatus.TYPE_AUTHENTICATED:
                tv_equipment_bg.setBackgroundResource(R.drawable.ls_rzzt_icon_bubble_red);
                tv_equipment_state.setText(R.string.pass);

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * 根据TYPE_realname, TYPE_credit_card 不同状态  显示不同的布局信息
     */
    private void updateViews() {
        // Reads a fresh snapshot on each call; its three row codes and the overall code below all
        // come from this one object.
        userAuthStatus = UserAuthStatusUtils.getUserAuthStatus();

        //实名认证状态
        realnameState(userAuthStatus.getRealnameStatus());

        //信用卡认证状态
        creditCardState(userAuthStatus.getCreditCardStatus());

        // 设备认证状态
        equipmentState(userAuthStatus.getDeviceStatus());

        // getUserAuthStatus also refreshes the deposit status from the account. Example: real name
        // 1, credit card 2, device 2, deposit paid gives 1, so "under review" and a closing
        // button.
        int nauth = userAuthStatus.getUserAuthStatus();
        if (UserAuthStatus.TYPE_AUTHENTICATED == nauth) {   //认证成功
            tv_state.setText(getString(R.string.verified));
            bt_ensure.setText(getString(R.string.confirm));
            bt_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (UserAuthStatus.TYPE_AUTHENTICATING == nauth) { //审核中
            tv_state.setText(getString(R.string.under_review));
            bt_ensure.setText(getString(R.string.confirm));
            bt_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Covers 0 and every other value; for example a device code of -1 makes the overall
            // code 0 and offers "to auth".
            tv_state.setText(getString(R.string.unverified));
            bt_ensure.setText(getString(R.string.to_auth));
            bt_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the verification flow first, then finishes, so this status screen is
                    // not left on the back stack.
                    UserAuthStatusUtils.startAuth(RealnameStateActivity.this);
                    finish();
                }
            });
        }
    }
}
