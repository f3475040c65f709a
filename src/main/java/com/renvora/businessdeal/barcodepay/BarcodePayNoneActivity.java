/*
 * Displays the scanned text passed in the BARCODE extra under a fixed title and copies that same
 * text to the clipboard when the copy label is tapped. setViews stores the text in a field so copy
 * uses the exact string that is on screen.
 */
package com.renvora.businessdeal.barcodepay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class BarcodePayNoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BarcodePayNoneActivity";

    private TextView tv_barcode;
    private TextView tv_copy;

    public static final String BARCODE = "barcode";
    /**
     * Filled by setViews in onCreate; copy reads it later, so a tap copies the value shown.
     */
    private String barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_pay_none);

        initTitle();
        findViews();
        // Runs after findViews because it writes into tv_barcode.
        setViews();
    }

    private void findViews() {
        tv_barcode = (TextView) findViewById(R.id.tv_barcode);
        tv_copy = (TextView) findViewById(R.id.tv_copy);

        tv_copy.setOnClickListener(this);
    }

    private void setViews() {
        barcode = getIntent().getStringExtra(BARCODE);
        tv_barcode.setText(barcode);
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("扫描结果");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_copy) {
            copy();
        }
    }

    private void copy() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text labelled "text", holding the barcode exactly as shown, and the
        // toast confirms the copy after setPrimaryClip returns.
        ClipData clipData = ClipData.newPlainText("text", barcode);
        clipboardManager.setPrimaryClip(clipData);
        toastShort("内容已复制");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
