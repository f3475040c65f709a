/*
 * Shows the result of a successful card transaction, read from a ResultBean passed in the
 * launching Intent under the "ResultBean" extra. onCreate fixes the order: title, view lookup,
 * filling the views from the bean, then the ad list from the app-wide function data. The bean is
 * kept so the receipt button can later pass its order number to the receipt screen. An arrow
 * toggles an extra detail block. On destroy the screen also asks the base class to remove the
 * activity named EnterMoneyFragmentActivity.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.guide.ConfigAds;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.mpos.R;

import java.util.List;

/**
 * 交易成功页面
 */
public class BizdealSuccessActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = BizdealSuccessActivity.class.getSimpleName();
    private TextView tv_fee,tv_swipe_amount,tv_card_no,tv_order_no;
    private LinearLayout ll_tip;
    private Button btn_deal_ticket;
    private View rl_insurance,ll_insurance_info;
    private RecyclerView mrecyclerView;

    private TextView tv_insurance;
    private TextView tv_income;

    private LinearLayout ll_hidden;
    private ImageView iv_show_hidden,iv_line_insurance;

    private Context mContext;
    /**
     * Transaction result from the launching Intent. It stays null when the extra is missing, which
     * the receipt button checks.
     */
    private ResultBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessdeal_result_success);
        mContext = this;
        initTitle();
        // findViews must run before setViews and initPayAdver, which write to the views it looks
        // up.
        findViews();
        setViews();
        initPayAdver();
    }

    private void findViews() {
        tv_fee = (TextView)  findViewById(R.id.tv_fee);
        tv_swipe_amount = (TextView)  findViewById(R.id.tv_swipe_amount);
        tv_card_no = (TextView)  findViewById(R.id.tv_card_no);
        tv_order_no = (TextView)  findViewById(R.id.tv_order_no);

        ll_tip  = (LinearLayout)  findViewById(R.id.ll_tip);

        btn_deal_ticket  = (Button)  findViewById(R.id.btn_deal_ticket);
        btn_deal_ticket.setOnClickListener(this);

        tv_insurance  = (TextView)  findViewById(R.id.tv_insurance);
        rl_insurance  = findViewById(R.id.rl_insurance);
        ll_insurance_info  = findViewById(R.id.ll_insurance_info);

        mrecyclerView = (RecyclerView) findViewById(R.id.mrecyclerView);

        tv_income = (TextView) findViewById(R.id.tv_income);

        ll_hidden = (LinearLayout) findViewById(R.id.ll_hidden);
        iv_show_hidden = (ImageView) findViewById(R.id.iv_show_hidden);

        iv_line_insurance = (ImageView) findViewById(R.id.iv_line_insurance);
        iv_show_hidden.setOnClickListener(this);
    }

    private void setViews() {
        Intent intent = getIntent();
        // A missing Intent or extra leaves bean null, and every text view keeps its layout
        // default.
        if (null != intent){
            bean = (ResultBean) intent.getSerializableExtra("ResultBean");
        }
        if (null !=bean){
            // Amounts are shown as the bean returns them, with a plus sign before the income and
            // the yuan unit after the fee and swiped amount.
            tv_income.setText("+"+bean.getAdd_mount());
            tv_fee.setText(bean.getFee()+"元");
            tv_swipe_amount.setText(bean.getSwipe_mount()+"元");
            tv_card_no.setText(handleCardno(bean.getCard_no()));
            tv_order_no.setText(bean.getOrder_no());


            String str_insurance = bean.getInsurance();
            // The insurance row, its detail block and its divider line are shown only for a
            // positive amount. An empty string, "0" or "-1" hides all three, while "2.50" shows
            // them with the text "2.50元".
            if(TextUtils.isEmpty(str_insurance) || Double.parseDouble(str_insurance) <= 0){
                rl_insurance.setVisibility(View.GONE);
                ll_insurance_info.setVisibility(View.GONE);
                iv_line_insurance.setVisibility(View.GONE);
            } else {
                rl_insurance.setVisibility(View.VISIBLE);
                ll_insurance_info.setVisibility(View.VISIBLE);
                iv_line_insurance.setVisibility(View.VISIBLE);
                tv_insurance.setText(bean.getInsurance()+"元");
            }

        }


    }

    private void initPayAdver(){
        // Ads come from the function data held by BaseApp. With no data, or an empty payadver
        // list, the RecyclerView gets no adapter and shows nothing.
        GsonSvrDataBean gFunctionData = BaseApp.getgFunctionData();
        if(gFunctionData == null){
            return ;
        }
        List<ConfigAds> configAdses = gFunctionData.getPayadver();

        if (configAdses == null || configAdses.size() ==0){
            return ;
        }

        // The list itself never scrolls vertically; it only lays its items out in a single column.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };


        mrecyclerView.setLayoutManager(mLinearLayoutManager);
        BizdealSuccessAdapter adapter = new BizdealSuccessAdapter(this,configAdses);
        mrecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        // 设置标题栏文字
        TextView _title = (TextView) findViewById(R.id.title);
        _title.setText("交易成功");

        // The back button is hidden, and the title-bar action closes the screen by finishing it.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        TextView title_tv_amount = (TextView)findViewById(R.id.title_tv_amount);
        title_tv_amount.setText("完成");
        title_tv_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BizdealSuccessActivity.this.finish();
            }
        });
        title_tv_amount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_deal_ticket:
                // The receipt screen is looked up by order number, so a missing bean or an empty
                // order number stops here with a toast.
                if (bean == null || TextUtils.isEmpty(bean.getOrder_no())){
                    toastShort("订单号为空，无法查看签购单");
                    return;
                }
                Intent intent = new Intent(getApplicationContext(),RecepyActivity.class);
                intent.putExtra("ORDERID",bean.getOrder_no());
                startActivity(intent);
                BizdealSuccessActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.iv_show_hidden:
                // Toggles the hidden block and swaps the arrow: the arrow points down while the
                // block is hidden and up while it is shown.
                if (ll_hidden.getVisibility() == View.VISIBLE){
                    iv_show_hidden.setImageResource(R.drawable.jycg_icon_arrow_down);
                    ll_hidden.setVisibility(View.GONE);
                } else {
                    iv_show_hidden.setImageResource(R.drawable.jycg_icon_arrow_up);
                    ll_hidden.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Keeps the first four and last four characters and replaces the middle with a fixed mask. For
     * example, "6222021234567890" becomes "6222 **** **** 7890". A null or empty input gives "".
     */
    private String handleCardno(String cardno){
        if( !TextUtils.isEmpty(cardno) ) {
            int size = cardno.length();
            return cardno.substring(0, 4) + " **** **** " + cardno.substring(size-4, size);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The name-based removal runs after the base class has finished its own teardown.
        RemoveActivity("EnterMoneyFragmentActivity");
    }
}
