/*
 * Shows a paged list of card-trade bill entries for the current account, filtered by a date range
 * that the user picks with four tabs. A tab click or a SelectBillParam received from EventBus
 * calls setTimeRange to fill the range fields, and then starts a refresh. Both refresh and
 * load-more call getDayBill, which builds a JSON request and sends it through VolleyHelper. The
 * response is parsed with Gson into Trade, and its TRADES groups are flattened into the adapter's
 * list. The fields currentIndex, type, startTime, endTime, day and page are shared between range
 * selection, request building and paging, so setTimeRange must run before getDayBill reads them.
 */
package com.renvora.profit.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.renvora.base.BaseActivity;
import com.renvora.bean.SelectBillParam;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.Trade;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_choose_1, rl_choose_2, rl_choose_3, rl_choose_4;
    private TextView tv_choose_1, tv_choose_2, tv_choose_3, tv_choose_4, tv_time_range;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BillAdapter adapter;
    /**
     * Index of the active range tab, 0 to 3; getDayBill combines it with day to choose between
     * request code 1636 and 1637.
     */
    private int currentIndex;
    /**
     * Sent as TYPE on every request; tabs 0 to 2 reset it to 0, and only a custom filter (index 3)
     * sets another value.
     */
    private int type = 0;

    /**
     * Page number that the next load-more asks for; a refresh that returns groups sets it to 2,
     * and each later load-more that returns a TRADES list adds one.
     */
    private int page = 1;
    /**
     * Holds the most recently parsed response; each response replaces it.
     */
    private Trade trade = new Trade();
    private Gson gson = new Gson();
    /**
     * Backing list handed to the adapter; a refresh clears it before new entries are added.
     */
    private List<TradeDetail> tradeDataList = new ArrayList<>();
    private String testResponse = "ewoiVFJBREVTIjpbCnsKIkRBVEUiOiIyMDE5LTA3LTExIiwKIkRBVEEiOlsKewoiT1JERVJJRCI6IjIwMDAwMDA1NzcxNjYxMzYiLAoiQUNDT1VOVF9BTU9VTlQiOiIyOTY3MDciLAoiQU1PVU5UIjoiMjk3MDA3IiwKIlRZUEVNU0ciOiLmj5DnjrAiLAoiRkVFIjoiMzAwIiwKIkFNT1VOVF9CQUwiOiIwIiwKIkZFRV9MSVNUIjpbCnsKInRyYWRlVGltZSI6MTU2MjgwODMzNTAwMCwKImFtb3VudCI6MzAwLAoibWVyY2hObyI6Ik01MDAwMDAwMzA2MjMwNCIsCiJvcmRlcklkIjoiNTIwNTkxNjkxIiwKInN1YmplY3RDb2RlIjoiNjAwMTA5IiwKInN1YmplY3ROYW1lIjoi5omL57ut6LS5Igp9Cl0sCiJUSU1FIjoiMjAxOS0wNy0xMSAwOToyNTozNSIsCiJJRCI6IjUyMDU5MTY5MSIsCiJUWVBFIjoiMiIKfSwKewoiT1JERVJJRCI6IjIwMDAwMDA1NzcxNjU4NTQiLAoiQUNDT1VOVF9BTU9VTlQiOiIyOTcwMDciLAoiQU1PVU5UIjoiMjk4ODAwIiwKIlRZUEVNU0ciOiLmlLbmrL7kuqTmmJMiLAoiRkVFIjoiMTc5MyIsCiJBTU9VTlRfQkFMIjoiMjk3MDA3IiwKIkZFRV9MSVNUIjpbCnsKInRyYWRlVGltZSI6MTU2MjgwODMzNTAwMCwKImFtb3VudCI6MTc5MywKIm1lcmNoTm8iOiJNNTAwMDAwMDMwNjIzMDQiLAoib3JkZXJJZCI6IjUyMDU5MTY5MCIsCiJzdWJqZWN0Q29kZSI6IjYwMDEwOCIsCiJzdWJqZWN0TmFtZSI6IuaJi+e7rei0uSIKfQpdLAoiVElNRSI6IjIwMTktMDctMTEgMDk6MjU6MzUiLAoiSUQiOiI1MjA1OTE2OTAiLAoiVFlQRSI6IjEiCn0sCnsKIk9SREVSSUQiOiIyMDAwMDAwNTc3MTY1NTUyIiwKIkFDQ09VTlRfQU1PVU5UIjoiMzY2Mjg3IiwKIkFNT1VOVCI6IjM2NjU4NyIsCiJUWVBFTVNHIjoi5o+Q546wIiwKIkZFRSI6IjMwMCIsCiJBTU9VTlRfQkFMIjoiMCIsCiJGRUVfTElTVCI6Wwp7CiJ0cmFkZVRpbWUiOjE1NjI4MDgzMDEwMDAsCiJhbW91bnQiOjMwMCwKIm1lcmNoTm8iOiJNNTAwMDAwMDMwNjIzMDQiLAoib3JkZXJJZCI6IjUyMDU5MTIwNCIsCiJzdWJqZWN0Q29kZSI6IjYwMDEwOSIsCiJzdWJqZWN0TmFtZSI6IuaJi+e7rei0uSIKfQpdLAoiVElNRSI6IjIwMTktMDctMTEgMDk6MjU6MDEiLAoiSUQiOiI1MjA1OTEyMDQiLAoiVFlQRSI6IjIiCn0sCnsKIk9SREVSSUQiOiIyMDAwMDAwNTc3MTY1MDk2IiwKIkFDQ09VTlRfQU1PVU5UIjoiMzY2NTg3IiwKIkFNT1VOVCI6IjM2ODgwMCIsCiJUWVBFTVNHIjoi5pS25qy+5Lqk5piTIiwKIkZFRSI6IjIyMTMiLAoiQU1PVU5UX0JBTCI6IjM2NjU4NyIsCiJGRUVfTElTVCI6Wwp7CiJ0cmFkZVRpbWUiOjE1NjI4MDgzMDEwMDAsCiJhbW91bnQiOjIyMTMsCiJtZXJjaE5vIjoiTTUwMDAwMDAzMDYyMzA0IiwKIm9yZGVySWQiOiI1MjA1OTExNjIiLAoic3ViamVjdENvZGUiOiI2MDAxMDgiLAoic3ViamVjdE5hbWUiOiLmiYvnu63otLkiCn0KXSwKIlRJTUUiOiIyMDE5LTA3LTExIDA5OjI1OjAxIiwKIklEIjoiNTIwNTkxMTYyIiwKIlRZUEUiOiIxIgp9Cl0KfQpdLAoiUEFHRVNJWkUiOjEwCn0=";
    /**
     * Formatted date strings sent as START_TIME and END_TIME, only in the 1637 request.
     */
    private String startTime, endTime;
    /**
     * Day of month; 1 means the month-to-date tab covers only today.
     */
    private int day;

    /**
     * Last custom filter, passed as the "param" extra when the filter screen opens; choosing a
     * preset tab clears it.
     */
    private SelectBillParam tempParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any view setup and is undone in onDestroy, so onEvent can
        // receive a SelectBillParam for as long as the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bill);
        initView();
        initData();
    }

    private void initView() {
        rl_choose_1 = (RelativeLayout) findViewById(R.id.rl_choose_1);
        rl_choose_2 = (RelativeLayout) findViewById(R.id.rl_choose_2);
        rl_choose_3 = (RelativeLayout) findViewById(R.id.rl_choose_3);
        rl_choose_4 = (RelativeLayout) findViewById(R.id.rl_choose_4);
        tv_choose_1 = (TextView) findViewById(R.id.tv_choose_1);
        tv_choose_2 = (TextView) findViewById(R.id.tv_choose_2);
        tv_choose_3 = (TextView) findViewById(R.id.tv_choose_3);
        tv_choose_4 = (TextView) findViewById(R.id.tv_choose_4);
        tv_time_range = (TextView) findViewById(R.id.tv_time_range);

        rl_choose_1.setOnClickListener(this);
        rl_choose_2.setOnClickListener(this);
        rl_choose_3.setOnClickListener(this);
        rl_choose_4.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty view appears whenever the adapter has no rows, for example after a refresh
        // that returns no TRADES.
        adapter = new BillAdapter(this, R.layout.item_amount_left, tradeDataList);
        adapter.setEmptyView(R.layout.empty_list_view, recyclerView);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh always reloads from page 1, while load-more asks for the stored page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDayBill(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getDayBill(false);
            }
        });

        initTitle();

    }

    private void initTitle() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("刷卡账单");
        ImageView mBack = (ImageView) findViewById(R.id.back_btn);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The day of month is first read here, and setTimeRange reads it again on every call.
     * getDayBill uses it to choose the request.
     */
    private void initData() {
        day = DateUtil.getDay(new Date(System.currentTimeMillis()));
        LogUtil.e("day=" + day);

        // Today (tab 0) is the starting range, and it must be set before the first request reads
        // startTime, endTime and currentIndex.
        setTimeRange(0, null);

        getDayBill(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_1: {
                // Taps are ignored while a refresh or load-more is running, so the range fields
                // that the pending request used are not changed before its response arrives.
                if (isLoading()) return;
                tempParam = null;
                setTimeRange(0, null);

                changeTabStatus(0);
                // autoRefresh triggers the refresh listener, which calls getDayBill(true) with the
                // range just set.
                refreshLayout.autoRefresh();
                break;
            }

            case R.id.rl_choose_2: {
                if (isLoading()) return;
                tempParam = null;
                setTimeRange(1, null);

                changeTabStatus(1);
                refreshLayout.autoRefresh();
                break;
            }

            case R.id.rl_choose_3: {
                if (isLoading()) return;
                tempParam = null;
                setTimeRange(2, null);

                changeTabStatus(2);
                refreshLayout.autoRefresh();
                break;
            }

            case R.id.rl_choose_4: {
                // This tab does not change the range itself; the range changes only when onEvent
                // later receives a SelectBillParam.
                Intent intent = new Intent(this, SelectBillTypeActivity.class);
                intent.putExtra("param", tempParam);
                startActivity(intent);
                break;
            }

        }
    }

    private boolean isLoading() {
        // Any state other than None, including refreshing or loading more, counts as busy.
        return refreshLayout.getState() != RefreshState.None;
    }

    /**
     * Index 0 is today, 1 is the month so far, 2 is the range derived from getRecentDate(1), and 3
     * is a custom range. Only index 3 reads param, so param must be non-null in that case. The
     * current time and day are read again on each call, so a screen left open past midnight uses
     * the new date.
     */
    private void setTimeRange(int selectedIndex, SelectBillParam param) {
        this.currentIndex = selectedIndex;

        long time = System.currentTimeMillis();
        day = DateUtil.getDay(new Date(time));
        switch (selectedIndex) {
            case 0: {
                type = 0;
                startTime = DateUtil.getFormatTime(time);
                endTime = DateUtil.getFormatTime(time);
                tv_time_range.setText(DateUtil.getFormatTime3(time) + "至" + DateUtil.getFormatTime3(time));
                break;
            }

            case 1: {
                type = 0;
                Date format = new Date(time);
                startTime = DateUtil.getFirstDayOfMonth(format);
                endTime = DateUtil.getFormatTime(time);

                // Unless today is the 1st, the range ends yesterday
                if (!endTime.endsWith("01")) {
                    // 86400 * 1000 is 86,400,000 ms, one day, which fits in an int. On the 15th
                    // this gives a range from the 1st to the 14th. Moving format as well makes the
                    // label's end date match endTime.
                    time = time - 86400 * 1000;
                    format = new Date(time);
                    endTime = DateUtil.getFormatTime(time);
                }

                tv_time_range.setText(DateUtil.getFirstDayOfMonth2(format) + "至" + DateUtil.getFormatTime3(format.getTime()));
                break;
            }

            case 2: {
                type = 0;
                // The same Date drives both the request strings and the label, so what is shown
                // and what is sent agree.
                Date lastMonth = DateUtil.getRecentDate(1);
                startTime = DateUtil.getFirstDayOfMonth(lastMonth);
                endTime = DateUtil.getLastDayOfMonth(lastMonth);
                tv_time_range.setText(DateUtil.getFirstDayOfMonth2(lastMonth) + "至" + DateUtil.getLastDayOfMonth2(lastMonth));
                break;
            }

            case 3: {
                // The request uses the param's string times, while the label is formatted from its
                // Date objects.
                type = param.getType();
                startTime = param.getStartTime();
                endTime = param.getEndTime();
                tv_time_range.setText(DateUtil.getFormatTime3(param.getStartDate().getTime()) + "至" + DateUtil.getFormatTime3(param.getEndDate().getTime()));
                break;
            }
        }
    }

    /**
     * A selected tab gets the orange selected background; any other tab gets the gray unselected
     * style.
     */
    private void selectTab(TextView tv, boolean isSelected) {
        if (isSelected) {
            tv.setBackgroundResource(R.drawable.skzd_button_selected);
            tv.setTextColor(getResources().getColor(R.color.common_orange));
        } else {
            tv.setBackgroundResource(R.drawable.skzd_button_unselected);
            tv.setTextColor(getResources().getColor(R.color.common_tv_gray));
        }
    }

    private void changeTabStatus(int index) {
        // Exactly one of the four tabs ends up highlighted; an index outside 0 to 3 leaves every
        // tab as it was.
        switch (index) {
            case 0:
                selectTab(tv_choose_1, true);
                selectTab(tv_choose_2, false);
                selectTab(tv_choose_3, false);
                selectTab(tv_choose_4, false);
                break;
            case 1:
                selectTab(tv_choose_1, false);
                selectTab(tv_choose_2, true);
                selectTab(tv_choose_3, false);
                selectTab(tv_choose_4, false);
                break;
            case 2:
                selectTab(tv_choose_1, false);
                selectTab(tv_choose_2, false);
                selectTab(tv_choose_3, true);
                selectTab(tv_choose_4, false);
                break;
            case 3:
                selectTab(tv_choose_1, false);
                selectTab(tv_choose_2, false);
                selectTab(tv_choose_3, false);
                selectTab(tv_choose_4, true);
                break;
        }
    }

    public void getDayBill(final boolean isRefresh) {

        final JSONObject data = new JSONObject();
        JSONObject dayBillTask;
        // Request 1636 carries no dates and is used for today, and for the month-to-date tab on
        // the 1st, when that range is only today. Any other range uses 1637 with START_TIME and
        // END_TIME. For example, the month-to-date tab on the 15th sends 1637 with the first of
        // the month and the 14th.
        if (currentIndex == 0 || (currentIndex == 1 && day == 1)) {
            try {
                data.put("USERMP", AccountManager.getInstance().getCustomerId());
                if (isRefresh) {
                    // A refresh always sends the string "1", while load-more sends the int page. A
                    // JSONException is only logged, so the request still goes out with whatever
                    // keys were added.
                    data.put("PAGE", "1");
                } else {
                    data.put("PAGE", page);
                }
                data.put("TYPE", "" + type);
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            dayBillTask = WebJsonHelper.webJson(1636, data);

        } else {
            try {
                data.put("USERMP", AccountManager.getInstance().getCustomerId());
                if (isRefresh) {
                    data.put("PAGE", "1");
                } else {
                    data.put("PAGE", page);
                }
                data.put("START_TIME", "" + startTime);
                data.put("END_TIME", "" + endTime);
                data.put("TYPE", "" + type);
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            dayBillTask = WebJsonHelper.webJson(1637, data);
        }


        // The callback runs after the response arrives and works on the list and paging fields as
        // they are at that time.
        VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, dayBillTask, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_message) {
                // A failure shows the server's message and stops both indicators, so the list can
                // be pulled again; any exception thrown here is ignored.
                try {
                    Toast.makeText(BillActivity.this, error_message, Toast.LENGTH_LONG).show();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse_Body(int httpstatuscode, String head_json, JSONObject body_json) throws JSONException {
                String response = body_json.toString();

                // The result is stored in the field, and the checks below read that field.
                BillActivity.this.trade = gson.fromJson(response, Trade.class);

                /**翻页代码入口-start*/
                // A refresh loaded page 1, so the next load continues at page 2
                if (isRefresh) {
                    // Paging trace: a refresh that returns groups sets page to 2, the next
                    // load-more sends 2, and a non-null TRADES reply then raises page to 3. A
                    // refresh with no groups puts page back to 1. A load-more whose TRADES is null
                    // leaves page unchanged.
                    if (BillActivity.this.trade.getTRADES() != null && BillActivity.this.trade.getTRADES().size() > 0)
                        BillActivity.this.page = 2;
                    else
                        BillActivity.this.page = 1;
                } else if (BillActivity.this.trade.getTRADES() != null)
                    BillActivity.this.page++;
                /**翻页代码入口-end*/

                if (trade != null) {
                    if (trade.getTRADES() != null) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // Clearing the no-more-data flag lets load-more work again after an
                            // earlier page returned nothing.
                            refreshLayout.setNoMoreData(false);
                            tradeDataList.clear();

                            addData(trade.getTRADES());
                        } else if (!isRefresh) {
                            // An empty page ends loading with the no-more-data state, which blocks
                            // further load-more until the next refresh resets it.
                            if (trade.getTRADES() != null && trade.getTRADES().size() != 0) {
                                refreshLayout.finishLoadMore();
                                addData(trade.getTRADES());
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    } else if (isRefresh) {
                        // A refresh without TRADES still empties the list, so the empty view
                        // replaces old rows.
                        refreshLayout.finishRefresh();
                        refreshLayout.setNoMoreData(false);
                        tradeDataList.clear();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    // A single notify covers every branch above that changed the list.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void addData(List<TradeData> dataList) {
        // Each TradeData group contributes its whole DATA list in order, so the adapter holds one
        // flat list of TradeDetail rows.
        for (TradeData data : dataList) {
            adapter.getData().addAll(data.getDATA());
        }
    }

    /**
     * Runs on the main thread because it updates views. A null param is ignored. A non-null one
     * applies the custom range, highlights the fourth tab, refreshes, and is kept in tempParam for
     * the next time the filter screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectBillParam param) {
        if (param != null) {
            setTimeRange(3, param);
            changeTabStatus(3);
            refreshLayout.autoRefresh();
            tempParam = param;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
