/*
 * Test screen for AuthStatusBar. Each of four buttons, bound through ButterKnife annotations,
 * passes its own step number, from 1 to 4, to setStatusStep.
 */
package com.renvora.test;

import android.app.Activity;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.view.AuthStatusBar;

public class TestActivity extends Activity {
    @BindView(R.id.auth_status_bar)
    AuthStatusBar auth_status_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // This must follow setContentView, because binding looks up auth_status_bar and the
        // buttons in the inflated layout, and a required view that is absent makes binding throw.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_1)
    public void btn_status_1() {
        auth_status_bar.setStatusStep(1);
    }

    @OnClick(R.id.btn_2)
    public void btn_status_2() {
        auth_status_bar.setStatusStep(2);
    }

    @OnClick(R.id.btn_3)
    public void btn_status_3() {
        auth_status_bar.setStatusStep(3);
    }

    @OnClick(R.id.btn_4)
    public void btn_status_4() {
        auth_status_bar.setStatusStep(4);
    }

}
