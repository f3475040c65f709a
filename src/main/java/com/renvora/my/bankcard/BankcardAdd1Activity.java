/*
 * Collects a bank card number, checks it locally and with the server, and passes a debit card on
 * to BankcardAdd2Activity. A TextWatcher regroups the digits into blocks of four while typing, and
 * the submit button stays disabled until the first edit. On submit the spaced text is stripped,
 * checked with CheckBankNumber.luhmCheck, then sent as a CARD_CONFIRM request whose reply either
 * rejects a credit card or opens the next step.
 */
package com.renvora.my.bankcard;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.CreditBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardAdd1Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView tv1;
    private EditText ed1;
    private Button btn1;
    /**
     * Holds the raw field text with spaces; getTBank receives the stripped copy, but the intent to
     * the next step is filled from this field.
     */
    private String cardNo;
    private CreditBean creditBean;
    private Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_add1_activity);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("添加银行卡");

        tv1 = (TextView) findViewById(R.id.bank_card_add1_tv1);
        ed1 = (EditText) findViewById(R.id.bank_card_add1_ed1);
        btn1 = (Button) findViewById(R.id.bank_card_add1_btn1);
        LinearLayout ll = (LinearLayout) findViewById(R.id.bank_card_add1_layout);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.bank_card_add1_layout1);

        btn1.setOnClickListener(this);
        // Stays disabled until afterTextChanged first runs, so an untouched form cannot be
        // submitted.
        btn1.setEnabled(false);


        // Fills tv1 with the account user name from AccountManager; only the number field is
        // editable.
        tv1.setText(AccountManager.getInstance().bInfo.getUSERNAME());
        ed1.addTextChangedListener(this.ed1_watcher);


        // Touching either layout hides the soft keyboard.
        ll.setOnTouchListener(this);
        ll1.setOnTouchListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_card_add1_btn1:
                // Disabled while validating and while the request runs to block repeated submits;
                // every early return and both network callbacks enable it again.
                btn1.setEnabled(false);
                cardNo = ed1.getText().toString();
                if (TextUtils.isEmpty(cardNo)) {
                    toastLong("银行卡号不能为空");
                    btn1.setEnabled(true);
                    return;
                }

                String carNo1 = cardNo.replaceAll(" ", "");
                // 银行卡验证
                String str = CheckBankNumber
                        .luhmCheck(carNo1);
                // luhmCheck returns the string "true" on success and otherwise a message that is
                // shown to the user; the text turns red until the next edit resets it to black.
                if (!"true".equals(str)) {
                    toastShort(str);
                    ed1.setTextColor(getResources().getColor(R.color.red));
                    btn1.setEnabled(true);
                    return;
                }
                getTBank(carNo1);
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSKB();
        // Returns false so the touch is not consumed and the layouts still handle it normally.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void hideSKB() {
        // getCurrentFocus can be null when no view has focus; the resulting exception is caught
        // and printed.
        try {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 卡号每4位加一个空格
    private TextWatcher ed1_watcher = new TextWatcher() {
        int beforeTextLength = 0;
        int onTextLength = 0;
        // Set when a user edit needs regrouping; it also guards against the reformat's own
        // setText, which re-enters this watcher.
        boolean isChanged = false;
        private char[] tempChar;// 临时字符
        int location = 0;// 记录光标的位置
        // Receives the whole new text in onTextChanged and is rebuilt into the formatted string in
        // afterTextChanged.
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;// 统计空格

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any edit clears the red error colour left by a failed check.
            ed1.setTextColor(getResources().getColor(R.color.black));
            onTextLength = s.length();
            buffer.append(s.toString());
            if (onTextLength != beforeTextLength) {
                if (onTextLength > 3) {// 超过3位才需要加空格
                    // An already true flag means this call comes from the watcher's own setText:
                    // the flag is cleared and the nested afterTextChanged does no work.
                    if (isChanged) {
                        isChanged = false;
                        return;
                    }
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            } else {
                // Equal length, such as replacing one digit with another, needs no regrouping.
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());// 删除缓存
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {// 统计空格
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            btn1.setEnabled(true);
            // 19 digits plus 4 spaces make 23 characters, the longest formatted number, so the
            // keyboard is hidden once that length is reached.
            if (s.toString().length() >= 23) {
                hideSKB();
            }
            if (isChanged) {
                location = ed1.getSelectionEnd();
                int index = 0;
                // Removes every space first so groups are rebuilt from digits alone; index
                // advances only when nothing was deleted.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {// 移除空格
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // Inserting at 4, 9, 14 and 19 of the growing buffer leaves four digits
                    // between spaces, e.g. "123456789" becomes "1234 5678 9"; no trailing space
                    // appears because the loop stops at the text's end.
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');// 加入空格
                        konggeNumberC++;
                    }
                    index++;
                }

                // Moves the cursor right by the spaces added, e.g. typing a fifth digit after
                // "1234" adds one space and moves the cursor from 5 to 6.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamps the cursor into the new text, since deletions can leave it past the end.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText re-enters this watcher while isChanged is still true, so the nested pass
                // clears the flag instead of reformatting again.
                ed1.setText(str);
                Editable etable = ed1.getText();
                Selection.setSelection(etable, location);
                // Reset after setText so the next user edit starts from a clear state.
                isChanged = false;

            }
        }
    };


    /**
     * 储蓄卡 信用卡验证
     *
     * @param cardNo
     */

    private void getTBank(final String cardNo) {
        // If a put fails the exception is only printed and the request is still sent.
        JSONObject msg = new JSONObject();
        try {
            msg.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            msg.put("cardNo", cardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject req = WebJsonHelper.webJson(
                CommandBean.CARD_CONFIRM, msg);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int contentCode, String contentMsg,
                                           JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("DEVLOG", "body: " + body.toString());
                    creditBean = gson.fromJson(body.toString(), CreditBean.class);
                    if (creditBean != null) {

                        // Both credit card types reported by the server are rejected; the finally
                        // block still re-enables the button after this return.
                        if ("准贷记卡".equals(creditBean.getCardType()) || "贷记卡".equals(creditBean.getCardType())) {
                            toastShort("请使用储蓄卡");
                            return;
                        }
                        Intent intent = new Intent(BankcardAdd1Activity.this,
                                BankcardAdd2Activity.class);
                        // Passes the server's card type, bank name and bank code along with the
                        // number as typed, spaces included.
                        intent.putExtra("CARDTYPE", creditBean.getCardType());
                        intent.putExtra("BRANCHNAME", creditBean.getBankname());
                        intent.putExtra("BANKCODE", creditBean.getBankcode());
                        intent.putExtra("CARDNO", BankcardAdd1Activity.this.cardNo);
                        startActivity(intent);
                        switchPage();
                    }
                } catch (Exception e) {
                    AppLogger.e("解析Json出错！");
                    e.printStackTrace();
                } finally {
                    btn1.setEnabled(true);
                }

            }

            @Override
            public void onResponse_Error(String contentCode, String contentMsg) {
                // Only Resources.NotFoundException from the colour lookup is caught here; finally
                // re-enables the button in every case.
                try {
                    dismissProgress();
                    toastLong(contentMsg);
                    ed1.setTextColor(getResources().getColor(R.color.red));// 文字色调
                } catch (Resources.NotFoundException e) {
                    AppLogger.e(e.toString());
                } finally {
                    btn1.setEnabled(true);
                }
            }
        });

    }

}
