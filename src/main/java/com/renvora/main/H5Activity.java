/*
 * newInstance builds the intent and starts the screen; onCreate then sets the title, adds the
 * share action when asked, sets up the WebView and loads the url. Links with http, https or file
 * schemes keep navigating inside the WebView, and other schemes go to the system. The chrome
 * client drives the progress bar and fills in the title when none was passed. Back steps through
 * the page history before closing, and the WebView is destroyed with the screen.
 */
package com.renvora.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * The app's web page screen: the title bar and a WebView that loads the "url" extra (web pages
 * and the app's own file:///android_asset pages). Extras: "title" (else the page's own title),
 * "url", and for pages that may be shared "isShare" ("1") or "shareLevel" (1 the page with its
 * title, 2 with "shareTitle", 3 with "shareTitle" and "shareSubtitle"), which show a share action.
 */
public class H5Activity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Opens the page without the share action, so isShare is "0".
     */
    public static void newInstance(Context context, String title, String url) {
        newInstance(context, title, url, false);
    }

    public static void newInstance(Context context, String title, String url, boolean isShare) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // shareLevel is never put here, so a page shared through this path reads level 0, which
        // share() treats like level 1: page title plus address.
        intent.putExtra("isShare", isShare ? "1" : "0");
        // Fragments and adapters pass an application or other non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_h5);
        titleView = (TextView) findViewById(R.id.title);
        // May be null or empty; onReceivedTitle then fills the title from the page.
        titleView.setText(getPageTitle());
        progressBar = (ProgressBar) findViewById(R.id.uibase_h5_progress);
        initShare();
        initWebView();
        // A null or empty url loads nothing and leaves the page blank.
        String url = getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Protected so a subclass can supply title and url some other way; onCreate, onReceivedTitle
     * and share all read through these two.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.uibase_webview);
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode scales a page laid out wider than the screen down to
        // fit its width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                    // false lets the WebView load the link itself, so web and asset pages keep
                    // navigating inside this screen.
                    return false;
                }
                // tel:, mailto: and app links are handed to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // no app for this link: stay on the page
                }
                // true even when no app took the link, so the WebView never tries to load a scheme
                // it cannot show.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when the next load
                // starts.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A passed title wins; the page's title is used only when the extra is null or
                // empty, and then follows each newly loaded page.
                if (TextUtils.isEmpty(getPageTitle())) {
                    titleView.setText(title);
                }
            }
        });
    }

    private void initShare() {
        // 0 when absent; any value above 0, or isShare "1", turns the share action on.
        final int shareLevel = getIntent().getIntExtra("shareLevel", 0);
        if (!"1".equals(getIntent().getStringExtra("isShare")) && shareLevel <= 0) {
            return;
        }
        // The title bar's right-hand text is made visible only here and then acts as the share
        // button.
        TextView share = (TextView) findViewById(R.id.tv_title_more);
        share.setText(R.string.uibase_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(shareLevel);
            }
        });
    }

    /**
     * Shares the current page's address through the apps that accept text.
     */
    private void share(int shareLevel) {
        String subject = getPageTitle();
        // The address now shown, which can differ from the url extra after the user has followed
        // links.
        String text = webView.getUrl();
        // Example: level 3, shareTitle "Loan", shareSubtitle "Low rate", page U gives subject
        // "Loan" and text "Loan\nLow rate\nU"; at level 1 the subject is the title extra.
        if (shareLevel >= 2 && !TextUtils.isEmpty(getIntent().getStringExtra("shareTitle"))) {
            subject = getIntent().getStringExtra("shareTitle");
        }
        String subtitle = getIntent().getStringExtra("shareSubtitle");
        if (shareLevel >= 3 && !TextUtils.isEmpty(subtitle)) {
            text = subtitle + "\n" + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // With no subject the shared text is the address alone, plus any subtitle line.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(subject) ? text : subject + "\n" + text);
        startActivity(Intent.createChooser(intent, getString(R.string.uibase_share)));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only on the first page does it close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the WebView's resources before the screen goes; the view must not be used
            // after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
