/*
 * Collects a new withdrawal bank card number, checks it locally, then checks it with the server
 * before moving to the next step. As the user types, ed1_watcher regroups the digits into blocks
 * of four separated by spaces. The send key and btn1 both strip the spaces, run
 * CheckBankNumber.luhmCheck, and call getTBank only when that returns "true". When the server
 * accepts the card, getTBank stores the card number, branch name and bank code on AccountManager's
 * bInfo and opens RealnameInfoModify3Activity, passing on the TokenID this screen received. Every
 * edit to the number clears the ID and bank card picture paths and audit states held by the
 * PaperworkPicture singleton.
 */
package com.renvora.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：提现信息修改2
 */

public class RealnameInfoModify2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * tv1 shows the account username, and ed1 holds the card number as displayed, spaces included.
     */
    private TextView tv1;
    private EditText ed1;
    private ImageButton imgbtn1;
    private TextView imgbtn11;
    private Button btn1;

    /**
     * Holds the raw field text with spaces; it is forwarded as the "cardNO" extra, while the
     * server and bInfo get the number without spaces.
     */
    private String cardNo;
    private String tokenID;
    /**
     * Set to true when a check starts from btn1, and back to false when local validation fails or
     * any server callback arrives.
     */
    private boolean httpFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_info_modify2_activity);
        initViews();
        tokenID = getIntent().getStringExtra("TokenID");
        // Empties the picture paths on entry so pictures from an earlier attempt do not carry into
        // this flow.
        PaperworkPicture.getInstance().setID_FRONT("");
        PaperworkPicture.getInstance().setBANK_FRONT("");


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resyncs the button with the field, for example when the user comes back from the next
        // step with text still in it.
        if (TextUtils.isEmpty(ed1.getText().toString())) {
            btn1.setEnabled(false);
        } else {
            btn1.setEnabled(true);
        }
    }

    private void initViews() {
        // The title view id comes from another library's R class, not from this app's R.
        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("提现信息修改");
        tv1 = (TextView) findViewById(R.id.realname_info_modify2_tv1);
        ed1 = (EditText) findViewById(R.id.realname_info_modify2_ed1);
        imgbtn1 = (ImageButton) findViewById(R.id.realname_info_modify2_imgbtn1);
        imgbtn11 = (TextView) findViewById(R.id.realname_info_modify2_imgbtn11);
        btn1 = (Button) findViewById(R.id.realname_info_modify2_btn1);
        LinearLayout layout = (LinearLayout) findViewById(R.id.realname_info_modify2_layout);
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.realname_info_modify2_layout1);
        btn1.setOnClickListener(this);
        btn1.setEnabled(false);
        imgbtn1.setOnClickListener(this);
        imgbtn11.setOnClickListener(this);
        tv1.setText(AccountManager.getInstance().bInfo.getUSERNAME());

        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_listener);
        ed1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Handles either the IME send action or an Enter key; event is null for plain IME
                // actions, hence the null check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    cardNo = ed1.getText().toString();
                    // The spaces were inserted by ed1_watcher, so they are removed before the
                    // check and before the number is sent.
                    String cardNumber = cardNo.replaceAll(" ", "");
                    String luhmCheck = CheckBankNumber.luhmCheck(cardNumber);
                    // luhmCheck returns either "true" or a message, and that message is shown as
                    // the toast; an empty field gets its own message.
                    if (TextUtils.isEmpty(cardNo)) {
                        toastLong("银行卡号不能为空");
                    } else if (!"true".equals(luhmCheck)) {
                        toastShort(luhmCheck);
                        ed1.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        getTBank(cardNumber);
                    }
                    return true;
                }
                return false;
            }
        });
        // Touching either layout hides the keyboard; onTouch returns false so the touch still
        // reaches the view.
        layout.setOnTouchListener(this);
        layout1.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.realname_info_modify2_btn1:
                // Disabled first to block repeat taps. The getTBank callbacks re-enable it; on the
                // empty or failed-check paths it stays disabled until the next text change.
                btn1.setEnabled(false);
                cardNo = ed1.getText().toString();
                if (TextUtils.isEmpty(cardNo)) {
                    httpFlag = false;
                    toastLong("银行卡号不能为空");
                } else {
                    httpFlag = true;
                    String cardNumber = cardNo.replaceAll(" ", "");
                    String luhmCheck = CheckBankNumber.luhmCheck(cardNumber);
                    if (!"true".equals(luhmCheck)) {
                        toastShort(luhmCheck);
                        ed1.setTextColor(getResources().getColor(R.color.red));
                        httpFlag = false;
                    } else {
                        getTBank(cardNumber);
                    }
                }
                break;

            case R.id.realname_info_modify2_imgbtn1:
                // Emptying the field runs ed1_watcher, which then hides this clear button.
                clearCache();
                ed1.setText("");
                break;
            case R.id.realname_info_modify2_imgbtn11:
                startActivity(new Intent(this, RealnameCardExplainActivity.class));
                switchPage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        hideSKB();
        return false;
    }

    private void hideSKB() {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, the exception thrown here is caught and logged.
            im.hideSoftInputFromWindow(RealnameInfoModify2Activity.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works across the three callbacks: beforeTextChanged records the old length and space count,
     * onTextChanged copies the new text into buffer and decides whether to regroup, and
     * afterTextChanged rebuilds the spaced text.
     */
    private TextWatcher ed1_watcher = new TextWatcher() {
        int beforeTextLength = 0;
        int onTextLength = 0;
        // Also stops recursion. It is still true while afterTextChanged calls setText, so the
        // nested onTextChanged resets it and returns, and the nested afterTextChanged skips
        // regrouping.
        boolean isChanged = false;
        int location = 0; // 记录光标的位置
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ed1.setTextColor(getResources().getColor(R.color.black));
            clearCache();
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips regrouping when the length did not change or the text has at most three
            // characters, since no space goes before the fifth character.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            // The old space count is later compared with the new one to shift location.
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            btn1.setEnabled(true);
            // 23 characters is 19 digits plus the 4 separators that grouping can produce, so the
            // keyboard is hidden at that length.
            if (s.toString().length() >= 23) {
                hideSKB();
            }
            if (TextUtils.isEmpty(s.toString())) {
                imgbtn1.setVisibility(View.GONE);
            } else {
                imgbtn1.setVisibility(View.VISIBLE);
                imgbtn11.setVisibility(View.GONE);
            }
            if (isChanged) {
                location = ed1.getSelectionEnd(); // 光标位置
                int index = 0;
                // Strips every space first, so grouping starts from bare digits whatever the user
                // typed or pasted.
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
                    // Positions count within the string as it grows, so each inserted space shifts
                    // the later digits. Example: "12345678" becomes "1234 5678" with one space at
                    // index 4, and konggeNumberC is 1.
                    if ((index == 4) || (index == 9) || (index == 14)
                            || (index == 19)) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }

                    index++;
                }

                // The cursor moves right by the number of spaces added by this edit and is kept
                // within 0 to the new length.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                ed1.setText(str);
                // The cursor is placed at the end of the regrouped text.
                ed1.setSelection(str.length());
                isChanged = false;

            }
        }
    };

    /**
     * Sends the space-free number, the username and the customer id under a bank-check command
     * over Volley's SSL task, with a progress dialog shown until either callback runs.
     */
    private void getTBank(final String cardNumber) {
        JSONObject values = new JSONObject();
        try {
            values.put("CARDNO", cardNumber);
            values.put("USERNAME", AccountManager.getInstance().bInfo.getUSERNAME());
            values.put("USERMP", AccountManager.getInstance().getCustomerId());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final JSONObject js = WebJsonHelper.webJson(CommandBean.CHECKBANK_AUTH_CHECKBANK, values);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errCode, String errorMsg) {
                dismissProgress();
                toastLong(errorMsg);
                ed1.setTextColor(getResources().getColor(R.color.red));
                httpFlag = false;
                btn1.setEnabled(true);
            }

            @Override
            public void onResponse_Body(int code, String errMeg, JSONObject result) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.d(result.toString());
                    String branchname = result.optString("BRANCHNAME");
                    String cardtype = result.optString("CARDTYPE");
                    String bankcode = result.optString("BANKCODE");
                    String support = result.optString("SUPPORT");
                    // Rejects a card whose type is the credit card label, then any card with
                    // SUPPORT "0"; only other cards are stored and advance the flow.
                    if ("信用卡".equals(cardtype)) {
                        toastLong("系统暂不支持信用卡作为提现卡");
                        ed1.setTextColor(getResources().getColor(R.color.red));
                    } else if ("0".equals(support)) {
                        toastShort("系统暂不支持此卡作为提现卡");
                        ed1.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
                        AccountManager.getInstance().bInfo.setBRANCHNAME(branchname);
                        AccountManager.getInstance().bInfo.setBANKCODE(bankcode);
                        Intent intent = new Intent(RealnameInfoModify2Activity.this, RealnameInfoModify3Activity.class);
                        intent.putExtra("CARDTYPE", cardtype);
                        // This extra carries the field text with spaces, while bInfo keeps the
                        // number without them.
                        intent.putExtra("cardNO", cardNo);
                        intent.putExtra("TokenID", tokenID);
                        startActivity(intent);
                        switchPage();
                    }
                } catch (Exception e) {
                    AppLogger.e("解析Json出错！");
                    e.printStackTrace();
                } finally {
                    // Runs after acceptance, rejection or a parse failure, so btn1 becomes usable
                    // again in each case.
                    httpFlag = false;
                    btn1.setEnabled(true);
                }
            }
        });


    }

    /**
     * The clear button shows only while ed1 has focus and holds text; the explanation link is
     * hidden once there is text and is not brought back here.
     */
    private View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (!TextUtils.isEmpty(ed1.getText().toString())) {
                    imgbtn1.setVisibility(View.VISIBLE);
                    imgbtn11.setVisibility(View.GONE);
                } else {
                    imgbtn1.setVisibility(View.GONE);
                }
            } else {
                imgbtn1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 还原检验图的照片、审核状态
     */
    private void clearCache() {
        // Called from onTextChanged on each edit, so changing the number drops any ID or bank card
        // pictures and audit states captured earlier.
        PaperworkPicture.getInstance().setBANK_FRONT("");
        PaperworkPicture.getInstance().setID_FRONT("");
        PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
        PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
    }
}
