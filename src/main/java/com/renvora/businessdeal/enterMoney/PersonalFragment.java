/*
 * Takes a card-payment amount from a custom number keyboard, asks the server for the user's rate
 * channels and limits, and then starts a card-reading screen for a new order. On create, getRates
 * fills arrayList and the limit label, and marks the first rate as selected. Typing is filtered by
 * setPricePoint, and every edit hides the fee. onDone checks the amount against MIN_MONEY and
 * SINGLELIMIT and needs the Bluetooth POS link online. It then either fetches the fee with getFee,
 * which goes on to creat_order, or calls creat_order directly. A returned ORDERID leads to
 * intentToReadCard, which picks the reader screen from isUseNFC or the POS serial prefix.
 */
package com.renvora.businessdeal.enterMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragment;
import com.renvora.bean.RatesBean;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.RatesListViewAdapter;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.ReadCardByNFCActivity;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.dialog.FreeChargeDialog;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.k200LD.ReadCardActivityByK200LD;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.KeywordUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;
import com.renvora.view.customTextView;
import com.renvora.vipcard.PickFreeVipSuccessActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人刷卡收款界面（消费）
 */
public class PersonalFragment extends BaseFragment {
    private String USERMP = AccountManager.getInstance().getUserName();
    private View mBaseView;
    private Context mContext;
    private NumberKeyboardEditText enter_money_et;
    private LinearLayout ll_number_keyboard;
    private LinearLayout ll_open_vip;
    /**
     * ORDERID from the last creat_order response, passed to the card-reading screen.
     */
    private String orderId = "";
    /**
     * Amount in cents, zero-padded to 12 digits by getAmount. Set in onDone and sent unchanged to
     * creat_order and the reader screen.
     */
    private String money = "";
    /**
     * Rate ID of the selected channel, sent to getFee. intentToReadCard clears it and takes it
     * again from the checked entry in arrayList.
     */
    private String rateId = "";
    private TextView msgTv;
    private TextView msgText;
    private RatesListViewAdapter rlvap;
    /**
     * Rate channels parsed by setRatesList. The isChecked flag marks the selected entry, which the
     * dialog, intentToReadCard and showSelectFee all rely on.
     */
    private ArrayList<RatesBean> arrayList = new ArrayList<>();
    private String ratesJson;

    /**
     * Limits are in cents, the same unit as getAmount, and are divided by 100 for display. A value
     * of 0 turns the single-limit check in onDone off.
     */
    private Long SINGLELIMIT = 0l;// 单笔限额
    private Long DAYLIMIT = 0l;// 单日限额
    private Long SINGLEMIN = 0l;// 单笔最小金额

    private customTextView feeTv;


    private double rate = 0;//费率
    private double max = 0;//封顶金额
    private double min = 0.01;//保底金额

    public Logger tLogger;

    private Button mCalculateText;

    private TextView limtTv;

    /**
     * Row last picked in the rate dialog. It starts at -1 so the first tap on any row is handled,
     * and a second tap on the same row is ignored.
     */
    private int clickPosition = -1;
    /**
     * Trade type sent as "1" to both getFee and creat_order. Nothing in this class changes it.
     */
    private int type_state = 1;

    private LinearLayout rl_fee;

    private TextView tv_free_charge;

    private ImageView warm_noti_close;

    private ImageView im_free_vip_pick;

    private TextView tv_sk_vip_tips;

    //NFC

    private boolean isNFCAble = false;

    /**
     * Set by the keyboard action: -2 sets it true and -3 sets it false. intentToReadCard starts
     * the NFC reader screen when it is true.
     */
    private boolean isUseNFC = false;

    private boolean isK200X =true;

    /**
     * afterTextChanged compares the parsed text against this value.
     */
    private static final int MAX_MONEY = 99999999;

    /**
     * Minimum amount in whole yuan. setRatesList overwrites it with SINGLEMIN/100. Because it is
     * static, the value carries over to later instances of this fragment.
     */
    private static long MIN_MONEY = 1;//最小金额

    private static final int NFC_MAX_MONEY = 300;

    /**
     * Counts automatic retries of getRates. Nothing in this class resets it, so once three retries
     * are spent, every later failure shows the retry dialog.
     */
    private int tryNumber = 0;

    /**
     * Time of the last minimum-amount toast, used by toastLimt to show that toast at most once
     * every 3 seconds.
     */
    private long mT = 0l;
    /**
     * Time of the last reader-screen launch, used by intentToReadCard to block a second launch
     * within 2 seconds.
     */
    private long mTime = 0;



    /**
     * The rates request and the listeners are set up here. tLogger is assigned after initView, but
     * the watchers that reach getAmount, which logs, only fire on later text changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // NFC is offered only when the device has an NFC adapter and the stored POS serial
        // contains "K100".
        if(NfcAdapter.getDefaultAdapter(mContext)!=null && AccountManager.getInstance().bInfo.getPOSSN().contains("K100")){
            isNFCAble = true;
        }
        mBaseView = inflater.inflate(R.layout.businessdeal_enter_money_layout, null);
        initView();
        tLogger = LoggerFactory.getLogger("trade");
        // setRatesList refills this list, and the list is also emptied before the first request.
        arrayList.clear();
        getRates();
        enter_money_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent arg2) {
                // Action -3 takes the card-reader path. If Bluetooth is off, it asks the user to
                // enable it and consumes the event without paying, so the user has to confirm
                // again afterwards.
                if(action==-3){
                    isUseNFC = false;
                    if (!BluetoothManageService.enableBuletooth()) {
                        startBluetoothForResult();
                        return true;
                    }else{
                        onDone();
                    }
                }
                // Action -2 takes the NFC path. onDone still requires the Bluetooth POS service to
                // be online before it goes any further.
                if(action ==-2){
                    isUseNFC = true;
                    onDone();
                }
                return false;
            }
        });

        enter_money_et.addTextChangedListener(new TextWatcher() {

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {
                // The hint is cleared on the first edit so it cannot show again once the field is
                // emptied.
                if (!TextUtils.isEmpty(enter_money_et.getHint()))

                    enter_money_et.setHint("");

            }

            @Override

            public void afterTextChanged(Editable s) {
            }

        });

        enter_money_et.setFocusable(true);
        enter_money_et.setFocusableInTouchMode(true);
        enter_money_et.requestFocus();
        // Replaces the application-wide async HTTP client with the shared helper instance.
        BaseApp.asyClient = AsyncHttpClientHelper.getInstance(BaseApp.mContext);

        TextView textView = (TextView) mBaseView.findViewById(R.id.tv_auth_noti);

        // Status "12" and status "13" each show their own real-name review notice, and any other
        // status hides the view.
        if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("12")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("实名认证照片审核不通过，请重新提交审核通过后将恢复正常额度");
        } else if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("13")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("实名认证照片审核中，审核通过后将恢复正常额度");
        } else {
            textView.setVisibility(View.GONE);
        }
        return mBaseView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Location is started on every start because creat_order will not create an order without
        // a successful location.
        LocationUtil.getInstance().startLocation(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The NFC flags are cleared so no state carries over when the fragment is destroyed.
        isNFCAble = false;
        isUseNFC = false;
    }

    public void startBluetoothForResult() {
        // Opens the system prompt to enable Bluetooth. The answer comes back to onActivityResult
        // under ENABLE_BLUETOOTH.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, ENABLE_BLUETOOTH);
    }


    /**
     * Request code that ties the Bluetooth prompt to its result.
     */
    public static final int ENABLE_BLUETOOTH = 111;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When Bluetooth is on after the prompt, the POS management service is started with the
        // stored serial. The payment is not resumed here.
        if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                if (BluetoothManageService.enableBuletooth()) {
                    String PosSn = AccountManager.getInstance().bInfo.getPOSSN();
                    if (!TextUtils.isEmpty(PosSn))
                        BluetoothManageService.startBluetoothManageService(BaseApp.mContext, PosSn);
                } else {
                    toastLong("蓝牙权限被拒绝，无法与POS机通讯");
                }
            }else{
                toastLong("蓝牙权限被拒绝，无法与POS机通讯");
            }
        }
    }

    /**
     * Finds the views and attaches the listeners for the fee button, the rate dialog, the notice
     * toggle, the card binding and the tip text. It also passes isNFCAble to the amount field.
     */
    private void initView() {
        ll_number_keyboard = (LinearLayout) mBaseView.findViewById(R.id.ll_number_keyboard);
        enter_money_et = (NumberKeyboardEditText) mBaseView.findViewById(R.id.enter_money_et);
        enter_money_et.setIsUseNFC(isNFCAble);
        enter_money_et.requestFocus();
        enter_money_et.onTouchEvent(null);
        rl_fee = (LinearLayout) mBaseView.findViewById(R.id.layout_fee);
        msgTv = (TextView) mBaseView.findViewById(R.id.msg_tv);
        mCalculateText = (Button) mBaseView.findViewById(R.id.calcilateFee);

        mCalculateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String moneyText = enter_money_et.getText().toString();
                // Leading zeros are stripped from the padded cents string, so "12.34" becomes
                // "000000001234" and then "1234". Empty text gives "0".
                String amount = Long.toString(Long.parseLong(getAmount(enter_money_et.getText().toString())));

                // Empty text hides the fee. Otherwise a fee is requested only when it is not
                // already shown, and the last argument false means no order follows.
                if(TextUtils.isEmpty(moneyText)){
                    feeTv.setVisibility(View.INVISIBLE);
                    feeTv.setIsVisiabled(false);
                    return ;
                }else if(!feeTv.isVisiabled()){
                    if (!TextUtils.isEmpty(rateId) && !TextUtils.isEmpty(amount))
                        getFee("" + type_state, rateId, amount, false);
                }
                // The flag is set to visible right away, before the fee response arrives. This is
                // what later lets onDone skip getFee.
                feeTv.setVisibility(View.VISIBLE);
                feeTv.setIsVisiabled(true);
            }
        });


        msgTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection dialog opens only when there is more than one rate to choose from.
                if (arrayList.size() > 1) {
                    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.layout_dialog_fee);
                    ListView lv = (ListView) window.findViewById(R.id.rates_lst);
                    rlvap = new RatesListViewAdapter(mContext, arrayList);
                    lv.setAdapter(rlvap);

                    lv.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touching the list hides the soft keyboard of the currently focused
                            // window.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            return imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    });

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Taps on the row that is already selected, or on a position past the
                            // list, are ignored.
                            if (clickPosition == position)
                                return;
                            if (position >= arrayList.size())
                                return;

                            // Unchecks every entry and then checks the tapped one, so exactly one
                            // entry carries the flag that intentToReadCard reads.
                            clickPosition = position;
                            for (int i = 0; i < arrayList.size(); i++) {
                                arrayList.get(i).setIsChecked(false);
                            }
                            arrayList.get(position).setIsChecked(true);
                            setRateAndMax(arrayList.get(position));


                            Long l = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                            String amount = Long.toString(l);

                            rateId = arrayList.get(position).getRateID();

                            // An amount of 0 clears the fee. A fee that is already shown is
                            // fetched again for the new rate, and a hidden fee stays hidden.
                            if(l == 0){
                                feeTv.setText("");
                                feeTv.setVisibility(View.INVISIBLE);
                                feeTv.setIsVisiabled(false);
                            }else if(feeTv.isVisiabled()){
                                feeTv.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(rateId) && !TextUtils.isEmpty(amount))
                                    getFee("" + type_state, rateId, amount, false);
                            }else{
                                feeTv.setVisibility(View.INVISIBLE);
                            }
                            rlvap.notifyDataSetChanged();
                            dialog.dismiss();
                            // Refreshes the summary label with the rate name, percentage and cap
                            // of the new selection.
                            showSelectFee(position);
                        }
                    });
                }
            }
        });
        feeTv = (customTextView) mBaseView.findViewById(R.id.fee);
        limtTv = (TextView) mBaseView.findViewById(R.id.limt);

        tv_free_charge = (TextView) mBaseView.findViewById(R.id.tv_free_charge);
        tv_free_charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FreeChargeDialog dialog = new FreeChargeDialog();
                dialog.show(getFragmentManager(), null);

            }
        });
        // Adds the input-format watcher, which runs alongside the hint-clearing watcher added in
        // onCreateView.
        setPricePoint(enter_money_et);

        warm_noti_close = (ImageView) mBaseView.findViewById(R.id.wram_noti_close);
        View warm_noti_title = mBaseView.findViewById(R.id.wram_noti_title);
        warm_noti_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout wram_noti_layout = (LinearLayout) mBaseView.findViewById(R.id.wram_noti_layout);
                // Toggles the notice panel and swaps the arrow image to match its new state.
                if (wram_noti_layout.getVisibility() == View.VISIBLE) {
                    wram_noti_layout.setVisibility(View.GONE);
                    warm_noti_close.setSelected(true);
                    warm_noti_close.setImageResource(R.drawable.select);
                } else {
                    wram_noti_layout.setVisibility(View.VISIBLE);
                    warm_noti_close.setSelected(false);
                    warm_noti_close.setImageResource(R.drawable.select_up);
                }

            }
        });

        mBaseView.findViewById(R.id.tv_bind_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindCard(null);
            }
        });


        // 领取免费超级会员提示
        im_free_vip_pick = (ImageView) mBaseView.findViewById(R.id.im_free_vip_pick);
        tv_sk_vip_tips = (TextView) mBaseView.findViewById(R.id.tv_sk_vip_tips);
        // Colors the two keywords in the membership tip with the vip yellow color.
        SpannableString spannableString = KeywordUtil.matcherSearchTitle(getResources().getColor(R.color.tv_vip_yellow),
                getString(R.string.fee_vip_about_tips), new String[]{"超级会员", "超低折扣"});
        tv_sk_vip_tips.setText(spannableString);

    }

    @Override
    public void onPause() {
        super.onPause();

        enter_money_et.requestFocus();

    }

    public void onBindCard(View view) {
        Intent intent = new Intent(mContext, MyBankCardActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Throttles the toast: a call at 0 ms shows it, a call at 2000 ms is dropped, and a call at
     * 3500 ms shows it again.
     */
    private void toastLimt() {
        if (System.currentTimeMillis() - mT < 3*1000)
            return;
        mT = System.currentTimeMillis();
        toastShort("刷卡金额不能小于" + MIN_MONEY +"元");
    }

    /**
     * 领取免费超级会员
     */
    private void pick_free_vip() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(3111, jsonObject);
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(VolleyHelper.rootUrl_gaiwen_member, json, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int whatCommand, String message, JSONObject jsonResponse) throws JSONException {
                dismissProgress();
                try {
                    Intent intent = new Intent(getContext(), PickFreeVipSuccessActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

            @Override
            public void onResponse_Error(String whatCommand, String message) {
                ToastUtils.showToast(getActivity(),"" + message);

            }
        });
    }

    /**
     * Keeps the amount to at most one dot and two decimals, and does not let it begin with 0 or a
     * dot. Each fix calls setText, which runs this watcher again with the corrected text.
     */
    public void setPricePoint(final EditText editText){

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (TextUtils.isEmpty(temp)) {
                    return ;
                }

                // 只允许一个小数点
                if (temp.indexOf(".") != temp.lastIndexOf(".")) {

                    // A second dot cuts the text back to just before the last dot, so "1.2."
                    // becomes "1.2".
                    s = s.subSequence(0, temp.lastIndexOf("."));
                    editText.setSelection(s.length());
                    editText.setText(s);
                    return;

                } else if (temp.startsWith(".") || temp.startsWith("0")) {
                    // 首位不能是小数点或0

                    editText.setText("");
                    toastLimt();
                    return;
                } else if (temp.contains(".")) {
                    // 小数点后只能输入两位
                    if (((s.length() - 1) - temp.indexOf(".")) > 2) {
                        s = temp.subSequence(0, temp.indexOf(".") + 3);
                        editText.setSelection(s.length());
                        editText.setText(s);
                    }
                }
                // Both branches hide the fee, so any edit forces onDone or the fee button to fetch
                // the fee again. An amount of 0 also clears the fee text.
                Long l = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                if(l == 0){
                    feeTv.setVisibility(View.INVISIBLE);
                    feeTv.setText("");
                    feeTv.setIsVisiabled(false);
                }else{
                    feeTv.setVisibility(View.INVISIBLE);
                    feeTv.setIsVisiabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (TextUtils.isEmpty(temp)) {
                    feeTv.setText("");
                } else if (temp.indexOf(".") != temp.lastIndexOf(".")) {
                    return;
                } else if (temp.startsWith(".")) {
                    // 首位是小数点时不处理
                } else if (Double.parseDouble(temp) == MAX_MONEY) {//最大金额
                    if (temp.endsWith(".")) {
                        editText.setSelection(s.length());
                        editText.setText(s);
                    }
                }
                feeTv.setVisibility(View.INVISIBLE);
                feeTv.setIsVisiabled(false);

                String string = editText.getText().toString();
                // Keeps the cursor at the end after all of the rewrites above.
                if (!TextUtils.isEmpty(string))
                    editText.setSelection(string.length());
            }
        });
    }

    /**
     * Copies the percentage, cap and minimum of the chosen rate into fields.
     */
    private void setRateAndMax(RatesBean rb) {
        rate = rb.getChannelvalue();
        max = rb.getChannelrateceil();
        min = rb.getChannelMinValue();
    }

    /**
     * The checks run in a fixed order: empty, below MIN_MONEY yuan, above SINGLELIMIT cents, then
     * the Bluetooth link. Only after that does it choose between getFee and creat_order.
     */
    public void onDone() {
        String string = enter_money_et.getText().toString();
        if (TextUtils.isEmpty(string)) {
            toastLong("金额不得为空");
            return;
        } else if (Double.parseDouble(string) < MIN_MONEY) {
            toastLong("刷卡金额不能小于" + MIN_MONEY +"元");
            return;
        }
        money = getAmount(enter_money_et.getText().toString());

        // Example: with SINGLELIMIT 5000000, "50001" becomes 5000100 cents, which is rejected with
        // a limit of 50000 yuan.
        if(SINGLELIMIT>0&&Long.parseLong(money)>SINGLELIMIT){
            toastLong("单笔刷卡金额不能大于" + SINGLELIMIT/100 + "元");
            return;
        }

        // When the POS link is offline, the service is started and the call returns. The user then
        // has to confirm the amount again.
        if (!BluetoothManageService.isOnline()) {
            startBluetoothWacthService();
            return;
        }

        // When no fee is shown, getFee runs with true and creates the order after a non-empty FEE.
        // When the fee is already shown, the order is created directly.
        if(!feeTv.isVisiabled()){
            String amount = Long.toString(Long.parseLong(getAmount(enter_money_et.getText().toString())));
            if (TextUtils.isEmpty(rateId) || TextUtils.isEmpty(amount))
                return;
            getFee("" + type_state, rateId, amount, true);
        }else{
            creat_order("" + type_state);
        }
    }

    /**
     * The service is started only when a POS serial is stored.
     */
    private void startBluetoothWacthService(){
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN()))
            BluetoothManageService.startBluetoothManageService(mContext, AccountManager.getInstance().bInfo.getPOSSN());
    }

    /**
     * 把分为单位的金额转成元为单位的金额
     **/
    private String formatAmunt(String money) {
        // Turns a cents string into yuan with two decimals, so "1234" becomes "12.34". Empty input
        // gives "0.00".
        if (TextUtils.isEmpty(money))
            return "0.00";
        double d1 = Double.valueOf(money);
        return String.format(Locale.US, "%.02f", (d1 / 100));
    }

    /**
     * 把元为单位的金额转成分单位的金额（左补0到12位）
     **/

    public String getAmount(String amount) {

        // "12.3" is formatted as "12.30", the dot is removed to give "1230", and the result is
        // padded to "000000001230". "#.00" prints 0.5 as ".50", which gives "000000000050".
        try {
            if (TextUtils.isEmpty(amount)) {
                amount = "0.00";
            }
            double money = Double.parseDouble(amount);
            DecimalFormat myformat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            myformat.setRoundingMode(RoundingMode.HALF_DOWN);
            String temp = myformat.format(money);

            if (temp.indexOf(".") > -1) {
                temp = temp.replace(".", "");
            }

            int legth = temp.length();

            String zero = "";
            // Left-pads with zeros to 12 characters. A string that is already longer is returned
            // unpadded.
            for (int i = 0; i < 12 - legth; i++) {
                zero += "0";
            }
            temp = zero + temp;
            tLogger.debug("{}", temp);
            return temp;
        } catch (Exception e) {
            tLogger.debug("{}", e);
            // Input that cannot be parsed is treated as an amount of zero.
            return "000000000000";
        }

    }

    /**
     * Returns without creating an order when the location check fails. Otherwise it sends the
     * type, the amount in cents and the coordinates.
     */
    private void creat_order(String type) {
        //验证是否开启位置
        if(!LocationUtil.getInstance().isLocationSuccess(getActivity())) return;

        JSONObject creatorder = WebJsonHelper.CREATE_ORDER(type, money, LocationUtil.getLatitude(), LocationUtil.getLongtitude());
        JSONObject json = WebJsonHelper.webJson(CommandBean.CREATE_ORDER, creatorder);

        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int whatCommand, String message, JSONObject jsonResponse) throws JSONException {
                dismissProgress();
                orderId = jsonResponse.optString("ORDERID");
                // An empty ORDERID stops the flow without a message.
                if (TextUtils.isEmpty(orderId))
                    return;
                intentToReadCard();
            }

            @Override
            public void onResponse_Error(String whatCommand, String message) {
                toastShort(message);
                dismissProgress();
            }
        });
    }

    /**
     * Two guards stop duplicate launches: a 2-second throttle and a check that ReadCardActivity is
     * not already open. mTime is set before the rate check, so even a failed attempt starts a new
     * throttle window.
     */
    private void intentToReadCard(){
        if (System.currentTimeMillis()-mTime<2000) {
            toastShort("操作过于频繁");
            return;
        }
        if(BaseActivity.hasActivity("ReadCardActivity")) return;

        mTime = System.currentTimeMillis();
        rateId = "";
        // Takes the first checked rate, and logs its ID, name, percentage and cap.
        for (int i = 0; i < arrayList.size(); i++) {
            if (!arrayList.get(i).isChecked())
                continue;
            rateId = arrayList.get(i).getRateID();
            tLogger.debug("rate-rateId-->" + rateId);
            tLogger.debug("rate-RateMsg-->" + arrayList.get(i).getRateMsg());
            tLogger.debug("rate-Channelvalue-->" + arrayList.get(i).getChannelvalue());
            tLogger.debug("rate-Channelrateceil-->" + arrayList.get(i).getChannelrateceil());
            break;
        }
        // With no checked rate the payment stops here, and the rates are requested again.
        if (TextUtils.isEmpty(rateId)) {
            toastLong("没有找到可用费率，无法继续进行交易！");
            tryAginRates();
            return;
        }

        String lati = LocationUtil.getLatitude();
        String longti = LocationUtil.getLongtitude();

        // The NFC choice takes priority over the POS type. After that, the serial prefix "GW" or
        // "LD" picks a dedicated reader screen, and any other serial uses ReadCardActivity.
        if(isUseNFC){
            ReadCardByNFCActivity.startReadCardActivityConsume(getActivity(), BusinessDealBean.MICROMER_OWN, money, orderId, rateId, lati, longti);
            return;
        }

        if(AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")){
            ReadCardActivityByK200G.startReadCardActivityConsume(getActivity(), BusinessDealBean.MICROMER_OWN, money, orderId, rateId,lati, longti);
        }else if(AccountManager.getInstance().bInfo.getPOSSN().startsWith("LD")){
            ReadCardActivityByK200LD.startReadCardActivityConsume(getActivity(), BusinessDealBean.MICROMER_OWN, money, orderId, rateId,lati, longti);
        }else{
            ReadCardActivity.startReadCardActivityConsume(getActivity(), BusinessDealBean.MICROMER_OWN, money, orderId, rateId,lati, longti);
        }
    }

    /**
     * 获取费率列表
     **/
    private void getRates() {
        // Requests the rate list for the customer ID with TYPE "0". Each response is also stored
        // in AccountManager.
        JSONObject getRatesJson = new JSONObject();
        try {
            getRatesJson.put("USERMP", AccountManager.getInstance().getCustomerId());
            getRatesJson.put("TYPE", "0");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.GET_RATE_LIST, getRatesJson);
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int whatCommand, String message, JSONObject jsonResponse) throws JSONException {
                dismissProgress();

                AccountManager.getInstance().setRatesJson(jsonResponse.toString());
                setRatesList(jsonResponse);
                ratesJson = jsonResponse.toString();
                if (TextUtils.isEmpty(ratesJson)) {
                    try {
                        tryAginRates();
                    } catch (Exception e) {
                        Log.d("", e.toString());
                    }
                }

            }

            @Override
            public void onResponse_Error(String whatCommand, String message) {
                dismissProgress();
                // After an error, a retry happens only if no rate response has been kept from an
                // earlier call.
                if (TextUtils.isEmpty(ratesJson)) {
                    try {
                        tryAginRates();
                    } catch (Exception e) {
                        Log.d("", e.toString());
                    }
                }
            }
        });
    }

    private String fee = "";

    /**
     * The FEE field is in cents and is shown as "¥ 12.34" for "1234", and stored in yuan in the
     * account info. With isSuccess true, a non-empty FEE goes straight on to creat_order.
     */
    private void getFee(String type, String rateid, String amount, final boolean isSuccess) {
        JSONObject jsonObject = WebJsonHelper.getFee(type, rateid, amount);
        JSONObject json = WebJsonHelper.webJson(CommandBean.TRADE_SHUA_FEE, jsonObject);
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int whatCommand, String message, JSONObject jsonResponse) throws JSONException {
                dismissProgress();

                String cause = jsonResponse.optString("FEE");
                fee = cause;
                if (!TextUtils.isEmpty(cause)) {
                    feeTv.setText("¥ " + formatAmunt(cause));
                    AccountManager.getInstance().bInfo.setFEE(Double.valueOf(formatAmunt(cause)));
                    if(isSuccess)
                        creat_order("" +type_state);
                }else{
                    // An empty FEE hides the fee and creates no order, so the payment started in
                    // onDone stops here.
                    feeTv.setText("");
                    feeTv.setVisibility(View.INVISIBLE);
                    feeTv.setIsVisiabled(false);
                }
            }

            @Override
            public void onResponse_Error(String whatCommand, String message) {
                // A failed fee request only closes the progress dialog, and no order is created.
                dismissProgress();
            }
        });
    }

    private void tryAginRates() {
        // The first three failures retry on their own. After that a dialog asks the user, and
        // confirming calls getRates directly without changing the counter.
        if (tryNumber < 3) {
            tryNumber++;
            getRates();

        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

            builder.setTitle("温馨提示");
            builder.setMessage("网络连接不稳定，是否重试一次？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getRates();
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Parses the limits in cents, with unparsable values set to 0 and absent keys keeping their
     * old value. It builds the limit label, then rebuilds the rate list and the selection from
     * RATELIST.
     */
    public void setRatesList(JSONObject jsonObject) {
        if (jsonObject.has("SINGLELIMIT")) {
            try {
                SINGLELIMIT = Long.parseLong(jsonObject.optString("SINGLELIMIT"));// 单笔限额
            } catch (Exception e) {
                SINGLELIMIT = 0l;
            }
        }
        if (jsonObject.has("DAYLIMIT")) {
            try {
                DAYLIMIT = Long.parseLong(jsonObject.optString("DAYLIMIT"));// 单日限额
            } catch (Exception e) {
                DAYLIMIT = 0l;
            }
        }
        if (jsonObject.has("SINGLEMIN")) {
            try {
                SINGLEMIN = Long.parseLong(jsonObject.optString("SINGLEMIN"));// 最小金额
            } catch (Exception e) {
                SINGLEMIN = 0l;
            }
        }

        StringBuffer sb = new StringBuffer();

        // Example: SINGLELIMIT 5000000 gives 50000.0, then "50000.0", and "#" formats that as
        // "50000".
        if (SINGLELIMIT > 0) {
            DecimalFormat f = new DecimalFormat("#");
            f.setRoundingMode(RoundingMode.HALF_DOWN);
            sb.append("单笔限额  " + f.format(Double.valueOf(bigDoubleToString((double) SINGLELIMIT / 100))) + " 元 ");
        }
        if (DAYLIMIT > 0) {
            DecimalFormat f = new DecimalFormat("#");
            f.setRoundingMode(RoundingMode.HALF_DOWN);
            // The day limit gets leading spaces only when a single limit was already written
            // before it.
            if (TextUtils.isEmpty(sb.toString()))
                sb.append("单日限额  " + f.format(Double.valueOf(bigDoubleToString((double) DAYLIMIT / 100))) + " 元 ");
            else
                sb.append("        单日限额  " + f.format(Double.valueOf(bigDoubleToString((double) DAYLIMIT / 100))) + " 元 ");
        }


        limtTv.setText(sb.toString());
        if (jsonObject.has("RATELIST")) {
            // The list is replaced only when the response has RATELIST. Otherwise the old rates
            // and the old selection stay.
            arrayList.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("RATELIST");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                RatesBean ratesBean = new RatesBean();
                try {
                    ratesBean.setRateID(jsonArray.getJSONObject(i).optString("CHANNELCODE"));
                    ratesBean.setRateMsg(jsonArray.getJSONObject(i).optString("CHANNELNAME"));
                    ratesBean.setChannelrateceil(jsonArray.getJSONObject(i).optString("CHANNELRATECEIL"));
                    ratesBean.setChannelvalue(jsonArray.getJSONObject(i).optString("CHANNELVALUE"));

                    if (jsonArray.getJSONObject(i).has("RATEBELOW")) {
                        ratesBean.setChannelMinValue(jsonArray.getJSONObject(i).optString("RATEBELOW"));
                    }
                    arrayList.add(ratesBean);

                } catch (JSONException e) {
                    tLogger.debug("{}", e);
                } finally {
                    // Index 0 is checked and its values are copied in finally, so this runs
                    // whether or not reading that entry threw.
                    if (i == 0) {
                        // 默认选择第一个
                        ratesBean.setIsChecked(true);
                        setRateAndMax(ratesBean);
                    }
                }
            }

            // Integer division, so SINGLEMIN 150 gives MIN_MONEY 1. This is updated only when
            // RATELIST is present.
            MIN_MONEY = SINGLEMIN/100;
            //默认显示第一个费率
            showSelectFee(0);
            // The default rateId follows the first entry, which matches the entry checked above.
            rateId = arrayList.isEmpty() ? "" : arrayList.get(0).getRateID();
            // The fee row is hidden for any non-empty list. A single rate also hides the selection
            // mark.
            if (arrayList.size() == 1) {
                rl_fee.setVisibility(View.GONE);
                this.mBaseView.findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
            }
            // 费率多于一个时也隐藏
            if (arrayList.size() > 1) {
                rl_fee.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the plain decimal text of a double, so 500.0 becomes "500.0". It returns "" if the
     * conversion throws.
     */
    public String bigDoubleToString(double doubleNum) {
        String value = "";
        try {
            BigDecimal bd = new BigDecimal(doubleNum + "");

            value = bd.toPlainString();
        } catch (Exception e) {
            tLogger.debug(e.toString());
        }
        return value;
    }

    private String getID() {
        String id = null;
        for (int i = 0; i < arrayList.size(); i++) {

            if (arrayList.get(i).isChecked()) {
                id = arrayList.get(i).getRateID();
            }
        }
        return id;
    }

    private void showSelectFee(int position) {
        // Out-of-range positions, including position 0 on an empty list, are ignored.
        if(position>=arrayList.size()) return;
        RatesBean ratesBean = arrayList.get(position);

        // A cap of 0 shows only the name and percentage. A non-zero cap adds the cap in yuan after
        // the percentage.
        if (ratesBean.getChannelrateceil() == 0) {
            msgTv.setText(ratesBean.getRateMsg() + "    " + ratesBean.getChannelvalue() + "% ");
        } else {
            msgTv.setText(ratesBean.getRateMsg() + "    " + ratesBean.getChannelvalue() + "%    封顶  " + ratesBean.getChannelrateceil() + "  元");
        }
        if (arrayList.size() == 1) {
            rl_fee.setVisibility(View.INVISIBLE);
            this.mBaseView.findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
        }
    }

    private Double returnSingleMin(Long amount) {
        String money = null;

        money = String.valueOf(SINGLEMIN);

        return Double.valueOf(formatAmunt(money));
    }

}
