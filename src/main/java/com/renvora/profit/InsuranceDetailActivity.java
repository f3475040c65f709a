/*
 * Shows one insurance order received as the serializable extra "bean": its order id, customer
 * name, repay amount and fee. initData converts both amounts from cents to yuan before display.
 * onClick sends taps on the service-process row and the rules link to methods that each open
 * H5Activity with a URL and title extra. With no extra, the fields keep their layout defaults.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.InsuranceDetail;

public class InsuranceDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_title;
    TextView tv_offer;
    TextView tv_view_detail;
    RelativeLayout rl_service_detail;
    TextView tv_view_rules;
    TextView tv_id;
    TextView tv_name;
    TextView tv_money;
    TextView tv_times;
    TextView tv_fee;
    /**
     * Comes only from the launching intent in initData, and is null when no "bean" extra was sent.
     */
    InsuranceDetail insuranceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_offer = (TextView) findViewById(R.id.tv_offer);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_view_detail = (TextView) findViewById(R.id.tv_view_detail);
        rl_service_detail = (RelativeLayout) findViewById(R.id.rl_service_detail);
        tv_view_rules = (TextView) findViewById(R.id.tv_view_rules);

        tv_view_detail.setOnClickListener(this);
        tv_view_rules.setOnClickListener(this);
        rl_service_detail.setOnClickListener(this);
        tv_title.setText(R.string.insurance_detail);
    }

    private void initData() {
        // getSerializableExtra returns null when "bean" is absent, and the null check below then
        // skips filling any field.
        insuranceDetail = (InsuranceDetail) getIntent().getSerializableExtra("bean");
        if (insuranceDetail != null) {
            tv_id.setText(insuranceDetail.getORDERID());
            tv_name.setText(insuranceDetail.getCUSTOMERNAME());
            // 金额以分为单位，转换为元
            double fee;
            if (!TextUtils.isEmpty(insuranceDetail.getFEE())) {
                // For example, a FEE string of "12345" becomes 123.45. An empty or null string
                // gives 0, while a non-numeric string throws NumberFormatException.
                fee = Double.parseDouble(insuranceDetail.getFEE()) / 100;
            } else {
                fee = 0;
            }
            double money;
            if (!TextUtils.isEmpty(insuranceDetail.getREPAYAMOUNT())) {
                // Converted the same way as the fee: the cent string is divided by 100, and an
                // empty value shows as 0.
                money = Double.parseDouble(insuranceDetail.getREPAYAMOUNT()) / 100;
            } else {
                money = 0;
            }

            // Both amounts are formatted by DoubleUtil and followed by the yuan suffix.
            tv_money.setText(DoubleUtil.doubleToStr(money) + "元");
            tv_fee.setText(DoubleUtil.doubleToStr(fee) + "元");
        }

    }

    @Override
    public void onClick(View v) {
        // The view id picks the action, and ids without a matching case do nothing.
        switch (v.getId()) {
            case R.id.rl_service_detail:
                viewServiceDetail();
                break;
            case R.id.tv_view_rules:
                viewRules();
                break;
        }
    }

    private void viewRules() {
        // The rules page URL and its title go to H5Activity as the "url" and "title" extras.
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", VolleyHelper.URL_INSURANCE_RULES);
        intent.putExtra("title", "保险条款");
        startActivity(intent);
    }

    private void viewServiceDetail() {
        // Opens the claims service-process page the same way, with the same two extras.
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", VolleyHelper.URL_SERVICE_ITEM);
        intent.putExtra("title", "理赔服务流程");
        startActivity(intent);
    }

    private void viewInsuranceDetail() {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", VolleyHelper.URL_DELAY_INSURANCE_INFO);
        intent.putExtra("title", "持卡人签名");
        startActivity(intent);
    }
}
