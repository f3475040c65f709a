/*
 * Shows the first step of opening the wallet account. The agreement checkbox starts checked, and
 * the next button is enabled only while it stays checked. Next opens BankcardAdd1Activity to add a
 * bank card. The agreement link opens JLCardInfoActivity. Both navigations go through the single
 * click handler wired by the generated binding.
 */
package com.renvora.jlcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankcardAdd1Activity;

/**
 * 嘉联财富卡：开通百信账户第一页
 */
public class JLCardOpenAccountActivity extends BaseActivity {

    Unbinder unbinder;

    @BindView(R.id.fuwu_book_cb)
    CheckBox fuwu_book_cb;

    @BindView(R.id.next)
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlcard_open_account);
        // Binding must come before the checkbox and button are used, or both fields would still be
        // null.
        unbinder = ButterKnife.bind(this);
        // The box is checked before initListeners attaches the listener, so this call does not
        // fire it. The button keeps the enabled state from its layout until the box is toggled.
        fuwu_book_cb.setChecked(true);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("嘉联财富卡");
        initListeners();
    }

    private void initListeners() {
        fuwu_book_cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checked state onto the button, so unchecking blocks the next step
                // until the box is checked again.
                if (isChecked) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });
    }

    @OnClick({R.id.next, R.id.open_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next:
                // Both targets are started from the application context held by BaseApp, while
                // startActivity itself is this activity's.
                startActivity(new Intent(BaseApp.mContext, BankcardAdd1Activity.class));
                switchPage();
                break;
            case R.id.open_info:
                startActivity(new Intent(BaseApp.mContext, JLCardInfoActivity.class));
                switchPage();
                break;
        }
    }
}
