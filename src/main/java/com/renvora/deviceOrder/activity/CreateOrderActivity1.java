/*
 * Android screen for filling in a device order before it is placed. onCreate runs in a set order:
 * title, then view lookup, then setViews, then queryAddress. setViews reads a RequestOrder and a
 * "from" value from the launching intent and shows the goods, discount, quantity and first total.
 * Address, discount and pay way are picked on child screens, and onActivityResult applies their
 * results. The running total lives in the shared field price, which the +/- buttons, the quantity
 * watcher and the discount results update in place. On commit the order is posted, and the OPEN
 * value in the reply sends the user to a payment screen or to the order detail screen.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisator.feishua.wxpay.WXPayActivity;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 填写订单,点击确定生成订单后，支付，或者查看订单详情
 */
public class CreateOrderActivity1 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CreateOrderActivity1.class.getSimpleName();
	/**
	 * Read once when the activity is constructed, then sent as USERMP in both the address query
	 * and the order request.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();
	/** 用于向地址列表页面发送请求码 */
	public static final int REQUESTCODE_CHOOSE_ADDR = 2;
	/** 用于向选择优惠页面发送请求码 */
	private static final int REQUESTCODE_PIC_PRIVILEGE = 3;
	/** 用于向选择支付方式页面发送请求码 */
	private static final int REQUESTCODE_PIC_PAYWAY = 4;
	/** 地址列表回传的结果码，代表需要重新查询地址 */
	public static final int RESULT_REFRESH_ADDR = 101;
	// //////////////////////////控件/////////////////////////////////
	/** 显示“无地址” */
	private TextView tv_no_addr;
	/** 地址部分的人名和电话 */
	private TextView tv_name_phoneno;
	/** 地址信息 */
	private TextView tv_address;
	/** 显示地址的布局 */
	private LinearLayout ll_showaddr;
	/** 设备名称 */
	private TextView tv_pos_name;
	/** 单价 */
	private TextView tv_one_price;
	/** 优惠方式描述 */
	private TextView tv_privilege_describe;
	/** 支付方式 */
	private TextView tv_payway;
	/** 合计金额 */
	private TextView tv_total_price;
	/** 数量 */
	private EditText et_num;
	/** 数量减少、增加按钮 */
	private LinearLayout ll_minus_num, ll_add_num;
	/** 地址、优惠、支付方式部分的布局 */
	private RelativeLayout rl_address, rl_privilege, rl_payway;
	private ImageView iv_right_arrow_pri, iv_right_arrow_payway;
	/** 提交订单 */
	private Button btn_commit;
	/** 下单数目部分 */
	private LinearLayout ll_num;
	/**
	 * Filled in setViews with the numbered lines of the order explanation, appended one after
	 * another.
	 */
	private TextView tv_tip;
	// //////////////////////////页面传来及临时数据/////////////////////////////////
	/** 地址信息，如果无地址，则为null值 */
	private Address address;
	/** 订单信息，无地址、优惠信息 */
	private RequestOrder order;
	/** 参数名：“from”，参数值：1，2，或 3，默认为3 */
	private int from = 3;
	/** 数量，默认为1 */
	private int num = 1;
	/** 合计价格 */
	private double price;
	/** 支付方式 */
	private int payWay = PayWay.getDefaultType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_create_order1);
		initTitle();
		// Views must be found before setViews runs, because setViews writes to them and binds
		// listeners to them.
		findViews();
		setViews();
		queryAddress();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		tv_no_addr = (TextView) findViewById(R.id.tv_no_addr);
		tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pos_name = (TextView) findViewById(R.id.tv_pos_name);
		tv_one_price = (TextView) findViewById(R.id.tv_one_price);
		tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		et_num = (EditText) findViewById(R.id.et_num);
		ll_showaddr = (LinearLayout) findViewById(R.id.ll_showaddr);
		ll_minus_num = (LinearLayout) findViewById(R.id.ll_minus_num);
		ll_add_num = (LinearLayout) findViewById(R.id.ll_add_num);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_privilege = (RelativeLayout) findViewById(R.id.rl_privilege);
		rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
		iv_right_arrow_pri = (ImageView) findViewById(R.id.iv_right_arrow_pri);
		iv_right_arrow_payway = (ImageView) findViewById(R.id.iv_right_arrow_payway);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		ll_num = (LinearLayout) findViewById(R.id.ll_num);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}

	/**
	 * 对控件设置事件处理
	 */
	private void setViews() {
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getIntExtra("from", 3);
			order = (RequestOrder) intent.getSerializableExtra("order");
			if (order != null) {
				// Starting total is one unit at full price, since num starts at 1; the branches
				// below may lower it or replace it.
				price = num * order.getAMOUNT();
			}
		}
		// 如果无订单信息，则返回
		if (order == null) {
			toastShort("初始化订单数据为空");
			return;
		}
		// 绑定事件
		ll_add_num.setOnClickListener(this);
		ll_minus_num.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_payway.setOnClickListener(this);

		// Set before the watcher is attached further down, so writing the initial "1" does not run
		// onTextChanged.
		et_num.setText(num + "");
		// from 2 subtracts the order's own G_* discount from the total. from 1 only shows the
		// description and keeps the full price. from 3 shows no discount. Example: AMOUNT 100,
		// G_TYPE 2, G_VALUE 80 gives a gift value of 20 and a total of 80.
		if (from == 2) {
			tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
			// 优惠金额
			double gift_value = getGiftValue(order.getG_TYPE(), order.getG_VALUE(), order.getAMOUNT());
			// 减去优惠金额
			price = price - gift_value;
			tv_total_price.setText(getPriceStr(price));
		} else if (from == 1) {
			// 初始化优惠方式信息
			tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
			tv_total_price.setText(getPriceStr(price));
		} else if (from == 3) {
			tv_privilege_describe.setText("未使用");
			tv_total_price.setText(getPriceStr(price));
		}

		tv_pos_name.setText(order.getGOODSNAME());
		// 可选择优惠
		if (order.getOPGIFT() == 1) {
			if (order.getGIFT() != null) {
				tv_privilege_describe.setText(getPrivilegeDescribe(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getGIFT().getGIFT_TYPE()));
				// 优惠金额
				double gift_value = getGiftValue(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getAMOUNT());
				// 减去优惠金额
				price = price - gift_value;
				tv_total_price.setText(getPriceStr(price));
				order.setCUSGIFTID(order.getGIFT().getCUSGIFTID());
			}
			showPrivilegeSelectable();
		} else if (order.getOPGIFT() == 3) {
			// 不可选择优惠，活动抢购，合计金额取活动价
			tv_privilege_describe.setText("活动抢购");
			// The sale price replaces the total outright, so no earlier discount is kept, and num
			// is not multiplied in here.
			price = order.getDISAMOUNT();
			tv_total_price.setText(getPriceStr(price));
			showPrivilegeUnselectable();
		} else {
			// 无优惠
			showPrivilegeUnselectable();
		}
		// Only OPNUM 1 shows the quantity row. Otherwise the +/- buttons and the input stay hidden
		// and num remains 1.
		if (1 == order.getOPNUM()) {
			ll_num.setVisibility(View.VISIBLE);
		} else {
			ll_num.setVisibility(View.GONE);
		}
		// 数量输入文本监听
		et_num.addTextChangedListener(tw_num);
		// 初始化付款方式
		tv_payway.setText(getPaywayNameByType(payWay));
		// 下单说明以“||”分隔，逐条编号显示
		if (!TextUtils.isEmpty(order.getORDER_EXPLAIN())) {
			// The regex splits on a literal "||". For "a||b", tv_tip gets "1. a\n2. b\n".
			String ss[] = order.getORDER_EXPLAIN().split("\\|\\|");
			for (int i = 0; i < ss.length; i++) {
				tv_tip.append((i + 1) + ". " + ss[i] + "\n");
			}
		}
	}

	/** 优惠可选，点击进入选择界面 */
	private void showPrivilegeSelectable() {
		iv_right_arrow_pri.setVisibility(View.GONE);
		// Registering this row as a listener is what lets onClick route taps to
		// onClickSelectPrivilege.
		rl_privilege.setOnClickListener(this);
	}

	/** 不显示查看，不能选择 */
	private void showPrivilegeUnselectable() {
		iv_right_arrow_pri.setVisibility(View.GONE);
		rl_privilege.setBackgroundResource(R.color.white);
		// Removing the listener means taps on the discount row no longer reach onClick.
		rl_privilege.setOnClickListener(null);
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("填写订单");
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回键退回本页面上一级
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id. A view only gets here if setViews registered it, and setViews
		// returns early without registering any when there is no order.
		switch (v.getId()) {
		case R.id.rl_address:
			onClickSelectAddr();
			break;
		case R.id.rl_privilege:
			onClickSelectPrivilege();
			break;
		case R.id.rl_payway:
			onClickSelectPayway();
			break;
		case R.id.ll_add_num:
			onClickAdd();
			break;

		case R.id.ll_minus_num:
			onClickMinus();
			break;
		case R.id.btn_commit:
			onClickCommit();
			break;
		}
	}

	/**
	 * 选择支付方式
	 */
	private void onClickSelectPayway() {
		Intent intent = new Intent(CreateOrderActivity1.this, SelectPayWayActivity.class);
		intent.putExtra("from", 1);
		// The current pay way preselects an entry. The choice comes back through
		// PayWayAdapter.choosed, not through the result intent.
		intent.putExtra("choosed", payWay);
		startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
	}

	/**
	 * 选择优惠方式
	 */
	private void onClickSelectPrivilege() {
		// The static PrivilegeActivity.CUSGIFTID carries the current discount to the selection
		// screen. The same field is read back in onActivityResult.
		if (!TextUtils.isEmpty(order.getCUSGIFTID())) {
			PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
		}
		Intent intent = new Intent(CreateOrderActivity1.this, PrivilegeActivity.class);
		startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
	}

	/**
	 * 点击 -
	 */
	private void onClickMinus() {
		// Quantity never drops below 1. Example: num 2, AMOUNT 100, price 200 becomes num 1, price
		// 100.
		if (num <= 1) {
			return;
		}
		num = num - 1;
		price = price - order.getAMOUNT();
		tv_total_price.setText(getPriceStr(price));
		// Setting the text runs the watcher, but num already equals the new value, so the watcher
		// returns without changing price.
		et_num.setText(String.valueOf(num));
		et_num.setCursorVisible(false);
	}

	/**
	 * 点击 +
	 */
	private void onClickAdd() {
		// The upper bound is the order's MAXNUM, and a toast shows the limit.
		if (num >= order.getMAXNUM()) {
			toastShort("最多能购买" + order.getMAXNUM() + "台");
			return;
		}
		num = num + 1;
		price = price + order.getAMOUNT();
		tv_total_price.setText(getPriceStr(price));
		et_num.setText(String.valueOf(num));
		et_num.setCursorVisible(false);
	}

	/**
	 * 选择地址
	 */
	private void onClickSelectAddr() {
		Intent intent = new Intent(CreateOrderActivity1.this, AddressListActivity.class);
		// The current address id preselects an entry in the list. With no address, 1 is sent in
		// its place.
		if (address != null) {
			intent.putExtra("checked_addr_id", address.getADDRESS_ID());
		} else {
			// 无地址时默认传1
			intent.putExtra("checked_addr_id", 1);
		}
		startActivityForResult(intent, REQUESTCODE_CHOOSE_ADDR);
	}

	/**
	 * 提交生成订单
	 */
	private void onClickCommit() {
		// The order is sent only when an address exists and num is within 0..MAXNUM.
		if (checkData()) {
			addOrder();
		}
	}

	/**
	 * 检查数据
	 */
	private boolean checkData() {
		if (address == null) {
			// 抖一抖，动画效果
			YoYo.with(Techniques.Shake).duration(1000).playOn(rl_address);
			toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
			return false;
		}
		if (num < 0 || num > order.getMAXNUM()) {
			toastLong("数量超过限制，最多可以购买" + order.getMAXNUM() + "台");
			return false;
		}
		return true;
	}

	/**
	 * 查询用户地址
	 */
	private void queryAddress() {
		// 封装请求JSON参数
		JSONObject postData = new JSONObject();
		// A JSONException is only printed, and the request is still sent with whatever was put.
		try {
			postData.put("USERMP", USERMP);
		} catch (JSONException e) {
			// 防止json封装出现错误
			e.printStackTrace();
		}
		// WebJsonHelper wraps the body with the ADDR command before Volley posts it over SSL.
		JSONObject requestData = WebJsonHelper.webJson(CommandBean.ADDR, postData);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, postData);
		// 显示等待动画
		showProgress(CreateOrderActivity1.this);
		// 处理返回结果
		VolleyHelper.getInstance().addSSLTask(requestData, new VolleyCallBack() {
			@Override
			public void onResponse_Error(final String RetCode, final String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog customDialog = new CustomDialog.Builder(CreateOrderActivity1.this).setTitle("").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				// Showing a dialog on an activity that is finishing can fail on Android, so the
				// dialog is skipped in that case.
				if (!CreateOrderActivity1.this.isFinishing()) {
					customDialog.show();
				}
			}

			@Override
			public void onResponse_Body(int RetCode, String ReqDesc, JSONObject responseData) throws JSONException {
				try {
					dismissProgress();
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, responseData);
					/** 默认显示第一项地址 */
					String ADDR = responseData.getString("ADDR");
					Gson gson = new Gson();
					List<Address> list = gson.fromJson(ADDR, new TypeToken<List<Address>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						address = list.get(0);
					} else {
						address = null;
					}
					showAddr();
				} catch (Exception ex) {
					AppLogger.e(ex.toString());
				}
			}
		});
	}

	/**
	 * 生成订单
	 */
	private void addOrder() {
		// 封装请求JSON参数
		JSONObject postData = new JSONObject();
		try {
			postData.put("USERMP", USERMP);
			// CUSGIFTID may be the id taken from GIFT in setViews, the id from the discount
			// screen, or "-1" when the user chose none.
			postData.put("CUSGIFTID", order.getCUSGIFTID());
			postData.put("ADDRESS_ID", address.getADDRESS_ID());
			postData.put("ACTID", order.getACTID());
			postData.put("NUM", num);
			// PAY_MODE is put only for pay ways 1 to 3. Any other value leaves it out of the
			// request.
			switch (payWay) {
			case 1:
				postData.put("PAY_MODE", 1);
				break;
			case 2:
				postData.put("PAY_MODE", 2);
				break;
			case 3:
				postData.put("PAY_MODE", 3);
				break;
			}
			postData.put("GOODSID", order.getGOODSID());
		} catch (JSONException e) {
			// 防止json封装出现错误
			e.printStackTrace();
		}
		JSONObject requestData = WebJsonHelper.webJson(CommandBean.PAYORDER, postData);

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, postData);
		showProgress(CreateOrderActivity1.this);
		VolleyHelper.getInstance().addSSLTask(requestData, new VolleyCallBack() {
			@Override
			public void onResponse_Error(final String RetCode, final String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog customDialog = new CustomDialog.Builder(CreateOrderActivity1.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if (!CreateOrderActivity1.this.isFinishing()) {
					customDialog.show();
				}
			}

			@Override
			public void onResponse_Body(int RetCode, String ReqDesc, JSONObject responseData) throws JSONException {
				// The progress dialog is closed before parsing, so it goes away even if parsing
				// throws.
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, responseData);
					CreateOrderRes res = GsonUtils.toBean(responseData.toString(), CreateOrderRes.class);
					// OPEN 1 goes to payment and OPEN 2 to the order detail. Any other value keeps
					// this screen open, but the refresh broadcast is still sent.
					if (1 == res.getOPEN()) {
						gotoPayOrder(res);
					} else if (2 == res.getOPEN()) {
						showOrderDetail(res);
					}
					sendRefreshBroadCast();
				} catch (Exception ex) {
					AppLogger.e(ex.toString());
				}
			}
		});
	}

	/**
	 * 支付订单
	 */
	private void gotoPayOrder(CreateOrderRes res) {
		// The reply is handed to YeeBaoPayActivity through a static setter rather than an intent
		// extra, and the account is flagged with setFunctionUsePay(1) before the payment screen
		// opens.
		YeeBaoPayActivity.setRes(res);
		AccountManager.getInstance().setFunctionUsePay(1);
		// 根据支付方式跳转对应的支付页面
		Intent intent = null;
		// Pay ways 1, 2 and 3 each open their own payment activity. Any other value leaves intent
		// null.
		switch (payWay) {
		case 1:
			intent = new Intent(CreateOrderActivity1.this, ChooseCardListActivity1.class);
			break;
		case 2:
			intent = new Intent(CreateOrderActivity1.this, AlipayActivity.class);
			break;
		case 3:
			intent = new Intent(CreateOrderActivity1.this, WXPayActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		} else {
			toastShort("非法的支付方式");
		}
		// This screen finishes even when no payment activity was started.
		finish();
	}

	/**
	 * 查看订单详情
	 */
	private void showOrderDetail(CreateOrderRes res) {
		Intent intent = new Intent(CreateOrderActivity1.this, ShowOrderInfoActivity1.class);
		// The detail screen gets only the order id under the extra name "ORDER_ID".
		intent.putExtra("ORDER_ID", res.getORDERID());
		startActivity(intent);
		finish();
	}

	/**
	 * 发送刷新广播
	 */
	private void sendRefreshBroadCast() {
		// 发送刷新广播
		Intent intent = new Intent();
		// Broadcasts this action with no extras. Receivers registered for it are told the order
		// list has changed.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}

	/**
	 * 显示地址
	 */
	private void showAddr() {
		// A null address shows the "no address" text and hides the address block.
		if (address != null) {
			tv_no_addr.setVisibility(View.GONE);
			ll_showaddr.setVisibility(View.VISIBLE);

			// 1、----------------人名电话部分---------------
			StringBuilder nameAndPhone = new StringBuilder();
			// 空格隔开
			nameAndPhone.append(address.getACCEPT_PERSON() + " " + address.getPHONE());
			tv_name_phoneno.setText(nameAndPhone.toString());

			// 2、----------------地址信息部分，从数据库中查找省市区---------------
			// 指定查询的数据库
			RegionBean provinceName = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
			RegionBean cityName = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
			String addr = provinceName != null ? provinceName.getREGION_NAME() : "";
			if (cityName != null) {
				addr += cityName.getREGION_NAME();
			}

			// The district is optional and is only looked up when its id is non-empty.
			if (!TextUtils.isEmpty(address.getDISTRICT())) {
				RegionBean districtName = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
				if (districtName != null) {
					addr += districtName.getREGION_NAME();
				}
			}

			// 空格隔开
			addr += (" " + address.getADDRESS_DETAIL());
			tv_address.setText(addr);

		} else {
			tv_no_addr.setVisibility(View.VISIBLE);
			ll_showaddr.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是选择地址返回的数据
		if (REQUESTCODE_CHOOSE_ADDR == requestCode) {
			// RESULT_OK carries the chosen Address under "addr". RESULT_REFRESH_ADDR means the
			// list changed, so the addresses are fetched again from the server.
			if (resultCode == RESULT_OK) {
				address = (Address) data.getSerializableExtra("addr");
				showAddr();
			} else if (resultCode == RESULT_REFRESH_ADDR) {
				LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
				queryAddress();
			}

		} else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) {// 选择优惠返回的数据
			if (resultCode == RESULT_OK) {
				// "-1" means no discount was picked. The total resets to num × AMOUNT, and "-1" is
				// stored as the CUSGIFTID sent with the order.
				if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {
					LogUtil.d(TAG, "没选择");
					price = num * order.getAMOUNT();
					order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
					tv_privilege_describe.setText("未使用");
					tv_total_price.setText(getPriceStr(price));
				} else {
					// 和当前选择的优惠CUSGIFTID不同，则变更优惠内容
					if (!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {
						showAfterChoosePrivilege((RequestOrder) data.getSerializableExtra("order"));
					}
				}

			}
		} else if (REQUESTCODE_PIC_PAYWAY == requestCode) {// 选择支付方式
			// 和支付适配器中存放的数据不同时才更改支付方式
			if (resultCode == RESULT_OK) {
				// The adapter's static choosed value is taken as the result, and the label changes
				// only when it differs.
				if (payWay != PayWayAdapter.choosed) {
					payWay = PayWayAdapter.choosed;
					tv_payway.setText(getPaywayNameByType(payWay));
				}
			}
		}
	}

	/**
	 * 返回活动选择页后应该显示的内容（根据RequestOrder中的数据）
	 */
	private void showAfterChoosePrivilege(RequestOrder order) {
		// Only the discount fields are copied from the returned order, so AMOUNT, MAXNUM and the
		// rest stay as they were.
		this.order.setCUSGIFTID(order.getCUSGIFTID());
		this.order.setGIFT_TYPE(order.getGIFT_TYPE());
		this.order.setG_TYPE(order.getG_TYPE());
		this.order.setG_VALUE(order.getG_VALUE());
		tv_privilege_describe.setText(getPrivilegeDescribe(this.order.getG_TYPE(), this.order.getG_VALUE(), this.order.getGIFT_TYPE()));
		// Price is recomputed from scratch rather than adjusted. Example: num 2, AMOUNT 100,
		// G_TYPE 1, G_VALUE 30 gives 200 − 30 = 170.
		price = num * this.order.getAMOUNT() - getGiftValue(this.order.getG_TYPE(), this.order.getG_VALUE(), this.order.getAMOUNT());
		tv_total_price.setText(getPriceStr(price));
	}

	/**
	 * 字符串格式的合计金额
	 */
	private String getPriceStr(double price) {
		// The amount text from DoubleUtil fills the format in the deviceorder_total_price string
		// resource.
		return String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(price));
	}

	/**
	 * 优惠值描述
	 */
	private String getPrivilegeDescribe(int g_type, double value, String gift_type_name) {
		String result = "";
		// The value is cast to int, so 30.5 shows as "30元" followed by the gift name.
		if (1 == g_type) {
			// 降价型：金额加优惠名称
			result = (int) value + "元" + gift_type_name;
		} else {
			result = gift_type_name;
		}
		return result;
	}

	/**
	 * 获取优惠金额
	 * 
	 * @param type
	 *            优惠类型(降价型:1,打折型:2,免费型:3)
	 * @param value
	 *            优惠值
	 * @param amount
	 *            费用
	 * @return 降价型返回优惠值，打折型返回费用减去优惠值，免费型返回费用，其他返回0
	 */
	private double getGiftValue(int type, double value, double amount) {
		// An unknown type gives 0, which leaves the total unchanged. For type 2 the value is the
		// discounted price: amount 100, value 85 gives a discount of 15.
		double giftvalue = 0.00;
		switch (type) {
		// 降价型
		case 1:
			giftvalue = value;
			break;
		// 打折型
		case 2:
			giftvalue = (amount - value);
			break;
		// 免费型
		case 3:
			giftvalue = amount;
			break;
		}
		return giftvalue;
	}

	/**
	 * 根据支付方式定义的值获取支付方式的名称
	 */
	private String getPaywayNameByType(int payWayType) {
		String result = "";
		switch (payWayType) {
		case 1:
			result = "易宝支付";
			break;
		case 2:
			result = "支付宝支付";
			break;
		case 3:
			result = "微信支付";
			break;
		}
		return result;
	}

	/**
	 * 输入框文本监听器
	 */
	private TextWatcher tw_num = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.d(TAG, "onTextChanged...s=" + s);
			// Clearing the field resets to one unit. Example: num 3, AMOUNT 100, price 300 becomes
			// price 300 − 200 = 100. num is set before setText, so the nested call sees "1" equal
			// to num and returns.
			if (TextUtils.isEmpty(s)) {
				price -= (order.getAMOUNT() * (num - 1));
				tv_total_price.setText(getPriceStr(price));
				num = 1;
				et_num.setText("1");
				et_num.setSelection(1);
			} else {
				// The field's own text triggers this watcher again on each setText below, and the
				// equality check stops that loop.
				int inputNum = Integer.valueOf(s.toString());
				if (inputNum <= 0) {
					price -= (order.getAMOUNT() * (num - 1));
					tv_total_price.setText(getPriceStr(price));
					num = 1;
					et_num.setText("1");
					et_num.setSelection(1);
				} else if (inputNum == num) {
					return;
				} else {
					// Values above MAXNUM are clamped, and the clamped value is written back into
					// the field.
					if (inputNum > order.getMAXNUM()) {
						inputNum = order.getMAXNUM();
						toastLong("数量超过限制，最多可以购买" + inputNum + "台");
					}
					// Adjusts by the difference only. Example: num 2, input 5, AMOUNT 100 adds 300
					// to price.
					price += (order.getAMOUNT() * (inputNum - num));
					tv_total_price.setText(getPriceStr(price));
					num = inputNum;
					et_num.setText(String.valueOf(num));
					// The cursor moves to the end of the rewritten text so typing continues after
					// the digits.
					et_num.setSelection(String.valueOf(num).length());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
