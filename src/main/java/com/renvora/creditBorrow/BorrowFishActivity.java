/*
 * Shows the confirmation after a loan application is submitted. The loan amount, actual amount and
 * fee arrive as intent extras and are joined into one summary sentence. Both the confirm button
 * and the back action call RemoveActivity for "BorrowActivity" and this screen, closing the whole
 * borrowing flow.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BorrowFishActivity extends BaseActivity implements View.OnClickListener
{

	private TextView mTvPayApply;
	private TextView mTvTotalNum ;
	private TextView mTvPayFinish;
	private TextView mTvPayDescrible;
	private Button mConfirmBtn;
	private String fee = "";
	private String act_amount = "";
	private String amount = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repay_finish_activity);
		initView();
		Intent intent = getIntent();
		if (intent != null) 
		{
			fee = intent.getStringExtra("FEE");// 手续费
			act_amount = intent.getStringExtra("ACTAMOUNT");// 实际金额
			amount = intent.getStringExtra("AMOUNT");// 借款金额
			mTvPayApply.setText("借款成功,您的借款申请已提交");
			// If either value contains a CJK character, only the loan amount is shown. Otherwise
			// all three are listed, e.g. amount "100", act_amount "98.5" and fee "1.5" give the
			// full sentence with each figure.
			if (isContainsChinese(fee) || isContainsChinese(act_amount)) {
				mTvTotalNum.setText("借款金额" + amount + "元。");
			} else {
			    mTvTotalNum.setText("借款金额" + amount + "元,实际到账金额"
							+ act_amount + "元,服务费" + fee + "元。");
			}
			mTvPayFinish.setText("完成借款");
			mTvPayDescrible.setText("您的借款申请将在3个工作日内审核完成出款,请注意查看您借款信用卡到账情况。");
			
		}
	}
	
	/**
	 * Searches for any character in the range U+4E00 to U+9FA5, and a single match returns true.
	 * An empty string returns false.
	 */
	public static boolean isContainsChinese(String str) {
		String regEx = "[\u4e00-\u9fa5]"; // 中文
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	private void initView() 
	{
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("还款");
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mTvPayApply = (TextView)findViewById(R.id.tv_pay_apply);
		mTvTotalNum = (TextView)findViewById(R.id.tv_amount);
		mTvPayFinish = (TextView)findViewById(R.id.tv_pay_finish);
		mTvPayDescrible = (TextView)findViewById(R.id.tv_pay_describle);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		switch (id) {
		case R.id.confirm_btn:
			RemoveActivity("BorrowActivity");
			RemoveActivity("BorrowFishActivity");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBack(View view) {
		// The base class handles the back action first, then both screens of the flow are removed,
		// as in onClick.
		super.onBack(view);
		RemoveActivity("BorrowActivity");
		RemoveActivity("BorrowFishActivity");
	}
}
