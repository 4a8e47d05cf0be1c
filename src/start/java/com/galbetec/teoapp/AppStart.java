/*
 * Drives the launch path under Robolectric with a paused main looper. It idles the looper until
 * SplashActivity queues its next start, then builds that screen from the very same intent so
 * extras carry over. It idles twenty more times so posted work lands before the screen is read.
 * The text output is a depth-first walk of the decor view. The picture is a forced 480 by 800
 * measure and layout drawn into a bitmap.
 */
package com.galbetec.teoapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host under Robolectric: launches the launcher SplashActivity, lets it finish, opens the
 * screen it starts, prints that screen's class and visible texts and writes its picture to
 * target/screens/. Run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls every 50 ms for up to 60 seconds, stopping as soon as a started intent appears.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        // About one second of idling, 20 × 50 ms, lets delayed posts and background results reach
        // the screen.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("Screen: " + cls.getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Measuring and laying out at exactly 480 × 800 makes the view tree match the bitmap
        // created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + cls.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too. An empty one prints its hint instead, and
            // one with neither is left out.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : text.getHint());
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
