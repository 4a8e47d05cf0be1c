/*
 * Full-screen ad that shows one of three drawables picked at random. Tapping it opens
 * CourseActivity tagged "interads". The close button and Back finish the screen only once a second
 * has passed since onCreate.
 */
package com.galbetec.teoapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galbetec.teoapp.lib.R;

import java.util.Random;

public class MyAdActivity extends Activity {

    /**
     * Set in onCreate, before any close can run.
     */
    public Long openTime;

    public void close(View v) {
        closeActivity();
    }

    public void closeActivity() {
        long currTime = System.currentTimeMillis();
        // Closing is ignored for the first 1000 ms: at 800 ms nothing happens, and at 1200 ms the
        // screen finishes.
        if(currTime - openTime > 1000) {
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        closeActivity();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        setContentView(R.layout.activity_ad);


        openTime = System.currentTimeMillis();

        // The value 1..3 picks the drawable by name, from innerad1 to innerad3.
        int ad = new Random().nextInt(3) + 1;

        ImageView adImage = (ImageView) findViewById(R.id.adImage);

        adImage.setImageResource(getResources().getIdentifier("innerad" + ad, "drawable", getPackageName()));

    }


    public void open(View v) {
        Intent intent = new Intent(MyAdActivity.this, CourseActivity.class);
        intent.putExtra("source", "interads");
        startActivity(intent);
        finish();
    }
}
