/*
 * Lets the user choose a saved bank card to pay an existing order. onCreate builds a two-page
 * pager, white cards on page 0 and quick cards on page 1. Both pages start empty while the card
 * list is requested. The reply fills quickList and whiteList and rebuilds the pages, or moves to
 * InputPayInfoActivity when both lists are empty. Tapping a card runs requestPay, which sends the
 * card details and the order id held by YeeBaoPayActivity.getRes(). It stores the returned PAY_URL
 * there and opens YeeBaoPayActivity. onClick and onPageSelected keep the tab colours and the pager
 * in step.
 */
package com.renvora.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.adapter.CardInfoAdapter;
import com.renvora.pay.adapter.ChooseCardPagerAdapter;
import com.renvora.pay.bean.CardInfo;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardListActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "ChooseCardListActivity";
	/**
	 * Shared by each CardInfoAdapter built in initQuickView and initWhiteView.
	 */
	private Handler handler = new Handler();
	/**
	 * Read once when the activity object is constructed; both requests send it as USERMP.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();

	private TextView tv_use_new, tv_white, tv_quick;
	private ViewPager vp_content;
	private ChooseCardPagerAdapter pagerAdapter;
	private List<View> listView;
	/**
	 * Null until the card-list reply is parsed, so the first call to initPages in onCreate builds
	 * two pages with no adapter attached.
	 */
	private List<CardInfo> quickList, whiteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose_card);
		initTitle();
		findViews();
		setViews();
		initPages();
		// The pager opens on page 0, so the white tab is highlighted here to match.
		showOnWhiteSel();
		queryMyCardlist();
	}

	private void findViews() {
		tv_use_new = (TextView) findViewById(R.id.tv_use_new);
		tv_white = (TextView) findViewById(R.id.tv_white);
		tv_quick = (TextView) findViewById(R.id.tv_quick);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
	}

	private void setViews() {
		tv_use_new.setOnClickListener(this);
		tv_white.setOnClickListener(this);
		tv_quick.setOnClickListener(this);
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("选择银行卡");
		ImageView btnBack = (ImageView) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
	}

	private void gotoInput() {
		Intent intent = new Intent(ChooseCardListActivity.this,
				InputPayInfoActivity.class);
		startActivity(intent);
		// Finishing here means leaving the input screen does not return to this list.
		finish();
	}

	/**
	 * 查询调用
	 */
	private void initPages() {
		// Called once with no data and again after the reply; each call builds new views and a new
		// adapter, replacing the earlier pages.
		listView = new ArrayList<View>();
		listView.add(initWhiteView());
		listView.add(initQuickView());
		pagerAdapter = new ChooseCardPagerAdapter(listView);
		vp_content.setAdapter(pagerAdapter);
		// The single-listener setter replaces the earlier listener, so repeated initPages calls do
		// not stack page callbacks.
		vp_content.setOnPageChangeListener(this);
	}

	private View initQuickView() {
		View quickView = LayoutInflater.from(this).inflate(
				R.layout.pay_quick_fragment, null);
		// The inflated view is returned even when the list is empty, so the pager always has
		// exactly two pages.
		if (quickList != null && quickList.size() > 0) {
			SwipeMenuListView lv_quick_card = (SwipeMenuListView) quickView
					.findViewById(R.id.lv_quick_card);
			final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
			adapter.addAll(quickList);
			lv_quick_card.setAdapter(adapter);
			lv_quick_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> view, View arg1,
						int position, long arg3) {
					requestPay(adapter.getItem(position));
				}
			});
			adapter.notifyDataSetChanged();
		}
		return quickView;
	}

	private View initWhiteView() {
		View whiteView = LayoutInflater.from(this).inflate(
				R.layout.pay_white_fragment, null);
		if (whiteList != null && whiteList.size() > 0) {
			SwipeMenuListView lv_white_card = (SwipeMenuListView) whiteView
					.findViewById(R.id.lv_white_card);
			final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
			adapter.addAll(whiteList);
			lv_white_card.setAdapter(adapter);
			lv_white_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> view, View arg1,
						int position, long arg3) {
					requestPay(adapter.getItem(position));
				}
			});
			adapter.notifyDataSetChanged();
		}
		return whiteView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_use_new:
			gotoInput();
			break;
		case R.id.tv_white:
			// Index 0 is the white page and 1 the quick page, the order in which initPages adds
			// them.
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_quick:
			vp_content.setCurrentItem(1);
			break;
		case R.id.back_btn:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	private void showOnWhiteSel() {
		tv_white.setTextColor(getResources().getColor(R.color.white));
		tv_white.setBackgroundColor(getResources()
				.getColor(R.color.card_blue));
		tv_quick.setTextColor(getResources().getColor(R.color.gray));
		tv_quick.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void showOnQuickSel() {
		tv_quick.setTextColor(getResources().getColor(R.color.white));
		tv_quick.setBackgroundColor(getResources()
				.getColor(R.color.card_blue));
		tv_white.setTextColor(getResources().getColor(R.color.gray));
		tv_white.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void queryMyCardlist() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject postJson = WebJsonHelper.webJson(CommandBean.GETMYCARD,
				json);

		// Only the inner request body is logged, not the postJson wrapped with the command.
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		// Every path through both callbacks dismisses this progress indicator before doing
		// anything else.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(
				postJson,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						ChooseCardListActivity.this.dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						final CustomDialog dialog = new CustomDialog.Builder(
								ChooseCardListActivity.this)
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Dismissing the query's error dialog closes this
												// screen as well, unlike the pay request's dialog,
												// which closes only itself.
												ChooseCardListActivity.this.finish();
											}
										}).create();
						// The reply can arrive after the user has left, and showing a dialog on a
						// finishing activity would fail.
						if (!ChooseCardListActivity.this.isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int RetCode, String ErrorMsg,
							JSONObject jsonObject) throws JSONException {

						ChooseCardListActivity.this.dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, jsonObject);
							// getString throws if QUICK or WHITE is absent. The catch below logs
							// it and shows the error dialog, which closes this screen when
							// dismissed.
							String FastCardlist = jsonObject.getString("QUICK");
							String WhiteCardlist = jsonObject
									.getString("WHITE");
							Gson gson = new Gson();
							quickList = gson.fromJson(FastCardlist,
									new TypeToken<List<CardInfo>>() {
									}.getType());
							whiteList = gson.fromJson(WhiteCardlist,
									new TypeToken<List<CardInfo>>() {
									}.getType());
							// For example, QUICK with no cards and WHITE with two cards rebuilds
							// the pages; if both lists are empty or null, the user is sent to
							// enter new card details instead.
							if ((quickList != null && quickList.size() >= 1)
									|| (whiteList != null && whiteList.size() >= 1)) {
								initPages();
							} else {
								gotoInput();
							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
							onResponse_Error("", "数据异常，请稍后重试");
						}

					}
				});
	}

	/**
	 * 请求支付，取得支付地址后跳转支付页面
	 */
	private void requestPay(CardInfo cardInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			// The order id comes from the object returned by YeeBaoPayActivity.getRes(), so that
			// order must already be set there before a card is tapped.
			json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
			json.put("BANKCARD", cardInfo.getCARDNO());
			json.put("NAME", cardInfo.getBANK_ACC_NAME());
			json.put("IDENTCARD", cardInfo.getIDENTCARD());
			json.put("BINDTYPE", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject postJson = WebJsonHelper.webJson(CommandBean.PAYCARD, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(postJson,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						ChooseCardListActivity.this.dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						final CustomDialog dialog = new CustomDialog.Builder(
								ChooseCardListActivity.this)
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// A failed pay request leaves the list open so the
												// user can tap another card.
												dialog.dismiss();
											}
										}).create();
						if (!ChooseCardListActivity.this.isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int RetCode, String ErrorMsg,
							JSONObject jsonObject) throws JSONException {

						ChooseCardListActivity.this.dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, jsonObject);
							// A missing PAY_URL throws, and the catch shows an error dialog while
							// keeping the user on this screen.
							String PAY_URL = jsonObject.getString("PAY_URL");
							// The URL is written into the same object that supplied the order id
							// before the pay screen is started.
							YeeBaoPayActivity.getRes().setPAY_URL(PAY_URL);
							Intent intent = new Intent(
									ChooseCardListActivity.this,
									YeeBaoPayActivity.class);
							startActivity(intent);
							ChooseCardListActivity.this.finish();
						} catch (Exception e) {
							AppLogger.e(e.toString());
							onResponse_Error("", "支付请求失败，请稍后重试");
						}
					}
				});
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is the selected page index, which follows the same 0 white and 1 quick order as the
		// tabs.
		if (arg0 == 0) {
			showOnWhiteSel();
		} else if (1 == arg0) {
			showOnQuickSel();
		}
	}
}
