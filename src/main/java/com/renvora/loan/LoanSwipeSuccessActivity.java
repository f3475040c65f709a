/*
 * Shows the success screen after a card-swipe repayment: it sets the title bar to the repayment
 * title, and the confirm button closes the screen.
 */
package com.renvora.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.profit.CashOutResultBean;

//刷卡还款成功界面
public class LoanSwipeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_ensure;
    private static final String TAG = LoanSwipeSuccessActivity.class.getSimpleName();
    private CashOutResultBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_swipe_result_success);
        initTitle();
        findViews();
    }

    private void findViews() {
        btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(this);

    }

    private void initTitle() {
        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("刷卡还款");
    }


    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; clicks from any other view fall to the default
        // branch and do nothing.
        switch (v.getId()) {
            case R.id.btn_ensure:
                finish();
                break;
            default:

                break;

        }
    }

}
