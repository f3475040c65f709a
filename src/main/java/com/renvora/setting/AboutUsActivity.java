/*
 * Sets up the about-us screen: onCreate inflates the service-agreement layout, then findView puts
 * the about-us string resource on the shared title view and keeps a reference to the page's web
 * view.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 说明： 关于我们activity
 */

public class AboutUsActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_service_protol_activity);

        findView();
        initView();

    }

    private void findView() {
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText(this.getResources().getString(R.string.setting_aboutus));

        webView = (WebView) findViewById(R.id.webView);
    }

    private void initView() {

    }
}
