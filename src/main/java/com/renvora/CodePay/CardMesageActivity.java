/*
 * Shows the codepay_card_message layout and adds nothing beyond what BaseActivity does on
 * creation.
 */
package com.renvora.CodePay;

import android.os.Bundle;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CardMesageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codepay_card_message);
	}

}
