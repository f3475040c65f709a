/*
 * Adapts Volley's string success and error callbacks into two abstract hooks. A received body is
 * logged and passed to onResponse_Body. Any exception it throws, and every Volley error, becomes a
 * call to onResponse_Error with one of the two negative code strings below.
 */
package com.renvora.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvora.myDevice.LogUtils.LogUtil;

import org.json.JSONException;

public abstract class VolleyCallBackString implements
		Response.Listener<String>, Response.ErrorListener {
	
	public static final String RESOLVEERROR = "-2";
	public static final String VOLLEYERROR = "-10";

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!" + volleyError.getMessage());
	}

	@Override
	public void onResponse(String response) {
		try {
			LogUtil.e("收到数据 <--  " + response);
			onResponse_Body(response);
		} catch (Exception exception) {
			// Catching Exception rather than only JSONException means a runtime failure in a
			// subclass's body handler is also reported as RESOLVEERROR instead of leaving the
			// listener.
			LogUtil.e("" + exception.toString());
			onResponse_Error(RESOLVEERROR, "服务器繁忙，请稍候重试");
		}
	}

	/**
	 * 返回String
	 * 
	 * @param body
	 * @throws JSONException
	 */
	public abstract void onResponse_Body(String body) throws JSONException;

	/**
	 * 接口返回的错误码，
	 * 
	 * @param RetCode
	 * @param ErrorMsg
	 */
	public abstract void onResponse_Error(String RetCode, String ErrorMsg);

}
