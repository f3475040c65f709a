/*
 * Shows the result screen after a loan application is submitted. It displays the amount from the
 * ApplayLoanBean received under "LOANDATA" and the last four characters of the account stored in
 * AccountManager. Its one button passes every screen of the loan flow, including LoanMainActivity
 * and itself, to RemoveActivity.
 */
package com.renvora.loan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.loan.bean.ApplayLoanBean;
import com.renvora.mpos.R;

/***
 * 贷款提交结果显示
 */

public class BorrowLoanResultActivity extends BaseActivity {

    @BindView(R.id.tv_avaliable)
    TextView tv_avaliable;
    @BindView(R.id.tv_jlcard)
    TextView tv_jlcard;
    /**
     * Null when the intent carries no extras; initView then sets only the title.
     */
    private ApplayLoanBean applayLoanBean;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borrow_loan_result_activity);
        ButterKnife.bind(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            applayLoanBean = (ApplayLoanBean) getIntent().getExtras().getSerializable("LOANDATA");
        }
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(getResources().getString(R.string.borrow_money));
        if (applayLoanBean == null) {
            return;
        }
        // Uses the same conversion as the confirmation step: "50000" shows as "500.00", and zero
        // or less shows "0.00".
        Double amount = Double.parseDouble(applayLoanBean.getAMOUNT());
        if (amount > 0) {
            tv_avaliable.setText(String.format("%.02f", amount / 100.00));
        } else {
            tv_avaliable.setText("0.00");
        }
        String ebankAccount = AccountManager.getInstance().bInfo.getEBANK_ACCOUNT();
        if (!TextUtils.isEmpty(ebankAccount)) {
            // Shown only for a non-empty account, which needs at least four characters for the
            // substring.
            tv_jlcard.setText("星禾财富卡(" + ebankAccount.substring(ebankAccount.length() - 4, ebankAccount.length()) + ")");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick({R.id.borrow_btn})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.borrow_btn:
                // Screens are removed by class name: the three steps, this result screen and
                // LoanMainActivity.
                RemoveActivity("BorrowLoan1Activity");
                RemoveActivity("BorrowLoan2Activity");
                RemoveActivity("BorrowLoan3Activity");
                RemoveActivity("BorrowLoanResultActivity");
                RemoveActivity("LoanMainActivity");
                break;
        }
    }

}
