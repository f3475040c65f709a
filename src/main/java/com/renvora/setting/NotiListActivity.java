/*
 * Shows the notification list held in the app-wide server data in a pull-to-refresh list, or an
 * empty-state view when there is none. onCreate binds the views, wires the listeners and then
 * loads. A header pull re-runs the same load, which builds a fresh adapter over whatever list
 * getgSvrData().getNotelist() returns at that moment. Tapping a row opens a dialog with that
 * notification's full content; a footer pull ends at once without loading more.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.adapter.NotificationAdapter;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.view.CustomDialogNotiMoreMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NotiListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Context mContext;
	private ListView mCustomListView;
	/**
	 * Formats the last-refresh stamp shown in the pull view header as year-month-day followed by
	 * 24-hour time with seconds.
	 */
	private SimpleDateFormat sDateFormat;
	private static int GET_DATA_FROM_SERVER = 1;
	private LinkedList<NotiBean> notifs = new LinkedList<NotiBean>();
	private NotificationAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so a tapped row position indexes it
	 * directly.
	 */
	private List<NotiBean> notiList = new ArrayList<NotiBean>();
	private String data = "";
	private boolean isLoaded = false;
	private LinearLayout my_notis_activity_layout2;// 暂无通知view
	private LayoutInflater inflater;
	private PullToRefreshView mPullToRefreshView;

	public NotiListActivity() {
		super();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		inflater = LayoutInflater.from(NotiListActivity.this);
		setContentView(R.layout.setting_list_notification_activity);
		// Order matters here: findView fills the fields that init and initNotiData then
		// dereference.
		findView();
		init();
		initNotiData();
	}

	private void initNotiData() {
		// Replaces the field with the shared list, so row clicks read exactly the list the new
		// adapter shows.
		notiList = BaseApp.getgSvrData().getNotelist();
		// With one or more items the list is shown. With zero, the list is hidden, the empty-state
		// layout is shown and a toast says there is no data.
		if (notiList.size() > 0) {
			mCustomListView.setVisibility(View.VISIBLE);
			my_notis_activity_layout2.setVisibility(View.GONE);
			mAdapter = new NotificationAdapter(mContext, notiList, mCustomListView);
			mCustomListView.setAdapter(mAdapter);
		} else {
			mCustomListView.setVisibility(View.GONE);
			my_notis_activity_layout2.setVisibility(View.VISIBLE);
			toastLong(NotiListActivity.this.getResources().getString(R.string.no_data_now));
		}
		// Runs on both branches, so the header spinner stops even when the list is empty; the
		// formatted current time becomes the last-refresh label.
		mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
	}

	private void findView() {
		my_notis_activity_layout2 = (LinearLayout) findViewById(R.id.my_notis_activity_layout2);
		mCustomListView = (ListView) findViewById(R.id.notif_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_title.setText(NotiListActivity.this.getResources().getString(R.string.settting_noti));

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps one-to-one onto notiList because the adapter was built from
				// that same list.
				NotiBean item = notiList.get(position);
				CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(mContext);
				builder.setMessage(item.getContent());
				builder.setTitle(NotiListActivity.this.getResources().getString(R.string.warm_noti));
				builder.setPositiveButton(NotiListActivity.this.getResources().getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoaded = false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Closes the footer spinner immediately; no paging is done.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull re-reads the shared list and redraws through the same path as the first
		// load.
		initNotiData();
	}
}
