/*
 * Drives a home screen that shows an ad banner, the user's verification state and the account
 * balance, and routes taps to cash-out, bill, card-swipe and H5 pages. onCreateView inflates and
 * wires the views, and onActivityCreated starts the ad request. Each onResume redraws the
 * verification label and, 50 ms later, loads the balance. It uses cached values in
 * AccountManager's bInfo when present; otherwise a network reply writes into that object and the
 * screen redraws from it. The swipe path checks location and verification, counts the attempt,
 * then offers a firmware update, starts the Bluetooth service, or opens money entry.
 */
package com.renvora.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragment;
import com.renvora.bean.ADBean;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.location.LocationUtil;
import com.renvora.main.FunctionList.FunctionBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.activity.ScanningActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.UserAuthStatus;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HomePageFragment extends BaseFragment implements HomePageContract.View, XBanner.XBannerAdapter, View.OnClickListener {

    private static int HANDLE_CARD = 1;
    public static int QUERY_ACCOUNT = 2;
    View mView;

    /**
     * Swipe-attempt counter: loaded from ShapreUtils in initData, then incremented and written
     * back on every goToHandleCard call; it stays 0 when nothing has been stored yet.
     */
    int count = 0;
    private ShapreUtils spUtils;

    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it to know
     * which result it is handling.
     */
    public final static int ENABLE_BLUETOOTH = 111;

    /**
     * Host activity, set in onCreateView and again in onActivityCreated; the dialog builders,
     * handleCashout and the firmware dialog all read it, so they must only run while the fragment
     * is attached.
     */
    private Context mContext;
    private XBanner xbanner;
    /**
     * Created empty in initData and appended to by the ad response; loadBanner and the banner
     * click listener index it by banner position, so it must hold exactly the entries handed to
     * setData.
     */
    private List<ADBean> mImageList; //banner数据源
    private TextView tv_cash_out;
    private TextView tv_swiping_card;
    private RelativeLayout rl_my_bill;
    private RelativeLayout rl_credit_card;

    private Button btn_un_identify;
    //账户余额
    private TextView tv_account_balance;

    // 用户是否认证的对象
    private UserAuthStatus mUserAuthStatus;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view does not take layout params from
        // container; initView must run after this because it looks up every child inside mView.
        mView = inflater.inflate(getResourceId(), null);
        initView();
        mContext = getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set again before initData, because the ad callback and every later dialog work through
        // mContext.
        mContext = getActivity();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every id looked up here must exist in the layout returned by getResourceId, or the listener
     * registration below throws a NullPointerException on the missing view.
     */
    protected void initView() {
        xbanner = mView.findViewById(R.id.xbanner);
        btn_un_identify = mView.findViewById(R.id.btn_un_identify);
        tv_cash_out = mView.findViewById(R.id.tv_cash_out);
        tv_swiping_card = mView.findViewById(R.id.tv_swiping_card);
        rl_my_bill = mView.findViewById(R.id.rl_my_bill);
        rl_credit_card = mView.findViewById(R.id.rl_credit_card);
        tv_account_balance = mView.findViewById(R.id.tv_account_balance);

        //注册点击事件
        btn_un_identify.setOnClickListener(this);
        tv_cash_out.setOnClickListener(this);
        tv_swiping_card.setOnClickListener(this);
        rl_my_bill.setOnClickListener(this);
        rl_credit_card.setOnClickListener(this);
    }

    /**
     * A stored count such as "7" gives count = 7, and an empty value keeps 0; a non-numeric stored
     * string would make parseInt throw.
     */
    protected void initData() {
        spUtils = new ShapreUtils();
        if (!TextUtils.isEmpty(spUtils.getCOUNT())) {
            count = Integer.parseInt(spUtils.getCOUNT());
        }
        // The list must exist before the request goes out, because the response callback appends
        // to it and not to a fresh list.
        mImageList = new ArrayList<ADBean>();
        initADViewDataFromNetWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAutoPlay in onPause so the banner only scrolls while the screen is
        // visible.
        xbanner.startAutoPlay();
        // Re-read on every resume so the button label follows whatever UserAuthStatusUtils
        // currently returns.
        mUserAuthStatus = UserAuthStatusUtils.getUserAuthStatus();
        showUnAuthState(mUserAuthStatus);

        // The Handler is created on the main thread here, so initWealthData runs on that thread
        // after onResume has returned, 50 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initWealthData();
            }
        }, 50);
    }

    @Override
    public void onPause() {
        super.onPause();
        xbanner.stopAutoPlay();
    }

    /**
     * 加载广告
     *
     * @param banner
     * @param model
     * @param view
     * @param position
     */
    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        /**
         * 如果图片是来自于本地资源 或者 网络 运用 以下方式获取
         */
        Glide.with(this).load(mImageList.get(position).getSmallImg()).placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder).into((ImageView) view);
    }

    /**
     * Status 0, 1 and 2 map to the not-verified, under-review and verified labels; a null status
     * returns early, and any other number leaves the current text as it is.
     */
    @Override
    public void showUnAuthState(UserAuthStatus mUserAuthStatus) {
        if (mUserAuthStatus == null) {
            return;
        }
        if (mUserAuthStatus.getUserAuthStatus() == 0) {
            btn_un_identify.setText("未认证");

        } else if (1 == mUserAuthStatus.getUserAuthStatus()) {
            btn_un_identify.setText("审核中");

        } else if (2 == mUserAuthStatus.getUserAuthStatus()) {
            btn_un_identify.setText("已认证");

        }
    }

    /**
     * 广告
     */
    private void initADViewDataFromNetWork() {
        JSONObject parms = new JSONObject();
        try {

            // Only the customer id goes into the request body; a JSONException is logged and the
            // request is still sent with whatever was put.
            parms.put("USERMP", AccountManager.getInstance().getCustomerId());

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // WebJsonHelper wraps the parameters together with the AD_LIST command into the request
        // object.
        JSONObject reqObject = WebJsonHelper.webJson(CommandBean.AD_LIST, parms);

        VolleyHelper.getInstance().addSSLTask(reqObject, new VolleyCallBack() {
            // Errors are ignored, so mImageList stays empty and bindAdver is never called for a
            // failed request.
            @Override
            public void onResponse_Error(String error_no, String msg) {
            }

            @Override
            public void onResponse_Body(int request_code, String error_no, JSONObject bodyObj) throws JSONException {
                List<ADBean> tempADList = new ArrayList<ADBean>();
                String adid, tag, skipAddress, bigImg, smallImg;
                // optJSONArray gives null when "AD" is missing or is not an array; the loop
                // condition checks for null, so such a reply yields an empty ad list.
                JSONArray adListArr = bodyObj.optJSONArray("AD");
                for (int i = 0; adListArr != null && i < adListArr.length(); i++) {
                    // 解析失败时仍以默认值加入列表
                    adid = "";
                    tag = "";
                    // Non-GIFT ads fall back to "-1" as the address, so an entry that fails to
                    // parse gets the same default as one with no address.
                    skipAddress = "-1";
                    bigImg = "";
                    smallImg = "";
                    try {
                        JSONObject item = adListArr.getJSONObject(i);
                        //广告id
                        adid = item.optString("ADID");
                        //广告标签
                        tag = item.optString("TAG");
                        //广告跳转地址
                        skipAddress = item.optString("SKIP_ADDRESS");

                        // optString returns "" for a missing key. For example, {"TAG":"GIFT"} ends
                        // with address "", while {"TAG":"NEWS"} with no SKIP_ADDRESS ends with
                        // "-1".
                        if ("GIFT".equals(tag)) {
                            if (TextUtils.isEmpty(skipAddress)) {
                                skipAddress = "";
                            }
                        } else {
                            if (TextUtils.isEmpty(skipAddress)) {
                                skipAddress = "-1";
                            }
                        }
                        bigImg = item.optString("IMAGE_BIG");
                        // The small image feeds the banner thumbnails through loadBanner, and the
                        // big image is what a banner click passes on to the H5 page.
                        smallImg = item.optString("IMAGE_SMAILL");

                    } catch (JSONException e) {
                        // getJSONObject throws when the element is not an object; the entry then
                        // keeps the defaults set at the top of the loop and is still added below.
                        AppLogger.e(e.getMessage());
                    }

                    ADBean adbean = new ADBean();
                    adbean.setId(adid);
                    adbean.setAddress(skipAddress);
                    adbean.setBigImg(bigImg);
                    adbean.setSmallImg(smallImg);
                    adbean.setTag(tag);

                    // Each array element yields exactly one ADBean, whether or not its parsing
                    // succeeded, so banner positions line up with the server's order.
                    tempADList.add(adbean);
                }
                // 存入account，
                AccountManager.getInstance().adInfo.setADInfo(tempADList);
                // 刷新adView
                mImageList.addAll(tempADList);
                // Called only after the new ads are appended, so the banner visibility and data
                // reflect the full list.
                bindAdver();
            }
        });
    }

    /**
     * Shows the banner only when there is at least one ad. It then hands the list to XBanner with
     * no tip texts and makes this fragment the adapter, which sends each page to loadBanner.
     */
    private void bindAdver() {
        if (mImageList.size() > 0) {
            xbanner.setVisibility(View.VISIBLE);
        } else {
            xbanner.setVisibility(View.GONE);
        }
        xbanner.setData(mImageList, null);//第二个参数为提示文字资源集合
        xbanner.setmAdapter(this);
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // The ad's big-image value goes in as the bean's fourth argument;
                // startH5ActivityForFunction reads only the bean's name and url to build the
                // intent.
                FunctionBean bean = new FunctionBean("0", "详情", "0", mImageList.get(position).getBigImg(),  "0");
                // 启动h5 页面
                startH5ActivityForFunction(bean);

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_un_identify:
                // The verification button starts the verification flow whatever the current status
                // is.
                UserAuthStatusUtils.startAuth(getActivity());

                break;
            case R.id.tv_cash_out:
                // The status is read here, but handleCashout opens the cash-out screen without
                // looking at it.
                String user_status = AccountManager.getInstance().bInfo.getUSER_STATUS();
                // Cash-out proceeds only when the verification check returns true.
                boolean flag = UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity());
                if(flag){
                    handleCashout(user_status);
                }

                break;
            case R.id.tv_swiping_card:
                // A swipe first needs a successful location check; returning here leaves onClick
                // without running the verification check.
                if (!LocationUtil.getInstance().isLocationSuccess(getActivity())) {
                    return;
                }
                boolean checkFlag = UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity());
                if(checkFlag){
                    takeCard();
                }

                break;
            case R.id.rl_my_bill:

                // The bill screen opens only after the same verification check, followed by a
                // slide-in animation.
                boolean flag1 = UserAuthStatusUtils.checkUserAuthStatusWithDialog(getActivity());
                if(flag1){
                    Intent intent = new Intent(getActivity(), IncomeStatementActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

                break;
            case R.id.rl_credit_card:

                // The credit-card entry opens a fixed H5 page with no location or verification
                // check.
                FunctionBean bean = new FunctionBean("", "办信用卡", "",  "https://static.cardservice.example/creditcardapp/index.html", "");
                // 启动h5 页面
                startH5ActivityForFunction(bean);

                break;
        }
    }

    /**
     * Builds an H5Activity intent carrying the bean's name as "title" and its url as "url".
     * switchPage must come right after startActivity for the slide transition to apply to that
     * launch.
     */
    private void startH5ActivityForFunction(FunctionBean bean) {
        Intent intent = null;

            intent = new Intent(getActivity(), H5Activity.class);
            intent.putExtra("title", bean.getName());
            intent.putExtra("url", bean.getUrl());

        getActivity().startActivity(intent);
        switchPage();
    }

    public void switchPage() {
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * Static variant for callers outside this fragment; the context must be an Activity, or the
     * cast throws ClassCastException.
     */
    public static void switchPage(Context context) {
        ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 加载账户信息，本地无数据时从网络获取
     */
    public void initWealthData() {
            // A non-empty PROFIT in bInfo counts as cached data, and the screen redraws from it at
            // once. If IS_REFRESH_ACCOUNT is set, a network refresh follows one second later;
            // without cached data the network request runs straight away.
            if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPROFIT())) {
                initAccountFromLocal();
                if (BaseApp.IS_REFRESH_ACCOUNT) {
                    new Handler().postDelayed(updateFeishuaAccountView, 1000);
                }
            } else {
                initAccountInfoFromNetWork();
            }
    }

    /**
     * Kept as a field so the delayed refresh posts the same Runnable each time it is scheduled.
     */
    private Runnable updateFeishuaAccountView = new Runnable() {
        @Override
        public void run() {
            initAccountInfoFromNetWork();
        }
    };
    /**
     * 从本地加载账户信息
     */
    public void initAccountFromLocal() {
        Double profit = 0.0, curProfit = 0.0;
        AccountManager.getInstance().bInfo.getPROFIT();
        AccountManager.getInstance().bInfo.getCURPROFIT();
        Double curRemainingSum = 0.0;
        // CASH is parsed but does not reach the screen; a non-numeric CASH would throw
        // NumberFormatException here.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getCASH())) {
            curRemainingSum = Double.parseDouble(AccountManager.getInstance().bInfo.getCASH());
        }

        //拿到账户余额
        Double BALANCE = 0.0;
        // BALANCE is kept in cents. For example, "12345" shows as 123.45, while zero or a negative
        // value shows "0.00". An empty BALANCE leaves the text view untouched.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getBALANCE())) {
            BALANCE = Double.parseDouble(AccountManager.getInstance().bInfo.getBALANCE());
            if(BALANCE > 0.0){
                // Formats with two decimals using the default locale.
                String account_balance = String.format("%.02f", BALANCE / 100);
                tv_account_balance.setText(account_balance);
            }else{
                tv_account_balance.setText("0.00");
            }

        }


    }




    /**
     * 获取账户信息
     */
    public void initAccountInfoFromNetWork() {
        // Sends the customer id with the ACCOUNT_DATA command; the reply fills bInfo and then
        // redraws the balance.
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject reqObj = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA, obj);
        VolleyHelper.getInstance().addSSLTask(reqObj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_no, String msg) {
                // The toast is shown only while the fragment is still attached, because
                // getActivity is null after detaching.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse_Body(int request_code, String error_no, JSONObject body) throws JSONException {
                // The flag is cleared before parsing, so even a malformed reply stops the delayed
                // refresh on later resumes.
                BaseApp.IS_REFRESH_ACCOUNT = false;
                try {
                    String PROFIT = body.optString("PROFIT");
                    if (!TextUtils.isEmpty(PROFIT)) {
                        // PROFIT and CURPROFIT arrive in cents and are stored already converted,
                        // for example "2500" becomes "25.00". CASH and BALANCE are stored raw and
                        // converted later in initAccountFromLocal.
                        AccountManager.getInstance().bInfo.setPROFIT(
                                String.format(String.format("%.02f", Double.parseDouble(PROFIT) / 100)));
                    }

                    String CURPROFIT = body.optString("CURPROFIT");
                    if (!TextUtils.isEmpty(CURPROFIT)) {
                        AccountManager.getInstance().bInfo.setCURPROFIT(
                                String.format(String.format("%.02f", Double.parseDouble(CURPROFIT) / 100)));
                    }

                    String CASH = body.optString("CASH");
                    if (!TextUtils.isEmpty(CASH)) {
                        AccountManager.getInstance().bInfo.setCASH(CASH);
                    }

                    String BALANCE = body.optString("BALANCE");
                    if (!TextUtils.isEmpty(BALANCE)) {
                        AccountManager.getInstance().bInfo.setBALANCE(BALANCE);
                    }
                    // Redraws from the values just stored. Any exception in this block is logged
                    // and swallowed, so fields written before the failure keep their new values.
                    initAccountFromLocal();
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
            }
        });
    }


    /**
     * Only "02" or "05" starts a status request and returns true; any other value, including null,
     * returns false with no request. The return value says that a request started, not that it
     * succeeded.
     */
    public static boolean isGetUserStatus(String mimerStatus01, final Activity mContext) {

        if ("02".equals(mimerStatus01) || "05".equals(mimerStatus01)) {
            getUserStatus(mContext);
            return true;
        }
        return false;

    }

    /**
     * 查询个人认证状态并保存
     */
    public static void getUserStatus(final Context mContext) {
        String custMP = AccountManager.getInstance().getUserName();
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().getCustomerId());
            obj.put("TYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // NEW_MER_INFO is sent with the customer id and TYPE "1".
        JSONObject reqObj = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, obj);
        // The progress indicator shows before the request and is dismissed in both the error and
        // the body callback.
        JpushTools.ShowContextProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(reqObj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_no, String msg) {
                JpushTools.DismissContextProgress(mContext);
            }

            @Override
            public void onResponse_Body(int request_code, String error_no, JSONObject bodyObj) throws JSONException {
                JpushTools.DismissContextProgress(mContext);
                try {
                    // The stored USER_STATUS is what takeCard later reads to decide whether a
                    // swipe may proceed.
                    AccountManager.getInstance().bInfo.setUSER_STATUS(bodyObj.optString("USER_STATUS"));
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });

    }


    private void handleCashout(String userStatus) {
        Intent intent = new Intent(mContext, NewUserCashOutActivity.class);
        // The cash-out screen receives "from" = "main" as its only extra.
        intent.putExtra("from", "main");
        mContext.startActivity(intent);
    }

    /**
     * The positive button opens CreditCardAuth1Activity with the slide animation; both buttons
     * close the dialog.
     */
    private void showCrietCardDialog() {
        new CustomDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("需要认证一张信用卡才能进行刷卡，是否进行立马认证")
                .setNegativeButton("暂不认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                .setPositiveButton("立马认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
                                mContext.startActivity(intent);
                                switchPage();
                                dialog.cancel();
                            }
                        }).create().show();
    }

    private void showMessDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.warm_noti);
        builder.setMessage(message);

        builder.setNegativeButton(getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.realname_audit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                startActivity(new Intent(mContext, RealnameBase.class));
                switchPage();
            }
        });
        // Any exception from creating or showing the dialog is caught and dropped, so in that case
        // no dialog appears and nothing else happens.
        try {
            builder.create().show();
        } catch (Exception e) {

        }
    }

    /**
     * 刷卡 加载刷卡界面
     */
    private void takeCard() {
        // An empty USER_STATUS ends the swipe silently. Any non-empty value reaches
        // goToHandleCard, because HandleCard does not inspect it.
        String user_status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        if (TextUtils.isEmpty(user_status)) {
            return;
        }
        HandleCard(user_status);
    }

    /**
     * 处理刷卡
     *
     * @param userStatus
     */
    private void HandleCard(String userStatus) {
            goToHandleCard();
    }

    /**
     * 该用户没有经过实名认证
     * 到实名认证页面
     */
    private void showRealNameDialog() {
        // The positive button opens the real-name screen through mContext and then plays the slide
        // transition.
        new CustomDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("尊敬的用户，您还没有实名认证，需要先实名认证")
                .setNegativeButton("暂不认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                .setPositiveButton("实名认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(mContext, RealnameBase.class);
                                mContext.startActivity(intent);
                                switchPage();
                                dialog.cancel();
                            }
                        }).create().show();
    }


    /**
     * 显示已绑定设备
     */
    private void chooseShowDevice() {
        // Confirming opens the device ScanningActivity with the slide animation; cancelling only
        // dismisses the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.unbind_device));
        builder.setTitle(getResources().getString(R.string.warm_noti));
        builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, com.renvora.myDevice.activity.ScanningActivity.class);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        }).create().show();
    }

    /**
     * 激活设备刷卡
     */
    private void goToHandleCard() {
        // The counter is incremented and saved before any branch, so every attempt counts even
        // when it ends at the update prompt or at the Bluetooth start. For example, count 3 is
        // stored as "4".
        count++;
        spUtils.setCOUNT(count + "");
        AppLogger.d("count------>" + count);

        // When an update is needed and the POS is online, the firmware dialog decides what happens
        // next. When it is offline, only the Bluetooth service is started for the stored serial,
        // and no money-entry screen opens from this call.
        if (isNeedUpdate()) {
            if (BluetoothManageService.isOnline()) {
                chooseMposUpdate(false);
            } else {
                BluetoothManageService.startBluetoothManageService(BaseApp.mContext,
                        AccountManager.getInstance().bInfo.getPOSSN());
            }
        } else {
            goToEnterMoney();
        }
    }

    public void startBluetoothForResult() {
        // Launches the standard system prompt that asks the user to turn Bluetooth on; the result
        // returns under ENABLE_BLUETOOTH.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                // After the user agrees, enableBuletooth must also succeed before the service
                // starts. The service starts only when a POS serial is stored.
                boolean isAllowConnectBluetooth = BluetoothManageService.enableBuletooth();
                if (!isAllowConnectBluetooth) {
                    toastLong("蓝牙权限被拒绝，无法与POS机通讯");
                    return;
                }

                String possn = AccountManager.getInstance().bInfo.getPOSSN();
                if (!TextUtils.isEmpty(possn)) {
                    BluetoothManageService.startBluetoothManageService(BaseApp.mContext,
                            possn);
                }
            } else {
                // A declined prompt gets the same message as a failed enable.
                toastLong("蓝牙权限被拒绝，无法与POS机通讯");
            }
        }
    }

    @Override
    public void toastLong(String msg) {
        // Uses the application context so the toast can show without an attached activity, raised
        // 120 pixels from the bottom.
        Toast toast = Toast.makeText(BaseApp.mContext, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.show();
    }

    /**
     * 录入信息
     */
    private void goToEnterMoney() {
        // MIMER_STATUS is reset to "0" before the money-entry screen opens.
        AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
        Intent intent = new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class);
        startActivity(intent);

        switchPage();
    }

    /**
     * 提示固件升级
     */
    private void chooseMposUpdate(final boolean isToReadCard) {
        // Returns without a dialog when no context has been set yet.
        if (mContext == null) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage("检测到可更新的" + "POS机" + "固件程序，是否前往更新？");
        builder.setTitle(getResources().getString(R.string.warm_noti));
        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MposUpdateActivity.class);
                // The update screen is told which update type to run through the UPDATE_TYPE
                // extra.
                intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update continues the original flow: the card reader when
                // isToReadCard is true, otherwise money entry.
                if (isToReadCard) {
                    intentToReadCard();
                } else {
                    goToEnterMoney();
                }
            }
        }).create().show();
    }

    //跳转到刷卡界面
    private void intentToReadCard() {
        // A serial starting with "GW" selects the K200G reader screen, and every other serial uses
        // the default reader. Both receive the current latitude and longitude.
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
            ReadCardActivityByK200G.startReadCardActivityBalance(mContext, LocationUtil.getLatitude(), LocationUtil.getLongtitude());
        } else {
            ReadCardActivity.startReadCardActivityBalance(mContext, LocationUtil.getLatitude(), LocationUtil.getLongtitude());
        }
    }


    /**
     * 是否需要固件升级
     *
     * @return
     */
    private boolean isNeedUpdate() {
        // An update is needed only when ConfigVersion holds "0" for the serial and checkPSSN also
        // accepts that serial.
        return "0".equals(ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN())
        ) && ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN());
    }

    /**
     * onCreateView inflates this layout; every view id used in initView has to be present in it.
     */
    protected int getResourceId() {
        return R.layout.fragment_home_page;
    }

    /**
     * These HomePageContract.View callbacks have empty bodies, so calling them through the
     * contract changes nothing on this screen.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void toApplyCreditCard() {

    }

    @Override
    public void toCashOut() {

    }

    @Override
    public void toMybill() {

    }

    @Override
    public void toSwipingCard() {

    }


}
