package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standins.Device;

/** The overflow grid as a user opens it: the app from the launcher, a tab's overflow item, a grid item. */
public final class Grid {
    private Grid() {
    }

    /** The home screen (the tabs), reached from the launcher through the splash. */
    public static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (MainActivity) Device.follow(splash, 10000);
    }

    /** Taps the selected tab's overflow item, then the grid item; the intent the app sends. */
    public static Intent tap(MainActivity home, int item) {
        shadowOf(home).clickMenuItem(R.id.action_overflow);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(home).getNextStartedActivity();
    }

    /** The screen that the grid item opens. */
    public static Activity open(MainActivity home, int item) {
        Intent intent = tap(home, item);
        assertNotNull(intent);
        return Device.start(intent);
    }

    /** Lets the main thread and the background work run until done holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
