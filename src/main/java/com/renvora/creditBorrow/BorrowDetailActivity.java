/*
 * Shows the details of one loan order. onCreate looks up the views and sets the fixed labels in
 * initView, and takes the order id from the launching intent. It then posts the customer id and
 * order id to "/OrderDetail". The response body is mapped by Gson onto a WaitPayBean whose fields
 * fill the text views. A progress dialog is shown before the request and dismissed in both the
 * error callback and the success callback.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.WaitPayBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowDetailActivity extends BaseActivity {

	private TextView mCommonState;
	private TextView mCommon_act_price;//申请金额
	private TextView mCommontitle1;
	private TextView mCommomDetail1;
	private TextView mCommontitle2;
	private TextView mCommomDetail2;//服务费
	private TextView mTvTitle2;
	private TextView mTvTitle3;
	private TextView mTvTitle4,mDueTitle;
	private TextView mApply_time;
	private TextView mDeal_price;
	private TextView mDeal_time;
	private Button mFreeze_out_btn;
	private TextView mDueAmount,mPaidAmount,mPaidTitle,mPentltTitle,mPentltAmount;
  	private View lineview;
  	private LinearLayout starttime_layout;
	/**
	 * Replaced in initView by the "orderId" extra. Intent.getStringExtra returns null when that
	 * extra is absent, so this can end up null.
	 */
	String orderId = "";
	private Gson gson = new Gson();
	private WaitPayBean detailbean;
	private TextView mTitle_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrow_detail);
		// Must follow initView: the request reads orderId, and the callback writes into the views
		// that initView looks up.
		initView();
		getBorrowRecordDetail();
		
	}

	private void initView() {
		
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("借款详情");
		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
		mTvTitle2 = (TextView) findViewById(R.id.tv_title2);
		mTvTitle3 = (TextView) findViewById(R.id.tv_title3);
		mTvTitle4 = (TextView) findViewById(R.id.tv_title4);
		mApply_time = (TextView) findViewById(R.id.apply_time);
		mDeal_price = (TextView) findViewById(R.id.deal_price);
		mDeal_time = (TextView) findViewById(R.id.deal_time);
		mDueTitle = (TextView) findViewById(R.id.tv_due_title);
		mDueAmount = (TextView) findViewById(R.id.due_amount);
		mPaidAmount = (TextView) findViewById(R.id.paid_amount);
		
		mPaidTitle = (TextView) findViewById(R.id.tv_paid_title);
		mPentltTitle = (TextView) findViewById(R.id.tv_pently_title);
		mPentltAmount = (TextView) findViewById(R.id.pently_amount);
		lineview = findViewById(R.id.last_line);
		starttime_layout = (LinearLayout) findViewById(R.id.layout_phone);
		mCommontitle2.setTextColor(getResources().getColor(R.color.black));
		mCommontitle2.setText("服务费");
		mTvTitle2.setText("借款到");
		mTvTitle3.setText("放款时间");
		mTvTitle4.setText("申请时间");
		mDueTitle.setText("应还金额");
		mPaidTitle.setText("已还金额");
		mPentltTitle.setText("违约金");
		// The order id is read here rather than in onCreate, so it is set before
		// getBorrowRecordDetail builds the request.
		Intent intent = getIntent();
		if (intent != null) 
		{
			orderId = intent.getStringExtra("orderId");
		}
	}
	
	private void getBorrowRecordDetail() 
	{
		AppLogger.d("用户手机号usermp: "+ AccountManager.getInstance().getUserName());

		// The payload sends the customer id under "USERMP", despite the phone number logged just
		// above. A JSONException from put is only logged, and the request is still sent with
		// whatever was added.
		JSONObject P63BeanJson = new JSONObject();
		try {
			P63BeanJson.put("USERMP", AccountManager.getInstance().getCustomerId());
			P63BeanJson.put("order_id",orderId);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		showProgress(BorrowDetailActivity.this);
		// WebJsonHelper wraps the payload with the common command bean. addSSLTask then posts it
		// to the "/OrderDetail" path.
		JSONObject param = WebJsonHelper.webJson(CommandBean.COMMONBEAN, P63BeanJson);
		VolleyHelper.getInstance().addSSLTask("/OrderDetail", param, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String error_code, String error_message) {
				// On failure the progress dialog is closed and the server's message is shown. The
				// fields keep their layout defaults.
				dismissProgress();
				toastShort(error_message);
			}
			
			@Override
			public void onResponse_Body(int statusCode, String message, JSONObject body) {
				dismissProgress();
				try {
					AppLogger.e("JAMY", "body："+ body.toString());
					// The whole body is mapped onto WaitPayBean, so the JSON keys must match the
					// bean's field names for values to appear.
					detailbean = gson.fromJson(body.toString(),WaitPayBean.class);
					if(detailbean !=null)
					{
						// Each known status code maps to a label. Any other value, such as 4,
						// leaves the state view with its previous text.
						int status = detailbean.getStatus();
						if(status == 0)
						{
							mCommonState.setText("审核中");
						}else if(1 == status)
						{
							mCommonState.setText("审核通过");
						}else if(2 == status)
						{
							mCommonState.setText("借款成功");
						}else if(3 == status)
						{
							mCommonState.setText("借款已还");
						}else if(5 == status)
						{
							mCommonState.setText("审核不通过");
						}else if(6 == status)
						{
							mCommonState.setText("出款失败");
						}else if(7 == status)
						{
							mCommonState.setText("等待银行出款");
						}
						// Amounts and times come from the server as strings and are shown without
						// reformatting.
						mCommon_act_price.setText(detailbean.getAmmount());
						
						mCommomDetail2.setText(detailbean.getFee());
						String bankname = detailbean.getBankname();
						String cardno = detailbean.getCardno();
						// Takes the last four characters of the card number, e.g.
						// "6222020012345678" gives "5678". A shorter one is shown whole and a null
						// one as empty.
						String cardSuffix = (cardno != null && cardno.length() >= 4)
								? cardno.substring(cardno.length() - 4, cardno.length())
								: (cardno == null ? "" : cardno);
						// Shown as bank name plus card tail, e.g. "Bank(5678)". A null bank name
						// prints as "null".
						mDeal_price.setText(bankname +"(" +cardSuffix+")");
						mDueAmount.setText(detailbean.getDue_amount());
						mPaidAmount.setText(detailbean.getPaid_amount());
						mPentltAmount.setText(detailbean.getPenalty_ammount());
						mDeal_time.setText(detailbean.getStart_time());
						mApply_time.setText(detailbean.getAdd_time());
						
						// With no start time, the separator line and the row held in
						// starttime_layout are hidden. Otherwise both are shown and the start time
						// is written again.
						if (TextUtils.isEmpty(detailbean.getStart_time())) 
						{
							lineview.setVisibility(View.GONE);
							starttime_layout.setVisibility(View.GONE);
						} else {
							lineview.setVisibility(View.VISIBLE);
							starttime_layout.setVisibility(View.VISIBLE);
							mDeal_time.setText(detailbean.getStart_time());
						}
					}
				} catch (Exception e) {
					// Any exception while filling the views, including a null body, is only
					// logged. The screen keeps whatever was set before it.
					AppLogger.e(e.toString());
				}

			}
		});
		
	}
}
