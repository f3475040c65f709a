/*
 * Shows the signed-in user's account balance. onCreate builds the views with "--" placeholders and
 * requests the balance over an SSL Volley task keyed by the customer id. The response JSON is
 * cached in AccountManager, parsed by Gson into balanceQuery and written to the views, with frozen
 * funds derived as total balance minus cash. A pull-down refresh repeats the request. The withdraw
 * button branches on the user's status string: it opens a cash-out screen, shows a toast or shows
 * a dialog leading to real-name verification.
 */
package com.renvora.profit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.realname.RealnameBase;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the activity is used to show account balance datas of current renvora user.
 */

public class UserBalanceQueryActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	//warm noti
	private ImageButton warm_noti_close;
	/**
	 * Both header and footer refresh report here, and the network callbacks end both indicators
	 * after each request.
	 */
	private PullToRefreshView mPullToRefreshView;
	
	//view
	private TextView tv_balance_enable;
	private TextView tv_balance_unable;
	private TextView tv_withdraw_cash;

	//data
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Gson gson = new Gson();
	/**
	 * Starts empty and is replaced on each successful parse; onClick reads its CASH for the
	 * cash-out screen even if no response has arrived yet.
	 */
	private UserBalanceQuery balanceQuery = new UserBalanceQuery();
	private boolean isFirstRefresh = true;
	/**
	 * Customer id read in initView; getDataFromNetWork sends it, so initView must run first.
	 */
	private String cardNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_balance_query_main);
		// Order matters: initView sets cardNum and mPullToRefreshView, which the request and its
		// callbacks use.
		initView();
		getDataFromNetWork();
	}

	/**
	 * initialize view
	 */
	private void initView() {
		//get card number
		cardNum = AccountManager.getInstance().getCustomerId();
		//initialize titlebar
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText(R.string.amount_balance);

		//initialize balance views
		tv_balance_enable = (TextView) findViewById(R.id.user_balance_tv_balance_enable);
		tv_balance_unable = (TextView) findViewById(R.id.user_balance_tv_balance_unable);
		tv_withdraw_cash = (TextView) findViewById(R.id.user_balance_tv_withdraw_cash);
		// Placeholders stay for any field the response leaves empty, because initDataFromLocal
		// only overwrites these two texts when CASH or BALANCE is non-empty.
		tv_withdraw_cash.setText("--");
		tv_balance_enable.setText("--");
		tv_balance_unable.setText("--");

		warm_noti_close = (ImageButton) findViewById(R.id.wram_noti_close);
		LinearLayout warm_noti_linLayout = (LinearLayout) findViewById(R.id.layout_warm_noti);
		// Tapping the notice header toggles its body; the close icon is selected exactly while the
		// body is hidden.
		warm_noti_linLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout warm_noti_layout = (LinearLayout) findViewById(R.id.wram_noti_layout);
				if(warm_noti_layout.getVisibility() == View.VISIBLE) {
					warm_noti_layout.setVisibility(View.GONE);
					warm_noti_close.setSelected(true);
				} else {
					warm_noti_layout.setVisibility(View.VISIBLE);
					warm_noti_close.setSelected(false);
				}
			}
		});

		TextView incomeInfo = (TextView) findViewById(R.id.tv_bind_bank_card);
		incomeInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBalanceQueryActivity.this, IncomeStatementActivity.class);
				intent.putExtra("FLAG", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 *  initialize the local data into views
	 */
	private void getLocalData() {
		// Uses the JSON string that the network callback caches; an empty cache or unparsable JSON
		// falls back to a network request.
		String balanceJson = AccountManager.getInstance().bInfo.getBALANCEJSON();

		if(TextUtils.isEmpty(balanceJson)) {
			getDataFromNetWork();
		} else {
			try {
				// get json data from the cached json string
				JSONObject queryData = new JSONObject(balanceJson);

				// The text is first checked as JSON, then re-serialized and mapped by Gson onto
				// UserBalanceQuery.
				balanceQuery = gson.fromJson(queryData.toString(), UserBalanceQuery.class);

				// initialize views by local data
				initDataFromLocal(balanceQuery);
			} catch (JSONException e) {
				AppLogger.e(e.getMessage());
				getDataFromNetWork();
			}
		}
	}
	/**
	 * Builds an ACCOUNT_DATA command for cardNum and shows a progress dialog; both callbacks
	 * dismiss it and end the refresh indicators.
	 */
	private void getDataFromNetWork() {
		// network request data
		JSONObject balanceRequest = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
				WebJsonHelper.getUserBalanceQuery(cardNum));

		// loading 动画
		showProgress(UserBalanceQueryActivity.this);

		VolleyHelper.getInstance().addSSLTask(balanceRequest, new VolleyCallBack() {
			@Override
			public void onResponse_Body(int statusCode, String tag, JSONObject jResult) {
				dismissProgress();
				AppLogger.e("BalanceQuery", jResult.toString());
				try{
					// cache balance json
					AccountManager.getInstance().bInfo.setBALANCEJSON(jResult.toString());

					// parse balance data from the server
					balanceQuery = gson.fromJson(jResult.toString(), UserBalanceQuery.class);

					// initialize views by network data
					initDataFromLocal(balanceQuery);
				}catch (JsonSyntaxException e){
					e.printStackTrace();

				}finally {
					// In finally so the indicators end whether or not parsing succeeded.
					mPullToRefreshView.onHeaderRefreshComplete(DateUtil.dateToString(new Date()));
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}

			@Override
			public void onResponse_Error(String tag, String errorMssg) {
				// On error the views keep their previous values or "--".
				dismissProgress();
				mPullToRefreshView.onHeaderRefreshComplete(DateUtil.dateToString(new Date()));
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * get balance data
	 * @return
	 */
	private UserBalanceQuery initUserBalance() {
		// The returned object holds AccountManager's stored BALANCE and CASH, but the null check
		// looks at balanceQuery's fields: null when either of those is empty.
		UserBalanceQuery ubq = new UserBalanceQuery();
		ubq.setBALANCE(AccountManager.getInstance().bInfo.getBALANCE());
		ubq.setCASH(AccountManager.getInstance().bInfo.getCASH());

		if(TextUtils.isEmpty(balanceQuery.getCASH()) || TextUtils.isEmpty(balanceQuery.getBALANCE())) {
			return null;
		}
		return ubq;
	}

	/**
	 *  initialize views data from local
	 */
	private void initDataFromLocal(UserBalanceQuery data) {
		// Server amounts are in hundredths. Example: CASH "12345" and BALANCE "20000" show 123.45元
		// withdrawable and 200.00元 balance, and frozen is (20000 - 12345) / 100 = 76.55元.
		double balance_enable = 0;
		if (!TextUtils.isEmpty(data.getCASH())) {
			balance_enable = Double.parseDouble(data.getCASH());
			tv_withdraw_cash.setText(String.format("%.02f", balance_enable / 100) + "元");
		}

		double balance = 0;
		if (!TextUtils.isEmpty(data.getBALANCE())) {
			balance = Double.parseDouble(data.getBALANCE());
			tv_balance_enable.setText(String.format("%.02f", balance / 100) + "元");
		}
		// If CASH is empty, balance_enable stays 0 and the whole balance counts as frozen.
		double balance_unable = balance - balance_enable;
		// 有冻结款项时才显示风险提示及冻结款项,否则隐藏
		if (balance_unable > 0) {
			LinearLayout warm_noti_linLayout = (LinearLayout) findViewById(R.id.layout_warm_noti);
			warm_noti_linLayout.setVisibility(View.VISIBLE);
			LinearLayout frozen_linLayout = (LinearLayout) findViewById(R.id.layout_freeze);
			frozen_linLayout.setVisibility(View.VISIBLE);
		} else {
			LinearLayout warm_noti_linLayout = (LinearLayout) findViewById(R.id.layout_warm_noti);
			warm_noti_linLayout.setVisibility(View.GONE);
			LinearLayout frozen_linLayout = (LinearLayout) findViewById(R.id.layout_freeze);
			frozen_linLayout.setVisibility(View.GONE);
		}
		// Always written, even when the freeze row is hidden.
		tv_balance_unable.setText(String.format("%.02f", balance_unable / 100) + "元");
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btn_withdraw_cash) {
			String mssg = "";

			// The status codes decide the path: "2" goes to cash-out, "1" and "6" only toast, and
			// the rest fall through to the dialog.
			String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
			if (status.equals("2")) {
				Intent intent;
				// JpushTools.isK100SByLogin picks GWNewUserCashOutActivity; otherwise
				// NewUserCashOutActivity is used.
				if(JpushTools.isK100SByLogin(BaseApp.mContext)){
					intent = new Intent(BaseApp.mContext,GWNewUserCashOutActivity.class);
				}else {
					intent = new Intent(BaseApp.mContext,NewUserCashOutActivity.class);
				}
				// Passes the raw CASH string, not divided by 100.
				intent.putExtra("cash",  balanceQuery.getCASH());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				return;
			} else if (status.equals("0")) {
				mssg = getString(R.string.user_audit_realinfo);
			} else if (status.equals("1")) {
				Toast.makeText(this, getString(R.string.user_realinfo_auditing), Toast.LENGTH_SHORT).show();
				return;
			} else if(status.equals("3") || status.equals("5")){
				mssg = getString(R.string.user_realinfo_audit_unpassed);
			} else if (status.equals("4")) {
				mssg = getString(R.string.user_audit_realinfo);
			} else if (status.equals("6")) {
				Toast.makeText(this, getString(R.string.user_realinfo_auditing2), Toast.LENGTH_SHORT).show();
				return;
			}

			// Reached for "0", "3", "4" and "5", and also for any status not listed, in which case
			// mssg stays empty.
			CustomDialog.Builder cDialog = new CustomDialog.Builder(this);
			cDialog.setTitle(R.string.warm_noti);
			cDialog.setMessage(mssg);

			cDialog.setPositiveButton(getString(R.string.realname_audit),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent(UserBalanceQueryActivity.this, RealnameBase.class);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});

			cDialog.setNegativeButton(getString(R.string.unaudit_now),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Any exception from creating or showing the dialog is discarded, so the click does
			// nothing visible.
			try {
				cDialog.create().show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer has nothing more to load, so its indicator ends at once.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Its indicator ends in the request's callbacks, on success or error.
		getDataFromNetWork();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isFirstRefresh = true;
	}
}
