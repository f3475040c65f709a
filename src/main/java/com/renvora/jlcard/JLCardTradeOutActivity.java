/*
 * Transfers money out of the user's card account to a chosen bank card. onCreate takes the
 * BankcardBean passed under "data", shows the bank icon and the card's last four digits, and reads
 * the available balance, in cents, from AccountManager. The amount field checks each edit against
 * that balance and enables or disables the button. onClick either offers to set a trade password
 * or calls crashOut, which converts yuan to cents, checks the limits again and opens the password
 * popup. A confirmed password leads to trade, which sends the cash-out command and opens the
 * result screen when a body comes back.
 */
package com.renvora.jlcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CertBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.jlcard.bean.JLCardTreadBean;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankcardBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.ClearEditText;
import com.renvora.view.CustomDialog;
import com.renvora.view.keybord.PopEnterTradePassword;
import com.renvora.view.keybord.listener.PopTradePasswordCheckListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users type amounts in yuan, while enableCash and every amount sent to the server are in cents.
 */
public class JLCardTradeOutActivity extends BaseActivity {
    private ClearEditText et_amt;
    private ImageView imgv_amount_left_icon;
    private Context mContext;
    private TextView tv_bankName;
    private TextView tv_noti;
    /**
     * Raw text of the amount field, kept in yuan, as read when crashOut runs.
     */
    private String txAmt = "0";
    private BankcardBean bankcardBean;
    /**
     * Available balance in cents, as a string; divided by 100 wherever it is shown or compared
     * with typed yuan.
     */
    private String enableCash = "0";
    private TextView tv_enable_cash_out;
    private Button btn_out_cash;
    /**
     * Built once, on the first call to initPassword, and reused for later attempts.
     */
    private PopEnterTradePassword popEnterPassword = null;
    // amount (in cents) the password popup should trade when confirmed
    private String outCashAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window's content in the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.jlcard_trade_out_activity);
        mContext = this;
        initView();
        //获取传入参数
        Intent intent = getIntent();
        if (intent != null) {
            bankcardBean = (BankcardBean) intent.getSerializableExtra("data");
            if (bankcardBean == null) {
                // Callers must put a Serializable BankcardBean under "data", or the activity fails
                // while it is being created.
                throw new IllegalArgumentException("use JLCardTradeOutActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }
            Bitmap cardBitmap = null;
            try {
                // The first character of the bank code is dropped, and the rest picks the asset
                // icon_bank/bank_<rest>.png. A one-character code leaves nothing, so no lookup is
                // made.
                String bankcode = bankcardBean.getBANKCODE().substring(1);
                if (!TextUtils.isEmpty(bankcode)) {
                    InputStream in = mContext.getAssets().open("icon_bank/bank_" + bankcode + ".png");
                    try {
                        cardBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the asset stream even if decoding throws.
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A missing asset, a failed open or an image BitmapFactory cannot decode all leave
            // cardBitmap null, so the generic bank icon is used.
            if (cardBitmap == null) {
                imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
            } else {
                imgv_amount_left_icon.setImageBitmap(cardBitmap);
            }
            String cardNum = bankcardBean.getCARDNO();
            String card_issuing_bank = bankcardBean.getBANKNAME();
            String card_num = "";
            // Only numbers longer than four digits set the label. For example, "6222001234" gives
            // "  (1234)" after the bank name.
            if (cardNum.length() > 4) {
                card_num = "  (" + cardNum.substring(cardNum.length() - 4, cardNum.length()) + ")";
                tv_bankName.setText(card_issuing_bank + card_num);
            }
            // Overwrites the default "0" with the account's balance. This is the value that
            // validation and "all" use.
            enableCash = AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("转出");
        tv_noti = (TextView) findViewById(R.id.tv_noti);
        btn_out_cash = (Button) findViewById(R.id.btn_out_cash);
        et_amt = (ClearEditText) findViewById(R.id.cash_out_et_amt);
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {// 失去焦点
                    String amt = et_amt.getText().toString();
                    if (!TextUtils.isEmpty(amt)) {
                    }
                }
                // Runs on every focus change, gained or lost.
                btn_out_cash.requestLayout();
            }
        });
        et_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is skipped so Double.parseDouble in the later branches is not handed
                // it while the user starts a decimal.
                if (".".equals(et_amt.getText().toString())) {
                } else if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    tv_noti.setText("请输入提现金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources()
                            .getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else if (Double.parseDouble(String.format(Locale.US, "%.02f", Double.parseDouble(et_amt.getText().toString()))) <= 0) {
                    tv_noti.setText("请输入正确提现金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources()
                            .getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else if (Double.parseDouble(et_amt.getText().toString()) > (Double.parseDouble(TextUtils.isEmpty(enableCash) ? "0" : enableCash) / 100)) {
                    tv_noti.setText("输入金额不得大于可提金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources()
                            .getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else {
                    tv_noti.setVisibility(View.GONE);
                    et_amt.setTextColor(getResources()
                            .getColor(R.color.black));
                    btn_out_cash.setEnabled(true);
                }
            }
        });
        tv_bankName = (TextView) findViewById(R.id.cash_out_tv_bank_name);
        imgv_amount_left_icon = (ImageView) findViewById(R.id.imgv_amount_left_icon);
        tv_enable_cash_out = (TextView) findViewById(R.id.tv_enable_cash_out);
        Double enableCashAmount = 0.00;
        // The label is only set when a balance string exists. A zero or negative balance is shown
        // as 0.00.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE())) {
            enableCashAmount = Double.parseDouble(AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE());
            if (enableCashAmount > 0) {
                tv_enable_cash_out.setText("可用余额 "
                        + String.format("%.02f", enableCashAmount / 100)
                        + "元");
            } else {
                tv_enable_cash_out.setText("可用余额 0.00元");
            }
        }
    }

    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_out_cash://提现
                // "0" means the account has no trade password. The dialog lets the user open
                // SetTradePwdActivity or dismiss it.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, 
                                                    int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(
                                            JLCardTradeOutActivity.this,
                                            SetTradePwdActivity.class));
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.set_after),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, 
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Any exception thrown while showing the dialog is swallowed.
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                } else {
                    if (TextUtils.isEmpty(et_amt.getText().toString())) {
                        Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabled before crashOut so repeated taps cannot start a second request.
                    // crashOut re-enables it on each explicit rejection.
                    btn_out_cash.setEnabled(false);
                    crashOut();
                }
                break;
            case R.id.cash_out_all:
                // A negative balance is clamped to zero before it fills the field.
                if (enableCash.startsWith("-")) {
                    enableCash = "0";
                }
                // Cents become yuan with "." as separator, for example "12345" becomes "123.45".
                // Setting the text also fires the validation watcher.
                et_amt.setText(String.format(Locale.US, "%.02f", Double.parseDouble(enableCash) / 100));
                et_amt.setSelection(et_amt.length());
                break;
            default:
                break;
        }

    }

    private void crashOut() {
        txAmt = et_amt.getText().toString();
        if (!TextUtils.isEmpty(txAmt)) {
            // The cap of 10,000,000 applies to the typed yuan value, before it is converted to
            // cents.
            if (Double.parseDouble(txAmt) > 10000000) {
                Toast.makeText(this, getString(R.string.out_cash_too_more), Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
                return;
            }
        }

        int amt = 0;
        if (!TextUtils.isEmpty(txAmt)) {
            // getAmount turns yuan text into cents text, for example "12.3" becomes "12.30" and
            // then "1230". Unparsable text gives "0".
            amt = Integer.parseInt(getAmount(txAmt));
        }

        // A zero balance is reported before the amount is looked at.
        if (Double.parseDouble(enableCash) == 0) {
            Toast.makeText(this, getString(R.string.no_enable_cash), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        if (amt == 0) {
            Toast.makeText(this, getString(R.string.withdraw_cash_empty), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        // Both sides are in cents here. With enableCash "12345", an amt of 12346 is refused.
        if (amt > Double.parseDouble(enableCash)) {
            Toast.makeText(this, getString(R.string.withdraw_cash_more_than_enable), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
            return;
        }
        if (amt <= 0 || Double.parseDouble(enableCash) < amt) {

        } else {
            // The amount in cents, as a string, is what the popup later hands to trade as
            // TRADE_AMOUNT.
            final String outCash = "" + amt;
            AppLogger.e("out_cash", outCash);
            initPassword(outCash);
            showPassword();
        }
    }

    /**
     * The password is given to WebJsonHelper.webJsonObject, not placed in params. amt is in cents.
     */
    public void trade(String password, String amt) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            params.put("EBANK_TYPE", "baixin");
            params.put("TRADE_AMOUNT", amt);
            params.put("PASSWORD", "");
            params.put("PASSWORD_FACTOR", "");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJsonObject(CommandBean.JLCARD_CASH_OUT, password, params, "");
        showProgress(mContext);
        // The progress indicator shown just before stays up until one of the two callbacks
        // dismisses it.
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String error, String errmsg) {
                // On error the button becomes usable again and the server's message is shown.
                dismissProgress();
                btn_out_cash.setEnabled(true);
                Toast.makeText(mContext, errmsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse_Body(int seq, String cmd, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    Gson gson = new Gson();
                    if (body != null) {
                        // The response body is mapped to JLCardTreadBean and passed on with the
                        // card, the amount in cents and type "0". Any exception here is only
                        // logged.
                        JLCardTreadBean jlCardBean = gson.fromJson(body.toString(), JLCardTreadBean.class);
                        Intent intent = new Intent(mContext, JLCardTradeInResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", jlCardBean);
                        bundle.putSerializable("card", bankcardBean);
                        intent.putExtra("amount", amt);
                        intent.putExtra("type", "0");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        switchPage();
                        // Calls RemoveActivity for both JLCardMainActivity and this screen after
                        // the result screen is started.
                        RemoveActivity("JLCardMainActivity");
                        RemoveActivity("JLCardTradeOutActivity");
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Formats with "#.00" and US symbols, then strips the dot. "5" becomes "5.00" and then "500",
     * and "0.5" becomes ".50" and then "50". Any parse failure yields "0".
     */
    private String getAmount(String amt) {
        String result;
        try {
            double amount = Double.parseDouble(amt);
            result = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(amount).replace(".", "");
        } catch (Exception e) {
            result = "0";
        }
        return result;
    }

    private void initPassword(final String outCash) {
        // Set on every call even when the popup already exists. The listener reads this field when
        // the password is confirmed, so the latest amount is traded.
        outCashAmount = outCash;
        if (popEnterPassword != null) {
            return;
        }
        popEnterPassword = new PopEnterTradePassword(JLCardTradeOutActivity.this, new PopTradePasswordCheckListener() {
            @Override
            public void passwordRight(String password, CertBean certBena) {
                trade(password, outCashAmount);
            }
        });
    }

    private void showPassword() {
        // initPassword must run first, because popEnterPassword stays null until then.
        popEnterPassword.show();
    }

}
