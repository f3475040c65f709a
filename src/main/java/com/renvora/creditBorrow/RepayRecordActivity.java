/*
 * Shows the user's repayment records as a paged list, loaded from "/PayOrderList" with the
 * customer id and a page number. onCreate asks for page 1. The Volley callback turns the
 * "payorders" array into RepayRecordBean objects in Repays, and RecordAdapter draws them. The
 * fields page, isRefresh and noMore link the calls: a header pull starts again at page 1 and
 * replaces the list, a footer pull asks for the next page and appends. Tapping a row opens
 * RepayDetailActivity with that record's order id.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.RepayRecordBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private ListView mListView;
	/**
	 * Backing list for the adapter. Cleared whenever a first page arrives, empty or not.
	 */
	private ArrayList<RepayRecordBean> Repays;
	private RecordAdapter adapter;
	private RepayRecordBean repayRecordBean;
	private Gson gson = new Gson();
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String refreshTime;
	/**
	 * True when the next response should replace Repays rather than append to it.
	 */
	private boolean isRefresh = true;
	/**
	 * Set when a later page comes back empty or without an array; footer pulls then only toast
	 * until a header pull clears it.
	 */
	private boolean noMore = false;
	/**
	 * Next page to request; it only advances on a non-empty response, so after page 1 loads it is
	 * 2.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.had_repay_activity);
		initView();
		isRefresh = true;
		page = 1;
		getRepayRecordData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter each time the activity starts; it reads Repays directly, so the list
		// itself stays in place.
		adapter = new RecordAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Parses the first size elements with Gson and appends them to Repays; an element that is not
	 * a JSON object is logged and skipped, and the rest still load.
	 */
	private void FromJson2Obj(JSONArray jsonArray, int size) {
		for (int item = 0; item < size; item++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(item);
				repayRecordBean = gson.fromJson(jsonObject.toString(),
						RepayRecordBean.class);
				Repays.add(repayRecordBean);
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}

		}

	}

	/**
	 * The page sent is the current field value; the callback below both stops the progress dialog
	 * and ends both pull indicators on every outcome, so neither spinner is left running.
	 */
	private void getRepayRecordData() {
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("USERMP", AccountManager.getInstance().getCustomerId());
			jobj.put("page", page);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		showProgress(this);
		JSONObject jsonObj = WebJsonHelper.webJson(CommandBean.COMMONBEAN, jobj);
		VolleyHelper.getInstance().addSSLTask("/PayOrderList", jsonObj,
				new VolleyCallBack() {
					@Override
					public void onResponse_Body(int statusCode, String errorInfo,
							JSONObject body) {
						dismissProgress();
						// This timestamp becomes the header's last-refresh label; the error path
						// reuses whatever value the last success left.
						refreshTime = sDateFormat.format(new Date());
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete(refreshTime);
						try {
							AppLogger.e("JAMY", "body：" + body.toString());
							// Three cases: an empty first page clears the list, an empty later
							// page marks the end, and anything else advances page and loads the
							// rows.
							if (body.getJSONArray("payorders").length() == 0
									&& isRefresh == true) {
								Repays.clear();
								adapter.notifyDataSetChanged();
								toastShort("暂无借款记录");

							} else if ((body.getJSONArray("payorders")
									.length() == 0) && isRefresh == false) {
								toastShort("没有更多数据了");
								noMore = true;
							} else {
								page++;
								JSONArray jsonArray = body
										.optJSONArray("payorders");
								if (jsonArray != null) {
									int size = jsonArray.length();
									// Only a refresh clears the list, so footer loads add to the
									// rows already shown.
									if (isRefresh) {
										Repays.clear();
									}

									FromJson2Obj(jsonArray, size);
									adapter.notifyDataSetChanged();
								} else {
									noMore = true;
								}

							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}

					@Override
					public void onResponse_Error(String errorCode,
							String errorInfo) {
						dismissProgress();
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete(refreshTime);
						toastShort(errorInfo);
					}
				});

	}

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("还款记录");
		Repays = new ArrayList<RepayRecordBean>();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullrefreshview);
		mListView = (ListView) findViewById(R.id.mlistview);
		mListView.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Repays.size();
		}

		@Override
		public Object getItem(int position) {
			return Repays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(RepayRecordActivity.this,
						R.layout.repay_record_item, null);
				holder = new ViewHolder();
				holder.mRepayType = (TextView) convertView
						.findViewById(R.id.tv_tradeType);
				holder.mRepayTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.mRepayAmount = (TextView) convertView
						.findViewById(R.id.amount_all);
				holder.mRepayStatues = (TextView) convertView
						.findViewById(R.id.tv_statues);
				convertView.setTag(holder);
			}
			// Rows are recycled through the ViewHolder tag, so each call only rebinds the four
			// texts from the bean at this position.
			holder.mRepayType.setText(Repays.get(position).getTitle());
			holder.mRepayAmount.setText(Repays.get(position).getAmmount());
			holder.mRepayTime.setText(Repays.get(position).getAdd_time());
			holder.mRepayStatues.setText(Repays.get(position)
					.getStatus_desc());
			return convertView;

		}

	}

	public static class ViewHolder {
		TextView mRepayType, mRepayTime, mRepayAmount, mRepayStatues;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(RepayRecordActivity.this, RepayDetailActivity.class);
		// The row position indexes Repays directly to find the order id passed on.
		intent.putExtra("orderId", Repays.get(position).getOrder_id());
		this.startActivity(intent);
		switchPage();
		

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (noMore) {
			toastShort("没有更多数据");
			pullToRefreshView.onFooterRefreshComplete();
		} else {
			// If no page has loaded yet (page still 1), a footer pull acts as a first load and
			// replaces the list.
			isRefresh = (page == 1);
			getRepayRecordData();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging so the next response replaces the whole list from page 1.
		page = 1;
		noMore = false;
		isRefresh = true;
		getRepayRecordData();

	}

}
