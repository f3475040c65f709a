/*
 * Lists the user's loan orders page by page. Each request posts the customer id, the page number
 * and a status filter to "/OrderList". The "loanorders" array in the response is parsed into
 * Repays, which RecordAdapter shows, and tapping a row opens BorrowDetailActivity for that order.
 * A header pull resets to page 1 and replaces the list; a footer pull appends the next page. The
 * fields page, isRefresh and noMore are shared between the refresh listeners and the response
 * callback.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The default filter, which initView replaces with the "STATUES" extra. It is sent as the
	 * "status" field.
	 */
	private String statues = "2,3,8";
	private Gson gson = new Gson();
	private WaitPayBean waitPayBean;
	private List<WaitPayBean> Repays;
	private RecordAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Formats the time passed to the header as the last refresh time.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 刷新时间
	private String refreshTime;
 	// 是否为下拉刷新（否则为加载更多）
	private boolean isRefresh = true;
	// 下次请求的页码
	private int page = 1;
	/**
	 * Set once an empty page arrives on load-more, or when the array is missing. onFooterRefresh
	 * then stops asking, and only a header pull clears it.
	 */
	private boolean noMore = false;
	private ListView mListView;
	private RelativeLayout mTitleLayout;
	private View mTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.had_repay_activity);
		initView();
		isRefresh = true;
		page = 1;
		getBorrowRecordData();
		
		adapter = new RecordAdapter();
		mListView.setAdapter(adapter);
	}

	

	private void getBorrowRecordData() {
		AppLogger.d("用户手机号usermp: "+ AccountManager.getInstance().getUserName());
		
		JSONObject P63BeanJson = new JSONObject();
		try {
			P63BeanJson.put("USERMP", AccountManager.getInstance().getCustomerId());
			  P63BeanJson.put("page", page);
			  P63BeanJson.put("status", statues);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		
		showProgress(BorrowRecordActivity.this);
		JSONObject param = WebJsonHelper.webJson(CommandBean.COMMONBEAN, P63BeanJson);
		VolleyHelper.getInstance().addSSLTask("/OrderList", param, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String error_code, String error_message) {
				dismissProgress();
				// Both refresh indicators are ended whichever pull started the request, so neither
				// stays spinning.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete(refreshTime);
				toastShort(error_message);
			}
			
			@Override
			public void onResponse_Body(int statusCode, String message, JSONObject body) 
			{
				dismissProgress();
				refreshTime = sDateFormat.format(new Date());
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete(refreshTime);
				try {
					AppLogger.e("JAMY", "body："+ body.toString());
					
					JSONArray loanOrders = body.getJSONArray("loanorders");
					// An empty first page clears the list and reports no records. An empty later
					// page reports the end and sets noMore.
					if (loanOrders.length() == 0	&& isRefresh) {
						Repays.clear();
						adapter.notifyDataSetChanged();
						toastShort("暂无借款记录");
					} else if (loanOrders.length() == 0	&& !isRefresh) {
						toastShort("没有更多数据了");
						noMore = true;
					} else {
						// The page counter advances only when rows arrive. For example, after page
						// 1 loads, page becomes 2 and the next footer pull requests page 2.
						page += 1;
						JSONArray loanorders = body.optJSONArray("loanorders");
						int length = 0;
						if (loanorders != null) 
						{
							length = loanorders.length();
							// A refresh replaces the old rows, while a load-more appends to them.
							if (isRefresh) 
							{
								Repays.clear();
							}
							FromJson2Obj(loanorders,length);
							adapter.notifyDataSetChanged();
						}else {
							noMore = true;
						}
					}
			
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}
            
    /**
     * Parses each element separately; an element that getJSONObject rejects is logged and skipped.
     * A Gson parse failure is not caught here, so it ends the loop and lands in the caller's
     * catch. waitPayBean holds only the last parsed row.
     */
    private void FromJson2Obj(JSONArray array,int length) {
		for (int i = 0; i < length; i++) {
			try {
				JSONObject temp = array.getJSONObject(i);
				waitPayBean =  gson.fromJson(temp.toString(), WaitPayBean.class);
				Repays.add(waitPayBean);
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
		}

	}

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("借款记录");
		Repays = new ArrayList<WaitPayBean>();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullrefreshview);
		mListView = (ListView) findViewById(R.id.mlistview);
		mTab = findViewById(R.id.tab);
		mTitleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
		mListView.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			statues = intent.getStringExtra("STATUES");
		}
	}
	
	/**
	 * Reads Repays directly, so every change to the list is followed by notifyDataSetChanged.
	 */
	class RecordAdapter extends BaseAdapter{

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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so the child lookups run
			// only when a row is first inflated.
			if (view != null)
			{
				holder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(BorrowRecordActivity.this, R.layout.repay_record_item, null);
				holder = new ViewHolder();
				holder.mRepayType = (TextView)view.findViewById(R.id.tv_tradeType);
				holder.mRepayTime = (TextView)view.findViewById(R.id.tv_time);
				holder.mRepayAmount = (TextView)view.findViewById(R.id.amount_all);
				holder.mRepayStatues = (TextView)view.findViewById(R.id.tv_statues);
				view.setTag(holder);
			}
			// Same four-character rule as the detail screen, e.g. "6222020012345678" gives
			// "尾号5678". A shorter card number is shown whole and a null one as empty.
			String cardno = Repays.get(position).getCardno();
			String cardSuffix = (cardno != null && cardno.length() >= 4)
					? cardno.substring(cardno.length() - 4, cardno.length())
					: (cardno == null ? "" : cardno);
			holder.mRepayType.setText("借款信用卡-尾号"+cardSuffix);
			holder.mRepayAmount.setText(Repays.get(position).getAmmount());
			holder.mRepayTime.setText(Repays.get(position).getAdd_time());
			// Uses the same codes as the detail screen plus 8. An unlisted code shows an empty
			// status.
			int status = Repays.get(position).getStatus();
			String statues="";
			if(status == 0)
			{
				statues = "待审核";
			}else if(1 == status)
			{
				statues = "已审核";
			}else if(2 == status)
			{
				statues ="借款成功";
			}else if(3 == status)
			{
				statues = "已还款";
			}else if(5 == status)
			{
				statues = "审核不通过";
			}else if(6 == status)
			{
				statues = "出款失败";
			}else if(7 == status)
			{
				statues = "等待银行出款";
			}else if(8 == status)
			{
				statues = "已逾期";
			}
			holder.mRepayStatues.setText(statues);
			return view;
		}
		
	}
	
	/**
	 * Caches a row's four text views so getView can skip findViewById on recycled rows.
	 */
	public static class ViewHolder
	{
	  TextView mRepayType;
	  TextView mRepayTime;
	  TextView mRepayAmount;
	  TextView mRepayStatues;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent data=new Intent();
		String  order_id= "";
		// The position indexes Repays directly. The order id is passed under "orderId", the key
		// BorrowDetailActivity reads.
		order_id = Repays.get(position).getOrder_id();
		data.setClass(this, BorrowDetailActivity.class);
		data.putExtra("orderId",order_id);
		startActivity(data);
		switchPage();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (noMore) 
		{
			toastShort("没有更多数据");
			pullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// Treated as a refresh only while page is still 1, i.e. no page has loaded yet. In that
		// case the footer pull replaces rather than appends.
		isRefresh = (page == 1);
		getBorrowRecordData();
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) 
	{
		// Restarts from the first page and clears noMore, so load-more works again after the
		// reload.
		page = 1;
		noMore = false;
		isRefresh = true;
		getBorrowRecordData();
	}
}
