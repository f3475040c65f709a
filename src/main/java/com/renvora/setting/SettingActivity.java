/*
 * Hosts the about/settings screen: a version line plus rows for common questions, customer
 * service, feedback, about us and the service agreement. All rows share this activity as their
 * click listener. onClick routes by view id either to an in-app web page through H5Activity, to
 * another activity, or to a confirm dialog that opens a customer service chat page filled with the
 * signed-in account's details. The activity also adds itself to the inherited mStackList on
 * creation.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_commonquestions;
	private RelativeLayout rl_contact_service;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_version;
	private RelativeLayout rl_aboutus;
	private RelativeLayout rl_protol;

	private TextView tv_version;
	private Context mContext;
	private static final String INJECTION_TOKEN = "**injection**";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.setting_activity);
		initViews();
		init();
		// The activity is added only after its views are set up; mStackList is inherited from
		// BaseActivity.
		mStackList.add(this);
	}

	private void initViews() {
		rl_commonquestions = (RelativeLayout) findViewById(R.id.commonquestions);
		rl_contact_service = (RelativeLayout) findViewById(R.id.contact_customer_service);
		rl_feedback = (RelativeLayout) findViewById(R.id.feedback);
		rl_version = (RelativeLayout) findViewById(R.id.version);
		tv_version = (TextView) findViewById(R.id.version_tv);
		rl_aboutus = (RelativeLayout) findViewById(R.id.aboutus);
		rl_protol = (RelativeLayout) findViewById(R.id.protol);

	}

	private void init() {
		TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_title.setText(SettingActivity.this.getResources().getString(R.string.about));
		rl_commonquestions.setOnClickListener(this);
		rl_contact_service.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		rl_protol.setOnClickListener(this);

		// The label is the version string resource followed directly by BaseApp.getVersionStr(),
		// with no separator added here.
		tv_version.setText(SettingActivity.this.getResources().getString(R.string.version) + BaseApp.getVersionStr());
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.commonquestions:
			// Opens the common-questions web page. Here the transition is overridden directly,
			// while the other navigations call switchPage instead.
			H5Activity.newInstance(mContext, "常见问题", VolleyHelper.commonQuetionUrl, false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.contact_customer_service:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			// The title and the message both use the customer phone string.
			builder.setMessage(SettingActivity.this.getResources().getString(R.string.setting_contact_customer_phone));
			builder.setTitle(SettingActivity.this.getResources().getString(R.string.setting_contact_customer_phone));

			builder.setPositiveButton(SettingActivity.this.getResources().getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is closed first, then the chat page opens in H5Activity.
					dialog.dismiss();

					// Opens the online customer service chat page
					String appId = "YOUR_SOBOT_SYS_NUM";
					// The query values come from AccountManager: the customer id and email from
					// bInfo, and the user name, which fills both the name and the phone
					// parameters.
					String urlRobot = "http://www.sobot.com/chat/h5/index.html?sysNum=" + appId + "&partnerId=" + AccountManager.getInstance().bInfo.getCUSTOMER_ID() + "&uname=" + AccountManager.getInstance().getUserName() + "&tel=" + AccountManager.getInstance().getUserName() + "&email=" + AccountManager.getInstance().bInfo.getEMAIL() + "&groupId=YOUR_SOBOT_GROUP_ID";
					H5Activity.newInstance(SettingActivity.this, "人工客服", urlRobot, false);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			// Cancel only closes the dialog.
			builder.setNegativeButton(SettingActivity.this.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();

			break;
		case R.id.feedback:
			// Feedback and about us start plain activities, then call the inherited switchPage.
			i = new Intent(mContext, FeedBackActivity.class);
			mContext.startActivity(i);
			switchPage();
			break;
		case R.id.aboutus:
			i = new Intent(mContext, AboutUsActivity.class);
			mContext.startActivity(i);
			switchPage();
			break;
		case R.id.protol:
			// The agreement opens as a web page through H5Activity, using serviceProtolUrl2.
			H5Activity.newInstance(SettingActivity.this, "服务协议", VolleyHelper.serviceProtolUrl2, false);
			switchPage();
			break;
		default:
			break;
		}
	}
}
