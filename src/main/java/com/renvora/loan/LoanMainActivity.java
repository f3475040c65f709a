/*
 * Loan home screen that shows the available amount handed in as the "amount" extra. On every
 * onStart it reads location coordinates and asks the server for all bills through VolleyHelper. A
 * successful bill response is parsed into billList, which fills the repayment summary and makes
 * the bill entry visible; a failed one opens a retry dialog that can re-send the query or close
 * the screen. The borrow button forwards the amount to BorrowLoan1Activity, and the bill entry
 * passes the parsed billList to LoanBillListActivity. Coordinates are kept in fields so each
 * request built later uses the latest values.
 */
package com.renvora.loan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.loan.bean.LoanBillList;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanMainActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mTv_avaliable;
    private TextView tv_loan_date;
    private TextView tv_loan_money;
    private TextView tv_loan_bank;
    private Button mBtn;
    /**
     * Raw string from the launching intent, in hundredths of the shown unit; it is passed on
     * unchanged to BorrowLoan1Activity.
     */
    private String amount;
    public String province = "";
    public String city = "";
    public String district = "";
    /**
     * Filled by getLocationData and sent with each query; it can stay empty if neither source has
     * a value.
     */
    public String LONGITUDE = "";
    public String LATITUDE = "";
    private RelativeLayout rl_bill_list;
    /**
     * Null until a bill query succeeds, and set back to null when parsing its response fails;
     * onClick uses it to decide whether the bill list can be opened.
     */
    private LoanBillList billList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_main_activity);
        mContext = this;
        if (getIntent() != null) {
            amount = getIntent().getStringExtra("amount");
        }
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.loan));
        mBtn = (Button) findViewById(R.id.borrow_btn);
        rl_bill_list = (RelativeLayout) findViewById(R.id.rl_bill_list);
        mTv_avaliable = (TextView) findViewById(R.id.tv_avaliable);
        tv_loan_date = (TextView) findViewById(R.id.tv_loan_date);
        tv_loan_bank = (TextView) findViewById(R.id.tv_loan_bank);
        tv_loan_money = (TextView) findViewById(R.id.tv_loan_money);
        mBtn.setOnClickListener(this);
        rl_bill_list.setOnClickListener(this);
        // An absent or empty extra leaves the view's layout text; otherwise "12345" shows as
        // "123.45", and zero or a negative value shows "0.00".
        if (!TextUtils.isEmpty(amount)) {
            Double am = Double.parseDouble(amount);
            if (am > 0) {
                mTv_avaliable.setText(String.format("%.02f", (am / 100)));
            } else {
                mTv_avaliable.setText("0.00");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coordinates must be read before the query because queryAllBills copies the fields into
        // its request. Running here rather than in onCreate refreshes the bills each time the
        // screen comes back into view.
        getLocationData();
        queryAllBills();
    }

    private void getLocationData() {
        // Each coordinate falls back on its own to the value stored on the account info, so one
        // can come from LocationUtil and the other from the account.
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();

        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }

        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.borrow_btn:
                Intent intent = new Intent(LoanMainActivity.this, BorrowLoan1Activity.class);
                intent.putExtra("amount", amount);
                startActivity(intent);
                switchPage();
                break;
            case R.id.rl_bill_list:
                // billList is still null while the first query is pending or after it failed, so a
                // toast asks the user to fetch again instead of opening the list screen.
                if (billList == null) {
                    toastShort("没有数据，请重新获取");
                } else {
                    Intent i = new Intent(LoanMainActivity.this, LoanBillListActivity.class);
                    Bundle bunde = new Bundle();
                    // The key must match the one LoanBillListActivity reads, and LoanBillList has
                    // to be Serializable to go through the Bundle.
                    bunde.putSerializable("BILLLIST", billList);
                    i.putExtras(bunde);
                    startActivity(i);
                    switchPage();
                }
                break;
        }
    }

    /**
     * Sends the credit query with the customer id and current coordinates. On success it stores
     * GRANT_ORDER_ID on the shared account info and redraws the available amount using the same
     * hundredths rule as initView.
     */
    private void queryCredit() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            obj.put("LONGITUDE", LONGITUDE);
            obj.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.LOAN_CREDIT_QUERY, obj);
        // Every response path calls dismissProgress first, so the progress indicator closes
        // whether the call succeeds or fails.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int code, String desc, JSONObject object) throws JSONException {
                dismissProgress();
                String amount = object.optString("LOAN_AMOUNT");
                AccountManager.getInstance().bInfo.setGRANT_ORDER_ID(object.optString("GRANT_ORDER_ID"));
                if (!TextUtils.isEmpty(amount)) {
                    Double am = Double.parseDouble(amount);
                    if (am > 0) {
                        mTv_avaliable.setText(String.format("%.02f", (am / 100)));
                    } else {
                        mTv_avaliable.setText("0.00");
                    }
                }

                String status = object.optString("STATUS");
            }
        });
    }

    /**
     * 查询所有的借款记录
     */
    private void queryAllBills() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            obj.put("LONGITUDE", LONGITUDE);
            obj.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.LOAN_ALL_BILL_INFO_QUERY, obj);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                // On an error the dialog either retries or finishes the activity, so the screen is
                // not left showing stale data without notice.
                tryAgin(msg);
            }

            @Override
            public void onResponse_Body(int code, String desc, JSONObject object) throws JSONException {
                dismissProgress();
                // Any parse or format exception is logged and clears and hides the bill entry. Other
                // views updated before the exception keep their new values.
                try {

                    billList = GsonUtils.toBean(object.toString(), LoanBillList.class);

                    // An empty DATAS list hides the entry, which also keeps LoanBillListActivity
                    // from being opened without a first entry to read.
                    if (billList == null || billList.getDATAS().size() <= 0)
                    {
                        rl_bill_list.setVisibility(View.GONE);
                    }
                    else {
                        rl_bill_list.setVisibility(View.VISIBLE);
                        LoanBillList.LoanBIllBean bean = billList.getDATAS().get(0);
                        // AMOUNT is the total shown on the entry, while the date comes from the
                        // first entry only.
                        Double amount = Double.parseDouble(billList.getAMOUNT());
                        if (amount > 0) {
                            tv_loan_money.setText(String.format("%.02f", (amount / 100)));
                        } else {
                            tv_loan_money.setText("0.00");
                        }

                        // Uses the same flag rule as LoanBillListActivity: "0" shows the first
                        // entry's repay time, and anything else shows a fixed overdue label.
                        if (billList.getOVERDUE_FLAG().equals("0")) {
                            tv_loan_date.setText(bean.getRepay_time() + "应还");
                        } else {
                            tv_loan_date.setText("本期应还(含逾期)");
                        }

                        String bank = AccountManager.getInstance().bInfo.getLOAN_BANK_NAME();
                        String card_no = AccountManager.getInstance().bInfo.getLOAN_CARD_NO();
                        // Only the last four characters of the card number are shown, so
                        // "123456789" gives the bank name followed by "(6789)"; with four or fewer
                        // characters the bank text is left as it was.
                        if (card_no.length() > 4) {
                            tv_loan_bank.setText(bank + "(" + card_no.substring(card_no.length() - 4, card_no.length()) + ")");
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogger.e(e.toString());
                    billList = null;
                    rl_bill_list.setVisibility(View.GONE);
                }


            }
        });
    }

    /**
     * Builds a two-button dialog around the server message. The negative button closes the dialog
     * and finishes this activity, and the positive one sends queryAllBills again before closing
     * it.
     */
    private void tryAgin(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage(msg + ",请重试");
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoanMainActivity.this.finish();
            }
        })
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry reuses the current coordinate fields without reading the
                        // location again.
                        queryAllBills();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
