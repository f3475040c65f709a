/*
 * Shown after a paid VIP purchase. On start, it sends command 3100 for the member's VIP details
 * and, without waiting for the reply, marks the business info as VIP. The reply is stored as raw
 * JSON, and a VipUpdateEvent is posted to EventBus so other screens can refresh. Both buttons
 * remove OpenVipActivity and VipCenterActivity by name before finishing; the swipe button also
 * resets MIMER_STATUS and opens amount entry.
 */
package com.renvora.vipcard;

import android.content.Intent;

import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseTitleActivity;
import com.renvora.bean.VipUpdateEvent;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayVipSuccessActivity extends BaseTitleActivity {


	@OnClick(R.id.btn_finish)
	public void done() {
		// Removes the purchase screens by class name so that going back from here skips them.
		RemoveActivity("OpenVipActivity");
		RemoveActivity("VipCenterActivity");
		finish();

	}

	/**
	 * 开通vip后,点击刷卡
	 */
	@OnClick(R.id.btn_swipe_card)
	public void swipeCard() {
		// MIMER_STATUS is reset to "0" before amount entry opens.
		AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
		startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));
		RemoveActivity("OpenVipActivity");
		RemoveActivity("VipCenterActivity");
		finish();
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.title_pay_vip_success);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_pay_vip_success;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		queryVipInfo();

		// VIP status is set here, right after the request is sent, not in the 3100 callback.
		AccountManager.getInstance().getBussinessInfo().setVipSucc();
	}

	//3100请求vip详情,没有返回值
	private void queryVipInfo() {
		JSONObject parms = new JSONObject();
		try {
			parms.put("USERMP", AccountManager.getInstance().getCustomerId());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		int cmdID = 3100;
		JSONObject postData = WebJsonHelper.webJson(cmdID, parms);
		String url = VolleyHelper.rootUrl_gaiwen_member;
		VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String msg) {
				// On an error the stored VIP info is left unchanged and no event is posted.
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int cmdId, String msg, JSONObject result)
					throws JSONException {
				dismissProgress();
				String stringContent = result.toString();
				VipInfoResult vipInfoResult = GsonUtils.toBean(stringContent, VipInfoResult.class);
				if (vipInfoResult != null) {
					// The whole response JSON is stored, but only when it parses into
					// VipInfoResult.
					AccountManager.getInstance().getBussinessInfo().setVipInfo(result.toString());
				}
				// The event is posted even when parsing returned null.
				EventBus.getDefault().post(new VipUpdateEvent());

			}
		});
	}

}
