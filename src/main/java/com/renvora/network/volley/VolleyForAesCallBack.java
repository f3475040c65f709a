/*
 * Turns Volley JSON replies into calls on two abstract hooks, with app-wide side effects chosen by
 * the reply's ret_code. "00" passes the app_key and sdk_key fields to onResponse_Body. "10" may
 * show a logout popup on the top activity in place of the error hook. Any other code clears
 * BaseApp.LOGIN_OUT, "11" also starts an update check, and all of these reach onResponse_Error.
 * Transport failures report VOLLEYERROR; while the network is up they also call
 * BaseApp.checkJLInfo and, on HTTP status 901, BaseApp.getAesKeyAndLogin.
 */
package com.renvora.network.volley;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.update.UpdateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** 此类增加错误码返回对话框
 *
 */
public abstract class VolleyForAesCallBack implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	public static final String RESOLVEERROR = "-2";
	public static final String VOLLEYERROR = "-10";
	/**
	 * HTTP status compared in onErrorResponse; a failed reply with this status makes the app fetch
	 * the key again and log in once more.
	 */
	public static final int AES_KEY_ERROR = 901;

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		if (BaseApp.isNetworkAvailable(BaseApp.mContext)) {
			BaseApp.checkJLInfo(BaseApp.mContext);
			onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!");
			if (volleyError.networkResponse != null
					&& AES_KEY_ERROR == volleyError.networkResponse.statusCode) {
				BaseApp.getAesKeyAndLogin(BaseApp.mContext, false, null, null, null, false, false);
			}
			AppLogger.e("JAMY", "VolleyError: " + volleyError.toString());
		} else {
			onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!");
		}
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		try {

			LogUtil.e("rece <--" + jsonObject.toString());

			// optString returns an empty string for a missing field, so a reply without ret_code
			// takes the generic error branch instead of throwing.
			java.lang.String RetCode = jsonObject.optString("ret_code");
			java.lang.String ErrorMsg = jsonObject.optString("ret_msg");
			//解析返回app_key sdk_key
			java.lang.String appKey = jsonObject.optString("app_key");
			java.lang.String sdkKey = jsonObject.optString("sdk_key");
			if ("00".equals(RetCode)) {
				onResponse_Body(appKey, sdkKey);
			} else {
				if ("10".equals(RetCode)) {
					// When the popup is shown, onResponse_Error is not called, so the caller's own
					// error handling does not run for code "10".
					if (!TextUtils.isEmpty(ErrorMsg)
							&& BaseActivity.GetTopActivity() != null
							&& !BaseActivity.GetTopActivity().isFinishing()) {
						PopUtils.getInstance().showloginOUtWindow(RetCode,
								ErrorMsg);
					} else {
						onResponse_Error(RetCode, ErrorMsg);

					}

				} else {
					BaseApp.LOGIN_OUT = false;
					if ("11".equals(RetCode) && BaseActivity.GetTopActivity() != null) {
						new UpdateHelper().checkUpdate(BaseActivity.GetTopActivity(), false);
					}
					onResponse_Error(RetCode, ErrorMsg);
				}
			}
		} catch (Exception exception) {
			LogUtil.e("" + exception.toString());
			AppLogger.e("JAMY", "Exception: " + exception.toString());
			onResponse_Error(RESOLVEERROR, "服务器繁忙，请稍候重试");
		}
	}

	/**
	 * 返回app_key和sdk_key
	 * 
	 * @param appKey
	 * @param sdkKey
	 * @throws JSONException
	 */
	public abstract void onResponse_Body(java.lang.String appKey,
			java.lang.String sdkKey) throws JSONException;

	/**
	 * 接口返回的错误码， 网络错误码和 por 返回的错误码
	 * 
	 * @param RetCode
	 * @param ErrorMsg
	 */
	public abstract void onResponse_Error(java.lang.String RetCode,
			java.lang.String ErrorMsg);

}
