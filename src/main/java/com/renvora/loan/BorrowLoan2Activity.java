/*
 * Second loan step: shows the user's debit and credit card numbers and the bank name from the
 * account info, and holds the ApplayLoanBean built by BorrowLoan1Activity. The next button opens
 * phone-code verification with request code 111. Only a RESULT_OK answer to that code forwards the
 * same bean to BorrowLoan3Activity.
 */
package com.renvora.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.H5CommonissueIntroductionActivity;
import com.renvora.fragment.tradepwd.VerticalPhoneCodeActivity;
import com.renvora.loan.bean.ApplayLoanBean;
import com.renvora.mpos.R;

/**
 * 申请借贷 第2步
 */
public class BorrowLoan2Activity extends BaseActivity implements View.OnClickListener {
    private Button btn_next;
    private TextView tv_cardno1;//借记卡
    private TextView tv_cardno2;//贷记卡
    private ApplayLoanBean applayLoanBean;
    private TextView tv_bank_name;//银行名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borrow_loan2_activity);
        initView();
        // Reads the bean under the "LOANDATA" key that BorrowLoan1Activity writes; this screen
        // never changes it.
        applayLoanBean = (ApplayLoanBean) getIntent().getExtras().getSerializable("LOANDATA");
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBillList();
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.borrow_money));
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_cardno2 = (TextView) findViewById(R.id.tv_cardno2);
        tv_cardno1 = (TextView) findViewById(R.id.tv_cardno1);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        // Each text is set only when the account value is non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEBANK_ACCOUNT())) {
            // Adds two spaces after each group of four digits except a group at the very end, so
            // "1234567890123456" shows as "1234  5678  9012  3456".
            tv_cardno1.setText(AccountManager.getInstance().bInfo.getEBANK_ACCOUNT()
                    .replaceAll("\\d{4}(?!$)", "$0  "));
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getLOAN_CARD_NO())) {
            tv_cardno2.setText(AccountManager.getInstance().bInfo.getLOAN_CARD_NO()
                    .replaceAll("\\d{4}(?!$)", "$0  "));
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getLOAN_BANK_NAME())) {
            tv_bank_name.setText(AccountManager.getInstance().bInfo.getLOAN_BANK_NAME());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // 111 is the request code that onActivityResult matches before moving on.
                VerticalPhoneCodeActivity.startVerticalPhoneCode(111, this, getResources().getString(R.string.loan));
                switchPage();
                break;
            case R.id.tv_question://常见问题
                Intent intent = new Intent();
                intent.setClass(this, H5CommonissueIntroductionActivity.class);
                startActivity(intent);
                switchPage();
                break;
        }
    }

    private void getBillList()   {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification, or a result for another request, leaves the user on
        // this screen.
        if (resultCode == RESULT_OK && requestCode == 111) {
            Intent intent = new Intent();
            intent.setClass(this, BorrowLoan3Activity.class);
            Bundle bundle = new Bundle();
            // Passes the bean on unchanged under the same key.
            bundle.putSerializable("LOANDATA", applayLoanBean);
            intent.putExtras(bundle);
            startActivity(intent);
            switchPage();
        }
    }
}
