/*
 * Shows the user's real name and ID card number in masked form, fetched from the server when the
 * screen opens. getUserInfos sends a NEW_MER_INFO request with TYPE 2 as a Volley SSL task; the
 * error callback shows a dialog whose retry button calls getUserInfos again, and the body callback
 * masks the ID number with Util.replaceCharInString and the name with getShowName before display.
 * An extra section becomes visible only for one fixed phone number.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	信息认证
 *
 */
public class RealnameInfo1Activity extends BaseActivity implements View.OnClickListener {

	private TextView tv2;
	private TextView tv4;
	private Button btn1;
	/**
	 * The account user name is compared with this value to decide whether to show the special
	 * section.
	 */
	public static final String SPECIAL_PHONENO = "13000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_info1_activity);
		initViews();
		getUserInfos();
	}
	private void initViews() {
		((TextView)findViewById(com.moxie.client.R.id.title)).setText("实名认证信息");
		tv2 = (TextView) findViewById(R.id.realname_info_activity_tv2);
		tv4 = (TextView) findViewById(R.id.realname_info_activity_tv4);
		btn1 = (Button) findViewById(R.id.realname_info_activity_btn1);
		btn1.setOnClickListener(this);
		String userMp = AccountManager.getInstance().getUserName();
		if(!TextUtils.isEmpty(userMp)&&userMp.equals(SPECIAL_PHONENO)){
			findViewById(R.id.tv_special_line).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_special).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_info_activity_btn1: 
			onBack(v);
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfos() {
		AppLogger.d("用户手机号usermp: "	+ AccountManager.getInstance().getUserName());
		JSONObject json = new JSONObject();
		try {
			// USERMP carries the customer id, while the log line above prints the user name.
			json.put("USERMP", AccountManager.getInstance().getCustomerId());
			json.put("TYPE", "2");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject sendjson = WebJsonHelper.webJson(
				CommandBean.NEW_MER_INFO, json);
		// Both callbacks dismiss this progress dialog first.
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(sendjson, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String statusCode, final String message) {
				dismissProgress();
				CustomDialog.Builder builder = new CustomDialog.Builder(
						RealnameInfo1Activity.this);
				builder.setTitle(getResources().getString(R.string.realname_wenxin_tishi))
						.setMessage(message)
						.setNegativeButton("重试看看", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Retry runs the whole request again, showing progress again, and
								// then cancels the dialog.
								getUserInfos();
								dialogInterface.cancel();
							}
						})
						.setPositiveButton("暂不查看", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closes this screen by name through the base class.
								RemoveActivity("RealnameInfo1Activity");
							}
						}).create().show();
			}

			@Override
			public void onResponse_Body(int statusCode,
					String message, JSONObject json)
					throws JSONException {
				dismissProgress();
				try {
					String  realName = json.optString("USERNAME");
					// optString gives an empty string for a missing field, and the ID number is
					// masked with '*' through Util before display.
					String  idcardNo = Util.replaceCharInString(json.optString("IDCARDNO"), 6,4, '*');
					try {
						// The inner catch keeps a name failure, such as an empty name that makes
						// substring throw, from also skipping the ID display.
						tv2.setText(getShowName(realName));
					} catch (Exception e) {
						AppLogger.d("姓名出错  "+e.toString());
					}
					tv4.setText(idcardNo);
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * 姓名做隐藏处理
	 */
	private String getShowName(String name){
		// Keeps the first character of names up to 3 characters long and the first two of longer
		// ones, replacing the rest with '*': "ABC" gives "A**" and "ABCDE" gives "AB***".
		StringBuffer sBuffer=new StringBuffer();
		int length = name.length();
		if(length <= 3){
			sBuffer.append(name.substring(0,1));
			for (int i = 1; i < length; i++) {
				String rpStr = name.substring(i, i+1);
				// Each remaining one-character substring becomes a single '*', so the output is as
				// long as the input.
				sBuffer.append(rpStr.replace(rpStr,"*"));
			}
		}else{
			sBuffer.append(name.substring(0,2));
			for (int i = 2; i < length; i++) {
				String rpStr = name.substring(i, i+1);
				sBuffer.append(rpStr.replace(rpStr,"*"));
			}
		}
		return sBuffer.toString();
	}
}
