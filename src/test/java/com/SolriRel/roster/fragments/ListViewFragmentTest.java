/*
 * Checks the List tab's expandable month list. It covers day headers and a tap that opens a duty's
 * details, the times shown per duty type, base time moving a late duty to the next day, and
 * deleting past duties with a licence. It also covers the demo warning without a licence, the
 * month PDF mailed and previewed, and the months reloading after the details screen returns.
 * Duties are stored through StoredRoster.store from lines whose first field is a day offset from
 * today. count reads the events table directly, and utc builds the texts expected on screen from
 * RosterPages.today.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.activity.Account;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.ListViewPagerAdapter;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.models.Group;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import standins.Device;
import standins.RosterPages;

/** The List tab, deleting duties from its menu, the roster PDF of the shown month. */
@RunWith(RobolectricTestRunner.class)
public class ListViewFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
    }

    private static ExpandableListView shownMonth(MainActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Returns the list of the month page the pager currently shows.
        return ((ListViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getListView();
    }

    private static void tap(ExpandableListView list, String text) {
        // The row is the grandparent of the matching TextView, so the text must sit exactly two
        // levels below the row.
        View row = (View) StoredRoster.find(list, TextView.class, text).getParent().getParent();
        // performItemClick with the row's flat position runs the list's click listener as a real
        // tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * The where text is pasted into the SQL. Its one ? is bound to the start of today in seconds,
     * so "startUTC >= ?" counts the duties from today on.
     */
    private int count(String where) {
        long today = RosterPages.today().getTime() / 1000;
        try (Cursor rows = new DbUserHelper(app).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM events WHERE " + where, new String[] { String.valueOf(today) })) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    private static String utc(String pattern, int fromToday) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // UTC keeps the expected text the same in any device zone. The offset is multiplied into
        // milliseconds: 1 gives 86,400,000 ms, one day later. The final 1000L makes that last step
        // long.
        return format.format(new Date(RosterPages.today().getTime() + fromToday * 24 * 3600 * 1000L));
    }

    @Test
    public void listTabShowsTheMonthDayByDayAndATapOpensTheDetails() {
        // Called with no arguments, store returns the stored events, and the test uses them to
        // look up the id of SBY.
        JsonArray events = StoredRoster.store();
        MainActivity home = StoredRoster.home(1);
        ExpandableListView list = shownMonth(home);
        String today = utc("EEEE - dd MMMM", 0);
        // Selects the group whose header equals today's header, so today's rows are on screen
        // before the search.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            if (today.equals(((Group) list.getExpandableListAdapter().getGroup(group)).getHeader())) {
                list.setSelectedGroup(group);
            }
        }
        StoredRoster.settle();

        // Day headers are CheckedTextViews, so the search for the header is limited to that class.
        assertNotNull(StoredRoster.find(list, CheckedTextView.class, today));
        // The row is found by the text "Standby", but the id expected in the intent is the one
        // stored for the code SBY.
        tap(list, "Standby");

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the stored event id through KEY_EVENT_ID.
        assertEquals(StoredRoster.id(events, "SBY"), details.getStringExtra(EventInfoActivity.KEY_EVENT_ID));
    }

    @Test
    public void rowsShowTheTimesOfEachDutyType() {
        // Both duties are today with a London base: a simulator from 09:00 to 13:00 and a flight
        // from 15:00 to 17:00.
        StoredRoster.store("Europe/London", "0 SIM SIM - EGLL 09:00 EGLL 13:00 -",
                "0 FLT BA1 BA1 EGLL 15:00 LPFR 17:00 -");
        ExpandableListView list = shownMonth(StoredRoster.home(1));

        // The simulator row is found by "EGLL - EGLL", with spaces; the flight row below by
        // "EGLL-LPFR", without spaces.
        View simulator = (View) StoredRoster.find(list, TextView.class, "EGLL - EGLL").getParent().getParent();
        assertNotNull(StoredRoster.find(simulator, TextView.class, "09:00"));
        assertNotNull(StoredRoster.find(simulator, TextView.class, "13:00"));
        View flight = (View) StoredRoster.find(list, TextView.class, "EGLL-LPFR").getParent().getParent();
        assertNotNull(StoredRoster.find(flight, TextView.class, "15:00"));
        // The expected line is one hour before the flight's 15:00 and half an hour after its
        // 17:00.
        assertNotNull(StoredRoster.find(list, TextView.class, "S/in 14:00   S/out 17:30"));
    }

    @Test
    public void inBaseTimeALateDutyIsListedUnderItsBaseDay() {
        // A Dubai-based office duty from 22:30 to 23:30 tomorrow (offset 1).
        StoredRoster.store("Asia/Dubai", "1 OTHER OFC - OMDB 22:30 OMDB 23:30 -");
        ExpandableListView utcList = shownMonth(StoredRoster.home(1));
        // In the default display the duty sits under tomorrow's header at 22:30.
        assertNotNull(StoredRoster.find(utcList, CheckedTextView.class, utc("EEEE - dd MMMM", 1)));
        assertNotNull(StoredRoster.find(utcList, TextView.class, "22:30"));

        Activity airline = Account.open(Account.settings(), R.id.isn_airline);
        // This click opens a choice dialog for the display hours; item 1 is then picked from its
        // list.
        airline.findViewById(R.id.setting_display_hours_in).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // A new home screen is built so the list reads the new setting. Dubai is UTC+4, so 22:30
        // becomes 02:30 on the following day, and the duty moves under offset 2.
        ExpandableListView baseList = shownMonth(StoredRoster.home(1));
        assertNotNull(StoredRoster.find(baseList, CheckedTextView.class, utc("EEEE - dd MMMM", 2)));
        assertNotNull(StoredRoster.find(baseList, TextView.class, "02:30"));
    }

    @Test
    public void deletingPastDutiesWithALicenceLeavesTodayAndLater() {
        StoredRoster.store();
        StoredRoster.licence();
        // Counted before the deletion, as the number the deletion must leave untouched.
        int fromToday = count("startUTC >= ?");
        MainActivity home = StoredRoster.home(1);

        // The next line accepts the confirmation dialog through its positive button.
        StoredRoster.menu(home, R.id.action_delete_past_events);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoredRoster.settle();

        // Nothing starting before today is left, and every duty from today on is still there.
        assertEquals(0, count("startUTC < ?"));
        assertEquals(fromToday, count("startUTC >= ?"));
    }

    @Test
    public void withoutALicenceTheDeletesShowTheDemoWarningAndKeepEveryDuty() {
        // The size of the returned array is the number of duties stored.
        int stored = StoredRoster.store().size();
        MainActivity home = StoredRoster.home(1);

        for (int item : new int[] { R.id.action_delete_today_events, R.id.action_delete_past_events,
                R.id.action_delete_all_events }) {
            // The reset keeps getLatestDialog from returning the previous pass's dialog if this
            // item shows none.
            ShadowDialog.reset();
            StoredRoster.menu(home, item);
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.canot_delete_in_demomode), message.getText().toString());
        }
        // With today bound, "? IS NOT NULL" is true for every row, so this counts all rows: none
        // of the three deletes removed anything.
        assertEquals(stored, count("? IS NOT NULL"));
    }

    @Test
    public void theMonthShownIsMailedAndPreviewedAsAPdf() {
        // If today is the 17th, 1 - 17 = -16, an offset that lands on the 1st of this month. The
        // offset-40 duty gives a later month too.
        int firstOfMonth = 1 - Integer.parseInt(utc("d", 0));
        StoredRoster.store("Europe/London", firstOfMonth + " OTHER OFC - EGLL 09:00 EGLL 17:00 -",
                "40 OFF OFF - EGLL 00:00 EGLL 23:59 -");
        StoredRoster.apps();
        MainActivity home = StoredRoster.home(1);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The title of the month shown gives the name of the PDF expected below.
        String shown = ((ListViewPagerAdapter) pager.getAdapter()).getPageTitle(pager.getCurrentItem());

        StoredRoster.menu(home, R.id.action_email_pdf);
        // Waits up to 10 s until some activity has been started. peek leaves it queued for
        // getNextStartedActivity.
        Grid.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file is named "roster_" + the page title + ".pdf" and must not be empty.
        assertEquals("roster_" + shown + ".pdf", pdf.getName());
        assertTrue(pdf.length() > 0);

        StoredRoster.menu(home, R.id.action_print_pdf);
        Grid.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The view intent is read from the started intent's EXTRA_INTENT.
        Intent preview = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("application/pdf", preview.getType());
        // The preview opens the same file that was mailed.
        assertEquals(pdf.getPath(), preview.getData().getPath());
    }

    @Test
    public void closingTheDetailsAfterNewDutiesWereStoredReloadsTheMonths() {
        // A single duty 60 days ahead yields exactly one month page.
        StoredRoster.store("Europe/London", "60 OTHER OFC - EGLL 09:00 EGLL 17:00 -");
        MainActivity home = StoredRoster.home(1);
        ListViewPagerAdapter months = (ListViewPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        assertEquals(1, months.getCount());
        tap(shownMonth(home), "Ground duty");
        Intent request = shadowOf(home).getNextStartedActivity();
        // The details activity is started from the request itself, so its result belongs to that
        // request.
        Activity details = Device.start(request);

        // A duty 100 days ahead is stored while the details screen is open, which adds a month.
        StoredRoster.store("Europe/London", "100 OFF OFF - EGLL 00:00 EGLL 23:59 -");
        details.finish();
        // The details' result is delivered back to home as RESULT_OK, as on a real return; the
        // months are reloaded while that result is handled.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        StoredRoster.settle();

        // The same adapter instance now counts two months.
        assertEquals(2, months.getCount());
    }
}
