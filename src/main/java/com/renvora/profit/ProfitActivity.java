/*
 * Shows the signed-in customer's profit history as a paged list grouped by date, with pull-down to
 * reload and pull-up to load more. onCreate binds the views, then getData requests the page held
 * in `page` and, in the async callback, parses the reply into ProfitBody, shows the totals and
 * either replaces the list (when `isRefresh`) or merges it in through addData. The header and
 * footer listeners set `page`, `isRefresh` and `noMore` before calling getData, and the callback
 * reads those same fields. Because of that shared state, a new fetch should only start after the
 * previous callback has run.
 */
package com.renvora.profit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.adapter.ProfitAdapter;
import com.renvora.profit.entity.ProfitBody;
import com.renvora.profit.entity.ProfitData;
import com.renvora.profit.entity.ProfitResult;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收益主页面
 */
public class ProfitActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {


	private Gson gson = new Gson();
	private ProfitBody profitBody = new ProfitBody();
	private List<ProfitResult> profitResults = new ArrayList<ProfitResult>();
	private TextView mTodayAmount;
	private TextView mTextAmountAll;
	private IphoneTreeView treeView;
	private ProfitAdapter adapter;
	private LinearLayout lay_noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);
        initView();
        getData();
	}

	private PullToRefreshView mPullToRefreshView;
	private Logger logger = LoggerFactory.getLogger(getClass().getName());

	/**
	 * Next page to request; it starts at 1, is reset to 1 by a header pull, and goes up by one
	 * after each reply that carries a PROFIT list.
	 */
	private int page = 1;
	private boolean isRefresh = true;
	private boolean noMore = false;
	/**
	 * Time of the last successful reply, shown by the header when a refresh finishes; it is still
	 * null if the first request fails.
	 */
	private String refreshTime;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 设置标题
	 */
	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText(R.string.main_earings);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		treeView = (IphoneTreeView) findViewById(R.id.treeview);
		adapter = new ProfitAdapter(profitResults, this, treeView);
		treeView.setGroupIndicator(null);
		// Returning true consumes every group tap, so users cannot collapse or expand groups by
		// hand.
		treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		treeView.setAdapter(adapter);

		lay_noData = (LinearLayout) findViewById(R.id.lay_profit_no_data);

		mTodayAmount = (TextView) findViewById(R.id.text_today_amount);
		mTextAmountAll = (TextView) findViewById(R.id.text_amount_all);

	}

	DecimalFormat df = new DecimalFormat("0.00");

	private void getData() {
		JSONObject params = WebJsonHelper.getProfit(AccountManager.getInstance()
				.getCustomerId(), page);
		JSONObject json = WebJsonHelper.webJson(CommandBean.REQUEST_PROFIT,
				params);
		showProgress(ProfitActivity.this);
		VolleyHelper.getInstance().addSSLTask(
				json, new VolleyCallBack() {
					@Override
					public void onResponse_Error(String code, String message) {
						dismissProgress();
						Toast.makeText(ProfitActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// Both refresh indicators are completed because the request may have come
						// from either a header or a footer pull.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
						
					}

					@Override
					public void onResponse_Body(int rc, String ra, JSONObject obj)
							throws JSONException {
						dismissProgress();
						refreshTime = sDateFormat.format(new Date());
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
						String strResp = obj.toString();
						AppLogger.e( "profitResp", strResp);
						profitBody = gson.fromJson(
								strResp,
								ProfitBody.class);
						mTextAmountAll.setText(profitBody.getSUM());
						mTodayAmount.setText(profitBody.getCURPROFIT());
						// An empty JSON object or a TOTAL under 10 (for example 7) marks the last
						// page, so later footer pulls only show a toast.
						if (strResp.equals("{}")||profitBody.getTOTAL()<10) {
							noMore = true;
						}

						if (profitBody != null
								&& profitBody.getPROFIT() != null) {
							page++;
							if (isRefresh) {
								refreshTime = sDateFormat.format(new Date());
								
								lay_noData.setVisibility(View.GONE);
								profitResults.clear();
								// SUM is copied into the shared account info only when it parses
								// to zero or more, for example "12.50" but not "-3.00".
								if (Double.valueOf(profitBody.getSUM()) >= 0) {
									AccountManager
											.getInstance()
											.bInfo
											.setPROFIT(
													"" + profitBody.getSUM());
								}
								// This swaps the field to the reply's own list, so later addData
								// calls change that list in place.
								profitResults = profitBody.getPROFIT();
							} else {
								addData(profitBody.getPROFIT());
							}
						}
						adapter.update(profitResults);
						treeView.expandGroup();
					}
				});
	}

	/**
	 * Appends a later page to the list. If the new page starts on the same DATE as the last group
	 * already shown, that first group's items are moved into the existing group and the group
	 * itself is dropped. Example: existing [A, B] plus incoming [B, C] gives [A, B+B items, C].
	 * Note that `resp` is changed by the remove(0) call.
	 */
	private void addData(List<ProfitResult> resp) {
		if (!profitResults.isEmpty() && !resp.isEmpty() && profitResults
				.get(profitResults.size() - 1)
				.getDATE()
				.equals(resp.get(0).getDATE())) 
		{
			for (ProfitData data : resp.get(0).getDATA()) {
				profitResults.get(profitResults.size() - 1).getDATA()
						.add(data);
			}
			resp.remove(0);
		}
		for (ProfitResult result : resp) {
			profitResults.add(result);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (noMore) {
			Toast.makeText(ProfitActivity.this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			isRefresh = false;
			getData();
			// This call runs before the async reply arrives, and the callback calls expandGroup
			// again after updating the adapter.
			treeView.expandGroup();
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down starts over: back to page 1, more pages allowed again, and the reply replaces
		// the list instead of appending.
		page = 1;
		noMore=false;
		isRefresh = true;
		getData();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the slide animation, and the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_rigt_out,
					R.anim.push_right_in);
		}
		return super.onKeyDown(keyCode, event);
	}
}
