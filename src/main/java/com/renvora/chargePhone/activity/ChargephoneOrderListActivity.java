/*
 * Lists the user's phone-charge orders page by page, PAGE_SIZE rows per request, with
 * pull-to-refresh and load-more. Refresh resets pageno to 1 and load-more increments it; both call
 * loadData, whose callbacks clear the list on page 1, append rows, and set noMoreData when a page
 * comes back short or empty. That flag blocks further load-more requests until the next refresh.
 * Tapping a row opens ChargeOrderDetailActivity with that row.
 */
package com.renvora.chargePhone.activity;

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

public class ChargephoneOrderListActivity extends BaseActivity {

    private static final String TAG = ChargephoneOrderListActivity.class.getSimpleName();
    private LoadMoreListView listView;
    PullRefreshLayout pullrefresh;
    private ChargephoneOrderAdapter adapter;
    /**
     * 1-based page index sent as PAGE; it is moved before the request is sent and moved back on
     * failure.
     */
    private int pageno = 1;
    private int totalCount = 0;
    //每页显示大小
    private static final int PAGE_SIZE = 5;
    private String USERMP = AccountManager.getInstance().getCustomerId();
    private ImageView iv_bg;
    private TextView tv_desc;
    private boolean refreshOnResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_order_list);
        listView = (LoadMoreListView) findViewById(R.id.order_list);
        pullrefresh = (PullRefreshLayout) findViewById(R.id.pullrefresh);
        iv_bg =(ImageView) findViewById(R.id.iv_bg);
        tv_desc =(TextView)findViewById(R.id.tv_desc);
        adapter = new ChargephoneOrderAdapter(this);
        iv_bg.setImageResource(R.mipmap.hydd_icon_blank);
        tv_desc.setVisibility(View.VISIBLE);
        initTitle();
        initListView();
    }


    private void initTitle() {
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("充值订单");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));

        pullrefresh.autoRefresh();
        pullrefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always starts from the first page, so the response handler clears the
                // adapter before adding rows.
                pageno = 1;
                loadData();
                // Clearing the flag lets load-more fetch pages again after a refresh.
                noMoreData = false;
            }

            @Override
            public void onSroll(int scrollPosition) {

            }
        });

        listView.setLoadListener(new LoadMoreListView.IloadListner() {
            @Override
            public void onLoad() {
                // With no more pages, the footer is closed at once and pageno is left unchanged,
                // so no request is sent.
                if (noMoreData) {
                    toastShort(getString(R.string.no_more_data));
                    loadDone();
                } else {
                    pageno++;
                    loadData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChargePhoneOrderList.OrderItem info = adapter.getItem(position);
                Intent intent = new Intent(ChargephoneOrderListActivity.this, ChargeOrderDetailActivity.class);
                intent.putExtra(ChargeOrderDetailActivity.KEY_INFO, info);
                startActivity(intent);
            }
        });
    }

    /**
     * Set when a page returns fewer than PAGE_SIZE rows, no rows, or error code "1"; cleared only
     * by a refresh.
     */
    private boolean noMoreData = false;

    private void loadData() {
        // A JSONException while building params is only printed; the request is still sent with
        // whatever fields were added.
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", USERMP);
            params.put("PAGE", pageno);
            params.put("PERPAGE", PAGE_SIZE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = WebJsonHelper.webJson(CommandBean.TEL_LIST, params);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, params);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {


            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode + "，ErrorMsg：" + errorMsg);
                loadDone();
                // Return code "1" is treated as the end of the list, so load-more stops asking.
                if ("1".equals(retCode)) {
                    toastShort(getString(R.string.no_more_data));
                    noMoreData = true;
                } else if (pageno > 1) {
                    pageno--;
                }
                toastShort("" + errorMsg);


            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject response) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, response);
                loadDone();
                try {
                    // getString throws when CUSORDER is absent; the catch below then leaves the
                    // list and flags as they were.
                    String cusorderStr = response.getString("CUSORDER");
                    ChargePhoneOrderList orderList = null;
                    // An empty JSON array string is skipped, leaving orderList null and ending
                    // paging below.
                    if (cusorderStr != null && !"[]".equals(cusorderStr)) {
                        orderList = GsonUtils.toBean(cusorderStr,ChargePhoneOrderList.class);
                    }
                    // Clearing happens before the emptiness check, so a refresh that finds no
                    // orders empties the list.
                    if (1 == pageno) {
                        adapter.clearItem();
                    }
                    if (orderList == null || orderList.getORDER() == null || (orderList.getORDER().size() < 1)) {
                        noMoreData = true;
                        return;
                    }
                    // A short page marks the end: with PAGE_SIZE 5, a page of 3 rows is still
                    // shown but load-more stops; a full page of 5 allows one more request, which
                    // may come back empty.
                    if (orderList.getORDER().size() < PAGE_SIZE) {
                        noMoreData = true;
                    }
                    adapter.addAll(orderList.getORDER());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called on every response path so both the pull-refresh spinner and the load-more footer
     * stop.
     */
    private void loadDone() {
        pullrefresh.setRefreshing(false);
        listView.loadComplete();
    }
}
