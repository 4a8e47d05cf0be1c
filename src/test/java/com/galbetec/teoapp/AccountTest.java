/*
 * Exercises login, guest entry, signup, the profile screen and logout against the Parse server,
 * using AppTestBase to start screens and idle the paused looper. The helpers fill the forms as a
 * user would and call the click handlers directly with a null view, since none of the handlers
 * reads it. assertRefused checks that a rejected form showed its message, opened nothing and never
 * reached the wait dialog.
 */
package com.galbetec.teoapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.*;

import com.galbetec.teoapp.lib.R;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

public class AccountTest extends AppTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void passwords(Activity a, String pass, String repass) {
        type(a, R.id.pass, pass);
        type(a, R.id.repass, repass);
    }

    /**
     * Idles afterwards so any listener reacting to the new selection runs before the next step.
     */
    static void pick(Activity a, int id, int pos) throws Exception {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        idle();
    }

    static void assertRefused(Activity a, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The wait dialog is created only once a request is sent, so its absence shows the form
        // stopped before any server call.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    static LoginActivity login(String phone, String pass) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.pass, pass);
        login.login(null);
        return login;
    }

    /**
     * Each call overwrites every field, so one SignupActivity can be refilled for the next case.
     * The birth date is 15 May 1990, because months count from 0.
     */
    static SignupActivity fill(SignupActivity s, String phone, String pass, String repass, int city) throws Exception {
        type(s, R.id.name, "דנה כהן");
        type(s, R.id.phone, phone);
        type(s, R.id.email, phone + "@mail.test");
        passwords(s, pass, repass);
        pick(s, R.id.city, city);
        pick(s, R.id.license, 4);
        ((DatePicker) s.findViewById(R.id.birth)).updateDate(1990, 4, 15);
        ((RadioGroup) s.findViewById(R.id.gender)).check(R.id.female);
        ((RadioGroup) s.findViewById(R.id.glasses)).check(R.id.glasses_yes);
        return s;
    }

    static ProfileActivity profile() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.profile(null);
        // For a registered user, MainActivity.profile leads here; for a guest the same call opens
        // SignupActivity instead.
        return start(ProfileActivity.class, next(main));
    }

    @Test
    public void registeredUserLogsInAndGoesHome() throws Exception {
        ParseUser user = newUser("2");
        // newUser leaves the new user logged in, so logging out first makes the form do the login.
        ParseUser.logOut();
        LoginActivity login = login(user.getUsername(), "secret1");
        opens(login, MainActivity.class);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void emptyOrWrongLoginShowsMessageAndStays() throws Exception {
        ParseUser user = newUser("2");
        ParseUser.logOut();
        // The empty password is refused at once with no request. The wrong one fails only when
        // Parse answers, hence the wait for that toast.
        assertRefused(login(user.getUsername(), ""), "נא למלא מספר טלפון וסיסמא");
        LoginActivity login = login(user.getUsername(), "wrong12");
        waitFor(() -> "מספר הטלפון או הסיסמא שגויים".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void guestEntersAnonymouslyAndGoesHome() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.guest(null);
        opens(login, MainActivity.class);
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void guestHomeStoresLicenceAsStringAndGuestCanSignUp() throws Exception {
        String id = guest().getObjectId();
        MainActivity main = start(MainActivity.class);
        // Opening home as a guest saves licence "2" to the guest's server row in the background;
        // waitFor retries until the save has landed.
        waitFor(() -> "2".equals(ParseUser.getQuery().get(id).get("license")));
        String phone = newPhone();
        main.profile(null);
        SignupActivity s = fill(start(SignupActivity.class, next(main)), phone, "secret1", "secret1", 2);
        s.signup(null);
        opens(s, MainActivity.class);
        // The guest's objectId now holds the phone as username, so signup upgraded the guest
        // instead of creating a new account.
        assertEquals(phone, ParseUser.getQuery().get(id).getUsername());
    }

    @Test
    public void signUpStoresTheFormOnTheServer() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.signup(null);
        String phone = newPhone();
        SignupActivity s = fill(start(SignupActivity.class, next(login)), phone, "secret1", "secret1", 3);
        s.signup(null);
        opens(s, MainActivity.class);
        ParseUser u = onServer(ParseUser.getCurrentUser());
        assertEquals(phone, u.getUsername());
        assertEquals("דנה כהן", u.getString("name"));
        assertEquals("חיפה", u.getString("city"));
        // City position 3 is stored as its label text, and licence position 4 as the value "3".
        assertEquals("3", u.get("license"));
        assertEquals(new GregorianCalendar(1990, 4, 15).getTime(), u.getDate("birth"));
        assertEquals("female", u.getString("gender"));
        assertEquals(true, u.get("glasses"));
        assertEquals(phone + "@mail.test", u.getEmail());
        // logIn throws if the password was not stored, so the plain call is itself the check.
        ParseUser.logIn(phone, "secret1");
    }

    @Test
    public void signUpRefusesShortOrUnmatchedPasswordAndNoCity() throws Exception {
        SignupActivity s = start(SignupActivity.class);
        // The same activity is refilled for each case, and each case stops at a different check in
        // SignupActivity's order.
        fill(s, newPhone(), "12345", "12345", 3).signup(null);
        assertRefused(s, "הסיסמא צריכה להיות לפחות 6 תווים");
        fill(s, newPhone(), "secret1", "secret2", 3).signup(null);
        assertRefused(s, "הסיסמאות שרשמת לא תואמות");
        fill(s, newPhone(), "secret1", "secret1", 0).signup(null);
        assertRefused(s, "לא בחרת איזור מגורים");
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void profileSavesPasswordCityLicenceGlassesAndLanguage() throws Exception {
        ParseUser user = newUser("2");
        ProfileActivity p = profile();
        // A user saved with licence "2" shows spinner position 3, with the saved city preselected.
        assertEquals(3, p.licenseSpinner.getSelectedItemPosition());
        assertEquals("חיפה", p.citySpinner.getSelectedItem());
        passwords(p, "newpass1", "newpass1");
        pick(p, R.id.city, 1);
        pick(p, R.id.license, 6);
        pick(p, R.id.language, 3);
        p.glassesGroup.check(R.id.glasses_yes);
        p.save(null);
        waitFor(() -> "הפרטים נשמרו בהצלחה!".equals(ShadowToast.getTextOfLatestToast()));
        ParseUser u = onServer(user);
        assertEquals("ירושלים", u.getString("city"));
        // Licence position 6 is stored as "5", and city position 1 as its label; language position
        // 3 is kept locally as locale "en".
        assertEquals("5", u.get("license"));
        assertEquals(true, u.get("glasses"));
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(p).getString("locale", null));
        ParseUser.logIn(user.getUsername(), "newpass1");
    }

    @Test
    public void profileRefusesShortOrUnmatchedPasswordAndNoCity() throws Exception {
        newUser("2");
        ProfileActivity p = profile();
        passwords(p, "12345", "12345");
        p.save(null);
        assertRefused(p, "הסיסמא צריכה להיות לפחות 6 תווים");
        passwords(p, "123457", "123456");
        p.save(null);
        assertRefused(p, "הסיסמאות שרשמת לא תואמות");
        // Empty password fields pass both password checks, so this save reaches the city check and
        // stops at position 0.
        passwords(p, "", "");
        pick(p, R.id.city, 0);
        p.save(null);
        assertRefused(p, "לא בחרת איזור מגורים");
    }

    @Test
    public void logoutReturnsToLoginWithNoUser() throws Exception {
        newUser("2");
        MainActivity main = start(MainActivity.class);
        // Clicks the logout view itself, so its click wiring is covered as well as the result.
        main.findViewById(R.id.logout).performClick();
        opens(main, LoginActivity.class);
        assertNull(ParseUser.getCurrentUser());
    }
}
