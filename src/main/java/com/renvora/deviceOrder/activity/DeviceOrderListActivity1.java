/*
 * Shows device orders in four swipeable tabs (all, not complete, complete, canceled) under a title
 * that also opens an order-type picker. onCreate runs initTitle, findViews and setViews in that
 * order. initTitle must come first because the popup built at the end of setViews reads
 * typeAdapter and currentType. Picking a different type in the popup updates the static
 * ORDER_TYPE, which other code reads through getOrderType, and then sends two refresh broadcasts.
 * The title's arrow icon points down while the popup is closed and up while it is open.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.deviceOrder.adapter.OrderTypeAdapter;
import com.renvora.deviceOrder.bean.OrderType;
import com.renvora.deviceOrder.fragment.AllOrderFragment;
import com.renvora.deviceOrder.fragment.CanceledOrderFragment;
import com.renvora.deviceOrder.fragment.CompleteOrderFragment;
import com.renvora.deviceOrder.fragment.NotCompleteOrderFragment;
import com.renvora.deviceOrder.utils.v4.FragmentPagerItemAdapter;
import com.renvora.deviceOrder.utils.v4.FragmentPagerItems;
import com.renvora.mpos.R;

/**
 * 刷卡机单/设备订单列表
 */
public class DeviceOrderListActivity1 extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Action of the first broadcast sent after the order type changes; it is public so receivers
     * can match it.
     */
    public static final String ACTION_REFRESH_NOW = "com.action.deviceorder.refresh.now";

    private static final String TAG = "DeviceOrderListActivity1";
    private ViewPager viewpager;
    private SmartTabLayout viewpagertab;

    private TextView tv_title;
    /**
     * popWindow实例
     */
    private PopupWindow mPopupWindow;
    /**
     * 现在订单类型ID
     */
    private static String ORDER_TYPE = "";

    private FragmentPagerItemAdapter adapter;

    /**
     * Order type shown in the title; clicked items are compared against it so that re-selecting it
     * only closes the popup.
     */
    private OrderType currentType;

    /**
     * Shared by initTitle, which takes item 0 as the starting type, and by the popup's ListView.
     */
    private OrderTypeAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_list1);
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpagertab = (SmartTabLayout) findViewById(R.id.viewpagertab);
    }

    private void setViews() {

        // Builds four pages in the order the tabs appear, each pairing a title string with a
        // fragment class.
        adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.deviceorder_title_all, AllOrderFragment.class)
                .add(R.string.deviceorder_title_notcomplete, NotCompleteOrderFragment.class)
                .add(R.string.deviceorder_title_complete, CompleteOrderFragment.class)
                .add(R.string.deviceorder_title_canceled, CanceledOrderFragment.class)
                .create());

        viewpager.setAdapter(adapter);

        // Binding the tab strip to the pager gives one tab per adapter page; the page-change
        // listener is this activity, whose three callbacks are empty.
        viewpagertab.setViewPager(viewpager);
        viewpagertab.setOnPageChangeListener(this);
        // Builds the popup here, so the first title tap only has to show it.
        initPopWindow();
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        typeAdapter = new OrderTypeAdapter(this);
        // The first adapter item is the starting selection; ORDER_TYPE and the title text are both
        // set from it.
        currentType = typeAdapter.getItem(0);
        ORDER_TYPE = currentType.getType();
        tv_title.setText(currentType.getTitle());
        // The down arrow marks the picker as closed; showPop and the dismiss listener swap it.
        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_xia, 0);
        tv_title.setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeviceOrderListActivity1.this.onBackPressed();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, so the foreground-state manager hears when this activity becomes
        // visible and when it is hidden.
        AppForegroundStateManager.getInstance().onActivityVisible(this);

    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Only the title view opens the picker; the back button has its own listener.
        if (view.getId() == com.moxie.client.R.id.title) {
            showPop();
        }
    }

    /**
     * 弹出
     */
    private void showPop() {
        // The popup is normally already built in setViews; this check builds it only if that never
        // happened.
        if (mPopupWindow == null) {
            initPopWindow();
        }
        // Anchors the popup below the title bar and switches the title arrow to point up.
        mPopupWindow.showAsDropDown(findViewById(R.id.title_bar));
        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_shangla, 0);

    }

    /**
     * 初始化popwindow
     */
    private void initPopWindow() {
        if (mPopupWindow == null) {
            View mPopView = getLayoutInflater().inflate(R.layout.deviceorder_select_ordertype, null);
            ListView listView = (ListView) mPopView.findViewById(R.id.lv_ordertype);
            listView.setAdapter(typeAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Re-selecting the current type just closes the popup, so no refresh broadcast
                    // is sent for an unchanged choice.
                    if (currentType.getType().equals(typeAdapter.getItem(position).getType())) {
                        mPopupWindow.dismiss();
                        return;
                    }
                    // The adapter's static index, currentType, ORDER_TYPE and the title are all
                    // updated before either broadcast goes out.
                    OrderTypeAdapter.choosed = position;
                    currentType = typeAdapter.getItem(position);
                    ORDER_TYPE = currentType.getType();
                    tv_title.setText(currentType.getTitle());
                    // Both broadcasts are sent on every change: ACTION_REFRESH_NOW first, then the
                    // plain refresh action.
                    sendRefreshNowBroadCast();
                    sendRefreshBroadCast();
                    mPopupWindow.dismiss();
                }
            });

            // The last argument makes the window focusable, so it takes input while shown.
            mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            // Translucent black fills the window behind the list, dimming the order screen beneath
            // it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores the down arrow however the popup closes, including from the item
                    // listener and the backdrop touch listener.
                    tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_xia, 0);

                }
            });

            // A touch that reaches the popup's root view, such as one on the dimmed area around
            // the list, closes it; returning true consumes the event.
            mPopView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.dismiss();
                    return true;
                }
            });

        }
    }

    /**
     * 发送刷新广播
     */
    private void sendRefreshNowBroadCast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_NOW);
        sendBroadcast(intent);
    }

    /**
     * 订单
     * 发送刷新广播
     */
    private void sendRefreshBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.action.deviceorder.refresh");
        sendBroadcast(intent);
    }

    /**
     * 得到当前订单类型
     */
    public static String getOrderType() {
        // Because ORDER_TYPE is static, this returns the type last chosen in any instance, and ""
        // before initTitle has run.
        return ORDER_TYPE;
    }
}
