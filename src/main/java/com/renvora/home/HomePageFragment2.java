/*
 * Runs the home screen. It builds a banner, a two-column task grid, a tips list and a VIP badge
 * from the server configuration cached in BaseApp, shows the account balance, and sends taps to
 * card payment, barcode payment, cash-out, top-up, invitation and web pages. initData reads
 * BaseApp.getgFunctionData() once the activity exists, while onResume refreshes the balance (from
 * cache first, from the network when empty or flagged) and the VIP badge each time the screen
 * returns. Network calls go through VolleyHelper with a body built by WebJsonHelper and write
 * their results into AccountManager, which the view methods then read back. EventBus is registered
 * in onCreateView and unregistered in onDestroyView, and VIP updates come back through a
 * VipUpdateEvent that this fragment also receives.
 */
package com.renvora.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.balance.BalanceActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragment;
import com.renvora.bean.ADBean;
import com.renvora.bean.DepositInfo;
import com.renvora.bean.VipUpdateEvent;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.barcodepay.BarcodePayActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.chargePhone.activity.SelectPhonenumActivity;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.guide.AdviseBean;
import com.renvora.guide.ConfigAds;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.guide.PaycodeInfo;
import com.renvora.guide.TaskListBean;
import com.renvora.guide.VipConfigInfo;
import com.renvora.home.adapter.AdviseListAdapter;
import com.renvora.home.adapter.TaskListAdapter;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.location.LocationUtil;
import com.renvora.main.DoubleClickEvent;
import com.renvora.main.FunctionList.FunctionBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyCallBackString;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.UserAuthStatus;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.utils.BaiduMapUtil;
import com.renvora.utils.HuiAESUtil2;
import com.renvora.utils.MD5;
import com.renvora.utils.SpUtils;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;
import com.renvora.vipcard.PickFreeVipSuccessActivity;
import com.renvora.vipcard.VipCenterActivity;
import com.renvora.vipcard.VipInfoResult;
import com.stx.xhb.xbanner.XBanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XBanner adapter, so loadBanner draws each slide, and as the click listener for the
 * tab views wired in initView.
 */
public class HomePageFragment2 extends BaseFragment implements XBanner.XBannerAdapter, View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView and ButterKnife both look up children from it,
     * so it must be set before either runs.
     */
    View mView;
    Unbinder unbinder;
    private RecyclerView task_recyclerview;
    private RecyclerView advise_recycleview;
    /**
     * Replaced by the server's list in initAdvise, so the empty list here only stands until
     * configuration is present.
     */
    private List<AdviseBean> adviseBeanList = new ArrayList<>();
    /**
     * Filled, sorted and trimmed to four entries by initHomeFunctions2; the task adapter holds
     * this same list.
     */
    private List<TaskListBean> taskListBeanList = new ArrayList<>();
    private XBanner xbanner;
    private LinearLayout ll_tab_cash_out;
    private LinearLayout ll_tab_balance;
    private TextView tv_balance;
    private LinearLayout ll_tab_swiping;
    private ImageView iv_message;
    private ImageView iv_vip;
    private TextView tv_unread_msg_number;
    /**
     * Set in both onCreateView and onActivityCreated from getActivity(); chooseMposUpdate returns
     * early while it is still null.
     */
    private Context mContext;
    private ScrollView sv_homepage;
    private TextView tv_cash_out;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getResourceId supplies the layout, and a null parent means no layout params come from
        // the container.
        mView = inflater.inflate(getResourceId(), null);
        // initView must run before ButterKnife.bind and before any data method, because every data
        // method writes into the views it looks up.
        initView();
        mContext = getActivity();
        unbinder = ButterKnife.bind(this, mView);
        // Registration here is balanced by unregister in onDestroyView; EventBus throws if the
        // same subscriber is registered twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Data loading waits until the activity exists, because the builders call getActivity()
        // for layout managers, adapters and toasts.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding only once and clearing the reference keeps a repeated onDestroyView from
        // unbinding twice.
        if (unbinder != null) {

            unbinder.unbind();
            unbinder = null;
        }
        // Stops VipUpdateEvent and DoubleClickEvent from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    // 初始化数据
    protected void initData() {
        // The tap counter is stored as a string; an empty value leaves count at 0, and a
        // non-numeric value would make parseInt throw here.
        spUtils = new ShapreUtils();
        if (!TextUtils.isEmpty(spUtils.getCOUNT())) {
            count = Integer.parseInt(spUtils.getCOUNT());
        }
        // Created before initAdsConfig so that bindAdver and loadBanner never see a null list,
        // even when the config holds no ads.
        mImageList = new ArrayList<>();
        initAdsConfig();
        //限定功能
        initHomeFunctions2();
        //小贴士
        initAdvise();
        // The deposit and VIP queries run in parallel and answer later; their callbacks only
        // update AccountManager and the VIP badge.
        getMyDepositInfo();
        //优越会员
        queryVipInfo();

        // Fetches fresh configuration in the background; the result is cached for later, while
        // this screen's widgets were already built from the older copy.
        checkJLInfo();
    }

    protected void initView() {
        xbanner = (XBanner) mView.findViewById(R.id.xbanner);
        tv_balance = (TextView) mView.findViewById(R.id.tv_balance);
        sv_homepage = (ScrollView) mView.findViewById(R.id.sv_homepage);
        ll_tab_swiping = (LinearLayout) mView.findViewById(R.id.ll_tab_swiping);
        ll_tab_balance = (LinearLayout) mView.findViewById(R.id.ll_tab_balance);
        ll_tab_cash_out = (LinearLayout) mView.findViewById(R.id.ll_tab_cash_out);
        iv_message = (ImageView) mView.findViewById(R.id.iv_message);
        tv_unread_msg_number = (TextView) mView.findViewById(R.id.tv_unread_msg_number);
        // Each tab shares the one onClick in this class, which switches on the view id.
        ll_tab_swiping.setOnClickListener(this);
        ll_tab_balance.setOnClickListener(this);
        ll_tab_cash_out.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        tv_cash_out = (TextView) mView.findViewById(R.id.tv_cash_out);
        iv_vip = (ImageView) mView.findViewById(R.id.iv_vip);
        iv_vip.setOnClickListener(this);
        advise_recycleview = (RecyclerView) mView.findViewById(R.id.advise_recycleview);
        task_recyclerview = (RecyclerView) mView.findViewById(R.id.task_recyclerview);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play starts here and stops in onPause, so the banner only scrolls while the screen
        // is in front.
        xbanner.startAutoPlay();
        // Rereads the auth status on every resume so the screen follows changes made on other
        // screens.
        mUserAuthStatus = UserAuthStatusUtils.getUserAuthStatus();
        showUnAuthState(mUserAuthStatus);
        //刷新账户
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initWealthData();
            }
        },50);
        // Runs on every resume; in the free-VIP case it can try to open the dialog each time, but
        // showFreeVipDialog lets it show only once.
        checkVipStatus();
    }

    /**
     * 会员状态
     */
    private void checkVipStatus() {
        // Three exclusive states: a free VIP not yet claimed shows the free badge and the offer
        // dialog, an opened VIP hides the badge, and anything else shows the badge with the
        // configured image.
        if (AccountManager.getInstance().getBussinessInfo().hasFreeVip()) {
            iv_vip.setImageResource(R.drawable.sy_button_vip_free);
            iv_vip.setVisibility(View.VISIBLE);
            showFreeVipDialog();
        }else if(AccountManager.getInstance().getBussinessInfo().isVipOpened()){
            iv_vip.setVisibility(View.GONE);
        }else{
            iv_vip.setVisibility(View.VISIBLE);
            initVipConfigs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        xbanner.stopAutoPlay();
    }

    //轮播图设置
    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // The position indexes mImageList, which bindAdver also passed to setData, so both lists
        // must keep the same order and size.
        Glide.with(this).load(mImageList.get(position).getSmallImg())
                .placeholder(R.drawable.image_place_holder)
                .error(R.drawable.image_place_holder).into((ImageView) view);

    }

    private ShapreUtils spUtils;
    private List<ADBean> mImageList;

    //初始化广告与轮播图
    private void initAdsConfig() {
        // Returns with the banner left as the layout defines it when there is no configuration or
        // no recommended ads, because bindAdver is only reached with at least one ad.
        GsonSvrDataBean mGsonSvrDataBean = BaseApp.getgFunctionData();
        if (null == mGsonSvrDataBean) {
            return;
        }
        List<ConfigAds> adverList = mGsonSvrDataBean.getRecommend();
        if (adverList == null || adverList.size() == 0) {
            return;
        }

        if (mImageList == null) {
            mImageList = new ArrayList<ADBean>();
        }
        // Clearing first keeps the list from growing if the method runs again.
        mImageList.clear();
        //初始化轮播图
        for (ConfigAds advers : adverList) {
            //当前广告
            ADBean add = new ADBean();
            // The thumbnail becomes the slide image, while the content URL is stored both as the
            // big image and as the address; the click handler opens the big image URL.
            add.setSmallImg(advers.getThumbnailUrl());
            add.setBigImg(advers.getContentUrl());
            add.setAddress(advers.getContentUrl());
            add.setTag(advers.getTitle());
            mImageList.add(add);
        }

        //保存一下。
        AccountManager.getInstance().adInfo.setADInfo(mImageList);

        bindAdver();
    }

    /**
     * 获取会员
     */
    private void initVipConfigs() {
        // Nothing changes when the configuration or its VIP entry is missing, so the badge keeps
        // whatever image it had.
        GsonSvrDataBean mGsonSvrDataBean = BaseApp.getgFunctionData();
        if (null == mGsonSvrDataBean) {
            return;
        }
        VipConfigInfo vipConfigInfo = mGsonSvrDataBean.getVipConfigInfo();
        if (vipConfigInfo == null) {
            return;
        }
        // The local VIP button image serves both while loading and on failure.
        Glide.with(this).load(vipConfigInfo.getUrl()).placeholder(R.drawable.ls_sy_button_vip)
                .error(R.drawable.ls_sy_button_vip).into(iv_vip);
    }

    //初始化小贴士
    private void initAdvise() {
        //从本地缓存中得到
        GsonSvrDataBean mGsonSvrDataBean = BaseApp.getgFunctionData();
        if (null == mGsonSvrDataBean) {
            return;
        }
        // The field now refers to the server's list itself, and a null list leaves the tips view
        // without an adapter.
        adviseBeanList = mGsonSvrDataBean.getAdvise();
        if (adviseBeanList == null) {
            return;
        }
        Log.e("initAdvise", adviseBeanList.toString());
        // Vertical scrolling is turned off so that the list lays out all its rows inside the
        // page's ScrollView and the page scrolls as one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        advise_recycleview.setLayoutManager(linearLayoutManager);   // 设置布局管理器
        AdviseListAdapter adviseListAdapter = new AdviseListAdapter(adviseBeanList, getContext());
        advise_recycleview.setAdapter(adviseListAdapter);
    }

    /**
     * These ids match FunctionBean ids from the server list and the string cases in the task click
     * switch; changing one means changing all three places.
     */
    private String TYPE_CREDIT = "0"; //信用卡
    private String TYPE_CHARGE = "1"; //话费
    private String TYPE_BUY = "2"; //购机
    private String TYPE_INVITE = "3"; //邀请
    private String TYPE_LOAN = "4"; //贷款
    private String TYPE_HUI = "5";

    private void initHomeFunctions2() {
        GsonSvrDataBean mGsonSvrDataBean = BaseApp.getgFunctionData();
        if (null == mGsonSvrDataBean) {
            return;
        }
        List<FunctionBean> dynamaic_task_list = mGsonSvrDataBean.getDynamaic_task_list();
        if (dynamaic_task_list == null) {
            return;
        }

        // Credit and loan entries are added only when enable is "1" and verid is not 66; the other
        // types need only enable "1". Ids outside "0" to "5" are skipped.
        int verid = mGsonSvrDataBean.getVerid();
        //verid 为 66 时，信用卡，贷款 不开放
        for (int i = 0; i < dynamaic_task_list.size(); i++) {
            FunctionBean functionBean = dynamaic_task_list.get(i);
            if (TYPE_CREDIT.equals(functionBean.getId())) { //信用卡
                TaskListBean creditBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.ls_sy_icon_credit_card, functionBean.getUrl());
                if("1".equals(functionBean.getEnable())&& verid!=66)
                taskListBeanList.add(creditBean);
            } else if (TYPE_CHARGE.equals(functionBean.getId())) { //话费
                TaskListBean chargeBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.ls_sy_icon_phone, functionBean.getUrl());
                if("1".equals(functionBean.getEnable()))
                taskListBeanList.add(chargeBean);
            } else if (TYPE_BUY.equals(functionBean.getId())) { //购机
                TaskListBean buyBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.ls_sy_icon_machine, functionBean.getUrl());
                if("1".equals(functionBean.getEnable()))
                taskListBeanList.add(buyBean);
            } else if (TYPE_INVITE.equals(functionBean.getId())) { //邀请
                TaskListBean inviteBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.ls_sy_icon_friend, functionBean.getUrl());
                if("1".equals(functionBean.getEnable()))
                taskListBeanList.add(inviteBean);
            } else if (TYPE_LOAN.equals(functionBean.getId())) { //贷款
                TaskListBean laonBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.sy_button_money2x, functionBean.getUrl());
                if("1".equals(functionBean.getEnable())&& verid!=66)
                    taskListBeanList.add(laonBean);
            } else if (TYPE_HUI.equals(functionBean.getId())) { //会充值
                TaskListBean laonBean = new TaskListBean(functionBean.getId(), functionBean.getName(), functionBean.getSubname(), functionBean.getOrder(), R.drawable.sy_icon_entertainment, functionBean.getUrl());
                if("1".equals(functionBean.getEnable()))
                    taskListBeanList.add(laonBean);
            }
        }


        //根据order排序
        Collections.sort(taskListBeanList);

        //最多显示4个  超出去掉多余数据
        if (taskListBeanList.size() > 4) {
            // Removing from the end keeps the indexes still to be removed valid. Example: six
            // entries, so indexes 5 and 4 are removed and 0 to 3 stay.
            for (int i = taskListBeanList.size() - 1; i >= 4; i--) {
                taskListBeanList.remove(i);
            }
        }

        // Two columns with a spacing argument of 30, matching the two-column GridLayoutManager
        // below.
        task_recyclerview.addItemDecoration(new GridSpacingItemDecoration(2, 30, false));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2); //设置为一排的数量

        task_recyclerview.setLayoutManager(gridLayoutManager);   // 设置布局管理器
        TaskListAdapter taskListAdapter = new TaskListAdapter(getActivity(), taskListBeanList);

        taskListAdapter.setOnRecyItemClickListener(new TaskListAdapter.OnRecyItemClickListener() {
            @Override
            public void onClick(TaskListBean bean, int position) {
                // The switch uses the bean's string id; each case checks the type again through
                // isEnableType, and most first require auth through a dialog check.
                switch (bean.getId()) {
                    case "0":   //信用卡
                        if (isEnableType(TYPE_CREDIT)) {
                            FunctionBean functionBean = new FunctionBean("", "信用卡办理", "", bean.getUrl(), "");
                            startH5ActivityForFunction(functionBean);
                        }
                        break;
                    case "1":  //话费充值
                        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                            if (isEnableType(TYPE_CHARGE)) {
                                startActivity(new Intent(getActivity(), SelectPhonenumActivity.class));
                            }
                        }

                        break;
                    case "2":   //购买设备
                        if (isEnableType(TYPE_BUY)) {
                            startActivity(new Intent(getActivity(), GoodsListActivity.class));
                        }
                        break;
                    case "3":  //邀请朋友
                        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                            if (isEnableType(TYPE_INVITE)) {
                                startActivity(new Intent(getActivity(), ShowInvitationCodeActivity.class));
                            }
                        }

                        break;
                    case "4":  //贷款超市
                        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                            if (isEnableType(TYPE_LOAN)) {
                                FunctionBean functionBean = new FunctionBean("", "贷款超市", "", bean.getUrl(), "");
                                startH5ActivityForFunction(functionBean);
                            }
                        }
                        break;
                    case "5": //会充值
                        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                            if (isEnableType(TYPE_HUI)) {
                                String mUrl = VolleyHelper.URL_HUI_RECHARGE;
                                String uuid = AccountManager.getInstance().getCustomerId();
                                // The customer id is encrypted with the same request secret passed
                                // as both arguments, then URL-encoded so it can be sent as a query
                                // parameter.
                                String encryptData = HuiAESUtil2.encryptData(uuid, VolleyHelper.HUI_SECRET_REQEUST, VolleyHelper.HUI_SECRET_REQEUST);
                                try {
                                    // If encoding fails, the stack trace is printed and the URL is
                                    // built from the unencoded cipher text.
                                    encryptData = URLEncoder.encode(encryptData, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The final URL carries the source constant and the encoded uuid,
                                // and is opened in H5Activity with the task title.
                                String URLString = mUrl + "?source=" + VolleyHelper.HUI_SOURCE_REQEUST + "&uuid=" + encryptData;
                                FunctionBean functionBeanHui = new FunctionBean("", bean.getTitle(), "", URLString, "");
                                startH5ActivityForFunction(functionBeanHui);
                            }
                        }
                        break;
                }

            }
        });
        task_recyclerview.setAdapter(taskListAdapter);


        //如果后台有配置独立支付码收款
        PaycodeInfo paycodeInfo = mGsonSvrDataBean.getPaycodeinfo();
        // Only an enable value of 1 switches the cash-out tab to barcode payment; the title
        // changes only when the server sends one, and the background always changes in that case.
        if(paycodeInfo!= null && paycodeInfo.getEnable() == 1){
            isBarcodePay = true;
            //标题
            setTextIfNotEmpty(tv_cash_out,paycodeInfo.getTitle());
            ll_tab_cash_out.setBackgroundResource(R.drawable.sy_button_scan);
        }

    }

    /**
     * Read by onClick to choose between BarcodePayActivity and the cash-out screen; it stays false
     * when no paycode config is enabled.
     */
    private boolean isBarcodePay = false;

    /**
     * Adds 0.5 before truncating so the result is rounded. Example: 3 dp at density 1.5 is 4.5,
     * plus 0.5 gives 5.0, so the result is 5 px.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns true when the configuration, the list or the id is missing, or when no entry has the
     * id. Only an entry whose enable is not "1" blocks the action, and it shows a "coming soon"
     * toast first.
     */
    private boolean isEnableType(String chanelId) {
        GsonSvrDataBean mGsonSvrDataBean = BaseApp.getgFunctionData();
        if (null == mGsonSvrDataBean) {
            return true;
        }
        List<FunctionBean> dynamaic_task_list = mGsonSvrDataBean.getDynamaic_task_list();
        if (dynamaic_task_list == null) {
            return true;
        }
        if(TextUtils.isEmpty(chanelId)) return true;

        // The first entry with a matching id decides; any later duplicates are never checked.
        for(FunctionBean bean : dynamaic_task_list){
            if(chanelId.equals(bean.getId())){
                boolean enalbe =  "1".equals(bean.getEnable());
                if(!enalbe){ToastUtils.showToast(getActivity(),"敬请期待!");}
               return enalbe;
            }
        }
        return true;
    }



    /**
     * Leaves the layout's text in place when the value is null or empty.
     */
    private void setTextIfNotEmpty(TextView view, String value) {
        if(!TextUtils.isEmpty(value)){
            view.setText(value);
        }
    }

    //绑定广告轮播图，数据轮播
    private void bindAdver() {
        // An empty list hides the banner, but the data, adapter and click listener are still set.
        if (mImageList.size() > 0) {
            xbanner.setVisibility(View.VISIBLE);
        } else {
            xbanner.setVisibility(View.GONE);
        }
        xbanner.setData(mImageList, null);
        xbanner.setmAdapter(this);
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // The slide's title becomes the page title, with a default label when it is empty;
                // the "hot picks" share title selects the two-argument overload with share level
                // 2.
                String title = mImageList.get(position).getTag();
                if (TextUtils.isEmpty(title)) {
                    title = "详情";
                }
                startH5ActivityForFunction(new FunctionBean("0", title, "0", mImageList.get(position).getBigImg(), "0"), "热门推荐");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vip:
                // A VIP still free to claim is claimed at once; otherwise the VIP centre opens
                // only after the auth check passes.
                if (AccountManager.getInstance().getBussinessInfo().hasFreeVip()) {
                    pick_free_vip();
                }else if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                    startActivity(new Intent(getActivity(), VipCenterActivity.class));
                }else{
                    return;
                }

                break;
            case R.id.ll_tab_swiping:
                // Card swiping needs both auth and a working location fix; without the location
                // the tap is dropped without starting anything.
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                    if (!LocationUtil.getInstance().isLocationSuccess(getActivity())) {
                        return;
                    }
                    takeCard();
                }

                break;
            case R.id.ll_tab_cash_out:
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                    if (!LocationUtil.getInstance().isLocationSuccess(getActivity())) {
                        return;
                    }
                    // isBarcodePay comes from the paycode config read in initHomeFunctions2.
                    if (isBarcodePay) {
                        BarcodePayActivity.newInstance(getActivity());
                    } else {
                        handleCashout(AccountManager.getInstance().bInfo.getUSER_STATUS());
                    }


                }
                break;
            case R.id.ll_tab_balance:
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity())) {
                    startActivity(new Intent(getActivity(), BalanceActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the cash-out screen with from set to main; the status argument is not read.
     */
    private void handleCashout(String userStatus) {
        Intent intent = new Intent(mContext, NewUserCashOutActivity.class);
        intent.putExtra("from", "main");
        mContext.startActivity(intent);
    }

    /**
     * 领取免费会员
     */
    private void pick_free_vip() {
        // The progress dialog opened here is closed in both callbacks.
        showProgress(getActivity());
        JSONObject jo = new JSONObject();
        try {
            jo.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // Body built by WebJsonHelper with code 3111 and the customer id under USERMP;
        // queryVipInfo and getMyDepositInfo follow the same pattern with their own codes.
        JSONObject webjo = WebJsonHelper.webJson(3111, jo);

        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_gaiwen_member, webjo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errNo, String errInfo) {
                dismissProgress();
                ToastUtils.showToast(getActivity(), "" + errInfo);
                // On error code "03" the VIP info is queried again, which refreshes the badge
                // through checkVipStatus.
                if ("03".equals(errNo)) {
                    queryVipInfo();
                }
            }

            @Override
            public void onResponse_Body(int flag, String rspCd, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // Starting the success screen is wrapped in a try, so an exception here is
                    // logged instead of escaping the callback.
                    Intent intent = new Intent(getContext(),PickFreeVipSuccessActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    //开启H5页面
    private void startH5ActivityForFunction(FunctionBean bean) {
        // Share level 1 is sent for task pages, while the overload below sends level 2 plus a
        // share title for banner pages.
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra("title", bean.getName());
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("shareLevel", 1);
        getActivity().startActivity(intent);
    }

    private void startH5ActivityForFunction(FunctionBean bean, String shareTitle) {
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra("title", bean.getName());
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("shareLevel", 2);
        intent.putExtra("shareTitle", shareTitle);
        getActivity().startActivity(intent);
    }


    /**
     * A non-empty cached PROFIT means the account was loaded before: the cache is shown at once,
     * and a network refresh follows after 1 s only while BaseApp.IS_REFRESH_ACCOUNT is set. With
     * no cached PROFIT, the network call is made at once.
     */
    public void initWealthData() {
        //优先使用缓存进行刷新
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPROFIT())) {
            initAccountFromLocal();   //增加缓存数据
            if (BaseApp.IS_REFRESH_ACCOUNT) {
                new Handler().postDelayed(updateFeishuaAccountView, 1000);
            }
        } else {
            initAccountInfoFromNetWork();           //查询账户余额与利润
        }


    }

    // 初始化账户信息（缓存）
    public void initAccountFromLocal() {
        // profit and cash are computed but not shown; only the balance reaches the screen.
        Double profit = 0.00;
        Double cash = 0.00;

        String profitString = AccountManager.getInstance().bInfo.getPROFIT();

        String curprofit = AccountManager.getInstance().bInfo.getCURPROFIT();
        String cashString = AccountManager.getInstance().bInfo.getCASH();

        if (!TextUtils.isEmpty(cashString)) {
            cash = Double.valueOf(AccountManager.getInstance().bInfo.getCASH());
        }
        String balanceStr = AccountManager.getInstance().bInfo.getBALANCE();
        if (!TextUtils.isEmpty(balanceStr)) {
            // BALANCE holds an amount in fen, so it is divided by 100 and shown with two decimals.
            // Example: "12345" becomes "123.45元". A zero or negative balance shows "0.00元", and a
            // non-numeric value would throw.
            Double balance = Double.parseDouble(balanceStr);
            if (balance > 0) {
                tv_balance.setText(String.format("%.02f", balance / 100) + "元");
            } else {
                tv_balance.setText("0.00元");
            }

        }
    }

    // 从网络获取账户信息
    public void initAccountInfoFromNetWork() {
        // 获取参数
        JSONObject jo = new JSONObject();
        try {
            jo.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // Request code 1668 queries the account; the reply fields update AccountManager.bInfo
        // before initAccountFromLocal redraws the balance.
        JSONObject webjo = WebJsonHelper.webJson(1668, jo);

        VolleyHelper.getInstance().addSSLTaskForServerAddress(VolleyHelper.ACCOUNT_QUERY_SUFFIX_REQUEST, webjo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errNo, String errInfo) {
                try {
                    // The toast sits in a try because getActivity() may be null if the fragment
                    // was detached before the reply arrived.
                    Toast.makeText(getActivity(), errInfo + "", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse_Body(int flag, String rspCd, JSONObject body) throws JSONException {
                // Clearing the flag before parsing means later resumes use the cache until
                // something sets the flag again, even if parsing below fails.
                BaseApp.IS_REFRESH_ACCOUNT = false;
                try {
                    // 账户利润（单位：分）
                    String profit = body.optString("PROFIT");
                    if (!TextUtils.isEmpty(profit)) {
                        // PROFIT and CURPROFIT arrive in fen and are stored as yuan strings with
                        // two decimals, while CASH and BALANCE are stored as received.
                        AccountManager.getInstance().bInfo.setPROFIT(String.format(String.format("%.02f", Double.parseDouble(profit) / 100)));
                    }
                    // 当月交易利润
                    String curprofit = body.optString("CURPROFIT"); // 当月交易利润
                    if (!TextUtils.isEmpty(curprofit)) {
                        AccountManager.getInstance().bInfo.setCURPROFIT(String.format(String.format("%.02f", Double.parseDouble(curprofit) / 100)));
                    }
                    String cash = body.optString("CASH");
                    if (!TextUtils.isEmpty(cash)) {
                        AccountManager.getInstance().bInfo.setCASH(cash);  //刷卡交易利润
                    }

                    //余额
                    String balance = body.optString("BALANCE");
                    if (!TextUtils.isEmpty(balance)) {
                        AccountManager.getInstance().bInfo.setBALANCE(balance);
                    }
                    // Redraws from the values just stored, so the network path and the cache path
                    // draw the screen the same way.
                    initAccountFromLocal();
                } catch (Exception ex) {
                    AppLogger.e(ex.getMessage());
                }
            }
        });
    }

    // 刷新账户
    private Runnable updateFeishuaAccountView = new Runnable() {
        public void run() {
            initAccountInfoFromNetWork();
        }
    };

    public void showUnAuthState(UserAuthStatus status) {

    }


    ////////////////////////////////////////////  刷卡流程 /////////////////////////////////////////////
    public static final int ENABLE_BLUETOOTH = 111;
    /**
     * Counts card-payment attempts; goToHandleCard increments and saves it, and initData reloads
     * it, so it keeps counting across launches.
     */
    int count = 0;
    private UserAuthStatus mUserAuthStatus;

    //设备收款
    private void takeCard() {
        String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        // A missing user status stops the card flow without any message.
        if (TextUtils.isEmpty(userStatus)) return;
        HandleCard(userStatus);
    }

    //处理刷卡
    private void HandleCard(String status) {
        goToHandleCard();
    }


    //开始进行业务处理
    private void goToHandleCard() {
        // The count is saved before the update check, so attempts stopped by a firmware prompt are
        // counted too.
        count++;
        spUtils.setCOUNT(count + "");
        AppLogger.d("count------>" + count);
        // When firmware needs an update, an online device gets the update dialog, while an offline
        // one only restarts the Bluetooth service with the POS serial. In both cases the amount
        // screen is not opened directly.
        if (isNeedUpdate()) {
            if (BluetoothManageService.isOnline()) {
                chooseMposUpdate(false);
            } else {
                //蓝牙重联
                BluetoothManageService.startBluetoothManageService(BaseApp.mContext, AccountManager.getInstance().bInfo.getPOSSN());
            }
            return;
        }

        goToEnterMoney();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 111 is the request code this class declares for the Bluetooth enable request.
            case ENABLE_BLUETOOTH:
                if (resultCode == Activity.RESULT_OK) {
                    // Even after RESULT_OK, the adapter is enabled here and the service starts
                    // only when a POS serial is known.
                    boolean bEnable = BluetoothManageService.enableBuletooth();
                    if (!bEnable) {
                        toastLong("蓝牙权限被拒绝，无法与POS机通讯");
                        return;
                    }
                    String possn = AccountManager.getInstance().bInfo.getPOSSN();
                    if (!TextUtils.isEmpty(possn))
                        BluetoothManageService.startBluetoothManageService(BaseApp.mContext, possn);
                } else {
                    toastLong("蓝牙权限被拒绝，无法与POS机通讯");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void toastLong(String message) {
        // Uses the application context so the toast can still show if the fragment has lost its
        // activity, lifted 120 px above the bottom.
        Toast toast = Toast.makeText(BaseApp.mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.show();
    }

    private void goToEnterMoney() {
        // Resets MIMER_STATUS to "0" before the amount screen opens.
        AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
        startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));
    }

    //选择是否更新
    //进行更新操作
    private void chooseMposUpdate(final boolean isToReadCard) {
        // Without a context the dialog cannot be built, so the card flow ends here without opening
        // any screen.
        if (mContext == null) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

        builder.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
        builder.setTitle(getResources().getString(R.string.warm_noti));
        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent1 = new Intent(mContext, MposUpdateActivity.class);
                // The update screen is told which update type to run through the UPDATE_TYPE
                // extra.
                intent1.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
                startActivity(intent1);

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update continues the normal flow: reading the card when asked to,
                // otherwise opening the amount entry.
                if (isToReadCard) {
                    intentToReadCard();
                } else
                    goToEnterMoney();
            }
        });
        builder.create().show();
    }

    private void intentToReadCard() {
        // A POS serial starting with "GW" selects the K200G card reader activity; any other serial
        // uses the default one. A null serial would throw here.
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
            ReadCardActivityByK200G.startReadCardActivityBalance(mContext, LocationUtil.getLatitude(), BaiduMapUtil.getLongtitude());
        } else {
            ReadCardActivity.startReadCardActivityBalance(mContext, LocationUtil.getLatitude(), BaiduMapUtil.getLongtitude());
        }
    }


    /**
     * 检查mpos是否需要更新。
     */
    private boolean isNeedUpdate() {
        // An update is needed only when ConfigVersion's value for this POS serial is "0" and the
        // serial passes ConfigVersion.checkPSSN; otherwise the result is false.
        if ("0".equals(ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN()))) {
            if (ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN())) { // 检查POS序列号，符合才开始更新
                return true;
            }
        }
        return false;
    }


    private void getMyDepositInfo() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject webjo = WebJsonHelper.webJson(3102, jo);
        // Errors are ignored, so the deposit info in AccountManager keeps its previous value.
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_deposit, webjo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errNo, String errInfo) {
            }

            @Override
            public void onResponse_Body(int flag, String rspCd, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    String json = body.toString();
                    Gson gson = new Gson();
                    // The whole reply body is mapped onto DepositInfo by Gson, and parse errors
                    // are only logged.
                    DepositInfo info = gson.fromJson(json, DepositInfo.class);
                    AccountManager.getInstance().getBussinessInfo().setDepositInfo(info);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }

        });
    }

    /**
     * 查询会员信息
     */
    private void queryVipInfo() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject webjo = WebJsonHelper.webJson(3100, jo);

        String url = VolleyHelper.rootUrl_gaiwen_member;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, webjo, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errNo, String errInfo) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int flag, String rspCd, JSONObject body) throws JSONException {
                dismissProgress();
                String json = body.toString();
                // The raw JSON is stored only when it parses as VipInfoResult, but the badge is
                // rechecked and the event posted either way.
                VipInfoResult infoResult = GsonUtils.toBean(json, VipInfoResult.class);
                if (infoResult != null) {
                    AccountManager.getInstance().bInfo.setVipInfo(json);
                }
                checkVipStatus();
                // This fragment also subscribes to VipUpdateEvent, so checkVipStatus runs again on
                // the main thread along with any other subscribers.
                EventBus.getDefault().post(new VipUpdateEvent());
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VipUpdateEvent event) {
        // Lets VIP changes made elsewhere refresh the badge while this view is alive.
        checkVipStatus();
    }

    /**
     * 双击返回顶部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleClickEvent event) {
        // Posting to the ScrollView runs the scroll after any pending layout, so it reaches the
        // real top.
        sv_homepage.post(new Runnable() {
            @Override
            public void run() {
                sv_homepage.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * 显示免费VIP
     */
    private void showFreeVipDialog() {
        // A missing or finishing activity cannot host the dialog.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A stored count above 0 means the offer was already shown once, so it never appears again
        // while the preference is kept.
        int times = SpUtils.getPrefInt("vip_free_times", 0);
        if (times > 0) {
            return;
        }


        View view  = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_free_vip,null);
        // The layout params set below take effect only through setAttributes, which is called just
        // before show.
        final Dialog freeVipDialog = new Dialog(getActivity(), R.style.invitation_dialog);

        Window window = freeVipDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_scale_ainm);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);

        // Outside taps do not close the dialog; only the two buttons close it.
        freeVipDialog.setCanceledOnTouchOutside(false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming starts the claim request and then closes the dialog; the request's
                // own progress dialog covers the wait.
                pick_free_vip();
                freeVipDialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                freeVipDialog.dismiss();
            }
        });

        window.setAttributes(lp);
        freeVipDialog.setContentView(view);
        freeVipDialog.show();

        // Marked as shown right after show, so it stays marked whether the user confirms or
        // closes.
        SpUtils.setPrefInt("vip_free_times", 1);
    }

    private void checkJLInfo() {

        String url = getResources().getString(R.string.info_prisator);
        // Plain GET of the URL in the string resource, tagged "checkJLInfo"; errors are ignored
        // and the current configuration stays.
        VolleyHelper.getInstance().addGetTask("checkJLInfo", 5000, url, new VolleyCallBackString() {
            @Override
            public void onResponse_Body(String rspCd) throws JSONException {
                if (TextUtils.isEmpty(rspCd)) return;
                paseData(rspCd);
            }

            @Override
            public void onResponse_Error(String errNo, String errInfo) {

            }

        });
    }

    private void paseData(String rspCd) {
        try {
            Gson gson = new Gson();
            // The reply replaces both the saved JSON and BaseApp's configuration, which the
            // builders in initData read next time. Any exception is caught, leaving whatever parts
            // were already saved.
            GsonSvrDataBean oldSvrData = gson.fromJson(rspCd, new TypeToken<GsonSvrDataBean>() {
            }.getType());
            //首页公共数据
            AccountManager.getInstance().setSplashSvrJson(rspCd);
            BaseApp.setFunctionData(oldSvrData);
            // A splash image is downloaded only when the new data has an adver entry with a
            // non-empty picurl.
            if (oldSvrData != null && oldSvrData.getAdver() != null && !TextUtils.isEmpty(oldSvrData.getAdver().getPicurl())) {
                saveSplashAdver(oldSvrData.getAdver().getPicurl());
            }


        } catch (Exception e) {
        }
    }

    //下载指定图片（启动页广告），并存到本地
    private void saveSplashAdver(final String picurl) {
        // Files are named by the MD5 of the image URL under Constants.local_file, so each URL is
        // downloaded once and a changed URL gets a new file.
        String picNullFile = Constants.local_file + MD5.encode(picurl);
        File file2 = new File(picNullFile);
        if (file2.exists()) return;
        // The download runs on its own thread because network access is not allowed on the main
        // thread; nothing is saved on a non-200 reply or on an IOException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(picurl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream is = connection.getInputStream();
                        // A stream that does not decode gives a null bitmap, which isSaveIcon
                        // rejects.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // 保存图片到本地
                        isSaveIcon(picurl, bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();

    }

    private boolean isSaveIcon(String picurl, Bitmap bitmap) {
        if (bitmap == null) return false;
        // Returns false when external storage is not mounted, so nothing is written.
        String dir = Environment.getExternalStorageState();

        //检查SD card是否可用
        if (!dir.equals(Environment.MEDIA_MOUNTED)) {
            //SD card不可用，退出
            return false;
        }
        FileOutputStream fos = null;
        //创建存放目录文件夹
        File file = new File(Constants.local_file);
        boolean exist = file.exists();
        if (!exist) {
            // Creates the cache folder, and any missing parent folders, before the file is
            // written.
            file.mkdirs();
        }
        // 已存在，删除
        File file2 = new File(Constants.local_file + MD5.encode(picurl));
        boolean exist2 = file2.exists();
        if (exist2) {
            // An old file with the same name is deleted first so the new image replaces it.
            file2.delete();
        }
        try {
            fos = new FileOutputStream(Constants.local_file + MD5.encode(picurl));
            // Saves as JPEG at quality 80, whatever format the download had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

    //id
    protected int getResourceId() {
        // onCreateView inflates this layout, so every id looked up in initView must exist in it.
        return R.layout.fragment_home_page_2;
    }
}
