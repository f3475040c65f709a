/*
 * Shows the user's credit-card repayment account (total limit, available limit, amount due within
 * seven days and total outstanding) and opens the borrow, repay, record and help screens from it.
 * The values first come from an AccountLoanBean passed in the launching Intent. getLoanData then
 * replaces them from the APPLY_ACCOUNT request each time onStart runs and on every
 * pull-to-refresh. AvaliableAmount is the shared state: both fill paths write it, updateBorrowBtn
 * reads it to enable or disable borrowing, and onClick forwards it to BorrowActivity. On both
 * paths the seven-day label follows the bean's penalty flag.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshScrollView;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.AccountLoanBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡代还
 */

public class BorrwOrRepayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "Flag" extra to WaitRepayListActivity. The seven-day row sends 1, while the
     * all-due row and the repay button both send ALL_REPAY.
     */
    public static final int SEVENDAY_REPAY = 1;
    public static final int ALL_REPAY = 2;
    private PullToRefreshScrollView mPullToRefreshView;
    private ScrollView scrollView;
    private RelativeLayout mSevenRepayLayout, mAllRepayLayout;
    // 立即借款，还款
    private Button mBorrowBtn, mRepayBtn;
    private LinearLayout mAvaliableLayout;
    // 可用额度，总额度，7日待还，全部应还
    private TextView tv_avaliable, tv_total, tv_seven, tv_all;
    private RelativeLayout mQuestionLayout;
    private TextView mPendtyTextView;
    private TextView mTv_Question;
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * The available limit as the server's string. It stays empty when no bean arrives, and an
     * empty value keeps the borrow button enabled in updateBorrowBtn.
     */
    private String AvaliableAmount = "";
    private AccountLoanBean accountLoanBean;
    private Gson gson = new Gson();
    /**
     * Holds the bean's penalty flag. Only the exact string "1" adds the overdue suffix, so null or
     * any other value shows the plain label.
     */
    private String pendtyStatues, refreshTime;
    //交易流水的参数
    private static final String STATUES = "0,1,2,3,5,6,7,8";
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borrow_for_repay_activity);
        initViews();

    }

    private void initViews() {
        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText("信用卡代还");

        mSevenRepayLayout = (RelativeLayout) findViewById(R.id.seven_repay);
        mAllRepayLayout = (RelativeLayout) findViewById(R.id.all_repay);
        mBorrowBtn = (Button) findViewById(R.id.borrow_btn);
        mRepayBtn = (Button) findViewById(R.id.repay_btn);
        mAvaliableLayout = (LinearLayout) findViewById(R.id.avaliable_layout);
        tv_avaliable = (TextView) findViewById(R.id.tv_avaliable);
        tv_total = (TextView) findViewById(R.id.tv_total_amount);
        tv_seven = (TextView) findViewById(R.id.tv_seven_amount);
        tv_all = (TextView) findViewById(R.id.tv_all_amount);
        mPendtyTextView = (TextView) findViewById(R.id.pendty_text);
        mTv_Question = (TextView) findViewById(R.id.tv_question);
        mSevenRepayLayout.setOnClickListener(this);
        mAllRepayLayout.setOnClickListener(this);
        mBorrowBtn.setOnClickListener(this);
        mRepayBtn.setOnClickListener(this);
        mAvaliableLayout.setOnClickListener(this);
        mTv_Question.setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.pullrefreshview);

        // Pulling down reruns the same request as onStart. Both response callbacks call
        // onRefreshComplete, so the header closes on success and on error.
        mPullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        getLoanData();
                    }
                });
        scrollView = mPullToRefreshView.getRefreshableView();
        Intent intent = getIntent();
        if (intent != null) {
            // This is null when the launcher put no "accountbean" extra. The labels then keep
            // their layout text until the network response fills them.
            accountLoanBean = (AccountLoanBean) intent
                    .getSerializableExtra("accountbean");
            if (accountLoanBean != null) {
                String CREDIT_AMMOUNT = accountLoanBean.getCredit_ammount();//信用卡总额
                String RE_CREDIT_AMMOUNT = accountLoanBean.getRe_credit_ammount();//可用额度
                String DEBT_AMMOUNT_7 = accountLoanBean.getDebting_ammount_7day();// 7日待还
                String DEBT_AMMOUNT_ALL = accountLoanBean.getDebting_ammount_all();// 全部未还
                pendtyStatues = accountLoanBean.getHasPenaltyOrder();// 是否有逾期订单

                // 有逾期订单的话，变颜色
                if ("1".equals(pendtyStatues)) {
                    // Html.fromHtml gives the "(有逾期)" suffix its own font color, so one TextView
                    // shows two colors.
                    mPendtyTextView.setText(Html
                            .fromHtml("<font color='#ff000000'>7日待还</font>"
                                    + "<font color='#cc0000'>(有逾期)</font>"));
                } else {
                    mPendtyTextView.setText("7日待还");
                }
                tv_total.setText("总额度  " + CREDIT_AMMOUNT);
                tv_all.setText(DEBT_AMMOUNT_ALL);
                tv_seven.setText(DEBT_AMMOUNT_7);
                tv_avaliable.setText(RE_CREDIT_AMMOUNT);
                // Seeds the amount that onStart checks before the first response arrives.
                AvaliableAmount = RE_CREDIT_AMMOUNT;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 可用额度为0时禁用借款按钮
        updateBorrowBtn();

        // onStart runs each time the screen becomes visible, including on return from the screens
        // opened in onClick, so the figures are reloaded every time the user comes back.
        getLoanData();
    }

    private void updateBorrowBtn() {
        // The button is disabled only for a value that parses to zero. "0" or "0.00" disable it,
        // while "12.50" or an empty string enable it. A non-numeric string makes parseDouble throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(AvaliableAmount) && Double.parseDouble(AvaliableAmount)==0.00){
            mBorrowBtn.setClickable(false);
            // setPressed(true) draws the disabled button as held down, and the else branch clears
            // that state again.
            mBorrowBtn.setPressed(true);
        } else {
            mBorrowBtn.setClickable(true);
            mBorrowBtn.setPressed(false);
        }
    }

    private void getLoanData() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject obj = new JSONObject();
        try {
            // The USERMP field carries the customer id, not the user name logged above. A
            // JSONException here is only logged, and the request is still sent without the field.
            obj.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // The parameters are wrapped with CommandBean.COMMONBEAN before being posted to
        // APPLY_ACCOUNT. Whichever callback fires dismisses the progress dialog shown next.
        JSONObject mJSON = WebJsonHelper.webJson(CommandBean.COMMONBEAN, obj);
        showProgress(BorrwOrRepayActivity.this);
        VolleyHelper.getInstance().addSSLTask(CommonLoan.APPLY_ACCOUNT, mJSON, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                mPullToRefreshView.onRefreshComplete();
                toastShort(errorMessage);
            }

            @Override
            public void onResponse_Body(int status, String message, JSONObject body) throws JSONException {
                dismissProgress();
                mPullToRefreshView.onRefreshComplete();
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    // Gson maps the whole body onto AccountLoanBean by field name, and fields
                    // absent from the body stay null. The total label then reads "总额度  null"
                    // through string concatenation, while setText(null) on the other labels shows
                    // empty text.
                    accountLoanBean = gson.fromJson(body.toString(), AccountLoanBean.class);
                    if (accountLoanBean != null) {
                        String CREDIT_AMMOUNT = accountLoanBean
                                .getCredit_ammount();//信用卡总额
                        String RE_CREDIT_AMMOUNT = accountLoanBean
                                .getRe_credit_ammount();//可用额度
                        String DEBT_AMMOUNT_7 = accountLoanBean
                                .getDebting_ammount_7day();// 7日待还
                        String DEBT_AMMOUNT_ALL = accountLoanBean
                                .getDebting_ammount_all();// 全部未还
                        tv_total.setText("总额度  " + CREDIT_AMMOUNT);
                        tv_all.setText(DEBT_AMMOUNT_ALL);
                        tv_seven.setText(DEBT_AMMOUNT_7);
                        tv_avaliable.setText(RE_CREDIT_AMMOUNT);
                        AvaliableAmount = RE_CREDIT_AMMOUNT;
                        // Re-evaluated here because the available amount just changed. If it
                        // throws, the catch below logs the exception and the overdue label is not
                        // updated for this response.
                        updateBorrowBtn();
                        pendtyStatues = accountLoanBean
                                .getHasPenaltyOrder();// 是否有逾期订单
                        // 有逾期订单的话，变颜色
                        if ("1".equals(pendtyStatues)) {
                            mPendtyTextView
                                    .setText(Html
                                            .fromHtml("<font color='#ff000000'>7日待还</font>"
                                                    + "<font color='#cc0000'>(有逾期)</font>"));
                        } else {
                            mPendtyTextView.setText("7日待还");
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or view updates is only logged. The screen keeps
                    // whatever values it showed before the failing step.
                    AppLogger.e(e.toString());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A new Intent is built per click, so each target receives only the extras its own branch
        // adds. Each branch then starts its target and calls switchPage.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.seven_repay:
                intent.putExtra("Flag", SEVENDAY_REPAY);
                intent.setClass(this, WaitRepayListActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.all_repay:
                intent.putExtra("Flag", ALL_REPAY);
                intent.setClass(this, WaitRepayListActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.borrow_btn:
                // BorrowActivity gets the available limit as the same string shown on screen, not
                // as a parsed number.
                intent.putExtra("Avaliable", AvaliableAmount);
                intent.setClass(this, BorrowActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.repay_btn:
                intent.putExtra("Flag", ALL_REPAY);
                intent.setClass(this, WaitRepayListActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.avaliable_layout:
                intent.putExtra("STATUES", STATUES);
                intent.setClass(this, BorrowRecordActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.tv_question:
                AppLogger.e("JAMY","tv_question---------------->");
                String userMp = AccountManager.getInstance().getUserName();
                // The FAQ URL is COMMONISSUE followed directly by "account=" and the user name.
                H5Activity.newInstance(this, "常见问题",
                        VolleyHelper.COMMONISSUE + "account=" + userMp);
                switchPage();
                break;

            default:
                break;
        }
    }
}
