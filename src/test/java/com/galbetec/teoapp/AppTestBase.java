package com.galbetec.teoapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Shared steps: the main looper is paused, so Parse, Volley and AsyncTask results arrive by idling it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /** Idles until done holds; a condition that throws (a row not on the server yet) counts as not yet. */
    static void waitFor(Callable<Boolean> done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !holds(done); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static boolean holds(Callable<Boolean> done) {
        try {
            return done.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** The user as the server holds it now. */
    static ParseUser onServer(ParseUser user) throws ParseException {
        return ParseUser.getQuery().get(user.getObjectId());
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++, Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> cls) throws InterruptedException {
        return start(cls, null);
    }

    /** The next activity that the given one starts, waited for. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Waits for the next started activity and checks that it is the given screen. */
    static Intent opens(Activity a, Class<?> c) throws InterruptedException {
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String newPhone() {
        return "05" + (System.nanoTime() % 100000000L);
    }

    /** Signs up and logs in a fresh registered user with the given licence. */
    static ParseUser newUser(String license) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(newPhone());
        user.setPassword("secret1");
        user.put("name", "ישראל");
        user.put("city", "חיפה");
        user.put("license", license);
        user.signUp();
        return user;
    }

    static ParseUser guest() throws Exception {
        bolts.Task<ParseUser> login = ParseAnonymousUtils.logInInBackground();
        login.waitForCompletion();
        return login.getResult();
    }
}
