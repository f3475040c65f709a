/*
 * Shows the details of one repayment order. The order id arrives as the orderId intent extra and
 * is posted with the customer id to /PayOrderDetail, and the parsed RepayRecordDetailBean fills
 * the screen's text views. initView binds the views, relabels the shared layout's captions for
 * repayment and reads the extra. It must run before the request, whose callback writes into those
 * views and decides whether the pay-time row is shown.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RepayDetailActivity extends BaseActivity {

	private TextView mCommonState;
	private TextView mCommon_act_price;
	private TextView mCommontitle1;
	private TextView mCommomDetail1;
	private TextView mCommontitle2;
	private TextView mCommomDetail2;
	private TextView mTvTitle2;
	private TextView mTvTitle3;
	private TextView mTvTitle4;
	private TextView mBorrowIdTitle;
	private TextView mBorrowId;
	private TextView mApply_time;
	private TextView mDeal_price;
	private TextView mDeal_time;
	private View lineview;
	private LinearLayout starttime_layout;

	/**
	 * Starts as an empty string; initView replaces it with the extra, which is null when the
	 * intent carries no orderId.
	 */
	String orderId = "";
	private Gson gson = new Gson();
	private RepayRecordDetailBean detailbean;
	private TextView mTitle_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repay_detail);
		initView();
		// Runs after initView because the request reads orderId, and its callback writes to the
		// views that initView binds.
		getRepayRecordDetail();
	}

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("还款详情");
		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
		mTvTitle2 = (TextView) findViewById(R.id.tv_title2);
		mTvTitle3 = (TextView) findViewById(R.id.tv_title3);
		mTvTitle4 = (TextView) findViewById(R.id.tv_title4);
		mBorrowIdTitle = (TextView) findViewById(R.id.tv_borrowid_title);
		mBorrowId = (TextView) findViewById(R.id.borrow_id);
		mApply_time = (TextView) findViewById(R.id.apply_time);
		mDeal_price = (TextView) findViewById(R.id.deal_price);
		mDeal_time = (TextView) findViewById(R.id.deal_time);
		lineview = findViewById(R.id.last_line);
		starttime_layout = (LinearLayout) findViewById(R.id.layout_phone);

		// Only the captions of the shared layout are set here; the values beside them come from
		// the response.
		mCommontitle2.setTextColor(getResources().getColor(R.color.black));
		mCommontitle2.setText("还款方式");
		mTvTitle2.setText("还款立刷账户");
		mBorrowIdTitle.setText("借款订单号");
		mTvTitle3.setText("还款时间");
		mTvTitle4.setText("创建时间");

		final Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
		}
	}

	/**
	 * 获取还款记录详情
	 */
	private void getRepayRecordDetail() {
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getCustomerId());
			// order_id is sent exactly as read from the intent, with no check for empty or null.
			json.put("order_id", orderId);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The progress indicator is dismissed first in both callbacks, so it closes on error and
		// on success alike.
		showProgress(this);
		JSONObject value = WebJsonHelper.webJson(CommandBean.COMMONBEAN, json);
		VolleyHelper.getInstance().addSSLTask("/PayOrderDetail", value, new VolleyCallBack() {

			public void onResponse_Error(String errCode, String errMsg) {
				dismissProgress();
				toastShort(errMsg);
			}

			@Override
			public void onResponse_Body(int uid, String interfaceUrl, JSONObject body) {
				dismissProgress();
				try {
					AppLogger.e("JAMY", "body：" + body.toString());
					// Gson maps body fields onto the bean by name; fields missing from the body
					// are left unset on the bean.
					detailbean = gson.fromJson(body.toString(), RepayRecordDetailBean.class);
					if (detailbean != null) {
						mCommonState.setText(detailbean.getStatus_desc());
						mCommon_act_price.setText(detailbean.getAmmount());
						mCommomDetail2.setText(detailbean.getTitle());
						mDeal_price.setText(detailbean.getPay_account());
						mApply_time.setText(detailbean.getAdd_time());
						mBorrowId.setText(detailbean.getOrder_id());
						// An empty or null pay time hides both the divider and the row holding
						// mDeal_time; otherwise both are shown and filled, so each response sets
						// the row's visibility one way or the other.
						if (TextUtils.isEmpty(detailbean.getPaytime())) {
							lineview.setVisibility(View.GONE);
							starttime_layout.setVisibility(View.GONE);
						} else {
							lineview.setVisibility(View.VISIBLE);
							starttime_layout.setVisibility(View.VISIBLE);
							mDeal_time.setText(detailbean.getPaytime());
						}
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}
}
