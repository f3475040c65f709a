/*
 * Runs a cash-withdrawal screen. On creation it loads the user's profile to show the payout bank
 * and card icon, and queries balances to show the withdrawable amount and to warn when CASH and
 * BALANCE differ. The confirm button checks that a trade password exists, sets isCashOut and asks
 * for the fee on the typed amount. The fee response then shows a confirmation, runs
 * requestStatues, or goes straight to crashOut, which checks the amount and opens the password
 * dialog. Typed amounts are in yuan and getAmount turns them into fen strings; server amounts are
 * in fen and are divided by 100 for display.
 */
package com.renvora.profit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.utils.AmountUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.pwdkeyboard.PasswordCashOutDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现流程
 */
public class UserCashOutActivity extends BaseActivity {

    /**
     * Anchor for the password popup in crashOut; it is re-enabled when that popup is dismissed.
     */
    private Button btn_out_cash;
    private EditText et_amt;//提现金额
    private TextView tv_cardNum,tv_bankName,tv_enable_cash_out,tv_normal,tv_fast;//提现的银行卡，可提现金额
    private RadioGroup rdGroup;
    private RadioButton rdBtn_normal,rdBtn_fast;//提现方式根据金额不同，手续费不同
    private TextView tv_userName;//开户人
    private ImageView imgv_amount_left_icon;

    /**
     * Customer id taken from AccountManager in initView; it is sent with the balance query and
     * passed to the password dialog.
     */
    private String phoneNum;

    private Gson gson = new Gson();
    /**
     * Replaced with a fresh Gson-parsed object on each balance response.
     */
    private UserBalanceQuery balanceQuery = new UserBalanceQuery();

    /**
     * Either "1" (the normal option) or "2" (the fast option), set by tapping the option texts.
     * Fee, status and password requests read this field when they are built.
     */
    private String orderType = "2";//快速提现代码
    /**
     * Last text read from the amount field, in yuan as typed; it is refreshed before each request
     * that uses it.
     */
    private String txAmt = "0";//提现金额
    /**
     * Withdrawable amount in fen as the server sends it; it stays "0" until a balance response
     * with a non-empty CASH arrives.
     */
    private String enableCash = "0";//可提现金额
    /**
     * Cleared when a balance response shows CASH and BALANCE differing.
     */
    private boolean  no_blocking_fund = true;//检测冻结资金是否为零
    /**
     * Set only by the confirm button. A fee response goes on to a dialog or to crashOut only while
     * this is true, and every fee response leaves it false. Fee lookups triggered by focus changes
     * or option taps therefore show no dialog.
     */
    private boolean isCashOut = false;//是否走提现流程

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_cashout);
        mContext = this;
        // initView must run before requestUserMsg, because that response writes into tv_bankName
        // and imgv_amount_left_icon, which initView looks up.
        initView();
        requestUserMsg();
    }

    private void initView(){
        TextView textTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        textTitle.setText(getString(R.string.main_tiquxianjin));//"提取现金"
        TextView title_tv_amount = (TextView)findViewById(R.id.title_tv_amount);//提现说明的点击
        title_tv_amount.setVisibility(View.VISIBLE);
        title_tv_amount.setTextSize(14);
        title_tv_amount.setText(getString(R.string.main_tiquxianjin_shuoming));
        title_tv_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the withdrawal instructions page in the in-app web view, with a left-slide
                // transition.
                H5Activity.newInstance(UserCashOutActivity.this,"提现说明", VolleyHelper.CashOutInstrutionUrl,false);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        phoneNum = AccountManager.getInstance().getCustomerId();

        rdBtn_normal = (RadioButton) findViewById(R.id.rdBtn_nomal);
        rdBtn_fast = (RadioButton) findViewById(R.id.rdBtn_quick);
        tv_normal = (TextView)findViewById(R.id.cash_out_tv_nromal);//小额提现方式
        // Selecting the normal option switches orderType to "1" and asks for its fee.
        // requestTradeFee sends nothing while the amount field is empty.
        tv_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdBtn_normal.setChecked(true);
                orderType = "1";
                requestTradeFee(orderType);
            }
        });
        tv_fast = (TextView)findViewById(R.id.cash_out_tv_fast);//实时到账
        // Selecting the fast option switches orderType to "2" and asks for a fee only when an
        // amount has been typed.
        tv_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdBtn_fast.setChecked(true);
                orderType = "2";
                if (!TextUtils.isEmpty(et_amt.getText().toString())) {
                    requestTradeFee(orderType);
                }
            }
        });
        et_amt = (EditText)findViewById(R.id.cash_out_et_amt);//提现金额
        // When the amount field loses focus with text in it, the fee is fetched for the current
        // orderType. isCashOut is false at that point, so no dialog follows.
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (!hasfocus&&!TextUtils.isEmpty(et_amt.getText().toString())) {
                    requestTradeFee(orderType);
                }
            }
        });
        // The callback writes tv_enable_cash_out, which is looked up a few lines below, so this
        // relies on the response arriving after initView has returned.
        requestUserBalance();

        tv_cardNum = (TextView)findViewById(R.id.tv_out_cash_cardNum);//提现银行卡
        tv_bankName = (TextView)findViewById(R.id.cash_out_tv_bank_name);//提现银行卡名称
        imgv_amount_left_icon = (ImageView)findViewById(R.id.imgv_amount_left_icon); // 银行icon
        tv_enable_cash_out = (TextView)findViewById(R.id.tv_enable_cash_out);//可提现金额

        btn_out_cash = (Button)findViewById(R.id.btn_out_cash);//确认提现按钮
    }

    /**
     * Attaches a watcher that keeps the amount a valid money value and re-requests the fee after
     * each change. Calling setText inside onTextChanged fires the watcher again with the corrected
     * text.
     */
    public void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals. For "12.345" the point is at index 2 and
                    // 6-1-2=3>2, so the text is cut to indexOf+3 = "12.34" and the cursor is moved
                    // to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after the point at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero may be followed only by a point: "05" is reset to "0". The return
                // skips the fee request for the rejected text, because the re-entrant call made by
                // setText handles "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }

                // Whichever branch runs, the fee is requested for the current orderType; an empty
                // field sends nothing inside requestTradeFee.
                if (orderType.equals("2") && !TextUtils.isEmpty(s)) {//如果是实时交易
                    requestTradeFee(orderType);
                }else {
                    requestTradeFee(orderType);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setFee(String fee) {
        DecimalFormat format = new DecimalFormat("#.00");
        Double amount = Double.parseDouble("" + fee);
    }

    /**
     * 请求用户信息
     */
    private void requestUserMsg(){
        // Asks for the user's profile with the NEW_MER_INFO command, shows a progress view and
        // allows 30 seconds before the request fails.
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                WebJsonHelper.QUERY_USERINFO("2"));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(30 * 1000, requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int requestAsynctask, String errorCode, JSONObject responseBody) throws JSONException {
                dismissProgress();
                try {
                    // Copies the profile fields into the shared AccountManager bInfo. optString
                    // yields "" for missing keys, so absent fields are stored as empty strings
                    // rather than null.
                    AccountManager.getInstance().bInfo.setUSERID(responseBody.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(responseBody.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(responseBody.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(responseBody.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(responseBody.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(responseBody.optString("CARDNO"));//银行卡号
                    AccountManager.getInstance().bInfo.setBRANCHNAME(responseBody.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setSUBBANKCODE(responseBody.optString("SUBBANKCODE"));
                    AccountManager.getInstance().bInfo.setBANKCODE(responseBody.optString("BANKCODE"));
                    AccountManager.getInstance().bInfo.setBANKNAME(responseBody.optString("BANKNAME"));
                    AccountManager.getInstance().bInfo.setPROVINCE(responseBody.optString("PROVINCE"));
                    AccountManager.getInstance().bInfo.setCITY(responseBody.optString("CITY"));
                    AccountManager.getInstance().bInfo.setBANKPROVINCENAME(responseBody.optString("BANKPROVINCENAME"));
                    AccountManager.getInstance().bInfo.setBANKCITYNAME(responseBody.optString("BANKCITYNAME"));
                    AccountManager.getInstance().bInfo.setBANK_ACC_ID(responseBody.optString("BANK_ACC_ID"));//账户ID

                    Bitmap bitmap = null;
                    try {
                        String bank_code =  responseBody.optString("BANKCODE");//银行代码
                        if (!TextUtils.isEmpty(bank_code)) {
                            // The bank icon is loaded from assets as
                            // icon_bank/bank_<BANKCODE>.png. A missing file throws IOException,
                            // which is caught below, and the finally block closes the stream even
                            // if decoding throws.
                            InputStream in = mContext.getAssets().open("icon_bank/bank_" + bank_code + ".png");
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Falls back to the default bank drawable when BANKCODE is empty, the asset is
                    // missing, or decodeStream could not decode the file and returned null.
                    if (bitmap == null) {
                        imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
                    } else {
                        imgv_amount_left_icon.setImageBitmap(bitmap);
                    }
                    // Appends the last four card digits to the bank name. For CARDNO
                    // "6222021234567890" it shows BANKNAME + "  (尾号7890)". Card numbers of four
                    // characters or fewer leave tv_bankName as it was.
                    String card = responseBody.optString("CARDNO");
                    if (card.length()>4){
                        String card_num_last = "  (尾号" + card.substring(card.length()-4,card.length())+ ")";
                        tv_bankName.setText(responseBody.optString("BANKNAME")+card_num_last);
                    }
                } catch (Exception e) {
                    // Any other failure while filling the views is logged, and the views not yet
                    // set keep their layout defaults.
                    AppLogger.e(e.toString());
                }

            }
        });
    }

    /**
     *请求提现手续费
     */
    private void requestTradeFee(final String type){
        Log.e("orderType-------->",orderType+"type="+type);
        // With an empty amount field nothing is sent and isCashOut keeps its value.
        if (!TextUtils.isEmpty(et_amt.getText())) {
            txAmt = et_amt.getText().toString();
            // The fee query carries the amount in fen, for example "12.5" becomes "1250" via
            // getAmount. It uses the orderType field; the type argument appears only in the log
            // line above.
            JSONObject requestJson = WebJsonHelper.webJson(CommandBean.TRADE_FEE,
                    WebJsonHelper.getTradeFee(""+Long.parseLong(getAmount(txAmt)),orderType));
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String errorCode, String errorMsg) {
                    dismissProgress();
                    isCashOut = false;
                    toastShort(errorMsg);
                }

                @Override
                public void onResponse_Body(int requestAsynctask, String errorCode, JSONObject responseBody) throws JSONException {
                    dismissProgress();
                    // With no FEE in the response, no dialog appears and isCashOut is cleared.
                    if (responseBody == null ||responseBody.optString("FEE")==null
                        ||TextUtils.isEmpty(responseBody.optString("FEE"))) {
                        isCashOut = false;
                        return;
                    }
                    CustomDialog.Builder dialog = new CustomDialog.Builder(UserCashOutActivity.this);
                    if (orderType.equals("2")) {//快速提现
                        // FEE is in fen, so "150" is shown as 150/100 = "1.50" yuan. Continuing
                        // goes to requestStatues, which checks eligibility before crashOut.
                        dialog.setMessage("快速提现将收取" +   String.format("%.02f",(Double.parseDouble(responseBody.optString("FEE")))/100) + "元的手续费，是否继续提现？");
                        dialog.setPositiveButton("继续提现", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                requestStatues();
                            }
                        });

                        dialog.setNegativeButton("我再想想",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        try {
                            // The confirmation appears only when the confirm button started this
                            // lookup, and the flag is cleared first so a later fee response cannot
                            // reopen it.
                            if (isCashOut) {//走提现流程
                                isCashOut = false;
                                dialog.create().show();
                            }
                        } catch (Exception ignore) {

                        }
                    } else if (orderType.equals("1")) {//小额提现

                            Log.e("OrderType 1",responseBody.optString("FEE"));
                            // The normal option skips requestStatues. A FEE of exactly "0" goes
                            // straight to crashOut, while any other string, including "0.00",
                            // shows a fee confirmation first.
                            if (responseBody.optString("FEE").equals("0")) {
                              if (isCashOut) {
                                    isCashOut = false;
                                    crashOut();
                                }
                        } else {//手续费不为0的
                                if (isCashOut) {
                                    isCashOut = false;
                                    dialog.setMessage("小额提现超过15次，将收取" +   String.format("%.02f",(Double.parseDouble(responseBody.optString("FEE")))/100) + "元的手续费，是否继续提现？");
                                    dialog.setPositiveButton("继续提现", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            crashOut();
                                        }
                                    });

                                    dialog.setNegativeButton("我再想想",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    try {
                                        dialog.create().show();
                                    } catch (Exception ignore) {

                                    }
                                }
                            }
                    }
                }
            });
        }
    }

    /**
     * 查询可提现金额
     */
    private void requestUserBalance(){
        // Queries the balances for phoneNum with the ACCOUNT_DATA command.
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
                WebJsonHelper.getUserBalanceQuery(phoneNum));
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int requestAsynctask, String errorCode, JSONObject responseBody) throws JSONException {
                dismissProgress();
                AppLogger.e("BalanceQuery",responseBody.toString());
                // Gson maps the whole response onto UserBalanceQuery; CASH and BALANCE are read
                // from it as fen strings.
                balanceQuery = gson.fromJson(responseBody.toString(), UserBalanceQuery.class);
                double freezeAmount = 0.00;
                // An empty CASH leaves enableCash and the label unchanged and counts as 0 below.
                // CASH "12345" is shown as "123.45元".
                if (!TextUtils.isEmpty(balanceQuery.getCASH())) {
                    enableCash = balanceQuery.getCASH();//可提现金额
                    freezeAmount = Double.parseDouble(balanceQuery.getCASH());
                    tv_enable_cash_out.setText(getString(R.string.enable_cash) + String.format("%.02f",(Double.parseDouble(enableCash))/100) + "元");
                }
                double balanceAmount = 0.00;
                if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
                   balanceAmount   = Double.parseDouble(balanceQuery.getBALANCE());
                }
                // Any non-zero gap between CASH and BALANCE shows the blocking dialog. For
                // example, CASH 10000 and BALANCE 12000 give -2000, so the dialog is shown.
                double freeze_balance = freezeAmount - balanceAmount;
                if (freeze_balance != 0) {
                    no_blocking_fund = false;
                    CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
                    dialog.setMessage(getString(R.string.can_not_crash_out));
                    // The thaw button opens the income statement screen with FLAG 4.
                    dialog.setPositiveButton(getString(R.string.thaw), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(UserCashOutActivity.this,
                                    IncomeStatementActivity.class);
                            intent.putExtra("FLAG", 4);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    try {
                        dialog.create().show();
                    } catch (Exception ignore) {

                    }
                }
            }
        });
    }

    /**
     * Dispatches clicks by view id for the confirm button and the withdraw-all text.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_out_cash://提现
                // Without a trade password ("0"), the user is offered the password setup screen
                // and the withdrawal stops here.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")){
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(UserCashOutActivity.this,SetTradePwdActivity.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.set_after), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        builder.create().show();
                    } catch (Exception ignore) {

                    }
                    return;
                }
                if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    Toast.makeText(UserCashOutActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else {
                        // The flow continues in the fee response, which reads isCashOut. The fee
                        // request is built from the orderType field.
                        isCashOut = true;
                        requestTradeFee("2");
                }

                break;
            case R.id.cash_out_all://全部提现--设置提现金额
                // Fills in the full withdrawable amount, converted from fen to yuan with Locale.US
                // so the decimal mark is a point, which parseDouble and getAmount need. For
                // example, "12345" becomes "123.45".
                et_amt.setText(String.format(Locale.US, "%.02f", Double.parseDouble(enableCash) / 100));
                et_amt.setSelection(et_amt.getText().length());
                break;
        }
    }

    /**
     * 提现流程
     */
   private void crashOut() {

       // Re-reads the field, because the text may have changed since the fee request.
       txAmt = et_amt.getText().toString();//提现金额
       if (!TextUtils.isEmpty(txAmt)) {
           // The cap is in yuan. 10,000,000 yuan is 1,000,000,000 fen, which still fits in an int,
           // so the Integer.parseInt below stays in range for amounts that pass this check.
           if (Double.parseDouble(txAmt) > 10000000) {//提示金额过大
               Toast.makeText(UserCashOutActivity.this, getString(R.string.out_cash_too_more), Toast.LENGTH_SHORT).show();
               return;
           }
       }

       int txAmt_int = 0;//提现金额
       if (!TextUtils.isEmpty(txAmt)) {
           // Converts yuan to fen, for example "100.5" becomes "10050".
           txAmt_int = Integer.parseInt(getAmount(txAmt));//提现金额:元转分
       }

       // The checks run in a fixed order: nothing withdrawable, zero amount, amount above the
       // balance. Each check toasts and stops, so only the first failing reason is shown.
       if (Double.parseDouble(enableCash) == 0) {//可提现金额为0
           Toast.makeText(UserCashOutActivity.this, getString(R.string.no_enable_cash), Toast.LENGTH_SHORT).show();
           return;
       }
       if (txAmt_int == 0) {//提现金额为0
           Toast.makeText(UserCashOutActivity.this, getString(R.string.withdraw_cash_empty), Toast.LENGTH_SHORT).show();
           return;
       }
       // Both sides are in fen, so "100.5" typed (10050) against enableCash "10000" is rejected.
       if (txAmt_int > Double.parseDouble(enableCash)) {//提现金额大于可提现额
           Toast.makeText(UserCashOutActivity.this, getString(R.string.withdraw_cash_more_than_enable), Toast.LENGTH_SHORT).show();
           return;
       }

       if (txAmt_int > 0 && Double.parseDouble(enableCash) >= txAmt_int) {
           AppLogger.e("out_cash","" + txAmt_int);
           // The password dialog receives orderType, the customer id and the amount in fen, and is
           // anchored on the confirm button with the amount formatted by AmountUtil.
           PasswordCashOutDialog passwordCashOutDialog = new PasswordCashOutDialog(UserCashOutActivity.this,
                   orderType,phoneNum,""+txAmt_int,"");
           passwordCashOutDialog.showPop(btn_out_cash, AmountUtil.getAmount(txAmt_int + ""));
           passwordCashOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialogInterface) {
                   // Closing the password dialog re-enables the confirm button.
                   btn_out_cash.setEnabled(true);
               }
           });

       }
   }

    /**
     * 金额转分
     */
  private String getAmount(String s) {
      // Converts a yuan string to a fen string by formatting it with two decimals and then
      // dropping the point: "12.5" becomes "12.50" and then "1250"; "0.05" formats as ".05" and
      // becomes "05", which parses to 5. Unparseable input yields "0". The US symbols make sure a
      // point is the character removed.
      String amountStr = "0";
      try {
          double v = Double.parseDouble(s);
          DecimalFormat dfs = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
          amountStr = dfs.format(v).replace(".", "");
      } catch (Exception e) {
          return amountStr;
      }
      return amountStr;
  }

    /**
     * 获取提现状态
     */
  private void requestStatues(){
      // Reached only from the fast-withdrawal fee dialog. It sends the amount in fen and orderType
      // with the CASH_FLAG command, and does nothing when the field is empty.
      if (!TextUtils.isEmpty(et_amt.getText())) {
          txAmt = et_amt.getText().toString();
          JSONObject requestJson = WebJsonHelper.webJson(CommandBean.CASH_FLAG,
                  WebJsonHelper.getStatues(""+ Long.parseLong(getAmount(txAmt)),orderType));//提现金额(单位：分)

          showProgress(getParent());
          VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
              @Override
              public void onResponse_Error(String errorCode, String errorMsg) {
                  dismissProgress();
                  toastShort(errorMsg);
              }

              @Override
              public void onResponse_Body(int requestAsynctask, String errorCode, JSONObject responseBody) throws JSONException {
                  dismissProgress();
                  AppLogger.d("JAMY",responseBody.toString());
                  String flag =  responseBody.optString("FLAG");
                  String messge = responseBody.optString("MESSAGE");
                  // FLAG "0" continues to crashOut. "1" shows the server MESSAGE with a button to
                  // card binding, which is opened with isCashOut=true. "2" shows MESSAGE with only
                  // a dismiss button. Any other value shows nothing.
                  if ("0".equals(flag)) {//流程通过
                      crashOut();
                  } else if ("1".equals(flag)){//绑定银行卡
                      CustomDialog.Builder builder = new CustomDialog.Builder(UserCashOutActivity.this);
                      builder.setTitle(R.string.warm_noti);
                      builder.setMessage(messge);
                      builder.setPositiveButton(getString(R.string.tobind), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                              Intent intent = new Intent(UserCashOutActivity.this,CreditCardAuth1Activity.class);
                              intent.putExtra("isCashOut",true);
                              startActivity(intent);
                              overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                          }
                      });
                      try {
                          builder.create().show();
                      } catch (Exception ignore) {

                      }
                  } else if ("2".equals(flag)){

                      CustomDialog.Builder builder = new CustomDialog.Builder(UserCashOutActivity.this);
                      builder.setTitle(R.string.warm_noti);
                      builder.setMessage(messge);
                      builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                          }
                      });
                      try {
                          builder.create().show();
                      } catch (Exception ignore) {

                      }
                  }
              }
          });
      }
  }
}
