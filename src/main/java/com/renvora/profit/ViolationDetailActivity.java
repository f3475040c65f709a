/*
 * Shows the detail of one trade record, opened with "id", "orderid", "type" and "typemsg" extras,
 * the same keys the list adapter puts on its intents. onCreate calls intView first because it
 * reads those extras into fields and binds the views. getRepayRecordDetail then uses the fields to
 * build a trade-detail request and sends it through VolleyHelper behind a progress dialog. The
 * callback parses the response body with Gson into ViolationDetailBean and writes time, signed
 * amount and state into the views bound earlier.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationDetailActivity extends BaseActivity{
	private LinearLayout common_title_layout1;
	private LinearLayout common_title_layout2;
	private TextView mCommonState;
	private TextView mCommontitle1;
	private TextView mCommomDetail1;
	private TextView mCommontitle2;
	private TextView mCommomDetail2;
	private TextView mTv_time_title;
	private TextView mTv_time_detail;
	private ViolationDetailBean violationDetailBean;
	private Gson gson = new Gson();
	private String ID;
	private String ORDERID;
	private String TYPE;
	private String TYPEMSG;
	/**
	 * Re-formats the bean's amount string to two decimals after it is parsed back to a double.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private TextView mCommon_act_price;
	private TextView mTitle_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.violation_incoming_activity);

		// Must run before the request, which reads ID, ORDERID and TYPE and whose callback writes
		// to views bound here.
		intView();
		getRepayRecordDetail();
	}


	private void intView() {
		Intent intent = getIntent();
		// Without an intent the four fields stay null and are passed to the request and the title
		// as they are.
		if(intent != null){
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG = intent.getStringExtra("typemsg");
		}
		mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);

		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
		mTv_time_title = (TextView) findViewById(R.id.tv_charge_time_title);
		mTv_time_detail = (TextView) findViewById(R.id.tv_charge_time_detail);

		common_title_layout1 = (LinearLayout) findViewById(R.id.common_title_layout1);
		common_title_layout2 = (LinearLayout) findViewById(R.id.common_title_layout2);
		// Both title/detail rows are hidden, so this screen shows only state, amount and time.
		common_title_layout1.setVisibility(View.GONE);
		common_title_layout2.setVisibility(View.GONE);

		mTv_time_title.setTextColor(getResources().getColor(R.color.black));
		mTv_time_title.setText("支付时间");
		mTitle_tv.setText(TYPEMSG);
	
	}


	private void getRepayRecordDetail() {
		final JSONObject object = WebJsonHelper
				.webJson(CommandBean.TRADE_TRADETIAL,
						WebJsonHelper.getTradeDetail(ORDERID, ID,TYPE));
		// Both callbacks dismiss this dialog first, so it closes on success and on error.
		showProgress(ViolationDetailActivity.this);
		VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String url, String error) {
                dismissProgress();
                toastShort(error);
            }

            @Override
            public void onResponse_Body(int requestId, String cmd,
                    JSONObject body) throws JSONException {
                dismissProgress();
                try {
                	AppLogger.e("JAMY", "body："+body.toString());
                    if (body != null) {
                    	// Gson matches JSON keys to the bean's uppercase field names; keys missing
                    	// from the body keep the bean's default empty strings.
                    	violationDetailBean = gson.fromJson(body.toString(), ViolationDetailBean.class);
                    	if (violationDetailBean != null) {
                    		mTv_time_detail.setText(violationDetailBean.getTIME());
                    		// getAMOUNT already scales and formats, so "1250" becomes "12.50",
                    		// then 12.5, then "-12.50"; the minus sign is always added.
                    		mCommon_act_price.setText("-"+df.format(Double.valueOf(violationDetailBean.getAMOUNT())));
                    		// The success label is set whenever a bean parses; STATUS is not read.
                    		mCommonState.setText("支付成功");
                    		
						}
				}
				} catch (Exception e) {
					// Any parse or format failure is only logged, and the views keep their layout
					// text.
					AppLogger.e(e.toString());
				}
			}
		});	
	}

}
