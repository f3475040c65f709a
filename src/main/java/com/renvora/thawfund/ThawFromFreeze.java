/*
 * Collects a real name, an ID number and a phone number for unfreezing funds, validates them and
 * hands them on to ThawFromFreeze2. onCreate inflates the form, wires its listeners through
 * initViews, then obtains the DeliverBean. Tapping confirm runs checkData, which reads the three
 * inputs into fields. Only when every check passes are those values copied into the bean and the
 * bean sent as the "DeliverBean" extra. Each input has a clear button that its text watcher and
 * focus listener show or hide, and touches on the two layouts hide the soft keyboard.
 */
package com.renvora.thawfund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.tools.Util;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.mpos.R;

import java.util.regex.Pattern;

/**
 * 由于资金冻结，岗位需要进行资金解冻
 * 姓名
 * 证件号码
 * 手机号
 */

public class ThawFromFreeze extends BaseActivity implements View.OnClickListener, OnTouchListener {
    private LinearLayout layout, layout1;//，隐藏输入法的，输入框的布局
    private EditText ed1, ed2, ed3;
    private Button bt1;  //确定按钮
    private ImageButton imgbtn1, imgbtn2, imgbtn3;
    private DeliverBean bean;
    private String userName, cardNumber, phoneNumber, userNumber, orderId;

    /**
     * The bean comes from the "DeliverBean" extra, or is made from the "cardNum" and "ticketNum"
     * extras the result screens send; the confirm handler writes into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freeze1_layout_activity);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            bean = (DeliverBean) intent.getSerializableExtra("DeliverBean");
            if (bean == null) {
                bean = new DeliverBean();
                bean.setCard_no(intent.getStringExtra("cardNum"));
                bean.setOrder_no(intent.getStringExtra("ticketNum"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initViews() {
        // The title id comes from a different library's R class than the other views in this
        // layout.
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("资金解冻");
        ed1 = (EditText) findViewById(R.id.realname_base_activity_ed1);
        ed2 = (EditText) findViewById(R.id.realname_base_activity_ed2);
        ed3 = (EditText) findViewById(R.id.realname_base_activity_ed3);
        bt1 = (Button) findViewById(R.id.realname_base_activity_bt1);

        imgbtn1 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn1);
        imgbtn2 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn2);
        imgbtn3 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn3);
        layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
        layout1 = (LinearLayout) findViewById(R.id.realname_base_activity_layout1);

        bt1.setOnClickListener(this);
        imgbtn1.setOnClickListener(this);
        imgbtn2.setOnClickListener(this);
        imgbtn3.setOnClickListener(this);

        // Each input's watcher sets its color back to black on any edit and shows or hides its
        // clear button by whether the field has text. Its focus listener also hides that button
        // whenever the field loses focus.
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_listener);
        ed2.addTextChangedListener(ed2_watcher);
        ed2.setOnFocusChangeListener(ed2_listener);
        ed3.addTextChangedListener(ed3_watcher);
        ed3.setOnFocusChangeListener(ed3_listener);

        // A touch on either layout hides the keyboard through onTouch.
        layout.setOnTouchListener(this);
        layout1.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSKB();
        // Returning false leaves the touch unconsumed, so views still handle it normally after the
        // keyboard is hidden.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_base_activity_bt1:
                // The bean is filled and the next screen started only when checkData returns true.
                // On failure, checkData has already shown a toast and the form stays as it is.
                if (checkData()) {
                    Intent intent = new Intent(ThawFromFreeze.this, ThawFromFreeze2.class);
                    // Card number and order number already in the bean pass through unchanged;
                    // only the three form values are added here.
                    bean.setUSERNAME(userName);
                    bean.setPHONENUMBER(phoneNumber);
                    bean.setUSERNUMBER(userNumber);
                    intent.putExtra("DeliverBean", bean);
                    startActivity(intent);
                    switchPage();
                }
                break;
            case R.id.realname_base_activity_imgbtn1:
                // Setting empty text triggers ed1_watcher, which then hides imgbtn1.
                ed1.setText("");
                break;
            case R.id.realname_base_activity_imgbtn2:
                ed2.setText("");
                break;

            case R.id.realname_base_activity_imgbtn3:
                ed3.setText("");
                break;
        }
    }

    private TextWatcher ed1_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit resets the color to black, undoing the red that checkData sets when it
            // rejects the name.
            ed1.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the empty text set by the clear button, so the
            // clear button follows whether the field has text.
            if (TextUtils.isEmpty(s.toString())) {
                imgbtn1.setVisibility(View.GONE);
            } else {
                imgbtn1.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnFocusChangeListener ed1_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus, the button appears only if there is text. On losing focus, it is
            // hidden even when text remains.
            if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
                imgbtn1.setVisibility(View.VISIBLE);
            } else {
                imgbtn1.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher ed2_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This clears the red that a failed ID-number check leaves on ed2.
            ed2.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                imgbtn2.setVisibility(View.GONE);
            } else {
                imgbtn2.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnFocusChangeListener ed2_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(ed2.getText().toString())) {
                imgbtn2.setVisibility(View.VISIBLE);
            } else {
                imgbtn2.setVisibility(View.GONE);
            }
        }
    };
    private TextWatcher ed3_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ed3.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                imgbtn3.setVisibility(View.GONE);
            } else {
                imgbtn3.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnFocusChangeListener ed3_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(ed3.getText().toString())) {
                imgbtn3.setVisibility(View.VISIBLE);
            } else {
                imgbtn3.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks the name, then the phone number, then the ID number, and stops at the first failure
     * with a toast. Name and ID failures also turn that field red. Fields read before the failing
     * check keep their new values.
     */
    private boolean checkData() {
        userName = ed1.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(ThawFromFreeze.this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();
            return false;
        }

        // The whole string must match: 2 to 5 Han characters in the U+4E00 to U+9FA5 range,
        // optionally followed by further groups of 2 to 5, each preceded by the middle dot. A
        // 1-character name fails, and so does a 6-character name with no dot; two 3-character
        // groups joined by the dot pass.
        String pattern = "[\\u4E00-\\u9FA5]{2,5}(?:·[\\u4E00-\\u9FA5]{2,5})*";
        boolean isMatch = Pattern.matches(pattern, userName);
        if (!isMatch) {
            toastLong("你输入姓名不合规则，请重新输入");
            ed1.setTextColor(getResources().getColor(R.color.red));
            return false;
        }

        // The phone number in ed3 is checked before the ID number in ed2, so a bad phone number is
        // reported even when the ID number is also wrong.
        phoneNumber = ed3.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            toastLong("请输入手机号");
            return false;
        }
        if (!Util.isPhone(phoneNumber)) {
            toastLong("你输入的手机号不合规则，请重新输入");
            return false;
        }

        userNumber = ed2.getText().toString();
        // For text read through toString this matches the isEmpty checks above. Whitespace-only
        // input passes this test and goes on to Util.isIdentifyId.
        if ("".equals(userNumber)) {
            Toast.makeText(ThawFromFreeze.this, "请输入证件号码", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Util.isIdentifyId(userNumber)) {
            Toast.makeText(ThawFromFreeze.this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
            ed2.setTextColor(getResources().getColor(R.color.red));
            return false;
        }
        // userName, phoneNumber and userNumber now hold the validated inputs that onClick copies
        // into bean.
        return true;
    }

    /**
     * 隐藏输入法
     */
    private void hideSKB() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            // When no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught and printed, and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
