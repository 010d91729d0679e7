package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.tasks.WebRequestTask.Browser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.Device;

/** A user's roster download from the Download tab: settings, the menu, and waiting for its end. */
public final class DownloadFlow {
    public final MainActivity activity;
    public final DownloadFragment fragment;

    private DownloadFlow(MainActivity activity, DownloadFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Settings of the Airline screen: the company, the portal account and the home base. */
    public static void airline(String company, String account, String password) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_company", company)
                .putString("pref_aims_account", account)
                .putString("pref_aims_password", SecurityUtils.encrypt(password))
                .putString("pref_home_base_airfield", "LHR")
                .commit();
    }

    /** The app opened from the launcher, on its Download tab. */
    public static DownloadFlow open() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity activity = (MainActivity) Device.follow(
                Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 10000);
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.title_fragment_download));
        assertNotNull(fragment);
        return new DownloadFlow(activity, fragment);
    }

    /** Taps the menu's item (download all / 7 days / e-mail the log), and OK on the notice that follows a download choice. */
    public DownloadFlow tap(int item) {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        tapPopupItem(activity.getString(item == R.id.action_download_all ? R.string.action_download_all
                : item == R.id.action_download_7day ? R.string.action_download_7day : R.string.action_mail_sync_log));
        if (item != R.id.action_email_synclog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return this;
    }

    /** Taps the item with that title in the popup list that is showing. */
    public static void tapPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The test's browser for the Download tab's WebView (the test needs Browser.Recorder). */
    public Browser browser() {
        return new Browser((android.webkit.WebView) activity.findViewById(R.id.webView));
    }

    public String status() {
        return ((TextView) activity.findViewById(R.id.tv_sync_status)).getText().toString();
    }

    public String log() {
        return ((TextView) activity.findViewById(R.id.tv_sync_log)).getText().toString();
    }

    /** Lets the download run until the portal's first page is asked for in the tab's WebView. */
    public DownloadFlow waitForPortal() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return this;
    }

    /** Lets the download run until its status says it ended, or 30 s pass. */
    public DownloadFlow waitForEnd() {
        return waitForEnd(null);
    }

    /** The same, the test playing the browser of the tab's WebView for a WebView portal. */
    public DownloadFlow waitForEnd(Browser browser) {
        String done = activity.getString(R.string.fragment_download_completed);
        String error = activity.getString(R.string.fragment_download_error);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !done.equals(status()) && !error.equals(status())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            while (browser != null && System.currentTimeMillis() < end && browser.step()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** eventCode of the stored events, by start. */
    public static List<String> storedEvents() {
        List<String> codes = new ArrayList<String>();
        DbUserHelper db = new DbUserHelper(RuntimeEnvironment.getApplication());
        try (Cursor rows = db.getReadableDatabase()
                .rawQuery("SELECT eventCode FROM events ORDER BY startUTC, dutyType DESC", null)) {
            while (rows.moveToNext()) {
                codes.add(rows.getString(0));
            }
        }
        db.close();
        return codes;
    }
}
