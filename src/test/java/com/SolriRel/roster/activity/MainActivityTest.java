/*
 * Starts the app the way the launcher does, through the splash screen to the tabbed home screen.
 * It checks the tab count, the tab selected after start and after recreation, and that the
 * first-launch notice appears only once. It also checks that the old roster database moves into
 * the user database. oldDatabase() makes the old database's two tables at version 1 and hands back
 * the open database. Callers insert rows and close it before the home screen starts;
 * EventInfoActivityTest uses it too.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.DbUserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standins.Device;

/** The start, the old database's migration, the tab after start and after recreation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The launch intent must open the splash screen, and following it must arrive at MainActivity.
     */
    private MainActivity startFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Device.start(launcher);
        assertTrue(splash instanceof SplashActivity);
        Activity home = Device.follow(splash, 10000);
        assertTrue(home instanceof MainActivity);
        return (MainActivity) home;
    }

    @Test
    public void launcherLeadsThroughTheSplashToTheTabsWithTheFirstLaunchNoticeOnce() {
        MainActivity home = startFromLauncher();
        ActionBar bar = home.getSupportActionBar();
        // Phones get four tabs, with index 1 selected on the first start.
        assertEquals(4, bar.getTabCount());
        assertEquals(1, bar.getSelectedNavigationIndex());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        // The first start also leaves a CompanyList file in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "CompanyList").exists());

        // Forgets the first notice, so the null check after the second start proves it shows none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsAlsoHaveTheMonthTab() {
        ActionBar bar = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportActionBar();
        // The 600dp smallest-width qualifier adds a fifth tab.
        assertEquals(5, bar.getTabCount());
    }

    @Test
    public void tabChosenInOtherSettingsIsSelectedOnStart() {
        Activity other = Account.open(Account.settings(), R.id.isn_other);
        View row = other.findViewById(R.id.setting_orther_after_download);
        // Opens the after-download choice. List item 1 is Week, which must then be the tab at
        // index 0 on the next start.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Week", ((TextView) row.findViewById(R.id.txt_setting_description)).getText().toString());

        assertEquals(0, startFromLauncher().getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void theSelectedTabIsStillSelectedAfterTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 0 differs from the default index 1, so finding it after recreate shows the
        // selection was kept.
        controller.get().getSupportActionBar().getTabAt(0).select();

        controller.recreate();

        assertEquals(0, controller.get().getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void oldDatabaseMovesIntoTheUserDatabaseAndIsRemoved() {
        File old = app.getDatabasePath("mccRosterDB.sqlite");
        SQLiteDatabase db = oldDatabase(app);
        // an office day, then a day of two flights: the flights make the last duty period
        db.execSQL("INSERT INTO Duty VALUES (1, 0, 3, '201603', '20160301', NULL, '09:00', '17:00', -1, -1, 0, 0, 0, "
                + "'LHR', 'LHR', '', 'Office', 'OFC', 480, 'UTC')");
        // Both flights last 75 minutes: 06:40 to 07:55 and 08:50 to 10:05.
        db.execSQL("INSERT INTO Duty VALUES (2, 0, 1, '201603', '20160302', 'BA432', '06:40', '07:55', 60, 30, 0, 60, 0, "
                + "'LHR', 'AMS', '', '', 'BA432', 75, 'UTC')");
        db.execSQL("INSERT INTO Duty VALUES (3, 0, 1, '201603', '20160302', 'BA433', '08:50', '10:05', 60, 30, 60, 0, 0, "
                + "'AMS', 'LHR', '', '', 'BA433', 75, 'UTC')");
        // The crew row has the first flight's activity and date, so its name must reach that
        // flight's event.
        db.execSQL("INSERT INTO Crew VALUES (1, 'BA432', '20160302', 'CPT', '12', 'J. Smith', '06:40')");
        db.close();

        Robolectric.buildActivity(MainActivity.class).setup();

        // The old file must be gone once its rows are moved.
        assertFalse(old.exists());
        SQLiteDatabase user = new DbUserHelper(app).getReadableDatabase();
        try (Cursor rows = user.rawQuery("SELECT eventCode, departure, destination, crew FROM events "
                + "ORDER BY dutyType DESC, startUTC", null)) {
            // Three old rows come out as four events. Ordered by duty type descending and then by
            // start, the first is DP at LHR both ways, then OR, then the two FDP rows in start
            // order.
            assertEquals(4, rows.getCount());
            rows.moveToFirst();
            assertEquals("DP", rows.getString(0));
            assertEquals("LHR", rows.getString(1));
            assertEquals("LHR", rows.getString(2));
            rows.moveToNext();
            assertEquals("OR", rows.getString(0));
            rows.moveToNext();
            assertEquals("FDP", rows.getString(0));
            // The first FDP by start is the 06:40 flight, so it carries the crew name.
            assertTrue(rows.getString(3).contains("J. Smith"));
            rows.moveToNext();
            assertEquals("FDP", rows.getString(0));
        }
    }

    /** The old roster database, its tables made and still empty; the app moves it over on start. */
    static SQLiteDatabase oldDatabase(Application app) {
        File old = app.getDatabasePath("mccRosterDB.sqlite");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        // From is bracketed because FROM is an SQL keyword.
        db.execSQL("CREATE TABLE Duty (_id INTEGER PRIMARY KEY, EventId INTEGER, DutyType INTEGER, Month TEXT, Date TEXT, "
                + "FlightNumber TEXT, [From] TEXT, Until TEXT, SignIn INTEGER, SignOut INTEGER, StartOffset INTEGER, "
                + "EndOffset INTEGER, BaseOffset INTEGER, DepCode TEXT, ArrCode TEXT, Info TEXT, Description TEXT, "
                + "Activity TEXT, Duration INTEGER, TimeZone TEXT)");
        db.execSQL("CREATE TABLE Crew (_id INTEGER PRIMARY KEY, Activity TEXT, Date TEXT, COB TEXT, Recency TEXT, "
                + "Name TEXT, EventStartHour TEXT)");
        db.setVersion(1);
        // Returned open; the caller must insert its rows and close it before MainActivity starts.
        return db;
    }
}
