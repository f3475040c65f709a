/*
 * Runs a credit-card repayment screen: onCreate reads the card details from the launching Intent,
 * shows them, and builds the payment-password dialog 200 ms later. The repay button checks the
 * amount and the agreement checkbox, then opens that dialog. Its OK button, or what 1 on the
 * shared handler, hashes the six-digit password, signs it through CaManager and hands the
 * signature to ForPay. ForPay sends the request through VolleyHelper and, on a normal response,
 * opens RepayFinishActivity. Amounts go to the server as whole cents, produced by getAmount and
 * then Long.parseLong.
 */
package com.renvora.repaycreditcard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MethodUtiles;
import com.renvora.view.CustomDialogNotiMoreMsg;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mTvBank;
    private CheckBox mCheckBox;
    private TextView mCardNum;
    private ImageView mBankImage;
    private LinearLayout mCardlayout;
    private Button mOK;
    /**
     * Built once after the 200 ms delay in onCreate, or earlier by showPassGuardDialog if it is
     * still null; ed1, btnOk, btnCancel, imageBtn1 and ca are all assigned together with it.
     */
    private Dialog mPassGuardDialog;
    private Button btnOk;
    private Button btnCancel;
    private PassGuardEdit ed1;
    private CaManager ca;
    private ImageButton imageBtn1;
    private static final int MSG_INIT_PASSGUARDDIALOG = 101;
    private EditText mEditText;
    private static final String TAG = "RepayActivity";
    /**
     * Raw card number sent to the server and passed to the other screens, while showCardNUm is
     * only displayed.
     */
    String cardnum;
    String showCardNUm;
    /**
     * Passed to RepaySettingActivity and replaced by the value it returns through
     * onActivityResult.
     */
    String remind;
    String bankcode;
    String bankname;
    String holdername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_layout);
        mContext = this;
        initView();
        Intent i=getIntent();
        remind=i.getStringExtra("remind");
        cardnum=i.getStringExtra("cardnum");
        showCardNUm=i.getStringExtra("showcardnum");
        bankcode=i.getStringExtra("bankcode");
        bankname=i.getStringExtra("bankname");
        holdername=i.getStringExtra("holdername");
        setView(bankcode, bankname, showCardNUm);
        // The dialog is built after a delay rather than inline, so it is usually ready before the
        // first tap; showPassGuardDialog still builds it if the tap comes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPassGuardDialog();
            }
        },200);

    }


    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("信用卡还款");
        ImageView more = (ImageView) findViewById(R.id.more);
        more.setImageResource(R.drawable.more_tips);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogNotiMoreMsg.Builder configDialog = new CustomDialogNotiMoreMsg.Builder(
                        mContext);
                configDialog.setMessage(mContext.getResources().getString(R.string.repay_notice));
                configDialog.setTitle("还款说明");
                configDialog.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        mTvBank = (TextView) findViewById(R.id.tv_bank);
        mCheckBox = (CheckBox) findViewById(R.id.fuwu_book_cb);
        mCardNum = (TextView) findViewById(R.id.tv_card_num);
        mBankImage = (ImageView) findViewById(R.id.image_banklogo);
        mOK = (Button) findViewById(R.id.verification_check_btn);
        mEditText = (EditText) findViewById(R.id.edit_money);
        mCardlayout= (LinearLayout) findViewById(R.id.cardlayout);
        mOK.setOnClickListener(this);
        mCardlayout.setOnClickListener(this);
        //设置字体颜色为黑色
        mEditText.setTextColor(Color.BLACK);

    }

    @Override
    public void onBack(View view) {
        finish();
    }

    /**
     * Shows the bank name and masked number, and picks the logo from
     * assets/icon_bank/bank_<bankcode>.png; a missing file throws IOException, bitmap stays null
     * and the generic bank_yl drawable is used instead.
     */
    private void setView(String bankcode, String banktype, String cardnum) {
        mTvBank.setText(banktype);
        mCardNum.setText(cardnum);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(bankcode)) {
            InputStream is = null;
            try {
                is = mContext.getAssets().open("icon_bank/bank_" + bankcode + ".png");
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released whether or not decoding
                // succeeded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (bitmap == null) {
            mBankImage.setImageResource(R.drawable.bank_yl);
        } else {
            mBankImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verification_check_btn://确定还款，确定签名
                // getAmount turns the typed text into a 12-digit cents string, e.g. "12.5" becomes
                // "000000001250" and parses to 1250; empty or non-numeric text becomes all zeros,
                // so it is caught by the zero check below.
                Long money=Long.parseLong(getAmount(mEditText.getText().toString().toString()));
                if(money==0){
                    toastShort("输入金额不能为0");
                    return;
                }
                if (TextUtils.isEmpty(Long.toString(money)) || !mCheckBox.isChecked()) {
                    toastShort("请选中我已阅读还款协议");
                } else {
                    // The password dialog opens only when isSetPwd returns false; when it returns
                    // true this branch does nothing further.
                    boolean isPwdSeted = MethodUtiles.isSetPwd(this);
                    if (!isPwdSeted) {
                        showPassGuardDialog();
                    }
                }
                break;
            case R.id.cardlayout:
                Intent i=new Intent(this, RepaySettingActivity.class);
                i.putExtra("remind", remind);
                i.putExtra("cardnum", cardnum);
                i.putExtra("holdername", holdername);
                // Request code 1003; onActivityResult only looks at resultCode 110 to pick up the
                // updated remind value.
                startActivityForResult(i, 1003);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }
    private void showPassGuardDialog() {
        if (mPassGuardDialog == null) {
            initPassGuardDialog();
        }
        mPassGuardDialog.show();
    }

    private void initPassGuardDialog() {
        mPassGuardDialog = new Dialog(this, R.style.Pic_dialog_style);
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_passguard, null);
        mPassGuardDialog.setCanceledOnTouchOutside(false);
        // Clearing on dismiss means a reopened dialog never shows the previous entry, including
        // after a successful payment, which dismisses it in onResponse_Body.
        mPassGuardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ed1.clear();
            }
        });
        btnOk = (Button) popView.findViewById(R.id.btn_pass_guard_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getMD5 returns the hash of the entered digits; an empty result means nothing was
                // typed, so the length check only runs on a non-empty entry.
                String passString = ed1.getMD5();
                if (TextUtils.isEmpty(passString)) {
                    toastShort("请输入支付密码");
                    ed1.requestFocus();
                } else if (ed1.getLength() != 6) {
                    toastShort("请输入6位数字密码");
                    ed1.requestFocus();
                } else {
                    LogUtil.d(TAG, "证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
                    // Signs the password hash with the certificate whose serial number is stored
                    // in the account info; a null CertBean stops the payment here, and the dialog
                    // stays open.
                    CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), passString);
                    if (certBean == null) {
                        LogUtil.d(TAG, "证书错误。。。");
                    } else {
                        String money = mEditText.getText().toString();
                        // The amount is parsed again from the text field at this moment, so a
                        // value edited after the first check is the one paid; zero returns
                        // silently because the repay button already showed the toast.
                        Long temp = Long.parseLong(getAmount(money.toString()));
                        if (temp == 0) {
                            return;
                        }
                        money = Long.toString(temp);
                        ForPay(certBean.getSign(), cardnum, money, certBean);
                    }
                }


            }
        });
        btnCancel = (Button) popView.findViewById(R.id.btn_pass_guard_cancel);
        btnCancel.setSelected(true);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassGuardDialog.cancel();
            }
        });
        ed1 = (PassGuardEdit) popView.findViewById(R.id.passguardedit1);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);
        imageBtn1 = (ImageButton) popView.findViewById(R.id.realname_info_modify1_activity_imagebtn1);
        initPassGuard();
        // The shared handler is passed to CaManager here, which is how messages with what 0 and 1
        // reach handleMessage below.
        ca = CaManager.getInstance(this, handler);
        mPassGuardDialog.setContentView(popView);

    }

    /**
     * Configures ed1 for six digits on its own number pad; initPassGuardKeyBoard is called last so
     * the keyboard is created after all these settings.
     */
    private void initPassGuard() {

        PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");

        ed1.useNumberPad(true);
        //设置最大密码长度
        ed1.setMaxLength(6);
        //禁止输入法长按事件
        ed1.setLongClickable(false);
        //设置软键盘总是监听
        ed1.setWatchOutside(true);
        //禁止普通按钮的动画效果
        ed1.setButtonPress(false);
        //禁止老键盘按下效果
        ed1.setButtonPressAnim(false);

        ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        ed1.requestFocus();
        ed1.initPassGuardKeyBoard();
    }

    private TextWatcher ed1_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Once six characters are entered the secure keyboard is closed, matching the maximum
        // length set in initPassGuard.
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            if (6 == length) {
                ed1.StopPassGuardKeyBoard();
            }
        }
    };

    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus
                    && !TextUtils.isEmpty(ed1.getText().toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Created with the no-argument constructor on the main thread, so it runs on that thread's
     * Looper and may touch the views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 only shows a wait notice; message 1 repeats the OK-button checks and then
            // signs and pays, so a payment can start from either place.
            switch (msg.what) {
                case 0:
                    toastShort("正在检测安全环境，请稍候...");

                    break;
                case 1:
                    AppLogger.d("cahs_out", "证书申请成功...");
                    String passString = ed1.getMD5();
                    AppLogger.e("Pwd length", ed1.getLength() + "");
                    if (TextUtils.isEmpty(passString)) {
                        Toast.makeText(RepayActivity.this, "请输入密码", Toast.LENGTH_LONG).show();

                        ed1.requestFocus();
                    } else if (ed1.getLength() != 6) {
                        Toast.makeText(RepayActivity.this, "请输入六位数字密码",
                                Toast.LENGTH_LONG).show();

                        // Unlike the OK button, a wrong length here also clears the entry, so the
                        // user types all six digits again.
                        ed1.clear();
                        ed1.requestFocus();

                    } else {
                        CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), ed1.getMD5());
                        if (certBean == null) {
                            AppLogger.d("证书错误。。。");
                        } else {
                            String money = mEditText.getText().toString();
                            Long temp = Long.parseLong(getAmount(money.toString()));
                            if (temp == 0) {
                                return;
                            }
                            money = Long.toString(temp);
                            ForPay(certBean.getSign(), cardnum, money, certBean);

                        }

                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; data is read without a null check, so the settings screen
        // must always return an Intent along with 110.
        if (resultCode == 110) {
            remind=data.getStringExtra("remind");

        }

    }

    /**
     * The amount is in cents as a plain number string, e.g. "1250" for 12.50; the JSON fields are
     * wrapped by WebJsonHelper.webJson with the payment command and the signature before being
     * sent.
     */
    private void ForPay(final String sign, final String cardno, String money, CertBean certBean) {
        JSONObject webJsonParams = new JSONObject();
        try {
            webJsonParams.put("USERMP", AccountManager.getInstance().getCustomerId());
            webJsonParams.put("CARDNO",cardno);
            webJsonParams.put("AMOUNT", money);
            webJsonParams.put("PAYPWD",certBean.getPAYPWD());
            webJsonParams.put("DATA_CERTNO", certBean.getDATA_CERTNO()); //证书序列号
            webJsonParams.put("DATA_LENGTH",certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }
        JSONObject param = WebJsonHelper.webJson(CommandBean.PAYMENT_CREDIT_CARD, webJsonParams,sign);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(param, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errCode, String msg) {
                dismissProgress();
                toastShort(msg);
                AppLogger.d("1333333---------------->");
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject data) throws JSONException {
                dismissProgress();
                mPassGuardDialog.dismiss();
                AppLogger.d("1234---------------->" + data.toString());
                // The finish screen gets the raw text reformatted to two decimals, e.g. "12.5"
                // gives "12.50", not the cents value that was sent.
                String money = String.format("%.02f", Double.valueOf(mEditText.getText().toString()));
                String responseMsg=data.optString("MESSAGE");
                Intent intent = new Intent(mContext, RepayFinishActivity.class);
                intent.putExtra("cardnum", cardnum);
                intent.putExtra("holdername", holdername);
                intent.putExtra("bankname", bankname);
                intent.putExtra("msg",responseMsg);
                intent.putExtra("total",money);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Reverse of the cents conversion: "1250" divided by 100 formats as "12.50", and an empty
     * string gives "0.00".
     */
    private String formatAmunt(String money) {
        if (TextUtils.isEmpty(money)) {
            return "0.00";
        }
        double d = Double.valueOf(money) / 100;
        return String.format("%.02f", d);
    }


    public String getAmount(String str) {
        try {
            // Empty input is treated as zero, so it yields "000000000000" rather than reaching the
            // catch block.
            str = TextUtils.isEmpty(str) ? "0.00" : str;
            //格式化小数
            double sb = Double.parseDouble(str);
            // The Locale.US symbols keep the decimal separator a dot whatever the device locale,
            // which the replace below depends on; "#.00" always gives exactly two decimals and
            // rounds with HALF_DOWN.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_DOWN);
            String s = df.format(sb);
            //截取小数点
            if (s.indexOf(".") > -1) {
                // Removing the dot leaves the value in cents: 12.5 formats as "12.50" and becomes
                // "1250", and 0.5 formats as ".50" and becomes "50".
                s = s.replace(".", "");
            }
            // With more than 12 digits padCount is negative. The loop then does not run and the string
            // is returned longer than 12 digits.
            int padCount = 12 - s.length();
            String sp = "";
            for (int i = 0; i < padCount; i++) {
                sp += "0";
            }
            sp += s;
            return sp;
        } catch (Exception e) {
            return "000000000000";
        }

    }

}
