/*
 * Shows the last confirmation step of a loan application and submits it. onCreate reads the
 * ApplayLoanBean passed under the "LOANDATA" extra and starts a profile request (getUserInfos).
 * initView then fills the summary views from that bean and from the shared AccountManager profile.
 * When the profile response arrives, it overwrites the name and ID fields in AccountManager and in
 * userName/userIdNo, which the agreement link reads. Tapping the next button posts the
 * application, and on success the same bean is forwarded to BorrowLoanResultActivity.
 */
package com.renvora.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.loan.bean.ApplayLoanBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 贷款申请第三步申请合同
 */

public class BorrowLoan3Activity extends BaseActivity {

    @BindView(R.id.tv_loan_money)
    TextView tv_loan_money;
    @BindView(R.id.tv_receive_account)
    TextView tv_receive_account;
    @BindView(R.id.tv_date_rate)
    TextView tv_date_rate;
    @BindView(R.id.tv_name)
    TextView tv_nmae;
    @BindView(R.id.tv_id_no)
    TextView tv_id_no;
    @BindView(R.id.tv_start_end_time)
    TextView tv_start_end_time;
    @BindView(R.id.tv_repay_date)
    TextView tv_repay_date;
    @BindView(R.id.tv_loan_term)
    TextView tv_loan_term;
    @BindView(R.id.tv_repay_account)
    TextView tv_repay_account;
    @BindView(R.id.tv_loan_union)
    TextView tv_loan_union;
    @BindView(R.id.tv_protoal)
    TextView tv_protoal;
    @BindView(R.id.tv_use_type)
    TextView tv_use_type;

    /**
     * Amount shown on screen, in the display unit with two decimals. It is set only by initView
     * when a bean is present, so it stays null otherwise.
     */
    private String amountStr;
    /**
     * The name and ID number used in the agreement URL. They are seeded from the cached profile in
     * onCreate and replaced when the profile request answers.
     */
    private String userName;
    private String userIdNo;
    /**
     * Application data from the previous step. It is null when the intent has no extras, and
     * initView then fills only the title.
     */
    private ApplayLoanBean applayLoanBean;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borrow_loan3_activity);
        // Reads the cached profile first, so these fields hold whatever AccountManager already had
        // until getUserInfos replaces them.
        userName = AccountManager.getInstance().bInfo.getUSERNAME();
        userIdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
        // Binding has to come before getUserInfos and initView, because both write to the bound
        // TextViews.
        ButterKnife.bind(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            applayLoanBean = (ApplayLoanBean) getIntent().getExtras().getSerializable("LOANDATA");
        }

        // The request is asynchronous, so initView runs straight away with the profile data
        // AccountManager already holds.
        getUserInfos();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(getResources().getString(R.string.borrow_money));
        if (applayLoanBean == null) {
            return;
        }
        // AMOUNT is a numeric string in hundredths of the shown unit. For "150000" the division
        // gives 1500.0 and the label shows "1500.00". A zero or negative value shows "0.00", and a
        // non-numeric string makes parseDouble throw NumberFormatException.
        Double amount = Double.parseDouble(applayLoanBean.getAMOUNT());
        if (amount > 0) {
            amountStr = String.format("%.02f", amount / 100.00);
        } else {
            amountStr = "0.00";
        }
        tv_loan_money.setText(amountStr);
        String ebankAccount = AccountManager.getInstance().bInfo.getEBANK_ACCOUNT();
        if (!TextUtils.isEmpty(ebankAccount)) {
            // Only the last four characters of the account are shown: for "6222001234" the label
            // ends in "(1234)". This expects the account to have at least four characters.
            tv_receive_account.setText("星禾财富卡(" + ebankAccount.substring(ebankAccount.length() - 4, ebankAccount.length()) + ")");
        }
        tv_start_end_time.setText(applayLoanBean.getSTARTTIME() + "~" + applayLoanBean.getENDTIME());
        tv_loan_term.setText(applayLoanBean.getPERIOD() + "个月");
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getUSERNAME())) {
            tv_nmae.setText(Util.getShowName(AccountManager.getInstance().bInfo.getUSERNAME()));
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getIDCARDNO())) {
            // The ID number goes through Util.replaceCharInString with '*' before it is shown, the
            // same call the profile callback uses.
            tv_id_no.setText(Util.replaceCharInString(AccountManager.getInstance().bInfo.getIDCARDNO(), 1, 1, '*'));
        }
        tv_loan_term.setText(applayLoanBean.getPERIOD() + "个月");
        String cardNo = AccountManager.getInstance().bInfo.getLOAN_CARD_NO();
        String bankName = AccountManager.getInstance().bInfo.getLOAN_BANK_NAME();
        if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(bankName)) {
            // The repayment account is shown only when both the card number and the bank name
            // exist, as the bank name followed by the card's last four characters.
            tv_repay_account.setText(bankName + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
        }
        tv_use_type.setText(applayLoanBean.getUSET_TYPE());
    }

    /**
     * Both the next button and the agreement row land here, through the listeners set up in
     * BorrowLoan3Activity_ViewBinding.
     */
    @OnClick({R.id.btn_next, R.id.layout_protoal})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                applayLoanAmount();
                break;
            case R.id.layout_protoal:
                // The agreement page needs both the name and the ID number, so if either is still
                // empty the page is not opened.
                if (TextUtils.isEmpty(userIdNo) || TextUtils.isEmpty(userName)) {
                    toastShort("未获取身份信息");
                    return;
                }
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("title", "详情");
                // The name, ID, formatted amount and period are appended as query parameters to a
                // local asset page. applayLoanBean must be non-null here, or getPERIOD throws.
                intent.putExtra("url", "file:///android_asset/web/loanAgreement.html?name=" + userName + "&idcard=" + userIdNo + "&amount=" + amountStr + "&deadline=" + applayLoanBean.getPERIOD());
                intent.putExtra("isShare", "0");
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the LOAN_GIVE_MONEY_APPLY request from the customer ID and the bean's amount, period,
     * order ID, remark and coordinates. It wraps the request with WebJsonHelper.webJson and sends
     * it through VolleyHelper's SSL task. A JSONException while filling it is only logged, so the
     * request still goes out with the keys added so far.
     */
    private void applayLoanAmount() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            // The raw AMOUNT string from the bean is sent, not the formatted amountStr.
            obj.put("AMOUNT", applayLoanBean.getAMOUNT());
            obj.put("PERIOD", applayLoanBean.getPERIOD());
            obj.put("GRANT_ORDER_ID", applayLoanBean.getGRANT_ORDER_ID());
            obj.put("USE_REMARK", applayLoanBean.getUSE_REMARK());
            obj.put("LONGITUDE", applayLoanBean.getLONGITUDE());
            obj.put("LATITUDE", applayLoanBean.getLATITUDE());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject finalJsonObject = WebJsonHelper.webJson(CommandBean.LOAN_GIVE_MONEY_APPLY, obj);
        // The progress dialog stays up until one of the two callbacks dismisses it.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(finalJsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String tips, String returnCode) {
                dismissProgress();
                // The toast shows returnCode rather than tips.
                toastShort(returnCode);
            }

            @Override
            public void onResponse_Body(int state, String title, JSONObject object) throws JSONException {
                dismissProgress();
                Intent intent = new Intent();
                intent.setClass(BorrowLoan3Activity.this, BorrowLoanResultActivity.class);
                Bundle b = new Bundle();
                // The result screen reads the amount back from this same bean under the same
                // "LOANDATA" key.
                b.putSerializable("LOANDATA", applayLoanBean);
                intent.putExtras(b);
                startActivity(intent);
                switchPage();
                // The three application steps, including this screen, are passed to RemoveActivity
                // by name after the result screen is started.
                RemoveActivity("BorrowLoan1Activity");
                RemoveActivity("BorrowLoan2Activity");
                RemoveActivity("BorrowLoan3Activity");
            }
        });


    }

    /**
     * Requests profile type "2" (NEW_MER_INFO) for the current customer and copies the returned
     * fields into AccountManager's shared bInfo. The synchronized modifier covers only the queuing
     * of the request; the anonymous callback methods are not under that lock.
     */
    private synchronized void getUserInfos() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            obj.put("TYPE", "2");//2 基本信息
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject finalJsonObject = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, obj);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(finalJsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String tips, String returnCode) {
                dismissProgress();
                toastShort(returnCode);
            }

            @Override
            public void onResponse_Body(int state, String title, JSONObject object) throws JSONException {
                dismissProgress();
                try {
                    // optString returns an empty string for a missing key. Absent fields therefore
                    // replace the cached values with empty strings, not null.
                    AccountManager.getInstance().bInfo.setUSERID(object.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(object.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(object.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(object.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(object.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(object.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(object.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(object.optString("BANKCODE"));

                    // Both userName and userIdNo are refreshed, since the agreement link uses
                    // both.
                    userName = AccountManager.getInstance().bInfo.getUSERNAME();
                    userIdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
                    // Only the ID view is refreshed here; the name view keeps the text set by
                    // initView.
                    if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getIDCARDNO())) {
                        tv_id_no.setText(Util.replaceCharInString(userIdNo, 1, 1, '*'));
                    }
                } catch (Exception e) {
                    // Any exception while copying is logged and swallowed, and the fields already
                    // set stay in place.
                    AppLogger.e(e.toString());
                }

            }
        });
    }


}
