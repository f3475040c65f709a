/*
 * A single-list variant of the card chooser that offers only quick-pay cards. onCreate requests
 * the card list. A non-empty QUICK list is bound to the list view, and an empty one sends the user
 * to InputPayInfoActivity and closes this screen. Tapping a card sends the pay request and opens
 * YeeBaoPayActivity with the returned PAY_URL, but this screen stays open. A receiver registered
 * in onResume closes it when the finish action is broadcast, and the finish override removes that
 * receiver.
 */
package com.renvora.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.renvora.pay.bean.CardInfo;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardListActivity1 extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ChooseCardListActivity1";
	private Handler handler = new Handler();
	private String USERMP = AccountManager.getInstance().getCustomerId();

	private TextView tv_use_new;
	/**
	 * Bound directly from the layout; it stays empty until the card-list reply supplies at least
	 * one quick card.
	 */
	private SwipeMenuListView lv_quick_card;
	private List<CardInfo> quickList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choosecard1);
		initTitle();
		findViews();
		queryMyCardlist();
	}

	@Override
	protected void onResume() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.action.finish.inputpayinfo");
		// The receiver stays registered while the activity is in the background, since it is
		// removed in finish and not in onPause.
		registerReceiver(finishReceiver, intent);
		super.onResume();
	}

	@Override
	public void finish() {
		LogUtil.d(TAG, "finish...");
		// Every close in this class goes through finish, so the receiver from onResume is removed
		// on each of them.
		unregisterReceiver(finishReceiver);
		super.finish();
	}

	/**
	 * 收到关闭广播时结束本页面
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets another screen close this chooser by broadcasting the finish action.
			ChooseCardListActivity1.this.finish();
		}
	};

	private void findViews() {
		lv_quick_card = (SwipeMenuListView) findViewById(R.id.lv_quick_card);
		tv_use_new = (TextView) findViewById(R.id.tv_use_new);
		tv_use_new.setOnClickListener(this);
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("选择快捷支付卡");
		ImageView btnBack = (ImageView) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
	}

	private void gotoInput() {
		Intent intent = new Intent(this, InputPayInfoActivity.class);
		// This screen is not finished here; it stays underneath and can later be closed by the
		// finish broadcast.
		startActivity(intent);
	}

	/**
	 * 查询调用
	 */
	private void initQuickView() {
		// Called only from the card-list reply; the adapter is created there because the list has
		// no data before then.
		if (quickList != null && quickList.size() > 0) {
			final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
			adapter.addAll(quickList);
			lv_quick_card.setAdapter(adapter);
			lv_quick_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					requestPay(adapter.getItem(position));

				}
			});
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_use_new:
			gotoInput();
			break;
		case R.id.back_btn:
			this.onBackPressed();
			break;
		default:
			break;
		}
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

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(
				postJson,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						ChooseCardListActivity1.this.dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						final CustomDialog dialog = new CustomDialog.Builder(
								ChooseCardListActivity1.this)
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// With no card list to choose from, dismissing the
												// query's error dialog also closes this screen.
												ChooseCardListActivity1.this.finish();
											}
										}).create();
						if (!ChooseCardListActivity1.this.isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int RetCode, String ErrorMsg,
							JSONObject jsonObject) throws JSONException {

						ChooseCardListActivity1.this.dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, jsonObject);
							// Only QUICK is read. A WHITE list in the response is ignored, and a
							// missing QUICK throws into the catch, which shows the error dialog.
							String FastCardlist = jsonObject.getString("QUICK");
							Gson gson = new Gson();
							quickList = gson.fromJson(FastCardlist,
									new TypeToken<List<CardInfo>>() {
									}.getType());
							// For example, QUICK with one card fills the list; an empty or null
							// list opens the input screen and finishes this one.
							if ((quickList != null && quickList.size() >= 1)) {
								initQuickView();
							} else {
								gotoInput();
								// This empty-list path finishes the screen explicitly, unlike the
								// "use new card" tap in onClick.
								ChooseCardListActivity1.this.finish();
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
			// The order id is read from the object returned by YeeBaoPayActivity.getRes(), so the
			// order must be set there before this screen is used.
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
						ChooseCardListActivity1.this.dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						final CustomDialog dialog = new CustomDialog.Builder(
								ChooseCardListActivity1.this)
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only the dialog closes, leaving the user free to
												// choose another card.
												dialog.dismiss();
											}
										}).create();
						if (!ChooseCardListActivity1.this.isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int RetCode, String ErrorMsg,
							JSONObject jsonObject) throws JSONException {

						ChooseCardListActivity1.this.dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, jsonObject);
							// A missing PAY_URL throws, and the catch shows an error dialog while
							// keeping the user here.
							String PAY_URL = jsonObject.getString("PAY_URL");
							// The pay URL is stored in the same object that supplied the order id,
							// before the pay screen starts.
							YeeBaoPayActivity.getRes().setPAY_URL(PAY_URL);
							Intent intent = new Intent(
									ChooseCardListActivity1.this,
									YeeBaoPayActivity.class);
							// This screen is not finished here; it remains under the pay screen
							// until the finish broadcast arrives or the user leaves it.
							startActivity(intent);
						} catch (Exception e) {
							AppLogger.e(e.toString());
							onResponse_Error("", "支付请求失败，请稍后重试");
						}
					}
				});
	}

}
