/*
 * Shows the result of a finished test from the object in the "object" extra and applies the side
 * effects of that result. A pass shows the pass image and mistake count and awards 15 points for
 * zero mistakes or 10 otherwise; a fail shows the fail image. A fail streak kept in default shared
 * preferences grows with each failure and resets on a pass. The course dialog opens once the
 * streak passes 2 while the course option is on. The buttons open the detailed review of the same
 * result or start a new test.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.ParseProxyObject;

public class TestResultsActivity extends BaseActivity  {


    ParseUser user;
    ParseProxyObject resultObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);

        loadBanner();

        user = ParseUser.getCurrentUser();

        // Without a signed-in user the screen hands off to login and returns before reading the
        // result object.
        if (user == null)
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Intent i = getIntent();
        resultObject = (ParseProxyObject) i.getSerializableExtra("object");
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView text = (TextView) findViewById(R.id.text);


        if (resultObject.getBoolean("pass"))
        {
            image.setImageResource(R.drawable.pass_big);
            text.setText("מזל טוב! עברת את המבחן!\n"+ "יש לך " + resultObject.getInt("mistakes") + " טעויות סה\"כ");
            if (resultObject.getInt("mistakes") == 0)
            {
                Toast.makeText(this, "עברת את המבחן בלי טעויות! קיבלת 15 נקודות!",
                        Toast.LENGTH_SHORT).show();
                // 15 points for zero mistakes and 10 for any other pass. Points are awarded only
                // when the screen first opens, not when it is recreated.
                if (savedInstanceState == null) addPoints(user, 15);

            } else {
                Toast.makeText(this, "עברת את המבחן בהצלחה! קיבלת 10 נקודות!",
                        Toast.LENGTH_SHORT).show();
                if (savedInstanceState == null) addPoints(user, 10);
            }


        } else {
            image.setImageResource(R.drawable.failed_big);
            text.setText("לצערינו נכשלת במבחן...\n"+ "יש לך " + resultObject.getInt("mistakes") + " טעויות סה\"כ");
        }


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Counts consecutive failed tests. A pass resets it to 0. A recreated screen has counted
        // this test already.
        int fail_streak = sp.getInt("fail_streak", 0);

        if (!resultObject.getBoolean("pass"))
        {
            // Example: a stored streak of 2 plus this failure gives 3, which is above 2, so the
            // dialog opens if the course flag is true. On recreation the stored 3 is read again
            // without an increment and the dialog opens again.
            if (savedInstanceState == null) fail_streak++;

            if (fail_streak >2 && prefs.getBoolean("course", false)) {
                showCourseDialog();
            }

        } else {
            fail_streak=0;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("fail_streak", fail_streak);
        // The streak is written back on every creation, pass or fail, and commit writes it
        // synchronously.
        editor.commit();

    }

    @Override
    public String getScreenName() {
        return "סיום מבחן";
    }


    /**
     * Passes the same result object on so the review screen can rebuild each question and answer
     * from it.
     */
    public void result(View v) {
        Intent i = new Intent(TestResultsActivity.this, TestHistoryResultsActivity.class);
        i.putExtra("object", resultObject);
        startActivity(i);
        finish();
    }

    public void newtest(View v) {
        Intent i = new Intent(TestResultsActivity.this, TestActivity.class);
        startActivity(i);
        finish();
    }

}
