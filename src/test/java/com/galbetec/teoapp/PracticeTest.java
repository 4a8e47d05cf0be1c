/*
 * Robolectric tests of the practice screen (QuestionsActivity) and the readiness screen. They
 * click answer checkboxes and check drawables, visibility and clickability, then wait until
 * per-category right/wrong counters and points reach the stub server. Small helpers pick a box by
 * index modulo 4, read which drawable resource a view was built from, write default prefs, and map
 * the shown question title back to its row id.
 */
package com.galbetec.teoapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.galbetec.teoapp.lib.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

public class PracticeTest extends AppTestBase {

    /**
     * The index is taken modulo 4, so correctAnswer + k walks through the other boxes and wraps;
     * for example, correct 3 with k 1 gives box 0.
     */
    static CheckBox box(QuestionsActivity q, int i) {
        return new CheckBox[] {q.answerBox1, q.answerBox2, q.answerBox3, q.answerBox4}[i % 4];
    }

    static int icon(CheckBox b) {
        return shadowOf(b.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    static int bg(QuestionsActivity q) {
        return shadowOf(q.questionLayout.getBackground()).getCreatedFromResId();
    }

    /**
     * Each round answers wrongly with the box after the correct one and then moves on, building a
     * run of misses across questions.
     */
    static void miss(QuestionsActivity q, int times) {
        for (int k = 0; k < times; k++, q.next(null)) box(q, q.correctAnswer + 1).performClick();
    }

    /**
     * Booleans go through putBoolean, and every other value is cast to String.
     */
    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
    }

    static int shownId(QuestionsActivity q) {
        // Stored titles keep '_' where the view shows a double quote, so the text is converted
        // back before the lookup; the query reads the English table, so callers set locale "en"
        // first.
        Cursor c = q.db.rawQuery("SELECT _id FROM questions_en WHERE title=?", new String[] {q.titleView.getText().toString().replace('"', '_')});
        assertTrue(c.moveToFirst());
        return c.getInt(0);
    }

    @Test
    public void practiceMarksAnswersAndAddsCountersOnStop() throws Exception {
        ParseUser u = newUser("2");
        MainActivity main = start(MainActivity.class);
        ((GridView) main.findViewById(R.id.mainmenu)).performItemClick(null, 0, 0);
        ActivityController<QuestionsActivity> ctl = Robolectric.buildActivity(QuestionsActivity.class, next(main)).setup();
        idle();
        QuestionsActivity q = ctl.get();
        int cat = q.category, ok = q.correctAnswer;
        // Any dialog already present is remembered, so the test can show that the misses below
        // raise none.
        Object dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Three wrong answers on one question: each chosen box turns bad and stops taking clicks,
        // while the correct box stays clickable.
        for (int k = 1; k < 4; k++) {
            box(q, ok + k).performClick();
            assertEquals(R.drawable.checkbox_bad, icon(box(q, ok + k)));
            assertFalse(box(q, ok + k).isClickable());
        }
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(box(q, ok).isClickable());
        assertEquals(R.drawable.question_bg_red, bg(q));
        // A wrong answer vibrates for 300 ms and keeps the explanation hidden.
        assertEquals(300, shadowOf((Vibrator) q.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(View.GONE, q.explainLayout.getVisibility());
        box(q, ok).performClick();
        assertEquals(R.drawable.checkbox_good, icon(box(q, ok)));
        // A right answer locks all four boxes, turns the card green and shows the explanation;
        // next resets all of it.
        for (int k = 0; k < 4; k++) assertFalse(box(q, k).isClickable());
        assertEquals(R.drawable.question_bg_green, bg(q));
        assertEquals(View.VISIBLE, q.explainLayout.getVisibility());
        q.next(null);
        assertEquals(View.GONE, q.explainLayout.getVisibility());
        assertTrue(box(q, ok).isClickable());
        assertEquals(R.drawable.question_bg, bg(q));
        // Counters are pushed on stop; for this category that is 1 right and 3 wrong, one per
        // click rather than one per question.
        ctl.pause().stop();
        waitFor(() -> {
            ParseUser s = onServer(u);
            return s.getInt("true" + cat) == 1 && s.getInt("false" + cat) == 3;
        });
        ctl.restart().resume();
        while (q.category != cat) q.next(null);
        box(q, q.correctAnswer).performClick();
        ctl.pause().stop();
        waitFor(() -> {
            ParseUser s = onServer(u);
            return s.getInt("true" + cat) == 2 && s.getInt("false" + cat) == 3;
        });
    }

    @Test
    public void rightStreaksOfFiveAndTenGivePoints() throws Exception {
        ParseUser u = newUser("2");
        QuestionsActivity q = start(QuestionsActivity.class);
        // The miss before the right answer at k 5 breaks the run, so points stay 0 until five
        // rights in a row at k 9 (5), reach 15 at k 14 (ten in a row) and 20 at k 19 (fifteen in a
        // row).
        for (int k = 1; k <= 19; k++, q.next(null)) {
            if (k == 5) box(q, q.correctAnswer + 1).performClick();
            box(q, q.correctAnswer).performClick();
            assertEquals("answer " + k, k < 9 ? 0 : k < 14 ? 5 : k < 19 ? 15 : 20, q.user.getInt("points"));
        }
        waitFor(() -> onServer(u).getInt("points") == 20);
    }

    @Test
    public void everyThirdMissInARowOffersTheCourseInCourseMode() throws Exception {
        newUser("2");
        pref("course", true);
        QuestionsActivity q = start(QuestionsActivity.class);
        miss(q, 2);
        // A right answer after two misses resets the run, so two more misses still show no dialog
        // at all.
        box(q, q.correctAnswer).performClick();
        q.next(null);
        miss(q, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third miss in a row opens the course offer, and its positive button opens
        // CourseActivity.
        miss(q, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        shadowOf(q).clearNextStartedActivities();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opens(q, CourseActivity.class);
        // The run keeps counting after the offer: misses four and five show nothing, and the sixth
        // in a row offers the course again.
        miss(q, 2);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        miss(q, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void questionsFollowCategoryLicenceAndLanguage() throws Exception {
        newUser("1");
        pref("locale", "en");
        QuestionsActivity q = start(QuestionsActivity.class);
        // With licence "1" and English, spinner entry 4 may show only ids 24 to 31, and 80 draws
        // must reach 31; entry 3 must stay within ids 17 to 23.
        q.questionTypeSpinner.setSelection(4);
        idle();
        Set<Integer> seen = new HashSet<>();
        for (int k = 0; k < 80; k++, q.next(null)) {
            int id = shownId(q);
            assertTrue("id " + id, id >= 24 && id <= 31);
            seen.add(id);
        }
        assertTrue(seen.contains(31));
        q.questionTypeSpinner.setSelection(3);
        idle();
        for (int k = 0; k < 60; k++, q.next(null)) {
            int id = shownId(q);
            assertTrue("id " + id, id >= 17 && id <= 23);
        }
    }

    @Test
    public void readinessPercentPerCategoryForTheLicence() throws Exception {
        ParseUser u = newUser("4");
        // Right and wrong counts for categories 1 to 4 under licence "4"; the screen must show one
        // row per category with the fixed percents below.
        int[] right = {1, 20, 3, 1}, wrong = {3, 0, 1, 0};
        for (int i = 0; i < 4; i++) {
            u.put("true" + (i + 1), right[i]);
            u.put("false" + (i + 1), wrong[i]);
        }
        u.save();
        MainActivity main = start(MainActivity.class);
        main.ready(null);
        ReadyActivity r = start(ReadyActivity.class, next(main));
        GridView g = r.findViewById(R.id.mainmenu);
        assertEquals(4, g.getChildCount());
        String[] want = {"0%", "100%", "25%", "15%"};
        for (int i = 0; i < 4; i++)
            assertEquals(want[i], ((TextView) g.getChildAt(i).findViewById(R.id.percent)).getText().toString());
    }
}
