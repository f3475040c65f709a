/*
 * Shows the loan review result page with a title and a close button. Close removes this activity,
 * AuthLoan1Activity and ApplyLoanActivity by name through RemoveActivity.
 */
package com.renvora.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 贷款审核中
 **/
public class AuthLoan2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_auth_result);
		initView();

	}
	private void  initView(){
		TextView tv_titile = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_titile.setText(getResources().getString(R.string.loan));
		TextView btn_back = (TextView) findViewById(R.id.title_tv_amount);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("关闭");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three screens are removed by class-name string, so renaming one of those
				// activities would stop it from being removed here.
				RemoveActivity("AuthLoan2Activity");
				RemoveActivity("AuthLoan1Activity");
				RemoveActivity("ApplyLoanActivity");
			}
		});
	}
}
