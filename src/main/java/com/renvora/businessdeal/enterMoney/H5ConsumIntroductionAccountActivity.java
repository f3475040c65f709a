/*
 * Shows a help page in a WebView, titled "小微刷卡说明" and loaded from
 * AsyncHttpClientHelper.MimerConsumInstrutionUrl. initWebView sets up the WebView, starts the load
 * and then attaches both clients. MyWebViewClient keeps link navigation inside this WebView, shows
 * a progress indicator when a page starts and dismisses it when it finishes, and turns network
 * images back on when loading ends. MyWebChromeClient copies each page title into the activity
 * title. Several of the other callbacks only log through LogUtil.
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

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

/**
 * 小微刷卡说明
 */
public class H5ConsumIntroductionAccountActivity extends BaseActivity {
    private static final String TAG = H5ConsumIntroductionAccountActivity.class.getName();

    private WebView webView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_common_question_h5);
        initView();
    }

    private void initView() {

        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("小微刷卡说明");

        webView= (WebView) findViewById(R.id.webView);
        initWebView();
    }

    /**
     * Keeps navigation in this WebView, drives the progress indicator and undoes the image block
     * set in initWebView.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading...url:" + url);
            // Loading the URL here and returning true keeps every clicked link inside this WebView
            // rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            LogUtil.d(TAG, "onReceivedSslError...");
            // cancel() stops the load whenever the certificate check fails, so such a page is
            // never displayed.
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
            LogUtil.d(TAG, "onPageStarted...url:" + url);
            // Each page start shows the progress indicator, and onPageFinished dismisses it.
            showProgress(H5ConsumIntroductionAccountActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished...url:" + url);

            dismissProgress();

            WebSettings settings = webView.getSettings();
            // Turns images back on once the page has finished, so pictures load only after the
            // text is already on screen.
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
            // Changes the activity's own title, not the title TextView that initView filled in.
            H5ConsumIntroductionAccountActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG, "onProgressChanged...newProgress:" + newProgress + "...url:" + view.getUrl());
            super.onProgressChanged(view, newProgress);
        }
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

        // The page is requested before the clients below are attached.
        webView.loadUrl(AsyncHttpClientHelper.MimerConsumInstrutionUrl);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, which stops the WebView's default
                // long-press handling such as text selection.
                return true;
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }
}
