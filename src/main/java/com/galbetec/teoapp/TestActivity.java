/*
 * Runs a timed 30-question theory test. onCreate draws up to 30 random questions for the user's
 * license level from a local SQLite table, starts a 40-minute countdown and lets the question
 * spinner decide which question is shown. Answer, next and prev only change the spinner selection,
 * and the spinner's listener sets currentIndex and calls showQuestion, so the questions array and
 * currentIndex are the state these methods share. Submitting, whether by button or when the timer
 * runs out, goes through finishTest. finishTest scores the answers, queues a TestResults record
 * and per-category counters on Parse, and opens the results screen.
 */
package com.galbetec.teoapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;
import com.galbetec.teoapp.utils.ParseProxyObject;
import com.galbetec.teoapp.utils.Question;

public class TestActivity extends BaseActivity {
    String query;
    int licenseLevel;
    ImageView imageView;
    ScrollView scroller;
    LinearLayout questionView;
    TextView timerView, titleView, questionNumberText;
    CheckBox answerBox1, answerBox2, answerBox3, answerBox4;
    protected SQLiteDatabase database;
    /**
     * Sets both the countdown length in onCreate and the base of the elapsed-time sum in onTick.
     * The "40:00" label in onCreate and MyCount's starting "40" are literals and do not follow it.
     */
    int durationMinutes = 40;
    /**
     * Index of the displayed question, kept in 0..29 by the wraparound in chooseAnswer, next and
     * prev, and overwritten by the spinner position.
     */
    int currentIndex = 0;
    int mistakeCount;
    /**
     * Rewritten as "mm:ss" on every tick and stored as the result's "time". It stays "00:00" if
     * the test is submitted before the first tick updates it.
     */
    String elapsedTime = "00:00";
    /**
     * Fixed at 30 slots and filled in query order in onCreate. The loops in finishTest and
     * isFinished read all 30.
     */
    Question[] questions = new Question[30];
    Spinner questionSpinner;
    MyCount countdown;
    /**
     * Counts every display. It sets the interstitial cadence and skips the scroll on the first
     * display.
     */
    int shownCount = 0;
    ParseUser user;

    @Override
    public String getScreenName() {
        return "מבחן תיאוריה";
    }

    /**
     * Records choice num (0–3) on the current question, overwriting any earlier choice, and moves
     * to the next question, wrapping from 29 to 0.
     */
    public void chooseAnswer(int num) {
        questions[currentIndex].setAnswered(num);
        currentIndex++;
        if(currentIndex == 30) currentIndex = 0;
        // The spinner listener then sets currentIndex to the same position and calls showQuestion,
        // which redraws the question.
        questionSpinner.setSelection(currentIndex);
        // The finish button's own background stays dimmed (alpha 45, set in onCreate) until every
        // question has an answer.
        if(isFinished()) {
            Button finish = (Button)findViewById(R.id.finish);
            finish.setEnabled(true);
            finish.getBackground().setAlpha(255);
        }
    }

    public void chooseAnswer1(View v) {
        chooseAnswer(0);
    }

    public void chooseAnswer2(View v) {
        chooseAnswer(1);

    }

    public void chooseAnswer3(View v) {
        chooseAnswer(2);

    }

    public void chooseAnswer4(View v) {
        chooseAnswer(3);
    }

    /**
     * With questions still unanswered it asks for confirmation first; either way it submits
     * through finishTest(false).
     */
    public void finish(View v) {
        if(!isFinished()) {
            new AlertDialog.Builder(this)
                    .setTitle("עצירת מבחן")
                    .setMessage("לא סיימת לענות על כל השאלות, האם אתה בטוח שברצונך להגיש את המבחן?")
                    .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishTest(false);
                        }
                    })
                    .setNegativeButton("לא", null)
                    .show();
        } else {
            finishTest(false);
        }
    }

    /**
     * Shared by the finish button and the timer's onFinish. t and f hold correct and wrong counts
     * for four categories, indexed by getCat() - 1, so categories run 1..4.
     */
    public void finishTest(boolean timeFinished) {
        int[] t = new int[4];
        int[] f  = new int[4];
        // Stopping the timer first keeps onFinish from submitting a second time after a manual
        // submit.
        countdown.cancel();
        mistakeCount = 0;
        int c = 0;
        String results = "";
        for(int i = 0; i < 30; i++) {
            // Every question that wrong() reports adds to mistakeCount, but only answered ones
            // (answer not -1) add to the category's false count.
            if(questions[i].wrong()) {
                if(questions[i].getAnswered() != -1) f[questions[i].getCat() - 1]++;
                mistakeCount++;
            } else {
                t[questions[i].getCat() - 1]++;
            }
            // Builds a flat list of id,answer pairs. Question 12 answered with choice 2 and
            // question 7 left blank give "12,2,7,-1".
            if(!results.equals("")) results += ",";
            results += "" + questions[i].getId() + "," + questions[i].getAnswered();
        }
        // Up to 4 mistakes passes; 5 or more fails.
        boolean failed = mistakeCount > 4;
        ParseObject result = new ParseObject("TestResults");
        result.put("mistakes", mistakeCount);
        result.put("user", user.getObjectId());
        result.put("pass", !failed);
        result.put("results", results);
        result.put("time", elapsedTime);
        result.saveEventually();
        // Adds the counts for categories 1..4 to the user's counters "true1".."true4" and
        // "false1".."false4". A wrong answer in category 2 raises f[1], so "false2" grows by one.
        while(c < 4) {
            user.increment("true"+(c+1), t[c]);
            user.increment("false"+(c+1), f[c]);
            user.saveEventually();
            c++;
        }
        // The saved record is wrapped in ParseProxyObject and passed as the "object" extra.
        // Closing this activity afterwards keeps back from returning to a finished test.
        ParseProxyObject object = new ParseProxyObject(result);
        Intent i = new Intent(TestActivity.this, TestResultsActivity.class);
        i.putExtra("object", object);
        startActivity(i);
        this.finish();
    }

    /**
     * An answer of -1 marks an unanswered question, so this is true only when all 30 have a
     * choice.
     */
    public boolean isFinished() {
        for(int i = 0; i < 30; i++) {
            if(questions[i].getAnswered() == -1) return false;
        }
        return true;
    }

    /**
     * Only moves the spinner, wrapping from 29 to 0; showQuestion runs from the spinner listener.
     */
    public void next(View v) {
        currentIndex++;
        if(currentIndex == 30) currentIndex = 0;
        questionSpinner.setSelection(currentIndex);
    }

    /**
     * Leaving through back cancels the timer and calls finish() without finishTest, so nothing is
     * sent to Parse.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("עצירת מבחן")
                .setMessage("האם ברצונך לעצור את המבחן? התשובות שלך לא ישמרו!")
                .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countdown.cancel();
                        finish();
                    }
                })
                .setNegativeButton("לא", null)
                .show();
    }

    /**
     * Counts down the test, keeps the label and elapsedTime current, and submits the test when
     * time runs out.
     */
    public class MyCount extends CountDownTimer {
        String minutes = "40";
        String seconds = "00";
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onFinish() {
            // Time is up, so it submits with no confirmation, even with unanswered questions.
            finishTest(true);
        }
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into whole minutes and seconds. 1,530,000 ms gives
            // 25 and 30.
            minutes = "" + ((millisUntilFinished / (1000 * 60) % 60));
            seconds = "" + ((millisUntilFinished / (1000)) % 60);
            // The elapsed time is the test's length less the time left. With 25:30 left of 40
            // minutes, 2400 - 1530 = 870 seconds, so "14:30".
            int used = durationMinutes * 60 - Integer.parseInt(minutes) * 60 - Integer.parseInt(seconds);
            String em = "" + used / 60;
            String es = "" + used % 60;
            // Zero-pads each part to two digits after the elapsed sum has used the unpadded
            // values.
            if(Integer.parseInt(seconds) < 10) seconds = "0" + seconds;
            if(Integer.parseInt(minutes) < 10) minutes = "0" + minutes;
            if(Integer.parseInt(em) < 10) em = "0" + em;
            if(Integer.parseInt(es) < 10) es = "0" + es;
            elapsedTime = String.format("%s:%s", em,es);
            timerView.setText(String.format("%s:%s", minutes, seconds));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        loadBanner();
        // Math.random() * 2 + 1 lies in [1, 3), so r is 1 or 2, each about half the time.
        int r = (int) ((Math.random() * 2) + 1);
        if(r == 1) loadIntr(true);
        else loadIntr(false);
        // Without a logged-in user it goes to login and returns before anything reads the user.
        user = ParseUser.getCurrentUser();
        if(user == null) {
            Intent i = new Intent(TestActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        // Anonymous users and users with no stored license get level 2. Otherwise the stored
        // string is parsed as the level.
        if(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) || user.getString("license") == null) licenseLevel = 2; // B
        else licenseLevel = Integer.parseInt(user.getString("license"));
        imageView = (ImageView) findViewById(R.id.image);
        timerView =(TextView)findViewById(R.id.timer);
        timerView.setText("40:00");
        titleView = (TextView)findViewById(R.id.title);
        questionNumberText = (TextView)findViewById(R.id.top_text);

        scroller = (ScrollView)findViewById(R.id.scroller);
        questionView = (LinearLayout)findViewById(R.id.question_view);
        answerBox1 = (CheckBox)findViewById(R.id.answer1);
        answerBox2 = (CheckBox)findViewById(R.id.answer2);
        answerBox3 = (CheckBox)findViewById(R.id.answer3);
        answerBox4 = (CheckBox)findViewById(R.id.answer4);
        Button finishButton = (Button)findViewById(R.id.finish);
        // mutate() gives this button its own drawable state, so dimming it does not change other
        // views that share the same background resource.
        finishButton.getBackground().mutate().setAlpha(45);
        // The table is picked by getLocale(). Each license level 0–5 filters on its own flag
        // column, t, a, b, c1, c or d.
        query = "SELECT * FROM `questions_" + getLocale() + "` WHERE ";
        if(licenseLevel == 0) {
            query += "`t` = 1";
        } else if (licenseLevel == 1) {
            query += "`a` = 1";
        } else if (licenseLevel == 2) {
            query += "`b` = 1";
        } else if (licenseLevel == 3) {
            query += "`c1` = 1";
        } else if (licenseLevel == 4) {
            query += "`c` = 1";
        } else if (licenseLevel == 5) {
            query += "`d` = 1";
        }
        // SQLite's ORDER BY RANDOM() LIMIT 30 draws a new random set of at most 30 rows for each
        // test.
        query += " ORDER BY RANDOM() LIMIT 30";
        Log.d("ssss", query);
        Cursor cursor = database.rawQuery(query, null);
        int idx = 0;
        while(cursor.moveToNext())
        {
            // Copies each row into a Question, so the database can be closed right after the loop.
            questions[idx] = new Question(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("answers")), cursor.getInt(cursor.getColumnIndex("true")),
                    cursor.getInt(cursor.getColumnIndex("img")), cursor.getInt(cursor.getColumnIndex("category")));
            idx++;
        }
        cursor.close();
        database.close();
        questionSpinner = (Spinner)findViewById(R.id.question_num);
        // 40 minutes is 2,400,000 ms, with a tick every 1000 ms.
        countdown = new MyCount(durationMinutes * 60 * 1000, 1000);
        countdown.start();
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Styles the spinner's displayed text and shows the question at the chosen
                // position. Anything thrown inside is caught and dropped, so the screen keeps the
                // previous question.
                try {
                    if(parentView.getChildAt(0) != null) {
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.WHITE);
                        ((TextView) parentView.getChildAt(0)).setTextSize(14);
                        ((TextView) parentView.getChildAt(0)).setGravity(Gravity.CENTER);
                        currentIndex = position;
                        showQuestion();
                    }
                } catch(Throwable t) {}

            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Wraps from 0 back to 29, then lets the spinner listener redisplay.
     */
    public void prev(View v) {
        currentIndex--;
        if(currentIndex == -1) currentIndex = 29;
        questionSpinner.setSelection(currentIndex);
    }

    /**
     * Redraws the screen for questions[currentIndex]. Every 15th display (15, 30, …) also calls
     * showIntr.
     */
    public void showQuestion() {
        shownCount++;
        if(shownCount % 15 == 0) showIntr();
        String qTitle = "שאלה " + (currentIndex + 1) + " מתוך 30";
        questionNumberText.setText(qTitle);
        titleView.setText(questions[currentIndex].getTitle());
        answerBox1.setText(questions[currentIndex].getAnswer(0));
        answerBox2.setText(questions[currentIndex].getAnswer(1));
        answerBox3.setText(questions[currentIndex].getAnswer(2));
        answerBox4.setText(questions[currentIndex].getAnswer(3));
        // The image container is emptied each time, and a new ImageView is added only when the
        // question has an image.
        LinearLayout imageContainer = (LinearLayout)findViewById(R.id.image_cont);
        imageContainer.removeAllViews();
        imageView = null;
        if(questions[currentIndex].hasImage()) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The drawable is looked up by the name getImage() returns, within this app's package.
            int resource = getResources().getIdentifier(questions[currentIndex].getImage(), "drawable", getPackageName());
            imageView.setImageResource(resource);
            imageContainer.addView(imageView);
        }
        // The four boxes are reused across questions, so all are cleared and then only the saved
        // choice is checked again.
        answerBox1.setChecked(false);
        answerBox2.setChecked(false);
        answerBox3.setChecked(false);
        answerBox4.setChecked(false);
        if(questions[currentIndex].getAnswered() == 0) {
            answerBox1.setChecked(true);
        } else if(questions[currentIndex].getAnswered() == 1) {
            answerBox2.setChecked(true);
        } else if(questions[currentIndex].getAnswered() == 2) {
            answerBox3.setChecked(true);
        } else if(questions[currentIndex].getAnswered() == 3) {
            answerBox4.setChecked(true);
        }

        // Posting the scroll lets it run after the new content is laid out, so questionView's top
        // is current. The first display does not scroll.
        if(shownCount > 1) {
            scroller.post(new Runnable() {
                public void run() {
                    scroller.scrollTo(0, questionView.getTop());
                }
            });
        }
    }
}
