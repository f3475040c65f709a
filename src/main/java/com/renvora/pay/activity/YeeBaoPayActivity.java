package com.renvora.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.mpos.R;

/**
 * Bank-card (YeePay) payment page. The order being paid is handed over through setRes before
 * any payment screen starts; its PAY_URL, set by the card screens, is loaded here. Leaving the
 * page closes the card screens and shows the order, whose detail reads the payment result.
 */
public class YeeBaoPayActivity extends BaseActivity {

    private static CreateOrderRes res;

    private WebView webView;

    public static CreateOrderRes getRes() {
        return res;
    }

    public static void setRes(CreateOrderRes createOrderRes) {
        res = createOrderRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_h5);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_yeebao_pay);
        findViewById(R.id.uibase_h5_progress).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.uibase_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (res != null && res.getPAY_URL() != null) {
            webView.loadUrl(res.getPAY_URL());
        }
    }

    /**
     * The title bar's back button leaves the payment page at once.
     */
    @Override
    public void onBack(View v) {
        leave();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            leave();
        }
    }

    private void leave() {
        sendBroadcast(new Intent(InputPayInfoActivity.ACTION_FINISH));
        sendBroadcast(new Intent("com.action.deviceorder.refresh"));
        if (res != null) {
            Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
            intent.putExtra("ORDER_ID", res.getORDERID());
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
