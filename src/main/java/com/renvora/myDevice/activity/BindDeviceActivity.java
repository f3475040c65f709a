package com.renvora.myDevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.AuthStatusBar;

/**
 * The device-binding step of the merchant authentication: explains the step and hands over to
 * the scanner, which reads the reader's serial code and binds it.
 */
public class BindDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_bind_device);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_bind_device);
        ((AuthStatusBar) findViewById(R.id.uibase_auth_status_bar)).setStatusStep(AuthStatusBar.STATUS_STEP_3);
        findViewById(R.id.uibase_btn_scan_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindDeviceActivity.this, ScanningActivity.class));
                switchPage();
                finish();
            }
        });
    }
}
