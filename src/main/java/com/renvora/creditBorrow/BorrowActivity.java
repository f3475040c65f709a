/*
 * Loan application screen that loads the available loan terms into a day grid, takes an amount and
 * a credit card, shows the fee and actual amount the server quotes, and submits the order. Three
 * server calls share one JSON envelope built by WebJsonHelper. /TermList fills days and the
 * default termId. /PrepareOrder is sent again when the amount or the selected term changes.
 * /OrderSave runs only after ApplyBorrow's checks pass. The card comes back from
 * CreditCardsListActivity through onActivityResult, location names are refilled from the account
 * on every onStart, and a successful order opens BorrowFishActivity with the figures shown at
 * submit time.
 */
package com.renvora.creditBorrow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.BorrowDayBean;
import com.renvora.creditBorrow.AuthBean.BorrowFeeBean;
import com.renvora.creditBorrow.AuthBean.BorrowRetrunBean;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款
 */
public class BorrowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    private TextView mBorrowTextView;
    private TextView mEntrustTextView;
    private LinearLayout mSelectCreditCards;
    private Button mBorrowBtn;
    private CustomGridView mDayGridView;
    /**
     * Loan terms from /TermList, in server order; the grid adapter, onItemClick and the default
     * term all index into this list by position.
     */
    private ArrayList<BorrowDayBean> days;
    /**
     * Position of the highlighted term in days. It starts at 0, so the first term returned is the
     * default until the user taps another cell.
     */
    private int select = 0;
    private BorrowDayBean daybean;
    private EditText mBorrowAmount;
    private TextView mTV_Fee;
    private TextView mActAmount;
    private BorrowFeeBean borrowFeeBean;
    private BorrowRetrunBean borrowRetrunBean;
    private Gson gson = new Gson();
    private TextView tv_card;
    /**
     * Card id from the card picker, sent as bankcardId. While it is empty, both submitting and
     * opening the financing agreement are refused.
     */
    private String bankId = "";
    private String termId = "";
    /**
     * Latest amount text. The text watcher sets it on every edit, and the button and agreement
     * handlers set it to the trimmed field text. The fee request and the submit checks read it.
     */
    private String Amount = "";
    /**
     * Holds the card's last digits only briefly; onActivityResult then overwrites it with the full
     * label shown on screen.
     */
    private String lastNum = "";
    private DaysAdapter adapter;
    /**
     * Passed unchanged as the STATUES extra to both the record screen and the result screen.
     */
    private static final String STATUES = "0,1,2,3,5,6,7";
    private TextView msgText;
    private TextView mTvLishua;
    private CheckBox mAgreeOrNot;
    private LinearLayout mAllLayout;
    /**
     * Borrowing limit taken from the Avaliable extra, used as the edit hint and as the upper bound
     * in the text watcher. It is null when the extra is absent.
     */
    String avaliableAmount = "";
    /**
     * Location names filled from the account info in getLocationData. ApplyBorrow refuses to
     * submit while any of them is empty.
     */
    public String province = "";
    public String city = "";
    public String district = "";
    private String latitude = "";
    private String lontitude = "";
    /**
     * Full card number from the picker, used only in the financing agreement URL.
     */
    private String cardNum = "";
    /**
     * fee and act_amount hold the text of the two result views at submit time, so the next screen
     * shows exactly what the user saw.
     */
    private String fee = "";
    private String act_amount = "";
    /**
     * Counter for fee requests. Each call captures the incremented value, and a callback acts only
     * if no newer request has started since.
     */
    private int feeRequestSeq = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brrow_activity);
        initView();
        getLimitDayData();
        adapter = new DaysAdapter();
        mDayGridView.setAdapter(adapter);
        // When JpushTools.isOPen returns false, the borrow button is drawn pressed and a tip
        // dialog opens; ApplyBorrow repeats the same check before sending.
        if (!JpushTools.isOPen(this)) {
            mBorrowBtn.setPressed(true);
            ShowOpenGPS(this);
        }
    }

    /**
     * Shows a centred dialog with the borrow_tips text and one button that only dismisses it.
     */
    private void ShowOpenGPS(Context mContext) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setGravity(Gravity.CENTER_VERTICAL);
        builder.setTitle("提示");
        builder.setMessage(getResources().getString(R.string.borrow_tips));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Binds the views and wires every listener to this activity. It also masks the user name for
     * display and sets the limit hint from the launching intent.
     */
    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("借款");
        days = new ArrayList<BorrowDayBean>();
        msgText = (TextView) findViewById(R.id.title_tv_amount);
        msgText.setVisibility(View.VISIBLE);
        msgText.setText("借款记录");
        msgText.setTextSize(14);
        msgText.setOnClickListener(this);
        mDayGridView = (CustomGridView) findViewById(R.id.borrow_gridview);
        mBorrowAmount = (EditText) findViewById(R.id.tv_all_amount);
        mActAmount = (TextView) findViewById(R.id.act_amount);
        mTV_Fee = (TextView) findViewById(R.id.tv_fee);
        mTvLishua = (TextView) findViewById(R.id.tv_lishua);
        mBorrowBtn = (Button) findViewById(R.id.borrow_btn);
        mAgreeOrNot = (CheckBox) findViewById(R.id.agree_or_not);
        mSelectCreditCards = (LinearLayout) findViewById(R.id.select_creditcards);
        mAllLayout = (LinearLayout) findViewById(R.id.all_layout);
        tv_card = (TextView) findViewById(R.id.please_select);
        mBorrowTextView = (TextView) findViewById(R.id.borrow_protocol);
        mEntrustTextView = (TextView) findViewById(R.id.together_protocol);
        mBorrowBtn.setOnClickListener(this);
        mSelectCreditCards.setOnClickListener(this);
        mDayGridView.setOnItemClickListener(this);
        mBorrowAmount.addTextChangedListener(ed1_watcher);
        mAllLayout.setOnTouchListener(this);
        mBorrowTextView.setOnClickListener(this);
        mEntrustTextView.setOnClickListener(this);
        // Colour markup makes only the agreement titles stand out from the black brackets around
        // them.
        mBorrowTextView.setText(Html.fromHtml("<font color='#ff000000'>同意《</font><font color='#29b6f6'>委托扣款协议</font><font color='#ff000000'>》</font>"));
        mEntrustTextView.setText(Html.fromHtml("<font color='#ff000000'>《</font><font color='#29b6f6'>融资协议</font><font color='#ff000000'>》</font>"));
        String name = AccountManager.getInstance().getUserName();
        String replaceName = Util.replaceCharInString(name, 3, 4, '*');
        mTvLishua.setText(replaceName);
        mBorrowAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard, or a hardware Enter, asks for the fee on the current
                // Amount without any other edit.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    getCaculateFee(Amount);
                    return true;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            avaliableAmount = intent.getStringExtra("Avaliable");
            mBorrowAmount.setHint("本次最多可借" + avaliableAmount);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getLocationData();
    }

    /**
     * Rebuilds the location names from the account on each onStart. City comes from CNAME. A
     * missing province or district falls back to the city, so an empty PRONAME with city X gives
     * province X. Latitude and longitude are left empty here, and ApplyBorrow sends them as they
     * are.
     */
    private void getLocationData() {
        province = "";
        city = "";
        district = "";
        latitude = "";
        lontitude = "";
        if (TextUtils.isEmpty(city)) {
            city = AccountManager.getInstance().bInfo.getCNAME();
        }
        if (TextUtils.isEmpty(province)) {
            province = AccountManager.getInstance().bInfo.getPRONAME();
            if (TextUtils.isEmpty(province)) {
                province = city;
            }
        }

        if (TextUtils.isEmpty(district)) {
            district = AccountManager.getInstance().bInfo.getDISNAME();
            if (TextUtils.isEmpty(district)) {
                district = city;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.borrow_btn:
                // The field is trimmed here, while the text watcher stores the raw text, so
                // surrounding spaces never reach ApplyBorrow from this button.
                Amount = mBorrowAmount.getText().toString().trim();
                ApplyBorrow(Amount);
                break;
            case R.id.select_creditcards:
                startActivty(R.id.select_creditcards);
                break;
            case R.id.title_tv_amount:
                // Opens the record list with the same status string the result screen receives.
                Intent DataIntent = new Intent();
                DataIntent.putExtra("STATUES", STATUES);
                DataIntent.setClass(BorrowActivity.this, BorrowRecordActivity.class);
                startActivity(DataIntent);
                switchPage();
                break;
            case R.id.together_protocol:
                Amount = mBorrowAmount.getText().toString().trim();
                // The financing agreement URL embeds the amount and card, so both must be chosen
                // first. termId is sent as it stands, which is empty if no terms were loaded.
                if (TextUtils.isEmpty(Amount)) {
                    toastShort("请输入您的借款金额");
                    break;
                }
                if (TextUtils.isEmpty(bankId)) {
                    toastShort("请选择您的借款信用卡");
                    break;
                }
                String userName = AccountManager.getInstance().getUserName();
                H5Activity.newInstance(BorrowActivity.this, "融资协议", VolleyHelper.TOGRTHERURL + "payCardNo=" + cardNum + "&withdrawMoney=" +
                        Amount + "&account=" + userName + "&termId=" + termId);
                switchPage();
                break;
            case R.id.borrow_protocol:
                String account = AccountManager.getInstance().getUserName();
                H5Activity.newInstance(BorrowActivity.this, "委托扣款协议", VolleyHelper.BORROWURL + "account=" + account);
                switchPage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The request code is the card row's view id, matching
            // startActivty(R.id.select_creditcards), cut to the 16 bits a request code may have.
            case R.id.select_creditcards & 0xffff:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String bankname = data.getStringExtra("bankname");
                        bankId = data.getStringExtra("bankcardId");
                        lastNum = data.getStringExtra("lastnum");
                        cardNum = data.getStringExtra("cardnum");
                        // The label is the bank name plus the last digits, for example a bank name
                        // with 1234 shows as that name followed by (尾号1234).
                        lastNum = bankname + " (尾号" + lastNum + ")";
                        tv_card.setText(lastNum);
                    }
                }
                break;
        }
    }

    /**
     * Opens the card list for a result. The request code is cut to 16 bits, so it matches the case
     * label in onActivityResult.
     */
    private void startActivty(int requestcode) {
        Intent intent = new Intent();
        intent.setClass(BorrowActivity.this, CreditCardsListActivity.class);
        startActivityForResult(intent, requestcode & 0xffff);
        switchPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Storing the new position and calling notifyDataSetChanged makes getView move the
        // highlight. The fee is then requested again for the new term, and getCaculateFee does
        // nothing while Amount is empty.
        select = position;
        AppLogger.e("JAMY", "selectContent: " + days.get(position).getTermLimit());
        termId = days.get(select).getTermId();
        adapter.notifyDataSetChanged();
        getCaculateFee(Amount);
    }

    /**
     * Fetches the loan terms under a progress dialog and appends them to days. An error only
     * closes the dialog and shows the server tip.
     */
    private void getLimitDayData() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject body = WebJsonHelper.webJson(CommandBean.COMMONBEAN, params);
        showProgress(BorrowActivity.this);
        VolleyHelper.getInstance().addSSLTask("/TermList", body, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String responseCode, String tips) {
                dismissProgress();
                toastShort(tips);
            }

            @Override
            public void onResponse_Body(int status, String msg, JSONObject body) {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    JSONArray periodLiens = body.getJSONArray("loanTerms");
                    int lengths = periodLiens.length();
                    for (int i = 0; i < lengths; i++) {
                        JSONObject jsons = periodLiens.getJSONObject(i);
                        daybean = new BorrowDayBean();
                        daybean.setTermId(jsons.optString("termId"));
                        daybean.setTermLimit(jsons.optInt("termLimit"));
                        days.add(daybean);
                    }
                    // Selects the term at position select, normally the first. An empty list makes
                    // get throw inside the try, so the error is only logged, termId stays empty,
                    // and ApplyBorrow later asks for a term.
                    termId = days.get(select).getTermId();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });

    }

    /**
     * 输入金额的监听事件
     */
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
            // 输入金额的字符串值
            Amount = s.toString();
            // An amount above the limit, such as 6000 against a limit of 5000, shows a toast and
            // sends no fee request. Text that is not a number, such as a lone ".", ends here
            // quietly.
            if (!TextUtils.isEmpty(Amount)) {
                try {
                    if (Double.parseDouble(Amount) > Double.parseDouble(avaliableAmount)) {
                        toastShort("超过最高可借额度");
                        return;
                    }
                } catch (NullPointerException e) {
                    // No available limit was passed; the limit check is skipped.
                } catch (NumberFormatException e) {
                    // A NumberFormatException here also covers a limit that is present but not
                    // numeric, such as an empty extra, so no fee is requested then.
                    return;
                }
                getCaculateFee(Amount);
            }
        }
    };

    /**
     * Posts the amount in the form getAmount gives, with the current termId, to /PrepareOrder.
     * Both result views show a calculating message until the matching answer arrives.
     */
    private void getCaculateFee(String amout) {
        if (TextUtils.isEmpty(amout))
            return;
        mTV_Fee.setText("计算中...");
        mActAmount.setText("计算中...");
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("amount", getAmount(amout));
            params.put("termId", termId);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject body = WebJsonHelper.webJson(CommandBean.COMMONBEAN, params);
        // For example, typing 1, 10 and 100 sends requests 1, 2 and 3. If answer 2 arrives after
        // answer 3, it is dropped, so the views keep the fee for 100.
        final int seq = ++feeRequestSeq;
        VolleyHelper.getInstance().addSSLTask("/PrepareOrder", body, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String responseCode, String tips) {
                if (seq != feeRequestSeq) {
                    return;
                }
                mTV_Fee.setText("计算失败");
                mActAmount.setText("计算失败");
                toastShort(tips);
            }

            @Override
            public void onResponse_Body(int status, String msg, JSONObject body) {
                if (seq != feeRequestSeq) {
                    return;
                }
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    // Gson maps the whole body onto BorrowFeeBean, and the fee and actual amount
                    // strings are shown as the server returns them.
                    borrowFeeBean = gson.fromJson(body.toString(), BorrowFeeBean.class);
                    if (borrowFeeBean != null) {
                        AppLogger.e("JAMY", "getApp_account：" + borrowFeeBean.getApp_account());
                        mTV_Fee.setText(borrowFeeBean.getFee_ammount());
                        mActAmount.setText(borrowFeeBean.getAmount());
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast. The amount must be at
     * least 1000 and a whole hundred: 1250 fails because 1250 % 100 is 50, while 1300 passes. Then
     * location, term, card and the agreement checkbox are checked.
     */
    private void ApplyBorrow(final String amt) {
        // The fee and actual amount are read from the views before any check, so they hold
        // whatever text is shown at that moment.
        fee = mTV_Fee.getText().toString();
        act_amount = mActAmount.getText().toString();
        if (TextUtils.isEmpty(amt)) {
            toastShort("请输入您的借款金额");
            return;
        }
        if (Double.parseDouble(Amount) < 1000) {
            toastShort("最低借款金额为1000元");
            return;
        }
        if (Double.parseDouble(Amount) % 100 != 0) {
            toastShort("借款金额应为整百数");
            return;
        }
        if (!JpushTools.isOPen(this)) {
            toastShort("请开启您的手机定位服务");
            return;
        }

        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            toastShort("请开启您的手机定位服务");
            return;
        }
        if (TextUtils.isEmpty(termId)) {
            toastShort("请选择您的借款期限");
            return;
        }
        if (TextUtils.isEmpty(bankId)) {
            toastShort("请选择您的借款信用卡");
            return;
        }
        if (!mAgreeOrNot.isChecked()) {
            toastShort("请选择同意委托扣款协议");
            return;
        }
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("amount", getAmount(amt));
            params.put("termId", termId);
            params.put("bankcardId", bankId);
            params.put("longitude", lontitude);
            params.put("latitude", latitude);
            params.put("province_name", province);
            params.put("city_name", city);
            params.put("area_name", district);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject body = WebJsonHelper.webJson(CommandBean.COMMONBEAN, params);
        showProgress(BorrowActivity.this);
        // Any response body, whatever its status, leads to the result screen and finishes this
        // one. An error closes the progress dialog and shows the tip.
        VolleyHelper.getInstance().addSSLTask("/OrderSave", body, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String responseCode, String tips) {
                dismissProgress();
                toastShort(tips);
            }

            @Override
            public void onResponse_Body(int status, String msg, JSONObject body) {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    borrowRetrunBean = gson.fromJson(body.toString(), BorrowRetrunBean.class);
                    Intent DataIntent = new Intent();
                    DataIntent.putExtra("STATUES", STATUES);
                    DataIntent.putExtra("AMOUNT", amt);
                    DataIntent.putExtra("FEE", fee);
                    DataIntent.putExtra("ACTAMOUNT", act_amount);
                    DataIntent.setClass(BorrowActivity.this, BorrowFishActivity.class);
                    startActivity(DataIntent);
                    switchPage();
                    finish();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Grid adapter over days. It reads select on each getView, so notifyDataSetChanged is enough
     * to move the highlight.
     */
    class DaysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int len = days.size();
            AppLogger.e("JAMY", "len: " + len);
            return len;
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell keeps its ViewHolder in the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(BorrowActivity.this, R.layout.days_item, null);
                holder = new ViewHolder();
                holder.mTvDays = (TextView) convertView.findViewById(R.id.tv_days);
                holder.mBacgoroundLayout = (LinearLayout) convertView.findViewById(R.id.days_bacground);
                convertView.setTag(holder);
            }

            if (select == position) {
                holder.mBacgoroundLayout.setBackground(getResources().getDrawable(R.drawable.day_bacground_high));
                holder.mTvDays.setTextColor(getResources().getColor(R.color.rightnow_repay));
            } else {
                holder.mBacgoroundLayout.setBackground(getResources().getDrawable(R.drawable.day_bacground_low));
                holder.mTvDays.setTextColor(getResources().getColor(R.color.gray));
            }

            // Shows the term length in days, for example 14 becomes 14天.
            holder.mTvDays.setText(days.get(position).getTermLimit() + "天");
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView mTvDays;
        LinearLayout mBacgoroundLayout;

    }

    /**
     * Converts a yuan amount to a whole number of cents as text. It formats with two decimals,
     * then removes the point: 1500 gives 1500.00 and then 150000, and 0.5 gives .50 and then 50.
     * Locale.US keeps the separator a dot so the replace always finds it, and text that does not
     * parse becomes 0.
     */
    private String getAmount(String amt) {
        try {
            double strs = Double.parseDouble(amt);
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            amt = df.format(strs).replace(".", "");
        } catch (Exception e) {
            amt = "0";
        }
        return amt;
    }


    /**
     * Any touch on the outer layout hides the keyboard. Returning false leaves the touch
     * unconsumed, so the normal handling of that touch still happens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSKB();
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSKB() {
        // With no focused view, getCurrentFocus returns null and the resulting exception is
        // caught, so the call then does nothing.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
