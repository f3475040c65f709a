/*
 * Shows the credit amount passed in by the previous screen and, once the user has ticked the
 * credit-query consent box and a province and city are known, sends the customer id and location
 * to the account status query. A successful reply is parsed into an AccountAuitBean and handed to
 * CreditBorrowAuthMainActivity. The protocol and question texts open H5 pages keyed by the user
 * name. Location fields are shared state, refilled in onStart and read both by the click check and
 * by the request.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.AccountAuitBean;
import com.renvora.creditBorrow.AuthBean.AccountLoanBean;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请贷款界面
 */

public class ApplyBorrowActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtn;
    private TextView mTv_avaliable, mTv_Question, mBorrowTextView;
    private CheckBox mAgreeOrNot;
    /**
     * Read only in initView to fill the available-amount text.
     */
    private AccountLoanBean accountbean;
    /**
     * Holds the most recent parsed status reply, which is passed on as the "authbean" extra.
     */
    private AccountAuitBean bean;
    private Gson gson = new Gson();

    /**
     * Start empty and stay empty until onStart fills them; onClick treats an empty province or
     * city as no location yet.
     */
    public String province = "";
    public String city = "";
    public String district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_borrow_activity);

        initView();
    }

    private void initView() {

        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("信用卡代还");

        mBtn = (Button) findViewById(R.id.borrow_btn);
        mTv_avaliable = (TextView) findViewById(R.id.tv_avaliable);
        mTv_Question = (TextView) findViewById(R.id.tv_question);
        mAgreeOrNot = (CheckBox) findViewById(R.id.agree_or_not);
        mBorrowTextView = (TextView) findViewById(R.id.borrow_protocol);
        mBorrowTextView.setText(Html.fromHtml("<font color='#ff000000'>同意《</font><font color='#29b6f6'>征信查询授权书</font><font color='#ff000000'>》</font>"));
        mBorrowTextView.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mTv_Question.setOnClickListener(this);

        Intent intent = getIntent();
        // Without the extra, or with an empty credit amount, the text shows "--"; e.g. an amount
        // of "5000" is shown as is.
        if (intent!=null){
            accountbean = (AccountLoanBean) intent.getSerializableExtra("accountbean");
            String credit_ammount = accountbean != null ? accountbean.getCredit_ammount() : null;
            if (accountbean != null && !TextUtils.isEmpty(credit_ammount)) {
                mTv_avaliable.setText(credit_ammount);
            } else {
                mTv_avaliable.setText("--");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so location values are read again after coming
        // back from settings or an H5 page.
        getLocationData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.borrow_btn:
                // The consent box gates the request; nothing is sent until it is ticked.
                if (!mAgreeOrNot.isChecked()) {
                    toastShort("请选择同意征信查询授权");
                    return;
                }

                AppLogger.e("JAMY","provice:  "+province+"city: "+city+"district: "+district);
                // Only province and city are checked; district may be empty and is still sent.
                if (!TextUtils.isEmpty(province)&&!TextUtils.isEmpty(city)) {
                    getData();
                } else {
                    // When JpushTools.isOPen returns false the user is asked to turn on location;
                    // otherwise the missing location is reported as a poor network.
                    if (!JpushTools.isOPen(this)) {
                        toastShort("请开启您的定位");
                    }else {
                        toastShort("您的网络环境不佳,请稍后重试!");
                    }

                }

                break;
            case R.id.borrow_protocol:
                // The user name is appended to the URL constant as "account=<name>".
                String account = AccountManager.getInstance().getUserName();
                H5Activity.newInstance(this, "征信查询授权书", VolleyHelper.CREDITAUTHEDURL+"account="+account);
                switchPage();
                break;
            case R.id.tv_question:
                String userName = AccountManager.getInstance().getUserName();
                H5Activity.newInstance(this, "常见问题", VolleyHelper.COMMONISSUE+"account="+userName);
                switchPage();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the parameters with WebJsonHelper under CommandBean.COMMONBEAN, shows a progress
     * dialog, then posts to /AccountQueryStatus; both callbacks dismiss the dialog before doing
     * anything else.
     */
    private void getData() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("region", district);
            params.put("city", city);
            params.put("province", province);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject webJson = WebJsonHelper.webJson(CommandBean.COMMONBEAN, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/AccountQueryStatus", webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int errcode, String msg, JSONObject body) throws JSONException {

                dismissProgress();
                // Any failure in parsing or starting the next screen is only logged, leaving the
                // user on this page with no message.
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    bean = gson.fromJson(body.toString(), AccountAuitBean.class);

                    Intent intent = new Intent();
                    intent.putExtra("authbean",bean);
                    intent.setClass(ApplyBorrowActivity.this,CreditBorrowAuthMainActivity.class);
                    startActivity(intent);
                    switchPage();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }


        });
    }


    /**
     * Copies the current values from LocationUtil into the shared fields used by onClick and
     * getData.
     */
    private void getLocationData() {
        province = LocationUtil.getProvince();
        city = LocationUtil.getCity();
        district = LocationUtil.getCity();
    }
}
