/*
 * Shows the detail of one trade. onCreate styles the title bar, then reads the id, order id, type
 * code, type label and time from the launching Intent and binds the views. It then calls
 * getOrderDetail, which posts the order id, trade time and customer id and fills the screen from
 * the DetailBean parsed out of the reply. The bean's STATUS (0 credited, 1 frozen, 6 unfrozen)
 * decides whether the action button leads to the unfreeze screen and whether the sales-slip row
 * shows, and the type code decides which rows stay visible. onClick reads the same bean, so a tap
 * acts on whatever the last reply set, or on the empty bean made in initView.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.DetailBean;
import com.renvora.thawfund.ThawFromFreeze;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle_tv, mCommon_act_price, mCommomDetail1, mCommomDetail2, mDeal_price, mDeal_time;
    private Button mFreeze_out_btn;
    /**
     * Replaced by each reply that has a body; both response handlers and onClick read it, so its
     * STATUS drives both the layout and what a tap on the button does.
     */
    private DetailBean detailbean;
    private LinearLayout ll_sales_slip, common_title_layout1, common_title_layout2;
    private TextView tv_sales_slip;
    /**
     * Copied from the launching Intent in initView; each stays null when its extra is absent.
     */
    private String ID;
    private String ORDERID;
    private String TYPE;
    private String TIME;
    private String TYPEMSG;
    private View layout1_devide, layout2_devide;
    /**
     * Always writes two decimals, e.g. 99.4 becomes "99.40".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getOrderDetail, because the request reads ORDERID and TIME that
        // initView copies out of the Intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feishua_deal_detial_layout);
        initTitleBar();
        initView();
        getOrderDetail();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            ID = intent.getStringExtra("id");
            ORDERID = intent.getStringExtra("orderid");
            AppLogger.d("DETAIL_LOG", ORDERID);
            TYPE = intent.getStringExtra("type");
            TYPEMSG = intent.getStringExtra("typemsg");
            TIME = intent.getStringExtra("time");
        }
        mFreeze_out_btn = (Button) findViewById(R.id.btn_freeze_out);
        mFreeze_out_btn.setOnClickListener(this);
        ll_sales_slip = (LinearLayout) findViewById(R.id.ll_sales_slip);
        tv_sales_slip = (TextView) findViewById(R.id.tv_sales_slip);
        tv_sales_slip.setOnClickListener(this);
        mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);
        mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
        mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
        mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
        mDeal_price = (TextView) findViewById(R.id.deal_price);
        mDeal_time = (TextView) findViewById(R.id.deal_time);

        // The title text is the caller's typemsg extra.
        mTitle_tv.setText(TYPEMSG);
        // Gives onClick a non-null bean, so it can read STATUS before any reply arrives.
        detailbean = new DetailBean();

        common_title_layout2 = (LinearLayout) findViewById(R.id.common_title_layout2);
        common_title_layout1 = (LinearLayout) findViewById(R.id.common_title_layout1);
        layout2_devide = findViewById(R.id.layout2_devide);
        layout1_devide = findViewById(R.id.layout1_devide);
    }

    private void initTitleBar() {
        // Light status-bar icons, matching the orange title background, white arrow and white
        // title set below.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        ImageView mBack_btn = (ImageView) findViewById(R.id.back_btn);
        TextView mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.common_orange));
        mBack_btn.setImageResource(R.drawable.ls_icon_arrow_white);
        mTitle_tv.setTextColor(getResources().getColor(R.color.white));
    }

    /*
        获得交易明细信息
     */
    private void getData() {
        // Keys the TRADE_TRADETIAL request by order id, id and type code, then shows a progress
        // dialog that one of the two callbacks dismisses.
        JSONObject obj = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                // Each callback dismisses the dialog first, so it closes on either outcome.
                dismissProgress();
                toastShort(error_msg);
            }

            @Override
            public void onResponse_Body(int result_code, String result_msg, JSONObject body_data) throws JSONException {
                dismissProgress();
                AppLogger.d("DETAIL_LOG", body_data.toString());
                Gson gson = new Gson();
                // With a null body the previous bean is kept and the layout below is built from
                // it.
                if (body_data != null) {
                    detailbean = gson.fromJson(body_data.toString(), DetailBean.class);
                }
                // Applies the same status and type rules as getOrderDetail to the parsed bean.
                if ("6".equals(TYPE) || "1".equals(TYPE) || "4".equals(TYPE) || "10".equals(TYPE) || "11".equals(TYPE)) {
                    if (TextUtils.isEmpty(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setText("查看签购单");
                        mFreeze_out_btn.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.VISIBLE);
                    } else if ("0".equals(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setText("查看签购单"); //0 已入账
                        mFreeze_out_btn.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.VISIBLE);
                    } else if ("1".equals(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setVisibility(View.VISIBLE);
                        mFreeze_out_btn.setText("去解冻");  //1 已冻结
                        mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
                    } else if ("6".equals(detailbean.getSTATUS())) {         //6 已解冻
                        mFreeze_out_btn.setVisibility(View.GONE);
                        mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
                    }
                    mCommon_act_price.setText("+" + df.format(Double.valueOf(detailbean.getAMOUNT()) - Double.valueOf(detailbean.getFEE())) + "元");
                    mCommomDetail1.setText(detailbean.getFEE() + "元");
                    if ("10".equals(TYPE)) {
                        mFreeze_out_btn.setVisibility(View.GONE);
                        common_title_layout2.setVisibility(View.GONE);
                        layout2_devide.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.GONE);

                    } else if ("11".equals(TYPE)) {
                        mFreeze_out_btn.setVisibility(View.GONE);
                        common_title_layout2.setVisibility(View.GONE);
                        layout2_devide.setVisibility(View.GONE);
                        layout1_devide.setVisibility(View.GONE);
                        common_title_layout1.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.GONE);
                    } else {
                        String number = detailbean.getCARDNO();
                        String str = number.substring(number.length() - 4, number.length());
                        mCommomDetail2.setTextColor(Color.BLACK);
                        mCommomDetail2.setText(detailbean.getBANKNAME() + " (" + str + ")");
                    }
                    mDeal_price.setText(detailbean.getAMOUNT() + "元");
                    mDeal_time.setText(detailbean.getTIME());
                }
            }
        });
    }


    /*
    获取订单详情
     */
    public void getOrderDetail() {
        // Posts customer id, order id and trade time under command 1837 to the account-query
        // address; TIME is the Intent's time extra.
        showProgress(this);
        JSONObject orderBody = new JSONObject();
        JSONObject order = WebJsonHelper.webJson(1837, orderBody);

        try {
            orderBody.put("USERMP", AccountManager.getInstance().getCustomerId());
            orderBody.put("ORDERID", ORDERID);
            orderBody.put("TRADE_TIME", TIME);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, order, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                dismissProgress();
                toastShort(error_msg);
            }

            @Override
            public void onResponse_Body(int result_code, String result_msg, JSONObject body_data) throws JSONException {
                dismissProgress();
                AppLogger.d("DETAIL_LOG", String.valueOf(body_data));
                Gson gson = new Gson();
                if (body_data != null) {
                    detailbean = gson.fromJson(body_data.toString(), DetailBean.class);
                }
                // Only these five type codes fill the screen; for any other TYPE the reply is
                // parsed but no view changes.
                if ("6".equals(TYPE) || "1".equals(TYPE) || "4".equals(TYPE) || "10".equals(TYPE) || "11".equals(TYPE)) {
                    // An empty or "0" (credited) STATUS hides the button and shows the sales-slip
                    // row, so the slip is opened from tv_sales_slip.
                    if (TextUtils.isEmpty(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setText("查看签购单");
                        mFreeze_out_btn.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.VISIBLE);
                    } else if ("0".equals(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setText("查看签购单"); //0 已入账
                        mFreeze_out_btn.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.VISIBLE);
                    } else if ("1".equals(detailbean.getSTATUS())) {
                        mFreeze_out_btn.setVisibility(View.VISIBLE);
                        mFreeze_out_btn.setText("去解冻");  //1 已冻结
                        mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
                    } else if ("6".equals(detailbean.getSTATUS())) {         //6 已解冻
                        mFreeze_out_btn.setVisibility(View.GONE);
                        mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
                    }
                    // The net amount is AMOUNT minus FEE, both parsed from strings, e.g. AMOUNT
                    // "100.00" and FEE "0.60" give "+99.40元", while the gross AMOUNT is shown
                    // below as received.
                    mCommon_act_price.setText("+" + df.format(Double.valueOf(detailbean.getAMOUNT()) - Double.valueOf(detailbean.getFEE())) + "元");
                    mCommomDetail1.setText(detailbean.getFEE() + "元");
                    // The type overrides run after the status branch, so for types 10 and 11 they
                    // hide the button and the slip row even when STATUS made them visible.
                    if ("10".equals(TYPE)) {
                        mFreeze_out_btn.setVisibility(View.GONE);
                        common_title_layout2.setVisibility(View.GONE);
                        layout2_devide.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.GONE);

                    } else if ("11".equals(TYPE)) {
                        mFreeze_out_btn.setVisibility(View.GONE);
                        common_title_layout2.setVisibility(View.GONE);
                        layout2_devide.setVisibility(View.GONE);
                        layout1_devide.setVisibility(View.GONE);
                        common_title_layout1.setVisibility(View.GONE);
                        ll_sales_slip.setVisibility(View.GONE);
                    } else {
                        // Shows the bank name with the last four characters of CARDNO, e.g.
                        // BANKNAME "X" and a CARDNO ending in 5678 give "X (5678)". CARDNO needs
                        // at least four characters for the substring.
                        String number = detailbean.getCARDNO();
                        String str = number.substring(number.length() - 4, number.length());
                        mCommomDetail2.setTextColor(Color.BLACK);
                        mCommomDetail2.setText(detailbean.getBANKNAME() + " (" + str + ")");
                    }
                    mDeal_price.setText(detailbean.getAMOUNT() + "元");
                    mDeal_time.setText(detailbean.getTIME());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The button and the slip text both can open RecepyActivity with ORDERID, but only the
        // button first branches on the bean's STATUS.
        switch (v.getId()) {
            case R.id.btn_freeze_out:
                /*
                  0 已入账 1 已冻结
                 */
                if ("0".equals(detailbean.getSTATUS()) || TextUtils.isEmpty(detailbean.getSTATUS())) { //查看签购单
                    mFreeze_out_btn.setVisibility(View.VISIBLE);
                    // Without an order id the slip screen is not opened and only a toast is shown.
                    if (TextUtils.isEmpty(ORDERID)) {
                        toastShort("订单号为空，无法查看签购单");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), RecepyActivity.class);
                        intent.putExtra("ORDERID", ORDERID);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } else if ("1".equals(detailbean.getSTATUS())) {
                    mFreeze_out_btn.setVisibility(View.VISIBLE);
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ThawFromFreeze.class);
                    DeliverBean deliverbean = new DeliverBean();
                    deliverbean.setOrder_no(ORDERID);
                    deliverbean.setCard_no(detailbean.getCARDNO());
                    intent.putExtra("DeliverBean", deliverbean);
                    startActivity(intent);
                    switchPage();
                } else if ("6".equals(detailbean.getSTATUS())) {
                    mFreeze_out_btn.setVisibility(View.GONE);
                }
                break;
            // The slip row opens the same screen with the same empty-order-id guard, whatever the
            // STATUS.
            case R.id.tv_sales_slip:
                if (TextUtils.isEmpty(ORDERID)) {
                    toastShort("订单号为空，无法查看签购单");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), RecepyActivity.class);
                    intent.putExtra("ORDERID", ORDERID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }

}
