/*
 * Shows a paged list of loan orders awaiting repayment, lets the user tick orders, totals the
 * ticked amounts and pays them after a payment-password check. getWaitOPayData posts page and
 * status to /OrderList, and each response either replaces Repays (when isRefresh is set) or
 * appends to it; the pull-to-refresh header and footer callbacks drive page, isRefresh and noMore.
 * Tick state lives in isSelected, keyed by list position and shared by the row adapter, the
 * select-all box and getRepayTotal. Paying runs from onClick through the password dialog to
 * CaManager signing and checkPWD, and only a CAMSG of "00" leads RePayPost to submit /PayOrderSave
 * and open PayFishActivity.
 */
package com.renvora.creditBorrow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.creditBorrow.AuthBean.WaitPayBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.view.CustomDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, row taps, the select-all box and both
 * pull-to-refresh edges, so each callback either checks the view id or acts on the shared fields
 * below.
 */
public class WaitRepayListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Holds this activity; checkPWD casts it to BaseActivity to show and dismiss the progress
     * indicator.
     */
    private Context context;
    private static String TAG = "JAMY";
    private Gson gson = new Gson();
    private TextView msgText;
    private ImageButton imageBtn1;
    private ListView mListView;
    /**
     * Loaded orders in display order; index i here is adapter position i and key i in isSelected,
     * so the three must change together.
     */
    private ArrayList<WaitPayBean> Repays;
    private TextView mWaitpay;
    private RelativeLayout mRightnowLayout;
    private WaitPayBean waitPayBean;
    private RepayAdapter adapter;
    private Intent intent;
    private CheckBox mSelectAll;
    /**
     * Tick state per row position; a missing key is read as unticked everywhere. initSelectStates
     * only overwrites keys 0 to size-1 and never removes keys.
     */
    private HashMap<Integer, Boolean> isSelected;
    private ArrayList<HashMap> maps;
    /**
     * Sent as "status" in the list request; stays empty unless the launching Intent's Flag is 1 or
     * 2, which sets it to "2,8".
     */
    private String statues = "";
    /**
     * Flag extra from the launching Intent, -1 when absent; the value 1 also adds lateday 7 to the
     * list request.
     */
    int flag = -1;
    /**
     * Formats refreshTime, which is handed to the header once a load succeeds.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True means the next successful response replaces the list instead of appending to it.
     */
    private boolean isRefresh = true;
    /**
     * Set once a later page comes back empty; blocks footer loads until a header refresh clears
     * it.
     */
    private boolean noMore = false;
    private String refreshTime;
    /**
     * 1-based page for the next request; it advances only after a non-empty response.
     */
    private int page = 1;
    private PullToRefreshView pullToRefreshView;
    /**
     * Created together with the password dialog and bound to handler, which receives its
     * callbacks.
     */
    private CaManager ca;
    private String tokenID;
    /**
     * Comma-joined order ids of the ticked rows, captured on the repay tap and passed on through
     * checkPWD to RePayPost.
     */
    private String orId = "";
    /**
     * Total of the ticked rows, captured on the repay tap and sent to PayFishActivity as
     * "totalnum".
     */
    private String totalpaynum = "";
    private PassGuardEdit ed1;
    private Dialog mPassGuardDialog;
    private Button btnOk;
    private Button btnCancel;
    private static final int MSG_INIT_PASSGUARDDIALOG = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repaylistactivity);
        context = this;
        // initView has to run before the first load, because the response callbacks use
        // pullToRefreshView, Repays and mListView.
        initView();

        isRefresh = true;
        page = 1;
        getWaitOPayData();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The adapter is rebuilt on every onStart, so coming back to this screen clears all ticks
        // and the shown total while keeping Repays. The load started in onCreate answers later and
        // relies on the adapter set here.
        adapter = new RepayAdapter();
        initSelectStates();
        resetSelectDisplay();


        mListView.setAdapter(adapter);
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("全部待还");

        Repays = new ArrayList<>();
        maps = new ArrayList<>();
        msgText = (TextView) findViewById(R.id.title_tv_amount);
        msgText.setVisibility(View.VISIBLE);
        msgText.setText("还款记录");
        msgText.setTextSize(14);
        mListView = (ListView) findViewById(R.id.mlistview);

        mRightnowLayout = (RelativeLayout) findViewById(R.id.rightnow_repay);
        mSelectAll = (CheckBox) findViewById(R.id.select_all);
        mWaitpay = (TextView) findViewById(R.id.tv_wait_pay);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullrefreshview);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        msgText.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        mSelectAll.setOnCheckedChangeListener(this);
        mRightnowLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);


        isSelected = new HashMap<>();


        // The total label reads 0 until a row is ticked.
        mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + 0 + "</font><font color='#ff000000'>元</font>"));
        intent = getIntent();
        if (intent != null) {
            flag = intent.getIntExtra("Flag", -1);
            // Flags 1 and 2 both filter on status "2,8"; only flag 1 also limits by lateday in the
            // request.
            if (flag == 1 || flag == 2) {
                statues = "2,8";
            }
        }
    }

    /**
     * Builds the request from page, statues and flag. The caller sets page and isRefresh first,
     * and those decide whether the response replaces or extends the list.
     */
    private void getWaitOPayData() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject jsDatas = new JSONObject();
        try {
            jsDatas.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsDatas.put("page", page);
            jsDatas.put("status", statues);
            if (flag == 1) {
                jsDatas.put("lateday", 7);
            }

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        showProgress(this);

        JSONObject reqObject = WebJsonHelper.webJson(CommandBean.COMMONBEAN, jsDatas);
        VolleyHelper.getInstance().addSSLTask("/OrderList", reqObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String msg) {
                dismissProgress();
                // Both indicators are closed whichever edge started the load; on error refreshTime
                // keeps the time of the last successful load.
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete(refreshTime);
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int flag, String tolkenId,
                                        JSONObject rspObject) {
                dismissProgress();
                refreshTime = sDateFormat.format(new Date());
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete(refreshTime);
                try {
                    AppLogger.e(TAG, "body：" + rspObject.toString());
                    // There are three outcomes: an empty first page clears the rows and the ticks;
                    // an empty later page sets noMore; anything else advances page and adds rows.
                    // A missing "loanorders" throws JSONException from getJSONArray, which the
                    // catch below logs, and the list stays as it was.
                    if (rspObject.getJSONArray("loanorders").length() == 0 && isRefresh) {
                        toastShort("暂无借款记录");
                        initSelectStates();
                        Repays.clear();
                        adapter.notifyDataSetChanged();
                        resetSelectDisplay();
                    } else if (rspObject.getJSONArray("loanorders").length() == 0 && !isRefresh) {
                        toastShort("没有更多数据了");
                        noMore = true;
                    } else {
                        // Page advances before parsing, so the next footer load asks for the
                        // following page; page 1 returning ten orders makes page 2.
                        page++;
                        JSONArray orderList = rspObject.optJSONArray("loanorders");
                        if (orderList != null) {
                            int len = orderList.length();
                            // On refresh the old ticks and rows are dropped before the new rows go
                            // in, so a tick stored at index 0 cannot carry over to a different
                            // order at index 0.
                            if (isRefresh) {
                                initSelectStates();
                                Repays.clear();
                                resetSelectDisplay();
                            }
                            FromJson2Obj(orderList, len);
                            adapter.notifyDataSetChanged();
                        } else {
                            noMore = true;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }


        });


    }

    /**
     * Each of the first len elements is mapped by Gson to a WaitPayBean and appended to Repays. An
     * element that is not an object is logged and skipped, so later orders each move up one
     * position. waitPayBean is left holding the last bean parsed.
     */
    private void FromJson2Obj(JSONArray orderlist, int len) {
        for (int i = 0; i < len; i++) {
            try {
                JSONObject waitPay = orderlist.getJSONObject(i);
                waitPayBean = gson.fromJson(waitPay.toString(), WaitPayBean.class);
                Repays.add(waitPayBean);
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }

        }

    }

    /**
     * Joins the order_id of the ticked rows in list order, e.g. rows 0 and 2 ticked with ids A and
     * C give "A,C". It returns null when the list is empty or nothing is ticked.
     */
    private String getRepayId() {
        int len = Repays.size();
        StringBuffer ids = new StringBuffer(256);
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                if (getIsSelected().get(i) != null) {
                    if (getIsSelected().get(i)) {
                        ids.append(Repays.get(i).getOrder_id());
                        ids.append(",");
                    }
                }
            }
            String id = ids.toString();
            if (!TextUtils.isEmpty(id)) {
                // Cuts the comma that was appended after the last id.
                return ids.substring(0, id.length() - 1);
            } else {
                return null;
            }

        }
        return null;
    }

    /**
     * Sends the ticked ids with the cert's PAYPWD as pay_pass. Success opens PayFishActivity with
     * totalpaynum; an error only shows a toast and stays on this screen.
     */
    private void RePayPost(String key, String pwd) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject jsDatas = new JSONObject();
        try {
            jsDatas.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsDatas.put("order_ids", key);
            jsDatas.put("pay_pass", pwd);


        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        showProgress(this);

        JSONObject reqObject = WebJsonHelper.webJson(CommandBean.COMMONBEAN, jsDatas);
        VolleyHelper.getInstance().addSSLTask("/PayOrderSave", reqObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int flag, String tolkenId,
                                        JSONObject rspObject) {
                dismissProgress();

                Intent intent1 = new Intent();
                intent1.putExtra("totalnum", totalpaynum);
                intent1.setClass(WaitRepayListActivity.this, PayFishActivity.class);
                startActivity(intent1);
                switchPage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightnow_repay:
                // With no ticked rows the repay tap stops with a prompt; otherwise the ids and
                // total are captured here for the later steps of the password flow.
                orId = getRepayId();
                if (!TextUtils.isEmpty(orId)) {
                    totalpaynum = getRepayTotal();
                    if (checkData()) {
                        // When the account's ISHAVETRADEPWD is "0", a dialog offers to open
                        // SetTradePwdActivity instead of asking for the password; any other value
                        // goes to the password dialog.
                        if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(WaitRepayListActivity.this);
                            builder.setTitle(R.string.warm_noti);
                            builder.setMessage(getString(R.string.no_pay_pwd));
                            builder.setPositiveButton(getString(R.string.set_now), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(WaitRepayListActivity.this, SetTradePwdActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.set_after), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // An exception while showing the dialog is swallowed, leaving the
                            // screen as it was.
                            try {
                                builder.create().show();
                            } catch (Exception e) {

                            }

                        } else {
                            showPassGuardDialog();
                        }
                    }

                } else {
                    toastShort("请选择还款项");
                }
                break;
            case R.id.title_tv_amount:
                forwardTargetActivity(this, RepayRecordActivity.class,
                        null, false);
                break;

        }
    }

    /**
     * Flips the tapped row by reading that row's checkbox, then syncs the select-all box and the
     * shown total.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CheckBox status = (CheckBox) view.findViewById(R.id.select_repay);
        if (status.isChecked()) {
            setSelectstates(position, false);
        } else {
            setSelectstates(position, true);
        }
        // Setting mSelectAll fires onCheckedChanged; unchecking it does not clear the other rows,
        // since that listener acts only when the box becomes checked.
        if (isAllChecked()) {
            mSelectAll.setChecked(true);
        } else {
            mSelectAll.setChecked(false);
        }

        String num = getRepayTotal();
        // A null total (empty list) or one not above zero is shown as 0.
        if (TextUtils.isEmpty(num) || !(Double.valueOf(num) > 0)) {
            mWaitpay.setText((Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + 0 + "</font><font color='#ff000000'>元</font>")));
        } else {
            mWaitpay.setText((Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + num + "</font><font color='#ff000000'>元</font>")));
        }

    }

    /**
     * Counts ticked keys among 0 to size-1; true only for a non-empty list with every row ticked.
     */
    private boolean isAllChecked() {
        int len = Repays.size();
        int check = 0;
        boolean isAll = false;
        AppLogger.e("JAMY", "isAll len: " + len);
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                if (getIsSelected().get(i) != null) {
                    if (getIsSelected().get(i)) {
                        check++;
                    }
                }
            }
            if (check >= len) {
                isAll = true;
            }
        }
        return isAll;
    }

    /**
     * Opens OrderForRepayActivity with that row's order id; reached from the row's to_detail area,
     * apart from ticking.
     */
    private void startToSetail(int position) {
        Intent intent = new Intent();
        String orderId = Repays.get(position).getOrder_id();
        intent.setClass(WaitRepayListActivity.this, OrderForRepayActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        switchPage();
    }

    /**
     * Writes false for each current index. On an empty list nothing is written and the adapter is
     * not notified.
     */
    private void initSelectStates() {
        AppLogger.e("JAMY", "Repay: " + Repays.size());
        if (Repays.size() != 0) {
            for (int i = 0; i < Repays.size(); i++) {
                getIsSelected().put(i, false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchecking select-all here fires onCheckedChanged, which shows a total from the ticks; the
     * line below then forces the label back to 0.
     */
    private void resetSelectDisplay() {
        mSelectAll.setChecked(false);
        mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + 0 + "</font><font color='#ff000000'>元</font>"));
    }

    /**
     * Returns the map built in initView, so callers after onCreate get the shared map.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        if (isSelected != null) {
            return isSelected;
        }
        return null;
    }

    /**
     * Checking select-all ticks every row; unchecking leaves the row ticks as they are and only
     * refreshes the label from them.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.select_all) {
            if (isChecked) {
                setSelectAll();
            }
            String num = getRepayTotal();
            if (TextUtils.isEmpty(num) || !(Double.valueOf(num) > 0)) {
                mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + 0 + "</font><font color='#ff000000'>元</font>"));
            } else {
                mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + num + "</font><font color='#ff000000'>元</font>"));
            }
        }
    }

    /**
     * Returns null for an empty list. Otherwise it returns the decimal sum as text, e.g. 12.5 +
     * 3.25 gives "15.75", and none selected gives "0.0". Callers treat null or a value that is not
     * positive as 0. A pay_ammount that does not parse throws NumberFormatException.
     */
    private String getRepayTotal() {
        int len = Repays.size();
        BigDecimal sum = BigDecimal.valueOf(0.0);
        if (len == 0) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            if (getIsSelected().get(i) != null) {
                if (getIsSelected().get(i)) {
                    // BigDecimal.valueOf goes through Double.toString, so amounts 0.1 and 0.2 add
                    // up to exactly "0.3" instead of carrying binary rounding noise.
                    sum = sum.add(BigDecimal.valueOf(Double.parseDouble(Repays.get(i).getPay_ammount())));
                }
            }
        }

        return sum.toPlainString();
    }

    /**
     * Ticks indices 0 to size-1 and redraws; each row rebinding then refreshes the total through
     * its own listener.
     */
    private void setSelectAll() {

        for (int i = 0; i < Repays.size(); i++) {
            getIsSelected().put(i, true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores b at index i and redraws the rows, so the row checkboxes pick up the change.
     */
    private void setSelectstates(int i, boolean b) {
        if (b) {
            getIsSelected().put(i, true);
        } else {
            getIsSelected().put(i, false);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Binds Repays rows to wait_repay_item views and reads each row's checkbox state from
     * isSelected.
     */
    class RepayAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return Repays.size();
        }

        @Override
        public Object getItem(int position) {
            return Repays.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, matching the isSelected key.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row view carries its ViewHolder as its tag; a new one is inflated and
            // tagged.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(WaitRepayListActivity.this,
                        R.layout.wait_repay_item, null);
                holder = new ViewHolder();
                holder.mSelectRepay = (CheckBox) convertView.findViewById(R.id.select_repay);
                holder.mTvRepayNum = (TextView) convertView.findViewById(R.id.repay_num);
                holder.mTvRepayBreak = (TextView) convertView.findViewById(R.id.repay_break);
                holder.mRepayCardNo = (TextView) convertView.findViewById(R.id.repay_card_no);
                holder.mRepayRestDay = (TextView) convertView.findViewById(R.id.tv_rest_day);
                holder.mToDetailLayout = (RelativeLayout) convertView.findViewById(R.id.to_detail);


                convertView.setTag(holder);
            }

            // The listener is replaced on each bind so a recycled view never writes to its old
            // position. It is set before the stored state is applied below, so applying a changed
            // state fires it, rewriting the same value and refreshing the total.
            holder.mSelectRepay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSelectstates(position, isChecked);
                    String num = getRepayTotal();
                    if (TextUtils.isEmpty(num) || !(Double.valueOf(num) > 0)) {
                        mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + 0 + "</font><font color='#ff000000'>元</font>"));
                    } else {
                        mWaitpay.setText(Html.fromHtml("<font color='#ff000000'>待支付</font><font color='#ea8010'>" + num + "</font><font color='#ff000000'>元</font>"));
                    }
                }
            });
            holder.mToDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToSetail(position);
                }
            });


            holder.mTvRepayNum.setText(Repays.get(position).getPay_ammount() + "元");
            AppLogger.e("JAMY", "Repay: " + Repays.size());
            if (getIsSelected().get(position) != null) {
                holder.mSelectRepay.setChecked(getIsSelected().get(position));
            } else {
                holder.mSelectRepay.setChecked(false);
            }
            // An is_penalty of "1" shows overdue days in dark red plus the penalty note; "0" shows
            // the days left, counting today, in gray and hides the note. Any other value leaves
            // these two views as they were last bound.
            String flag = Repays.get(position).getIs_penalty();
            if ("1".equals(flag)) {
                holder.mRepayRestDay.setTextColor(getResources().getColor(R.color.dark_red));
                holder.mRepayRestDay.setText("已违约" + Repays.get(position).getPenalty_day() + "天");
                // A penalty amount of "0.00" parses to 0.0 and hides the note; any non-zero amount
                // shows it.
                if (0.00 == Double.parseDouble(Repays.get(position).getPenalty_ammount())) {
                    holder.mTvRepayBreak.setVisibility(View.GONE);
                } else {
                    holder.mTvRepayBreak.setVisibility(View.VISIBLE);
                }
                holder.mTvRepayBreak.setText("(含" + Repays.get(position).getPenalty_ammount() + "违约金)");
            } else if ("0".equals(flag)) {
                holder.mTvRepayBreak.setVisibility(View.GONE);
                holder.mRepayRestDay.setTextColor(getResources().getColor(R.color.gray));
                holder.mRepayRestDay.setText("剩余" + Repays.get(position).getRe_day() + "天(含当天)");
            }
            String cardT = Repays.get(position).getCardno();
            String cardN = Repays.get(position).getCard_type();
            // Takes the last four characters of cardno, e.g. "6222001234" gives "1234"; a cardno
            // shorter than four characters makes substring throw StringIndexOutOfBoundsException.
            String cardNo = cardT.substring(cardT.length() - 4, cardT.length());
            holder.mRepayCardNo.setText("借款还尾号(" + " " + cardNo + " " + ")" + " " + cardN);

            return convertView;
        }

    }


    /**
     * Row views looked up once per inflated row and kept as that view's tag.
     */
    public static class ViewHolder {
        TextView mTvRepayNum;
        TextView mTvRepayBreak;
        TextView mRepayCardNo;
        TextView mRepayRestDay;
        CheckBox mSelectRepay;
        RelativeLayout mToDetailLayout;
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With noMore set, the footer closes without a request.
        if (noMore) {
            toastShort("没有更多数据");
            pullToRefreshView.onFooterRefreshComplete();
            return;
        } else {
            // If page is still 1, so the first page never loaded, a footer load replaces the list
            // instead of appending.
            isRefresh = (page == 1);
            getWaitOPayData();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarts from page 1 and clears noMore, so footer loads can resume after this response.
        page = 1;
        noMore = false;
        isRefresh = true;
        getWaitOPayData();
    }

    /* ******************************* 显示支付密码 *************************** */
    private void showPassGuardDialog() {
        // The dialog, ed1 and ca are built on first use and reused for later payments.
        if (mPassGuardDialog == null) {
            initPassGuardDialog();
        }
        mPassGuardDialog.show();
    }

    private void dismissPassGuardDialog() {
        // Nothing to close before the dialog has been built.
        if (mPassGuardDialog == null) {
            return;
        }
        mPassGuardDialog.dismiss();
    }

    private void initPassGuardDialog() {
        mPassGuardDialog = new Dialog(WaitRepayListActivity.this, R.style.Pic_dialog_style);
        View passGuarddialogView = LayoutInflater.from(WaitRepayListActivity.this).inflate(R.layout.dialog_passguard, null);
        mPassGuardDialog.setCanceledOnTouchOutside(false);

        // Clearing on dismiss makes each reopening start with an empty field; cancel also ends in
        // dismiss.
        mPassGuardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ed1.clear();
            }
        });
        btnOk = (Button) passGuarddialogView.findViewById(R.id.btn_pass_guard_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password must be present and exactly six characters; it is then signed with
                // the account's DATA_CERTNO. A null result stops with only a log entry.
                String md5 = ed1.getMD5();
                if (TextUtils.isEmpty(md5)) {
                    toastShort("请输入支付密码");
                    ed1.requestFocus();
                } else {
                    if ((ed1.getLength() == 6)) {
                        LogUtil.d(TAG, "证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
                        CertBean data = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), md5);
                        if (data == null) {
                            LogUtil.d(TAG, "证书错误。。。");
                            return;
                        }
                        // Signature, cert data and the ids captured at the repay tap go to
                        // checkPWD together.
                        checkPWD(data.getSign(), data, orId);
                    } else {
                        toastShort("请输入6位数字密码");
                        ed1.requestFocus();
                    }
                }
            }
        });

        btnCancel = (Button) passGuarddialogView.findViewById(R.id.btn_pass_guard_cancel);
        btnCancel.setSelected(true);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel also triggers the dismiss listener, which clears the field.
                mPassGuardDialog.cancel();
            }
        });
        // ed1 is looked up before initPassGuard, which configures it.
        ed1 = (PassGuardEdit) passGuarddialogView.findViewById(R.id.passguardedit1);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);
        imageBtn1 = (ImageButton) passGuarddialogView.findViewById(R.id.realname_info_modify1_activity_imagebtn1);

        initPassGuard();
        // ca reports through handler, whose case 1 repeats the signing step.
        ca = CaManager.getInstance(this, handler);
        mPassGuardDialog.setContentView(passGuarddialogView);

    }

    private void initPassGuard() {
        // The licence is set on the class before ed1 is configured.
        PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
        ed1.useNumberPad(true);
        // Six matches the length check in the OK handler and in handler case 1.
        ed1.setMaxLength(6);
        ed1.setLongClickable(false);
        ed1.setWatchOutside(true);
        ed1.setButtonPress(false);
        ed1.setButtonPressAnim(false);
        ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        ed1.requestFocus();
        ed1.initPassGuardKeyBoard();
    }

    //******控件监听*****//
    private TextWatcher ed1_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reaching six characters closes the keypad so the OK button can be reached.
            if (6 == s.toString().length()) {
                ed1.StopPassGuardKeyBoard();
            }
        }
    };
    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Both branches hide imageBtn1, so it is hidden on every focus change.
            if (hasFocus == true && !TextUtils.isEmpty(ed1.getText().toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };

    // 证书管理回调
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 shows a wait toast. Code 1 repeats the OK button's checks and signing with
            // the current ed1 content, then calls checkPWD. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    toastShort("正在检测安全环境，请稍候...");
                    break;
                case 1: {
                    AppLogger.d("cahs_out", "证书申请成功...");
                    String md5 = ed1.getMD5();
                    AppLogger.e("Pwd length", "" + ed1.getLength());
                    if (TextUtils.isEmpty(md5)) {
                        Toast.makeText(WaitRepayListActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                        ed1.requestFocus();
                        break;
                    }
                    if (ed1.getLength() != 6) {
                        Toast.makeText(WaitRepayListActivity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                        // Unlike the OK button, a wrong length here also clears the field.
                        ed1.clear();
                        ed1.requestFocus();
                        break;
                    }
                    CertBean data = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), ed1.getMD5());
                    if (data == null) {
                        AppLogger.d("证书错误。。。");
                        break;
                    }
                    checkPWD(data.getSign(), data, orId);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Formats to two decimals, then drops the point: "12.5" becomes "12.50" and then "1250", and
     * "0.5" becomes ".50" and then "50". Text that does not parse gives "0". Locale.US makes the
     * separator a point, so the replace finds it.
     */
    private String getAmount(String amountOfMoney) {
        String withoutPoint;
        try {
            double amount = Double.parseDouble(amountOfMoney);
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String pattern = "#.00";
            // 把数字转换成字符串
            df.applyPattern(pattern);
            withoutPoint = df.format(amount).replace(".", "");
        } catch (Exception e) {
            withoutPoint = "0";
        }
        return withoutPoint;
    }

    /**
     * @param sign     签名值
     * @param certBean 证书数据
     * @param orId     还款订单号
     */
    public void checkPWD(final String sign, final CertBean certBean, final String orId) {
        // The CertBean fields go in the body and sign is passed on its own to webJsonObject. A
        // JSONException returns before any progress indicator or request.
        JSONObject jsDatas = new JSONObject();
        try {
            jsDatas.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsDatas.put("PAYPWD", certBean.getPAYPWD());
            jsDatas.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            jsDatas.put("DATA_LENGTH", certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }

        JSONObject reqObject = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", jsDatas, sign);
        ((BaseActivity) context).showProgress(context);
        VolleyHelper.getInstance().addSSLTask(reqObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String msg) {
                ((BaseActivity) context).dismissProgress();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                ed1.clear();
            }

            @Override
            public void onResponse_Body(int flag, String tokenid,
                                        JSONObject rspObject) throws JSONException {
                ((BaseActivity) context).dismissProgress();
                // Only "00" closes the dialog, stores the token and submits the repayment using
                // PAYPWD. Any other code, including "" from a missing CAMSG, goes to ca.checkCAMSG
                // and clears the field for a retry.
                String CAMSG = rspObject.optString("CAMSG");
                if ("00".equals(CAMSG)) {
                    dismissPassGuardDialog();
                    tokenID = tokenid;
                    RePayPost(orId, certBean.getPAYPWD());
                } else {
                    ca.checkCAMSG(CAMSG);
                    ed1.clear();
                }
            }
        });
    }

    /**
     * Returns true, so a repay tap with ticked rows always goes on to the password step.
     */
    private boolean checkData() {

        return true;
    }
}
