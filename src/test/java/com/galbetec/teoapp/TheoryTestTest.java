/*
 * Robolectric tests of the timed theory test, its result screen and the test history. A test is
 * opened from the menu and answered through answer(). Then submitted() rebuilds the expected
 * results string and per-category counters from the activity's question array, compares them with
 * the object passed to the next screen, and waits until the stub server holds the same TestResults
 * row and user counters. The main looper is advanced by hand to drive the timer and answer
 * handling.
 */
package com.galbetec.teoapp;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.*;

import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.*;
import com.parse.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TheoryTestTest extends AppTestBase {
    /**
     * Answer checkbox ids in answer order 0 to 3, so an answer index picks its view.
     */
    static final int[] BOX = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};

    static String text(Activity a, int id) {
        return "" + ((TextView) a.findViewById(id)).getText();
    }

    static TestActivity openTest() throws Exception {
        MainActivity m = start(MainActivity.class);
        ((GridView) m.findViewById(R.id.mainmenu)).performItemClick(null, 1, 1);
        return start(TestActivity.class, opens(m, TestActivity.class));
    }

    /**
     * Answers n questions from the current index, the first `wrong` of them with the box after the
     * right one (3 wraps to 0); the looper is idled after each click because the next pass reads
     * the updated currentIndex.
     */
    static void answer(TestActivity t, int n, int wrong) {
        for (int i = 0; i < n; i++) {
            int right = t.questions[t.currentIndex].getTrue();
            t.findViewById(BOX[i < wrong ? (right + 1) % 4 : right]).performClick();
            shadowOf(getMainLooper()).idle();
        }
    }

    static void submitted(TestActivity t, int mistakes, boolean pass) throws Exception {
        ParseProxyObject o = (ParseProxyObject) next(t).getSerializableExtra("object");
        StringBuilder s = new StringBuilder();
        // Counters are indexed cat - 1 for right answers and cat + 3 for wrong ones, so a
        // category-2 question answered wrong lands in n[5] and is read back as "false2";
        // unanswered (-1) questions are skipped.
        int[] n = new int[8];
        for (Question q : t.questions) {
            // results joins id,answer pairs with commas in question order, e.g. "17,2,18,-1".
            s.append(s.length() > 0 ? "," : "").append(q.getId() + "," + q.getAnswered());
            if (q.getAnswered() >= 0) n[q.getCat() + (q.getAnswered() == q.getTrue() ? -1 : 3)]++;
        }
        // Joined into one string so that a failure shows all three values together.
        assertEquals(mistakes + " " + pass + " " + s, o.getInt("mistakes") + " " + o.getBoolean("pass") + " " + o.getString("results"));
        ParseUser u = ParseUser.getCurrentUser();
        // The server row must match the sent object field for field.
        waitFor(() -> o.getValues().equals(new ParseProxyObject(
                ParseQuery.getQuery("TestResults").whereEqualTo("user", u.getObjectId()).getFirst()).getValues()));
        waitFor(() -> {
            ParseUser x = onServer(u);
            boolean ok = true;
            for (int c = 0; c < 8; c++) ok &= x.getInt((c < 4 ? "true" : "false") + (c % 4 + 1)) == n[c];
            return ok;
        });
    }

    @Test
    public void wholeTestSavesMistakesPassAndCounters() throws Exception {
        newUser("0");
        TestActivity t = openTest();
        String ids = "0";
        for (Question q : t.questions) ids += "," + q.getId();
        // The leading "0" keeps the IN list well-formed while every id is added with a comma
        // before it; all 30 test questions must come from the Hebrew table with t=1.
        Cursor c = new DatabaseHelper(t).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM questions_iw WHERE t=1 AND _id IN (" + ids + ")", null);
        c.moveToFirst();
        assertEquals(30, c.getInt(0));
        // prev from the first question wraps to the last one, and next wraps back to index 0.
        t.prev(null);
        idle();
        assertEquals("שאלה 30 מתוך 30", text(t, R.id.top_text));
        t.next(null);
        assertEquals(0, t.currentIndex);
        Button finish = t.findViewById(R.id.finish);
        // The finish button stays dimmed (alpha 45) until all 30 are answered, and 4 mistakes
        // still pass.
        answer(t, 29, 4);
        assertEquals(45, finish.getBackground().getAlpha());
        answer(t, 1, 0);
        assertEquals(255, finish.getBackground().getAlpha());
        finish.performClick();
        submitted(t, 4, true);
    }

    @Test
    public void backAsksAndTimeOutSubmitsAsItStands() throws Exception {
        ParseUser u = guest();
        TestActivity left = openTest();
        // Leaving through the positive button abandons the test: even after 41 minutes nothing is
        // submitted or started.
        left.onBackPressed();
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(41));
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).getNextStartedActivity());
        TestActivity t = openTest();
        t.onBackPressed();
        getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        assertFalse(t.isFinishing());
        // After 25 right answers, the timer ticks one second at a time until it reads 39:00, where
        // elapsedTime must read 01:00.
        answer(t, 25, 0);
        for (int i = 0; i < 60 && !text(t, R.id.timer).equals("39:00"); i++)
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("39:00 01:00", text(t, R.id.timer) + " " + t.elapsedTime);
        // Running out the clock submits the test as it stands: the 5 unanswered questions count as
        // mistakes and the test fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(40));
        submitted(t, 5, false);
        // Only the timed-out test was saved, not the abandoned one.
        assertEquals(1, ParseQuery.getQuery("TestResults").whereEqualTo("user", u.getObjectId()).count());
    }

    @Test
    public void resultPointsAndFailStreakOfferTheCourse() throws Exception {
        ParseUser u = newUser("2");
        TestActivity t = start(TestActivity.class);
        t.onBackPressed();
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(t.isFinishing());
        assertNull(shadowOf(t).getNextStartedActivity());
        t = start(TestActivity.class);
        // Finish asks first: the negative button starts nothing, and the positive one submits the
        // empty test, whose fail result intent is reused below.
        for (int b : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            assertNull(shadowOf(t).getNextStartedActivity());
            t.finish(t.findViewById(R.id.finish));
            getLatestAlertDialog().getButton(b).performClick();
            idle();
        }
        Intent fail = next(t);
        TestResultsActivity r = null;
        // Each char opens one result screen: 'f' and 'F' reuse the fail intent, a digit is a pass
        // with that many mistakes, and 'c' turns course mode on; a new dialog must appear only at
        // 'F', and the image must match pass or fail.
        for (char s : "fffcF04ffF".toCharArray()) {
            if (s == 'c') {
                PreferenceManager.getDefaultSharedPreferences(t).edit().putBoolean("course", true).commit();
                continue;
            }
            Object before = getLatestAlertDialog();
            boolean passed = Character.isDigit(s);
            ParseObject o = new ParseObject("TestResults");
            o.put("pass", true);
            o.put("mistakes", s - '0');
            r = start(TestResultsActivity.class, passed ? new Intent().putExtra("object", new ParseProxyObject(o)) : fail);
            assertEquals("" + s, s == 'F', before != getLatestAlertDialog());
            assertEquals(passed ? R.drawable.pass_big : R.drawable.failed_big,
                    shadowOf(((ImageView) r.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        // The last dialog's positive button opens the course; result then opens the history review
        // of the same object, and newtest opens a fresh test.
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        opens(r, CourseActivity.class);
        r.result(null);
        assertEquals(r.resultObject.getValues(), ((ParseProxyObject) opens(r, TestHistoryResultsActivity.class).getSerializableExtra("object")).getValues());
        r.newtest(null);
        opens(r, TestActivity.class);
        waitFor(() -> onServer(u).getInt("points") == 25);
    }

    @Test
    public void historyListsNewestFirstAndReviewMarksTheAnswers() throws Exception {
        ParseUser u = newUser("2");
        MainActivity m = start(MainActivity.class);
        ((GridView) m.findViewById(R.id.mainmenu2)).performItemClick(null, 0, 0);
        Intent h = opens(m, TestHistoryActivity.class);
        start(TestHistoryActivity.class, h);
        // With no saved tests, the history only shows the empty-history toast.
        waitFor(() -> "לא עשית עדיין שום מבחן.".equals(ShadowToast.getTextOfLatestToast()));
        Cursor c = new DatabaseHelper(m).getReadableDatabase()
                .rawQuery("SELECT _id,`true`,`desc`,img FROM questions_iw WHERE b=1 ORDER BY _id DESC", null);
        int[] right = new int[30], given = new int[30];
        String[] desc = new String[30], img = new String[30];
        String s = "";
        for (int i = 0; c.moveToNext(); i++) {
            right[i] = c.getInt(1);
            desc[i] = c.getString(2).replace('_', '"');
            img[i] = c.getString(3);
            // Answers cycle by index modulo 3 through right, wrong (next box, wrapping) and
            // unanswered (-1).
            given[i] = i % 3 == 1 ? (right[i] + 1) % 4 : i % 3 == 2 ? -1 : right[i];
            s += (i > 0 ? "," : "") + c.getInt(0) + "," + given[i];
        }
        // Saves two results, one with 2 mistakes that passes and one with 7 that fails; the one
        // saved last must be listed first.
        for (int k : new int[] {2, 7}) {
            ParseObject o = new ParseObject("TestResults");
            o.put("user", u.getObjectId());
            o.put("mistakes", k);
            o.put("pass", k < 5);
            o.put("results", s);
            o.save();
        }
        TestHistoryActivity a = start(TestHistoryActivity.class, h);
        ListView list = a.findViewById(R.id.studylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("טעויות: 7", "" + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mistakes)).getText());
        list.performItemClick(null, 0, 0);
        TestHistoryResultsActivity r = start(TestHistoryResultsActivity.class, opens(a, TestHistoryResultsActivity.class));
        assertTrue(r.findViewById(R.id.finish).isEnabled());
        int i = 0;
        // The review walk goes prev from question 0 to 29, then three nexts reach 0, 1 and 2, and
        // the final 0 move only advances after the last check; i follows as (i + move + 30) % 30.
        for (int move : new int[] {-1, 1, 1, 1, 0}) {
            for (int b = 0; b < 4; b++) {
                CheckBox box = r.findViewById(BOX[b]);
                // A box is checked when it is the right or the given answer; its icon stays plain
                // unless it was given, then shows good when right and bad otherwise.
                assertEquals(b == right[i] || b == given[i], box.isChecked());
                assertEquals(b != given[i] ? R.drawable.custom_checkbox : b == right[i] ? R.drawable.checkbox_good : R.drawable.checkbox_bad,
                        shadowOf(box.getCompoundDrawables()[2]).getCreatedFromResId());
            }
            // Unanswered questions also get the red background, since -1 never equals the right
            // answer.
            assertEquals(given[i] == right[i] ? R.drawable.question_bg_green : R.drawable.question_bg_red,
                    shadowOf(r.findViewById(R.id.question_view).getBackground()).getCreatedFromResId());
            assertEquals(desc[i], text(r, R.id.explain));
            // The image container holds one child only when the question has an image name.
            assertEquals(img[i].isEmpty() ? 0 : 1, ((LinearLayout) r.findViewById(R.id.image_cont)).getChildCount());
            if (move < 0) r.prev(null);
            else r.next(null);
            i = (i + move + 30) % 30;
            idle();
        }
    }
}
