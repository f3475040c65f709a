/*
 * Shows the card-swipe instructions layout with its title set to 刷卡说明; the screen reads no extras
 * and handles no events itself.
 */
package com.renvora.businessdeal;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class BusinessdealTipsActivtiy extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_tips_layout);
		TextView titleTextView = (TextView) findViewById(com.moxie.client.R.id.title);
		titleTextView.setText("刷卡说明");
	}
}
