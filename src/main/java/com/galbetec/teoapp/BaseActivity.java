/*
 * Shared base that every screen extends. onCreate loads the default SharedPreferences into prefs,
 * and getLocale and showIntr read that field, so a subclass must call super.onCreate before using
 * either. Interstitials live in one field: loadIntr replaces it on each call and showIntr reads
 * it, so a load without show leaves an ad ready for a later showIntr. Points go to the Parse user
 * as a server-side increment. The course offer opens CourseActivity tagged with where it came
 * from.
 */
package com.galbetec.teoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;

/**
 * Base of every screen: the default preferences, the question language, ads, points and the
 * course offer.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Set only in onCreate and null until then.
     */
    SharedPreferences prefs;
    /**
     * The last interstitial requested. It is null until loadIntr first runs, which is why showIntr
     * checks it.
     */
    InterstitialAd interstitial;

    public abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The saved question language, Hebrew ("iw") until one is chosen.
     */
    public String getLocale() {
        return prefs.getString("locale", "iw");
    }

    public void loadBanner() {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadIntr(boolean show) {
        loadIntr(show, false);
    }

    /**
     * Loads an interstitial. With show set, it is shown as soon as it has loaded.
     */
    public void loadIntr(final boolean show, boolean onlyVideo) {
        interstitial = new InterstitialAd(this);
        // onlyVideo picks the second ad unit; otherwise the first one is used.
        interstitial.setAdUnitId(onlyVideo ? "ca-app-pub-0000000000000000/0000000002" : "ca-app-pub-0000000000000000/0000000001");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show is captured as final, so with true the ad appears the moment it loads; with
                // false it waits for showIntr.
                if (show) {
                    interstitial.show();
                }
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial. With none loaded and the course on, the house ad opens instead.
     */
    public void showIntr() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else if (prefs.getBoolean("course", false)) {
            startActivity(new Intent(this, MyAdActivity.class));
        }
    }

    public void addPoints(ParseUser user, int points) {
        // increment sends a relative change rather than a new total, so two separate saves of +10
        // both count on the server.
        user.increment("points", points);
        // There is no callback, so the caller goes on at once and the save's result is not
        // observed here.
        user.saveInBackground();
    }

    public void showCourseDialog() {
        new AlertDialog.Builder(this)
                .setTitle("קורס תיאוריה")
                .setMessage("רוצה לעבור את המבחן בפעם הראשונה? הצטרף לקורס התיאוריה שלנו!")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BaseActivity.this, CourseActivity.class);
                        // CourseActivity appends this value to the course URL; the house ad passes
                        // "interads" instead.
                        intent.putExtra("source", "dialog");
                        startActivity(intent);
                    }
                })
                .setNegativeButton("לא", null)
                .show();
    }
}
