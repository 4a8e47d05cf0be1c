/*
 * Opens the course page in a WebView whose address is the course_url string followed by the
 * "source" extra, so the caller's tag, such as dialog or interads, becomes the end of the URL.
 */
package com.galbetec.teoapp;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbetec.teoapp.lib.R;

/**
 * Shows the course page, tagged with the "source" extra.
 */
public class CourseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getString(R.string.course_url) + getIntent().getStringExtra("source"));
	}

	@Override
	public String getScreenName() {
		return "קורס";
	}
}
