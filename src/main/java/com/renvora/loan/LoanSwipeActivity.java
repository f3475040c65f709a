/*
 * Shows one loan's repayment plan and starts a card-swipe repayment for a chosen installment.
 * onCreate reads the loan order id, resolves coordinates and refreshes the stored user profile.
 * onStart reloads the plan on every return to the screen, filling the header, the progress ring
 * and the list. A row's repay button stores its installment in unpayBean and passes a permission
 * check. The order-state query then opens an amount dialog, whose button checks the Bluetooth
 * reader, creates a pay order and hands orderId to the reader screen chosen by the POS serial
 * prefix, then finishes.
 */
package com.renvora.loan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.k200LD.ReadCardActivityByK200LD;
import com.renvora.loan.bean.LoanBillDetailList;
import com.renvora.loan.view.LoanSwipeDialog;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AmountUtil;
import com.renvora.utils.HandCardUtil;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.MyCirleProgressbar;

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

/** 还款
 */
@RuntimePermissions
public class LoanSwipeActivity extends BaseActivity {

    @BindView(R.id.btn_protocal)
    Button btn_protocal;
    @BindView(R.id.mlistview1)
    ListView mlistview1;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_avaliable)
    TextView tv_avaliable;
    @BindView(R.id.progressbar)
    MyCirleProgressbar progressbar;

    @BindView(R.id.tv_period_count)
    TextView tv_period_count;


    /**
     * Holds this activity so that anonymous listeners and dialog builders can use it as their
     * Context.
     */
    private Activity mContext;


    /**
     * Loan amount formatted with two decimals by queryBills; it is also sent as the amount
     * parameter of the agreement page.
     */
    private String amountStr;//可用额度
    /**
     * Sum of unpaid and repaid period counts as text, set by queryBills and used for the agreement
     * deadline and the month label.
     */
    private String totalPeriod;

    /**
     * Time of the last read-card launch or rejected attempt. It starts at 0, so the first call is
     * never throttled.
     */
    long mTime;
    /**
     * Last parsed plan response, replaced on each successful queryBills.
     */
    private LoanBillDetailList billDetailList;
    private String userName;
    private String userIdNo;
    private String LOAN_NOTI_STR = "";

    /**
     * Filled by getLocationData and, if still empty, refilled from the account in intentToReadCard
     * before launching a reader.
     */
    public String LONGITUDE = "";
    public String LATITUDE = "";
    /**
     * Loan order id from the launching intent; it stays null when no intent extra is given and is
     * sent as-is in queryBills.
     */
    private String LOAN_ORDER_ID;
    /**
     * Passed unchanged to every read-card launch.
     */
    String rateId = "-1000";
    /**
     * Installment the user last tapped to repay. queryLoanOrderState, createLoanPayOrder and
     * intentToReadCard all read it, so it must be set before the permission check runs.
     */
    private LoanBillDetailList.DetailsBean.DetailListBean unpayBean = null;
    /**
     * Period id of the last DETAILS group processed by queryBills; the adapter compares each
     * unpaid row against it to enable the repay button.
     */
    private String mCurrentPeriod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loan_swipe_activity);
        ButterKnife.bind(this);
        // The extra is read only when an intent exists; otherwise LOAN_ORDER_ID keeps its null
        // default.
        if(getIntent()!=null){
            LOAN_ORDER_ID = getIntent().getStringExtra("LOAN_ORDER_ID");
        }
        initView();

        // Coordinates are resolved before the first queryBills in onStart, because that request
        // sends them.
        getLocationData();
        getUserInfos();//获取用户信息
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running here rather than in onCreate reloads the plan every time the screen becomes
        // visible again, for example after the repayment records page.
        queryBills();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes coordinates from LocationUtil and falls back, one axis at a time, to the values stored
     * on the account when either comes back empty.
     */
    private void getLocationData() {
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();

        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }

        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
    }

    /**
     * Sets the title and turns the title's amount label into a "还款记录" link that opens the
     * repayment order list.
     */
    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.loan));
        TextView titleAmount = findViewById(R.id.title_tv_amount);
        titleAmount.setVisibility(View.VISIBLE);
        titleAmount.setText("还款记录");
        titleAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, LoanSwipeOrderListActivity.class);
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Opens the loan agreement page only when both the name and ID number are known. They are read
     * from the shared account at click time, so a finished getUserInfos response is picked up.
     */
    @OnClick({R.id.btn_protocal})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_protocal:
                userName = AccountManager.getInstance().bInfo.getUSERNAME();
                userIdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
                if (!TextUtils.isEmpty(userIdNo) && !TextUtils.isEmpty(userName)) {
                    Intent mIntent = new Intent(this, H5Activity.class);
                    mIntent.putExtra("title", "详情");
                    // The agreement is a bundled asset page that takes its fields as query
                    // parameters; amount and deadline come from fields set by the last successful
                    // queryBills.
                    mIntent.putExtra("url", "file:///android_asset/web/loanAgreement.html?" + "name=" + userName + "&idcard=" + userIdNo + "&amount=" + amountStr + "&deadline=" + totalPeriod);
                    mIntent.putExtra("isShare", "0");
                    startActivity(mIntent);
                } else {
                    toastShort("未获取身份信息");
                }
                break;
            default:
                return;
        }
    }

    /**
     * Runs only after storage and both location permissions are granted, and then moves the repay
     * flow on to the order-state check.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationAndStorage(){
        queryLoanOrderState();
    }

    @OnPermissionDenied({ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION })
    void onLocationAndStorageDenied(){
        AppLogger.e("PERMISSION", "onCameraDenied");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }

    @OnShowRationale({  Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION })
    void showRationaleForLocationAndStorage(PermissionRequest request){
        AppLogger.e("PERMISSION", "showRationaleForCamera");
        PermissionUtil.showLocationAndStorageNoti(mContext);
        request.proceed();
    }

    @OnNeverAskAgain({ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION })
    void onLocationAndStorageNeverAskAgain(){
        AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }

    /**
     * Results must be forwarded to the generated dispatcher, or the permission-annotated methods
     * above would never be called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        LoanSwipeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * 请求销账明细
     */
    private void queryBills() {
        // Builds the plan query for this user and loan order with QUERY_TYPE "2" and the current
        // coordinates. A JSON error is only logged, so the request is still sent with the keys
        // added so far.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            requestJson.put("LOAN_ORDER_ID", LOAN_ORDER_ID);
            requestJson.put("QUERY_TYPE", "2");

            requestJson.put("LONGITUDE", LONGITUDE);
            requestJson.put("LATITUDE", LATITUDE);

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject mBillDetail = WebJsonHelper.webJson(CommandBean.LOAN_REPAY_PLAN_QUERY, requestJson);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(mBillDetail, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int action_flag, String rspcode, JSONObject responseJson) throws JSONException {
                dismissProgress();
                try {
                    // Any parse or format failure in this block, such as a non-numeric amount or
                    // count, ends in the generic failure toast and leaves the previous list in
                    // place.
                    JSONObject datas = responseJson.optJSONObject("DATAS");
                    billDetailList = GsonUtils.toBean(datas.toString(), LoanBillDetailList.class);
                    // An empty DETAILS list changes nothing on screen.
                    if (billDetailList != null && billDetailList.getDETAILS().size() > 0) {

                        // The header is filled only for a positive amount with a loan time. The
                        // amount is divided by 100 and shown with two decimals, so "150000" shows
                        // as 1500.00.
                        Double loanAmount = Double.parseDouble(billDetailList.getLOAN_AMOUNT());
                        if (loanAmount > 0 && !TextUtils.isEmpty(billDetailList.getLOAN_TIME())) {
                            tv_time.setText(DateUtil.dateToString2(DateUtil.stringToDate3(billDetailList.getLOAN_TIME())));
                            amountStr = String.format("%.02f", (loanAmount / 100));
                            tv_avaliable.setText(amountStr);
                        }

                        List<LoanBillDetailList.DetailsBean.DetailListBean> mLists = new ArrayList<>();
                        // Counts default to "0". Each group overwrites the count for its repaid
                        // state, so with several groups the last unpaid group and the last paid
                        // group decide the totals.
                        String unpayTime = "0", repaiedTime = "0";
                        for (int i = 0; i < billDetailList.getDETAILS().size(); i++) {
                            LoanBillDetailList.DetailsBean detailsBean = billDetailList.getDETAILS().get(i);


                            List<LoanBillDetailList.DetailsBean.DetailListBean> detailListBeanList =
                                    detailsBean.getList();
                            String needRepay = detailsBean.getRepayed();
                            // Reassigned on every group, so mCurrentPeriod ends up with the last
                            // group's value.
                            mCurrentPeriod =  detailsBean.getCurrentPeriod();

                            if (needRepay.equals("0")) {//未还款
                                unpayTime = detailsBean.getCount();
                            } else {//已还款//还款成功
                                repaiedTime = detailsBean.getCount();
                            }

                            //标记是当前期数还是已还款
                            for (int j = 0; j < detailListBeanList.size(); j++) {
                                LoanBillDetailList.DetailsBean.DetailListBean detailListBean = detailListBeanList.get(j);
                                // The group's repaid flag is copied onto each of its rows, because
                                // the adapter and the click handler read the flag from the row.
                                detailListBean.setRepayed(needRepay);
                            }

                            // Rows from all groups are flattened into one list in response order.
                            mLists.addAll(detailsBean.getList());
                        }
                        Double unpay = Double.parseDouble(unpayTime);
                        Double repaied = Double.parseDouble(repaiedTime);
                        Double total = unpay + repaied;

                        // Shows repaid over total periods: with 3 repaid and 9 unpaid the text is
                        // "(3/12)" and totalPeriod is "12".
                        progressbar.setNotiText("("+Integer.parseInt(repaiedTime)+"/"+(Integer.parseInt(unpayTime)+Integer.parseInt(repaiedTime))+")");
                        totalPeriod = (Integer.parseInt(unpayTime)+Integer.parseInt(repaiedTime))+"";
                        tv_period_count.setText(totalPeriod+"个月");

                        // The percentage is rounded down: 3 of 12 gives floor(300 / 12) = 25. The
                        // cap keeps it within 100; when the total is 0 the division gives NaN and
                        // the int cast turns it into 0.
                        int per = (int) Math.floor((repaied * 100 / total));
                        per = per > 100 ? 100 : per;
                        progressbar.setProgress(per);

                        // A new adapter is set on each load, so the rows and click handlers always
                        // reflect the latest response.
                        BillAdapter adapter = new BillAdapter(mLists);
                        mlistview1.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                    toastShort("获取还款明细失败");
                }
            }
        });

    }


    /**
     * Renders one installment per row from the flattened list, reusing recycled row views through
     * the ViewHolder tag.
     */
    class BillAdapter extends BaseAdapter {

        private List<LoanBillDetailList.DetailsBean.DetailListBean> mLists;

        BillAdapter(List<LoanBillDetailList.DetailsBean.DetailListBean> mlists) {
            this.mLists = mlists;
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
            // The position doubles as the id, because rows carry no stable id of their own.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {

                view = View.inflate(LoanSwipeActivity.this, R.layout.local_swipe_item, null);
                holder = new ViewHolder();

                holder.tv_period = (TextView) view.findViewById(R.id.tv_period);
                holder.tv_out_time = (TextView) view.findViewById(R.id.tv_out_time);
                holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                holder.tv_amount_add = (TextView) view.findViewById(R.id.tv_amount_add);
                holder.tv_out = (TextView) view.findViewById(R.id.tv_out);
                holder.btn_submit = (Button) view.findViewById(R.id.btn_submit);
                view.setTag(holder);
            }

            final LoanBillDetailList.DetailsBean.DetailListBean detailListBean = mLists.get(i);

            // Amounts are divided by 100 and shown with two decimals; a zero or negative value
            // shows "0.00".
            Double amount = Double.parseDouble(detailListBean.getAmount());//每期还款金额
            String amountStr = amount > 0 ? String.format("%.02f", (amount / 100)) : "0.00";
            holder.tv_amount.setText(amountStr);

            Double amount2 = Double.parseDouble(detailListBean.getAmountTotal());//每期还款本息总额
            // The extra amount is the total minus the base, so a base of 100000 and a total of
            // 105000 show "+50.00". When the total is not positive, "0.00" is shown even if the
            // base is set.
            String total = amount2 > 0 ? String.format("%.02f", ((amount2 - amount) / 100)) : "0.00";
            holder.tv_amount_add.setText("+" + total);

            String needRepay = detailListBean.getRepayed();

            holder.tv_period.setText("第" + detailListBean.getPeriod() + "期");
            holder.tv_out_time.setText(detailListBean.getRepayTime());

            // Paid rows always have the button disabled. An overdue paid row keeps a gray overdue
            // tag and the extra amount, and a paid row that is not overdue hides both.
            if (needRepay.equals("1")) {//1表示已经还款
                holder.btn_submit.setText("已还款");
                holder.btn_submit.setEnabled(false);
                if (detailListBean.getOverdue_flag().equals("1")) {//逾期
                    holder.tv_out.setVisibility(View.VISIBLE);
                    holder.tv_out.setTextColor(getResources().getColor(R.color.font_gray));
                    holder.tv_out.setBackgroundResource(R.drawable.gray_frame_bg);
                    holder.tv_amount_add.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_out.setVisibility(View.GONE);
                    holder.tv_amount_add.setVisibility(View.GONE);
                }
            } else {//未还款
                // An unpaid row in the current period is repayable without the tag. Another unpaid
                // row is repayable only when overdue, shown with a red tag and the extra amount.
                // Any other unpaid row shows a disabled "待还款" button.
                if (detailListBean.getPeriod().equals(mCurrentPeriod)) {
                    holder.btn_submit.setText("还款");
                    holder.btn_submit.setEnabled(true);
                    holder.tv_amount_add.setVisibility(View.GONE);
                    holder.tv_out.setVisibility(View.GONE);
                } else {
                    if (detailListBean.getOverdue_flag().equals("1")) {//逾期
                        holder.btn_submit.setText("还款");
                        holder.btn_submit.setEnabled(true);
                        holder.tv_out.setVisibility(View.VISIBLE);
                        holder.tv_out.setTextColor(getResources().getColor(R.color.font_red1));
                        holder.tv_out.setBackgroundResource(R.drawable.red_frame_bg1);
                        holder.tv_amount_add.setVisibility(View.VISIBLE);
                    } else {
                        holder.btn_submit.setText("待还款");
                        holder.btn_submit.setEnabled(false);
                        holder.tv_amount_add.setVisibility(View.GONE);
                        holder.tv_out.setVisibility(View.GONE);
                    }
                }
            }

            // A new listener is set on every bind because the view may be recycled. The row is
            // read again from the list, and only an unpaid row ("0") starts the flow by setting
            // unpayBean and requesting permissions.
            holder.btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoanBillDetailList.DetailsBean.DetailListBean detailListBean = mLists.get(i);
                    if (detailListBean.getRepayed().equals("0"))//0未还款
                    {
                        unpayBean = detailListBean;
                        LoanSwipeActivityPermissionsDispatcher.showLocationAndStorageWithPermissionCheck(LoanSwipeActivity.this);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's child views in the view tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView tv_period;
        TextView tv_out_time;
        TextView tv_amount;
        TextView tv_amount_add;
        TextView tv_out;
        Button btn_submit;
    }

    /**
     * Each guard returns without creating an order: the Bluetooth enable request or the reader
     * service start runs instead, and the dialog button has to be pressed again once the reader is
     * ready.
     */
    public void swipeToPay() {
        if (!BluetoothManageService.enableBuletooth()) {
            startBluetoothForResult();
            return;
        }

        if (!BluetoothManageService.isOnline()) {
            startBluetoothWacthService();
            return;
        }

        // Only after HandCardUtil reports ready is a pay order created for the installment chosen
        // in the list.
        HandCardUtil.getInstance(mContext).takeCardStauts(new HandCardUtil.HandCardStatusListener() {
            @Override
            public void handCardOk() {
                createLoanPayOrder(unpayBean);
            }
        });
    }

    /**
     * With a POS serial stored on the account, the Bluetooth service starts for that device.
     * Without one, a dialog offers to open the bind-device screen or to cancel.
     */
    private void startBluetoothWacthService() {
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
            BluetoothManageService.startBluetoothManageService(LoanSwipeActivity.this, AccountManager.getInstance().bInfo.getPOSSN());
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.unbind_device));
            builder.setTitle(mContext.getResources().getString(R.string.warm_noti));
            builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(mContext, BindDeviceActivity.class);
                    mContext.startActivity(mIntent);
                    switchPage();
                }
            });

            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }


    /**
     * 刷卡前先校验订单
     * */
    private void queryLoanOrderState() {

        // The check sends the chosen installment's total amount, plan id and loan order id. It
        // runs only from the permission callback, after a row click has set unpayBean.
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            requestJson.put("AMOUNT", unpayBean.getAmountTotal());
            requestJson.put("PLAN_ID",unpayBean.getPlanId());
            requestJson.put("LOAN_ORDER_ID", unpayBean.getLoanOrderId());
            requestJson.put("LONGITUDE", LONGITUDE);
            requestJson.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject checkJson = WebJsonHelper.webJson(CommandBean.LOAN_QUERY_ORDER_STATE, requestJson);
        VolleyHelper.getInstance().addSSLTask(checkJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int action_flag, String rspcode, JSONObject responseJson) throws JSONException {
                dismissProgress();
                JSONObject jsonObject = responseJson.optJSONObject("DATAS");
                String status = jsonObject.optString("STATUS");
                // Only STATUS "1" opens the amount dialog; any other or missing status is read as
                // "not yet due" and shows that toast.
                if(!TextUtils.isEmpty(status) && "1".equals(status)){
                    // The dialog shows the total formatted by AmountUtil, while the order and the
                    // reader receive the raw total string.
                    initPayLoanDialog(mContext, AmountUtil.getAmount(unpayBean.getAmountTotal()));
                }else {
                    toastShort("到还款日才能还款哦");
                }
            }
        });
    }

    /**
     * 还款请求后台
     * @param loanBean
     */
    private void createLoanPayOrder(LoanBillDetailList.DetailsBean.DetailListBean loanBean) {

        // A null bean means no installment was chosen, and it gets the same not-yet-due message as
        // the state check.
        if(loanBean==null){
            toastShort("到还款日才能还款哦");
            return;
        }

        JSONObject requestJson = new JSONObject();

        try {
            // Unlike the state check, this request carries no LOAN_ORDER_ID; the plan id and
            // amount identify the installment.
            requestJson.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            requestJson.put("AMOUNT", loanBean.getAmountTotal());
            requestJson.put("PLAN_ID",loanBean.getPlanId());
            requestJson.put("LONGITUDE", LONGITUDE);
            requestJson.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject checkJson = WebJsonHelper.webJson(CommandBean.LOAN_SWAPY_ORDER, requestJson);
        VolleyHelper.getInstance().addSSLTask(checkJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int action_flag, String rspcode, JSONObject responseJson) throws JSONException {
                dismissProgress();
                // getString throws when ORDER_ID is absent, so the exception leaves the callback
                // and no toast is shown. An empty id gets the failure toast.
                orderId = responseJson.getString("ORDER_ID");
                if (TextUtils.isEmpty(orderId)) {
                    toastShort("创建订单失败");
                } else {
                    // The id is stored both on the shared account and in orderId, which
                    // intentToReadCard passes to the reader.
                    AccountManager.getInstance().bInfo.setLoanPayOrderId(orderId);
                    //跳转刷卡
                    intentToReadCard(unpayBean.getAmountTotal());
                }
            }
        });
    }

    /**
     * 获取用户信息
     * */
    private void getUserInfos() {

        // Requests the merchant profile with TYPE "2" and writes each returned field into the
        // shared account info, which onClickView later reads for the agreement.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            requestJson.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject userInfoReq = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, requestJson);
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(userInfoReq, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int action_flag, String rspcode, JSONObject responseJson) throws JSONException {
                dismissProgress();
                try {
                    AccountManager.getInstance().bInfo.setUSERID(responseJson.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(responseJson.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(responseJson.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(responseJson.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(responseJson.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(responseJson.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(responseJson.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(responseJson.optString("BANKCODE"));
                    // Keeps the local copy in step with the account; onClickView reads both name
                    // and ID number again anyway.
                    userIdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Order id from the last successful createLoanPayOrder, passed to the read-card screen.
     */
    String orderId;

    private void intentToReadCard(String amount) {
        long mmm = System.currentTimeMillis() - mTime;
        // Calls within 2000 ms of the last launch or rejected attempt are refused, and a
        // rejection restarts the window.
        if (mmm < 2000) {
            toastShort("操作过于频繁");
            mTime = System.currentTimeMillis();
            return;
        }
        mTime = System.currentTimeMillis();

        // Stops here when BaseActivity's hasActivity check for "ReadCardActivity" is true; mTime
        // has already been updated at this point.
        if (hasActivity("ReadCardActivity")) {//防重复提交
            return;
        }

        // Both coordinates are replaced together from the account when either one is empty.
        if (TextUtils.isEmpty(LATITUDE) || TextUtils.isEmpty(LONGITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
        // The amount dialog is closed before launching, because finish() below ends this activity.
        dimissPayLoanDialog();
        // The POS serial prefix picks the reader screen: "GW" opens the K200G reader, "LD" opens
        // the K200LD reader, and any other value opens the generic reader.
        if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
            ReadCardActivityByK200G.startReadCardActivityConsume(LoanSwipeActivity.this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, LATITUDE, LONGITUDE);
        } else if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD")) {
            ReadCardActivityByK200LD.startReadCardActivityConsume(LoanSwipeActivity.this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, LATITUDE, LONGITUDE);
        } else {
            ReadCardActivity.startReadCardActivityConsume(LoanSwipeActivity.this, BusinessDealBean.MICROMER_OWN, amount, orderId, rateId, LATITUDE, LONGITUDE);
        }
        // This activity is closed once the reader is launched, so coming back to the plan creates
        // a new instance that reloads it in onStart.
        finish();
    }

    /**
     * Single cached amount dialog, reused by initPayLoanDialog and closed by dimissPayLoanDialog.
     */
    public Dialog payLoanDialog = null;
    /**
     * Amount text the cached dialog was built with, compared on each call to decide whether to
     * rebuild it.
     */
    private String payLoanDialogAmount;

    /**
     * Safe to call at any time: it does nothing when no dialog was built or the dialog is not
     * showing.
     */
    public void dimissPayLoanDialog() {
        if (payLoanDialog != null) {
            if (payLoanDialog.isShowing()) {
                payLoanDialog.dismiss();
            }
        }
    }

    /**
     * The dialog's button runs swipeToPay, which reads unpayBean at that moment rather than the
     * amount shown.
     */
    public void initPayLoanDialog(final Activity context, String formatMount) {
        // The dialog is built on the first call and rebuilt when the amount changes. Otherwise
        // later calls show the same dialog again.
        if (payLoanDialog == null || !TextUtils.equals(payLoanDialogAmount, formatMount)) {
            dimissPayLoanDialog();
            payLoanDialogAmount = formatMount;
            LoanSwipeDialog.Builder builder = new LoanSwipeDialog.Builder(context);
            builder.setMessage(formatMount);

            builder.setPositiveButton("去刷卡", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    swipeToPay();
                }
            });
            payLoanDialog = builder.create();
        }
        // Calling show() only when hidden keeps a repeated state check from stacking the same
        // dialog twice.
        if (!payLoanDialog.isShowing()) {
            payLoanDialog.show();
        }
    }
}
