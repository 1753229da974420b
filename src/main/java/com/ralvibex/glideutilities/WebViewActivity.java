/*
 * Logs the screen name to analytics, then makes a WebView the whole content view and loads the
 * address from the launching Intent.
 */
package com.ralvibex.glideutilities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;

/**
 * Shows the page of the Intent extra "url".
 */
public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlideGoogleAnalytic.getInstance(this).sendTrackerFrgmentScreenName(getClass());
        WebView webView = new WebView(this);
        // A default WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
