/*
 * Shows the result of a successful barcode payment from a serialized ResultBean extra and lists
 * payment ads from the app-wide config. Opening the screen sets BaseApp.IS_REFRESH_ACCOUNT. The
 * title bar hides its back button and shows "完成", which passes BarcodePayActivity's name to
 * RemoveActivity and then finishes. With no config or no ads, the list is left without an adapter.
 */
package com.renvora.businessdeal.barcodepay;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.BizdealSuccessAdapter;
import com.renvora.businessdeal.ResultBean;
import com.renvora.guide.ConfigAds;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.mpos.R;

import java.util.List;

public class BarcodePaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BarcodePaySuccessActivity";
    private TextView tv_swipe_amount;
    private TextView tv_fee;
    private TextView tv_order_no;
    private TextView tv_income;
    private ResultBean resultBean;
    private RecyclerView mrecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_pay_success);

        initTitle();
        findViews();
        setViews();
        initPayAdver();
    }

    private void findViews() {
        // The refresh flag is set as soon as the screen builds its views, whether or not a
        // ResultBean arrives.
        BaseApp.IS_REFRESH_ACCOUNT = true;
        tv_swipe_amount = (TextView) findViewById(R.id.tv_swipe_amount);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_income = (TextView) findViewById(R.id.tv_income);
        mrecyclerView = (RecyclerView) findViewById(R.id.mrecyclerView);
    }

    private void setViews() {
        // The extra key is the literal "ResultBean"; if it is absent, the four text views keep
        // their layout text.
        this.resultBean = (ResultBean) getIntent().getSerializableExtra("ResultBean");
        if (resultBean != null) {
            // The swipe amount fills two views, as "+" plus the amount for income and as the
            // amount plus "元" for the total.
            tv_income.setText("+" + resultBean.getSwipe_mount());
            tv_swipe_amount.setText(resultBean.getSwipe_mount() + "元");
            tv_fee.setText(this.resultBean.getFee() + "元");
            tv_order_no.setText(resultBean.getOrder_no());
        }
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("交易结果");
        // The back button is hidden, so the "完成" label set up below is the title bar's only way
        // out.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        TextView tvHelp = (TextView) findViewById(R.id.title_tv_amount);
        tvHelp.setText("完成");
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveActivity("BarcodePayActivity");
                finish();
            }
        });
        tvHelp.setVisibility(View.VISIBLE);
    }

    private void initPayAdver() {
        GsonSvrDataBean gfData = BaseApp.getgFunctionData();
        // Without function data, or with an empty ad list below, the method returns before a
        // layout manager or adapter is set.
        if (gfData == null) return;
        List<ConfigAds> data = gfData.getPayadver();
        if (data == null || data.size() == 0) {
            return;
        }

        // Overriding canScrollVertically to false means the list itself never scrolls vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(BarcodePaySuccessActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mrecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the config's list object directly as its data.
        BizdealSuccessAdapter adadpter = new BizdealSuccessAdapter(BarcodePaySuccessActivity.this, data);
        mrecyclerView.setAdapter(adadpter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
