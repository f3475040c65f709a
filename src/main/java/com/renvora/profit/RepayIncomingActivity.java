/*
 * Shows the detail of one repayment order as a three-step timeline: request sent, processing, and
 * the final result. onCreate reads the order id and title from the Intent, binds the views and
 * sets fixed labels, then setDefault draws the timeline in the neutral colour. After that,
 * getRepayRecordDetail posts the customer id and order id to /PayOrderDetail. Its callback parses
 * the reply into RepayRecordDetailBean, fills in the status, amount and pay time, and picks
 * Finished, Failed or Dealing from the numeric status. Each of those three methods repaints the
 * same markers and lines over the default.
 */
package com.renvora.profit;

import android.content.Intent;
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
import com.renvora.creditBorrow.AuthBean.RepayRecordDetailBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomStateTextView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayIncomingActivity extends BaseActivity {
	private LinearLayout Layout2;
	private String ID;// 记录id
	private String ORDERID;// 订单id
	private String TYPE;// 此条交易记录的状态值
	private String TYPEMSG;// 此条交易记录的状态信息
	/**
	 * This marker, mCommonDeal and the two line views are always given setType 0 for markers and 1
	 * for lines, so the states differ only by colour, the finish icon and the labels.
	 */
	private CustomStateTextView mCommonStart;// 发送请求定位圆形图标
	private CustomStateTextView mCommonDeal;// 交易中定位圆形图标
	private ImageView mFinishStateView;// 完成失败处定位图标
	private CustomStateTextView mCommonLineView1;// 显示时间轴横线
	private CustomStateTextView mCommonLineView2;// 显示时间轴横线
	private TextView mCommon_start_tv;// 时间轴发送请求文字显示
	private TextView mCommon_deal_tv;// 时间轴交易中文字显示
	private TextView mCommon_finish_tv;// 时间轴完成、失败文字显示
	private TextView mCommon_finish_time_tv;// 时间轴交易结束时间
	private TextView mCommon_start_time_tv;// 时间轴交易发起时间
	private TextView mTitle_tv;
	private TextView mCommonState;// 交易状态
	private TextView mCommon_act_price;// 交易金额
	private TextView mCommontitle1;// 统一刷呗凭证
	private TextView mCommomDetail1;
	private TextView mCommontitle2;// 本次交易卡信息
	private TextView mCommomDetail2;
	private LinearLayout mLookForfoundLayout;
	DecimalFormat df = new DecimalFormat("0.00");  
	private RepayRecordDetailBean detailbean;
	private TextView mTv_time_title2;
	private TextView mTv_time_detail2;
	private LinearLayout common_title_layout1;
	private LinearLayout common_title_layout2;
	
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.repay_incoming_activity);
		initView();
		setDefault();
		getRepayRecordDetail();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG = intent.getStringExtra("typemsg");
		}
		Layout2 = (LinearLayout) findViewById(R.id.layout2);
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
		mTv_time_title2 = (TextView) findViewById(R.id.tv_charge_time_title2);
		mTv_time_detail2 = (TextView) findViewById(R.id.tv_charge_time_detail2);
		
		common_title_layout1 = (LinearLayout) findViewById(R.id.common_title_layout1);
		common_title_layout2 = (LinearLayout) findViewById(R.id.common_title_layout2);
		// Both title rows start hidden, and nothing in this class makes them visible again.
		common_title_layout1.setVisibility(View.GONE);
		common_title_layout2.setVisibility(View.GONE);
		
		
		// The timeline labels are fixed here: repayment time, request sent, processing, and
		// repayment succeeded by default.
		mTv_time_title2.setText("还款时间");
		mCommon_start_tv.setText("发起还款");
		mCommon_deal_tv.setText("处理中");
		mCommon_finish_tv.setText("还款成功");
		// The page title comes from the "typemsg" extra passed by the caller.
		mTitle_tv.setText(TYPEMSG);

	}

	/**
	 * 时间轴界面恢复默认界面效果
	 */
	private void setDefault() {
		// Neutral starting look: every marker and line uses custom_text_color and the finish icon
		// shows its off image. Label text colours are not reset here.
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(
				R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
	}

	/**
	 * 交易中状态处理方法
	 */
	private void Dealing() {

		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		// Processing: the start and deal steps and the first line are highlighted with title_bg.
		// The second line and the finish icon stay neutral, so the timeline stops at the middle
		// step.
		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));
		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(
				R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
		mCommon_finish_tv.setText("处理中");

	}

	/**
	 * 交易失败方法
	 */
	private void Failed() {
		// Failed: all markers and lines go back to neutral and only the finish icon switches to
		// the fail image. Label text colours are not touched, so this depends on no earlier state
		// having coloured them.
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(
				R.color.custom_text_color));

		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off_fail);

		mCommon_finish_tv.setText("还款失败");
	}

	/**
	 * 交易成功方法
	 */
	private void Finished() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		// Success: every marker, line and label is highlighted with title_bg, and the finish icon
		// switches to the on image.
		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));
		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_finish_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(R.color.title_bg));

		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_on);
		mCommon_finish_tv.setText("还款成功");
	}

	/* 获取还款详情 */
	private void getRepayRecordDetail() {
		AppLogger.d( "用户手机号usermp: "
				+ AccountManager.getInstance().getUserName());
		// 添加用户参数
		JSONObject jsonObject = new JSONObject();
		try {
			// The USERMP key carries the customer id, not the user name logged just above it.
			jsonObject.put("USERMP", AccountManager.getInstance()
					.getCustomerId());
			jsonObject.put("order_id", ORDERID);

		} catch (JSONException e) {
			// If building the parameters fails, the error is only logged and the request is still
			// sent with whatever fields were already added.
			AppLogger.e( e.toString());
		}
		showProgress(RepayIncomingActivity.this);
		JSONObject jsonRequest = WebJsonHelper.webJson(
				CommandBean.COMMONBEAN, jsonObject);
		VolleyHelper.getInstance().addSSLTask(
				"/PayOrderDetail", jsonRequest, new VolleyCallBack() {

					@Override
					public void onResponse_Error(String code, String message) {
						dismissProgress();
						toastShort(message);
					}

					@Override
					public void onResponse_Body(int rc, String ra, JSONObject obj) {
						dismissProgress();
						try {
							AppLogger.e("JAMY", "body：" + obj.toString());
							// detailbean is only assigned from a non-null body, so with a null
							// body the fields below are not filled.
							if (obj != null) {
								detailbean = gson.fromJson(obj.toString(),RepayRecordDetailBean.class);
							}

							if (detailbean != null) {
								mCommonState.setText(detailbean.getStatus_desc());
								// The amount is shown with a leading minus sign, so an ammount of
								// "100.00" displays as "-100.00".
								mCommon_act_price.setText("-"+detailbean.getAmmount());
								mTv_time_detail2.setVisibility(View.VISIBLE);
								
								mTv_time_detail2.setText(detailbean.getPaytime());

								if (1 == detailbean.getStatus()) {// 成功
									mCommonState.setText(detailbean.getStatus_desc());
									Finished();
								} else if (2 == detailbean.getStatus()) {// 失败
									mCommonState.setText(detailbean.getStatus_desc());
									Failed();
								} else if (detailbean.getStatus()==0) {// 处理中
									// For processing, fixed text replaces status_desc.
									mCommonState.setText("处理中");
									Dealing();
								}

							}

						} catch (Exception e) {
							AppLogger.e( e.toString());
						}
					}
				});

	}
	
}
