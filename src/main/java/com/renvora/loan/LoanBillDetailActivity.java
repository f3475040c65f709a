/*
 * Shows the repayment plan of one loan order and lets the user pay one instalment by swiping a
 * card. Each onStart re-queries the plan with queryBills. That query splits the plan into a paid
 * list and an unpaid list, both drawn by BillAdapter, and collects the current and overdue unpaid
 * instalments into unPayList. The submit button runs a permission check; queryLoanOrderState then
 * walks unPayList until the server reports an instalment payable and shows a confirm dialog.
 * Confirming runs swipeToPay, createLoanPayOrder and intentToReadCard, which hands the amount and
 * order id to a card-reader activity and closes this screen. unPayList, unpayBean and
 * mCurrentPeriod are the state shared along that path.
 */
package com.renvora.loan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.creditBorrow.H5CommonissueIntroductionActivity;
import com.renvora.creditBorrow.H5CreditAuthIntroductionActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.k200LD.ReadCardActivityByK200LD;
import com.renvora.loan.bean.LoanBillDetailList;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.utils.HandCardUtil;
import com.renvora.utils.HiddenAnimUtils;
import com.renvora.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoanBillDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loan order id taken from the launching intent; it stays null if the extra is absent and is
     * sent as-is in the plan query.
     */
    private String LOAN_ORDER_ID;
    private String LOAN_NOTI_STR = "";
    private ImageView iv_down1;
    private ImageView iv_down2;

    private LinearLayout rl_item1;
    private LinearLayout rl_item2;
    private ListView mlistview1;
    private ListView mlistview2;
    private TextView tv_loan_detail;
    private Button btn_submit;
    private TextView tv_repayed_period;
    private TextView tv_repayed_amount;
    private TextView tv_unrepayed_period;
    private TextView tv_unrepayed_amount;

    /**
     * Target heights for the expand/collapse animation of each list, recomputed on every header
     * click rather than stored from the plan query.
     */
    private int lv1Height;
    private int lv2Height;

    private LoanBillDetailList billDetailList;
    private Activity mContext;

    //LOCATION
    public String LONGITUDE = "";
    /**
     * Coordinates sent with every request; filled once in onCreate and refilled from the account
     * info in intentToReadCard if either is empty.
     */
    public String LATITUDE = "";
    boolean isNeedPayAfterBLeConnect = false;
    /**
     * Time in milliseconds of the last intentToReadCard call, used for its two-second guard.
     */
    long mTime;

    /**
     * Server order id returned by createLoanPayOrder, passed on to the card-reader activity.
     */
    String orderId;

    /**
     * Passed unchanged to the card-reader activity along with the amount and order id.
     */
    String rateId = "-1000";
    /**
     * Instalments that can be paid now: the current period plus overdue ones. It is rebuilt by
     * initUnpayList and shrunk by queryLoanOrderState as the server rejects entries.
     */
    private List<LoanBillDetailList.DetailsBean.DetailListBean> unPayList = new ArrayList<>();
    /**
     * Instalment being paid, taken from the head of unPayList when picked, and read again when the
     * pay order is created and the reader is started.
     */
    private LoanBillDetailList.DetailsBean.DetailListBean unpayBean = null;
    /**
     * Period id of the current instalment from the plan response, compared as a string by
     * initUnpayList and BillAdapter.
     */
    private String mCurrentPeriod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous listeners and the dialog below can reach the activity.
        mContext = this;
        setContentView(R.layout.loan_bill_detail_activity);
        if (getIntent() != null){
            LOAN_ORDER_ID = getIntent().getStringExtra("LOAN_ORDER_ID");
        }
        // initView must run before any query, because the query callbacks write into the views it
        // looks up.
        initView();
        // Location is read here, before onStart, so the first queryBills already carries
        // coordinates.
        getLocationData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the plan query in onStart rather than onCreate refreshes the lists whenever this
        // screen becomes visible again.
        queryBills();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the repayment state held for this screen.
        unPayList.clear();
        unpayBean = null;
        mCurrentPeriod = null;
    }

    private void getLocationData(){

        // Prefers the live fix from LocationUtil and falls back value by value to the coordinates
        // stored on the account, so one missing value does not discard the other.
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();
        if (TextUtils.isEmpty(LATITUDE)){
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }
        if (TextUtils.isEmpty(LONGITUDE)){
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }

    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.loan));

        //交易记录 入口
        TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);
        title_tv_amount.setVisibility(View.VISIBLE);
        title_tv_amount.setText("交易记录");
        title_tv_amount.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                Intent intent = new Intent(mContext,LoanSwipeOrderListActivity.class);
                mContext.startActivity(intent);
            }
        });

        iv_down1 = (ImageView) findViewById(R.id.iv_down1);
        iv_down2 = (ImageView) findViewById(R.id.iv_down2);
        rl_item1 = (LinearLayout) findViewById(R.id.rl_item1);
        rl_item2 = (LinearLayout) findViewById(R.id.rl_item2);
        mlistview1 = (ListView) findViewById(R.id.mlistview1);
        mlistview2 = (ListView) findViewById(R.id.mlistview2);
        tv_loan_detail = (TextView) findViewById(R.id.tv_loan_detail);

        // Both headers toggle their list open or closed; see onClick.
        rl_item1.setOnClickListener(this);
        rl_item2.setOnClickListener(this);


        tv_repayed_period = (TextView) findViewById(R.id.tv_repayed_period);
        tv_repayed_amount = (TextView) findViewById(R.id.tv_repayed_amount);
        tv_unrepayed_period = (TextView) findViewById(R.id.tv_unrepayed_period);
        tv_unrepayed_amount = (TextView) findViewById(R.id.tv_unrepayed_amount);

        tv_loan_detail.setText(LOAN_NOTI_STR);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.borrow_protocol:
                //借款协议
                Intent intent = new Intent();
                intent.setClass(LoanBillDetailActivity.this, H5CreditAuthIntroductionActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.rl_item1:
                // Height is measured at click time because the adapter is only set after
                // queryBills returns; before that getTotalHeightofListView gives 0.
                lv1Height = getTotalHeightofListView(mlistview1);
                AppLogger.e("TAG", "HEIGHT1 "+lv1Height);
                // A new HiddenAnimUtils is built on each click so it always gets the height just
                // computed.
                HiddenAnimUtils.newInstance(LoanBillDetailActivity.this, mlistview1, iv_down1, lv1Height).toggle();
                break;
            case R.id.rl_item2:
                lv2Height = getTotalHeightofListView(mlistview2);
                AppLogger.e("TAG", "HEIGHT2 "+lv2Height);

                HiddenAnimUtils.newInstance(LoanBillDetailActivity.this, mlistview2, iv_down2, lv2Height).toggle();
                break;
            case R.id.tv_question://常见问题介绍
                Intent intent2 = new Intent();
                intent2.setClass(LoanBillDetailActivity.this, H5CommonissueIntroductionActivity.class);
                startActivity(intent2);
                switchPage();
                break;
            case R.id.btn_submit:

                // An empty unPayList means the last plan query found no current or overdue
                // instalment, so there is nothing to pay yet.
                if (unPayList.size() <= 0){
                    toastShort("到还款日才能还款哦");
                    return;
                }
                // The dispatcher runs showLocationAndStorage, and through it queryLoanOrderState,
                // only once storage and location permissions are granted. Otherwise it routes to
                // the denied or never-ask handlers below. queryLoanOrderState sets unpayBean again
                // itself.
                unpayBean = unPayList.get(0);
                LoanBillDetailActivityPermissionsDispatcher.showLocationAndStorageWithPermissionCheck(this);
                break;
            default:
                break;
        }
    }

    //申请定位权限
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationAndStorage() {
        //权限通过，查询订单状态(查询是否可以还款)
        queryLoanOrderState();
    }

    /**
     * Denial and permanent denial only show the notice; the repayment flow stops there until the
     * user taps submit again.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationAndStorageDenied() {
        AppLogger.e("PERMISSION", "onCameraDenied");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocationAndStorage(PermissionRequest request) {
        AppLogger.e("PERMISSION", "showRationaleForCamera");
        PermissionUtil.showLocationAndStorageNoti(mContext);
        // The system permission prompt is requested right after the notice is shown, with no user
        // step between them.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationAndStorageNeverAskAgain() {
        AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method

        LoanBillDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //还款计划查询
    private void queryBills() {
        // QUERY_TYPE is always sent as "2". The response's DATAS object is parsed by Gson into
        // LoanBillDetailList.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jsonObject.put("LOAN_ORDER_ID", LOAN_ORDER_ID);
            jsonObject.put("QUERY_TYPE", "2");
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.LOAN_REPAY_PLAN_QUERY,
                jsonObject);
        // Both response paths dismiss this progress dialog first.
        showProgress(LoanBillDetailActivity.this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
                toastShort(errorMsg);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                try {
                    JSONObject jsonObjectData = jsonObject.optJSONObject("DATAS");
                    // Any exception while parsing or binding is caught below and only logged,
                    // leaving the views as they were.
                    billDetailList = GsonUtils.toBean(jsonObjectData.toString(), LoanBillDetailList.class);
                    // When there are no groups, both headers and both lists are hidden and nothing
                    // else on screen changes.
                    if (billDetailList == null || billDetailList.getDETAILS().size() <= 0) {
                        //无账单明细(置空显示)
                        rl_item1.setVisibility(View.GONE);
                        rl_item2.setVisibility(View.GONE);
                        mlistview1.setVisibility(View.GONE);
                        mlistview2.setVisibility(View.GONE);
                        return;
                    }
                    //放款金额大于0
                    Double loanAmount = Double.parseDouble(billDetailList.getLOAN_AMOUNT());
                    if (loanAmount > 0) {
                        //发起交易日期
                        if (!TextUtils.isEmpty(billDetailList.getLOAN_TIME())) {
                            tv_loan_detail.setText(DateUtil.dateToString2(DateUtil.stringToDate3(billDetailList.getLOAN_TIME()))
                                    + "贷款" + String.format("%.02f", loanAmount / 100) + "元");
                        }
                    }

                    // Each group is one of two kinds. repayed "0" fills the unpaid summary and the
                    // second list; anything else fills the paid summary and the first list. If two
                    // groups share a kind, the later one overwrites the earlier.
                    for (int i = 0; i < billDetailList.getDETAILS().size(); i++) {
                        LoanBillDetailList.DetailsBean detailsBean = billDetailList.getDETAILS().get(i);
                        List<LoanBillDetailList.DetailsBean.DetailListBean> detailLists = detailsBean.getList();
                        Double amount = Double.parseDouble(detailsBean.getAmount());
                        String real_amount = "0.00";
                        // A zero or negative amount keeps the text "0.00".
                        if (amount > 0) {
                            real_amount = String.format("%.02f", amount / 100);
                        }

                        if (detailsBean.getRepayed().equals("0")) {//未还款
                            tv_unrepayed_period.setText("剩余" + detailsBean.getCount() + "期");
                            tv_unrepayed_amount.setText(real_amount + "元");
                            if (detailLists.size() > 0) {
                                mlistview2.setVisibility(View.VISIBLE);
                                // mCurrentPeriod ends up holding the value from the last group
                                // with entries. initUnpayList reads it at once, while BillAdapter
                                // reads it whenever a row is drawn.
                                mCurrentPeriod = detailsBean.getCurrentPeriod();//当前期
                                BillAdapter adapter = new BillAdapter(detailLists, detailsBean.getRepayed());
                                mlistview2.setAdapter(adapter);
                                // Only the unpaid group feeds unPayList.
                                initUnpayList(detailLists);//放入当前期及过期的待还款列表
                            } else {
                                mlistview2.setVisibility(View.GONE);
                            }

                        } else {//已还款
                            tv_repayed_period.setText("已还" + detailsBean.getCount() + "期");
                            tv_repayed_amount.setText(real_amount + "元");
                            if (detailLists.size() > 0) {
                                mlistview1.setVisibility(View.VISIBLE);
                                mCurrentPeriod = detailsBean.getCurrentPeriod();//当前期
                                BillAdapter adapter = new BillAdapter(detailLists, detailsBean.getRepayed());
                                mlistview1.setAdapter(adapter);

                            } else {
                                mlistview1.setVisibility(View.GONE);
                            }

                        }
                    }


                    // With a single group, the other header and list are hidden, so only the kind
                    // present is shown.
                    if (billDetailList.getDETAILS().size() == 1) {//只有一组(全部未还或全部已还)
                        if (billDetailList.getDETAILS().get(0).getRepayed().equals("0")) {  //未还款
                            rl_item1.setVisibility(View.GONE);
                            mlistview1.setVisibility(View.GONE);
                            rl_item2.setVisibility(View.VISIBLE);
                            mlistview2.setVisibility(View.VISIBLE);

                        } else {//已还款
                            rl_item1.setVisibility(View.VISIBLE);
                            mlistview1.setVisibility(View.VISIBLE);
                            rl_item2.setVisibility(View.GONE);
                            mlistview2.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    // 将当前期和过期的期数放入待还款列表
    private void initUnpayList(List<LoanBillDetailList.DetailsBean.DetailListBean> detailLists) {
        // Clearing first stops entries from an earlier onStart from piling up. Entries keep plan
        // order, and one is taken when its period equals mCurrentPeriod or its overdue flag is
        // "1". Example: with current period "3", period 1 overdue and period 2 not overdue, the
        // result is periods 1 and 3.
        unPayList.clear();
        for (int i = 0;i< detailLists.size(); i++){
            LoanBillDetailList.DetailsBean.DetailListBean detailListBean = detailLists.get(i);
            if (detailListBean.getPeriod().equals(mCurrentPeriod)){
                //当前期可还款
                unPayList.add(detailListBean);

            }else if (detailListBean.getOverdue_flag().equals("1")){
                //过期可还款
                unPayList.add(detailListBean);
            }
        }
    }


    /**
     * With Bluetooth on, HandCardUtil checks card status and createLoanPayOrder runs with
     * unpayBean only from its success callback. With Bluetooth off, startBluetoothForResult is
     * called instead and no order is created.
     */
    public void swipeToPay()
    {

        if(BluetoothManageService.enableBuletooth()){
            //检测 卡片是否在位
            HandCardUtil.getInstance(mContext).takeCardStauts(new HandCardUtil.HandCardStatusListener() {
                @Override
                public void handCardOk()
                {
                    createLoanPayOrder(unpayBean);
                }
            });
            return;
        }else {
            startBluetoothForResult();
            return;
        }
    }
    //查询当月是否可以还款
    private void queryLoanOrderState(){
        //依次查询待还款列表中的期数，找到可还款的一期
        if (unPayList == null || unPayList.size() == 0){
            // Reached both from a fresh submit and after every rejected entry, so it ends the walk
            // once no instalment is left.
            toastShort("到还款日才能还款哦");
            return;
        }
        // Each call checks the head of the list. A rejected head is removed and the method calls
        // itself from the response, so candidates are tried one request at a time in plan order.
        unpayBean = unPayList.get(0);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jsonObject.put("AMOUNT", unpayBean.getAmountTotal());
            jsonObject.put("PLAN_ID", unpayBean.getPlanId());
            jsonObject.put("LOAN_ORDER_ID", unpayBean.getLoanOrderId());
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject json = WebJsonHelper.webJson(CommandBean.LOAN_QUERY_ORDER_STATE,
                jsonObject);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
                toastShort(errorMsg);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                JSONObject objData = jsonObject.optJSONObject("DATAS");
                // Any STATUS other than "1", including a missing one, counts as not payable.
                String status = objData.optString("STATUS");
                // 1 是可还款
                if (TextUtils.isEmpty(status) || !"1".equals(status)){
                    //从列表中移除不可还款的订单
                    unPayList.remove(unpayBean);
                    //重新查询当期是否可还款
                    queryLoanOrderState();
                }else {
                    // The dialog shows the formatted total, and its confirm button starts
                    // swipeToPay.
                    initPayLoanDialog(mContext,AmountUtil.getAmount(unpayBean.getAmountTotal()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            swipeToPay();//选择是否还款，点击确定，进入就刷卡
                        }
                    });
                }


            }
        });

    }
    //创建支付订单
    private void createLoanPayOrder(LoanBillDetailList.DetailsBean.DetailListBean detailListBean)
    {
        // unpayBean is null before any submit and after onDestroy.
        if (detailListBean == null){
            toastShort("到还款日才能还款哦");
            return;
        }


        // Unlike the state query, this request sends no LOAN_ORDER_ID.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jsonObject.put("AMOUNT", detailListBean.getAmountTotal());
            jsonObject.put("PLAN_ID", detailListBean.getPlanId());
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(LoanBillDetailActivity.this);
        JSONObject json = WebJsonHelper.webJson(CommandBean.LOAN_SWAPY_ORDER,
                jsonObject);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
                toastShort(errorMsg);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject jsonObject)
                    throws JSONException
            {
                dismissProgress();
                // getString throws when ORDER_ID is missing, so the empty check below covers only
                // an id that is present but empty.
                orderId = jsonObject.getString("ORDER_ID");
                // 订单状态 判定标准
                if (TextUtils.isEmpty(orderId))
                {
                    toastShort("创建订单失败");
                    return;
                }
                // The order id is also kept on the shared account object, since this activity
                // finishes once the reader starts.
                AccountManager.getInstance().bInfo.setLoanPayOrderId(orderId);
                intentToReadCard(unpayBean.getAmountTotal());

            }});
    }
    private void intentToReadCard(String amount)
    {
        // A call within 2000 ms of the previous one is refused and also restarts the window, so
        // repeated taps keep being refused until there is a two-second pause.
        if (System.currentTimeMillis() - mTime < 2000)
        {
            toastShort("操作过于频繁");
            mTime = System.currentTimeMillis();
            return;
        }
        mTime = System.currentTimeMillis();
        // Does nothing if a ReadCardActivity is already open, so a second reader screen is not
        // stacked.
        if (BaseActivity.hasActivity("ReadCardActivity"))
        {
            return;
        }

        if(TextUtils.isEmpty(LATITUDE)||TextUtils.isEmpty(LONGITUDE)){
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();

        }
        // Closes the confirm dialog before leaving this screen.
        dimissPayLoanDialog();
        // The POS serial prefix picks the reader screen: "GW" uses the K200G reader, "LD" the
        // K200LD reader, and any other prefix the default ReadCardActivity. All three get the same
        // arguments.
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW"))
            ReadCardActivityByK200G.startReadCardActivityConsume(this,
                    BusinessDealBean.MICROMER_OWN, amount, orderId,rateId,LATITUDE,LONGITUDE);

        else if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD"))
            ReadCardActivityByK200LD.startReadCardActivityConsume(this,
                    BusinessDealBean.MICROMER_OWN, amount, orderId,rateId,LATITUDE,LONGITUDE);

        else
            ReadCardActivity.startReadCardActivityConsume(this,
                    BusinessDealBean.MICROMER_OWN, amount, orderId,rateId,LATITUDE,LONGITUDE);

        // This screen closes once the reader has been started.
        finish();
    }

    /**
     * Binds the rows of one plan group, where repayed picks paid or unpaid styling. Amounts are in
     * cents, as in queryBills.
     */
    class BillAdapter extends BaseAdapter{
        private List<LoanBillDetailList.DetailsBean.DetailListBean> mLists;
        private String repayed;

        BillAdapter(List<LoanBillDetailList.DetailsBean.DetailListBean> lists,String isRepayed){
            mLists = lists;
            repayed = isRepayed;
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int i) {
            return mLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so the view lookups run once
            // per inflated row.
            if(null != view) {
                holder = (ViewHolder) view.getTag();
            }else{
                view = View.inflate(LoanBillDetailActivity.this,R.layout.local_bil_details_item,null);
                holder = new ViewHolder();
                holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                holder.tv_period = (TextView) view.findViewById(R.id.tv_period);
                holder.tv_out_time = (TextView) view.findViewById(R.id.tv_out_time);
                view.setTag(holder);
            }

            LoanBillDetailList.DetailsBean.DetailListBean detailListBean = mLists.get(i);

            Double amount = Double.parseDouble(detailListBean.getAmountTotal());
            String real_amount ="0.00元";
            if (amount>0){
                real_amount = String.format("%.02f", (amount / 100)) + "元";
            }
            // Hyphens in the due date become slashes, and the period number is appended in
            // brackets.
            holder.tv_period.setText(detailListBean.getRepayTime().replaceAll("-","/")+" (第"+detailListBean.getPeriod()+"期)");
            // For paid rows, an overdue flag of "1" shows the out-time tag with a black frame;
            // otherwise the tag is hidden.
            if (repayed.equals("1")){ //已还款
                if (detailListBean.getOverdue_flag().equals("1")){
                    holder.tv_out_time.setVisibility(View.VISIBLE);
                    holder.tv_out_time.setTextColor(getResources().getColor(R.color.font_black));
                    holder.tv_out_time.setBackground(getResources().getDrawable(R.drawable.black_frame_bg));
                    holder.tv_amount.setText("本期已还  " + real_amount);
                }else {
                    holder.tv_out_time.setVisibility(View.GONE);
                    holder.tv_amount.setText("已还  " + real_amount);
                }
            }else {
                //未还款列表
                //区分当前期、过期和其余期
                if (detailListBean.getPeriod().equals(mCurrentPeriod)){
                    holder.tv_amount.setTextColor(getResources().getColor(R.color.font_yellow));
                    holder.tv_period.setTextColor(getResources().getColor(R.color.font_yellow));
                    holder.tv_amount.setText("本期应还  " + real_amount);
                    holder.tv_out_time.setVisibility(View.GONE);

                }else {
                    if (detailListBean.getOverdue_flag().equals("1")) {
                        holder.tv_amount.setTextColor(getResources().getColor(R.color.font_red));
                        holder.tv_period.setTextColor(getResources().getColor(R.color.font_red));
                        holder.tv_out_time.setVisibility(View.VISIBLE);
                        holder.tv_amount.setText("本期应还  " + real_amount);
                    } else {
                        holder.tv_amount.setTextColor(getResources().getColor(R.color.font_black));
                        holder.tv_period.setTextColor(getResources().getColor(R.color.font_black));
                        holder.tv_amount.setText(real_amount);
                        holder.tv_out_time.setVisibility(View.GONE);
                    }
                }

            }

            return view;
        }
    }


    /**
     * Returns the smaller of two figures: half the screen height in density-independent pixels,
     * and 50 per row plus 10. Example: a 1920-pixel-high screen at density 3 gives 640, halved to
     * 320. Four rows give 210, so 210 is returned; seven rows give 360, so 320 is returned. A list
     * with no adapter returns 0.
     */
    public int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // 获取屏幕（）单位：像素
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;
        int densityDPI = outMetrics.densityDpi;
        int listViewMaxHeight = ((int) (heightPixels / density)) * 1 / 2;

        int listViewItemsHeight = mAdapter.getCount() * 50 + 10;

        // 判断当前item 是否超过半屏幕 ，true:就半屏幕，false：当前item高度
        if (listViewItemsHeight < listViewMaxHeight) {
            listViewMaxHeight = listViewItemsHeight;
        }
        return listViewMaxHeight;
    }

    //pop
    public Dialog payLoanDialog = null;

    /**
     * Does nothing if the dialog was never built or is already closed.
     */
    public void dimissPayLoanDialog() {
        if (payLoanDialog != null && payLoanDialog.isShowing()) {
            payLoanDialog.dismiss();
        }
    }


    /**
     * The dialog is built on the first call and kept. Later calls only show it again, so the
     * amount and listener they pass are not applied to the existing layout.
     */
    public void initPayLoanDialog(Activity activity, String amount, View.OnClickListener listener) {

        if (payLoanDialog == null) {

            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.pay_loan_pop_layout, null);

            TextView tvAmount = (TextView) layout.findViewById(R.id.tv_amount);
            tvAmount.setText(amount);

            Button btnSure = (Button) layout.findViewById(R.id.btn_sure);
            btnSure.setOnClickListener(listener);
            ImageView imageCancel = (ImageView) layout.findViewById(R.id.image_cancel);
            imageCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payLoanDialog.dismiss();
                }
            });
            payLoanDialog = new Dialog(activity, R.style.invitation_dialog);
            payLoanDialog.setCancelable(true);
            payLoanDialog.setCanceledOnTouchOutside(true);
            // The dialog can be closed by the back key, by touching outside it, or by the close
            // icon.
            payLoanDialog.setContentView(layout, new LinearLayout.LayoutParams(width, height));


        }
        // Showing is skipped while the activity is finishing.
        if (!activity.isFinishing()) {
            payLoanDialog.show();
        }

    }
    /**
     * Holds the three row views, looked up once per inflated row.
     */
    public static class ViewHolder{
        TextView tv_amount;
        TextView tv_period;
        TextView tv_out_time;
    }
}
