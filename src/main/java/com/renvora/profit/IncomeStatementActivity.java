/*
 * Lists the current customer's transaction records in an expandable list grouped by date, with
 * pull-to-refresh, load-more and a popup filter by transaction type. A refresh or a filter change
 * resets page to 1 and calls getData with an empty date. Load-more calls getData with lastdate,
 * the TIME of the last record received. getData sends the request through VolleyHelper, parses the
 * TRADES array with Gson, and then replaces tradeDataList or merges the new page into it through
 * addData. The fields page, isRefresh, noMore, lastdate and type are shared across these paths.
 * Each caller sets them before getData, and the response handler reads and updates them.
 */
package com.renvora.profit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.adapter.IncomeStatementAdapter;
import com.renvora.profit.adapter.TradeTypeAdapter;
import com.renvora.profit.entity.Trade;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.entity.TradeType;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.view.pullrefresh.LoadMoreExpandListView;
import com.renvora.view.pullrefresh.PullRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益中心 交易流水界面
 */
public class IncomeStatementActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * Page number sent with each request. It is reset to 1 on refresh or filter change and
     * incremented after every non-empty response.
     */
    private int page = 1;
    private Trade trade = new Trade();
    private Gson gson = new Gson();
    /**
     * This field is rebound to the parsed list on refresh, so the adapter is always given the
     * current reference through adapter.update.
     */
    private List<TradeData> tradeDataList = new ArrayList<TradeData>();
    private String phoneNum;
    /**
     * Tells the response handler whether to replace the list (true) or append to it (false). Every
     * caller sets it before calling getData.
     */
    private boolean isRefresh = true;
    /**
     * Set once an empty page comes back. While it is true, load-more shows a toast and requests
     * nothing. Refresh and filter change clear it.
     */
    private boolean noMore = false;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private String refreshTime;
    private IncomeStatementAdapter adapter;
    private LoadMoreExpandListView treeView;
    private PullRefreshLayout mPullToRefreshView;
    private TradeTypeAdapter typeAdapter;
    private GridView gv_tradetype;
    private PopupWindow mPopupWindow;
    private TradeType currentType;

    private LinearLayout lay_noData;
    private int type = 0; // 交易类型，默认0；1:交易 2:提现 4:冻结 5:手机充值 7:还款
    /**
     * The TIME of the last record in the last group of the most recent non-empty page, sent as
     * fromDate on the next load-more. Refreshes send an empty string instead.
     */
    String lastdate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_statement);
        initView();
        initTitle();
        initPopWindow();
    }

    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void initView() {
        TextView tvTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        tvTitle.setText(R.string.main_balance_and_payment);
        // Despite the field name, this holds the customer id from AccountManager, and it is sent
        // with every request.
        phoneNum = AccountManager.getInstance().getCustomerId();
        mPullToRefreshView = (PullRefreshLayout) findViewById(R.id.income_statement_pullrefreshview);
        mPullToRefreshView.autoRefresh();
        mPullToRefreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onSroll(int state) {

            }

            @Override
            public void onRefresh() {
                // A pull refresh starts over: first page, load-more re-enabled, list to be
                // replaced rather than appended.
                page = 1;
                noMore = false;
                isRefresh = true;
                getData("");
            }
        });
        treeView = (LoadMoreExpandListView) findViewById(R.id.income_statement_iphonetreeview);
        // No expand/collapse arrows are shown, because group clicks are intercepted just below and
        // expandList keeps every group open.
        treeView.setGroupIndicator(null);
        // 拦截分组点击，分组始终保持展开
        treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        adapter = new IncomeStatementAdapter(tradeDataList, IncomeStatementActivity.this, treeView);
        treeView.setAdapter(adapter);

        lay_noData = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);
        lay_noData.setVisibility(View.GONE);

        if (getIntent() != null) {
            // The caller's FLAG extra picks the starting transaction type. It defaults to 0 when
            // the extra is absent.
            type = getIntent().getIntExtra("FLAG", 0);
        }
        // Resets the adapter's static selection index to the first entry, matching currentType,
        // which initTitle takes from item 0.
        TradeTypeAdapter.choosed = 0;
        treeView.setLoadListener(new LoadMoreExpandListView.IloadListner() {

            @Override
            public void onLoad() {
                if (noMore) {
                    toastShort(getString(R.string.no_more_data));
                    loadDone();
                } else {
                    isRefresh = false;
                    getData(lastdate);
                    // Expands the groups the adapter holds right now. The response handler calls
                    // expandList again after updating the adapter, so groups from the new page are
                    // also opened.
                    expandList();
                }
            }
        });
    }


    private void initTitle() {
        TextView tvRight = (TextView) findViewById(R.id.title_tv_amount);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        tvRight.setText("筛选");
        // The filter button is hidden here, so showPop is reached only if something makes this
        // view visible again.
        tvRight.setVisibility(View.GONE);
        typeAdapter = new TradeTypeAdapter(this);
        currentType = typeAdapter.getItem(0);
    }

    private void showPop() {
        // The popup is normally built during onCreate. This guard only rebuilds it if the field is
        // still null.
        if (mPopupWindow == null) {
            initPopWindow();
        }
        mPopupWindow.showAsDropDown(findViewById(R.id.title_bar));
    }

    private void initPopWindow() {
        if (mPopupWindow == null) {
            LayoutInflater inflater = this.getLayoutInflater();
            View view = inflater.inflate(R.layout.profit_select_tradetype, null);
            gv_tradetype = (GridView) view.findViewById(R.id.gv_tradetype);
            gv_tradetype.setAdapter(typeAdapter);
            gv_tradetype.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv_tradetype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // Picking the type that is already active just closes the popup, without a
                    // reload.
                    if (currentType.getType().equals(typeAdapter.getItem(position).getType())) {
                        mPopupWindow.dismiss();
                        return;
                    }
                    TradeTypeAdapter.choosed = position;
                    noMore = false;
                    currentType = typeAdapter.getItem(position);
                    // The adapter's type string becomes the numeric type sent to the server. A
                    // non-numeric value would throw NumberFormatException here.
                    type = Integer.parseInt(currentType.getType());
                    isRefresh = true;
                    page = 1;
                    getData("");
                    mPopupWindow.dismiss();
                }
            });
            // The popup covers the screen.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            // A semi-transparent black background dims the screen behind the type grid.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Any touch that reaches the popup's root view closes it. Returning true
                    // consumes the event.
                    mPopupWindow.dismiss();
                    return true;
                }
            });
        }
    }

    private void getData(String fromDate) {
        AppLogger.d("--lastdate--->" + lastdate);
        // The request carries the customer id, current page, an empty string, the fromDate cursor
        // and the type filter. CommandBean.TRADE_LIST wraps it in the command envelope.
        JSONObject reqTime = WebJsonHelper.getTradeDetail(phoneNum, page, "", fromDate, type);
        JSONObject webjson = WebJsonHelper.webJson(CommandBean.TRADE_LIST,
                reqTime);
        VolleyHelper.getInstance().addSSLTask(webjson, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String msg) {
                // On error, the progress indicator and both refresh/load indicators are cleared so
                // the list can be pulled again.
                dismissProgress();
                toastShort(msg);
                loadDone();
            }

            @Override
            public void onResponse_Body(int statusCode, String msg, JSONObject result) throws JSONException {
                dismissProgress();
                loadDone();
                AppLogger.d("JAMY", result.toString());
                try {
                    refreshTime = sDateFormat
                            .format(new Date());
                    // An empty first page clears the list, shows the no-data layout, stops further
                    // loads and toasts a type-specific message. Types 0 and 3 show no toast.
                    if (result.getJSONArray("TRADES").length() == 0
                            && isRefresh) {
                        lay_noData.setVisibility(View.VISIBLE);
                        tradeDataList.clear();
                        adapter.update(tradeDataList);
                        noMore = true;
                        switch (type) {
                            case 0:
                                break;
                            case 1:
                                toastShort(getString(R.string.no_trade_data));
                                break;
                            case 2:
                                toastShort(getString(R.string.no_cash_out));
                                break;
                            case 3:
                                break;
                            case 4:
                                toastShort(getString(R.string.no_blocking_fund));
                                break;
                            case 5:
                                toastShort(getString(R.string.no_phone_pay_fund));
                                break;
                            case 6:
                                toastShort(getString(R.string.no_mimer_data));
                                break;
                            case 7:
                                toastShort(getString(R.string.no_repay_data));
                                break;
                        }

                    } else if (result.getJSONArray("TRADES").length() == 0
                            && !isRefresh) {
                        // An empty page during load-more leaves the list as it is and only marks
                        // the end of data.
                        toastShort(getString(R.string.no_more_income));
                        noMore = true;

                    } else {
                        String content = result.toString();
                        trade = gson.fromJson(content, Trade.class);
                        // Derives the next cursor. For example, with 3 date groups whose last
                        // group has 5 records, lastdate becomes the TIME of record index 4 in
                        // group index 2. This assumes both the TRADES array and its last group are
                        // non-empty.
                        int lastSize = trade.getTRADES().get(trade.getTRADES().size() - 1).getDATA().size();
                        lastdate = trade.getTRADES().get(trade.getTRADES().size() - 1).getDATA().get(lastSize - 1).getTIME();
                        AppLogger.d("JAMY", lastdate);
                        // The page number is advanced only after a non-empty response, so a failed
                        // or empty request retries the same page.
                        page++;
                        if (trade != null) {

                            if (trade.getTRADES() != null) {
                                lay_noData.setVisibility(View.GONE);

                                AppLogger.e("交易流水+ tradeList",
                                        trade.getTotal() + trade.getTRADES().get(0).getDATE() + "");
                                if (isRefresh) {
                                    tradeDataList.clear();
                                    // The list is rebound to the freshly parsed list, and the
                                    // adapter is pointed at it on the update below.
                                    tradeDataList = trade.getTRADES();
                                } else if (!isRefresh) {
                                    addData(trade.getTRADES());
                                }
                            }
                            adapter.update(tradeDataList);
                            expandList();
                        } else {
                            noMore = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops both the footer load-more spinner and the pull-to-refresh spinner. Every response path
     * calls it.
     */
    private void loadDone() {
        treeView.loadComplete();
        mPullToRefreshView.setRefreshing(false);
    }

    // 追加下一页数据，与末组同一天的记录并入末组
    private void addData(List<TradeData> tradeDataList0) {
        // For example, if the current last group and the first incoming group are both dated the
        // same day, that group's records are appended to the existing group and the group is
        // dropped from the incoming list, so one date never gets two headers. Both lists must be
        // non-empty. In getData this method is reached only during load-more with a non-empty
        // TRADES array.
        if (tradeDataList.get(tradeDataList.size() - 1).getDATE().equals(tradeDataList0.get(0).getDATE())) {
            for (TradeDetail tradeDetail : tradeDataList0.get(0).getDATA()) {
                tradeDataList.get(tradeDataList.size() - 1).getDATA().add(tradeDetail);
            }
            // This removes the group from the caller's list itself, before the rest is appended
            // below.
            tradeDataList0.remove(0);
        }

        for (TradeData tradeData : tradeDataList0) {
            tradeDataList.add(tradeData);
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (noMore) {
            toastShort(getString(R.string.no_more_data));
            loadDone();
        } else {
            isRefresh = false;
            getData(lastdate);
            expandList();
        }
    }

    private void expandList() {
        int groupCount = adapter.getGroupCount();
        // Groups cannot be toggled by the user because group clicks are consumed, so every group
        // is opened here after each update.
        for (int i = 0; i < groupCount; i++) {
            treeView.expandGroup(i);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same reset as the pull-refresh listener: page 1, more data allowed, and the list
        // replaced on response.
        page = 1;
        noMore = false;
        isRefresh = true;
        getData("");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen closes with the slide-right transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
        }
        // After finish, the key event still goes to the superclass handler, so its default back
        // handling also runs.
        return super.onKeyDown(keyCode, event);
    }
}
