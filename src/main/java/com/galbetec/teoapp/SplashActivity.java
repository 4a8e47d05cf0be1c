/*
 * Shows a splash layout, starts the ads SDK and records an app-open event, then opens and closes
 * the local database on a background thread before moving on. When that work ends, a signed-in
 * Parse user goes to MainActivity and anyone else to LoginActivity. The splash screen then
 * finishes, so Back does not return to it.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.parse.ParseAnalytics;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;

public class SplashActivity extends BaseActivity
{
	/**
	 * Set by the background task and closed there straight away, so it cannot be used after that
	 * task has run.
	 */
	protected SQLiteDatabase database;
	
	//------------------------------------------------------------
	@Override
	public String getScreenName() {
		return "מסך מעבר";
	}
	//------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
			
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		ParseAnalytics.trackAppOpenedInBackground(getIntent());
		// Fetch Data
		new PrefetchData().execute();
	}

	private class PrefetchData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Opening the database once makes sure it is created before the next screen
			database = new DatabaseHelper(SplashActivity.this).getWritableDatabase();
			database.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Intent i = null;

			// getCurrentUser returns null when no session is cached, and that case selects the
			// login screen.
			if (ParseUser.getCurrentUser() != null) {
				i = new Intent(SplashActivity.this, MainActivity.class);
			}
			else {
				i = new Intent(SplashActivity.this, LoginActivity.class);
			}
			startActivity(i);
			SplashActivity.this.finish();
		}
	}
}
