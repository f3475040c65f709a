/*
 * Shows the supported credit cards page at AsyncHttpClientHelper.creditCardSupportUrl inside an
 * in-app WebView. The same URL is opened from CreditMessageAuthActivity's header icon. onCreate
 * inflates the shared H5 layout, initView sets the fixed title and finds the WebView, and
 * initWebView applies the settings, loads the page and attaches the clients. A progress dialog
 * runs from onPageStarted to onPageFinished. Network images are held back until the first page
 * finishes, and certificate errors cancel the load.
 */
package com.renvora.my.bankcard;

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
 * 信用卡认证
 */

public class H5SupportCreditCardActivity extends BaseActivity {

    private static final String TAG = H5SupportCreditCardActivity.class.getName();
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_question_h5);
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("信用卡认证");

        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setBlockNetworkImage(true); // 把图片加载放在最后来加载渲染
        // 缩放操作
        webSetting.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        webSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // The URL is read from a static field rather than the Intent, so this screen always shows
        // the same page.
        webView.loadUrl(AsyncHttpClientHelper.creditCardSupportUrl);
        // Returning true marks each long press as handled, so the WebView's own long-press
        // actions, such as text selection, do not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // 这部分代码用来指定用当前程序去加载,不这样的话会跳到外部的浏览器打开网页.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Page titles are passed to Activity.setTitle and progress is logged. The fixed TextView title
     * from initView is not changed, so the two can differ.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * 获取WebView传过来的标题title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.d(TAG, "onReceivedTitle...title:" + title);
            H5SupportCreditCardActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }


        /**
         * 获取加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG, "onProgressChanged...newProgress:" + newProgress + "...url:" + view.getUrl());
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Drives the loading dialog and the image block from page events; the other overrides only log
     * before deferring to WebViewClient.
     */
    private class MyWebViewClient extends WebViewClient {


        /**
         * 在当前WebView中加载新的网址
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading...url:" + url);
            // Returning true after loading the URL here keeps navigation in this WebView, and each
            // followed link runs the page-start and page-finish callbacks again.
            view.loadUrl(url);
            return true;
        }


        /**
         * 在https证书出错时会回调
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            LogUtil.d(TAG, "onReceivedSslError...");
            // cancel() abandons the load on a certificate error; the log line does not include the
            // SslError details.
            handler.cancel();

        }


        /**
         * 在网页键盘事件,比如输入
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            LogUtil.d(TAG, "shouldOverrideKeyEvent...");
            return super.shouldOverrideKeyEvent(view, event);
        }


        /**
         * 在加载网页资源时会回调
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.d(TAG, "onLoadResource...url:" + url);
            super.onLoadResource(view, url);
        }


        /**
         * 在网页开始加载时会回调
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.d(TAG, "onPageStarted...url:" + url);
            // Opens the base class's progress dialog at each page start, redirects and followed
            // links included; it stays up until onPageFinished.
            showProgress(H5SupportCreditCardActivity.this);
        }


        /**
         * 在网页加载结束会回调
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished...url:" + url);
            // Closes the dialog from onPageStarted and then unblocks network images. The block is
            // not set again, so later pages load images at once.
            dismissProgress();
            webView.getSettings().setBlockNetworkImage(false);
        }


        /**
         * 在网页加载出错会回调
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the failure and calls the superclass; no message is shown, and the dialog
            // is closed only by onPageFinished.
            LogUtil.d(TAG, "onReceivedError...errorCode:"
                    + errorCode + "，description:" + description + "，failingUrl:" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
