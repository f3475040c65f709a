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

/**
 * Callback of the encrypted requests of VolleyHelper. It gets the decrypted reply header
 * {CommandID, TokenID, ret_code, ret_msg, Body} and handles ret_code as VolleyForAesCallBack
 * does: "00" reaches onResponse_Body, "10" shows the forced-logout popup, "11" starts the update
 * check, every other code reaches onResponse_Error.
 */
public abstract class VolleyCallBack implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	public static final String RESOLVEERROR = "-2";
	public static final String VOLLEYERROR = "-10";
	public static final int AES_KEY_ERROR = 901;

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// Same as VolleyForAesCallBack: HTTP 901 means the server holds no AES key for this
		// device (or another one), so the keys are fetched again after the error is reported.
		if (BaseApp.isNetworkAvailable(BaseApp.mContext)) {
			BaseApp.checkJLInfo(BaseApp.mContext);
			onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!");
			if (volleyError.networkResponse != null
					&& AES_KEY_ERROR == volleyError.networkResponse.statusCode) {
				BaseApp.getAesKeyAndLogin(BaseApp.mContext, false, null);
			}
			AppLogger.e("JAMY", "VolleyError: " + volleyError.toString());
		} else {
			onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!");
		}
	}

	/**
	 * The decrypted reply. Overridden by callers of addSSLTaskForCusomUrlWithNoEncryption, which
	 * get the plain reply here.
	 */
	@Override
	public void onResponse(JSONObject jsonObject) {
		try {
			LogUtil.e("rece <--" + jsonObject.toString());

			String RetCode = jsonObject.optString("ret_code");
			String ErrorMsg = jsonObject.optString("ret_msg");
			if ("00".equals(RetCode)) {
				JSONObject body = jsonObject.optJSONObject("Body");
				onResponse_Body(jsonObject.optInt("CommandID"), jsonObject.optString("TokenID"),
						body != null ? body : new JSONObject());
			} else {
				if ("10".equals(RetCode)) {
					if (!TextUtils.isEmpty(ErrorMsg)
							&& !BaseActivity.GetTopActivity().isFinishing()) {
						PopUtils.getInstance().showloginOUtWindow(RetCode,
								ErrorMsg);
					} else {
						onResponse_Error(RetCode, ErrorMsg);
					}
				} else {
					BaseApp.LOGIN_OUT = false;
					if ("11".equals(RetCode) && BaseActivity.GetTopActivity() != null) {
						new UpdateHelper().checkUpdate(BaseApp.mContext, false);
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
	 * 返回成功的数据
	 *
	 * @param commandId 应答的CommandID
	 * @param tokenId   应答的TokenID
	 * @param body      应答的Body
	 * @throws JSONException
	 */
	public abstract void onResponse_Body(int commandId, String tokenId, JSONObject body)
			throws JSONException;

	/**
	 * 接口返回的错误码， 网络错误码和 por 返回的错误码
	 *
	 * @param RetCode
	 * @param ErrorMsg
	 */
	public abstract void onResponse_Error(String RetCode, String ErrorMsg);

}
