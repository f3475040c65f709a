/*
 * Handles WeChat's payment result callback and decides what the user sees next. On success it
 * tells the backend with the customer id and the order id from YeeBaoPayActivity.getRes(). On
 * failure it shows a dialog. Wherever AccountManager's getFunctionUsePay() returns 2 (the
 * violation-payment flow, per the code's comment), the file sends a different backend command,
 * removes that flow's screens on success and skips the order detail screen. In every other case
 * the flow ends by opening ShowOrderInfoActivity1 for the order.
 */
package com.prisator.feishua.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prisator.feishua.R;
import com.prisator.feishua.wxpay.WXPayActivity;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	private IWXAPI api;
	/**
	 * This is read once, when the activity is constructed, so notifyPaySuccess sends the customer
	 * id as it was then.
	 */
	private String USERMP=AccountManager.getInstance().getCustomerId();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_PAY_APP_ID");		
		api.handleIntent(getIntent(), this);
	}

	private void initTitle(){
		TextView txtTitle=((TextView)findViewById(R.id.title));
		txtTitle.setText("微信支付");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored, because only payment responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type show nothing and leave the activity open.
		if(resp.getType() == 5) { // 微信支付的回调
			switch(resp.errCode) {
			case 0:	//支付成功
				toastLong("支付成功");
				onPaySuccess();
				break;
			default:
				// Dismissing the dialog also runs gotoShowOrderInfo. In this mode that method
				// returns at once, so only the two RemoveActivity calls take effect.
				if(AccountManager.getInstance().getFunctionUsePay()==2){
					//违章缴费的反馈不一样
					CustomDialog dialog = new CustomDialog.Builder(WXPayEntryActivity.this)
							.setTitle("提示")
							.setMessage("支付失败！")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									RemoveActivity(WXPayEntryActivity.class.getSimpleName());
									RemoveActivity(WXPayActivity.class.getSimpleName());
								}
							})
							.create();

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							gotoShowOrderInfo();
						}
					});
					dialog.show();

				}else{
					CustomDialog dialog = new CustomDialog.Builder(WXPayEntryActivity.this)
							.setTitle("提示")
							.setMessage("支付失败！\n您可以在我的订单中重新发起支付")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// finish() runs before dismiss(). The dismiss listener still
									// fires, so the order screen starts while this one is
									// finishing.
									finish();
									dialog.dismiss();
								}
							})
							.create();

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							gotoShowOrderInfo();
						}
					});
					dialog.show();
				}

				break;
			}
		}
	}

	private void onPaySuccess(){
		notifyPaySuccess();
	}

	//本界面成功失败跳转
	private void gotoShowOrderInfo() {
		// In violation-payment mode this method does nothing, so every caller's navigation falls
		// to its own RemoveActivity or finish calls.
		if(AccountManager.getInstance().getFunctionUsePay()==2){
			return;
		}
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		// The order id comes from the static result held by YeeBaoPayActivity, so that result must
		// already be set when this runs.
		intent.putExtra("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		startActivity(intent);
		finish();
		// WXPayActivity is removed as well, so back navigation from the order screen does not
		// return to the payment page.
		RemoveActivity(WXPayActivity.class.getSimpleName());
	}


   /*通知后台微信支付成功
	* 要送USERMP  ORDER_ID
	**/
	public void notifyPaySuccess(){
		JSONObject reqparam = new JSONObject();
		// A JSONException only prints the trace, and the request still goes out with whatever
		// fields were already added.
		try {
			reqparam.put("USERMP",USERMP);
			reqparam.put("ORDER_ID",  YeeBaoPayActivity.getRes().getORDERID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject req=null;
		// The mode chooses the backend command. Both commands carry the same USERMP and ORDER_ID
		// parameters.
		if(AccountManager.getInstance().getFunctionUsePay() == 2){
			req = WebJsonHelper.webJson(CommandBean.LLLEGAL_PAY_BACK_SCUESS,reqparam);
		}else{
			req = WebJsonHelper.webJson(CommandBean.ALIPAY_CALLBACK,reqparam);
		}
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, reqparam);
		// Both callbacks dismiss this progress indicator before doing anything else.
		showProgress(WXPayEntryActivity.this);
		VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				// On an error the user still reaches the order screen, through the dialog's
				// dismiss listener.
				try {
					dismissProgress();
					LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
					CustomDialog dialog = new CustomDialog.Builder(WXPayEntryActivity.this)
							.setTitle("提示")
							.setMessage(errorMsg)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							gotoShowOrderInfo();
						}
					});
					dialog.show();
				}catch(Exception e)
				{
					AppLogger.e(e.toString());
					// No dialog is up to open the order screen when it is dismissed.
					gotoShowOrderInfo();
				}

			}
			@Override
			public void onResponse_Body(int retCode, String retMsg, JSONObject json) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, json);

				// In violation mode, switchPage runs first. The listed screens of that flow are
				// then removed by simple name, and this activity finishes without opening the
				// order detail screen.
				if (AccountManager.getInstance().getFunctionUsePay() == 2) {
					switchPage();
					//移除违章缴费流程中的页面
					RemoveActivity("WXPayActivity");
					RemoveActivity("LllegalOrderActivity");
					RemoveActivity("LllegalListActivity");
					RemoveActivity("LllegalChargeOrderListActivity");
					RemoveActivity("LllegalConfirmActivity");
					RemoveActivity("LllegalPayTypeSelectActivity");
					finish();
				} else {

					// The refresh broadcast goes out before the order detail screen starts and
					// this activity finishes.
					sendRefreshBroadCast();
					gotoShowOrderInfo();
				}
			}
		});
	}
	private void sendRefreshBroadCast() {
		Intent it = new Intent();

		// Only receivers registered for exactly this action string get the refresh notice.
		it.setAction("com.action.deviceorder.refresh");

		sendBroadcast(it);
	}


}
