/*
 * Shows the outcome of a repayment using the status message, card number, holder, bank and amount
 * passed as intent extras. onCreate calls initView before setView, because setView writes into the
 * text views that initView looks up. The back arrow is hidden, so the "完成" text in the title bar
 * is the way back, through onBackPressed.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class RepayFinishActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mContext;
	private TextView msgText;
	private TextView mTvStatues;
	private TextView mTvCardDetial;
	private TextView mTvRepay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayfinish_layout);
		mContext = this;
		initView();
		Intent mInt = getIntent();
		setView(mInt);
	}

	private void setView(Intent mInt) {
		String status = mInt.getStringExtra("msg");
		String cardnum = mInt.getStringExtra("cardnum");
		String holdername = mInt.getStringExtra("holdername");
		String bankname = mInt.getStringExtra("bankname");
		String total = mInt.getStringExtra("total");
		
		mTvCardDetial.setText(getCardDetials(cardnum,holdername,bankname));
		mTvStatues.setText(status);
		// The amount is shown exactly as received, in red, with "元" appended.
		mTvRepay.setText(total+"元");
		mTvRepay.setTextColor(Color.RED);
	}

	/**
	 * Keeps only the characters from index 12 on, so "6225880112345678" with bank "ABC" and holder
	 * "Li" becomes "ABC\t(5678)\tLi". A card number shorter than 12 characters makes substring
	 * throw.
	 */
	private String getCardDetials(String cardnum, String holdername,
			String bankname) {
		StringBuffer mBuffer = new StringBuffer() ;
		String cNum = cardnum.substring(12, cardnum.length());
		mBuffer.append(bankname).append("\t").append("(").append
		(cNum).append(")").append("\t").append(holdername);
		return mBuffer.toString();
	}

	private void initView() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("还款结果");
		ImageView mBack = (ImageView) findViewById(R.id.back_btn);
		mBack.setVisibility(View.GONE);
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("完成");
		msgText.setTextSize(14);
		msgText.setOnClickListener(RepayFinishActivity.this);
		mTvStatues = (TextView)findViewById(R.id.repaystatus);
		mTvCardDetial = (TextView)findViewById(R.id.carddetial);
		mTvRepay = (TextView)findViewById(R.id.repay_total);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_tv_amount:
			onBackPressed();
			break;
		}
	}
}
