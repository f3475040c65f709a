/*
 * Shows the confirmation screen after a repayment, with the paid amount taken from the "totalnum"
 * extra, or 0.0 when it is missing or empty. Both the confirm button and the back action close the
 * waiting list, the order detail and this screen by name through RemoveActivity, so the user
 * leaves the repayment flow entirely.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class PayFishActivity extends BaseActivity implements View.OnClickListener{

    private Button mConfirmBtn;
    private TextView mTvTotalNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repay_finish_activity);
        initView();
        Intent startIntent = getIntent();
        if (startIntent!=null){
            String totalNum = startIntent.getStringExtra("totalnum");
            if (!TextUtils.isEmpty(totalNum)){
                mTvTotalNum.setText("支付金额"+totalNum+"元");
            }else {
                mTvTotalNum.setText("支付金额0.0元");
            }
        }
    }

    private void initView() {
        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("还款");
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mTvTotalNum = (TextView) findViewById(R.id.tv_amount);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_btn:
                // The same three removals are repeated in onBack, so the screen is left the same
                // way whichever exit is used.
                RemoveActivity("WaitRepayListActivity") ;
                RemoveActivity("OrderForRepayActivity") ;
                RemoveActivity("PayFishActivity") ;
                break;
        }
    }

    @Override
    public void onBack(View v) {
        // The base back handling runs first, and then the flow's screens are removed by name.
        super.onBack(v);
        RemoveActivity("WaitRepayListActivity") ;
        RemoveActivity("OrderForRepayActivity") ;
        RemoveActivity("PayFishActivity") ;
    }
}
