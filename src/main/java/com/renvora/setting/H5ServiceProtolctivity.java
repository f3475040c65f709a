/*
 * Shows the service agreement page from VolleyHelper.serviceProtolUrl2 inside a web view, reusing
 * the common-question web layout. initWebView enables JavaScript and zoom, blocks network images
 * until a page finishes and installs client classes that log each callback under this class name.
 * The back button steps back through the web view's history first. It closes the activity only
 * when no earlier page is left.
 */
package com.renvora.setting;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyHelper;

public class H5ServiceProtolctivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = H5ServiceProtolctivity.class.getName();

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_question_h5);

        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("服务协议");

        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    @SuppressWarnings("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // onPageFinished clears this flag; until then, no network images load.
        settings.setBlockNetworkImage(true);//页面加载完成后再加载网络图片

        settings.setSupportZoom(true);          //支持缩放，默认为true。是下面那个的前提
        settings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        // Links followed inside the page stay in this web view, so its back history can grow
        // beyond this first page.
        String serviceProtolUrl = VolleyHelper.serviceProtolUrl2;
        webView.loadUrl(serviceProtolUrl);

        // Consumes every long press, so the web view's own long-press handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Loads each followed link in this same web view and returns true to mark it handled. This
         * is what builds the history that onClick walks back through.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG,"shouldOverrideUrlLoading...url:"+url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.d(TAG,"onReceivedSslError...");
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            LogUtil.d(TAG,"shouldOverrideKeyEvent...");
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.d(TAG,"onLoadResource...url:"+url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.d(TAG,"onPageStarted...url:"+url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG,"onPageFinished...url:"+url);
            // Runs after each completed page load, including pages reached by links or by going
            // back, and re-enables network images.
            webView.getSettings().setBlockNetworkImage(false);//页面加载完成，放开网络图片
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.d(TAG,"onReceivedError...errorCode:"+errorCode+"，description:"+description+"，failingUrl:"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.d(TAG,"onReceivedTitle...title:"+title);
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG,"onProgressChanged...newProgress:"+newProgress+"...url:"+view.getUrl());
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_btn) {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
