/*
 * Receives WeChat's callbacks for a login or share started elsewhere in the app, reports the
 * outcome and then closes. Each launch, through onCreate or onNewIntent, passes the intent to
 * IWXAPI.handleIntent, which dispatches to onReq or onResp on this activity. A successful login
 * posts a ThirdLoginEvent carrying the auth code on the default EventBus. Share results go out as
 * a broadcast whose state extra is a string resource id.
 */
package com.prisator.feishua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisator.feishua.R;
import com.renvora.thirdLogin.ThirdLoginEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Receivers of share results must register for this same action string.
	 */
	private static String ACTION_NAME = "renvora.sharetoweixin";
	
	//微信回调的消息类型
	private static final int RETURN_MSG_TYPE_LOGIN = 1;	//登录
	private static final int RETURN_MSG_TYPE_SHARE = 2;	//分享
	
	// 微信分享，登录
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls return this new intent, not
		// the one that first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 4: // 微信发来的展示消息请求
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only the response type picks the branch. Login responses never broadcast, and share
		// responses never post to EventBus.
		boolean isAuthLoginType = isAuthLoginType(resp);
		int result = 0;

		if (isAuthLoginType) {
			// Only ERR_OK posts the code. Denied, cancelled or any other error code posts nothing,
			// and the activity finishes in every case.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			case BaseResp.ErrCode.ERR_OK:
				//登录授权成功，通知登录结果
				EventBus.getDefault().post(new ThirdLoginEvent(0, 0, ((SendAuth.Resp) resp).code));
				break;
			}
			this.finish();
		} else {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_OK:
				// 【分享成功回调】
				if (isAuthLoginType) {
					EventBus.getDefault().post(new ThirdLoginEvent(0, 0, ((SendAuth.Resp) resp).code));
				} else {
					result = R.string.errcode_success;
				}
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}

			// For example, a cancelled share sends state equal to R.string.errcode_cancel and an
			// unrecognised error code sends R.string.errcode_unknown, so the receiver can show the
			// matching text.
			Intent intent = new Intent(ACTION_NAME);
			intent.putExtra("state", result);
			sendBroadcast(intent);
			this.finish();
		}

	}

	private boolean isAuthLoginType(BaseResp resp) {
		boolean isAuthType = false;

		// A null response counts as not being a login.
		if (resp != null) {
			// 通过响应结果的请求类型判断是否为登录鉴权的回调
			isAuthType = (1 == resp.getType());
		}

		return isAuthType;
	}

	/**
	 * 处理微信发来的展示消息请求
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// This cast assumes the message's media object is a WXAppExtendObject.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		finish();
	}
}
