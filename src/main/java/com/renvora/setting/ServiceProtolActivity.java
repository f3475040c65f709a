/*
 * Presents the service agreement as eleven tappable rows, each of which opens a dialog with that
 * section's title and body text from string resources. On entry, a dialog with the agreement's
 * title and introductory text is shown at once. onCreate inflates the layout, looks up the rows,
 * then registers this activity as the single click handler for all of them. onClick then picks the
 * strings by the tapped row's id. Each dialog built here has only a confirm button, which just
 * dismisses it.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialogNotiMoreMsg;

public class ServiceProtolActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Rows layoutservice1 through layoutservice11 are each bound in initView and wired in init;
	 * section N uses the strings service_titleN and serviceN.
	 */
	private RelativeLayout layoutservice1;
	private RelativeLayout layoutservice2;
	private RelativeLayout layoutservice3;
	private RelativeLayout layoutservice4;
	private RelativeLayout layoutservice5;
	private RelativeLayout layoutservice6;
	private RelativeLayout layoutservice7;
	private RelativeLayout layoutservice8;
	private RelativeLayout layoutservice9;
	private RelativeLayout layoutservice10;
	private RelativeLayout layoutservice11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, or findViewById would find none of the
		// rows.
		setContentView(R.layout.login_user_service_protocol_activity);
		mContext = this;
		initView();
		init();
		// This introductory dialog is shown every time onCreate runs, before the user taps
		// anything.
		CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(mContext);
		builder.setPositiveButton(ServiceProtolActivity.this.getResources().getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle(mContext.getResources().getString(R.string.lishua_service_protol));
		builder.setMessage(mContext.getResources().getString(R.string.service_title));
		builder.create().show();
	}

	private void initView() {
		// The header title id comes from the com.moxie.client resource class, not from this app's
		// R.
		TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_title.setText(ServiceProtolActivity.this.getResources().getString(R.string.lishua_service_protol));
		layoutservice1 = (RelativeLayout) findViewById(R.id.layoutservice1);
		layoutservice2 = (RelativeLayout) findViewById(R.id.layoutservice2);
		layoutservice3 = (RelativeLayout) findViewById(R.id.layoutservice3);
		layoutservice4 = (RelativeLayout) findViewById(R.id.layoutservice4);
		layoutservice5 = (RelativeLayout) findViewById(R.id.layoutservice5);
		layoutservice6 = (RelativeLayout) findViewById(R.id.layoutservice6);
		layoutservice7 = (RelativeLayout) findViewById(R.id.layoutservice7);
		layoutservice8 = (RelativeLayout) findViewById(R.id.layoutservice8);
		layoutservice9 = (RelativeLayout) findViewById(R.id.layoutservice9);
		layoutservice10 = (RelativeLayout) findViewById(R.id.layoutservice10);
		layoutservice11 = (RelativeLayout) findViewById(R.id.layoutservice11);
	}

	private void init() {
		// One shared listener serves all eleven rows, and onClick tells them apart by view id.
		// Adding a row therefore needs both a line here and a matching case there.
		layoutservice1.setOnClickListener(this);
		layoutservice2.setOnClickListener(this);
		layoutservice3.setOnClickListener(this);
		layoutservice4.setOnClickListener(this);
		layoutservice5.setOnClickListener(this);
		layoutservice6.setOnClickListener(this);
		layoutservice7.setOnClickListener(this);
		layoutservice8.setOnClickListener(this);
		layoutservice9.setOnClickListener(this);
		layoutservice10.setOnClickListener(this);
		layoutservice11.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh builder is made on each tap, so no title or message carries over from an earlier
		// dialog.
		CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(mContext);
		builder.setPositiveButton(ServiceProtolActivity.this.getResources().getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// For example, tapping layoutservice3 sets service_title3 as the title and service3 as the
		// body. An id with no case still shows the dialog, with neither title nor message set
		// here.
		switch (v.getId()) {
		case R.id.layoutservice1:
			builder.setTitle(mContext.getResources().getString(R.string.service_title1));
			builder.setMessage(mContext.getResources().getString(R.string.service1));
			break;
		case R.id.layoutservice2:
			builder.setTitle(mContext.getResources().getString(R.string.service_title2));
			builder.setMessage(mContext.getResources().getString(R.string.service2));
			break;
		case R.id.layoutservice3:
			builder.setTitle(mContext.getResources().getString(R.string.service_title3));
			builder.setMessage(mContext.getResources().getString(R.string.service3));
			break;
		case R.id.layoutservice4:
			builder.setTitle(mContext.getResources().getString(R.string.service_title4));
			builder.setMessage(mContext.getResources().getString(R.string.service4));
			break;
		case R.id.layoutservice5:
			builder.setTitle(mContext.getResources().getString(R.string.service_title5));
			builder.setMessage(mContext.getResources().getString(R.string.service5));
			break;
		case R.id.layoutservice6:
			builder.setTitle(mContext.getResources().getString(R.string.service_title6));
			builder.setMessage(mContext.getResources().getString(R.string.service6));
			break;
		case R.id.layoutservice7:
			builder.setTitle(mContext.getResources().getString(R.string.service_title7));
			builder.setMessage(mContext.getResources().getString(R.string.service7));
			break;
		case R.id.layoutservice8:
			builder.setTitle(mContext.getResources().getString(R.string.service_title8));
			builder.setMessage(mContext.getResources().getString(R.string.service8));
			break;
		case R.id.layoutservice9:
			builder.setTitle(mContext.getResources().getString(R.string.service_title9));
			builder.setMessage(mContext.getResources().getString(R.string.service9));
			break;
		case R.id.layoutservice10:
			builder.setTitle(mContext.getResources().getString(R.string.service_title10));
			builder.setMessage(mContext.getResources().getString(R.string.service10));
			break;
		case R.id.layoutservice11:
			builder.setTitle(mContext.getResources().getString(R.string.service_title11));
			builder.setMessage(mContext.getResources().getString(R.string.service11));
			break;

		}
		// Shown after the switch, so every case shares one display path.
		builder.create().show();
	}

}
