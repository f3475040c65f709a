/*
 * Requests a voice verification code for a phone number and shows the server's reply as a toast. A
 * single static progress dialog is shared by all callers. showProgress builds that dialog on the
 * top activity after cancelling any earlier one, and the request callbacks close it through
 * dismissProgress.
 */
package com.renvora.utils;

import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVertifyCodeUtil {
	private static CustomProgressDialog progressDialog = null;
	public static void getVoiceVerificationByPhone(final String phoneNumber, final BaseActivity activity){
		showProgress();
		JSONObject params = new JSONObject();
		try {
			params.put("USERMP", phoneNumber);
			// If putting either field throws, the error is only logged, and the request is still
			// sent with whatever params holds.
			params.put("IDENTTYPE", "3");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject nCmd = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, params);
		activity.showProgress(activity);
		VolleyHelper.getInstance().addSSLTask(nCmd, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String returncode, String describetion) {
				dismissProgress();
				Toast.makeText(activity, describetion, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse_Body(int returncode, String describetion, JSONObject response_body)
					throws JSONException {
				dismissProgress();
				Toast.makeText(activity,
						response_body.optString("MESSAGE"), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	public static void showProgress() {
		showProgress(null);
	}

	public static void showProgress(String msg) {
		// With no top activity, nothing is shown, and the earlier dialog, if any, is left as it
		// is.
		if (BaseActivity.GetTopActivity() == null) {
			return;
		}
		if (progressDialog != null) {
			// Cancelling the earlier dialog keeps at most one dialog open through this field.
			progressDialog.cancel();
		}

		// 初始化进度条
		progressDialog = new CustomProgressDialog(
				BaseActivity.GetTopActivity(), msg);
		// 点击进度条外无法关闭
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog ignores outside touches and the back key, so only dismissProgress or a later
		// showProgress closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			// The field still holds the dismissed dialog, and the next showProgress cancels it
			// before creating a new one.
			progressDialog.dismiss();
		}

	}
}
