/*
 * Shows the page at the URL passed in the "url" extra inside this screen's WebView.
 */
package com.galbetec.teoapp;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbetec.teoapp.lib.R;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside the WebView instead of handing it
        // to an external browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);

    }

    @Override
    public String getScreenName() {
        return "צפייה בחומרי לימוד";
    }

}
