/*
 * Binds a credit card for borrowing. The name comes prefilled from the account, and the
 * card-number field is regrouped into blocks of four while typing. A number that passes
 * CheckBankNumber checks triggers a CARD_CONFIRM lookup; if the result is a credit or semi-credit
 * card, it is kept in creditBean together with the queried digits in creditCardNo. The confirm
 * button posts name, bank name, bank code and number to /CreditcardSave, but only when creditBean
 * is set and creditCardNo equals the current digits. A successful lookup for that exact number
 * must therefore come first. Touching either layout hides the soft keyboard.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 信用卡绑定
 *
 */
public class AddCreditCardActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView ed_name, ed_type;
    private EditText ed_cardNo;
    private Button bt1;
    private ImageButton imgbtn1, imgbtn2, imgbtn3;
    private LinearLayout layout, layout1;
    private String userName, cardNo, cardtype, bankname;
    private Gson gson;
    /**
     * creditBean and creditCardNo are written together in the lookup response and read together by
     * SaveCardDatas.
     */
    private CreditBean creditBean;
    private String creditCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_add_activity);
        gson = new Gson();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("添加借款信用卡");
        ed_name = (TextView) findViewById(R.id.credit_name);
        ed_cardNo = (EditText) findViewById(R.id.creditcardNo);
        ed_type = (TextView) findViewById(R.id.creditcardtype);
        bt1 = (Button) findViewById(R.id.confirm_post);
        imgbtn1 = (ImageButton) findViewById(R.id.creditname_imgbtn1);
        imgbtn2 = (ImageButton) findViewById(R.id.creditcard_imgbtn2);
        layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
        layout1 = (LinearLayout) findViewById(R.id.credit_name_layout);
        bt1.setOnClickListener(this);
        // Only bt1 and imgbtn2 get this click listener; onClick dispatches on the view id.
        imgbtn2.setOnClickListener(this);
        layout.setOnTouchListener(this);
        layout1.setOnTouchListener(this);
        // This local shadows the userName field, which is assigned only in SaveCardDatas.
        String userName =
                AccountManager.getInstance().bInfo.getUSERNAME();
        if (!TextUtils.isEmpty(userName)) {
            ed_name.setText(userName);
        }
        ed_cardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // event is null for plain IME actions, hence the null check before reading the key
                // code.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    goToBank();

                    return true;
                }
                return false;
            }

        });

        ed_cardNo.addTextChangedListener(ed2_watcher);
        ed_cardNo.setOnFocusChangeListener(ed2_listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch continue to normal handling after the keyboard is hidden.
        hideSKB();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.creditname_imgbtn1:
                ed_name.setText("");
                break;
            case R.id.creditcard_imgbtn2:
                ed_cardNo.setText("");
                break;
            case R.id.confirm_post:
                SaveCardDatas();
                break;

        }
    }

    /**
     * luhmCheck returns the string "true" on success, or a message that is shown as a toast. On
     * failure the text turns red until the next edit, when onTextChanged resets it to black.
     */
    private void goToBank() {

        cardNo = ed_cardNo.getText().toString().trim();

        if (TextUtils.isEmpty(cardNo)) {

            toastLong("银行卡号不能为空");
            return;
        }
        String replace = cardNo.replaceAll(" ", "");
        String checkResult = CheckBankNumber.luhmCheck(replace);
        if ("true".equals(checkResult)) {
            getTBank(replace);
        } else {
            toastShort(checkResult);
            imgbtn2.setEnabled(true);
            ed_cardNo.setTextColor(getResources()
                    .getColor(R.color.red));
            return;
        }

    }

    // 绑定银行卡
    private void SaveCardDatas() {
        userName = ed_name.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            toastShort("您的真实姓名获取失败");
            return;
        }
        cardNo = ed_cardNo.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(cardNo)) {
            toastShort("请输入银行卡号");
            return;
        }
        // This rejects numbers that were edited after the lookup. For example, if the user looks
        // up a number, then changes one digit, creditCardNo no longer matches and saving is
        // refused until the new number is looked up.
        if (creditBean == null || !cardNo.equals(creditCardNo)) {
            toastShort("输入卡号为无效卡号");
            return;
        }
        String bankName = creditBean.getBankname();
        String bankCode = creditBean.getBankcode();
        if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankCode)) {
            toastShort("输入卡号为无效卡号!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("realName", userName);
            json.put("bankname", creditBean.getBankname());
            json.put("bankcode", creditBean.getBankcode());
            json.put("bankcardNo", cardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the progress. The body callback finishes the activity without
        // inspecting code or errorCode.
        showProgress(this);
        JSONObject obj = WebJsonHelper.webJson(CommandBean.COMMONBEAN, json);
        VolleyHelper.getInstance().addSSLTask("/CreditcardSave", obj,
                new VolleyCallBack() {

                    @Override
                    public void onResponse_Error(String msg, String error) {
                        dismissProgress();
                        toastShort(error);
                    }

                    @Override
                    public void onResponse_Body(int code, String errorCode,
                                                JSONObject body) {
                        dismissProgress();
                        finish();
                    }
                });
    }

    private void getTBank(final String cardNumber) {

        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("cardNo", cardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject objs = WebJsonHelper.webJson(CommandBean.CARD_CONFIRM,
                json);
        VolleyHelper.getInstance().addSSLTask(objs,
                new VolleyCallBack() {

                    @Override
                    public void onResponse_Error(String msg, String error) {
                        toastLong(error);
                    }

                    @Override
                    public void onResponse_Body(int code, String errorCode,
                                                JSONObject callBackBody) throws JSONException {
                        try {
                            AppLogger.e("JAMY", "body: " + callBackBody.toString());
                            // creditBean is assigned before the card-type check. A debit-card
                            // result is cleared below.
                            creditBean = gson.fromJson(callBackBody.toString(),
                                    CreditBean.class);
                            // The queried digits are stored before the type check. If the type is
                            // rejected, creditBean becomes null, and that alone makes the save
                            // guard fail.
                            creditCardNo = cardNumber;
                            if (creditBean != null) {
                                String cardType = creditBean.getCardType();
                                // Only these two card-type strings (semi-credit and credit) are
                                // accepted. Any other type, such as a debit card, clears
                                // creditBean and asks for a credit card number.
                                if ("准贷记卡".equals(cardType) || "贷记卡".equals(cardType)) {
                                    String typeName = creditBean.getBankname() + "  " + cardType;
                                    ed_type.setText(typeName);
                                } else {
                                    creditBean = null;
                                    toastShort("请填写您的信用卡卡号");
                                    return;
                                }

                            }

                        } catch (Exception e) {
                            AppLogger.e("解析Json出错！");
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * getCurrentFocus can return null; the resulting exception is caught and printed rather than
     * crashing.
     */
    private void hideSKB() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * beforeTextChanged records the old length and the number of spaces in konggeNumberB, then
     * empties the buffer. onTextChanged copies the new text into the buffer and sets isChanged.
     * afterTextChanged then strips and reinserts spaces, moves the cursor, and may start a lookup.
     */
    private TextWatcher ed2_watcher = new TextWatcher() {

        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;


        // 记录光标的位置
        int location = 0;
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ed_cardNo.setTextColor(getResources()
                    .getColor(R.color.black));
            onTextLength = s.length();
            buffer.append(s.toString());
            // The !isChanged term stops recursion. The setText in afterTextChanged fires this
            // watcher again while isChanged is still true, so that nested pass takes the else
            // branch and skips reformatting.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (TextUtils.isEmpty(s.toString())) {
                imgbtn2.setVisibility(View.GONE);
            } else {
                imgbtn2.setVisibility(View.VISIBLE);
            }
            // Nineteen characters is 16 digits plus 3 group spaces.
            if (s.toString().length() >= 19) {
                hideSKB();
            }

            if (isChanged) {
                location = ed_cardNo.getSelectionEnd();
                int index = 0;

                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // Inserting at 4, 9, 14 and 19 groups digits in fours, because each insert
                    // shifts later digits right. For example, 16 digits become four blocks of 19
                    // characters; no trailing space is added, since index 19 equals the length.
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }

                    index++;
                }

                // The cursor moves right by the number of newly added spaces. For example, typing
                // a fifth digit after "1234" gives "1234 5" with C=1 and B=0, so location goes
                // from 5 to 6. Deletions leave it unchanged.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamping keeps setSelection within the new text length.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                ed_cardNo.setText(str);
                Editable etable = ed_cardNo.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
                String replace = str.replace(" ", "");
                AppLogger.d("---------?" + replace.length());

                int length = replace.length();
                // With 14 to 16 digits that pass isValid, the lookup starts without pressing done.
                // goToBank then runs luhmCheck again on the same digits.
                if (length>=14&&length<=16){
                    if (CheckBankNumber.isValid(replace.toString())) {

                        goToBank();

                    }
                }

            }

        }
    };
    /**
     * The clear button shows only while the field has both focus and text.
     */
    private View.OnFocusChangeListener ed2_listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus && !TextUtils.isEmpty(ed_cardNo.getText().toString())) {
                imgbtn2.setVisibility(View.VISIBLE);
            } else {
                imgbtn2.setVisibility(View.GONE);
            }

        }
    };

}
