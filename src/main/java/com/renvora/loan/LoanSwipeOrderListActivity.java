/*
 * Fetches the current customer's repayment records from the server and lists them, showing for
 * each one the repayment type, the amount and the repayment time. onCreate builds the views and
 * resolves the coordinates. onStart sends the query, which includes the customer id and those
 * coordinates. The reply is parsed with Gson into loanssBean, and the inner adapter reads that
 * field directly. Each row's amount is converted from cents to yuan before display.
 */
package com.renvora.loan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.goodbean;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.loan.bean.LoanOrderList;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanSwipeOrderListActivity extends BaseActivity {
    /**
     * Created in initView but attached to the list only after a non-empty response, because every
     * adapter method reads loanssBean directly.
     */
    private LoansAdapter adapter;
    /**
     * Latest parsed response: null until the first reply arrives, and replaced by each later
     * reply.
     */
    private LoanOrderList loanssBean;
    private ListView mListView;
    private TextView mTitle;
    private final String IMAGE_TITLE = "data:image/jpeg;base64,";
    private static final String TAG = LoanSwipeOrderListActivity.class.getSimpleName();
    private Context mContext;
    private goodbean bean;
    /**
     * Coordinates sent with the query; getLocationData fills them before onStart issues the first
     * request.
     */
    public String LONGITUDE = "";
    public String LATITUDE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_list_layout);
        mContext = this;
        initView();
        getLocationData();
        getLocationData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen returns to the foreground, so the list is queried again each
        // time, not only when the activity is first created.
        getData();
    }

    /**
     * Reads each coordinate from LocationUtil and, separately for each one, falls back to the
     * value stored on the logged-in account when it is empty. Latitude and longitude can therefore
     * come from different sources.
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


    private void initView() {
        mTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        mListView = (ListView) findViewById(R.id.lv_good);
        mTitle.setText("还款记录");
        adapter = new LoansAdapter();

    }

    /**
     * Builds the business JSON, wraps it as the order-list command through WebJsonHelper and
     * queues it as an SSL task. A progress dialog stays up until one of the two callbacks
     * dismisses it.
     */
    private void getData() {
        JSONObject bizObj = new JSONObject();
        try {
            bizObj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            bizObj.put("LONGITUDE", LONGITUDE);
            bizObj.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        final JSONObject data = WebJsonHelper.webJson(CommandBean.LOAN_SWAPY_QUERY_ORDER_LIST, bizObj);

        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(data, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                Toast.makeText(LoanSwipeOrderListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int tag, String msg, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", jsonObject.toString());
                Gson gson = new Gson();
                if (jsonObject != null) {
                    String str = jsonObject.toString();
                    loanssBean = gson.fromJson(str, LoanOrderList.class);
                }
                // The adapter is attached only when there is at least one entry, which keeps
                // getCount from reading a null bean. Otherwise the layout's empty view is used.
                if (loanssBean != null && loanssBean.getDATAS() != null && loanssBean.getDATAS().size() >= 1) {
                    mListView.setAdapter(adapter);
                } else {
                    mListView.setEmptyView(findViewById(R.id.empty));
                }
            }
        });

    }


    class LoansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            AppLogger.d("JAMY", loanssBean.getDATAS().size() + "");
            return loanssBean.getDATAS().size();
        }

        @Override
        public Object getItem(int position) {
            return loanssBean.getDATAS().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListItemView listItemView = null;
            // Inflates a row only when no recycled view is passed in, and caches its three text
            // views in a ListItemView tag so reused rows skip findViewById.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(LoanSwipeOrderListActivity.this).inflate(R.layout.loan_order_item_in, null);
                listItemView.create_time = (TextView) convertView.findViewById(R.id.create_time);
                listItemView.amount = (TextView) convertView.findViewById(R.id.tv_amount_left_amount);
                listItemView.tradeType = (TextView) convertView.findViewById(R.id.tv_amount_left_tradeType);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            LoanOrderList.LoanOrderBean bean = loanssBean.getDATAS().get(position);
            if (bean != null) {
                // Type "0" is card-swipe repayment and "1" is withholding repayment. Any other
                // value clears the label.
                if ("0".equals(bean.getType())) {
                    listItemView.tradeType.setText("刷卡还款");
                } else if ("1".equals(bean.getType())) {
                    listItemView.tradeType.setText("代扣还款");
                } else {
                    listItemView.tradeType.setText("");
                }
                // The amount arrives as a string in cents: "12345" shows as 123.45元. Zero or a
                // negative value shows 0.00元, and an empty string clears the label.
                if (!TextUtils.isEmpty(bean.getAmount())) {
                    Double amount = Double.parseDouble(bean.getAmount());
                    if (amount > 0) {
                        Double temp = amount / 100;
                        listItemView.amount.setText(String.format("%.02f", temp) + "元");
                    } else {
                        listItemView.amount.setText("0.00元");
                    }
                } else {
                    listItemView.amount.setText("");
                }
                // The repay time is parsed by DateUtil.stringToDate2 and reformatted by
                // dateToString; when it is empty the label is left as it was.
                if (!TextUtils.isEmpty(bean.getRepayTime())) {
                    Date date = DateUtil.stringToDate2(bean.getRepayTime());
                    listItemView.create_time.setText(DateUtil.dateToString(date));
                }

            }

            return convertView;
        }
    }

    /**
     * Holder for one inflated row, kept as that view's tag.
     */
    public static final class ListItemView {
        public TextView create_time;
        public TextView tradeType;
        public TextView amount;
    }

    /**
     * Returns the text after the last comma, so "a,b,c" gives "c". A string with no comma comes
     * back whole, and a string made only of commas gives an empty string.
     */
    private String getImageStr(String imageUrl) {
        String[] strPiece = imageUrl.split(",");
        if (strPiece.length != 0) {
            return strPiece[strPiece.length - 1];
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
