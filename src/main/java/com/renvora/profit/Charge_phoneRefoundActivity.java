/*
 * Shows the refund for a top-up order. onCreate reads the order identifiers from the Intent, binds
 * the views and sets fixed labels: title "退款" (refund), second row "退款时间" (refund time), and
 * status text taken from the Intent's typemsg. getOrderDetail then sends the same command-1837
 * order query that the detail screen uses. From the reply, only the amount, shown with a "+" sign,
 * and the time are displayed.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Charge_phoneRefoundActivity extends BaseActivity {
	private TextView mTitle_tv;
	private TextView mCommonState;
	private TextView mCommon_act_price;
	private TextView mCommontitle1;
	private TextView mCommomDetail1;
	private TextView mCommontitle2;
	private TextView mCommomDetail2;
	private DetailBean detailbean;
	/**
	 * Read once from Intent extras in initView; each is null when its extra is absent.
	 */
	private String TYPEMSG, ID, ORDERID, TYPE, TIME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_phone_refound_layout);
		initView();
		// 轉/充值查詢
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

		mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);
		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);

		// Placeholder until a reply is parsed.
		detailbean = new DetailBean();

		mTitle_tv.setText("退款");
		// The status line comes only from the Intent's typemsg; no server reply changes it.
		mCommonState.setText(TYPEMSG);
		mCommontitle2.setText("退款时间");
	}

	private void getData() {
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL,
				WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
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
				mCommon_act_price.setText("+" + detailbean.getAMOUNT());
				mCommomDetail2.setText(detailbean.getTIME());
			}
		});
	}

	/**
	 * 轉/充值查詢方法
	 */
	public void getOrderDetail() {
		// The progress dialog is dismissed first thing in both callbacks.
		showProgress(this);
		JSONObject body = new JSONObject();
		JSONObject jsonObject = WebJsonHelper.webJson(1837, body);
		try {
			// Same keys as the detail screen's query: customer id, order id and trade time. A
			// JSONException is only logged, and the request still goes out.
			body.put("USERMP", AccountManager.getInstance().getCustomerId());
			body.put("ORDERID", ORDERID);
			body.put("TRADE_TIME", TIME);

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, jsonObject,
				new VolleyCallBack() {
					@Override
					public void onResponse_Error(String code, String msg) {
						dismissProgress();
						// On error only a toast appears, so the amount and time keep their layout
						// text.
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
						// Shown as a credit, the mirror of the "-" on the detail screen; for
						// example, AMOUNT "30.00" displays as "+30.00".
						mCommon_act_price.setText("+" + detailbean.getAMOUNT());
						// TIME fills the row that initView labelled "退款时间".
						mCommomDetail2.setText(detailbean.getTIME());
					}
				});
	}

}
