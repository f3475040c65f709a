/*
 * Lets the user choose how to verify identity before changing the bound phone: the phone row opens
 * UpdateBindingPhoneNumberActivity with TAG "2", the email row opens it with TAG "1". The email
 * route needs an email on the account; without one a dialog offers to open BindingEmailActivity
 * instead, and the verification screen is not started.
 */
package com.renvora.information;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

/**
 * 修改电话；两个渠道，一个是手机一个是邮箱
 * 
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout check_by_phone, check_by_email;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.update_phone_activity);
		initViews();

		init();
		mStackList.add(this);
	}

	private void initViews() {
		check_by_phone = (RelativeLayout) findViewById(R.id.check_by_phone);
		check_by_email = (RelativeLayout) findViewById(R.id.check_by_email);
	}

	private void init() {

		TextView titleTextView = (TextView) findViewById(com.moxie.client.R.id.title);
		titleTextView.setText(getResources().getString(R.string.information_update_phone));

		check_by_phone.setOnClickListener(this);
		check_by_email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch so both rows share one launch and the left-slide
		// transition at the end.
		Intent intent = new Intent(mContext, UpdateBindingPhoneNumberActivity.class);
		switch (v.getId()) {
		case R.id.check_by_email:
			// An empty or missing email shows the dialog and the return skips the launch below;
			// "前往绑定" opens the binding screen, while "暂不绑定" only closes the dialog.
			if (TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEMAIL())) {
				CustomDialog.Builder builder = new CustomDialog.Builder(UpdatePhoneActivity.this);
				builder.setTitle(getResources().getString(R.string.realname_wenxin_tishi));
				builder.setMessage(getResources().getString(R.string.bind_email_first));

				builder.setPositiveButton("前往绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(UpdatePhoneActivity.this, BindingEmailActivity.class);
						startActivity(intent);
						dialog.cancel();
						UpdatePhoneActivity.this.switchPage();
					}
				});

				builder.setNegativeButton("暂不绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				// A failure while showing the dialog is logged instead of ending the click handler
				// with an exception.
				try {
					builder.create().show();
				} catch (Exception e) {
					AppLogger.e(e.getMessage());
				}
				return;
			}
			intent.putExtra("TAG", "1");
			break;
		case R.id.check_by_phone:
			intent.putExtra("TAG", "2");
			break;
		default:
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
