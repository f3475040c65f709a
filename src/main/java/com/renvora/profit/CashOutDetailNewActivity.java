/*
 * Shows the detail of one withdrawal order. The launching Intent supplies the order id, type and
 * time, which are used to query the account server. The response is parsed into a DetailBean, and
 * when the type is "2" it fills the status, time, type text, amount, fee, masked bank card,
 * optional insurance fee and the net amount credited. onCreate styles the title bar, reads the
 * extras and finds the views, then sends the request, so the extras are set before they go into
 * the request body. Two views open web pages explaining the insurance.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.DetailBean;
import com.renvora.utils.DataUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutDetailNewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values from the launching Intent. Any extra that was not supplied stays null.
     */
    private String ID,ORDERID,TYPE,TYPEMSG,TIME;
    /**
     * Starts as an empty bean and is replaced by the parsed response body.
     */
    private DetailBean detailbean;

    private TextView mCommon_act_price, mAct_to_account, mCashout_type, mCashoutTime, mCommomDetail1, mCommomDetail2, tv_status;
    private LinearLayout ll_insurance;
    private ImageView iv_insurance_illu;
    private TextView tv_insurance_note,tv_insurance;
    
    /**
     * Formats the net amount with exactly two decimals. For example, 96.5 is shown as "96.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feishua_cashout_layout);

        // The title bar is styled before initView sets the title text. Both work on the same
        // R.id.title view, one setting its colour and the other its text.
        initTitleBar();
        initView();
        setDefault();
        getOrderDetail();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            ID = intent.getStringExtra("id");
            ORDERID = intent.getStringExtra("orderid");
            TYPE = intent.getStringExtra("type");
            TYPEMSG = intent.getStringExtra("typemsg");
            TIME = intent.getStringExtra("time");
        }
        detailbean = new DetailBean();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.withdraw);
        mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
        mAct_to_account = (TextView) findViewById(R.id.act_to_account);
        mCashout_type = (TextView) findViewById(R.id.cashout_type);
        mCashoutTime = (TextView) findViewById(R.id.cashout_time);
        mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
        mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
        tv_status = (TextView) findViewById(R.id.tv_status);
        ll_insurance = (LinearLayout) findViewById(R.id.ll_insurance);
        iv_insurance_illu = (ImageView) findViewById(R.id.iv_insurance_illu);
        tv_insurance_note = (TextView) findViewById(R.id.tv_insurance_note);
        tv_insurance = (TextView) findViewById(R.id.tv_insurance);
        iv_insurance_illu.setOnClickListener(this);
        tv_insurance_note.setOnClickListener(this);
    }

    private void initTitleBar(){
        // Non-dark status bar icons, drawn over the orange title bar set below.
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        ImageView mBackBtn = (ImageView) findViewById(R.id.back_btn);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.common_orange));
        mBackBtn.setImageResource(R.drawable.ls_icon_arrow_white);
        mTitle.setTextColor(getResources().getColor(R.color.white));

    }

    private void getData() {
        JSONObject js = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
        showProgress(CashOutDetailNewActivity.this);
        VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorInfo) {
                dismissProgress();
                toastShort(errorInfo);
            }

            @Override
            public void onResponse_Body(int tag, String requestPath, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", body.toString());
                Gson gson = new Gson();
                if (body != null) {
                    detailbean = gson.fromJson(body.toString(), DetailBean.class);

                }
                AppLogger.d("JAMY", detailbean.getSTATUS() + " " + detailbean.getAMOUNT() + " " + detailbean.getCARDNO() + " " + detailbean.getBANKNAME() + " " + detailbean.getAMOUNT_BAL() + " " + detailbean.getTIME());


                if ("2".equals(TYPE)) {
                    if ("0".equals(detailbean.getSTATUS())) {
                        tv_status.setText("银行处理中");
                    } else if ("1".equals(detailbean.getSTATUS())) {
                        tv_status.setText("提现成功");
                    }else if ("2".equals(detailbean.getSTATUS())) {
                        tv_status.setText("提现失败");
                    }
                    mCashoutTime.setText(detailbean.getTIME());
                    mCashout_type.setText(detailbean.getORDER());
                    mCommon_act_price.setText("-" + detailbean.getAMOUNT()+"元");
                    mCommomDetail1.setText(detailbean.getFEE()+"元");
                    String cardno = detailbean.getCARDNO();
                    String cardnoend = cardno.substring(cardno.length() - 4, cardno.length());
                    mCommomDetail2.setTextColor(Color.BLACK);
                    mCommomDetail2.setText(detailbean.getBANKNAME() + " (" + cardnoend + ")");
                    double insuranceMoney = 0.00;
                    if (detailbean.getInsurance() != null) {//获取提现险金额  若存在拿到并展示
                        ll_insurance.setVisibility(View.VISIBLE);
                        String fee = detailbean.getInsurance().getFEE();
                        insuranceMoney = DataUtil.str2Double(fee)/100;
                        tv_insurance.setText(getString(R.string.insurance_info_cash_2, DataUtil.getAmountValue(fee)));
                    } else {
                        ll_insurance.setVisibility(View.GONE);
                    }
                    double aa = Double.valueOf(detailbean.getAMOUNT()) - Double.valueOf(detailbean.getFEE()) - insuranceMoney;
                    if (aa > 0) {
                        mAct_to_account.setText(df.format(aa) + "元");
                    } else {
                        mAct_to_account.setText("--");
                    }
                }
            }
        });
    }
    /**
     * Builds a request carrying the customer id, ORDERID and TRADE_TIME, and sends it to the
     * account-query server address. The progress dialog shown here is dismissed in both callbacks.
     */
    public void getOrderDetail() {
        showProgress(CashOutDetailNewActivity.this);
        JSONObject body = new JSONObject();
        JSONObject js = WebJsonHelper.webJson(1837, body);
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("ORDERID", ORDERID);
            body.put("TRADE_TIME", TIME);
        } catch (JSONException e) {
            // A failure to add a field is only logged, and the request is still sent.
            AppLogger.e(e.toString());
        }
        VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, js, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorInfo) {
                dismissProgress();
                toastShort(errorInfo);
            }

            @Override
            public void onResponse_Body(int tag, String requestPath, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", body.toString());
                Gson gson = new Gson();
                if (body != null) {
                    detailbean = gson.fromJson(body.toString(), DetailBean.class);

                }

                // Only type "2" fills the views. For any other type the layout's default texts
                // stay.
                if ("2".equals(TYPE)) {
                    // Status "0", "1" and "2" map to bank processing, withdrawal succeeded and
                    // withdrawal failed. Any other value leaves tv_status unchanged.
                    if ("0".equals(detailbean.getSTATUS())) {
                        tv_status.setText("银行处理中");
                    } else if ("1".equals(detailbean.getSTATUS())) {
                        tv_status.setText("提现成功");
                    } else if ("2".equals(detailbean.getSTATUS())) {
                        tv_status.setText("提现失败");
                    }
                    mCashoutTime.setText(detailbean.getTIME());
                    // SUB_TYPE_MSG supplies the withdrawal type text.
                    mCashout_type.setText(detailbean.getSUB_TYPE_MSG());
                    // AMOUNT and FEE are shown as sent, with the amount prefixed by a minus sign.
                    mCommon_act_price.setText("-" + detailbean.getAMOUNT()+"元");
                    mCommomDetail1.setText(detailbean.getFEE()+"元");
                    String cardno = detailbean.getCARDNO();
                    // Keeps only the last four characters of the card number after the bank name,
                    // for example "… (1234)".
                    String cardnoend = cardno.substring(cardno.length() - 4, cardno.length());
                    mCommomDetail2.setTextColor(Color.BLACK);
                    mCommomDetail2.setText(detailbean.getBANKNAME() + " (" + cardnoend + ")");
                    // Stays 0 when the response has no insurance object, so the net amount below
                    // then subtracts only the fee.
                    double insuranceMoney = 0.00;
                    if (detailbean.getInsurance() != null) {//获取提现险金额  若存在拿到并展示
                        ll_insurance.setVisibility(View.VISIBLE);
                        String fee = detailbean.getInsurance().getFEE();
                        // The insurance FEE is divided by 100 before it is subtracted, while
                        // AMOUNT and FEE are used unscaled. For example, an insurance FEE of "200"
                        // removes 2.0.
                        insuranceMoney = DataUtil.str2Double(fee) / 100;
                        tv_insurance.setText(getString(R.string.insurance_info_cash_2, DataUtil.getAmountValue(fee)));
                    } else {
                        ll_insurance.setVisibility(View.GONE);
                    }
                    // Net amount credited equals amount minus fee minus insurance. For example,
                    // AMOUNT "100", FEE "2" and insurance "200" give 100 − 2 − 2 = 96, shown as
                    // "96.00元". A result of zero or less shows "--".
                    double aa = Double.valueOf(detailbean.getAMOUNT()) - Double.valueOf(detailbean.getFEE()) - insuranceMoney;
                    if (aa > 0) {
                        mAct_to_account.setText(df.format(aa) + "元");
                    } else {
                        mAct_to_account.setText("--");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two insurance views are registered in initView, so these are the only cases
        // handled.
        switch (v.getId()) {
            case R.id.iv_insurance_illu://跳转至险金说明
                Intent intent = new Intent(this, H5Activity.class);
                // H5Activity receives the page address and its title text as the "url" and "title"
                // extras.
                intent.putExtra("url", VolleyHelper.URL_DELAY_INSURANCE_INFO);
                intent.putExtra("title", "账户资金损失险");
                startActivity(intent);
                break;
            case R.id.tv_insurance_note://跳转至保险条款
                viewRules();
                break;
        }
    }
    private void setDefault() {}

    /**
     * Opens the insurance terms page in H5Activity, using the same "url" and "title" extras as the
     * explanation link.
     */
    private void viewRules() {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", VolleyHelper.URL_INSURANCE_RULES);
        intent.putExtra("title", "保险条款");
        startActivity(intent);
    }
}
