/*
 * Shown after a free VIP has been claimed. On start, it sends command 3100 and, without waiting
 * for the reply, marks the business info as VIP. The reply is stored as raw JSON, a VipUpdateEvent
 * is posted, and the expiry time is written into tv_vip_end_time. The finish button only closes
 * this screen. The swipe button resets MIMER_STATUS, opens amount entry, and removes
 * OpenVipActivity and VipCenterActivity by name.
 */
package com.renvora.vipcard;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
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

public class PickFreeVipSuccessActivity extends BaseTitleActivity {

	@BindView(R.id.tv_vip_end_time)
	TextView tv_vip_end_time;

	@OnClick(R.id.btn_finish)
	public void done() {
		// Unlike the paid success screen, this leaves the other VIP screens on the stack.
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
		return getString(R.string.title_pick_free_vip_result);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_pick_free_vip_success;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		queryVipInfo();

		// VIP status is set before the 3100 reply arrives.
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
				// On an error, the expiry label keeps its layout text and no event is posted.
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int cmdId, String msg, JSONObject result)
					throws JSONException {
				dismissProgress();
				String stringContent = result.toString();
				VipInfoResult vipInfoResult = GsonUtils.toBean(stringContent, VipInfoResult.class);
				if (vipInfoResult != null) {
					// The raw response is stored only when it parses into VipInfoResult.
					AccountManager.getInstance().getBussinessInfo().setVipInfo(result.toString());
				}
				// Posted whether or not parsing succeeded.
				EventBus.getDefault().post(new VipUpdateEvent());
				if (vipInfoResult != null) {
					// The expiry is shown only for a parsed reply, as the vip_end_time prefix
					// followed by EXPIRE_TIME.
					tv_vip_end_time.setText(getString(R.string.vip_end_time) + vipInfoResult.getEXPIRE_TIME());
				}
			}
		});
	}

}
