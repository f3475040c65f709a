/*
 * Collects a scan-to-pay amount in yuan and filters keystrokes so the field holds a number with no
 * leading zero or dot and at most two decimals. On the keyboard's confirm action it asks for the
 * camera permission and then hands the amount, converted to fen, to ScanBarcodePayActivity.
 * toBarcodePay checks, in order, empty input, the 10–1000 range and LocationUtil's time validity,
 * then converts with getAmount. Location starts in onCreate and its city fills the title, which
 * opens LocationActivity when tapped. Touches on the root view hide the soft keyboard.
 */
package com.renvora.businessdeal.barcodepay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.enterMoney.LocationActivity;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.utils.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BarcodePayActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Intent extra key; its value is the amount in fen as a decimal string, e.g. "1250" for 12.5
     * yuan.
     */
    public static final String AMOUNT = "AMOUNT";
    /**
     * Inclusive bounds in yuan, compared with the parsed input: "10" and "1000" pass, "9.99" and
     * "1000.01" are rejected.
     */
    private static final int MAX_MONEY = 1000;
    private static final int MIN_MONEY = 10;

    private TextView title;
    private NumberKeyboardEditText enter_money_et;

    public static void newInstance(Context context) {
        Intent starter = new Intent(context, BarcodePayActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_pay);
        // Location is started before initView, but the title reads getCity only once, so it shows
        // whatever city LocationUtil holds at that moment.
        LocationUtil.getInstance().startLocation(this);

        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText(LocationUtil.getCity());
        // Bounds must be set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_location_2);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_arrow);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        title.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        title.setCompoundDrawablePadding(10);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationActivity.newInstance(BarcodePayActivity.this);
            }
        });

        findViewById(R.id.root_view).setOnTouchListener(this);
        enter_money_et = (NumberKeyboardEditText) findViewById(R.id.enter_money_et);
        enter_money_et.setBarcodePay(true);
        enter_money_et.onTouchEvent(null);
        enter_money_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The hint is cleared on the first edit and is never restored, even if the field
                // is emptied again.
                if (!TextUtils.isEmpty(enter_money_et.getHint())) {
                    enter_money_et.setHint("");

                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        enter_money_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action id -3 starts the permission request; a grant leads to
                // toBarcodePay and a refusal to PermissionUtil.showCameraNoti.
                if (actionId == -3) {
                    new RxPermissions(BarcodePayActivity.this).request(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean)toBarcodePay();
                                    else {
                                        PermissionUtil.showCameraNoti(BarcodePayActivity.this);
                                    }
                                }
                            });
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs after the request is started.
                return false;
            }
        });
        // Adds a second watcher; both this one and the hint watcher above receive every change.
        setPricePoint(enter_money_et);
    }

    /**
     * 跳转扫一扫
     */
    private void toBarcodePay() {
        String moneyText = enter_money_et.getText().toString();
        // Empty text is rejected first, so the parseDouble calls below never see an empty string.
        if (TextUtils.isEmpty(moneyText)) {
            toastShort("扫码金额不能为空，请输入金额");
            return;
        }
        if (Double.parseDouble(moneyText) < MIN_MONEY) {
            toastShort("扫码金额不能小于10元");
            return;
        }
        if (Double.parseDouble(moneyText) > MAX_MONEY) {
            toastShort("单笔扫码金额不能大于1000元");
            return;
        }
        // On an invalid location time the method returns without a toast here; any feedback is
        // left to LocationUtil.
        if (!LocationUtil.getInstance().isLocationTimeValid(this)) return;
        // Example: "12.5" becomes "12.50" in getAmount and then "1250", so 1250 fen is sent.
        int amount = Integer.parseInt(getAmount(moneyText));

        Intent intent = new Intent(BaseApp.mContext, ScanBarcodePayActivity.class);
        intent.putExtra(AMOUNT, amount + "");
        startActivity(intent);
    }

    @Override
    public void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private String getAmount(String amount) {
        try {
            double val = Double.parseDouble(amount);
            // Locale.ROOT keeps '.' as the decimal separator, so the replace below works on any
            // device locale; "#.00" always writes two decimals, e.g. 10 becomes "10.00" and then
            // "1000".
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            // 元转分
            return df.format(val).replace(".", "");
        } catch (Exception e) {
            // Unparsable text yields "0", which parseInt in toBarcodePay accepts.
            return "0";
        }
    }

    /**
     * Time in milliseconds of the last toast shown by toastLimt; starting at 0 lets the first call
     * through.
     */
    private long mT = 0;

    /**
     * 3秒内只提示一次
     */
    private void toastLimt() {
        long elapsed = System.currentTimeMillis() - mT;
        // Example: a call 1500 ms after the last shown toast is dropped, while one 3000 ms or more
        // after it shows and resets mT.
        if (elapsed < 3000) {
            return;
        }
        mT = System.currentTimeMillis();
        toastShort("扫码金额不能小于10元");


    }

    public void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String temp = s.toString();

                if (TextUtils.isEmpty(temp)) {
                    return;
                }
                // A second dot cuts the text back at the last dot, e.g. "12.3." to "12.3"; setText
                // re-enters this watcher with the shorter text, and afterTextChanged then moves
                // the cursor to the end.
                if (temp.indexOf(".") != temp.lastIndexOf(".")) {
                    CharSequence charSequence = temp.subSequence(0, temp.lastIndexOf("."));
                    editText.setSelection(charSequence.length());
                    editText.setText(charSequence);
                    return;
                }
                // A leading "." or "0" empties the field, so values below 1 cannot be typed, and
                // the below-minimum toast is rate-limited.
                if (temp.startsWith(".") || temp.startsWith("0")) {
                    editText.setText("");
                    toastLimt();
                    return;
                }
                if (temp.contains(".")) {
                    int i = temp.indexOf(".");
                    // j counts the digits after the dot: "12.345" gives i = 2 and j = 3, so the
                    // text is cut to "12.34".
                    int j = s.length() - 1 - i;
                    if (j > 2) {
                        CharSequence charSequence = temp.subSequence(0, temp.indexOf(".") + 3);
                        editText.setSelection(charSequence.length());
                        editText.setText(charSequence);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (!TextUtils.isEmpty(temp)) {
                    // Text with two dots is skipped because the onTextChanged pass has already
                    // replaced it.
                    if (temp.indexOf(".") != temp.lastIndexOf(".")) {
                        return;
                    }

                    // "1000." is cut back to "1000", since no decimals may follow the maximum.
                    if (!temp.startsWith(".") && Double.parseDouble(temp) == MAX_MONEY && temp.endsWith(".")) {
                        editText.setSelection(s.length());
                        editText.setText(temp.subSequence(0, temp.length() - 1));
                    }
                }
                // Re-read because setText above may have replaced the content, so the cursor is
                // placed at the end of the current text.
                temp = editText.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    editText.setSelection(temp.length());
                }
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no focused view there is no window token to hide the keyboard from, and returning
        // false lets the touch continue.
        if (getCurrentFocus() == null) {
            return false;
        }
        // Returns true, and so consumes the touch, only when the keyboard was actually hidden.
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void dissmissKeyboard(Activity activity) {
        // Does nothing while the activity is finishing or nothing has focus; HIDE_NOT_ALWAYS
        // leaves a keyboard that was shown explicitly.
        if (activity.isFinishing() || activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
