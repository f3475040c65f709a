/*
 * Drives a withdrawal screen. On creation it fetches the bound card and whether withdrawal is
 * allowed, loads the available cash in cents, and keeps the withdraw button enabled only while the
 * typed amount rounds above zero. A withdraw tap checks card binding, trade password and balance,
 * then sets isCashOut and asks the server for status and fee. That callback either ends the
 * attempt or calls crashOut, which validates again and opens the password dialog with the cents
 * amount. The button stays disabled during an attempt, and each exit path, including dismissing
 * the password dialog, enables it again.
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
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server amounts such as CASH and FEE, and every amount sent to the server, are integer cents held
 * as strings. The edit text and the balance label work in yuan with two decimals.
 */
public class NewUserCashOutActivity extends BaseActivity {
    private Gson gson = new Gson();
    private UserBalanceQuery balanceQuery = new UserBalanceQuery();
    private EditText et_amt;
    private TextView tv_bankName;
    private TextView tv_cardNum;

    private ImageView imgv_amount_left_icon;
    private String phoneNum;
    private Context mContext;
    /**
     * Order type sent with every fee request and to the password dialog. It starts as "2",
     * showTips2BindingCard sets it back to "2", and the fee callbacks branch on "2" versus "1".
     */
    private String orderType = "2";
    /**
     * Last amount read from the edit text, in yuan as typed. requestTradeFeeAndState and crashOut
     * both overwrite it before using it.
     */
    private String txAmt = "0";
    /**
     * Withdrawable cash in cents, as the server's string. It stays "0" until the balance response
     * arrives, so a positive amount is refused as not enough until then. Compare it with cents
     * values, or divide it by 100 for yuan.
     */
    private String enableCash = "0";
    private boolean no_blocking_fund = true;
    //是否由点击提现按钮触发的请求
    private boolean isCashOut = false;
    /**
     * Raw body of the last successful base-info response. While it is empty, a failed base-info
     * request offers the retry dialog; once it is set, later failures stay silent.
     */
    private String cashBaseInfoJson = "";
    private TextView tv_enable_cash_out;
    private Button btn_out_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, which shows card and balance data, out of screenshots and
        // off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.feishua_activity_cashout);
        mContext = NewUserCashOutActivity.this;
        initView();
        // Runs after initView so the bank icon and bank name views that the response fills have
        // already been looked up.
        requestCashBaseInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {

        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText(getString(R.string.cash_out));

        TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);
        btn_out_cash = (Button) findViewById(R.id.btn_out_cash);
        title_tv_amount.setVisibility(View.VISIBLE);
        title_tv_amount.setTextSize(14);
        String instructions = getString(R.string.main_tiquxianjin_shuoming);
        title_tv_amount.setText(instructions);
        title_tv_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the withdrawal instructions page in the in-app web view, with a left-slide
                // animation.
                H5Activity.newInstance(NewUserCashOutActivity.this, "提现说明", VolleyHelper.CashOutInstrutionUrl, false);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // The customer id serves as phoneNum. It keys the balance query and is passed to the
        // password dialog.
        phoneNum = AccountManager.getInstance().getCustomerId();

        et_amt = (EditText) findViewById(R.id.cash_out_et_amt);
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Leaving the field with text in it runs a status and fee check. While isCashOut
                // is false, only a FLAG "2" notice becomes visible; FLAG "0" and FLAG "3" open
                // nothing.
                if (!b) {
                    // 此处为失去焦点时的处理内容
                    if (!TextUtils.isEmpty(et_amt.getText().toString())) {
                        requestTradeFeeAndState("2");
                    }
                }
                btn_out_cash.requestLayout();
            }
        });
        et_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the field. Empty text or a lone "." disables it. Any other
                // text is first rounded to two decimals, so "0.004" becomes 0.00 and disables it,
                // while "0.01" enables it.
                if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    btn_out_cash.setEnabled(false);
                } else if (".".equals(et_amt.getText().toString())) {
                    btn_out_cash.setEnabled(false);
                } else if (Double.parseDouble(String.format(Locale.US, "%.02f", Double.parseDouble(et_amt.getText().toString()))) <= 0) {
                    btn_out_cash.setEnabled(false);
                } else {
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


    private void setFee(String sFee) {
        DecimalFormat format = new DecimalFormat("#.00");
        Double fee = Double.parseDouble("" + sFee);
    }

    /**
     * Asks whether to retry the base-info query. Confirming calls requestCashBaseInfo again, which
     * can lead back here if it fails again before any body has been stored.
     */
    private void tryAginCashBaseInfo() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton(
                "取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(
                "确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        requestCashBaseInfo();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Fetches the card and withdrawal permission, sending the customer id under USERMP. Both
     * callbacks dismiss the progress indicator first.
     */
    private void requestCashBaseInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject webJson = WebJsonHelper.webJson(CommandBean.QUERY_CASH_BASE_INFO, json);
        showProgress(NewUserCashOutActivity.this);
        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String ret, String msg) {
                dismissProgress();
                if (TextUtils.isEmpty(cashBaseInfoJson)) {
                    tryAginCashBaseInfo();
                }
            }

            @Override
            public void onResponse_Body(int rt, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    cashBaseInfoJson = body.toString();
                    String tipFlag = body.optString("TIPFLAG");
                    // TIPFLAG "1" blocks withdrawal: a dialog shows TIPMSG, and its confirm button
                    // closes this screen through RemoveActivity. Any other value, including a
                    // missing flag (optString returns ""), renders the card instead.
                    if (!tipFlag.equals("1")) {
                        JSONObject json = body.optJSONObject("CASHMSG");
                        json.optString("QUICK");
                        json.optString("COMMON");
                        JSONObject bank = body.optJSONObject("BANK");
                        Bitmap bitmap = null;
                        try {
                            String bankcode = bank.optString("BANKCODE");
                            if (!TextUtils.isEmpty(bankcode)) {
                                // Bank icons are bundled assets named by bank code; for example,
                                // code "X1" loads icon_bank/bank_X1.png. The stream is closed in
                                // finally even if decoding throws.
                                InputStream in = mContext.getAssets().open("icon_bank/" + "bank_" + bankcode + ".png");
                                try {
                                    bitmap = BitmapFactory.decodeStream(in);
                                } finally {
                                    in.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A missing asset (IOException), an empty bank code or an undecodable file
                        // all leave bitmap null. In each case the generic bank_yl drawable is used
                        // instead.
                        if (bitmap == null) {
                            imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
                        } else {
                            imgv_amount_left_icon.setImageBitmap(bitmap);
                        }
                        String cardno = bank.optString("CARDNO");
                        // Only numbers longer than four characters are shown, as the bank name
                        // plus the last four digits. For example, "6222001234567890" appends "
                        // (尾号7890)". Shorter numbers leave the bank name view unchanged.
                        if (cardno.length() > 4) {
                            String back_cardno = "  (尾号" + cardno.substring(cardno.length() - 4, cardno.length()) + ")";
                            tv_bankName.setText(bank.optString("BANKNAME") + back_cardno);
                        }
                    } else {
                        //禁止提现
                        final String tip_msg = body.optString("TIPMSG");
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(tip_msg);
                        builder.setPositiveButton(NewUserCashOutActivity.this.getString(R.string.ensure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RemoveActivity("NewUserCashOutActivity");
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception ex) {

                        }

                    }

                } catch (Exception e) {
                    // Any exception while rendering, such as an absent CASHMSG or BANK object, is
                    // only logged. The views not yet reached keep their previous content.
                    AppLogger.e(e.getMessage());
                }


            }
        });


    }

    /**
     * Sends the amount in cents together with orderType to the status-and-fee command and routes
     * the answer by FLAG. The type argument is only logged. The focus listener calls this with
     * isCashOut false; the withdraw tap calls it with isCashOut true.
     */
    private void requestTradeFeeAndState(final String type) {
        Log.e("orderType-------->", orderType + "type=" + type);
        if (!TextUtils.isEmpty(et_amt.getText())) {

            txAmt = et_amt.getText().toString();
            // getAmount turns yuan into a cents digit string, and BigInteger normalizes it. For
            // example, "5" becomes "5.00" then "500"; "0.12" becomes ".12" then "12"; "0" becomes
            // ".00", then "00", then "0".
            JSONObject obj = WebJsonHelper.getTradeFee("" + new BigInteger(getAmount(txAmt)), orderType);
            JSONObject webJson = WebJsonHelper.webJson(CommandBean.CASH_STATUS_AND_FEE, obj);
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String ret, String msg) {
                    dismissProgress();
                    toastShort(msg);
                    // A network or server error toasts the message and enables the button again,
                    // so the user can retry.
                    btn_out_cash.setEnabled(true);
                }

                @Override
                public void onResponse_Body(int rt, String msg, JSONObject body) throws JSONException {
                    dismissProgress();
                    AppLogger.d("JAMY", body.toString());
                    String flag = body.optString("FLAG");
                    final String message = body.optString("MESSAGE");
                    final CustomDialog.Builder builder;
                    // FLAG "0" goes to the password dialog when the withdraw button started the
                    // request, "2" shows MESSAGE as a plain
                    // notice, and "3" asks for confirmation depending on orderType. Other values
                    // enable the button again after a withdraw click.
                    if ("0".equals(flag)) {
                        // isCashOut is cleared before the password dialog opens, so only a
                        // withdraw-triggered response can reach crashOut from this branch.
                        if (isCashOut) {
                            isCashOut = false;
                            crashOut();
                        }
                    } else if ("2".equals(flag)) {
                        builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(message);
                        builder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                        try {
                            builder.create().show();
                        } catch (Exception ex) {

                        }
                        // A notice ends the attempt, so the button is enabled again even while the
                        // dialog is still showing.
                        btn_out_cash.setEnabled(true);
                    } else if ("3".equals(flag)) {
                        // Flag "3" with an empty MESSAGE shows nothing; after a withdraw click
                        // it enables the button again.
                        if (body != null && !TextUtils.isEmpty(message)) {
                            builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                            // For orderType "2", MESSAGE is the confirmation text. The dialog is
                            // built every time but shown only for a withdraw-triggered request.
                            // Touching outside does not close it, so the user must pick continue
                            // (password dialog) or reconsider (button enabled again).
                            if (orderType.equals("2")) {

                                builder.setMessage(message);
                                builder.setPositiveButton("继续提现", new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        crashOut();
                                    }
                                });
                                builder.setNegativeButton("我再想想", new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        btn_out_cash.setEnabled(true);
                                    }
                                });
                                try {
                                    if (isCashOut) {
                                        isCashOut = false;
                                        CustomDialog tipWarm = builder.create();
                                        tipWarm.setCanceledOnTouchOutside(false);
                                        tipWarm.show();
                                    }
                                } catch (Exception ex) {
                                }

                            } else if (orderType.equals("1")) {
                                // For orderType "1", MESSAGE "0" means no prompt is needed, and
                                // the flow goes straight to the password dialog. Any other MESSAGE
                                // is shown as the confirmation text.
                                if (message.equals("0")) {
                                    //小额还未超过15次，不需要提示

                                    if (isCashOut) {
                                        isCashOut = false;
                                        crashOut();
                                    }

                                } else {
                                    if (isCashOut) {
                                        isCashOut = false;
                                        //小额超过15次，需要提示
                                        builder.setMessage(message);
                                        builder.setPositiveButton("继续提现", new android.content.DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                crashOut();
                                            }
                                        });
                                        builder.setNegativeButton("我再想想", new android.content.DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                btn_out_cash.setEnabled(true);

                                            }
                                        });
                                        try {

                                            CustomDialog tipWarm = builder.create();
                                            tipWarm.setCanceledOnTouchOutside(false);
                                            tipWarm.show();
                                        } catch (Exception ex) {
                                        }
                                    }


                                }
                            }
                        } else if (isCashOut) {
                            isCashOut = false;
                            btn_out_cash.setEnabled(true);
                        }
                    } else if (isCashOut) {
                        isCashOut = false;
                        btn_out_cash.setEnabled(true);
                    }
                }
            });
        }
    }

    //本方法已废弃 请求费率
    private void requestTradeFee(final String type) {
        // Queries the fee alone through TRADE_FEE and builds the prompt text from FEE itself. The
        // amount goes through Integer.parseInt here, so it must fit an int number of cents.
        Log.e("orderType-------->", orderType + "type=" + type);
        if (!TextUtils.isEmpty(et_amt.getText())) {
            txAmt = et_amt.getText().toString();
            JSONObject obj = WebJsonHelper.getTradeFee("" + Integer.parseInt(getAmount(txAmt)), orderType);
            JSONObject webJson = WebJsonHelper.webJson(CommandBean.TRADE_FEE, obj);
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String ret, String msg) {
                    dismissProgress();
                    toastShort(msg);
                }

                @Override
                public void onResponse_Body(int rt, String msg, JSONObject body) throws JSONException {
                    dismissProgress();
                    // With no body or an empty FEE, the callback ends without a dialog and leaves
                    // isCashOut as it was.
                    if (body == null || TextUtils.isEmpty(body.optString("FEE")) || body.optString("FEE") == null) {
                        return;
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                    if (orderType.equals("2")) {
                        // FEE is in cents; for example, "150" appears as 1.50 yuan in the prompt.
                        builder.setMessage("快速提现将收取" + String.format("%.02f", Double.parseDouble(body.optString("FEE")) / 100) + "元的手续费，是否继续提现？");
                        builder.setPositiveButton("继续提现", new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                crashOut();
                            }
                        });
                        builder.setNegativeButton("我再想想", new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        try {
                            if (isCashOut) {
                                isCashOut = false;

                                builder.create().show();
                            }

                        } catch (Exception ex) {

                        }

                    } else if (orderType.equals("1")) {
                        Log.e("OrderType 1", body.optString("FEE"));
                        // For orderType "1", FEE "0" means no charge, so the password dialog opens
                        // without a prompt.
                        if (body.optString("FEE").equals("0")) {
                            //小额还未超过15次，不需要提示

                            if (isCashOut) {
                                isCashOut = false;
                                crashOut();
                            }

                        } else {
                            if (isCashOut) {
                                isCashOut = false;
                                //小额超过15次，需要提示
                                builder.setMessage("小额提现超过15次，将收取" + String.format("%.02f", Double.parseDouble(body.optString("FEE")) / 100) + "元的手续费，是否继续提现？");
                                builder.setPositiveButton("继续提现", new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        crashOut();
                                    }
                                });
                                builder.setNegativeButton("我再想想", new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                try {

                                    builder.create().show();
                                } catch (Exception ex) {

                                }
                            }


                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the account data for phoneNum and maps the whole body with Gson into balanceQuery.
     * CASH, in cents, becomes enableCash and is shown in yuan after the rmb string; for example,
     * "12345" shows 123.45. An empty CASH keeps the previous enableCash, and errors only dismiss
     * the progress.
     */
    private void requestUserBalance() {
        JSONObject webJson = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
                WebJsonHelper.getUserBalanceQuery(phoneNum));
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String ret, String msg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int rt, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.e("BalanceQuery", body.toString());
                balanceQuery = gson.fromJson(body.toString(), UserBalanceQuery.class);
                if (!TextUtils.isEmpty(balanceQuery.getCASH())) {
                    enableCash = balanceQuery.getCASH();
                    double enable = Double.parseDouble(balanceQuery.getCASH());

                    tv_enable_cash_out.setText(getString(R.string.rmb) + String.format("%.02f", Double.parseDouble(enableCash) / 100));
                }
                if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
                    double reservation = Double.parseDouble(balanceQuery.getBALANCE());
                }


            }
        });
    }

    /**
     * Handles taps on the withdraw and withdraw-all views by id. The withdraw path checks card
     * binding, trade password, empty amount and balance, in that order, before starting the server
     * check.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_out_cash) {// 提现

            // isBandedCard also returns false when the status is unknown, so that case leads to
            // the credit-card prompt too.
            if (!isBandedCard()) {
                showTips2BindingCard(this);
            } else {
                // ISHAVETRADEPWD "0" means no trade password has been set. The user is offered
                // SetTradePwdActivity, and the withdrawal stops here.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            startActivity(new Intent(NewUserCashOutActivity.this, SetTradePwdActivity.class));
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.set_after), new android.content.DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        builder.create().show();
                    } catch (Exception ex) {
                    }
                } else {
                    if (TextUtils.isEmpty(et_amt.getText().toString())) {
                        Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(et_amt.getText().toString()) > Double.parseDouble(enableCash) / 100) {
                        toastShort(getString(R.string.money_not_enough));
                    } else {
                        // isCashOut marks the request as started by the user, which lets the FLAG
                        // handlers open dialogs. The button stays disabled until a handler, or
                        // dismissal of the password dialog, enables it.
                        isCashOut = true;
                        btn_out_cash.setEnabled(false);
                        requestTradeFeeAndState("2");

                    }
                }
            }

        } else if (id == R.id.cash_out_all) {// 全部提现
            // A negative balance is clamped to "0" in enableCash itself. The field then gets 0.00,
            // and later checks also see zero until enableCash is set again.
            if (enableCash.startsWith("-")) {
                enableCash = "0";
            }
            // Locale.US keeps "." as the decimal point, which Double.parseDouble and getAmount
            // need. For example, "12345" cents fills in "123.45", and the cursor moves to the end.
            et_amt.setText(String.format(Locale.US, "%.02f", Double.parseDouble(enableCash) / 100));
            et_amt.setSelection(et_amt.length());
        }
    }

    /**
     * Validates the typed amount once more, in cents, and opens the password dialog. Each
     * rejection toasts and enables the button again, because the withdraw tap disabled it.
     */
    private void crashOut() {
        txAmt = et_amt.getText().toString();

        // The 10,000,000 yuan cap keeps the cents value at no more than 1,000,000,000. That fits
        // within int range for the Integer.parseInt below.
        if (!TextUtils.isEmpty(txAmt) && Double.parseDouble(txAmt) > 10000000) {
            Toast.makeText(this, getString(R.string.out_cash_too_more),
                    Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        int amt = 0;

        if (!TextUtils.isEmpty(txAmt)) {
            amt = Integer.parseInt(getAmount(txAmt));

        }
        // A zero balance is reported before the amount checks, so it takes precedence over a zero
        // amount.
        if (Double.parseDouble(enableCash) == 0) {
            Toast.makeText(this, getString(R.string.no_enable_cash),
                    Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        if (amt == 0) {
            Toast.makeText(this, getString(R.string.withdraw_cash_empty),
                    Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        } else if (amt > Double.parseDouble(enableCash)) {
            Toast.makeText(this, getString(R.string.withdraw_cash_more_than_enable),
                    Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        } else if (amt > 0) {
            if (Double.parseDouble(enableCash) >= amt) {
                AppLogger.e("out_cash", amt + "");
                // The dialog receives orderType, phoneNum and the amount as a cents string.
                // showPop anchors it to the button and shows the amount formatted by AmountUtil.
                PasswordCashOutDialog dialog = new PasswordCashOutDialog(this,
                        orderType,
                        phoneNum,
                        amt + "", "");
                dialog.showPop(btn_out_cash, AmountUtil.getAmount(amt + ""));
                // Dismissing the password dialog, whatever the outcome, ends the attempt and
                // enables the button.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        btn_out_cash.setEnabled(true);

                    }
                });

            }

        }
    }

    /**
     * Offers credit-card authentication before a withdrawal. Declining resets orderType to "2";
     * accepting opens CreditCardAuth1Activity. Touching outside does not close the dialog.
     */
    private void showTips2BindingCard(Context context) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("快速提现需先成功认证一张信用卡(准贷记卡除外)，是否立马进行信用卡认证？");
        builder.setNegativeButton("暂不认证",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        orderType = "2";
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton("立马认证", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(context, CreditCardAuth1Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                dialog.cancel();
            }
        });
        CustomDialog tipWarm = builder.create();
        tipWarm.setCanceledOnTouchOutside(false);
        tipWarm.show();
    }

    /**
     * 是否已绑卡
     */
    private boolean isBandedCard() {
        // Card status "1" means bound. An empty status toasts a lookup failure and counts as not
        // bound; any other value is simply not bound.
        String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
        if (TextUtils.isEmpty(cardStatus)) {
            toastLong("获取状态失败");
            return false;
        }
        if ("1".equals(cardStatus)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取金额
     *
     * @param amount 原始金额
     */
    private String getAmount(String amount) {
        // Converts a yuan string to cents digits by formatting with two decimals and removing the
        // point. For example, "12.3" becomes "12.30" then "1230", and "0.5" becomes ".50" then
        // "50". The "#.00" pattern drops a zero integer part, which does no harm once the point is
        // removed. Text that is not a number yields "0".
        try {
            double amt = Double.parseDouble(amount);
            // US symbols make the separator "." in every device locale, so the replace always
            // finds the point it removes.
            DecimalFormat fnum = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            amount = fnum.format(amt).replace(".", "");
        } catch (Exception ex) {
            amount = "0";
        }
        return amount;
    }

}
