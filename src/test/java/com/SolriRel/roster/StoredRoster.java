package com.SolriRel.roster;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.EventResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standins.RosterPages;

/**
 * Test help for the roster tabs: duties stored as a download stores them (the cloud's parse of a
 * roster table, EventResponse, EventsDataAccess.insertEvents), the home screen and its tabs, the
 * apps the mail and PDF intents go to.
 */
public final class StoredRoster {
    private static final long DAY = 24 * 3600 * 1000L;

    private StoredRoster() {
    }

    /** The stand-in portals' roster (days -4 to 16 from today), base time London. */
    public static JsonArray store() {
        Date today = RosterPages.today();
        return store(RosterPages.table(new Date(today.getTime() - 5 * DAY), new Date(today.getTime() + 20 * DAY)),
                "Europe/London");
    }

    /**
     * Duties given as rows "day type code flight from start to end crew" (day counted from today,
     * UTC; "-" for no flight or crew), stored with that base time zone.
     */
    public static JsonArray store(String baseZone, String... rows) {
        return store(table(rows), baseZone);
    }

    /** The roster table of those rows, as a portal's page shows it. */
    public static String table(String... rows) {
        StringBuilder html = new StringBuilder("<table class=\"roster-duties\">");
        for (String row : rows) {
            String[] cells = row.split("\\s+", 9);
            html.append("<tr><td>").append(day(Integer.parseInt(cells[0])));
            for (int i = 1; i < cells.length; i++) {
                html.append("</td><td>").append("-".equals(cells[i]) ? "" : cells[i]);
            }
            html.append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static JsonArray store(String table, String baseZone) {
        JsonArray events = RosterPages.parse(table, baseZone, 60, 30);
        ArrayList<EventResponse> list = new ArrayList<EventResponse>();
        for (int i = 0; i < events.size(); i++) {
            list.add(new EventResponse(events.get(i).getAsJsonObject()));
        }
        new EventsDataAccess(RuntimeEnvironment.getApplication()).insertEvents(list);
        return events;
    }

    /** yyyy-MM-dd of the day so many days from today (UTC). */
    public static String day(int fromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(RosterPages.today().getTime() + fromToday * DAY));
    }

    /** The id of the stored event with that code. */
    public static String id(JsonArray events, String code) {
        for (int i = 0; i < events.size(); i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            if (code.equals(event.get("eventCode").getAsString())) {
                return event.get("eventID").getAsString();
            }
        }
        throw new IllegalArgumentException(code);
    }

    /** Sets the licence prefs LicenseUtils reads, valid for 30 more days. */
    public static void licence() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("expired", "0").putBoolean("registeredUser", true)
                .putString("pref_expired_date_cc", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600))
                .commit();
    }

    /** A mail app and a PDF reader on the device. */
    public static void apps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] apps = { { "mail.app", Intent.ACTION_SEND, "message/rfc822" },
                { "pdf.reader", Intent.ACTION_VIEW, "application/pdf" } };
        for (String[] app : apps) {
            ComponentName component = new ComponentName(app[0], app[0] + ".Main");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType(app[2]);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** The home screen, launched before, with that tab selected, its loading done. */
    public static MainActivity home(int tab) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_first_lauch", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.getSupportActionBar().getTabAt(tab).select();
        settle();
        return home;
    }

    /** Picks the item of the shown tab's menu, as the tab makes it. */
    public static void menu(MainActivity home, int item) {
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.container);
        Menu menu = new MenuBuilder(home);
        tab.onCreateOptionsMenu(menu, home.getMenuInflater());
        if (menu.findItem(item) == null) {
            throw new AssertionError("the tab's menu has no item " + item);
        }
        tab.onOptionsItemSelected(menu.findItem(item));
        settle();
    }

    /** The first view of that type under root whose text contains text, or null. */
    public static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().contains(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main thread run, its clock going forward, while background work finishes. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
