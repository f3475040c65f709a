/*
 * Shows the individual-merchant swipe instructions in a WebView titled by the swipe_about string.
 * The page comes from VolleyHelper: K100SPersonConsumInstrutionUrl when JpushTools.isK100SByLogin
 * is true, PersonConsumInstrutionUrl otherwise. This is the same choice as the "刷卡说明" button in
 * EnterMoneyFragmentActivity. Setup and client behavior follow
 * H5ConsumIntroductionAccountActivity, except that page loads show no progress indicator.
 */
package com.renvora.businessdeal.enterMoney;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;

/**
 * 个体户刷卡说明 H5
 */
public class H5ConsumIntroductionPersonActivity extends BaseActivity {
    private static final String TAG = H5ConsumIntroductionPersonActivity.class.getName();

    private WebView webView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_common_question_h5);
        initView();
    }

    private void initView() {

        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(R.string.swipe_about);

        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 先不加载图片，促成快速打开页面
        settings.setBlockNetworkImage(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // The login check alone decides which of the two pages loads, and nothing later in this
        // class switches to the other one.
        if(JpushTools.isK100SByLogin(H5ConsumIntroductionPersonActivity.this)){
            AppLogger.e("TAG","is K100SS");
            String url = VolleyHelper.K100SPersonConsumInstrutionUrl;
            webView.loadUrl(url);
        }else {
            AppLogger.e("TAG", "is not K100SS");
            webView.loadUrl(VolleyHelper.PersonConsumInstrutionUrl);
        }


        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming every long press stops the WebView's default long-press handling, such
                // as text selection.
                return true;
            }
        });
        // Both clients are attached after loadUrl has already been called above.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading...url:" + url);
            // Returning true after loading the URL here keeps every followed link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            LogUtil.d(TAG, "onReceivedSslError...");
            // Any certificate error cancels the load, so that page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            LogUtil.d(TAG, "shouldOverrideKeyEvent...");
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.d(TAG, "onLoadResource...url:" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page start only logs here, so no progress indicator is shown or dismissed on this
            // screen.
            LogUtil.d(TAG, "onPageStarted...url:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished...url:" + url);

            WebSettings settings = webView.getSettings();
            // Turns images back on after the first page finishes, and they stay on for any later
            // navigation.
            settings.setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            LogUtil.d(TAG, "onReceivedError...errorCode:" + errorCode + "，description:" + description + "，failingUrl:" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.d(TAG, "onReceivedTitle...title:" + title);
            // Sets the activity title, which is separate from the title TextView set from
            // swipe_about.
            H5ConsumIntroductionPersonActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG, "onProgressChanged...newProgress:" + newProgress + "...url:" + view.getUrl());
            super.onProgressChanged(view, newProgress);
        }
    }
}
