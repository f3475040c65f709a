/*
 * Shows the app's version name under a localized label and opens the privacy page in H5Activity
 * when the permission text is tapped.
 */
package com.renvora.information.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AppUtils;

public class AboutActivity extends BaseActivity {
    protected final static String TAG = "AboutActivity";

    TextView tvAppVersion;
    TextView tv_app_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        findView();
        mStackList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs on each start, so the title and version text are set again whenever the screen
        // returns.
        init();
    }

    /**
     * 寻找Id
     */
    private void findView() {
       tvAppVersion =  (TextView)findViewById(R.id.tv_app_version);
        tv_app_permission = (TextView) findViewById(R.id.tv_app_permission);
        tv_app_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens VolleyHelper.PRIVACY_URL in H5Activity with the title 详情.
                H5Activity.newInstance(AboutActivity.this,"详情", VolleyHelper.PRIVACY_URL,false);
            }
        });

    }

    /**
     * 初始化数据，加载控件
     */
    private void init() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.about));
        // The text joins the version label, a colon and the version name, e.g. a version name of
        // 2.1 ends the text with :2.1.
        tvAppVersion.setText(getString(R.string.app_version)+":"+ AppUtils.getVersionName());
    }
}
