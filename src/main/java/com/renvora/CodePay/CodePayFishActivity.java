/*
 * Shows the code_pay_finish layout and adds nothing beyond what BaseActivity does on creation.
 */
package com.renvora.CodePay;

import android.os.Bundle;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CodePayFishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_pay_finish);
	}

}
