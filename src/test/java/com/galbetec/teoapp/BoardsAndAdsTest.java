/*
 * Walks the sign boards, study pages and ad rules through real screens. Taps go through
 * performItemClick on a view the list's own adapter builds, and each next screen is started from
 * the intent the previous one fired. The extras checked on the way show that boards pass
 * categories numbered from 1, while study pages pass positions as they are. The ad tests count
 * next-question calls to find when the house ad opens, and set openTime to test its close rule.
 */
package com.galbetec.teoapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbetec.teoapp.lib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BoardsAndAdsTest extends AppTestBase {

    static void click(Activity a, int list, int pos) {
        AdapterView<?> v = a.findViewById(list);
        // The cell is built fresh by the adapter rather than taken from the screen, and the
        // position doubles as the item id.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
    }

    static Intent tap(Activity a, int list, int pos) throws InterruptedException {
        click(a, list, pos);
        return next(a);
    }

    static int resOf(ImageView v) {
        // The resource id the drawable was created from, used to tell images apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static String signDialog(TamrursListActivity list, int pos) throws InterruptedException {
        click(list, R.id.mainmenu, pos);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // In category 4, cell 0 shows sign5 and cell 1 shows sign6; the dialog repeats the picture
        // of the cell tapped.
        assertEquals(pos == 0 ? R.drawable.sign5 : R.drawable.sign6, resOf(d.findViewById(R.id.image)));
        return ((TextView) d.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void signCategoryGridDialogsAndSpinnerSwitch() throws Exception {
        guest();
        MainActivity main = start(MainActivity.class);
        TamrursActivity board = start(TamrursActivity.class, tap(main, R.id.mainmenu, 2));
        assertEquals(View.GONE, board.findViewById(R.id.question_type).getVisibility());
        assertEquals(10, ((AdapterView<?>) board.findViewById(R.id.mainmenu)).getCount());
        Intent cat = tap(board, R.id.mainmenu, 3);
        // Board position 3 passes cat 4, because categories are numbered from 1.
        assertEquals(4, cat.getIntExtra("cat", 0));
        TamrursListActivity list = start(TamrursListActivity.class, cat);
        // Opening a list starts nothing by itself; tapping a sign opens a dialog, not a screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        AdapterView<?> grid = list.findViewById(R.id.mainmenu);
        assertEquals(2, grid.getCount());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(i == 0 ? "תמרור 402" : "תמרור 426", ((TextView) cell.findViewById(R.id.text)).getText().toString());
            assertEquals(i == 0 ? R.drawable.sign5 : R.drawable.sign6, resOf(cell.findViewById(R.id.image)));
        }
        assertEquals("הכניסה אסורה לכל רכב", signDialog(list, 0));
        assertEquals("המהירות המרבית בקמ\"ש לפי המספר בתמרור\n\nכוחו יפה עד צומת או תמרור סיום ההגבלה", signDialog(list, 1));
        ((Spinner) list.findViewById(R.id.question_type)).setSelection(8);
        idle();
        Intent other = next(list);
        assertEquals(TamrursListActivity.class.getName(), other.getComponent().getClassName());
        // Spinner position 8 restarts the list for cat 9 and finishes the old list, again position
        // + 1.
        assertEquals(9, other.getIntExtra("cat", 0));
        assertTrue(list.isFinishing());
    }

    @Test
    public void studyTopicOpensItsPageAndSpinnerSwitchesPage() throws Exception {
        newUser("2");
        MainActivity main = start(MainActivity.class);
        StudyActivity study = start(StudyActivity.class, tap(main, R.id.mainmenu, 3));
        assertEquals(10, ((AdapterView<?>) study.findViewById(R.id.studylist)).getCount());
        Intent topic = tap(study, R.id.studylist, 4);
        // The topic position passes unchanged as page 4, while the file is numbered from 1, so
        // page 4 loads study5.html.
        assertEquals(4, topic.getIntExtra("page", -1));
        StudyWebViewActivity page = start(StudyWebViewActivity.class, topic);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/study/study5.html", shadowOf(web).getLastLoadedUrl());
        ((Spinner) page.findViewById(R.id.question_type)).setSelection(9);
        idle();
        assertEquals("file:///android_asset/study/study10.html", shadowOf(web).getLastLoadedUrl());
        // Opening each asset throws if any of study1 to study10 is missing.
        for (int i = 1; i <= 10; i++) page.getAssets().open("study/study" + i + ".html").close();
    }

    @Test
    public void studyScreensSendGuestsToLogin() throws Exception {
        guest();
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), StudyWebViewActivity.class).putExtra("page", 0);
        for (Activity a : new Activity[] {start(StudyActivity.class), start(StudyWebViewActivity.class, topic)}) {
            // Both the topic list and a topic page send a guest to login and finish themselves.
            opens(a, LoginActivity.class);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void every7thPracticeQuestionOpensHouseAdOnlyWithCourseOn() throws Exception {
        guest();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("course", true).commit();
        QuestionsActivity q = start(QuestionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionsActivity.class));
        // The first question is shown on start, so i is the number of the question next brings up.
        // Questions 7 and 14 open the ad; 21 does not, because course was turned off at 15.
        for (int i = 2; i <= 21; i++) {
            // q.prefs holds the same default preferences that the ad check reads, so the change
            // applies at once.
            if (i == 15) q.prefs.edit().putBoolean("course", false).commit();
            q.next(null);
            idle();
            Intent started = shadowOf(q).getNextStartedActivity();
            if (i % 7 == 0 && i < 21) assertEquals(MyAdActivity.class.getName(), started.getComponent().getClassName());
            else assertNull("question " + i, started);
        }
    }

    @Test
    public void every15thTestQuestionShownOpensHouseAdWithServedCourseOn() throws Exception {
        Path config = Paths.get("stubs/server/config.json");
        byte[] served = Files.readAllBytes(config);
        try {
            // The stub server serves this file; with course set to true, MainActivity's prefs pick
            // it up, which the wait below checks.
            Files.write(config, new String(served, UTF_8).replace("\"course\":false", "\"course\":true").getBytes(UTF_8));
            guest();
            MainActivity main = start(MainActivity.class);
            waitFor(() -> main.prefs.getBoolean("course", false));
            TestActivity t = start(TestActivity.class, tap(main, R.id.mainmenu, 1));
            for (int shown = 2; shown <= 15; shown++) {
                TheoryTestTest.answer(t, 1, 0);
                Intent started = shadowOf(t).getNextStartedActivity();
                // Only the 15th question shown opens the ad; questions 2 to 14 start nothing.
                if (shown == 15) assertEquals(MyAdActivity.class.getName(), started.getComponent().getClassName());
                else assertNull("question " + shown, started);
            }
        } finally {
            // The original bytes are written back even if an assertion fails, so later tests see
            // the served config unchanged.
            Files.write(config, served);
        }
    }

    @Test
    public void houseAdOpensCourseAndIgnoresEarlyClose() throws Exception {
        MyAdActivity ad = start(MyAdActivity.class);
        ImageView img = ad.findViewById(R.id.adImage);
        assertTrue(resOf(img) == R.drawable.innerad1 || resOf(img) == R.drawable.innerad2 || resOf(img) == R.drawable.innerad3);
        // Half a second after opening, both close and Back are ignored and the ad stays.
        ad.openTime = System.currentTimeMillis() - 500;
        ad.close(null);
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        img.performClick();
        Intent course = next(ad);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        // The house ad tags the course page with source "interads".
        assertEquals("interads", course.getStringExtra("source"));
        assertTrue(ad.isFinishing());
        MyAdActivity late = start(MyAdActivity.class);
        // At 1.5 seconds, close finishes the ad, so the cut-off lies between 0.5 and 1.5 seconds.
        late.openTime = System.currentTimeMillis() - 1500;
        late.close(null);
        assertTrue(late.isFinishing());
    }
}
