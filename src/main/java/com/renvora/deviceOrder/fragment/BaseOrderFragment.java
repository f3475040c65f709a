/*
 * Keeps a paged, filtered list of the user's orders in step with the server. reload starts a new
 * generation and asks for page 1, scrolling to the end asks for the next page, and each reply is
 * checked against the generation current when it was sent, so replies from before a reload are
 * dropped. A reply is filtered by the tab's acceptStatus and the order type, then appended, and a
 * page that yields no rows chains straight to the next one. The refresh receiver must be
 * registered in onCreateView and removed in onDestroyView, and confirmRece reloads the list after
 * the server answers.
 */
package com.renvora.deviceOrder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseFragment;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity1;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.deviceOrder.adapter.DeviceOrderAdapter1;
import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the device-order list: the user's orders (MY_ORDER, 10 a page) that this tab's
 * status and the order type picked in the title (DeviceOrderListActivity1.getOrderType(), the
 * BUY_STATUS: "" all, "1" for oneself, "2" given to a friend) let through. Pull down reloads,
 * reaching the end loads the next page, and the refresh broadcasts reload it. A row opens the
 * order detail.
 */
public abstract class BaseOrderFragment extends BaseFragment {

    /**
     * Sent as PERPAGE and compared with the reply size: a page shorter than this is taken as the
     * last one.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout refreshLayout;
    private DeviceOrderAdapter1 adapter;
    /**
     * The last page that loaded successfully; a failed page leaves it unchanged, so the next
     * scroll asks for the same page again.
     */
    private int pageno = 1;
    /**
     * Set once a reply shows the end and cleared only by reload, so scrolling stops asking for
     * pages until then.
     */
    private boolean noMoreData = false;
    /**
     * True while a page request is out, so that the frequent onScroll calls do not send
     * duplicates; reload ignores it and relies on generation instead.
     */
    private boolean loading = false;
    /**
     * Raised by every reload. For example, page 3 is sent under generation 1, then a pull-down
     * raises it to 2 and sends page 1; when page 3 arrives, 1 != 2, so its rows are not appended
     * after the new page 1.
     */
    private int generation = 0;

    /**
     * Whether an order belongs on this tab, by its ORDER_STATUS.
     */
    protected abstract boolean acceptStatus(int orderStatus);

    /**
     * Either of the two refresh actions in the filter below reloads the list from page 1.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uibase_fragment_order_list, container, false);
        final ListView listView = (ListView) view.findViewById(R.id.uibase_order_list);
        listView.setEmptyView(view.findViewById(R.id.uibase_order_empty));
        adapter = new DeviceOrderAdapter1(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showOrder(adapter.getItem(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row is on screen. With 10 rows, first visible 4 and 6
                // visible, 4+6 >= 10 loads pageno+1. The count check keeps an empty list from
                // triggering a load.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !noMoreData && !loading) {
                    loadData(pageno + 1);
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.uibase_order_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceOrderListActivity1.ACTION_REFRESH_NOW);
        filter.addAction(DeviceOrderListActivity.ACTION_REFRESH_DEVICEORDER);
        // From Android 13 a receiver of the app's own broadcasts says it takes none from outside.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter);
        }
        // Each new view starts from page 1 under a new generation.
        reload();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the receiver would keep
        // reloading a fragment whose views are gone.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void reload() {
        generation++;
        // Cleared so that scrolling can fetch further pages after the fresh page 1.
        noMoreData = false;
        loadData(1);
    }

    private void loadData(final int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("PAGE", page);
            params.put("PERPAGE", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared only by a callback of the generation captured below; a stale reply leaves it to
        // the current request.
        loading = true;
        final int gen = generation;
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.MY_ORDER, params), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                if (gen != generation) {
                    return;
                }
                loading = false;
                // loading is cleared before this check, so a detached fragment does not stay
                // blocked; the views and adapter are touched only while the fragment is attached.
                if (!isAdded()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // "1" is the server's answer past the last page.
                if ("1".equals(retCode)) {
                    noMoreData = true;
                    // An end answer for page 1 means there are no orders, so old rows are cleared;
                    // on later pages the rows already shown stay.
                    if (page == 1) {
                        adapter.clearItem();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Other errors leave noMoreData false, so a later scroll retries the page.
                    toastShort(errorMsg);
                }
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                if (gen != generation) {
                    return;
                }
                loading = false;
                if (!isAdded()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Advanced only here, on a successful reply.
                pageno = page;
                if (page == 1) {
                    adapter.clearItem();
                }
                String cusOrder = body.optString("CUSORDER");
                DeviceOrderList orderList = null;
                // A missing CUSORDER (optString gives "") and "[]" both count as no orders, and
                // nothing is parsed.
                if (!TextUtils.isEmpty(cusOrder) && !"[]".equals(cusOrder)) {
                    orderList = GsonUtils.toBean(cusOrder, DeviceOrderList.class);
                }
                if (orderList == null || orderList.getORDER() == null || orderList.getORDER().isEmpty()) {
                    noMoreData = true;
                    adapter.notifyDataSetChanged();
                    return;
                }
                // A full page of 10 means more may follow; a page of 7 marks the end.
                noMoreData = orderList.getORDER().size() < PAGE_SIZE;
                List<DeviceOrderList.OrderItem> shown = new ArrayList<>();
                // The type is read when the reply arrives, not when the request was sent.
                String orderType = DeviceOrderListActivity1.getOrderType();
                for (DeviceOrderList.OrderItem item : orderList.getORDER()) {
                    // The query carries no status or type, so every tab fetches the same pages and
                    // keeps only its own rows.
                    if (acceptStatus(item.getORDER_STATUS())
                            && (TextUtils.isEmpty(orderType) || orderType.equals(String.valueOf(item.getBUY_STATUS())))) {
                        shown.add(item);
                    }
                }
                adapter.addAll(shown);
                adapter.notifyDataSetChanged();
                // A page with nothing for this tab would leave no row to scroll to, so the next one
                // is fetched at once.
                if (shown.isEmpty() && !noMoreData) {
                    // The chain stops at the first page that yields a row, or at a short or empty
                    // page; for example, a canceled tab whose first two full pages have no -1
                    // orders fetches page 3 at once.
                    loadData(page + 1);
                }
            }
        });
    }

    private void showOrder(DeviceOrderList.OrderItem orderItem) {
        Intent intent = new Intent(getActivity(), ShowOrderInfoActivity1.class);
        // The detail screen is opened with the order id alone.
        intent.putExtra("ORDER_ID", orderItem.getORDER_ID());
        startActivity(intent);
    }

    /**
     * Payment is started from the order detail, which knows the order's payment method.
     */
    public void gotoPayOrder(DeviceOrderList.OrderItem orderItem) {
        showOrder(orderItem);
    }

    /**
     * Confirms receipt of the order (REGOODS), shows the server's answer and reloads the list.
     */
    public void confirmRece(DeviceOrderList.OrderItem orderItem) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("ORDER_ID", orderItem.getORDER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.REGOODS, params), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                // Failures are shown in a dialog and the list is not reloaded.
                showMessage(errorMsg);
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject body) throws JSONException {
                dismissProgress();
                showMessage(body.optString("MESSAGE"));
                // The list is reloaded after a success, so the order's new status is fetched from
                // the server.
                reload();
            }
        });
    }

    private void showMessage(String message) {
        // The answer can arrive after the fragment has left its activity or while the activity is
        // finishing, and then no dialog is shown.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new CustomDialog.Builder(getActivity())
                .setTitle(R.string.uibase_tips)
                .setMessage(message)
                .setPositiveButton(R.string.uibase_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
