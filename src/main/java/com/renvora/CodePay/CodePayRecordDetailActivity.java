/*
 * Shows the codepay_order_detail layout and adds nothing beyond what BaseActivity does on
 * creation.
 */
package com.renvora.CodePay;

import android.os.Bundle;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CodePayRecordDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codepay_order_detail);
	}
}
