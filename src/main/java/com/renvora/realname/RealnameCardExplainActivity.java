/*
 * Shows the list of supported bank cards by loading a fixed URL into a WebView with JavaScript and
 * zoom enabled. The custom WebViewClient keeps every link inside this WebView, shows the shared
 * progress dialog from page start to page finish and cancels loading on an SSL certificate error.
 * Network images stay blocked until onPageFinished so page text appears first. The chrome client
 * copies each received page title onto the activity title and logs load progress.
 */
package com.renvora.realname;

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
import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

public class RealnameCardExplainActivity extends BaseActivity {
	
	 private WebView webView;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.layout_common_question_h5);
	  initView();
	 }

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("支持的银行卡");
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置编码格式
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webSettings.setBlockNetworkImage(true);// 页面加载完成前先不加载网络图片

		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 支持缩放
		webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
		// Returning true marks the long click as handled, so the WebView's own long-press handling
		// does not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() { // 取消长点击事件
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

		// 加载网页
		webView.loadUrl(AsyncHttpClientHelper.CashOut_and_realnameUrl);
		webView.setWebViewClient(new MyWebViewClient());// 得到内容
		webView.setWebChromeClient(new MyWebChromeClient());// 得到进度
	}

	 private class MyWebChromeClient extends WebChromeClient {
		 
	  @Override
	  public void onReceivedTitle(WebView view, String title) {
		  LogUtil.d(TAG, "onReceivedTitle...title:" + title);
		  // Sets the activity title, which is separate from the title TextView filled in initView.
		  RealnameCardExplainActivity.this.setTitle(title);
	   super.onReceivedTitle(view, title);
	  }
	  
	  @Override
	  public void onProgressChanged(WebView view, int newProgress) {
	   LogUtil.d(TAG, "onProgressChanged...newProgress:" + newProgress + "...url:" + view.getUrl());
	   
	   super.onProgressChanged(view, newProgress);
	  }
	 }

	 private class MyWebViewClient extends WebViewClient {
	  @Override
	  // 在当前webview中打开链接
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	   LogUtil.d(TAG, "shouldOverrideUrlLoading...url:" + url);
	   // Loading the URL here and returning true keeps navigation inside this WebView instead of
	   // handing it to another app.
	   view.loadUrl(url);
	   return true;
	  }

	  @Override
	  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		  LogUtil.d(TAG, "onReceivedSslError...");
	   handler.cancel(); // 证书无效时不继续加载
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
	   // Paired with dismissProgress in onPageFinished, so the dialog is shown for each page load.
	   MyAsyncHttpResponseHandler.showProgress(RealnameCardExplainActivity.this);
	  }

	  @Override
	  public void onPageFinished(WebView view, String url) {
		  LogUtil.d(TAG, "onPageFinished...url:" + url);
		  MyAsyncHttpResponseHandler.dismissProgress();
	   // Images were blocked in initWebView; unblocking them only after the page finishes lets
	   // text render before images load.
	   webView.getSettings().setBlockNetworkImage(false);
	  }

	  @Override
	  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		  LogUtil.d(TAG, "onReceivedError...errorCode:" + errorCode + "，description:" + description + "，failingUrl:" + failingUrl);
	   
	   super.onReceivedError(view, errorCode, description, failingUrl);
	  }
	 }
	 
	 /**
	  * Log tag shared by all the callbacks above: the activity's full class name.
	  */
	 private static final String TAG = RealnameCardExplainActivity.class.getName();
}
