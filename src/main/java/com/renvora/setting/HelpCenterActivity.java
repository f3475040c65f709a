/*
 * Shows the help-center menu with two rows, each opening an H5Activity page with a title and a
 * URL. newInstance lets callers start this screen from a Context, and onClick picks the page by
 * the tapped row's id.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;

/**
 * 说明：帮助中心
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the activity from the given context without passing any extras.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initView();
    }

    public void initView(){
        ((TextView)findViewById(com.moxie.client.R.id.title)).setText("帮助中心");
        ((RelativeLayout) findViewById(R.id.rl_commonquestion)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_new_customer)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_commonquestion) {
            // The common-questions row passes an extra false argument that the tutorial row leaves
            // out, so the two calls use different newInstance overloads.
            H5Activity.newInstance(this, "常见问题", VolleyHelper.commonQuetionUrl, false);

        } else if (i == R.id.rl_new_customer) {
            H5Activity.newInstance(this, "新手教程", "https://b.eqxiu.com/s/vAujwoIX");

        }

    }
}
