/*
 * Shows the details of a phone top-up order as a three-step progress strip (started, processing,
 * result) plus amount, time and number. onCreate reads the order identifiers from the Intent,
 * binds the views and sets fixed labels, and greys out the strip. getOrderDetail then queries the
 * server. Its callback parses the reply into detailbean and sets the title and first detail row
 * through showTitleMessage. Only when the Intent's type is "5" does it map STATUS to Dealing,
 * Failed or Finished and fill the amount, time and number. A failed order shows a row that opens
 * Charge_phoneRefoundActivity for the same order.
 */
package com.renvora.profit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.DetailBean;
import com.renvora.view.CustomStateTextView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge_PhoneActivity extends BaseActivity implements View.OnClickListener {
	private CustomStateTextView mCommonStart;
	private CustomStateTextView mCommonDeal;
	private ImageView mFinishStateView;
	private CustomStateTextView mCommonLineView1;
	private CustomStateTextView mCommonLineView2;
	private TextView mCommon_start_tv;
	private TextView mCommon_deal_tv;
	private TextView mCommon_finish_tv;

	private TextView mCommon_start_time_tv;
	private TextView mCommon_finish_time_tv;
	private TextView mCommon_act_price;
	private TextView mTitle_tv;
	private TextView mCommonState;
	private TextView mTv_time_detail;
	private TextView mCommomDetail1;
	private TextView mCommontitle1;
	private TextView mCommontitle2;
	private TextView mCommomDetail2;
	private LinearLayout mLookForfoundLayout;
	private TextView mTv_time_title;
	/**
	 * Starts as an empty DetailBean and is replaced by each parsed reply. showTitleMessage reads
	 * it for the "1" and "2" title cases.
	 */
	private DetailBean detailbean;
	/**
	 * Set once from Intent extras in initView; each is null when its extra is absent. The request
	 * and the refund click read them, and showTitleMessage overwrites TYPEMSG.
	 */
	private String ID, ORDERID, TYPE, TYPEMSG, TIME;
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_phone_layout);
		initView();
		setDefault();
		getOrderDetail();
	}

	private void initView() {
		Intent intent = getIntent();
		if (null != intent) {
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG = intent.getStringExtra("typemsg");
			TIME = intent.getStringExtra("time");
		}
		mCommonStart = (CustomStateTextView) findViewById(R.id.common_start);
		mCommonDeal = (CustomStateTextView) findViewById(R.id.common_deal);
		mFinishStateView = (ImageView) findViewById(R.id.common_finish);
		mCommonLineView1 = (CustomStateTextView) findViewById(R.id.deal_phone_line1);
		mCommonLineView2 = (CustomStateTextView) findViewById(R.id.deal_phone_line2);
		mCommon_start_tv = (TextView) findViewById(R.id.start_tv);
		mCommon_finish_tv = (TextView) findViewById(R.id.finish_tv);
		mCommon_deal_tv = (TextView) findViewById(R.id.deal_tv);
		mCommon_finish_time_tv = (TextView) findViewById(R.id.finish_time_tv);
		mCommon_start_time_tv = (TextView) findViewById(R.id.start_time_tv);
		mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);
		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
		mLookForfoundLayout = (LinearLayout) findViewById(R.id.look_refound_layout);
		mTv_time_title = (TextView) findViewById(R.id.tv_charge_time_title);
		mTv_time_detail = (TextView) findViewById(R.id.tv_charge_time_detail);
		mTv_time_title.setText("充值时间");
		mCommontitle2.setText("充值号码");
		mCommon_start_tv.setText("发起充值");
		mCommon_deal_tv.setText("处理中");
		mCommon_finish_tv.setText("充值成功");
		detailbean = new DetailBean();
		mLookForfoundLayout.setOnClickListener(this);
	}

	/**
	 * Neutral starting look: everything in custom_text_color with the "off" finish icon. It holds
	 * until a reply picks a state, and it stays if STATUS matches none of the known codes.
	 */
	private void setDefault() {
		// The two step views get type 0 and the two connector views (deal_phone_line ids) get type
		// 1. Each state method repeats these calls, so none depends on setDefault having run.
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
	}

	@SuppressLint("ResourceAsColor")
	private void Dealing() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));
		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
		mCommon_finish_tv.setText("充值成功");
	}

	/**
	 * Turns every step and connector grey, swaps the finish icon for the failure drawable and
	 * relabels the last step "充值失败" (top-up failed).
	 */
	private void Failed() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off_fail);
		mCommon_finish_tv.setText("充值失败");
	}

	@SuppressLint("ResourceAsColor")
	private void Finished() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));
		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_finish_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(R.color.title_bg));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_on);
		// Writes the success label again because Failed may have replaced it with the failure
		// text.
		mCommon_finish_tv.setText("充值成功");
	}

	private void getData() {
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL,
				WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
				showTitleMessage("");
				toastShort(msg);
			}

			@Override
			public void onResponse_Body(int type, String mark, JSONObject body) throws JSONException {
				dismissProgress();
				AppLogger.d("JAMY", body.toString());
				Gson gson = new Gson();
				if (null != body) {
					detailbean = gson.fromJson(body.toString(), DetailBean.class);
				}
				String RETYPE = detailbean.getRETYPE();
				showTitleMessage(RETYPE);
				if ("5".equals(TYPE)) {
					if ("1".equals(detailbean.getSTATUS())) {
						mCommonState.setText("充值成功");
						mLookForfoundLayout.setVisibility(View.GONE);
						Finished();
					} else if ("2".equals(detailbean.getSTATUS())||"4".equals(detailbean.getSTATUS())) {
						mCommonState.setText("充值失败");
						mLookForfoundLayout.setVisibility(View.VISIBLE);
						Failed();
					} else if ("3".equals(detailbean.getSTATUS())) {
						mCommonState.setText("处理中");
						mLookForfoundLayout.setVisibility(View.GONE);
						Dealing();
					}
					mCommon_start_time_tv.setText(detailbean.getTIME());
					mTv_time_detail.setText(detailbean.getTIME());
					mCommon_act_price.setText("-" + detailbean.getAMOUNT());
					mCommomDetail2.setTextColor(Color.BLACK);
					mCommomDetail2.setText(detailbean.getCARDNO());
				}

			}
		});
	}

	/**
	 * 轉/充值查詢方法
	 */
	public void getOrderDetail() {
		// The progress dialog opened here is dismissed as the first step of either callback.
		showProgress(this);
		JSONObject body = new JSONObject();
		JSONObject jsonObject = WebJsonHelper.webJson(1837, body);
		try {
			// The query is keyed by the signed-in customer id, the order id and the trade time
			// from the Intent. A JSONException is only logged, and the request is still sent.
			body.put("USERMP", AccountManager.getInstance().getCustomerId());
			body.put("ORDERID", ORDERID);
			body.put("TRADE_TIME", TIME);

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The request goes out through VolleyHelper's SSL task with the
		// ACCOUNT_QUERY_SUFFIX_REQUEST server address. The result comes back in one of the two
		// callbacks below.
		VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, jsonObject,
				new VolleyCallBack() {
					@Override
					public void onResponse_Error(String code, String msg) {
						dismissProgress();
						// Passing "" matches neither "1" nor "2", so an error leaves the title as
						// "消费充值" with "0.0元" in the first row.
						showTitleMessage("");
						toastShort(msg);
					}

					@Override
					public void onResponse_Body(int type, String mark, JSONObject body) throws JSONException {
						dismissProgress();
						AppLogger.d("JAMY", body.toString());
						Gson gson = new Gson();
						if (null != body) {
							detailbean = gson.fromJson(body.toString(), DetailBean.class);
						}
						String RETYPE = detailbean.getRETYPE();
						// Runs for every reply whatever TYPE is, so the title and first row are
						// always updated.
						showTitleMessage(RETYPE);
						// Status mapping, applied only for TYPE "5": STATUS "1" means success, "2"
						// or "4" means failure, and "3" means processing. Only failure shows the
						// refund row. For example, STATUS "4" shows "充值失败", makes the refund row
						// visible and calls Failed. Any other STATUS calls no state method, but
						// the time, amount and number below are still filled.
						if ("5".equals(TYPE)) {
							if ("1".equals(detailbean.getSTATUS())) {
								mCommonState.setText("充值成功");
								mLookForfoundLayout.setVisibility(View.GONE);
								Finished();
							} else if ("2".equals(detailbean.getSTATUS())||"4".equals(detailbean.getSTATUS())) {
								mCommonState.setText("充值失败");
								mLookForfoundLayout.setVisibility(View.VISIBLE);
								Failed();
							} else if ("3".equals(detailbean.getSTATUS())) {
								mCommonState.setText("处理中");
								mLookForfoundLayout.setVisibility(View.GONE);
								Dealing();
							}
							mCommon_start_time_tv.setText(detailbean.getTIME());
							mTv_time_detail.setText(detailbean.getTIME());
							// The amount is shown as a debit; for example, AMOUNT "30.00" displays
							// as "-30.00".
							mCommon_act_price.setText("-" + detailbean.getAMOUNT());
							mCommomDetail2.setTextColor(Color.BLACK);
							// CARDNO fills the row that initView labelled "充值号码" (top-up number).
							mCommomDetail2.setText(detailbean.getCARDNO());
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.look_refound_layout:
			Intent intent = null;
			// Forwards id, orderid and type, then slides the refund screen in from the right with
			// the push_left animations.
			intent = new Intent(this, Charge_phoneRefoundActivity.class);
			intent.putExtra("id", ID);
			intent.putExtra("orderid", ORDERID);
			intent.putExtra("type", TYPE);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * RETYPE "1" gives a phone top-up, with the first row showing FEE plus "元" (for example, "50"
	 * becomes "50元"). "2" gives a data top-up, with FEE plus "M" (for example, "500M"). Anything
	 * else, including null or "", gives "消费充值" with a fixed "0.0元" and does not read detailbean.
	 * Each branch also overwrites TYPEMSG with the title it shows.
	 */
	private void showTitleMessage(String RETYPE) {
		if ("1".equals(RETYPE)) {
			TYPEMSG = "手机充值";
			mTitle_tv.setText(TYPEMSG);
			mCommontitle1.setText("充值金额");
			mCommomDetail1.setText(detailbean.getFEE() + "元");
		} else if ("2".equals(RETYPE)) {
			TYPEMSG = "流量充值";
			mTitle_tv.setText(TYPEMSG);
			mCommontitle1.setText("流量充值");
			mCommomDetail1.setText(detailbean.getFEE() + "M");
		} else {
			TYPEMSG = "消费充值";
			mTitle_tv.setText(TYPEMSG);
			mCommontitle1.setText("消费充值");
			mCommomDetail1.setText("0.0元");
		}
	}
}
