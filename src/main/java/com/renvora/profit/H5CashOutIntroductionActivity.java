/*
 * Shows a cash-out instructions web page in a WebView under a fixed heading. onCreate inflates the
 * layout, and initView finds the views and hands off to initWebView. initWebView configures the
 * settings, starts loading VolleyHelper.CashOutInstrutionUrl and attaches the two client classes.
 * The WebViewClient keeps every navigation inside this WebView, aborts the load on SSL errors, and
 * ties a progress indicator and image loading to page start and finish. The WebChromeClient copies
 * the page title onto the activity.
 */
package com.renvora.profit;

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

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyHelper;

public class H5CashOutIntroductionActivity extends BaseActivity {


    /**
     * The log tag is the fully qualified class name, and every log call in the two inner clients
     * uses it.
     */
    private static final String TAG = H5CashOutIntroductionActivity.class.getName();

    /**
     * Set once in initView and later read by MyWebViewClient.onPageFinished, so initView must run
     * before any page finishes loading.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_question_h5);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("提现说明");
        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked while the page loads so text can render first;
        // onPageFinished clears this flag, which lets the images fetch.
        settings.setBlockNetworkImage(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom and the built-in zoom handling stay on while the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        webView.loadUrl(VolleyHelper.CashOutInstrutionUrl);

        // 屏蔽长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * 是否支持左滑finish
     *
     * @return False否则反之
     */
    @Override
    public boolean supportSlideBack() {
        // Returns false so the swipe-to-finish gesture supported by BaseActivity is turned off on
        // this screen.
        return false;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading...url:" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.d(TAG, "onReceivedSslError...");
            // Cancelling the handler stops the load on any certificate error. No page content is
            // shown for that request, and onPageStarted's progress indicator is left to whatever
            // else dismisses it.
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
            // Each page start, including every redirect or link routed through
            // shouldOverrideUrlLoading, shows the progress indicator again.
            showProgress(H5CashOutIntroductionActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished...url:" + url);
            dismissProgress();
            // Lifts the image block set in initWebView. Before this, the page showed text only.
            webView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.d(TAG, "onReceivedError...errorCode:" + errorCode + "，description:" + description + "，failingUrl:" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.d(TAG, "onReceivedTitle...title:" + title);
            // Replaces the activity title with the document's title whenever the page reports one.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG, "onProgressChanged...newProgress:" + newProgress + "...url:" + view.getUrl());
            super.onProgressChanged(view, newProgress);
        }
    }
}
