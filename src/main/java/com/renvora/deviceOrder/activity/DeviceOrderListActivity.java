/*
 * Shows the user's device orders in a pull-to-refresh list, fetched from the server ten at a time.
 * onCreate defers title setup, list setup and the first loadData to a posted Runnable. Pulling
 * down resets to page 1, reaching the last item loads the next page, and loadData's callbacks
 * adjust the shared pageno and noMoreData fields. A broadcast with ACTION_REFRESH_DEVICEORDER
 * marks the list for a refresh that runs on the next onResume. Tapping a row opens
 * ShowOrderInfoActivity1 with that order's id.
 */
package com.renvora.deviceOrder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.adapter.DeviceOrderAdapter;
import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderListActivity extends BaseActivity {
    private static final String TAG = DeviceOrderListActivity.class.getSimpleName();

    /**
     * Sent as PERPAGE; a page with fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Action shared with CreateOrderFriendActivity, which broadcasts it after submitting an order.
     */
    public static final String ACTION_REFRESH_DEVICEORDER = "com.action.deviceorder.refresh";

    private PullToRefreshListView listView;
    private DeviceOrderAdapter adapter;

    /**
     * 1-based page for the next request: incremented before loading more, reset to 1 on pull-down,
     * and rolled back when a load fails.
     */
    private int pageno = 1;
    private int totalCount = 0;
    private String USERMP = AccountManager.getInstance().getCustomerId();

    private boolean noMoreData = false;
    /**
     * Set by refreshReceiver, and consumed and cleared in onResume.
     */
    private boolean refreshOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_list);
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        adapter = new DeviceOrderAdapter(this);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initTitle();
                initListView();
                loadData();
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("我的订单");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title puts the list into the same refreshing state as a pull-down.
                listView.setRefreshing();
            }
        });
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes the response handler clear the adapter before adding, and clearing
                // noMoreData lets scrolling to the end load more again.
                pageno = 1;
                loadData();

                noMoreData = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (noMoreData) {
                    toastShort(getString(R.string.no_more_data));
                    return;
                }
                pageno++;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceOrderListActivity.this, ShowOrderInfoActivity1.class);
                // The list reports positions one higher than the adapter index, so position - 1
                // picks the tapped order.
                DeviceOrderList.OrderItem orderItem = adapter.getItem(position - 1);
                intent.putExtra("ORDER_ID",orderItem.getORDER_ID());
                startActivity(intent);
            }
        });

    }

    private void loadData() {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            params.put("PAGE", pageno);
            params.put("PERPAGE", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject param = WebJsonHelper.webJson(CommandBean.MY_ORDER, params);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                listView.onRefreshComplete();
                // RetCode "1" is treated as the end of the data. Other errors undo the increment
                // from onLastItemVisible: e.g. a failed request for page 3 sets pageno back to 2,
                // so the next scroll asks for page 3 again. Page 1 is never decremented.
                if ("1".equals(RetCode)) {
                    noMoreData = true;
                } else if (pageno > 1) {
                    pageno--;
                }
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                listView.onRefreshComplete();
                try {
                    // "[]" is treated as no orders without parsing; getString throws JSONException
                    // when CUSORDER is absent, which is caught below and leaves the list
                    // unchanged.
                    String CUSORDER = body.getString("CUSORDER");
                    DeviceOrderList deviceOrderList = null;
                    if (CUSORDER != null && !"[]".equals(CUSORDER))
                        deviceOrderList = GsonUtils.toBean(CUSORDER, DeviceOrderList.class) ;
                    // The adapter is cleared for page 1 before the emptiness check, so an empty
                    // first page empties the list and the empty view shows.
                    if (1 == pageno) {
                        adapter.clearItem();
                    }
                    if (deviceOrderList == null || deviceOrderList.getORDER() == null || deviceOrderList.getORDER().size() < 1) {
                        return;
                    }
                    // Example: page 2 returning 7 orders sets noMoreData, so the next end-of-list
                    // scroll only shows the no-more-data toast.
                    if (deviceOrderList.getORDER().size() < PAGE_SIZE)
                        noMoreData = true;
                    adapter.addAll(deviceOrderList.getORDER());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 开始时间（近3个月）
     */
    public String getStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add keeps the day within the target month, so a day that month lacks becomes
        // its last day.
        calendar.add(Calendar.MONTH, -3);
        return DateUtil.dateToString("yyyy-MM-dd", calendar.getTime());
    }


    /**
     * 结束时间（今天）
     */
    public String getEndDate() {
        return DateUtil.dateToString("yyyy-MM-dd", new Date());
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_DEVICEORDER);
        registerReceiver(refreshReceiver, filter);

        // A broadcast received while this screen was in the background triggers one refresh here,
        // and clearing the flag keeps later resumes from repeating it.
        if (refreshOnResume) {
            listView.setRefreshing();
            refreshOnResume = false;
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到刷新广播");
            refreshOnResume = true;
        }
    };

    @Override
    public void finish() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the exception is swallowed because both finish and onDestroy try to
            // unregister.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        } finally {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
