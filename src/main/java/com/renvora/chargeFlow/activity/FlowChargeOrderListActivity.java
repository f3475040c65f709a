/*
 * Loads the current customer's charge orders page by page from the server with the TEL_LIST
 * command, PAGE_SIZE rows per request, into a pull-to-refresh, load-more list, and opens
 * FlowChargeOrderDetailActivity for a tapped row. pageno and noMoreData are shared by the refresh
 * listener, the load-more listener and the response callbacks. A pull resets to page 1, load-more
 * advances the page, and an error response steps it back. A page-1 response replaces the list
 * instead of appending, and a short or empty page sets noMoreData, which stops load-more requests
 * until the next pull.
 */
package com.renvora.chargeFlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.adapter.ChargephoneOrderAdapter;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.pullrefresh.LoadMoreListView;
import com.renvora.view.pullrefresh.PullRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值订单列表
 */
public class FlowChargeOrderListActivity extends BaseActivity {
    private static final String TAG = FlowChargeOrderListActivity.class.getSimpleName();
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    private static final int PAGE_SIZE=5;
    /**
     * pageno is 1-based and is sent as PAGE.
     */
    private int pageno = 1, totalCount = 0;
    private String USERMP = AccountManager.getInstance().getCustomerId();

    private LoadMoreListView listView;
    private ChargephoneOrderAdapter adapter;
    PullRefreshLayout pullrefresh;

    private boolean noMoreData = false;	//是否没有更多数据
    private boolean refreshOnResume = false;	//onResume时是否需要刷新



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_order_list);

        listView = (LoadMoreListView) findViewById(R.id.order_list);
        adapter = new ChargephoneOrderAdapter(this);
        pullrefresh = (PullRefreshLayout)findViewById(R.id.pullrefresh);
        initTitle();
        initListView();

        // The first request runs with pageno 1, so its response clears the adapter before filling
        // it.
        loadData();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("手机充值");
        ImageView back_btn = (ImageView) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowChargeOrderListActivity.this.onBackPressed();
            }
        });
    }

    private void initListView() {
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));
        pullrefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onSroll(int currentY) {
            }
            @Override
            public void onRefresh() {
                // noMoreData is cleared only after loadData returns, so a response for this page
                // can still set it again.
                pageno = 1;
                loadData();
                noMoreData = false;
            }
        });
        listView.setLoadListener(new LoadMoreListView.IloadListner() {
            @Override
            public void onLoad() {
                // Past the last page no request is made; loadComplete still runs so the footer's
                // loading state ends.
                if (noMoreData) {
                    toastShort(getString(R.string.no_more_data));
                    listView.loadComplete();
                } else {
                    // Advanced before the request; onResponse_Error steps it back.
                    pageno++;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indexes, so tapping position 1 opens
                // adapter item 0.
                ChargePhoneOrderList.OrderItem info = adapter.getItem(position - 1);
                Intent intent=new Intent(FlowChargeOrderListActivity.this,FlowChargeOrderDetailActivity.class);
                intent.putExtra(FlowChargeOrderDetailActivity.KEY_INFO,info);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载订单列表数据
     */
    private void loadData() {
        // Example: after one load-more on a fresh list, the body carries PAGE 2 and PERPAGE 5.
        JSONObject jData = new JSONObject();
        try {
            jData.put("USERMP", USERMP);
            jData.put("PAGE", pageno);
            jData.put("PERPAGE", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jParam = WebJsonHelper.webJson(CommandBean.TEL_LIST, jData);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jData);
        // Both callbacks dismiss this progress as their first step.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jParam, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                pullrefresh.setRefreshing(false);
                // RetCode "1" is treated as no data and ends paging.
                if("1".equals(RetCode)){	//没有数据
                    noMoreData = true;
                }
                // Rolling back lets the next load-more retry the same page; page 1 is never
                // lowered to 0.
                if (pageno > 1) {
                    pageno--;
                }
                listView.loadComplete();
            }

            @Override
            public void onResponse_Body(int status, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                pullrefresh.setRefreshing(false);
                try {
                    // getString throws JSONException when CUSORDER is missing; the catch below
                    // prints it and loadComplete still runs.
                    String jArray = body.getString("CUSORDER");
                    ChargePhoneOrderList mList = null;
                    if (jArray != null && !"[]".equals(jArray)) {
                        mList = GsonUtils.toBean(jArray, ChargePhoneOrderList.class);
                    }

                    // Page 1 is cleared before the empty check, so a refresh that returns nothing
                    // leaves an empty list and shows the empty view.
                    if (1 == pageno) {
                        adapter.clearItem();
                    }
                    // This early return skips the loadComplete at the end of the method, so it is
                    // called here instead.
                    if (mList == null || mList.getORDER() == null || mList.getORDER().size() < 1) {
                        noMoreData = true;
                        listView.loadComplete();
                        return;
                    }

                    // E.g. 3 rows on a page of 5 ends paging; exactly 5 rows leaves it open, so
                    // the next load-more may come back empty and end it then.
                    if (mList.getORDER().size() < PAGE_SIZE) {	//不够一页，标记已经没有下一页数据
                        noMoreData = true;
                    }
                    adapter.addAll(mList.getORDER());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.loadComplete();
            }
        });
    }

}
