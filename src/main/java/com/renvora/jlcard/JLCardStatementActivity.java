/*
 * Shows a customer's card trade records as paged, date-grouped lists in an expandable tree, loaded
 * from the server one page at a time. onCreate loads page 1; header pulls and the type filter
 * popup reset paging and load page 1 again, and footer pulls load the next page with isRefresh
 * false. The fields page, maxPage, noMore, isRefresh and type are shared by these paths. getData
 * reads them to build the request, and the response callback updates them. It then either replaces
 * tradeDataList or merges the new page into it through addData, and hands the list to the adapter.
 */
package com.renvora.jlcard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.jlcard.adapter.JLCardStatementAdapter;
import com.renvora.jlcard.adapter.JLCardTradeData;
import com.renvora.jlcard.adapter.JLCardTypeAdapter;
import com.renvora.jlcard.adapter.group.JLCardTradeNew;
import com.renvora.jlcard.bean.JLCardTradeDetail;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.TradeType;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JLCardStatementActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private PopupWindow mPopupWindow;

	/**
	 * Rows per page; the response handler divides TOTAL_COUNT by the same literal 15 when deriving
	 * maxPage.
	 */
	public static final int PAGE_SIZE = 15;
	private IphoneTreeView treeView;
	private LinearLayout lay_noData;
	private JLCardStatementAdapter adapter;
	private TradeType currentType;
	private JLCardTypeAdapter typeAdapter;
	private GridView gv_tradetype;

	private String phoneNum;
	private String JSON = "\n{\"Body\":{\"TOTAL_COUNT\":2,\"PAGE_NO\":1,\"PAGE_SIZE\":15,\"tradeList\":[{\"BIND_BANK_ACCTNO\":\"6214830250858030\",\"TRADE_SEQ_NO\":\"180525P00037A002SSzLkyli8\",\"TRANS_TYPE\":\"0\",\"TRADE_STATUS\":\"2\",\"CR_DR_TYPE\":\"D\",\"BIND_BANK_NAME\":\"招商银行\",\"BIND_BANK_CODE\":\"0308\",\"TRADE_DATE\":\"20180525162118\",\"TRADE_AMOUNT\":45400},{\"BIND_BANK_ACCTNO\":\"6214830250858030\",\"TRADE_SEQ_NO\":\"180525P00037A002sTs6kWbim\",\"TRANS_TYPE\":\"0\",\"TRADE_STATUS\":\"2\",\"CR_DR_TYPE\":\"D\",\"BIND_BANK_NAME\":\"招商银行\",\"BIND_BANK_CODE\":\"0308\",\"TRADE_DATE\":\"20180525154216\",\"TRADE_AMOUNT\":58400}]},\"CommandID\":36775,\"DeviceUUID\":\"00000000-287b-eff4-ffff-fffff7f45209\",\"ErrorMsg\":\"\",\"NodeID\":\"android\",\"NodeType\":\"0\",\"RetCode\":\"0\",\"SeqID\":\"1\",\"Sign\":\"\",\"SysNum\":\"7.0\",\"TokenID\":\"\",\"Version\":\"1.2.0.239\"}";
	
	/**
	 * Last page the server can serve; it starts at 2 so the first request can go out before
	 * TOTAL_COUNT is known, and every non-empty response recomputes it.
	 */
	private int maxPage = 2;
	/**
	 * Page number sent with the next request; it advances only after a response with a non-zero
	 * count is parsed, so a failed request asks for the same page again.
	 */
	private int page = 1;
	private JLCardTradeNew trade = new JLCardTradeNew();
	private Gson gson = new Gson();

	private List<JLCardTradeData> tradeDataList = new ArrayList<JLCardTradeData>();
	/**
	 * True when the next response should replace the list (first load, header pull, new filter);
	 * false when it should be added as a further page.
	 */
	private boolean isRefresh = true;
	/**
	 * Set when the last page has been requested or an empty page arrives; while it is true, footer
	 * pulls only show a toast.
	 */
	private boolean noMore = false;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Trade type sent with each request; it is taken from the FLAG extra, then from the selected
	 * filter entry.
	 */
	private int type = 3;
	 /**
	  * Time of the last successful response, which the header shows when a refresh completes; it
	  * is null until the first response.
	  */
	 private String refreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_statement_2);
		// initView must run before getData because the request uses phoneNum and type, which it
		// sets. initTitle creates typeAdapter, which initPopWindow binds to the grid, so those two
		// keep their order.
		initView();
		getData("");
		initTitle();
		initPopWindow();
	}

	private void initView() {

		TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
		tv.setText("交易记录");
		// This customer id goes into every request built in getData.
		phoneNum = AccountManager.getInstance().bInfo.getCUSTOMER_ID();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		treeView = (IphoneTreeView) findViewById(R.id.income_statement_iphonetreeview);
		treeView.setGroupIndicator(null);
		// Returning true consumes group taps, so the list's default expand and collapse toggle
		// never runs and groups stay as the code expands them.
		treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		adapter = new JLCardStatementAdapter(tradeDataList, this, treeView);
		treeView.setAdapter(adapter);
		lay_noData = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);
		// trade type requested by the caller
		if (getIntent() != null) {
			// Defaults to 3, the same value the field starts with and onDestroy restores.
			type = getIntent().getIntExtra("FLAG", 3);
		}
		typeAdapter.choosed = 0;
	}

	private void initTitle() {

		TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);
		// The title's right-hand text becomes the filter button that opens the type popup.
		title_tv_amount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		title_tv_amount.setText("筛选");
		title_tv_amount.setVisibility(View.VISIBLE);
		typeAdapter = new JLCardTypeAdapter(JLCardStatementActivity.this);
		// The first entry is the initial selection; the popup compares taps against it so that
		// choosing the current type is ignored.
		currentType = typeAdapter.getItem(0);
	}

	/**
	 * Creates the popup on first use if needed, then shows it below the title bar.
	 */
	private void showPop() {
		if (null == mPopupWindow) {
			initPopWindow();
		}
		mPopupWindow.showAsDropDown(findViewById(R.id.title_bar));
	}

	/**
	 * Builds the filter popup once; later calls do nothing while mPopupWindow is set.
	 */
	private void initPopWindow() {
		if (null == mPopupWindow) {
			View contentView = getLayoutInflater().inflate(
					R.layout.profit_select_tradetype, null);
			gv_tradetype = (GridView) contentView
					.findViewById(R.id.gv_tradetype);
			gv_tradetype.setAdapter(typeAdapter);
			gv_tradetype.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_tradetype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping the type that is already selected just closes the popup without a
					// new request.
					if (currentType.getType().equals(
							typeAdapter.getItem(position).getType())) {
						mPopupWindow.dismiss();
						return;
					}

					typeAdapter.choosed = position;
					currentType = typeAdapter.getItem(position);
					// The entry's type string must be numeric, since it is parsed into the int
					// sent to the server.
					type = Integer.parseInt(currentType.getType());
					// Same reset as a header pull: page 1 with a replacing load, so the next
					// response clears the old list.
					isRefresh = true;
					noMore = false;
					page = 1;
					maxPage = 2;
					// 去请求数据
				 
					getData("");
					mPopupWindow.dismiss();
				}
			});
			// Full-screen and focusable with a translucent dark background, so it covers the list
			// and takes key and touch input while it is open.
			mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

			// Touches that no child view consumes, such as those on the dimmed area around the
			// grid, close the popup.
			contentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPopupWindow.dismiss();
					return true;
				}
			});
		}
	}

	/**
	 * Passed by footer pulls as getData's date argument and written to the log there.
	 */
	String lastdate = "";
	private SimpleDateFormat dateformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Requests the page held in page for the current type and shows a progress dialog until the
	 * server answers. Callers set isRefresh, page and noMore first; the response decides whether
	 * the list is replaced or extended.
	 */
	private void getData(String date) {
		AppLogger.d("--lastdate--->"+lastdate);
		 
		// Past the last page nothing is sent and only the footer spinner is stopped. Example: with
		// 31 trades maxPage is 3, so a call with page 4 returns here.
		if (page > maxPage) {
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// noMore is set before sending so that, once this last page loads, the next footer pull
		// stops at the toast instead of calling getData.
		if (page == maxPage) {// 到终止页
			noMore=true;
		}
		JSONObject js = WebJsonHelper.webJson(CommandBean.JLCARD_TRADE_INCOMMENT_PAGE, WebJsonHelper.getJLCardTradeDetail(phoneNum, page, type));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String ErrorCode,
					String detailedErrorMsg) {
				dismissProgress();
				// Clearing noMore lets the user pull again to retry, even on the last page.
				noMore = false;
				toastShort(detailedErrorMsg);
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
			}

			@Override
			public void onResponse_Body(int CommandID, String ErrorMsg,
					JSONObject another) throws JSONException {
				dismissProgress();
				AppLogger.d("JAMY", another.toString());
				try {
					// Both refresh indicators are stopped before parsing, so a parse failure
					// caught below still leaves them finished.
					refreshTime = sDateFormat.format(new Date());
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
					
					String total = another.optString("TOTAL_COUNT");
					// An empty or zero TOTAL_COUNT on a replacing load shows the empty-state
					// layout, with a toast for types 0, 1, 2 and 6 only; the old list and the
					// adapter are left as they were.
					if ((TextUtils.isEmpty(total)||Integer.parseInt(total)==0)&&isRefresh) {
						lay_noData.setVisibility(View.VISIBLE);
						switch (type) {
						case 0:
							toastShort(getString(R.string.no_income));
							break;
						case 1:
							toastShort(getString(R.string.no_trade_data));
							break;
						case 2:
							toastShort(getString(R.string.no_cash_out));
							break;
						case 6:
							toastShort(getString(R.string.no_loan_data));
							break;

						default:
							break;
						}
					} else if ((TextUtils.isEmpty(total)||Integer.parseInt(total)==0)&&!isRefresh) {
						// On a paging load a zero count means nothing more, so further footer
						// pulls are stopped.
						toastShort(getString(R.string.no_more_income));
						noMore = true;
					} else if (total != null) {

						 // maxPage is the ceiling of totalCount over 15: 30 gives 2, and 31 gives
						 // 3.
						 int totalCount = Integer.parseInt(total);
						 maxPage = totalCount / 15;
						 if (totalCount % 15 != 0) {
						 maxPage += 1;
						 }
						 
						 String json = another.toString();
							// The whole body object is mapped onto JLCardTradeNew, whose trade
							// list holds the grouped records.
							trade = gson.fromJson(json,
									JLCardTradeNew.class);
							
					 
							// The page advances once parsing succeeds, even if the parsed list
							// turns out to be null.
							page += 1; 

						if (trade == null) {
							// With no parsed result, footer pulls stop.
							noMore = true;
						} else if (trade != null) {
							 if (trade.getTradeList() != null) {
							 lay_noData.setVisibility(View.GONE);
							 if (isRefresh) {
							 // The list the adapter was built with is cleared, then the field
							 // points at the parsed list, which adapter.update passes on.
							 tradeDataList.clear();
							 tradeDataList = trade.getTradeList();
							 } else if (!isRefresh) {
							 // Further pages are merged into the existing groups instead of
							 // replacing them.
							 addData(trade.getTradeList());
							 }
						 }

						 // The adapter is refreshed even when the parsed trade list is null, and
						 // then gets the unchanged data.
						 adapter.update(tradeDataList);
						treeView.expandGroup();
					}
				}
				} catch (Exception e) {

					// Any exception while handling the response, including a non-numeric
					// TOTAL_COUNT or a failed merge, is only printed; no toast is shown.
					e.printStackTrace();

				}
			}
		});

	}

	/**
	 * 拼接数据
	 * 
	 * @param list
	 */
	private void addData(List<JLCardTradeData> list) {
		// Both lists must be non-empty. When the new page starts with the same DATE as the last
		// group shown, its records join that group and the duplicate group is removed from list,
		// which changes the caller's list. Example: shown groups A and B plus new groups B and C
		// give A, then B with both pages' records, then C.
		if (tradeDataList.get(tradeDataList.size() - 1).getDATE()
				.equals(list.get(0).getDATE())) {
			for (JLCardTradeDetail detail : list.get(0).getDATA()) {
				tradeDataList.get(tradeDataList.size() - 1).getDATA().add(detail);
			}
			list.remove(0);
		}
		for (JLCardTradeData group : list) {
			tradeDataList.add(group);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Once noMore is set no request is sent; the user gets a toast and the spinner stops.
		if (noMore) {
			toastShort(getString(R.string.no_more_data));
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			// Marks the coming response as a page to append.
			isRefresh = false;
			getData(lastdate);
			// This runs right away, before the response arrives; the response handler expands
			// again after updating the adapter.
			treeView.expandGroup();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull restarts from page 1 with the default maxPage of 2 and a replacing load.
		page = 1;
		maxPage = 2;
		noMore = false;
		isRefresh = true;
		getData("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Finishing here plays the slide-out animation; the key event still goes on to the
			// superclass.
			this.finish();
			this.overridePendingTransition(R.anim.push_rigt_out,
					R.anim.push_right_in);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the field defaults, the same values a new instance starts with.
		page = 1;
		noMore = false;
		isRefresh = true;
		maxPage = 2;
		type = 3;
	}

	private void getLocaData() {
	}

}
