/*
 * Shows one phone-charge order handed over by the caller. onCreate inflates the layout, sets the
 * title, binds the text views and then fills them from the OrderItem stored under KEY_INFO;
 * setViews must run after findViews or it would write into null views. Two small lookups turn the
 * status and pay-mode numbers into a text colour and a label.
 */
package com.renvora.chargePhone.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.mpos.R;

public class ChargeOrderDetailActivity extends BaseActivity {


    private static final String TAG = ChargeOrderDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_order_detail);
        initTitle();
        findViews();
        setViews();
    }

    /**
     * Extra key the list screen uses when it starts this activity; both sides must use the same
     * string.
     */
    public static final String KEY_INFO = "key_info";
    private String USERMP = AccountManager.getInstance().getUserName();
    private ChargePhoneOrderList.OrderItem info;
    private TextView tv_source;
    private TextView tv_phoneno;
    private TextView tv_ordercode;
    private TextView tv_create_time;
    private TextView tv_actual_money;
    private TextView tv_status_name;
    private TextView tv_payway;
    private TextView tv_charge_money;


    private void findViews() {
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
        tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);
        tv_status_name = (TextView) findViewById(R.id.tv_status_name);
        tv_payway = (TextView) findViewById(R.id.tv_payway);

        tv_charge_money = (TextView) findViewById(R.id.tv_charge_money);
    }


    private void setViews() {
        info = (ChargePhoneOrderList.OrderItem) getIntent().getSerializableExtra(KEY_INFO);
        // With no extra, the views keep whatever text the layout gives them.
        if (info != null) {
            tv_source.setText(info.getCARRIER());
            tv_phoneno.setText(info.getPHONE());
            tv_ordercode.setText(info.getORDER_ID());
            tv_create_time.setText(info.getORDER_DATE());
            // The double is concatenated directly, so 49.5 shows as "49.5元" and 49 as "49.0元".
            tv_actual_money.setText(info.getDISCOUNT_AMOUNT() + "元");
            tv_status_name.setText(info.getSTATUS_NAME());
            tv_status_name.setTextColor(getStatusColor(Integer.parseInt(info.getORDER_STATUS())));
            tv_charge_money.setText(info.getORDER_AMOUNT() + "元");

            tv_payway.setText(getPayWay(Integer.parseInt(info.getPAY_MODE())));
        }
    }

    /**
     * Only status 2 gets gray; 1, 3 and every other value fall through to card_blue.
     */
    private int getStatusColor(int status) {
        int color = 0;
        switch (status) {
            case 1:
                color = getResources().getColor(R.color.card_blue);
                break;
            case 2:
                color = getResources().getColor(R.color.gray);
                break;
            case 3:
                color = getResources().getColor(R.color.card_blue);
                break;
            default:
                color = getResources().getColor(R.color.card_blue);
                break;
        }
        return color;
    }

    private void initTitle() {
        // The title view is looked up by an id from the com.moxie.client R class, not this app's
        // R.
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("订单详情");
    }

    /**
     * Pay mode 1 gives the account-balance label; any other value yields an empty string, leaving
     * the pay-way field blank.
     */
    private String getPayWay(int type) {
        String result = "";
        if (type == 1) {
            result = "账户余额";
        }
        return result;
    }
}
