/*
 * Shows the current app version and a button that starts an update check through UpdateHelper. The
 * version name and app name come from AppUtils, and init rebuilds the label each time the activity
 * is created.
 */
package com.renvora.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.update.UpdateHelper;
import com.renvora.utils.AppUtils;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	private String curentVersion;
	private String appName;
	private Context mContext;
	private TextView version_tv;
	private Button check_version_btn;
	private String system = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_version_activity);
		// 通过代码获取软件的版本号
		curentVersion = AppUtils.getVersionName();
		appName = AppUtils.getAppName();
		mContext = this;
		findView();
		init();

		mStackList.add(this);
	}

	private void findView() {
		version_tv = (TextView) findViewById(R.id.version_tv);
		check_version_btn = (Button) findViewById(R.id.check_version_btn);

	}

	private void init() {
		curentVersion = AppUtils.getVersionName();
		appName = AppUtils.getAppName();
		TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_title.setText(VersionActivity.this.getResources().getString(R.string.setting_version_informaion));
		// The label reads "Lishua ", then the version string resource, the version name, and a
		// fixed build suffix.
		version_tv.setText("Lishua " + getResources().getString(R.string.version) + curentVersion + " Build 2001");

		check_version_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_version_btn:
			// A new helper is created on each tap; this activity is passed as the context, with
			// false as the second argument.
			new UpdateHelper().checkUpdate(this, false);
			break;
		default:
			break;
		}
	}
}
