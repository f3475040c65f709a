/*
 * Android screen for withdrawing the signed-in user's available cash to their bound bank card. On
 * creation it loads the card details (QUERY_CASH_BASE_INFO) and the withdrawable balance
 * (ACCOUNT_DATA), which the server gives in cents and which is kept as a string in enableCash. A
 * text watcher checks every edit against that balance. The withdraw button sets isCashOut and
 * sends a status-and-fee check. Its response either calls crashOut directly, shows a confirmation
 * that leads to crashOut, or re-enables the button. crashOut re-checks the amount in cents and
 * opens the trade password dialog, whose dismissal re-enables the button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renvora.view.ClearEditText;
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
 * 提现
 */
public class GWNewUserCashOutActivity extends BaseActivity {


    /**
     * The activity itself, set in onCreate; dialog builders and intents inside network and click
     * callbacks use it as their context.
     */
    private Context mContext;

    /**
     * Holds an amount in yuan with up to two decimals; getAmount turns it into a cents string
     * before it is sent to the server or compared with enableCash.
     */
    private ClearEditText et_amt;//提现金额
    /**
     * tv_bankName shows the card's bank name and last four digits, and tv_enable_cash_out shows
     * the withdrawable amount in yuan; both are filled from server responses.
     */
    private TextView tv_cardNum, tv_bankName, tv_enable_cash_out;
    private RadioGroup rdGroup;
    private RadioButton rdBtn_normal, rdBtn_fast;
    private LinearLayout ll_normal, ll_quick;
    private TextView tv_normal, tv_fast, tv_userName, tv_noti;
    private ImageView imgv_amount_left_icon;
    /**
     * Maps the balance response JSON onto UserBalanceQuery in requestUserBalance.
     */
    private Gson gson = new Gson();
    /**
     * Disabled by the text watcher for invalid input and while a button-started check is in
     * flight; the failure branches of the responses and the password dialog's dismissal enable it
     * again.
     */
    private Button btn_out_cash;
    /**
     * Replaced by a freshly parsed object on every successful balance response.
     */
    private UserBalanceQuery balanceQuery = new UserBalanceQuery();

    /**
     * Customer id from AccountManager, used as the account key of the balance query and passed on
     * to the password dialog.
     */
    private String phoneNum;
    /**
     * Sent with every fee and status request and to the password dialog; the response handlers
     * choose their dialog text by it, and onStart resets it to "2".
     */
    private String orderType = "2";//1：普通 2：快速
    /**
     * Refreshed from the field right before each request or cash-out check, so it always reflects
     * the text at that moment.
     */
    private String txAmt = "0";//提现金额
    /**
     * Withdrawable amount in cents as a string. It stays "0" until the balance response arrives,
     * so until then the text watcher rejects any positive amount as larger than the available
     * amount.
     */
    private String enableCash = "0";
    private boolean no_blocking_fund = true;
    /**
     * Set to true only by the withdraw button. Each response branch that acts on it resets it to
     * false, so a check started by the field losing focus (flag still false) never opens a
     * confirmation or reaches crashOut.
     */
    private boolean isCashOut = false;//判断是否重复弹框
    /**
     * Raw JSON of the last successful base info response; while it is empty, a failed request
     * offers a retry, and once it is set, later failures stay silent.
     */
    private String cashBaseInfoJson = "";

    /**
     * Prevents screenshots of the screen, sets up the views and listeners, and then requests the
     * card details.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);//防止截屏
        setContentView(R.layout.activity_cashout_gw);

        mContext = this;
        // initView must run first because the base info callback writes into imgv_amount_left_icon
        // and tv_bankName, which initView looks up.
        initView();
        requestCashBaseInfo();
    }


    /**
     * Non-cancelable prompt whose only button opens CreditCardAuth1Activity, so the user must
     * accept or leave the screen by other means.
     */
    private void showTips2BindingCard(final Context mContext) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("快速提现需先成功认证一张信用卡(准贷记卡除外)，是否立马进行信用卡认证？");
        builder.setPositiveButton("立马认证", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                dialog.cancel();
            }
        });

        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断是否绑卡
     */
    private boolean isBandedCard() {
        // Returns true only for status "1". An empty status shows a toast and returns false, and
        // any other value returns false silently.
        String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
        if (TextUtils.isEmpty(cardStatus)) {
            toastLong("获取状态失败");
            return false;
        }
        if ("1".equals(cardStatus)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        orderType = "2";//1：普通 2：快速
    }

    /**
     * Wires the title bar, the explanation link, the amount field's focus and text listeners,
     * starts the balance query and looks up the card and balance labels.
     */
    private void initView() {
        TextView tx = (TextView) findViewById(com.moxie.client.R.id.title);
        tx.setText(getString(R.string.main_tiquxianjin));
        tv_noti = (TextView) findViewById(R.id.tv_noti);
        TextView tv_amount = (TextView) findViewById(R.id.title_tv_amount);
        btn_out_cash = (Button) findViewById(R.id.btn_out_cash);
        tv_amount.setVisibility(View.VISIBLE);
        tv_amount.setTextSize(14);
        tv_amount.setText(getString(R.string.main_tiquxianjin_shuoming));
        // The title-bar text opens a web page titled 提现说明 loaded from
        // VolleyHelper.SpeedCashOutInstrutionUrl.
        tv_amount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, H5Activity.class);
                intent.putExtra("title", "提现说明");
                intent.putExtra("url", VolleyHelper.SpeedCashOutInstrutionUrl);
                mContext.startActivity(intent);
                switchPage();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        phoneNum = AccountManager.getInstance().getCustomerId();

        rdBtn_normal = (RadioButton) findViewById(R.id.rdBtn_nomal);
        rdBtn_fast = (RadioButton) findViewById(R.id.rdBtn_quick);
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        ll_quick = (LinearLayout) findViewById(R.id.ll_quick);

        et_amt = (ClearEditText) findViewById(R.id.cash_out_et_amt);
        // When the field loses focus with text in it, a status-and-fee check is sent. If no
        // button-started check is pending, isCashOut is false, so the only visible result of that
        // check is a FLAG "2" failure dialog.
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(et_amt.getText().toString())) {
                        requestTradeFeeAndState(orderType);
                    }
                }
                btn_out_cash.requestLayout();
            }
        });
        et_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit and sets the hint, text color and button state in one of four
                // outcomes: empty, not a positive amount, above the balance, or valid.
                if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    tv_noti.setText("请输入提现金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources().getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else if (".".equals(et_amt.getText().toString()) || Double.parseDouble(String.format(Locale.US, "%.02f", Double.parseDouble(et_amt.getText().toString()))) <= 0) {
                    tv_noti.setText("请输入正确提现金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources().getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else if (Double.parseDouble(et_amt.getText().toString()) > Double.parseDouble(enableCash) / 100) {
                    tv_noti.setText("输入金额不得大于可提金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources().getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else {
                    tv_noti.setVisibility(View.GONE);
                    et_amt.setTextColor(getResources().getColor(R.color.black));
                    btn_out_cash.setEnabled(true);
                }
            }
        });

        requestUserBalance();
        tv_cardNum = (TextView) findViewById(R.id.tv_out_cash_cardNum);
        tv_bankName = (TextView) findViewById(R.id.cash_out_tv_bank_name);
        imgv_amount_left_icon = (ImageView) findViewById(R.id.imgv_amount_left_icon);
        tv_enable_cash_out = (TextView) findViewById(R.id.tv_enable_cash_out);
    }

    private void setFee(String fee) {
        new DecimalFormat("#.00");
        Double.parseDouble("" + fee);
    }

    /**
     * Lets the user re-send the base info request after a network failure; a second failure can
     * bring this dialog up again, while cancel only closes it.
     */
    private void tryAginCashBaseInfo() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCashBaseInfo();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 查询提现数据
     */
    private void requestCashBaseInfo() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.QUERY_CASH_BASE_INFO, jsonData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
                // Only offers a retry while no base info has arrived, so a later failure does not
                // interrupt a screen that already shows card data.
                if (TextUtils.isEmpty(cashBaseInfoJson)) {
                    tryAginCashBaseInfo();
                }
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject jsonData) throws JSONException {
                dismissProgress();
                try {
                    // Stored before parsing, so even a response that later throws during parsing
                    // counts as received and stops the retry prompts.
                    cashBaseInfoJson = jsonData.toString();
                    // TIPFLAG "1" means the server sends a notice (TIPMSG) in place of card data.
                    // Confirming it calls RemoveActivity with both NewUserCashOutActivity and
                    // GWNewUserCashOutActivity.
                    if (!jsonData.optString("TIPFLAG").equals("1")) {
                        JSONObject jsonCashMsg = jsonData.optJSONObject("CASHMSG");
                        String canShowPop = jsonCashMsg.optString("QUICK");
                        String canshowText = jsonCashMsg.optString("COMMON");
                        JSONObject jsonObjectBank = jsonData.optJSONObject("BANK");
                        String bankCode;
                        Bitmap bitMap = null;
                        try {
                            bankCode = jsonObjectBank.optString("BANKCODE");
                            if (!TextUtils.isEmpty(bankCode)) {
                                // The icon is taken from the app assets as
                                // icon_bank/bank_<BANKCODE>.png. A code with no matching asset
                                // throws IOException, which is caught here.
                                InputStream is = mContext.getAssets().open("icon_bank/bank_" + bankCode + ".png");
                                bitMap = BitmapFactory.decodeStream(is);
                                is.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The bitmap is null when BANKCODE is empty, when the asset is missing, or
                        // when decoding fails; each case falls back to the bank_yl drawable.
                        if (bitMap == null) {
                            imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
                        } else {
                            imgv_amount_left_icon.setImageBitmap(bitMap);
                        }
                        String cardNumber = jsonObjectBank.optString("CARDNO");
                        // Only the last four digits are shown. For example, "6222001234567890"
                        // gives "  (7890)" after the bank name. A number of four characters or
                        // fewer leaves the label unchanged.
                        if (cardNumber.length() > 4) {
                            String cardNumTwo = "  (" + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) + ")";
                            tv_bankName.setText(jsonObjectBank.optString("BANKNAME") + cardNumTwo);
                        }
                    } else {
                        String rMsg = jsonData.optString("TIPMSG");
                        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(rMsg);
                        builder.setPositiveButton(getString(R.string.ensure),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RemoveActivity("NewUserCashOutActivity");
                                        RemoveActivity("GWNewUserCashOutActivity");
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 查询提现状态 费率
     */
    private void requestTradeFeeAndState(final String type) {
        Log.e("orderType-------->", orderType + "type=" + type);
        if (TextUtils.isEmpty(et_amt.getText())) {
        } else {
            txAmt = et_amt.getText().toString();
            JSONObject json = WebJsonHelper.webJson(
                    CommandBean.CASH_STATUS_AND_FEE,
                    WebJsonHelper.getTradeFee("" + Long.parseLong(getAmount(txAmt)),
                            orderType));
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String errorCode, String errorMsg) {
                    // On a network or server error the message is shown as a toast and the button
                    // is enabled again, so the user can try again.
                    dismissProgress();
                    toastShort(errorMsg);
                    btn_out_cash.setEnabled(true);
                }

                @Override
                public void onResponse_Body(int code, String msg, JSONObject response) throws JSONException {
                    dismissProgress();
                    AppLogger.d("JAMY", response.toString());
                    String flag = response.optString("FLAG");
                    String msg2 = response.optString("MESSAGE");
                    // FLAG "0" goes on to crashOut only for a check started by the withdraw
                    // button, not for one started by the field losing focus.
                    if ("0".equals(flag)) {
                        if (isCashOut) {
                            isCashOut = false;
                            crashOut();
                        }
                    } else if ("2".equals(flag)) {//提现失败
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                GWNewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg2);
                        builder.setPositiveButton("知道了",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                        btn_out_cash.setEnabled(true);
                    } else if ("3".equals(flag)) {
                        // A FLAG "3" with no MESSAGE gives nothing to confirm, so a button-started
                        // check just releases the button.
                        if (response == null || TextUtils.isEmpty(msg2)) {
                            if (isCashOut) {
                                isCashOut = false;
                                btn_out_cash.setEnabled(true);
                            }
                            return;
                        }
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                GWNewUserCashOutActivity.this);
                        // For a fast withdrawal the server's MESSAGE is the confirmation text.
                        // "继续提现" goes on to crashOut and "我再想想" releases the button, and the
                        // dialog appears only for a button-started check.
                        if (orderType.equals("2")) {//快速
                            builder.setMessage(msg2);
                            builder.setPositiveButton("继续提现",
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            crashOut();
                                        }
                                    });
                            builder.setNegativeButton("我再想想",
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            btn_out_cash.setEnabled(true);
                                        }
                                    });
                            try {
                                if (isCashOut) {
                                    isCashOut = false;
                                    builder.create().show();
                                }
                            } catch (Exception e) {
                            }
                        } else if (orderType.equals("1")) {//普通
                            // For a normal withdrawal a MESSAGE of "0" means no notice is needed,
                            // and a button-started check goes straight to crashOut.
                            if (msg2.equals("0")) {//不提示
                                if (isCashOut) {
                                    isCashOut = false;
                                    crashOut();
                                }
                            } else {//提示
                                if (isCashOut) {
                                    isCashOut = false;
                                    builder.setMessage(msg2);
                                    builder.setPositiveButton("继续提现",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    crashOut();
                                                }
                                            });
                                    builder.setNegativeButton("我再想想",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    btn_out_cash.setEnabled(true);
                                                }
                                            });
                                    try {
                                        builder.create().show();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        }
                    } else if (isCashOut) {
                        isCashOut = false;
                        btn_out_cash.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * 查询提现费率
     */
    private void requestTradeFee(final String type) {
        Log.e("orderType-------->", orderType + "type=" + type);
        if (TextUtils.isEmpty(et_amt.getText())) {
        } else {
            txAmt = et_amt.getText().toString();
            JSONObject json = WebJsonHelper.webJson(
                    CommandBean.TRADE_FEE,
                    WebJsonHelper.getTradeFee("" + Integer.parseInt(getAmount(txAmt)),
                            orderType));
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String errorCode, String errorMsg) {
                    dismissProgress();
                    toastShort(errorMsg);
                }

                @Override
                public void onResponse_Body(int code, String msg, JSONObject response) throws JSONException {
                    dismissProgress();
                    if (response == null || response.optString("FEE") == null || TextUtils.isEmpty(response.optString("FEE"))) {
                        return;
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            GWNewUserCashOutActivity.this);
                    // A fast withdrawal always asks the user to confirm the fee, and only a
                    // button-started request shows that dialog.
                    if (orderType.equals("2")) {
                        builder.setMessage("快速提现将收取"
                                + String.format("%.02f",
                                Double.parseDouble(response.optString("FEE")) / 100)
                                + "元的手续费，是否继续提现？");
                        builder.setPositiveButton("继续提现",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        crashOut();
                                    }
                                });
                        builder.setNegativeButton("我再想想",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            if (isCashOut) {
                                isCashOut = false;
                                builder.create().show();
                            }
                        } catch (Exception e) {
                        }
                    } else if (orderType.equals("1")) {
                        Log.e("OrderType 1", response.optString("FEE"));
                        // For a normal withdrawal a fee of "0" skips the confirmation and goes
                        // straight to crashOut, while any other fee shows the small-withdrawal
                        // surcharge dialog.
                        if (response.optString("FEE").equals("0")) {
                            if (isCashOut) {
                                isCashOut = false;
                                crashOut();
                            }
                        } else {
                            if (isCashOut) {
                                isCashOut = false;
                                builder.setMessage("小额提现超过15次，将收取"
                                        + String.format("%.02f", Double.parseDouble(response.optString("FEE")) / 100)
                                        + "元的手续费，是否继续提现？");
                                builder.setPositiveButton("继续提现",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                crashOut();
                                            }
                                        });
                                builder.setNegativeButton("我再想想",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                try {
                                    builder.create().show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 个人可提现金额
     */
    private void requestUserBalance() {
        JSONObject json = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
                WebJsonHelper.getUserBalanceQuery(phoneNum));
        showProgress(this.getParent());
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int responseCode, String responseMsg,
                                        JSONObject responseJson) throws JSONException {
                dismissProgress();
                AppLogger.e("BalanceQuery", responseJson.toString());
                balanceQuery = gson.fromJson(responseJson.toString(),
                        UserBalanceQuery.class);
                // Gson leaves a field missing from the JSON as null, and TextUtils.isEmpty treats
                // null as empty, so a missing CASH is skipped.
                if (!TextUtils.isEmpty(balanceQuery.getCASH())) {
                    enableCash = balanceQuery.getCASH();
                    Double.parseDouble(balanceQuery.getCASH());
                    tv_enable_cash_out.setText(getString(R.string.enable_cash) + String.format("%.02f", Double.parseDouble(enableCash) / 100) + "元");

                }
                if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
                    double currentBalance = Double.parseDouble(balanceQuery
                            .getBALANCE());
                }
            }
        });
    }

    /**
     * Handles the withdraw button and the withdraw-all control.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_out_cash:
                // Without a trade password ("0") the user is sent to SetTradePwdActivity, and no
                // withdrawal request is made.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD()
                        .equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            GWNewUserCashOutActivity.this,
                                            SetTradePwdActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.set_after),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                } else {
                    if (TextUtils.isEmpty(et_amt.getText().toString())) {
                        Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is set before the request so its response knows the button
                        // started it. The button is disabled to block double taps until a response
                        // branch or the password dialog's dismissal enables it again.
                        isCashOut = true;
                        btn_out_cash.setEnabled(false);
                        requestTradeFeeAndState("2");//1：普通 2：快速
                    }
                }
                break;
            case R.id.cash_out_all:
                // A negative balance is shown as 0.00 instead of a negative amount.
                if (enableCash.startsWith("-")) {
                    enableCash = "0";
                }
                // Fills the field with the whole balance in yuan, so "12345" gives "123.45".
                // Locale.US keeps the dot that the text watcher parses, and the cursor is moved to
                // the end.
                et_amt.setText(String.format(Locale.US, "%.02f", Double.parseDouble(enableCash) / 100));
                et_amt.setSelection(et_amt.length());
                break;
            default:
                break;
        }
    }

    /**
     * Last local checks before the password dialog, all in cents. Each rejection shows a toast and
     * enables the button again.
     */
    private void crashOut() {
        int amount = 0;
        txAmt = et_amt.getText().toString();
        if (!TextUtils.isEmpty(txAmt)) {
            // The cap is checked before Integer.parseInt. 10,000,000 yuan is 1,000,000,000 cents,
            // which is below the int limit of 2,147,483,647, so the conversion below cannot
            // overflow for any amount that passes.
            if (Double.parseDouble(txAmt) > 10000000) {
                Toast.makeText(this, getString(R.string.out_cash_too_more), Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
                return;
            }
        }
        if (!TextUtils.isEmpty(txAmt)) {
            // Text that getAmount cannot parse becomes "0" and is then caught by the zero-amount
            // check.
            amount = Integer.parseInt(getAmount(txAmt));
        }
        if (Double.parseDouble(enableCash) == 0) {
            Toast.makeText(this, getString(R.string.no_enable_cash), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        if (amount == 0) {
            Toast.makeText(this, getString(R.string.withdraw_cash_empty), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        // Compared in cents. For example, enableCash "5000" with input "50.01" gives 5001 > 5000
        // and is rejected, while "50.00" gives 5000 and passes.
        if ((double) amount > Double.parseDouble(enableCash)) {
            Toast.makeText(this, getString(R.string.withdraw_cash_more_than_enable), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        } else if (amount > 0 && Double.parseDouble(enableCash) >= amount) {
            AppLogger.e("out_cash", "" + amount);
            // The dialog receives the order type, the customer id and the amount in cents; closing
            // it in any way enables the withdraw button again.
            PasswordCashOutDialog popwindow = new PasswordCashOutDialog(this, orderType, phoneNum, "" + amount, "");
            popwindow.showPop(btn_out_cash, AmountUtil.getAmount(amount + ""));
            popwindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    btn_out_cash.setEnabled(true);
                }
            });
        } else {
            return;
        }
    }

    /**
     * 查询提现状态
     */
    private void requestStatues() {
        if (TextUtils.isEmpty(et_amt.getText())) {
        } else {
            txAmt = et_amt.getText().toString();
            JSONObject json = WebJsonHelper.webJson(
                    CommandBean.CASH_FLAG,
                    WebJsonHelper.getStatues(
                            "" + Integer.parseInt(getAmount(txAmt)), orderType));
            showProgress(this.getParent());
            VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String errorCode, String errorMsg) {
                    dismissProgress();
                    toastShort(errorMsg);
                }

                @Override
                public void onResponse_Body(int code, String msg, JSONObject responseJson) throws JSONException {
                    dismissProgress();
                    AppLogger.d("JAMY", responseJson.toString());
                    String flag = responseJson.optString("FLAG");
                    String msg2 = responseJson.optString("MESSAGE");
                    if ("0".equals(flag)) {
                        crashOut();
                    } else if ("1".equals(flag)) {//是否去绑卡
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                GWNewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg2);
                        builder.setPositiveButton("去认证", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent toBandingCard = new Intent(GWNewUserCashOutActivity.this, CreditCardAuth1Activity.class);
                                toBandingCard.putExtra("isCashOut",
                                        true);
                                startActivity(toBandingCard);
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    } else if ("2".equals(flag)) {//提现失败
                        CustomDialog.Builder builder = new CustomDialog.Builder(GWNewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg2);
                        builder.setPositiveButton("知道了",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

    }

    /**
     * Converts yuan text to a cents string: "12.5" gives "12.50" and then "1250", "0.5" gives
     * ".50" and then "50", and unparseable text gives "0". Locale.US makes the separator always
     * "." so replace can strip it, and the "#.00" pattern has no grouping separators.
     */
    private String getAmount(String mAmount) {
        try {
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            double doubleCash = Double.parseDouble(mAmount);
            return df.format(doubleCash).replace(".", "");
        } catch (Exception e) {
            return "0";
        }
    }


}
