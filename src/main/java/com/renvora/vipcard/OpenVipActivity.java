/*
 * Lists the VIP packages that command 3101 returns and lets the merchant buy one by paying with a
 * card. The list is kept in cardList, which backs the adapter. Tapping a row stores it in
 * selectVipCard and opens a PayForVipDialog. Confirming in that dialog runs swipeToPay, which
 * checks location and the Bluetooth reader, then sends command 3104 to create an order. When an
 * ORDERID comes back, intentToReadCard opens the card-reading screen that matches the reader's
 * serial prefix and closes this screen.
 */
package com.renvora.vipcard;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseTitleActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.k200LD.ReadCardActivityByK200LD;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.utils.DataUtil;
import com.renvora.view.PayForVipDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends BaseTitleActivity implements MultiItemTypeAdapter.OnItemClickListener {


	@BindView(R.id.ll_content)
	LinearLayout ll_content;
	@BindView(R.id.rv_vip_suit)
	RecyclerView rv_vip_suit;
	CommonAdapter vipAdapter;

	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same instance.
	 */
	private List<VipCard> cardList = new ArrayList<>();
	private VipCard selectVipCard;//选择的vip计划

	/**
	 * Set from the 3104 response and passed to the card-reading screen with the amount.
	 */
	String orderId;
	/**
	 * Passed unchanged to every card-reading screen.
	 */
	String rateId = "-1000";
	/**
	 * Empty until intentToReadCard fills it and longitude from LocationUtil; once both are
	 * non-empty they are not refreshed.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Set to true only when confirming finds the reader offline, and reset to false at the start
	 * of each confirm.
	 */
	boolean isNeedCreateOrderAfterBleConnect = false;

	@Override
	public String getTitleStr() {
		return getString(R.string.title_vip_center);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_open_vip;
	}

	@Override
	public void initView() {

		rv_vip_suit.setLayoutManager(new LinearLayoutManager(this));
		vipAdapter = new CommonAdapter<VipCard>(this, R.layout.item_vip_card, cardList) {
			@Override
			protected void convert(ViewHolder holder, VipCard vipCard, int position) {
				if (vipCard != null) {
					// The month label appears only when MON is non-empty and all digits; "12"
					// gives "超级会员  12个月", while "1.5" or an empty value gives just "超级会员".
					if (!TextUtils.isEmpty(vipCard.getMON()) && TextUtils.isDigitsOnly(vipCard.getMON())) {
						holder.setText(R.id.tv_vip_year, "超级会员  " + Integer.parseInt(vipCard.getMON()) + "个月");
					} else {
						holder.setText(R.id.tv_vip_year, "超级会员");
					}
					holder.setText(R.id.tv_vip_money, AmountUtil.getAmount(vipCard.getAMOUNT()));
					// The struck-through original price is shown only when the sale amount is
					// below the original; for example AMOUNT 99 and ORIGIN_AMOUNT 199 show a
					// struck "199", and equal values hide it.
					if (DataUtil.str2Double(vipCard.getAMOUNT()) >= DataUtil.str2Double(vipCard.getORIGIN_AMOUNT())) {
						holder.setVisible(R.id.tv_normal_user_price, false);
					} else {
						holder.setVisible(R.id.tv_normal_user_price, true);
						holder.setText(R.id.tv_normal_user_price, getString(R.string.rmb) + AmountUtil.getAmount(vipCard.getORIGIN_AMOUNT()));

						TextView btNoDiscount = (TextView) holder.getView(R.id.tv_normal_user_price);//加中划线
						// setFlags replaces every paint flag with strike-through alone, so
						// anti-aliasing has to be turned back on in the next line.
						btNoDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						btNoDiscount.getPaint().setAntiAlias(true);//抗锯齿
					}

					// The wording follows the account's current VIP state: existing members see
					// that the validity can be extended to the date, and others see the plain
					// expiry date.
					if (isVipUser()) {
						holder.setText(R.id.tv_vip_valid_date, "有效期可延至" + vipCard.getEXPIRE_TIME());
					} else {
						holder.setText(R.id.tv_vip_valid_date, "有效期至" + vipCard.getEXPIRE_TIME());
					}
				}
			}

		};

		rv_vip_suit.setAdapter(vipAdapter);
		vipAdapter.setOnItemClickListener(this);
		// Uses 20 px spacing; the decoration adds a top inset only to the first row, so rows are
		// not double-spaced.
		rv_vip_suit.addItemDecoration(new CardVipItemDecoration(20));
	}

	@OnClick(R.id.tv_protocol)
	public void protocalDetail() {
		//打开立刷vip协议
		H5Activity.newInstance(this, "立刷商户版VIP会员服务协议", VolleyHelper.VIP_SERVICE_PROTOURL, false);
	}

	@Override
	public void initData() {
		// Light status-bar text is used for this screen's header.
		ImmersionBar.with(this)
				.statusBarDarkFont(false)
				.init();
		queryVipCards();
	}

	/**
	 * Sends command 3101 for the package list. The list is replaced only when PACKAGE_LIST is
	 * non-empty, so a null or empty reply leaves the current rows in place. On an error, the
	 * server message is shown as a toast.
	 */
	private void queryVipCards() {
		JSONObject parms = new JSONObject();
		try {
			parms.put("USERMP", AccountManager.getInstance().getCustomerId());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		int cmdID = 3101;
		JSONObject postData = WebJsonHelper.webJson(cmdID, parms);
		String url = VolleyHelper.rootUrl_gaiwen_member;
		VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
				toastShort("" + msg);
			}

			@Override
			public void onResponse_Body(int cmdId, String msg, JSONObject result)
					throws JSONException {
				dismissProgress();
				VipSuitListResult ret = GsonUtils.toBean(result.toString(), VipSuitListResult.class);
				if (ret != null && ret.getPACKAGE_LIST() != null && ret.getPACKAGE_LIST().size() > 0) {
					cardList.clear();
					cardList.addAll(ret.getPACKAGE_LIST());
					vipAdapter.notifyDataSetChanged();
				}
			}

		});
	}


	// 创建VIP订单(3104)
	private void createVipOrder(String packageId, final String amount) {
		// Returns without a message if location is not ready; swipeToPay already checks this
		// before calling here.
		if (!LocationUtil.getInstance().isLocationSuccess(this)) {
			return;
		}
		JSONObject parms = new JSONObject();
		try {
			parms.put("USERMP", AccountManager.getInstance().getCustomerId());
			parms.put("PACKAGE_ID", packageId);

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		int cmdID = 3104;
		// The progress dialog is shown before the request, and both callbacks dismiss it.
		showCancleProgress(this);
		JSONObject postData = WebJsonHelper.webJson(cmdID, parms);
		String url = VolleyHelper.rootUrl_gaiwen_member;
		VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
				toastShort("" + msg);

			}

			@Override
			public void onResponse_Body(int cmdId, String msg, JSONObject result)
					throws JSONException {
				dismissProgress();
				// getString throws if ORDERID is absent, and the exception leaves through the
				// callback's throws clause; an empty id only shows a toast.
				orderId = result.getString("ORDERID");

				if (TextUtils.isEmpty(orderId)) {
					toastShort("创建订单失败");
				} else {
					AccountManager.getInstance().bInfo.setVipOrderId(orderId);
					intentToReadCard(amount);
				}
			}
		});

	}

	/**
	 * Time of the last rejected launch attempt; it starts at 0, so the first call always passes
	 * the 2000 ms check.
	 */
	long mTime;

	private void intentToReadCard(String amount) {
		// Calls within 2000 ms of mTime are rejected with a toast, and mTime is reset to now, so
		// rapid repeated taps keep being rejected.
		long delta = System.currentTimeMillis() - mTime;
		if (delta < 2000) {
			toastShort("操作过于频繁");
			mTime = System.currentTimeMillis();
			return;
		}

		//如果读卡界面已经打开,返回
		if (BaseActivity.hasActivity("ReadCardActivity")) {
			return;
		}
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			latitude = LocationUtil.getLatitude();
			longitude = LocationUtil.getLongtitude();
		}

		// Picks the reader screen by serial prefix: "GW" opens the K200G screen, "LD" opens the
		// K200LD screen, and any other prefix opens the generic ReadCardActivity.
		if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
			ReadCardActivityByK200G.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, latitude, longitude);
		} else if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD")){
			ReadCardActivityByK200LD.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, latitude, longitude);
		}else {
			ReadCardActivity.startReadCardActivityConsume(this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, latitude, longitude);
		}
		// Closes the package list once reading starts, so returning from payment does not land
		// back here.
		finish();

	}

	private boolean isVipUser() {
		return AccountManager.getInstance().getBussinessInfo().isVip();

	}

	//点击列表项
	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		// Guards against a click position that no longer exists after the list has been replaced.
		if (cardList != null && cardList.size() > position) {
			selectVipCard = cardList.get(position);
			openVip();
		}
	}

	@Override
	public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		return false;
	}


	PayForVipDialog dialog;

	/**
	 * Any earlier dialog is dismissed first so that only one payment dialog is open. The card and
	 * listener are attached after show, and the listener keeps using the dialog field.
	 */
	private void openVip() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new PayForVipDialog();
		dialog.show(getSupportFragmentManager(), null);
		dialog.setVipCard(selectVipCard);

		dialog.setListener(new PayForVipDialog.OnPayListener() {
			@Override
			public void onConfirmPay() {
				//刷卡流程
				if (swipeToPay()) {
					dialog.dismiss();
					dialog = null;
				}

			}
		});
	}

	/**
	 * 开通vip,是否可以刷卡 true 可以弹出刷卡界面 false,不能刷卡
	 */
	public boolean swipeToPay() {

		// Checks run in a fixed order: location first, then the reader connection, then order
		// creation. It returns true even when no card is selected, in which case no order is sent.
		isNeedCreateOrderAfterBleConnect = false;

		if (!isLocationSuccess()) {
			toastShort(getString(R.string.locationing));
			return false;
		}

		// When the reader is offline, the Bluetooth service is started and false is returned so
		// the dialog stays open.
		if (!BluetoothManageService.isOnline()) {
			startBluetoothWacthService();
			isNeedCreateOrderAfterBleConnect = true;
			return false;
		}
		if (selectVipCard != null) {
			createVipOrder(selectVipCard.getPACKAGE_ID(), selectVipCard.getAMOUNT());
		}

		return true;
	}


	private boolean isLocationSuccess() {
		return LocationUtil.getInstance().isLocationSuccess(this);
	}

	private void startBluetoothWacthService() {
		// The service starts only when a reader serial number is stored; otherwise nothing
		// happens.
		if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
			BluetoothManageService.startBluetoothManageService(this, AccountManager.getInstance().bInfo.getPOSSN());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
