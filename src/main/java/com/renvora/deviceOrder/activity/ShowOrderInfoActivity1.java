/*
 * Shows the detail of one device order and lets the user cancel or pay it while it awaits payment.
 * onCreate binds the views and title, then getData posts an ORDERDETAIL request with the customer
 * id and the ORDER_ID extra. The parsed reply is stored in detail, and setViews fills the texts,
 * icon, colour and section visibility from ORDER_STATUS. setViews also derives payWay from
 * PAY_MODE, and gotoPayOrder uses it to choose the payment screen. Cancel and receive-confirm
 * replies show the server's MESSAGE, and dismissing that dialog reloads the detail and broadcasts
 * an immediate list refresh.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisator.feishua.wxpay.WXPayActivity;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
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
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cancel and pay buttons, but registers itself only for an
 * order in status 0, so onClick runs only after detail holds such an order.
 */
public class ShowOrderInfoActivity1 extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG =ShowOrderInfoActivity1.class.getSimpleName(); 
	
	private static final int MINUTES = 60 * 1000;
	
	/**
	 * 订单号
	 */
	private TextView tv_ordercode;
	/**
	 * 下单时间
	 */
	private TextView tv_create_time;
	/**
	 * 总价
	 */
	private TextView tv_money;
	/**
	 * 订单状态
	 */
	private TextView tv_status;
	/**
	 * 收货人姓名
	 */
	private TextView tv_name_phoneno;

	/**
	 * 收货地址
	 */
	private TextView tv_address;
	/**
	 * 商品名称
	 */
	private TextView tv_super_vip_user;
	/**
	 * 支付方式
	 */
	private TextView tv_pay_way;
	/**
	 * 付款时间
	 */
	private TextView tv_pay_time;

	/**
	 * 物流信息
	 */
	private RelativeLayout rl_logistics;
	/**
	 * 确认收货信息
	 */
	private RelativeLayout rl_receiving;

	private LinearLayout ll_operation;
	/**
	 * 支付方式
	 */
	private LinearLayout ll_pay_way;
	/**
	 * 付款时间
	 */
	private LinearLayout ll_pay_time;

	private TextView btn_cancel;
	private TextView btn_pay;
	
	/**
	 * 快递公司及单号
	 */
	private TextView tv_express_type;
	/**
	 * 快递单号
	 */
	private TextView tv_express_orderno;

	/*
	 * 订单状态图标：0 等待支付，8 交易关闭，其余为完成支付
	 */
	private ImageView im_status;

	/**
	 * Read once when the activity instance is built and sent as the USERMP field of every request
	 * from this screen, so an account change made while the screen is open is not picked up.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();
	/**
	 * Null until the first detail reply parses; each reload replaces it, and cancelOrder,
	 * confirmRece and gotoPayOrder dereference it without a null check.
	 */
	private OrderDetail detail;
	
	/**
	 * 支付方式请求码
	 */
	private static final int REQUESTCODE_PIC_PAYWAY = 0x004;
	
	/**
	 * Zero until setViews maps PAY_MODE into it, possibly replaced by onActivityResult, and read
	 * by gotoPayOrder's switch.
	 */
	private int payWay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_show_order2);
		// Views must be bound before getData, because its callback calls setViews, which writes to
		// these fields.
		findViews();
		initTitle();
		getData();

	}

	private void findViews() {
		tv_ordercode = (TextView) findViewById(R.id.tv_order_no);
		tv_create_time = (TextView) findViewById(R.id.tv_order_time);
		tv_money = (TextView) findViewById(R.id.tv_order_money);
		tv_status = (TextView) findViewById(R.id.tv_order_state);
		im_status = (ImageView) findViewById(R.id.im_status);

		tv_name_phoneno = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_super_vip_user = (TextView) findViewById(R.id.tv_super_vip_user);

		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);

		tv_express_type = (TextView) findViewById(R.id.tv_express_type);
		tv_express_orderno = (TextView) findViewById(R.id.tv_express_orderno);
		rl_logistics = (RelativeLayout) findViewById(R.id.rl_logistics);
		rl_receiving = (RelativeLayout) findViewById(R.id.rl_receiving);
		ll_operation = (LinearLayout) findViewById(R.id.ll_operation);
		ll_pay_way = (LinearLayout) findViewById(R.id.ll_pay_way);
		ll_pay_time = (LinearLayout) findViewById(R.id.ll_pay_time);

		btn_pay = (TextView) findViewById(R.id.tv_pay_now);
		btn_cancel = (TextView) findViewById(R.id.tv_cancel_order);

	}

	private void getData() {

		Intent intent = getIntent();
		// A missing or empty ORDER_ID returns before any request, leaving the layout's default
		// texts and no progress dialog.
		if (intent == null)
			return;
		String ORDER_ID = intent.getStringExtra("ORDER_ID");// 传递进来的订单id
		if (TextUtils.isEmpty(ORDER_ID)) {
			return;
		}

		JSONObject detailJson = new JSONObject();
		try {
			detailJson.put("USERMP", USERMP);
			detailJson.put("ORDER_ID", ORDER_ID);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// Wraps the body together with the ORDERDETAIL command; only detailJson is logged below,
		// not the wrapped request.
		JSONObject finalJson = WebJsonHelper.webJson(CommandBean.ORDERDETAIL, detailJson);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, detailJson);
		// Both callbacks dismiss this progress dialog first, so it closes on success and on error
		// alike.
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(finalJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage(errorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				// Showing a dialog for an activity that is already finishing can fail, so the
				// error is then only logged.
				if (!ShowOrderInfoActivity1.this.isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int MessageID, String Message, JSONObject response) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, response);
				try {
					// If the reply has no ORDERDETAIL string, getString throws, the catch prints
					// it, and setViews is skipped, so the screen keeps what it showed before.
					detail = GsonUtils.toBean(response.getString("ORDERDETAIL"), OrderDetail.class);
					setViews();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/*
	 * ORDER_STATUS 0 等待支付，8 交易关闭
	 */
	private void setViews() {
		// Every read below assumes getORDER() is non-null once detail exists.
		if(detail != null){
			tv_ordercode.setText(detail.getORDER().getORDER_NUMBER());
			tv_create_time.setText(detail.getORDER().getORDER_DATE());
			// 总价
			String totalPrice = String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(detail.getORDER().getDISCOUNT_AMOUNT()));
			// 付款金额
			SpannableStringBuilder status = new SpannableStringBuilder("");
			// Both labels are three characters, so in "需付款: ¥12.00" index 3 is the colon and the
			// orange span set from index 4 covers " ¥12.00", the space, currency sign and amount.
			status.append(detail.getORDER().getORDER_STATUS() == 0 ? "需付款" : "实付款");
			status.append(": ¥" + DoubleUtil.doubleToStr(detail.getORDER().getDISCOUNT_AMOUNT()));
			status.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 4, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_money.setText(status);
			// 总数
			String totalCount = String.format(getResources().getString(R.string.deviceorder_total_amount), detail.getORDER().getNUM());
			tv_super_vip_user.setText(detail.getORDER().getGOODSNAME()+"(" + detail.getORDER().getNUM()+ "台)");

			// Any status other than 0 or 8 reads "完成支付", including 1–7 and 9.
			tv_status.setText(detail.getORDER().getORDER_STATUS() == 0 ? "等待支付" : detail.getORDER().getORDER_STATUS() == 8 ? "交易关闭" : "完成支付");
			
			if(detail.getORDER().getORDER_STATUS() == 0){
				im_status.setImageResource(R.mipmap.ddxq_icon_clock);
			}else if(detail.getORDER().getORDER_STATUS() == 8){
				im_status.setImageResource(R.drawable.ls_ddxq_icon_closed);
			}else{
				im_status.setImageResource(R.drawable.ls_ddxq_icon_finished);
			}
			// Text colour comes from a separate per-status table, so it can differ from the
			// three-way text and icon choice above.
			tv_status.setTextColor(getStatusColor(detail.getORDER().getORDER_STATUS()));
			
			String payMode = detail.getORDER().getPAY_MODE();// 支付方式
			// Only modes "2" and "3" get a label here; "1" or any other value leaves the view's
			// current text.
			if ("2".equals(payMode)) {
				tv_pay_way.setText("支付宝支付");
			} else if ("3".equals(payMode)) {
				tv_pay_way.setText("微信支付");
			}
			tv_pay_time.setText(detail.getORDER().getPAY_DATE());
			// 收货人信息
			
			if (1 == detail.getORDER().getBUY_STATUS() && detail.getADDRESS() != null) {
				tv_name_phoneno.setText(detail.getADDRESS().getACCEPT_PERSON() + " " + detail.getADDRESS().getPHONE());
				tv_address.setText(detail.getADDRESS().getADDRESS_DETAIL());
			} else if (2 == detail.getORDER().getBUY_STATUS()) {
				tv_name_phoneno.setText("赠送好友 " + detail.getGIVE_PERSON().getPHONE());
				if (detail.getADDRESS() != null) {
					tv_address.setText(detail.getADDRESS().getADDRESS_DETAIL());
				}
			}

			// 物流信息
			if (detail.getADDRESS() != null) {
				// Without a logistics number only the number line changes, and tv_express_type
				// keeps its layout text.
				if (TextUtils.isEmpty(detail.getADDRESS().getLOGISTIC_NO())) {
					tv_express_orderno.setText("暂无物流信息");
				} else {
					tv_express_type.setText(detail.getADDRESS().getLOGISTIC_COMPANY() + " " + detail.getADDRESS().getLOGISTIC_NO());
					tv_express_orderno.setText("单号#" + detail.getADDRESS().getLOGISTIC_NO());
				}
			} else {
				tv_express_orderno.setText("暂无物流信息");
			}

			// 未支付：（入账方式不显示，入账时间不显示，取消订单和立即支付显示）
			if (detail.getORDER().getORDER_STATUS() == 0) {
				// 0：等待支付
				ll_pay_time.setVisibility(View.GONE);
				ll_pay_way.setVisibility(View.GONE);
				ll_operation.setVisibility(View.VISIBLE);
				rl_logistics.setVisibility(View.GONE);
				rl_receiving.setVisibility(View.VISIBLE);
				// Listeners are attached only here, so cancel and pay respond only while the order
				// awaits payment.
				btn_cancel.setOnClickListener(this);
				btn_pay.setOnClickListener(this);
			} else if (detail.getORDER().getORDER_STATUS() == 8) {
				// 8：交易关闭
				ll_pay_time.setVisibility(View.GONE);
				ll_pay_way.setVisibility(View.GONE);
				ll_operation.setVisibility(View.GONE);
				rl_logistics.setVisibility(View.GONE);
				rl_receiving.setVisibility(View.VISIBLE);
			} else if (detail.getORDER().getORDER_STATUS() == 1 || detail.getORDER().getORDER_STATUS() == 2 || detail.getORDER().getORDER_STATUS() == 3) {
				ll_operation.setVisibility(View.GONE);
				rl_logistics.setVisibility(View.GONE);
				rl_receiving.setVisibility(View.VISIBLE);
			}
			
			// 支付信息
			payWay = paymodeToPayway(detail.getORDER().getPAY_MODE());
			detail.getORDER().getGOODSTYPE();
			
		}
	}
	/**
	 * 付款
	 */
	private void gotoPayOrder() {
		CreateOrderRes res = new CreateOrderRes();
		// The payment screens are started with no extras, so the order id and OPEN flag reach them
		// through this static setter, which must run before startActivity.
		res.setORDERID(detail.getORDER().getORDER_ID());
		res.setOPEN(1);
		YeeBaoPayActivity.setRes(res);
		AccountManager.getInstance().setFunctionUsePay(1);
		Intent intent;
		// 1 opens the card list, 2 Alipay, 3 WeChat Pay, and any other value, including a default
		// type outside 1–3, also opens Alipay.
		switch (payWay) {
			case 1:// 易宝支付
				intent = new Intent(this, ChooseCardListActivity1.class);
				
				break;
			case 2:// 支付宝支付
				intent = new Intent(this, AlipayActivity.class);
				break;
			case 3:// 微信支付
				intent = new Intent(this, WXPayActivity.class);
				break;
			default:// 默认走支付宝支付
				intent = new Intent(this, AlipayActivity.class);
				break;
		}
		
		
		startActivity(intent);
		// Closing the detail screen means leaving the payment screen does not return here.
		finish();
	}
	
	// 选择支付方式
	private void onClickSelectPayway() {
		Intent intent = new Intent(this, SelectPayWayActivity.class);
		intent.putExtra("from", 1);
		// The picked value comes back through the static PayWayAdapter.choosed, not through the
		// result intent, which onActivityResult ignores.
		intent.putExtra("choosed", payWay);
		startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
	}
	
	/**
	 * 1：易宝
	 * 2：支付宝
	 * 3：微信支付
	 * 
	 * @param payMode 1、易宝；2、支付宝；3、微信
	 * @return
	 * 对应的支付方式，无法识别时返回默认支付方式
	 */
	private int paymodeToPayway(String payMode) {
		// An empty code and an unknown code both fall back to PayWay.getDefaultType(); "1", "2"
		// and "3" map to the same integer.
		if (TextUtils.isEmpty(payMode)) {
			return PayWay.getDefaultType();
		}
		if ("1".equals(payMode)) {
			return 1;
		} else if ("2".equals(payMode)) {
			return 2;
		} else if ("3".equals(payMode)) {
			return 3;
		} else {
			return PayWay.getDefaultType();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Acts only on an OK result from the pay-way picker; choosing the current way again
		// changes nothing, and otherwise the label is rewritten from getPaywayNameByType.
		if (REQUESTCODE_PIC_PAYWAY == requestCode && resultCode == RESULT_OK) {
			if (payWay == PayWayAdapter.choosed) {
				return;
			} else {
				payWay = PayWayAdapter.choosed;
				tv_pay_way.setText(getPaywayNameByType(payWay));
			}
		}
	}
	
	private int getStatusColor(int status) {
		// Starts with the status-0 colour, so 0 and any value outside 1–9 keep it; status 9 reuses
		// the status-1 colour.
		int statusColor = getResources().getColor(R.color.deviceorder_status_0);
		switch (status) {
		case 1:
			statusColor = getResources().getColor(R.color.deviceorder_status_1);
			break;
		case 2:
			statusColor = getResources().getColor(R.color.deviceorder_status_2);
			break;
		case 3:
			statusColor = getResources().getColor(R.color.deviceorder_status_3);
			break;
		case 4:
			statusColor = getResources().getColor(R.color.deviceorder_status_4);
			break;
		case 5:
			statusColor = getResources().getColor(R.color.deviceorder_status_5);
			break;
		case 6:
			statusColor = getResources().getColor(R.color.deviceorder_status_6);
			break;
		case 7:
			statusColor = getResources().getColor(R.color.deviceorder_status_7);
			break;
		case 8:
			statusColor = getResources().getColor(R.color.deviceorder_status_8);
			break;
		case 9:
			statusColor = getResources().getColor(R.color.deviceorder_status_1);
			break;
		}

		return statusColor;
	}

	/**
	 * Sets the title from a string resource and makes the back button behave like the system back
	 * key.
	 */
	private void initTitle() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText( R.string.title_order_detail);
		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Cancel asks for confirmation first and calls cancelOrder only from the positive button;
		// pay goes straight to gotoPayOrder.
		switch (v.getId()) {
		case R.id.tv_cancel_order:
			new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage("确定要取消订单吗？").setNegativeButton("我再想想", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("残忍取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelOrder();
				}
			}).create().show();

			break;
		case R.id.tv_pay_now:
			gotoPayOrder();
			break;
		}
	}

	/**
	 * Posts a REGOODS request for the loaded order, so detail must already be set or reading the
	 * order id fails.
	 */
	private void confirmRece() {

		JSONObject detailJson = new JSONObject();
		try {
			detailJson.put("USERMP", USERMP);
			detailJson.put("ORDER_ID", detail.getORDER().getORDER_ID());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JSONObject finalJson = WebJsonHelper.webJson(CommandBean.REGOODS, detailJson);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, detailJson);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(finalJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage(errorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				if (!ShowOrderInfoActivity1.this.isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int MessageID, String Message, JSONObject response) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, response);
				try {
					// A reply without MESSAGE throws here, so no dialog, reload or broadcast
					// follows.
					CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage(response.getString("MESSAGE"))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							}).create();
					// Reloading on dismiss re-renders the screen through setViews, and the
					// broadcast tells listening screens to refresh their order lists.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getData();
							sendRefreshNowBroadCast();
						}
					});
					if (!ShowOrderInfoActivity1.this.isFinishing()) {
						dialog.show();
					} else {
						// When the activity is finishing, the dialog is not shown and its dismiss
						// listener never runs, so the broadcast is sent directly to still reach
						// listeners.
						sendRefreshNowBroadCast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Posts a CANCELORDER request for the loaded order; on success the server's message is shown
	 * and the screen reloads.
	 */
	private void cancelOrder() {

		JSONObject detailJson = new JSONObject();
		try {
			detailJson.put("USERMP", USERMP);
			detailJson.put("ORDER_ID", detail.getORDER().getORDER_ID());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JSONObject finalJson = WebJsonHelper.webJson(CommandBean.CANCELORDER, detailJson);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, detailJson);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(finalJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String retCode, String errorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage(errorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				if (!ShowOrderInfoActivity1.this.isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int MessageID, String Message, JSONObject response) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, response);
				try {
					CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示").setMessage(response.getString("MESSAGE"))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									 // Hiding both buttons as soon as the message is acknowledged
									 // keeps them from being tapped again while the reload is
									 // still in flight.
									 btn_cancel.setVisibility(View.GONE);
									 btn_pay.setVisibility(View.GONE);

								}
							}).create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getData();
							sendRefreshNowBroadCast();
						}
					});
					if (!ShowOrderInfoActivity1.this.isFinishing()) {
						dialog.show();
					} else {
						// Same fallback as in confirmRece: without a shown dialog the reload is
						// skipped but the refresh broadcast still goes out.
						sendRefreshNowBroadCast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 设备订单的刷新广播
	 */
	private void sendRefreshBroadCast() {
		// Sends an implicit broadcast with only the action "com.action.deviceorder.refresh" and no
		// extras.
		Intent i = new Intent();
		i.setAction("com.action.deviceorder.refresh");
		sendBroadcast(i);
	}
	
	/**
	 * 设备订单的立即刷新广播
	 */
	private void sendRefreshNowBroadCast() {
		// Uses a separate action string from sendRefreshBroadCast, so only receivers registered
		// for "com.action.deviceorder.refresh.now" are notified; no extras are attached.
		Intent i = new Intent();
		i.setAction("com.action.deviceorder.refresh.now");
		sendBroadcast(i);
	}
	
	private String getPaywayNameByType(int payWayType) {
		
		// Uses the same codes as paymodeToPayway; unlike setViews it also labels 1, and an unknown
		// type returns an empty string, which clears the pay-way label.
		switch (payWayType) {
		case 1:
			return "易宝支付";
		case 2:
			return "支付宝支付";
		case 3:
			return "微信支付";
		default:
			return "";
		}
	}
}
