/*
 * Displays one order item that arrives as a Serializable Intent extra: carrier, phone, order id,
 * date, both amounts with a 元 suffix, a status label tinted by status code, and a pay-mode label.
 * onCreate sets the layout, then the title, then binds the TextView fields in findViews, and only
 * then calls setViews. setViews writes into those fields, so it depends on that order. If the
 * extra is absent, every field keeps its layout text.
 */
package com.renvora.chargeFlow.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.mpos.R;

/**
 * 手机话费充值订单详情
 */
public class FlowChargeOrderDetailActivity extends BaseActivity {
    /**
     * Extra key under which FlowChargeOrderListActivity puts the tapped
     * ChargePhoneOrderList.OrderItem.
     */
    public static final String KEY_INFO="key_info";

    private static final String TAG = FlowChargeOrderDetailActivity.class.getSimpleName();
    private String USERMP= AccountManager.getInstance().getUserName();
    private ChargePhoneOrderList.OrderItem info;

    private TextView tv_source,tv_phoneno,tv_ordercode,tv_create_time,tv_actual_money,tv_status_name,tv_payway,tv_charge_money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_order_detail);
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        tv_source= (TextView) findViewById(R.id.tv_source);
        tv_phoneno= (TextView) findViewById(R.id.tv_phoneno);
        tv_ordercode= (TextView) findViewById(R.id.tv_ordercode);
        tv_create_time= (TextView) findViewById(R.id.tv_create_time);
        tv_actual_money= (TextView) findViewById(R.id.tv_actual_money);
        tv_status_name= (TextView) findViewById(R.id.tv_status_name);
        tv_payway= (TextView) findViewById(R.id.tv_payway);
        tv_charge_money= (TextView) findViewById(R.id.tv_charge_money);
    }
    private void setViews() {
        info= (ChargePhoneOrderList.OrderItem) getIntent().getSerializableExtra(KEY_INFO);
        if(info!=null){
            tv_source.setText(info.getCARRIER());
            tv_phoneno.setText(info.getPHONE());
            tv_ordercode.setText(info.getORDER_ID());
            tv_create_time.setText(info.getORDER_DATE());
            // Amounts are shown as their raw values with 元 appended, e.g. 9.80 becomes 9.80元, with
            // no rounding or reformatting.
            tv_actual_money.setText(info.getDISCOUNT_AMOUNT()+"元");
            tv_status_name.setText(info.getSTATUS_NAME());
            // ORDER_STATUS here and PAY_MODE below go through Integer.parseInt, so a null or
            // non-numeric value throws NumberFormatException while the views are being filled.
            tv_status_name.setTextColor(getStatusColor(Integer.parseInt(info.getORDER_STATUS())));
            tv_charge_money.setText(info.getORDER_AMOUNT()+"元");
            tv_payway.setText(getPayWay(Integer.parseInt(info.getPAY_MODE())));
        }
    }

    /**
     * Status 2 maps to gray; 1, 3 and every other code map to card_blue.
     */
    private int getStatusColor(int statusINt) {
        int mColor;
        switch (statusINt) {
            case 2:
                mColor =getResources().getColor(R.color.gray);
                break;
            case 3:
                mColor = getResources().getColor(R.color.card_blue);
                break;
            case 1:
                mColor = getResources().getColor(R.color.card_blue);
                break;
            default:
                mColor=getResources().getColor(R.color.card_blue);
                break;
        }
        return mColor;
    }
    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("订单详情");
    }

    /**
     * Pay mode 1 yields 账户余额; any other mode leaves the pay-way text empty.
     */
    private String getPayWay(int way){
        return way==1?"账户余额":"";
    }

}
