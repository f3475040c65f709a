/*
 * Shows a static guide layout, and its btn_sure image simply finishes the activity to return to
 * the screen that opened it.
 */
package com.renvora.businessdeal.enterMoney;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class EnterMoneyGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.enter_money_guide_layout);

        initView();
    }

    private void initView() {
        ImageView btn = (ImageView) findViewById(R.id.btn_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller only learns that the guide was closed.
                finish();
            }
        });
    }

}
