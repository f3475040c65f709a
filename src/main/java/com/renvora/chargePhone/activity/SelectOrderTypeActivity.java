/*
 * Shows a menu of order categories and opens the matching order-list screen when a row is tapped.
 * onCreate inflates the layout, looks up four rows and registers the activity itself as the click
 * listener for each, then sets the title text. onClick routes by view id to the device, phone
 * top-up or card order list, and each target is started with a plain Intent that carries no
 * extras.
 */
package com.renvora.chargePhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity1;
import com.renvora.mpos.R;
import com.renvora.vipcard.order.VipOrderListActivity;

/**
 * 订单列表选择
 * 设备订单
 * 挂卡订单
 * 手机充值
 */
public class SelectOrderTypeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SelectOrderTypeActivity.class.getSimpleName();
    private RelativeLayout rl_goods_order;// 商品订单
    private RelativeLayout rl_chargephone_order;//手机充值订单
    private RelativeLayout rl_chargelllegal_order;//违章处理订单
    private RelativeLayout rl_vip_order_list;//挂卡订单

    /**
     * Views are looked up only after setContentView, because findViewById returns null until the
     * layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_sel_ordertype);
        rl_goods_order = (RelativeLayout) findViewById(R.id.rl_goods_order);
        rl_chargephone_order = (RelativeLayout) findViewById(R.id.rl_chargephone_order);
        rl_chargelllegal_order = (RelativeLayout) findViewById(R.id.rl_chargelllegal_order);
        rl_vip_order_list = (RelativeLayout) findViewById(R.id.rl_vip_order_list);

        rl_goods_order.setOnClickListener(this);
        rl_chargephone_order.setOnClickListener(this);
        rl_chargelllegal_order.setOnClickListener(this);
        rl_vip_order_list.setOnClickListener(this);
        initTitle();
    }

    /**
     * The title view id comes from the com.moxie.client R class rather than this app's R, so the
     * inflated layout has to contain that view or the cast-and-set throws a NullPointerException.
     */
    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("全部订单");
    }

    @Override
    public void onClick(View v) {
        // Each listed case starts a new list screen on top of this one without finishing it, so
        // Back returns to this menu.
        switch (v.getId()) {
            case R.id.rl_goods_order:// 设备订单
                Intent intentGoodsOrder = new Intent(this, DeviceOrderListActivity1.class);
                startActivity(intentGoodsOrder);
                break;
            case R.id.rl_chargephone_order:// 手机充值订单
                Intent intentCharge = new Intent(this, ChargephoneOrderListActivity.class);
                startActivity(intentCharge);
                break;
            case R.id.rl_vip_order_list: // 挂卡订单
                Intent toVipOrder = new Intent(this, VipOrderListActivity.class);
                startActivity(toVipOrder);
                break;
        }
    }
}
