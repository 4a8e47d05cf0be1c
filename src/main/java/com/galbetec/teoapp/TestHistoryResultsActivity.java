/*
 * Shows a finished test for review, one question at a time, with the answer boxes read-only.
 * onCreate splits the stored result string into question-id and chosen-answer pairs. It loads
 * those questions from the locale's local table and stores each one, with the user's answer, in
 * the questions array at its pair position. Choosing a spinner entry, directly or through prev and
 * next, sets currentIndex and calls showQuestion. showQuestion draws the question, checks the
 * correct answer and marks the user's answer red or green. The database opened in onCreate is
 * closed in onDestroy.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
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

import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;
import com.galbetec.teoapp.utils.ParseProxyObject;
import com.galbetec.teoapp.utils.Question;

public class TestHistoryResultsActivity extends BaseActivity  {

    protected SQLiteDatabase database;

    TextView titleView, topText, timerText;
    CheckBox firstAnswer, secondAnswer, thirdAnswer, fourthAnswer;
    TextView explainText;
    LinearLayout explainContainer, questionView;
    ScrollView scrollView;
    ImageView questionImage;
    Spinner questionSpinner;

    int currentIndex = 0;
    /**
     * Fixed 30 slots, filled by each pair's position in the result string rather than by query
     * order; prev, next and the header all assume 30.
     */
    Question[] questions = new Question[30];
    /**
     * Counts showQuestion calls; it sets how often showIntr runs, and on the first call the scroll
     * to the question is skipped.
     */
    int shownCount = 0;

    ParseUser currentUser;
    ParseProxyObject resultObject;
    String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        loadBanner();

        // ra is 1 or 2 with equal chance, so loadIntr(true) runs on about half of the openings.
        int ra = (int) (Math.random() * 2) + 1;
        if (ra == 1){
            loadIntr(true);
        }

        currentUser = ParseUser.getCurrentUser();

        if (currentUser == null)
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();


        Intent intent = getIntent();
        // Read from the "object" extra; its "results" string drives the rest of onCreate.
        resultObject = (ParseProxyObject) intent.getSerializableExtra("object");


        ((TextView)findViewById(R.id.page_title)).setText("תוצאות מבחן");

        questionImage = (ImageView) findViewById(R.id.image);
        timerText = (TextView) findViewById(R.id.timer);
        timerText.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        topText = (TextView) findViewById(R.id.top_text);
        scrollView = (ScrollView) findViewById(R.id.scroller);
        firstAnswer = (CheckBox) findViewById(R.id.answer1);
        secondAnswer = (CheckBox) findViewById(R.id.answer2);
        thirdAnswer = (CheckBox) findViewById(R.id.answer3);
        fourthAnswer = (CheckBox) findViewById(R.id.answer4);
        explainText = (TextView) findViewById(R.id.explain);

        // The boxes only show the outcome, so taps cannot change them.
        firstAnswer.setEnabled(false);
        secondAnswer.setEnabled(false);
        thirdAnswer.setEnabled(false);
        fourthAnswer.setEnabled(false);

        explainContainer = (LinearLayout) findViewById(R.id.explain_view);
        questionView = (LinearLayout) findViewById(R.id.question_view);

        explainContainer.setVisibility(View.VISIBLE);

        ((Button)findViewById(R.id.finish)).setText("מבחן חדש");

        String resultString = resultObject.getString("results");
        String[] resultArray = resultString.split(","); //array of result_question_id, result_answer, result_question_id, result_answer...


        //Get questions by result IDs, sort RANDOMLY
        query = "SELECT * FROM `questions_"+getLocale()+"` WHERE `_id` IN (";
        // One slot per pair, with (length + 1) / 2 rounding up so an odd-length string still fits.
        // For "12,0,45,2" this gives the ids "12" and "45", and the query ends in IN (?,?).
        String[] questionIds = new String[(resultArray.length + 1) / 2];
        for (int i=0;i<resultArray.length;i+=2) {
            if (i>0) query += ",";
            query += "?";
            questionIds[i/2] = resultArray[i]; //only the question IDs (even positions)
        }
        query += ")";

        query += " ORDER BY RANDOM() LIMIT 30"; //limit results and get random order.


        // The ids are bound to the placeholders, while the table name comes from getLocale() and
        // is concatenated into the SQL.
        Cursor cursor = database.rawQuery(query, questionIds);

        startManagingCursor(cursor);

        int index = 0; //0-29

        //Parse results array, set question objects.
        int answer =0;
        // RANDOM() only shuffles the order the rows are read in; each row is placed by its id's
        // position in the result string, so the order shown stays fixed.
        while (cursor.moveToNext()) { //iterate question objects list

            // Looks for the row's id at the even positions; index becomes the pair number and
            // answer the entry right after it. With "12,0,45,2", a row with _id 45 matches at i =
            // 2, giving index 1 and answer 2.
            for (int i=0;i<resultArray.length;i+=2) {
                if (resultArray[i].equals(""+cursor.getInt(cursor.getColumnIndex("_id")))) {
                    index=i/2;
                    answer=Integer.parseInt(resultArray[i+1]);
                    break;
                }
                query += resultArray[i];
            }

            questions[index] =  new Question(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("answers")),
                    cursor.getInt(cursor.getColumnIndex("true")),
                    cursor.getInt(cursor.getColumnIndex("img")),
                    cursor.getInt(cursor.getColumnIndex("category")));

            // The chosen answer index is what wrong() is judged against and what decides which box
            // gets the good or bad icon.
            questions[index].setAnswered(answer);

            questions[index].setExplain(cursor.getString(cursor.getColumnIndex("desc")));

            // An empty desc is replaced by a fixed notice so the explanation area is not blank.
            if ("".equals(cursor.getString(cursor.getColumnIndex("desc")))) {
                questions[index].setExplain("אין עדיין הסבר לשאלות בשפה זו.");
            }

        }

        questionSpinner = (Spinner) findViewById(R.id.question_num);

        // Every change of question goes through this listener: it restyles the spinner's shown
        // item, then updates currentIndex and redraws.
        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Nothing happens until the spinner has laid out its shown item; any Throwable
                    // from the styling or from showQuestion is swallowed without notice.
                    if (parent.getChildAt(0) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                        ((TextView) parent.getChildAt(0)).setTextSize(14);
                        ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                        currentIndex = position;
                        showQuestion();

                    }
                } catch (Throwable t) {
                    // ignore
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };

        questionSpinner.setOnItemSelectedListener(selectedListener);

    }

    @Override
    public String getScreenName() {
        return "תוצאות מבחן";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }


    /**
     * Steps back with wraparound, so index 0 goes to 29; the redraw comes through the spinner
     * listener once the selection changes.
     */
    public void prev(View v) {

        currentIndex--;
        if (currentIndex == -1) currentIndex = 29;
        questionSpinner.setSelection(currentIndex);

    }

    /**
     * Steps forward with wraparound from index 29 back to 0, and also redraws through the spinner
     * listener.
     */
    public void next(View v) {

        currentIndex++;
        if (currentIndex == 30) currentIndex = 0;
        questionSpinner.setSelection(currentIndex);

    }

    /**
     * The answer boxes are disabled on this screen, so the four choose handlers do nothing.
     */
    public void chooseAnswer1(View v) {
    }

    public void chooseAnswer2(View v) {
    }

    public void chooseAnswer3(View v) {
    }

    public void chooseAnswer4(View v) {
    }

    /**
     * The relabeled finish button starts a new test and closes this review.
     */
    public void finish(View v) {
        startActivity(new Intent(this, TestActivity.class));
        finish();
    }

    public void showQuestion() {

        // The counter starts at 0, so showIntr runs on the 15th, 30th and 45th display, and so on.
        shownCount++;
        if (shownCount%15 == 0) showIntr();

        questionSpinner.setSelection(currentIndex);

        // The total always reads 30, however many questions the result held.
        String top = "שאלה " + (currentIndex + 1) + " מתוך 30";

        topText.setText(top);

        titleView.setText(questions[currentIndex].getTitle());
        firstAnswer.setText(questions[currentIndex].getAnswer(0));
        secondAnswer.setText(questions[currentIndex].getAnswer(1));
        thirdAnswer.setText(questions[currentIndex].getAnswer(2));
        fourthAnswer.setText(questions[currentIndex].getAnswer(3));

        // The image is rebuilt each time: the container is cleared, and a new ImageView is added
        // only when the question has an image, with its drawable looked up by the name from
        // getImage().
        LinearLayout imgCont = (LinearLayout) findViewById(R.id.image_cont);
        imgCont.removeAllViews();

        questionImage = null;

        if (questions[currentIndex].hasImage()) {
            questionImage = new ImageView(this);
            questionImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            questionImage.setImageResource(getResources().getIdentifier(questions[currentIndex].getImage(), "drawable", getPackageName()));
            imgCont.addView(questionImage);
        }

        // Underscores in the stored explanation are shown as double quotes.
        explainText.setText(questions[currentIndex].getExplain().replace('_', '"'));



        // All four boxes go back to the plain checkbox and unchecked, so marks from the previous
        // question do not carry over.
        firstAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);
        secondAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);
        thirdAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);
        fourthAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);

        firstAnswer.setChecked(false);
        secondAnswer.setChecked(false);
        thirdAnswer.setChecked(false);
        fourthAnswer.setChecked(false);

        // getTrue() is the zero-based index of the correct answer, which is always checked; a
        // value outside 0 to 3 checks no box.
        if (questions[currentIndex].getTrue() == 0)
        {
            firstAnswer.setChecked(true);
        } else if (questions[currentIndex].getTrue() == 1)
        {
            secondAnswer.setChecked(true);
        } else if (questions[currentIndex].getTrue() == 2)
        {
            thirdAnswer.setChecked(true);
        } else if (questions[currentIndex].getTrue() == 3)
        {
            fourthAnswer.setChecked(true);
        }

        // For a wrong answer the card turns red and the user's choice is also checked with the bad
        // icon, so two boxes show checked. Example: true 1 and answered 3 check boxes two and
        // four, with four marked bad. For a right answer the card turns green and the correct box
        // gets the good icon.
        if (questions[currentIndex].wrong()) {

            questionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg_red));
            if (questions[currentIndex].getAnswered() == 0) {
                firstAnswer.setChecked(true);
                firstAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
            } else if (questions[currentIndex].getAnswered() == 1) {
                secondAnswer.setChecked(true);
                secondAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
            } else if (questions[currentIndex].getAnswered() == 2) {
                thirdAnswer.setChecked(true);
                thirdAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
            } else if (questions[currentIndex].getAnswered() == 3) {
                fourthAnswer.setChecked(true);
                fourthAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
            }


        } else {
            questionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg_green));

            if (questions[currentIndex].getAnswered() == 0) {
                firstAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
            } else if (questions[currentIndex].getAnswered() == 1) {
                secondAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
            } else if (questions[currentIndex].getAnswered() == 2) {
                thirdAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
            } else if (questions[currentIndex].getAnswered() == 3) {
                fourthAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
            }

        }


        // The first display does not scroll; later ones post the scroll so it runs after the new
        // content is laid out and questionView's top is current.
        if (shownCount > 1) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,questionView.getTop());
                }
            });
        }


    }

}
