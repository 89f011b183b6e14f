/*
 * Loads the address from the launching intent's "url" extra into the layout's WebView, with
 * JavaScript turned on.
 */
package com.ralrivio.walterabrasiveselector.UI.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrivio.walterabrasiveselector.R;

/**
 * Shows the page whose address the intent carries under "url".
 */
public class WebView_Activity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = findViewById(R.id.a_webview);
        // With a WebViewClient set, links followed inside the page keep loading in this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
