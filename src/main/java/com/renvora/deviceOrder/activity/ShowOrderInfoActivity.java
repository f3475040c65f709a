/*
 * Shows one device order, fetched by the ORDER_ID extra, and offers actions that depend on the
 * order's state. onCreate binds the views and then posts initTitle and getData. getData's reply
 * fills the shared detail field, and setViews renders it, choosing which of the pay,
 * confirm-receipt and send-SMS buttons to show. Pay hands the order id to the card-list payment
 * flow and closes the screen. Confirm receipt posts a request and, once its result dialog closes,
 * reloads the detail and broadcasts a refresh. Send SMS texts an invitation to the gift recipient,
 * and the result returns through sendReceiver, registered in onResume and unregistered in finish.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.OrderDetail;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches the pay, confirm and send buttons
 * by view id, while the title back button has a separate listener.
 */
public class ShowOrderInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ShowOrderInfoActivity.class
			.getSimpleName();
	private TextView tv_ordercode;
	private TextView tv_create_time;
	private TextView tv_money;
	private TextView tv_privilege;
	private TextView tv_type;
	private TextView tv_status;
	private TextView tv_name_phoneno;
	private TextView tv_address;
	private TextView tv_remain_time;
	private LinearLayout ll_address;
	private LinearLayout ll_privilege;
	private TextView tv_original;
	/**
	 * Order detail parsed from the server reply; it stays null until getData's response arrives,
	 * and setViews, gotoPayOrder and the SMS paths all read from it.
	 */
	private OrderDetail detail;
	private Button btn_pay;
	/**
	 * Payment countdown started by setViews for unpaid orders; it is cancelled in onDestroy so it
	 * stops touching views once the screen is gone.
	 */
	private CountDownTimer cdt;
	private Button btn_confirm_receive;
	private Button btn_send_msg;
	private View v_addr_line;
	private View v_privi_line;
	/**
	 * 短信发送结果广播的action
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Milliseconds in one minute, used by onTick to split the remaining time into minutes and
	 * seconds.
	 */
	private static final int MINUTES = 60 * 1000;
	/**
	 * Customer id read once when the activity object is constructed and sent as USERMP in every
	 * request made here.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();
	/**
	 * Invitation text put into the SMS; it starts from the account's stored value and is replaced
	 * by getInvitation when that value is empty.
	 */
	private String invitationcode = AccountManager.getInstance().bInfo
			.getINVITECODE();
	/**
	 * Broadcast intent attached to each SMS part so the send result reaches sendReceiver; it is
	 * created in setViews only for gift orders whose status is 2.
	 */
	PendingIntent sentPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_show_order);
		findViews();
		// Posting defers the title setup and the network request until after onCreate has returned
		// and the layout is in place.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				initTitle();
				getData();
			}
		});
	}

	private void findViews() {
		tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_remain_time = (TextView) findViewById(R.id.tv_remain_time);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
		tv_original = (TextView) findViewById(R.id.tv_original);
		v_addr_line = findViewById(R.id.v_addr_line);
		v_privi_line = findViewById(R.id.v_privi_line);
		btn_confirm_receive = (Button) findViewById(R.id.btn_confirm_receive);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// Without an ORDER_ID extra nothing is requested, and the screen keeps its layout
		// defaults.
		String ORDER_ID = intent.getStringExtra("ORDER_ID");
		if (TextUtils.isEmpty(ORDER_ID)) {
			return;
		}

		JSONObject body = new JSONObject();
		try {
			body.put("USERMP", USERMP);
			body.put("ORDER_ID", ORDER_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 查询订单详情
		JSONObject json = WebJsonHelper.webJson(CommandBean.ORDERDETAIL, body);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, body);
		// Both callbacks dismiss this progress indicator, so a request that ends either way clears
		// it.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
						.setTitle("提示")
						.setMessage(errorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				// The reply can arrive after the activity has started finishing, and the dialog is
				// then not shown.
				if (!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int statusCode, String result,
					JSONObject json) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, json);
				try {
					// The detail arrives as a JSON string under ORDERDETAIL and is parsed
					// separately with Gson; if the key is missing, the exception is printed and
					// the views stay unfilled.
					String str = json.getString("ORDERDETAIL");
					detail = GsonUtils.toBean(str, OrderDetail.class);
					setViews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing while detail is null. The ORDER values select which of the gift, address and
	 * recipient parts are read.
	 */
	private void setViews() {
		if (detail != null) {
			tv_ordercode.setText(detail.getORDER().getORDER_NUMBER());
			tv_create_time.setText(detail.getORDER().getORDER_DATE());
			String price = String.format(
					getResources().getString(R.string.deviceorder_price),
					DoubleUtil.doubleToStr(detail.getORDER()
							.getDISCOUNT_AMOUNT()));
			tv_money.setText(price);

			// ORDER_SRC picks the discount row: 1 hides it and its divider, 2 shows a fixed
			// activity text, 3 shows the first gift's type and name, and any other value leaves
			// the layout text.
			int order_SRC = detail.getORDER().getORDER_SRC();
			if (1 == order_SRC) {
				ll_privilege.setVisibility(View.GONE);
				v_privi_line.setVisibility(View.GONE);
			} else if (2 == order_SRC) {
				tv_privilege.setText("活动优惠");
			} else if (3 == order_SRC) {
				tv_privilege.setText(detail.getGIFT().get(0).getGIFT_TYPE()
						+ "(" + detail.getGIFT().get(0).getGIFTNAME() + ")");
			}
			// BUY_STATUS 1 is a self purchase and shows the recipient name, phone and address.
			// BUY_STATUS 2 is a gift: the recipient's phone goes into the type line and the
			// address row is hidden.
			if (1 == detail.getORDER().getBUY_STATUS()) {
				tv_type.setText(getResources().getString(
						R.string.deviceorder_item_order_to_self));
				tv_name_phoneno.setText(detail.getADDRESS().getACCEPT_PERSON()
						+ "(" + detail.getADDRESS().getPHONE() + ")");
				tv_address.setText(detail.getADDRESS().getADDRESS_DETAIL());
				ll_address.setVisibility(View.VISIBLE);
			} else if (2 == detail.getORDER().getBUY_STATUS()) {
				tv_type.setText("赠送好友" + "(" + detail.getGIVE_PERSON().getPHONE()
						+ ")");
				ll_address.setVisibility(View.GONE);
				v_addr_line.setVisibility(View.GONE);
			}
			tv_status.setText(detail.getORDER().getORDER_STATUS_NAME());
			// The colour comes from the numeric status through getStatusColor, independent of the
			// status name text the server supplies.
			tv_status.setTextColor(getStatusColor(detail.getORDER()
					.getORDER_STATUS()));

			// Only an unpaid order (status 0) with time left gets the countdown and the pay
			// button. TIME is in seconds, so time * 1000 is the timer length in ms, ticking once
			// per second.
			if (detail.getORDER().getORDER_STATUS() == 0
					&& detail.getORDER().getTIME() > 0) {
				int time = detail.getORDER().getTIME();
				tv_remain_time.setVisibility(View.VISIBLE);
				btn_pay.setVisibility(View.VISIBLE);
				btn_pay.setOnClickListener(this);
				cdt = new CountDownTimer(time * 1000, 1000) {

					@Override
					public void onFinish() {
						// On expiry the status text is changed locally and the pay button
						// disabled; the detail is not fetched again.
						tv_status.setText("交易关闭");
						tv_remain_time.setVisibility(View.GONE);
						btn_pay.setEnabled(false);
					}

					@Override
					public void onTick(long remainTime) {
						int minutes = (int) (remainTime / MINUTES);
						// Seconds are what remains after whole minutes: with 125000 ms left,
						// minutes is 2 and (125000 - 120000) / 1000 gives 5.
						int seconds = (int) ((remainTime - minutes * MINUTES) / 1000);
						String remainTimeStr = String.format(getResources()
								.getString(R.string.pay_tip_remain_time),
								minutes, seconds);

						SpannableString mSpannableString = new SpannableString(
								remainTimeStr);

						tv_remain_time.setText(mSpannableString);

					}
				}.start();
			}

			// 自购且订单状态为2时显示确认收货
			if (detail.getORDER().getBUY_STATUS() == 1
					&& detail.getORDER().getORDER_STATUS() == 2) {
				btn_confirm_receive.setVisibility(View.VISIBLE);
				btn_confirm_receive.setOnClickListener(this);
			}

			// 赠送给好友且订单状态为2时显示发送短信
			if (detail.getORDER().getBUY_STATUS() == 2
					&& detail.getORDER().getORDER_STATUS() == 2) {
				btn_send_msg.setVisibility(View.VISIBLE);
				btn_send_msg.setOnClickListener(this);

				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// One PendingIntent for SENT_SMS_ACTION serves every SMS part, and sendReceiver
				// recognises the result by that action.
				sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);

				// The invitation is requested only when the account has none stored; otherwise the
				// stored value goes into the SMS.
				if (TextUtils.isEmpty(invitationcode)) {
					getInvitation();
				}
			}
		}
	}

	/**
	 * 向服务器请求邀请链接
	 */
	private void getInvitation() { // INVITE_URL
		JSONObject body = new JSONObject();
		try {
			body.put("USERMP", USERMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json = WebJsonHelper.webJson(CommandBean.INVITE_URL, body);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, body);

		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
						.setTitle("提示")
						.setMessage(errorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				if (!isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int statusCode, String result,
					JSONObject body) throws JSONException {
				dismissProgress();

				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// An empty INVIDEURL leaves invitationcode unchanged. A non-empty one is kept
					// both here and in the account info, so a later instance of this screen starts
					// with it and skips the request.
					String invide = body.getString("INVIDEURL");
					if (TextUtils.isEmpty(invide)) {
						return;
					}
					invitationcode = invide;
					AccountManager.getInstance().bInfo.setINVITECODE(invide);
				} catch (Exception e1) {
					// Any failure here, including a missing INVIDEURL key, is only logged, and the
					// invitation stays as it was.
					AppLogger.e(e1.toString());
				}

			}
		});
	}

	private void gotoPayOrder() {
		CreateOrderRes res = new CreateOrderRes();
		// Only the order id and OPEN = 1 are passed on. The static setter hands them over before
		// the card list screen starts, and this screen then finishes.
		res.setORDERID(detail.getORDER().getORDER_ID());
		res.setOPEN(1);
		YeeBaoPayActivity.setRes(res);
		startActivity(new Intent(ShowOrderInfoActivity.this,
				ChooseCardListActivity1.class));
		finish();
	}

	/**
	 * Statuses 0 to 8 each map to their own colour resource; any other value falls back to the
	 * status-0 colour set before the switch.
	 */
	private int getStatusColor(int status) {
		int color = getResources().getColor(R.color.deviceorder_status_0);
		switch (status) {
		case 0:
			break;
		case 1:
			color = getResources().getColor(R.color.deviceorder_status_1);
			break;
		case 2:
			color = getResources().getColor(R.color.deviceorder_status_2);
			break;
		case 3:
			color = getResources().getColor(R.color.deviceorder_status_3);
			break;
		case 4:
			color = getResources().getColor(R.color.deviceorder_status_4);
			break;
		case 5:
			color = getResources().getColor(R.color.deviceorder_status_5);
			break;
		case 6:
			color = getResources().getColor(R.color.deviceorder_status_6);
			break;
		case 7:
			color = getResources().getColor(R.color.deviceorder_status_7);
			break;
		case 8:
			color = getResources().getColor(R.color.deviceorder_status_8);
			break;
		}
		return color;
	}

	/**
	 * The title view id comes from the com.moxie.client R class, while the back button id comes
	 * from this app's R class.
	 */
	private void initTitle() {
		((TextView) findViewById(com.moxie.client.R.id.title))
				.setText(R.string.title_order_detail);
		((ImageView) findViewById(R.id.back_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// cdt is null when no countdown was started, for example for paid or closed orders.
		if (cdt != null) {
			cdt.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Confirm receipt asks for confirmation before posting anything. Send message checks the
		// SIM first and then previews the text addressed to the gift recipient.
		switch (v.getId()) {
		case R.id.btn_pay:
			gotoPayOrder();
			break;
		// 收货确认
		case R.id.btn_confirm_receive:
			new CustomDialog.Builder(ShowOrderInfoActivity.this)
					.setTitle("提示")
					.setMessage("是否确认收货？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									confirmRece();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		// 发送短信
		case R.id.btn_send_msg:
			// Without a ready SIM a short toast is shown and no dialog opens.
			if (!ifAvailable()) {
				toastShort("sim卡未插入或者不可用");
				return;
			}
			// The invitation is substituted into the pay_send_friend format. If getInvitation has
			// not replied yet, whatever invitationcode holds at that moment is used.
			final String content = String.format(getResources().getString(
					R.string.pay_send_friend), invitationcode);

			new CustomDialog.Builder(this)
					.setTitle("发送给:" + detail.getGIVE_PERSON().getPHONE())
					.setMessage(content)
					.setPositiveButton("立即发送",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 发送短信
									sendMsg(content);

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

			break;
		}
	}

	private boolean ifAvailable() {
		TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Any SIM state other than READY, such as absent or locked, counts as unavailable.
		if (iPhoneManager.getSimState() != TelephonyManager.SIM_STATE_READY) {// sim卡未就绪
			LogUtil.d(TAG, "sim卡未插入或者不可用");
			return false;
		}
		return true;
	}

	private void sendMsg(String content) {
		// This progress indicator stays up until sendReceiver receives a result broadcast.
		MyAsyncHttpResponseHandler.showProgress("正在发送...", this);
		SmsManager smsManager = SmsManager.getDefault();
		// 按短信长度拆分内容
		ArrayList<String> divideMessages = smsManager.divideMessage(content);
		// divideMessage splits the text by SMS length. One part is sent as a plain text message
		// and several parts as one multipart message.
		if (divideMessages == null || divideMessages.size() < 1) {
			LogUtil.d(TAG, "出错，短信内容为空");
		} else if (divideMessages.size() == 1) {
			LogUtil.d(TAG, "正常短信");
			for (String msg : divideMessages) {
				smsManager.sendTextMessage(detail.getGIVE_PERSON().getPHONE(),
						null, msg, sentPI, null);
			}
		} else {
			LogUtil.d(TAG, "长短信");
			// Every part carries the same sentPI, so the result for each part comes back through
			// that single intent.
			ArrayList<PendingIntent> arrayList = new ArrayList<PendingIntent>();
			for (String msg : divideMessages)// 每段对应一个PendingIntent
			{
				arrayList.add(sentPI);
			}
			smsManager.sendMultipartTextMessage(detail.getGIVE_PERSON()
					.getPHONE(), null, divideMessages, arrayList, null);
		}
	}

	/**
	 * 短信发送结果广播接收器
	 */
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyAsyncHttpResponseHandler.dismissProgress();
			// Success shows a toast. The failure codes are only logged, and
			// RESULT_ERROR_NO_SERVICE is ignored without a log line.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				toastShort("短信发送成功");
				LogUtil.d(TAG, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				LogUtil.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				LogUtil.d(TAG, "RESULT_ERROR_NULL_PDU");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				LogUtil.d(TAG, "RESULT_ERROR_RADIO_OFF");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// The receiver is registered on every resume; the matching unregister call is in finish.
		registerReceiver(sendReceiver, new IntentFilter(SENT_SMS_ACTION));
		super.onResume();
	}

	@Override
	public void finish() {
		unregisterReceiver(sendReceiver);
		super.finish();
	}

	/**
	 * 确认收货
	 */
	private void confirmRece() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// The same ORDER_ID extra that getData used identifies the order whose receipt is
		// confirmed.
		String ORDER_ID = intent.getStringExtra("ORDER_ID");
		if (TextUtils.isEmpty(ORDER_ID)) {
			return;
		}

		JSONObject body = new JSONObject();
		try {
			body.put("USERMP", USERMP);
			body.put("ORDER_ID", ORDER_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json = WebJsonHelper.webJson(CommandBean.REGOODS, body);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, body);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
						.setTitle("提示")
						.setMessage(errorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				if (!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int statusCode, String result,
					JSONObject json) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, json);
				try {
					// Shows the server's MESSAGE. The OK button also hides the confirm button at
					// once, and closing the dialog in any way reloads the detail and sends the
					// refresh broadcast.
					CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
							.setTitle("提示")
							.setMessage(json.getString("MESSAGE"))
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											btn_confirm_receive
													.setVisibility(View.GONE);
										}
									}).create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getData();
							sendRefreshBroadCast();
						}
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送刷新订单列表广播
	 */
	private void sendRefreshBroadCast() {
		Intent intent = new Intent();
		// The broadcast carries only this action and no extras, so any receiver registered for it
		// must fetch fresh data itself.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}
}
