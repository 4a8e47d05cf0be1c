/*
 * Robolectric tests that drive MainActivity the way a user would. Each test sets up a guest or
 * registered account through the shared base class, then taps grid items, buttons and dialogs. It
 * checks which activity intent comes next, what prefs and account fields were written, and what
 * reached the stub server. The helpers start, opens, next, waitFor, idle and onServer come from
 * AppTestBase, and opens returns the Intent it matched so tests can read its extras.
 */
package com.galbetec.teoapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.AppTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.*;
import java.util.Date;

public class MainActivityTest extends AppTestBase {

    /**
     * Base of the promo link the tests expect; the query parameters follow the '?'.
     */
    static final String PROMO = "http://driving-app.example/promo?";

    /**
     * Starts MainActivity and polls until the promo button shows its configured label, since that
     * label is filled in asynchronously; tests that read promo prefs or click the button use this
     * instead of a bare start.
     */
    static MainActivity home() throws Exception {
        MainActivity m = start(MainActivity.class);
        TextView b = m.findViewById(R.id.promobtn);
        waitFor(() -> b.getText().toString().equals("קורס תיאוריה אונליין"));
        return m;
    }

    @Test
    public void guestGetsRegisterDialogForStudyHistoryAndReady() throws Exception {
        guest();
        MainActivity m = start(MainActivity.class);
        // A guest account carries licence "2" and has no logout button.
        assertEquals("2", m.currentUser.getString("license"));
        assertEquals(View.GONE, m.findViewById(R.id.logout).getVisibility());
        GridView g1 = m.findViewById(R.id.mainmenu), g2 = m.findViewById(R.id.mainmenu2);
        // Five taps on gated entries: tap 0 is first-grid item 3 (the study row), tap 1 is
        // second-grid item 0 (test history), and taps 2 to 4 call ready directly; each must raise
        // the register dialog and start nothing.
        for (int tap = 0; tap < 5; tap++) {
            if (tap == 0) g1.performItemClick(g1.getChildAt(3), 3, 3);
            else if (tap == 1) g2.performItemClick(g2.getChildAt(0), 0, 0);
            else m.ready(null);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertNull(shadowOf(m).getNextStartedActivity());
            // The first three dialogs are closed with OK; the fourth leads to sign-up, and the
            // fifth leads to login, which must also sign the guest out and finish the activity.
            if (tap < 3) {
                d.findViewById(R.id.dialogButtonOK).performClick();
                assertFalse(d.isShowing());
            } else if (tap == 3) {
                d.findViewById(R.id.register_btn).performClick();
                opens(m, SignupActivity.class);
            } else {
                d.findViewById(R.id.login_btn).performClick();
                opens(m, LoginActivity.class);
                assertTrue(m.isFinishing());
                assertNull(ParseUser.getCurrentUser());
            }
        }
        // Ungated paths still work after that: practice questions open, and the profile box sends
        // a guest to sign-up rather than the profile.
        g1.performItemClick(g1.getChildAt(0), 0, 0);
        opens(m, QuestionsActivity.class);
        m.findViewById(R.id.profile_box).performClick();
        opens(m, SignupActivity.class);
        // A guest gets no advertising id stored on the account.
        assertNull(m.currentUser.get("deviceId"));
    }

    @Test
    public void registeredUserOpensEveryMenuRowReadyProfileAndLogsOut() throws Exception {
        newUser("2");
        MainActivity m = start(MainActivity.class);
        GridView g1 = m.findViewById(R.id.mainmenu), g2 = m.findViewById(R.id.mainmenu2);
        // Item 3 of the first grid carries the label of the row the guest test taps first.
        assertEquals("חומרי לימוד", ((TextView) g1.getChildAt(3).findViewById(R.id.text)).getText().toString());
        Class<?>[] rows = {QuestionsActivity.class, TestActivity.class, TamrursActivity.class, StudyActivity.class, TestHistoryActivity.class};
        // Rows 0 to 3 come from the first grid, and row 4 wraps to position 0 of the second grid
        // (4 % 4 == 0), which opens the test history.
        for (int i = 0; i < rows.length; i++) {
            GridView g = i < 4 ? g1 : g2;
            g.performItemClick(g.getChildAt(i % 4), i % 4, i % 4);
            opens(m, rows[i]);
        }
        // Second-grid item 1 is an external view intent for the siteurl string resource.
        g2.performItemClick(g2.getChildAt(1), 1, 1);
        Intent site = next(m);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(m.getString(R.string.siteurl), site.getDataString());
        m.ready(null);
        opens(m, ReadyActivity.class);
        m.findViewById(R.id.profile_box).performClick();
        opens(m, ProfileActivity.class);
        m.findViewById(R.id.logout).performClick();
        opens(m, LoginActivity.class);
        assertTrue(m.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // After logout, a fresh MainActivity redirects straight to login.
        opens(start(MainActivity.class), LoginActivity.class);
    }

    @Test
    public void languageChoiceIsStored() throws Exception {
        guest();
        MainActivity m = start(MainActivity.class);
        // The language picker shows on first start, and item 3 is English; choosing it must store
        // locale "en".
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("English", shadowOf(d).getItems()[3].toString());
        shadowOf(d).clickOnItem(3);
        assertFalse(d.isShowing());
        assertEquals("en", m.getLocale());
        start(MainActivity.class);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second start must not raise a new list dialog: either the latest dialog is still the
        // first one or the newest one has no item list.
        assertTrue(again == d || again.getListView() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void configSetsPromoLabelAndStyle() throws Exception {
        guest();
        MainActivity m = home();
        Button b = m.findViewById(R.id.promobtn);
        // Native graphics mode lets the shadow report which resource the background was inflated
        // from.
        assertEquals(R.drawable.btn_green, shadowOf(b.getBackground()).getCreatedFromResId());
        // The key is spelled as the app reads it, and "external" is the target this guest must
        // hold once the promo config is in.
        assertEquals("external", m.prefs.getString("promotraget", null));
        start(TestActivity.class);
        // Starting another activity must leave the promo background fully opaque (alpha 255).
        assertEquals(255, b.getBackground().getAlpha());
    }

    @Test
    public void promoUrlFillsUserFieldsOrNullForGuest() throws Exception {
        ParseUser u = newUser("2");
        String email = "u" + u.getUsername() + "@example.com";
        u.setEmail(email);
        // The birth date is one billion seconds expressed in milliseconds; the URL must carry it
        // divided by 1000, i.e. 1000000000.
        u.put("birth", new Date(1000000000000L));
        u.put("gender", "זכר");
        u.put("glasses", true);
        u.save();
        MainActivity m = home();
        m.findViewById(R.id.promobtn).performClick();
        Intent i = next(m);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Name and city are not set here, so they are the values of the account newUser created;
        // text values are Uri-encoded, while glasses is the plain boolean.
        assertEquals(PROMO + "name=" + Uri.encode("ישראל") + "&phone=" + u.getUsername() + "&email=" + Uri.encode(email)
                + "&city=" + Uri.encode("חיפה") + "&birth=1000000000&gender=" + Uri.encode("זכר") + "&glasses=true", i.getDataString());
        guest();
        m = home();
        // Switching the target to "app" opens the promo inside WebViewActivity instead of sending
        // a browser view intent.
        m.prefs.edit().putString("promotraget", "app").commit();
        m.findViewById(R.id.promobtn).performClick();
        i = opens(m, WebViewActivity.class);
        // For a guest every field is missing, so each parameter is the literal text "null".
        String url = PROMO + "name=null&phone=null&email=null&city=null&birth=null&gender=null&glasses=null";
        assertEquals(url, i.getStringExtra("url"));
        // The WebView must load exactly the url extra it received.
        WebViewActivity w = start(WebViewActivity.class, i);
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void courseOnOpensCourseActivityFromHomeButton() throws Exception {
        guest();
        MainActivity m = home();
        // With course mode on, the promo button goes to CourseActivity instead of the promo link.
        m.prefs.edit().putBoolean("course", true).commit();
        m.findViewById(R.id.promobtn).performClick();
        Intent i = opens(m, CourseActivity.class);
        assertEquals("homebtn", i.getStringExtra("source"));
        CourseActivity c = start(CourseActivity.class, i);
        // CourseActivity loads course_url with the source extra appended, here ending in
        // "homebtn".
        assertEquals(c.getString(R.string.course_url) + "homebtn", shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void deviceIdReachesServerOnce() throws Exception {
        ParseUser u = newUser("2");
        Application app = RuntimeEnvironment.getApplication();
        start(MainActivity.class);
        // The id is written asynchronously, so the test polls the server copy of the user.
        waitFor(() -> onServer(u).getString("deviceId") != null);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(id, onServer(u).getString("deviceId"));
        // Clearing the cached id prefs and starting again must leave deviceId unchanged on the
        // current user.
        app.getSharedPreferences("advertising_id", 0).edit().clear().commit();
        start(MainActivity.class);
        idle();
        assertEquals(id, ParseUser.getCurrentUser().getString("deviceId"));
    }

    @Test
    public void appStartOpensStoreForMissingRedirectPackageOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stub server file the app reads at start; the test treats "false" as no redirect and a
        // package name as the app to look for.
        Path f = Paths.get("stubs/server/redirect.txt");
        try {
            Files.write(f, "com.example.notinstalled\n".getBytes());
            // Parse is torn down so that the re-run onCreate can initialize it again.
            ParseTestReset.reset();
            app.onCreate();
            Intent[] got = new Intent[1];
            waitFor(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
            // Restores "false" at once so later starts in this test do not redirect again.
            Files.write(f, "false\n".getBytes());
            assertEquals(Intent.ACTION_VIEW, got[0].getAction());
            assertEquals("market://details?id=com.example.notinstalled", got[0].getDataString());
            // The store intent is started from the Application context, which Android allows only
            // with FLAG_ACTIVITY_NEW_TASK.
            assertTrue((got[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            idle();
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // Neither "false" nor the app's own installed package may open the store; AppTracker
            // runs to completion through get() before the check.
            for (String s : new String[] {"false", app.getPackageName()}) {
                Files.write(f, (s + "\n").getBytes());
                new AppTracker(app).execute().get();
                idle();
                assertNull(s, shadowOf(app).getNextStartedActivity());
            }
        } finally {
            // Always leaves the stub file at "false" so other tests are not redirected.
            Files.write(f, "false\n".getBytes());
        }
    }
}
