/*
 * Shows the logged-in customer's account balance in the title bar and a paged, date-grouped list
 * of trade records beneath it. onCreate builds the views, then sends two independent requests over
 * VolleyHelper: one for the list and one for the balance. Pull-down (header) refresh restarts from
 * page 1 and replaces the list. Pull-up (footer) refresh fetches the next page and appends it. The
 * shared fields page, isRefresh and noMore carry paging state between the refresh callbacks and
 * the list response handler. tradeDataList is what the adapter renders, and adapter.update pushes
 * each change to the tree view.
 */
package com.renvora.profit;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.renvora.profit.adapter.ExpandTreeViewAdapter;
import com.renvora.profit.entity.Trade;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额
 */
public class AccountBalanceActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Fires onHeaderRefresh and onFooterRefresh. Each response path calls its complete methods so
     * the spinners stop.
     */
    private PullToRefreshView mPullToRefreshView;
    private IphoneTreeView treeView;
    private ExpandTreeViewAdapter adapter;
    private LinearLayout lay_noData;
    private TextView tv_head;

    /**
     * Next page to request. Starts at 1, is reset to 1 by header refresh, and goes up by one after
     * each successful list response, including empty ones.
     */
    private int page = 1;
    private Trade trade = new Trade();
    private Gson gson = new Gson();
    /**
     * Groups shown by the adapter. A header-refresh response may replace this reference with the
     * server's list, so code must read the field rather than keep a copy.
     */
    private List<TradeData> tradeDataList = new ArrayList<>();
    /**
     * Time of the last successful list response, passed to the header as its "last refreshed"
     * label. It stays null until the first success.
     */
    private String refreshTime;
    /**
     * True for the first load and for pull-down, false for pull-up. It decides whether a response
     * replaces or extends the list, and which empty-page message is shown.
     */
    private boolean isRefresh = true; // 下拉刷新
    /**
     * Set once a page reports a PAGESIZE below 10. Footer refresh then stops requesting until a
     * header refresh clears it.
     */
    private boolean noMore = false;
    private String phoneNum;

    private UserBalanceQuery balanceQuery = new UserBalanceQuery();
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_statement_2);
        // initView must run first, because both requests read phoneNum and the list response uses
        // adapter, lay_noData and the refresh view.
        initView();
        requestData();
        requestBalance();
    }

    private void initView() {
        phoneNum = AccountManager.getInstance().getCustomerId();
        tv_head = findViewById(R.id.title_tv_amount);
        tv_head.setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.amount_balance));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 获得IphoneTreeView控件
        treeView = (IphoneTreeView) findViewById(R.id.income_statement_iphonetreeview);
        // 因为默认IphoneTreeView自带GroupIndicator点击事件，所以要重新设置变成自己的
        treeView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups can't be collapsed by tapping their
        // headers.
        treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        adapter = new ExpandTreeViewAdapter(tradeDataList, AccountBalanceActivity.this, treeView);
        treeView.setAdapter(adapter);

        lay_noData = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);
    }

    /**
     * 账户余额
     */
    private void requestBalance() {
        // Asks for the balance of the current customer id. The response fills only tv_head.
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
                WebJsonHelper.getUserBalanceQuery(phoneNum));
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorInfo) {
                dismissProgress();
                toastShort(errorInfo);
            }

            @Override
            public void onResponse_Body(int tag, String requestPath, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.e("BalanceQuery", body.toString());
                balanceQuery = gson.fromJson(body.toString(), UserBalanceQuery.class);
                if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
                    // BALANCE is treated as a value in hundredths and shown with two decimals. For
                    // example, "12345" becomes "123.45元". An empty or missing BALANCE leaves the
                    // title text unchanged.
                    tv_head.setText(String.format("%.02f", Double.parseDouble(balanceQuery.getBALANCE()) / 100)
                            + "元");
                }
            }
        });
    }

    // 交易流水请求数据
    private void requestData() {
        // Requests the page held in page for the current customer, with the other filter arguments
        // left empty or zero.
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_LIST, WebJsonHelper.getTradeDetail(phoneNum,
                page, "", "", 0));
        showProgress(AccountBalanceActivity.this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorInfo) {
                dismissProgress();
                Toast.makeText(AccountBalanceActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                // Both indicators are completed on error, so whichever refresh started this
                // request stops spinning.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
            }

            @Override
            public void onResponse_Body(int tag, String requestPath, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    refreshTime = sDateFormat.format(new Date());
                    page++;
                    // An empty TRADES array on a fresh load clears the list and shows the no-data
                    // layout. On a load-more it only shows a toast and keeps the current list.
                    if (body.getJSONArray("TRADES").length() == 0 && isRefresh) {
                        tradeDataList.clear();
                        adapter.update(tradeDataList);
                        lay_noData.setVisibility(View.VISIBLE);
                        Toast.makeText(AccountBalanceActivity.this, "账户无余额", Toast.LENGTH_SHORT).show();
                    } else if (body.getJSONArray("TRADES").length() == 0 && !isRefresh) {
                        Toast.makeText(AccountBalanceActivity.this, "账户无更多数据", Toast.LENGTH_SHORT).show();
                    } else {
                        String response = body.toString();
                        trade = gson.fromJson(response, Trade.class);
                        // A page smaller than 10 is taken as the last one. For example, PAGESIZE 7
                        // sets noMore, and later pull-ups just show the no-more message.
                        if (trade != null && trade.getPAGESIZE() < 10) {
                            noMore = true;
                        }
                        if (trade != null && trade.getTRADES() != null && trade.getTRADES().size() > 0) {
                            lay_noData.setVisibility(View.GONE);
                            AppLogger.e("交易流水+ tradeList", trade.getTotal() + trade.getTRADES().get(0).getDATE());
                            if (isRefresh) {
                                // The old list is emptied before the field is pointed at the
                                // server's list, so the adapter's previous reference holds nothing
                                // stale either way.
                                tradeDataList.clear();
                                tradeDataList = trade.getTRADES();
                            } else {
                                // Load-more merges into the existing groups instead of adding a
                                // duplicate date header.
                                addData(trade.getTRADES());
                            }
                        } else {
                            lay_noData.setVisibility(View.VISIBLE);
                        }
                        adapter.update(tradeDataList);
                        // Expands the groups after each update so every date's records stay
                        // visible.
                        treeView.expandGroup();
                    }
                    mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
                    mPullToRefreshView.onFooterRefreshComplete();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
                    mPullToRefreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    /**
     * Appends a page of date groups to tradeDataList. If the page's first group has the same DATE
     * as the current last group, that group's details are moved into the last group and the group
     * itself is dropped. For example, if the list ends with a "05-01" group and the page starts
     * with "05-01" and "04-30", the "05-01" details join the existing group and only "04-30" is
     * appended. The caller guarantees the page is non-empty, and tradeDatas is changed in place.
     */
    private void addData(List<TradeData> tradeDatas) {
        if (tradeDataList.get(tradeDataList.size() - 1).getDATE().equals(tradeDatas.get(0).getDATE())) {
            for (TradeDetail data : tradeDatas.get(0).getDATA()) {
                tradeDataList.get(tradeDataList.size() - 1).getDATA().add(data);
            }
            tradeDatas.remove(0);
        }
        for (TradeData data : tradeDatas) {
            tradeDataList.add(data);
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // When noMore is set, no request is made and the footer spinner is stopped at once.
        if (noMore) {
            Toast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            isRefresh = false;
            requestData();
            treeView.expandGroup();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets all paging state before the request, so the response handler treats the result as
        // a fresh first page.
        page = 1;
        noMore = false;
        isRefresh = true;
        requestData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            // The exit animation is set after finish so it applies to this activity's closing. The
            // key is still passed to super.
            overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
        }
        return super.onKeyDown(keyCode, event);

    }
}
