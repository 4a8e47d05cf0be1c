/*
 * Tests the splash start-up path: on a first run it builds the bundled question database and opens
 * login, and with a signed-in user it goes straight to the home screen.
 */
package com.galbetec.teoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbetec.teoapp.utils.DatabaseHelper;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartCreatesTheDatabaseAndOpensLogin() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        opens(splash, LoginActivity.class);
        SQLiteDatabase db = new DatabaseHelper(splash).getReadableDatabase();
        // Each language table must hold at least 32 questions and tamrurs at least 10 rows; names
        // are quoted with backticks in the count query.
        for (String table : new String[] {"questions_iw", "questions_ar", "questions_ru", "questions_en", "questions_fr", "questions_es", "tamrurs"}) {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM `" + table + "`", null);
            c.moveToFirst();
            assertTrue(table, c.getInt(0) >= (table.equals("tamrurs") ? 10 : 32));
        }
    }

    @Test
    public void signedInUserGoesHome() throws Exception {
        newUser("2");
        SplashActivity splash = start(SplashActivity.class);
        opens(splash, MainActivity.class);
    }
}
