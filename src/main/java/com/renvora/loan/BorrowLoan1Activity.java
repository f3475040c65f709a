/*
 * First step of a loan application: the user types an amount, picks a purpose and a term from
 * popup lists, and the screen shows a repayment schedule and the total interest. Both editing the
 * amount and picking a term call calculateLixi, which rebuilds the schedule list and writes start
 * and end dates into the shared ApplayLoanBean. The next button checks the inputs against the
 * limit passed in the launching intent. It then copies amount, term, purpose and location into the
 * bean and hands it to BorrowLoan2Activity. The repayment-type row opens the last built schedule
 * instead.
 */
package com.renvora.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.loan.bean.ApplayLoanBean;
import com.renvora.loan.bean.LocalLoanBillList;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.utils.SpecialCalender;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * 申请借贷 首页
 */
public class BorrowLoan1Activity extends BaseActivity {
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.tv_total_intereset)
    TextView tv_total_intereset;
    @BindView(R.id.tv_loan_union)
    TextView tv_loan_union;
    @BindView(R.id.tv_repay_date)
    TextView tv_repay_date;
    @BindView(R.id.tv_use_type)
    TextView tv_use_type;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_repay_type)
    TextView tv_repay_type;
    @BindView(R.id.ed_avaliable)
    EditText ed_avaliable;

    private Context mContext;
    /**
     * Popup entries for purpose and term, loaded from string arrays in onCreate; the term picker
     * turns a term label into a month count by dropping its last two characters.
     */
    private String[] useTypes;
    private String[] useTime;
    /**
     * Credit limit from the launching intent, in hundredths of the amount typed: the next button
     * refuses an entry when loanAmount times 100 exceeds it.
     */
    private String amount;//额度
    private ApplayLoanBean applayLoanBean;
    /**
     * Chosen purpose as popup position plus one, and chosen term in months; 0 in either means
     * nothing has been picked yet, which the checks in onClickView rely on.
     */
    private int chooseTypoe = 0;
    private int chooseMonth = 0;
    /**
     * Filled in onStart from the location helper, falling back to stored account values when the
     * helper has none.
     */
    public String LONGITUDE = "";//手机上传的经度
    public String LATITUDE = "";//手机上传的纬度
    /**
     * Schedule rebuilt by each calculateLixi run and passed as is to LocalLoanBillActivity.
     */
    private LocalLoanBillList localLoanBillList;
    /**
     * Updated only by calculateLixi(). That runs when the text changes with a term set, or when a
     * term is picked with text present, so once both are filled with a number it matches the field.
     */
    double loanAmount = 0;//期望贷款额度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borrow_loan1_activity);
        ButterKnife.bind(this);
        mContext = this;
        // initView attaches the text watcher before the arrays and bean below exist; this is
        // harmless because the watcher returns early while chooseMonth is 0, and it stays 0 until
        // a term is picked.
        initView();
        useTypes = getResources().getStringArray(R.array.loan_use_type);
        useTime = getResources().getStringArray(R.array.loan_use_time);
        applayLoanBean = new ApplayLoanBean();
        if (getIntent()!=null)
            amount = getIntent().getStringExtra("amount");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so coming back from another screen refreshes
        // the coordinates.
        getLocationData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the schedule, limit and bean once the screen is destroyed.
        localLoanBillList = null;
        amount = "";
        applayLoanBean = null;
    }

    /**
     * 获取定位信息
     */
    private void getLocationData() {
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();
        // An empty reading from LocationUtil falls back to the account's stored value; latitude
        // and longitude are checked separately.
        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }
        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.borrow_money));
        ed_avaliable.addTextChangedListener(ed_watcher);
    }

    /**
     * 注释：计算利息和还款金额
     */
    private TextWatcher ed_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing is computed until there is text and a term; the term picker covers the other
            // order by calling calculateLixi itself.
            if (TextUtils.isEmpty(s.toString()) || chooseMonth == 0)
                return;
            try {
                calculateLixi();
            } catch (NumberFormatException e) {
                // Partial input such as "." is not a number yet; keep the previous schedule.
            }
        }
    };

    /**
     * 注释：计算利息
     */
    private void calculateLixi() {
        Calendar calendar = Calendar.getInstance();
        // Throws NumberFormatException for text that is not a number; both callers catch it, so
        // the previous schedule, bean dates and loanAmount stay as they were.
        loanAmount = Double.parseDouble(ed_avaliable.getText().toString().trim());
        localLoanBillList = null;
        // A fresh list on each run, so a changed amount or term never leaves old periods behind.
        localLoanBillList = new LocalLoanBillList();
        int firstRepayDays = 0;
        double totalInterest = 0;//总利息
        // Period 0 is irregular: it charges per-day interest over firstRepayDays plus a first
        // principal share. Later periods pay a fixed equal-payment amount built on the monthly
        // factor 1.0165.
        for (int i = 0; i < chooseMonth; i++) {
            LocalLoanBillList.LoanBIllBean loanBIllBean = localLoanBillList.new LoanBIllBean();
            if (i == 0) {//记录开始计算日
                Date currentTime = new Date(System.currentTimeMillis());
                calendar.setTime(currentTime);
                applayLoanBean.setSTARTTIME(DateUtil.dateToString1(currentTime));
                int daysOfMonth = SpecialCalender.getDaysOfMonth(calendar);//当前月的天数
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);//当前是几号
                // Both branches start from the same count, but after the 15th a count of 20 or
                // fewer gains a whole next month. With a 30-day month: on the 10th 30-10+15 = 35;
                // on the 20th 25 is kept; on the 28th 17 is too short, so with a 31-day next month
                // it becomes 30-28+31+15 = 48.
                if (currentDay <= 15) {
                    firstRepayDays = daysOfMonth - currentDay + 15;
                } else {
                    firstRepayDays = daysOfMonth - currentDay + 15;
                    if (firstRepayDays <= 20) {
                        int dayOfNextMonth = SpecialCalender.getDaysOfNextMonth(calendar);//下个月的天数
                        firstRepayDays = daysOfMonth - currentDay + dayOfNextMonth + 15;
                    }
                }
                AppLogger.e("tag","firstRepayDays:"+firstRepayDays);
                // Moves the calendar to the first due date; each later period adds one month to
                // it, and the last position becomes the end time.
                calendar.add(Calendar.DAY_OF_MONTH,firstRepayDays);
                // Example: an amount of 1000 over 35 days gives 1000*0.055/100*35 = 19.25.
                double dayInterest = loanAmount * 0.055 / 100 * firstRepayDays;
                Log.e("LOAN", i + "月利息" + dayInterest);
                // The i = 0 term of the principal series. For 1000 over 3 months, (1.0165)^3 - 1 ≈
                // 0.050321, so this is 16.5/0.050321 ≈ 327.89; together with the 19.25 above, the
                // first payment shows 347.14.
                Double benjinMonth = ((loanAmount * 0.0165) * Math.pow((1 + 0.0165), i))/(Math.pow((1 + 0.0165), chooseMonth) - 1);
                Log.e("LOAN", i + "月本金" + benjinMonth);
                totalInterest += dayInterest;
                loanBIllBean.setPayAmount(String.format("%.02f", (dayInterest+ benjinMonth)));
                loanBIllBean.setPeriod(DateUtil.dateToString1(calendar.getTime()) + " (第" + (i + 1) + "期)");
            } else {
                calendar.add(Calendar.MONTH,1);
                // The constant payment for periods 1 onward. For 1000 over 3 months it is
                // 1.050321*16.5/0.050321 ≈ 344.39, which equals 16.5 plus the period-0 principal.
                Double benxi = (Math.pow((1 + 0.0165), chooseMonth) * (loanAmount * 0.0165)) / (Math.pow((1 + 0.0165), chooseMonth) - 1);
                Log.e("LOAN", i + "月本金" + benxi);
                // Principal share of period i, growing by a factor of 1.0165 each period: about
                // 333.30 for i = 1 and 338.80 for i = 2, so with 327.89 the three shares add up to
                // the 1000 borrowed.
                Double huankuanjine = (Math.pow((1 + 0.0165), i) * (loanAmount * 0.0165)) / (Math.pow((1 + 0.0165), chooseMonth) - 1);
                Log.e("LOAN", i + "月还款金额" + huankuanjine);
                // Interest is the payment minus that share, e.g. 344.39 - 333.30 ≈ 11.09 for i =
                // 1; only these values and the period-0 day interest go into totalInterest.
                Double lixi = benxi - huankuanjine;
                Log.e("LOAN", i + "月利息" + lixi);

                totalInterest += lixi;
                loanBIllBean.setPayAmount(String.format("%.02f",benxi));
                loanBIllBean.setPeriod(DateUtil.dateToString1(calendar.getTime()) + " (第" + (i + 1) + "期）");
            }
            localLoanBillList.addBean(loanBIllBean);
        }
        // The calendar now stands on the last due date, which becomes the bean's end time.
        applayLoanBean.setENDTIME(DateUtil.dateToString1(calendar.getTime()));
        // An amount of zero gives no interest, so the total shown from an earlier calculation
        // stays on screen.
        if (totalInterest > 0)
            tv_total_intereset.setText(String.format("%.02f", totalInterest));//总共利息保留两位小数
    }

    @OnClick({R.id.btn_next, R.id.layout_use_type, R.id.layout_time, R.id.layout_repay_type})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btn_next://下一步
                if (TextUtils.isEmpty(ed_avaliable.getText().toString().trim())) {
                    toastShort("请输入金额");
                    return;
                }
                // chooseTypoe and chooseMonth stay 0 until a popup choice sets them, so these
                // checks stop the user when nothing was picked.
                if (chooseTypoe < 1) {
                    toastShort("请选择怎么用");
                    return;
                }
                if (chooseMonth < 1) {
                    toastShort("请选择借多久");
                    return;
                }
                // The field is in whole units and the limit in hundredths. With amount "500000",
                // 5000 passes, while 5000.01 is refused and the message shows 5000.0.
                if (loanAmount * 100 > Double.parseDouble(amount)) {
                    toastShort("可申请金额不得大于" + Double.parseDouble(amount) / 100.0);
                    return;
                }
                // Sent in hundredths as a whole number: 1234.5 becomes 123450, and intValue drops
                // any further decimals.
                applayLoanBean.setAMOUNT(BigDecimal.valueOf(loanAmount).movePointRight(2).intValue() + "");
                applayLoanBean.setPERIOD(chooseMonth + "");
                applayLoanBean.setGRANT_ORDER_ID(AccountManager.getInstance().bInfo.getGRANT_ORDER_ID());
                applayLoanBean.setUSE_REMARK(chooseTypoe + "");
                applayLoanBean.setLATITUDE(LATITUDE);
                applayLoanBean.setLONGITUDE(LONGITUDE);
                Intent intent = new Intent();
                intent.setClass(this, BorrowLoan2Activity.class);
                Bundle bundle = new Bundle();
                // The bean, which also holds the dates set by calculateLixi and the labels set by
                // the popups, travels as a Serializable extra under "LOANDATA", the key
                // BorrowLoan2Activity reads.
                bundle.putSerializable("LOANDATA", applayLoanBean);
                intent.putExtras(bundle);
                startActivity(intent);
                switchPage();
                break;
            case R.id.layout_use_type://怎么用
                hideSKB();
                // The keyboard is closed first, then the purpose list is shown anchored at the
                // next button; the callback stores the label and position plus one.
                PopUtils.getInstance().initPopwindow(mContext, btn_next, useTypes.length, useTypes, new PopUtils.contentInterface() {
                    @Override
                    public void selectContent(String str, int position) {
                        tv_use_type.setText(str);
                        chooseTypoe = position + 1;
                        applayLoanBean.setUSET_TYPE(str);
                    }
                });
                break;
            case R.id.layout_time://借多久
                hideSKB();
                PopUtils.getInstance().initPopwindow(mContext, btn_next, useTime.length, useTime, new PopUtils.contentInterface() {
                    @Override
                    public void selectContent(String str, int position) {
                        if (!TextUtils.isEmpty(str)) {
                            tv_time.setText(str);
                            applayLoanBean.setUSET_TIME(str);
                            // The month count is the label without its last two characters, so a
                            // label of digits plus a two-character unit gives those digits; any
                            // other form makes parseInt throw.
                            chooseMonth = Integer.parseInt(str.substring(0, str.length() - 2));
                            // Recalculates here because the text watcher fires only on edits, so
                            // picking a term after typing would otherwise build no schedule.
                            if (!TextUtils.isEmpty(ed_avaliable.getText().toString().trim())) {
                                //计算利息
                                try {
                                    calculateLixi();
                                } catch (NumberFormatException e) {
                                    // Partial input such as "." is not a number yet.
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.layout_repay_type://还款方式
                // The schedule screen needs both inputs; it receives whatever list the last
                // successful calculation built.
                if (TextUtils.isEmpty(ed_avaliable.getText().toString().trim())) {
                    toastShort("请输入金额");
                    return;
                }
                if (chooseMonth < 1) {
                    toastShort("请选择借多久");
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setClass(this, LocalLoanBillActivity.class);
                Bundle bundle_date = new Bundle();
                bundle_date.putSerializable("BILL", localLoanBillList);
                intent1.putExtras(bundle_date);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 注释：隐藏软键盘
     */
    private void hideSKB() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null; the resulting exception is
            // caught and printed, so the popup still opens.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
