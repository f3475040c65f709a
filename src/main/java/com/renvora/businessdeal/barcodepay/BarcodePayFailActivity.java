/*
 * Shows a failed barcode payment under a fixed title, with the tip text taken from the RET_MSG
 * extra. The back-home button passes BarcodePayActivity's name to RemoveActivity before finishing,
 * while the scan button only finishes this screen, returning to whatever lies beneath it.
 */
package com.renvora.businessdeal.barcodepay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class BarcodePayFailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BarcodePayFailActivity";
    private Button btn_back_home;
    private Button btn_scan;
    private TextView tv_tip;
    public static final String RET_CODE = "ret_code";
    public static final String RET_MSG = "ret_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_pay_fail);

        // setViews writes into tv_tip, so it must run after findViews has looked it up.
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        btn_back_home = (Button) findViewById(R.id.btn_back_home);
        btn_scan = (Button) findViewById(R.id.btn_scan);

        btn_back_home.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
    }

    private void setViews() {
        String retMsg = getIntent().getStringExtra(RET_MSG);
        // A missing extra gives null, which TextView shows as empty text.
        tv_tip.setText(retMsg);
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("交易结果");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back_home: {
                // RemoveActivity is called before finish so both run while this screen is still
                // active.
                RemoveActivity("BarcodePayActivity");
                finish();
                break;
            }
            case R.id.btn_scan: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
