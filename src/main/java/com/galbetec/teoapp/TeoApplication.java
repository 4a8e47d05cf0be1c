package com.galbetec.teoapp;

import android.app.Application;

import com.parse.Parse;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.AppTracker;

/**
 * Connects Parse to the server named in the string settings and starts the app redirect check once
 * per app start.
 */
public class TeoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server))
                .build());
        new AppTracker(this).execute();
    }
}
