package com.renvora.network.volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of the encrypted requests of VolleyHelper. It gets the decrypted reply header
 * {CommandID, TokenID, ret_code, ret_msg, Body} and handles ret_code and network errors as
 * VolleyForAesCallBack does: "00" reaches onResponse_Body with the reply's CommandID, TokenID and
 * Body, "10" shows the forced-logout popup, "11" starts the update check, every other code
 * reaches onResponse_Error.
 */
public abstract class VolleyCallBack extends VolleyForAesCallBack {

	private JSONObject reply;

	/**
	 * The decrypted reply. Overridden by callers of addSSLTaskForCusomUrlWithNoEncryption, which
	 * get the plain reply here.
	 */
	@Override
	public void onResponse(JSONObject jsonObject) {
		reply = jsonObject;
		super.onResponse(jsonObject);
	}

	@Override
	public void onResponse_Body(String appKey, String sdkKey) throws JSONException {
		JSONObject body = reply.optJSONObject("Body");
		onResponse_Body(reply.optInt("CommandID"), reply.optString("TokenID"),
				body != null ? body : new JSONObject());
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
}
