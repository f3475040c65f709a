/*
 * Lists the current user's VIP orders, keeping only those with status "3". onCreate finds the
 * views, creates the adapter and calls initListView, whose loadData sends the first request, and
 * each pull-to-refresh runs loadData again. loadData posts the customer id to the member URL,
 * parses the reply into VipOrderListBean, filters it, replaces the adapter's items and toggles the
 * empty view. Tapping a row opens VipOrderDetailActivity with that row's bean under the "listBean"
 * key.
 */
package com.renvora.vipcard.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.pullrefresh.LoadMoreListView;
import com.renvora.view.pullrefresh.PullRefreshLayout;
import com.renvora.vipcard.detail.VipOrderDetailActivity;
import com.renvora.vipcard.order.adapter.VipOrderListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：蝶变超级会员订单列表页
 */
public class VipOrderListActivity extends BaseActivity {
    private static final String TAG = VipOrderListActivity.class.getSimpleName();
    /**
     * empty and pullrefresh are assigned by VipOrderListActivity_ViewBinding rather than by
     * findViewById.
     */
    @BindView(R.id.empty)
    View empty;
    @BindView(R.id.pullrefresh)
    PullRefreshLayout pullrefresh;
    private VipOrderListAdapter adapter;
    private LoadMoreListView listView;
    private ImageView iv_bg;
    private TextView tv_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargephone_order_list);
        listView = (LoadMoreListView) findViewById(R.id.order_list);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        adapter = new VipOrderListAdapter(this);
        iv_bg.setImageResource(R.mipmap.hydd_icon_blank);
        tv_desc.setVisibility(View.VISIBLE);
        initTitle();
        initListView();
        pullrefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onSroll(int i) {
            }
        });
    }

    private void initTitle() {
        TextView textTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        textTitle.setText(R.string.vip_order_list);
        ImageView imgBack = (ImageView) findViewById(R.id.back_btn);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView.setAdapter(adapter);
        loadData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VipOrderListBean.ListBean listBean = adapter.getItem(i);
                //点击跳详情
                Intent intent = new Intent(VipOrderListActivity.this, VipOrderDetailActivity.class);
                // The bean travels as a Parcelable, written by ListBean.writeToParcel and read
                // back in VipOrderDetailActivity with getParcelableExtra under the same key.
                intent.putExtra("listBean", listBean);
                startActivity(intent);
            }
        });
        // Paging is off; each loadData call fills the list from a single response.
        listView.setCanLoadMore(false);
    }

    private void loadData() {
        JSONObject pm = new JSONObject();
        try {
            // If the put fails, the exception is only printed and the request still goes out with
            // an empty pm.
            pm.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // WebJsonHelper wraps pm with the request number 3109 into the message sent below.
        JSONObject msg = WebJsonHelper.webJson(3109, pm);
        String newUrl = VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(newUrl, msg, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int bodyid, String body, JSONObject json) throws JSONException {
                // Both callbacks stop the progress and refresh indicators first, so they end
                // whether the request succeeds or fails.
                dismissProgress();
                Log.e(TAG, "onResponse_Body: " + json.toString());
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, json);
                stopRefresh();
                VipOrderListBean vipOrderListBean = GsonUtils.toBean(json.toString(), VipOrderListBean.class);
                ArrayList<VipOrderListBean.ListBean> list = vipOrderListBean.getList();
                // Removes every entry whose STATUS is not "3". After a removal the next entry
                // shifts into index i, so i is decremented to check it. Example: statuses [3, 1,
                // 2, 3] drop index 1, then the "2" that moved to index 1, leaving [3, 3].
                for (int i = 0; i < list.size(); i++) {
                    if(!"3".equals(list.get(i).getSTATUS())){
                        list.remove(i);
                        i--;
                    }
                }
                // Clearing before adding makes each refresh replace the rows instead of appending
                // duplicates.
                adapter.clearItem();
                adapter.addAll(list);
                // When nothing is left after filtering, the empty view takes the place of the
                // refresh container; otherwise the list is redrawn and the container shown again.
                if (list == null || list.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    if (pullrefresh != null) {
                        pullrefresh.setVisibility(View.GONE);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(View.GONE);
                    if (pullrefresh != null) {
                        pullrefresh.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResponse_Error(String rpCode, String rpMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + rpCode + "，ErrorMsg：" + rpMsg);
                stopRefresh();
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                toastShort("" + rpMsg);
            }
        });
    }

    /**
     * Ends the pull-to-refresh spinner, and does nothing while pullrefresh is null.
     */
    private void stopRefresh() {
        if (pullrefresh != null) {
            pullrefresh.setRefreshing(false);
        }
    }
}
