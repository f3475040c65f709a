/*
 * Shows the freeze-explanation screen, whose title bar carries a contact-customer-service action.
 * Tapping that action opens a confirm dialog. Confirming builds a chat page address from the
 * logged-in account's customer ID, user name and email, then opens it in the in-app web page
 * screen. Cancelling only closes the dialog.
 */
package com.renvora.businessdeal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

/**
 *  冻结说明
 */
public class BizdealFreezeDesActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = BizdealFreezeDesActivity.class
			.getSimpleName();
	public static final String SERVICE_NUMBER = "4000000000";
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_freeze_describe);
		// Title setup must run after setContentView, because it looks up the title views in the
		// inflated layout.
		this.initTitle();
		this.findViews();
		this.setViews();
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		// 设置标题栏文字
		TextView _title = (TextView) findViewById(R.id.title);
		_title.setText("冻结说明");
		
		TextView title_tv_amount = (TextView)findViewById(R.id.title_tv_amount);
		title_tv_amount.setText("联系客服");
		title_tv_amount.setVisibility(View.VISIBLE);
		// The activity itself receives this click through its onClick method.
		title_tv_amount.setOnClickListener(this);
	}

	private void findViews() {

	}

	private void setViews() {

	}

	@Override
	public void onClick(View v) {
		// Only the title-bar action is wired to this listener, so a click from any other id does
		// nothing.
		if (v.getId() == R.id.title_tv_amount) {// 联系客服
			showContactDialog();
		}

	}
	private void showContactDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		// Message and title both use the same string resource.
		customBuilder.setMessage(getResources().getString(R.string.setting_contact_customer_phone));
		customBuilder.setTitle(getResources().getString(R.string.setting_contact_customer_phone));
		customBuilder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the web page starts, so it is not still showing when
				// the user comes back.
				dialog.dismiss();
				// The account's user name fills both the uname and tel parameters. Reading bInfo
				// assumes a logged-in account with business info loaded.
				String url = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&partnerId="
						+ AccountManager.getInstance().bInfo.getCUSTOMER_ID()+"&uname="+ AccountManager.getInstance().getUserName()+"&tel="+ AccountManager.getInstance().getUserName()+"&email="+AccountManager.getInstance().bInfo.getEMAIL()
						+"&groupId=YOUR_SOBOT_GROUP_ID";
				H5Activity.newInstance(BizdealFreezeDesActivity.this,"人工客服",url);
				// The slide-in animation replaces the default transition for the screen just
				// started.
				BizdealFreezeDesActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		customBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}
}
