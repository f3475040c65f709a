/*
 * Runs a transfer-in ("转入") of a typed amount against a bank card passed in the launching intent,
 * showing the card, the available balance and a validated amount field. onCreate reads the card
 * and initView wires up the views. A button tap goes through onClick to crashOut, which converts
 * the amount to hundredths with getAmount and opens the trade-password popup through initPassword
 * and showPassword. The popup's callback calls trade, which sends the charge request and, on a
 * response body, starts JLCardTradeInResultActivity. The button is disabled while a submission is
 * pending and is re-enabled when crashOut rejects the amount or the request reports an error.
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

public class JLCardTradeInActivity extends BaseActivity {


    private TextView tv_noti, tv_bankName, tv_enable_cash_out;
    private Button btn_out_cash;
    private ClearEditText et_amt;
    private ImageView imgv_amount_left_icon;
    private Context mContext;
    /**
     * Holds the amount text exactly as typed at the last submit; outCashAmount below holds the
     * converted hundredths string that the password callback sends.
     */
    private String txAmt = "0";
    private String enableCash = "0";
    private String outCashAmount;
    private BankcardBean bankcardBean;
    /**
     * Created lazily by initPassword on the first submit and reused for later ones.
     */
    private PopEnterTradePassword popEnterPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不可以截屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.jlcard_trade_in_activity);
        mContext = this;
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            bankcardBean = (BankcardBean) intent.getSerializableExtra("data");
            if (bankcardBean == null) {
                // The card extra is required; starting this screen without "data" fails here
                // instead of later on a null card.
                throw new IllegalArgumentException("use ReadCardActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }
            Bitmap bitmap = null;
            try {
                // The asset name is the bank code minus its first character, e.g. code "X123"
                // opens "icon_bank/bank_123.png".
                String name = bankcardBean.getBANKCODE().substring(1);
                if (!TextUtils.isEmpty(name)) {
                    InputStream in = mContext.getAssets().open("icon_bank/" + "bank_" + name + ".png");
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Falls back to the generic bank drawable when the asset is missing (the IOException
            // is caught above) or when decodeStream returns null.
            if (bitmap == null) {
                imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
            } else {
                imgv_amount_left_icon.setImageBitmap(bitmap);
            }
            String cardno = bankcardBean.getCARDNO();
            String bankname = bankcardBean.getBANKNAME();
            // Only the last four digits are shown, e.g. card "6222021234567890" at bank "B" gives
            // "B  (7890)"; a card number of four or fewer characters leaves the label as laid out.
            if (cardno.length() > 4) {
                cardno = "  (" + cardno.substring(cardno.length() - 4, cardno.length()) + ")";
                tv_bankName.setText(bankname + cardno);
            }
            enableCash = AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("转入");
        tv_noti = (TextView) findViewById(R.id.tv_noti);
        btn_out_cash = (Button) findViewById(R.id.btn_out_cash);
        et_amt = (ClearEditText) findViewById(R.id.cash_out_et_amt);
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    TextUtils.isEmpty(et_amt.getText().toString());
                }
                btn_out_cash.requestLayout();
            }
        });
        et_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is let through without parsing, since Double.parseDouble(".") would
                // throw; the hint and button keep their previous state.
                if (".".equals(et_amt.getText().toString())) {
                    return;
                }
                if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    tv_noti.setText("请输入转入金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources().getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else if (Double.parseDouble(String.format(Locale.US, "%.02f", Double.parseDouble(et_amt.getText().toString()))) <= 0) {
                    tv_noti.setText("请输入正确转入金额");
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

        tv_bankName = (TextView) findViewById(R.id.cash_out_tv_bank_name);

        imgv_amount_left_icon = (ImageView) findViewById(R.id.imgv_amount_left_icon);
        tv_enable_cash_out = (TextView) findViewById(R.id.tv_enable_cash_out);
        // The stored balance is in hundredths, e.g. "12345" shows "可用余额 123.45元"; an empty value
        // leaves the layout's own text.
        Double balance = (double) 0;
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE())) {
            balance = Double.parseDouble(AccountManager.getInstance().bInfo.getEBANK_ABLE_BANLANCE());
            if (balance > 0) {
                tv_enable_cash_out.setText("可用余额 " + String.format("%.02f", balance / 100) + "元");
            } else {
                tv_enable_cash_out.setText("可用余额 0.00元");
            }
        }
    }

    /**
     * 按钮点击事件
     */

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_out_cash:
                // "0" means the account has no trade password yet, so the user is offered the
                // setup screen instead of proceeding.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(JLCardTradeInActivity.this, SetTradePwdActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.set_after),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Any exception from showing the dialog is swallowed, so the tap just ends
                    // here.
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }

                } else
                    if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    Toast.makeText(this, "请输入转出金额", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before crashOut so repeated taps cannot start a second submission
                    // while the popup or request is pending.
                    btn_out_cash.setEnabled(false);
                    crashOut();
                }
                break;
        }
    }

    private void crashOut() {
        txAmt = et_amt.getText().toString();
        if (!TextUtils.isEmpty(txAmt) && !".".equals(txAmt)) {
            // Rejects amounts above 10000000 before conversion. This also keeps the hundredths
            // value (at most 1000000000) within int range for Integer.parseInt.
            if (Double.parseDouble(txAmt) > 10000000) {
                Toast.makeText(this, "转入金额太大", Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
                return;
            }
        }
        // getAmount returns "0" for unparsable text, and tiny amounts round to zero, e.g. "0.001"
        // becomes ".00", then "00", then 0, which hits the first branch below.
        int outCash = !TextUtils.isEmpty(txAmt) ? Integer.parseInt(getAmount(txAmt)) : 0;

        if (outCash == 0) {
            Toast.makeText(this, "请输入转入金额", Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
        } else if (outCash > 0) {
            AppLogger.e("out_cash", outCash + "");
            // initPassword must run first because showPassword uses the popup it creates.
            initPassword(outCash + "");
            showPassword();
        }
    }

    public void trade(String password, String amt) {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            params.put("EBANK_TYPE", "baixin");
            params.put("AMOUNT", amt);
            params.put("PASSWORD", "");//银行卡密码  这里不需要
            params.put("PASSWORD_FACTOR", "");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // The trade password from the popup goes into the request envelope built by webJsonObject,
        // not into params.
        JSONObject jObj = WebJsonHelper.webJsonObject(CommandBean.JLCARD_CHARGE, password, params, "");
        showProgress(mContext);
        // On error the button is re-enabled and the server message is shown. On a body the result
        // screen is opened.
        VolleyHelper.getInstance().addSSLTask(jObj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String err, String msg) {
                dismissProgress();
                btn_out_cash.setEnabled(true);
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse_Body(int successCode, String msg, JSONObject obj) throws JSONException {
                dismissProgress();
                try {
                    Gson gs = new Gson();
                    if (obj != null) {
                        // The result screen receives the amount as the same hundredths string and
                        // type "1", which it uses to pick the transfer-in labels.
                        JLCardTreadBean jlCardTreadBean = gs.fromJson(obj.toString(), JLCardTreadBean.class);
                        Intent intent = new Intent(mContext, JLCardTradeInResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", jlCardTreadBean);
                        bundle.putSerializable("card", bankcardBean);
                        intent.putExtra("amount", amt);
                        intent.putExtra("type", "1");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        switchPage();
                        // Asks by name for the JLCard main screen and this screen to be removed
                        // once the result screen has been started.
                        RemoveActivity("JLCardMainActivity");
                        RemoveActivity("JLCardTradeInActivity");
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });
    }


    /**
     * Formats to two decimals and drops the point, giving hundredths: "12.5" gives "12.50", then
     * "1250"; "0.5" gives ".50", then "50"; unparsable text gives "0". DecimalFormat rounds
     * half-even by default, and Locale.US guarantees "." is the character removed.
     */
    private String getAmount(String amount) {
        try {
            double number = Double.parseDouble(amount);
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            return df.format(number).replace(".", "");
        } catch (Exception e) {
            return "0";
        }
    }

    /*****
     * 初始化输入交易密码
     *****/
    private void initPassword(final String outCash) {
        // Updated on every call, even when the popup already exists. The callback reads this field
        // when the password is confirmed, so a reused popup sends the latest amount.
        outCashAmount = outCash;
        if (popEnterPassword != null) {
            return;
        }
        popEnterPassword = new PopEnterTradePassword(this, new PopTradePasswordCheckListener() {
            @Override
            public void passwordRight(final String pwd, CertBean cert) {
                trade(pwd, outCashAmount);
            }
        });
    }

    private void showPassword() {
        popEnterPassword.show();
    }
}
