/*
 * Shows one study page from the bundled assets in a WebView and lets the user switch pages from a
 * spinner. The "page" extra is shifted by one to build the asset name and also preselects the
 * spinner entry, so the spinner entries must follow the same order as the study list. Users with
 * no session, or only an anonymous one, are redirected to login.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;

public class StudyWebViewActivity extends BaseActivity {
	
	//------------------------------------------------------------
	@Override
	public String getScreenName() {
	    return "צפייה בחומרי לימוד";
	}
	//------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studywebview);
		loadBanner();
	
		// Show an interstitial roughly every second time
		int i = (int) ((Math.random() * 2) + 1);
		
		if (i==1)
			loadIntr(true);

		if (ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		final int page = getIntent().getExtras().getInt("page");
        final WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/study/study"+(page+1)+".html");
		
		Spinner question_type = (Spinner) findViewById(R.id.question_type);
		question_type.setSelection(page);
		question_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				try {
					if (parent.getChildAt(0) != null) {
						((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
						((TextView)parent.getChildAt(0)).setTextSize(14);
						((TextView)parent.getChildAt(0)).setGravity(Gravity.CENTER);
						
						// This skips reloading the page already shown when the spinner reports its
						// initial selection; for example, picking index 2 loads study3.html.
						if (position != page)
							webView.loadUrl("file:///android_asset/study/study"+(position+1)+".html");
					}
				} catch (final Throwable e) {}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
}
