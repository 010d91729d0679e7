/*
 * Shows the roster one week per page in a ViewPager and offers menu actions that email or print a
 * month's roster and delete events. prepareData works out the first day of the current UTC week,
 * optionally shifted by the stored base time, and hands it to a WeekViewTask that loads in the
 * background. onOptionsItemSelected refreshes the fields the delete listeners read later (calendar
 * id and status, dialog helper, calendar data access, UTC calendar), so those listeners rely on it
 * having run before their dialog is confirmed. Each delete clears matching device-calendar events
 * when the account status allows, then deletes from the database, then reloads the pager at its
 * current page.
 */
package com.SolriRel.roster.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.WeekViewPagerAdapter;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TimeMcc;
import com.SolriRel.roster.common.utils.ViewUtils;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.EventFilter;
import com.SolriRel.roster.tasks.PrintEmailTask;
import com.SolriRel.roster.tasks.WeekViewTask;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;

public class WeekViewFragment extends BaseFragment {

    /**
     * Its current item is passed back to prepareData after each deletion, so a reload keeps the
     * user on the week they were viewing.
     */
    private ViewPager mPager;
    /**
     * Null until setAdapter is called; prepareData passes whatever is stored here to each new
     * WeekViewTask, so the first load from onCreateView passes null unless setAdapter ran earlier.
     */
    private WeekViewPagerAdapter mAdapter;
    private MainActivity mActivity;
    /**
     * These items are captured in onCreateOptionsMenu and toggled in onOptionsItemSelected; the
     * three delete items are enabled only while the database holds at least one event.
     */
    private MenuItem mDeletePastButton;
    private MenuItem mDeleteTodayButton;
    private MenuItem mDeleteAllButton;
    private MenuItem mEmailRoster;
    private MenuItem mPrintRoster;
    /**
     * Replaced on every email or print selection; a task already running is not cancelled.
     */
    private PrintEmailTask printEmailTask;

    /**
     * Set in onOptionsItemSelected from shared preferences; calendarId falls back to 1 when its
     * preference is missing, and a non-numeric stored value makes Integer.parseInt throw.
     */
    private String calendarName;
    private int calendarId;
    private AlertDialog alertDialog;
    private CalendarDataAccess calendarDataAccess;
    /**
     * Result of Utils.verifyCalendarAccount as the listeners read it: 0 skips the device calendar,
     * 1 shows a warning instead of deleting, 2 deletes the listed calendar events. The database
     * deletion that follows does not depend on this value.
     */
    private int calendarStatus;
    /**
     * Current instant in UTC, reset on each menu selection; deletePastEvent truncates it in place
     * to midnight before using it as a cutoff.
     */
    private Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_week_view);
        mActivity = (MainActivity) getSupportActivity();
        mPager = (ViewPager) view.findViewById(R.id.pager);

        // Display an information message
        AlertToast alertToast = new AlertToast(mActivity, false);
        // The toast is shown before any week data exists; prepareData(0) then starts a background
        // load that opens the pager on page 0.
        alertToast.showToast();

        // Prepare data for the adapter
        prepareData(0);

        return view;
    }

    /** The pager's adapter, once WeekViewTask made it; later loads swap its weeks. */
    public void setAdapter(WeekViewPagerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Prepare the data for the pager adapter
     */
    private void prepareData(int currentPage) {

        // The start date is built in UTC, so the displayed week does not depend on the device time
        // zone.
        Calendar calendar = DateUtils.getDatePart(Calendar.getInstance(TimeZone
                .getTimeZone("UTC")));

        // Obtain the time mode and add hours if needed (base time)
        if (mIsBaseTimeMode) {
            // In base-time mode the start is moved forward by the stored base time in hours. For
            // example, a base time of 3 turns midnight into 03:00 before the weekday is chosen.
            EventsDataAccess dda = new EventsDataAccess(getSupportActivity());
            int baseTime = dda.getBaseTime();
            calendar.add(Calendar.HOUR, (baseTime));
        }

        // Sets the first day of week
        if (Boolean.valueOf(StorageUtils.getStringFromSharedPref(mActivity, "pref_first_weekday_new", "true"))) {
            // This is the initial display date for the view
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // Setting the weekday after the first day of week moves the date within the current
            // week. For example, a Wednesday moves back two days to Monday, while the hour and
            // minute already set are kept.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        // currentPage tells the task which page to show once loading ends: 0 for the first
        // display, the pager's current item after a deletion.
        WeekViewTask viewTask = new WeekViewTask(mActivity, this, mAdapter, mPager, calendar,
                currentPage);
        // From Honeycomb on, plain execute() runs tasks one after another on a shared serial
        // executor. The thread pool lets this load start even while another AsyncTask, such as a
        // print or email task, is still running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            viewTask.execute();
        }
    }

    /**
     * Delete all the events in the database and on the calendar device
     */
    private DialogInterface.OnClickListener deleteAllEvent(final EventsDataAccess dda) {

        // Runs on the UI thread when the user confirms. The toast is created here and only updated
        // from the worker thread through runOnUiThread, because Toast must be handled on the main
        // thread.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final Toast toast = Toast.makeText(mActivity, R.string.events_all_from_os_calendar,
                        Toast.LENGTH_SHORT);

                // The deletion runs on its own thread so the device-calendar and database work
                // does not block the UI thread.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // A Handler can only be created on a thread that has a Looper. prepare()
                        // gives this worker one, and the Looper.loop() call at the end keeps the
                        // thread alive to run the delayed steps posted below.
                        Looper.prepare();
                        final Handler handler = new Handler();
                        // ========= DELETE REGISTERED CREWCONNECT EVENTS IN OS
                        // =========
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    toast.setText(R.string.events_all_from_os_calendar);
                                    toast.show();
                                }
                            });
                            // The status and calendarId were set in onOptionsItemSelected just
                            // before the confirm dialog was shown. Status 1 cannot show its dialog
                            // from this worker, so it posts the dialog to the UI thread.
                            if (calendarStatus == 0) {
                                // Invalid calendar account: nothing to delete
                            } else if (calendarStatus == 1) {
                                // calendar cannot be accessed
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.createDialog(
                                                R.string.title_warning,
                                                R.string.calendar_account_cannot_access).show();
                                    }
                                });
                            } else if (calendarStatus == 2) {
                                // valid calendar account
                                ArrayList<Long> listId = calendarDataAccess
                                        .getEventCalendarContaintCrewConnect(calendarId);

                                // The device-calendar deletion runs synchronously on this worker.
                                // The delayed steps below are posted only after it finishes.
                                CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listId);
                            }

                            // The steps that follow are timed. After 500 ms the database is
                            // cleared on this worker and the pager reload is posted to the UI
                            // thread. After two further 200 ms delays, about 900 ms after the
                            // calendar step, the final toast and adapter refresh appear.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            toast.setText(R.string.events_all_from_database);
                                            toast.show();
                                        }
                                    });

                                    // Delete all events in database
                                    dda.deleteAllEvents();

                                    // Refresh the view
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // prepareData starts an AsyncTask and reads the pager,
                                            // so it is posted to the UI thread rather than called
                                            // from this worker.
                                            prepareData(mPager.getCurrentItem());
                                        }
                                    });

                                    // The two nested 200 ms posts give the reload started above
                                    // time to run before the final notifyDataSetChanged.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            toast.setText(R.string.events_all_deleted);
                                                            toast.show();
                                                            // Refresh the view
                                                            mPager.getAdapter().notifyDataSetChanged();
                                                        }
                                                    });
                                                    // Quitting the looper makes Looper.loop() return, so
                                                    // run() ends and the worker thread finishes; without
                                                    // it the thread would wait for messages forever.
                                                    handler.getLooper().quit();
                                                }
                                            }, 200);
                                        }
                                    }, 200);
                                }
                            }, 500);
                            Looper.loop();
                    }
                });
                t.start();
            }
        };
        return listener;

    }

    /**
     * Delete past events
     */
    private DialogInterface.OnClickListener deletePastEvent(final EventsDataAccess dda) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Unlike delete-all, this listener does all its work on the UI thread when the
                // dialog is confirmed, so the dialog for status 1 can be shown directly.
                ArrayList<Event> eventsHappenPast = dda.getAllEventTheDayBefore(mIsBaseTimeMode);

                // Obtain the time mode and add hours if needed (base time)
                int baseHours = TimeMcc.getActualTime(eventsHappenPast, mIsBaseTimeMode, dda);

                // ========= DELETE REGISTERED CREWCONNECT EVENTS ON CORRECT
                // CALENDAR =========
                calendar.set(Calendar.HOUR_OF_DAY, 0);

                // Together with the hour set above, these steps truncate calendar to midnight UTC
                // of the current day, e.g. 15:42:10.123 becomes 00:00:00.000. That instant is the
                // cutoff passed to getPastEventCalendar.
                calendar.set(Calendar.MINUTE, 0);

                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.MILLISECOND, 0);

                if (calendarStatus == 0) {
                    // Invalid calendar account: nothing to delete
                } else if (calendarStatus == 1) {
                    // calendar cannot be accessed
                    alertDialog.createDialog(R.string.title_warning,
                            R.string.calendar_account_cannot_access).show();
                } else if (calendarStatus == 2) {
                    // valid calendar account
                    ArrayList<Long> listPastId = calendarDataAccess.getPastEventCalendar(
                            calendarId, calendar.getTimeInMillis());
                    CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listPastId);
                }
                // Delete past entries from the database
                dda.deletePastEvents(mIsBaseTimeMode, baseHours);

                // Refresh the view
                prepareData(mPager.getCurrentItem());

                // The database rows have already been deleted and a reload started, so the toast
                // and the adapter refresh reflect the removal.
                Toast.makeText(mActivity, R.string.events_past_deleted,
                        Toast.LENGTH_SHORT).show();
                // Refresh the view
                mPager.getAdapter().notifyDataSetChanged();
            }
        };
        return listener;
    }

    /***
     * Delete today events
     */
    private DialogInterface.OnClickListener deleteTodayEvent(final EventsDataAccess dda) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get today's events
                ArrayList<Event> todayEvents = dda.getAllEventToday(mIsBaseTimeMode);
                // Get the start and the end time
                EventFilter range = TimeMcc.assignedValueStartEndTime(todayEvents, mIsBaseTimeMode);
                // A null range means no start and end could be derived from today's events. The
                // listener then does nothing at all, with no calendar deletion, no database change
                // and no message.
                if (range != null) {
                    int rangeBaseStart = range.getStartTime();
                    int rangeBaseEnd = range.getEndTime();

                    if (calendarStatus == 0) {
                        // Invalid calendar account: nothing to delete
                    } else if (calendarStatus == 1) {
                        // calendar cannot be accessed
                        alertDialog.createDialog(R.string.title_warning,
                                R.string.calendar_account_cannot_access).show();
                    } else if (calendarStatus == 2) {
                        // valid calendar account
                        ArrayList<Long> listTodayId = calendarDataAccess
                                .getTodayEventCalendar(calendarId);
                        // Device-calendar events for today are picked by calendarId alone. The
                        // database deletion below uses the start and end values taken from today's
                        // events.
                        CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listTodayId);
                    }
                    // Delete the entries
                    dda.deleteTodayEvents(mIsBaseTimeMode, rangeBaseStart, rangeBaseEnd);

                    // Refresh the view
                    prepareData(mPager.getCurrentItem());

                    // Display a message
                    Toast.makeText(mActivity, R.string.events_today_deleted,
                            Toast.LENGTH_SHORT).show();
                    // Refresh the view
                    mPager.getAdapter().notifyDataSetChanged();
                }
            }
        };
        return listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only builds flagged portrait_only lock the activity back to portrait when this fragment
        // is destroyed; other builds leave the orientation unchanged.
        if (getActivity().getResources().getBoolean(R.bool.portrait_only)) {
            // Lock the screen back to portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated through getMenuInflater() rather than the inflater passed in, and
        // the items found below are kept in fields for onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.list, menu);

        MenuItem locationEvent = menu.findItem(R.id.action_location);
        mEmailRoster = menu.findItem(R.id.action_email_pdf);
        mPrintRoster = menu.findItem(R.id.action_print_pdf);
        mDeletePastButton = menu.findItem(R.id.action_delete_past_events);
        mDeleteTodayButton = menu.findItem(R.id.action_delete_today_events);
        mDeleteAllButton = menu.findItem(R.id.action_delete_all_events);

        // The location item stays visible only when the portrait_only resource is true.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            /* Location action is only shown on portrait-only devices */
            locationEvent.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Get the time display mode
        getModeShow();
        // Get event database handler
        final EventsDataAccess dda = new EventsDataAccess(mActivity);

        // The enabled state is recomputed on every selection, after the tapped item was already
        // chosen. It therefore governs how the delete items look the next time the menu or popup
        // is shown.
        if (dda.getEvents().size() == 0) {
            /* Set enable/disable these menu options */
            ViewUtils.setEnableMenuItem(mDeleteAllButton, false);
            ViewUtils.setEnableMenuItem(mDeletePastButton, false);
            ViewUtils.setEnableMenuItem(mDeleteTodayButton, false);
        } else {
            ViewUtils.setEnableMenuItem(mDeleteAllButton, true);
            ViewUtils.setEnableMenuItem(mDeletePastButton, true);
            ViewUtils.setEnableMenuItem(mDeleteTodayButton, true);
        }
        ViewUtils.setEnableMenuItem(mEmailRoster, true);
        ViewUtils.setEnableMenuItem(mPrintRoster, true);

        // Initializes
        int month = Integer.parseInt(mActivity.getSelectedMonth().substring(4));
        // The selected month string is read as four year digits followed by the month, e.g. a
        // value ending in "07" gives month 7. Non-digit text makes parseInt throw.
        int year = Integer.parseInt(mActivity.getSelectedMonth().substring(0, 4));
        EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
        calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
        calendarId = Integer.parseInt(StorageUtils.getStringFromSharedPref(mActivity,
                "pref_default_calendar", "1"));
        // These fields are rebuilt on every selection, before the switch, so a listener created
        // below always sees the calendar id, account status and UTC time current when its dialog
        // was opened.
        alertDialog = new AlertDialog(mActivity);
        // Instance of calendar data access
        calendarDataAccess = new CalendarDataAccess(getSupportActivity());
        // Obtain the account of calendar
        calendarStatus = Utils.verifyCalendarAccount(mActivity, calendarName, calendarId);
        // Obtain the current date at UTC
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Any id not handled here falls through to the superclass; every handled case returns
        // true.
        switch (item.getItemId()) {
            // ====================== OVERFLOW MENU =====================
            case R.id.action_overflow:
                showPopupOverflow(R.id.action_overflow);
                return true;

            case R.id.action_email_pdf:
                // Email and print differ only in the mode constant handed to PrintEmailTask: send
                // after creating, or preview after creating. Both use the parsed month and year.
                printEmailTask = new PrintEmailTask(mActivity, "fridge", Constants.PRINT_CREATE_SEND, month, year);
                printEmailTask.execute();
                return true;

            case R.id.action_print_pdf:
                printEmailTask = new PrintEmailTask(mActivity, "fridge", Constants.PRINT_CREATE_PREVIEW, month, year);
                printEmailTask.execute();
                return true;

            case R.id.action_delete_today_events:
                // Check for license version
                if (!LicenseUtils.checkLicense(mActivity)) {
                    // Without a valid license each delete action shows this warning and returns
                    // before any confirmation dialog, so nothing is deleted.
                    alertDialog.createDialog(R.string.title_warning,
                            R.string.canot_delete_in_demomode).show();
                    return true;
                }

                // Display confirmation dialog
                alertDialog.createConfirmDialog(R.string.message,
                        R.string.delete_event_today, deleteTodayEvent(eventsDataAccess))
                        .show();

                return true;

            case R.id.action_delete_past_events:
                // Check for license version
                if (!LicenseUtils.checkLicense(mActivity)) {
                    alertDialog.createDialog(R.string.title_warning,
                            R.string.canot_delete_in_demomode).show();
                    return true;
                }

                // The listener is only built here. Deletion starts when the user confirms the
                // dialog, using the fields set above.
                alertDialog.createConfirmDialog(R.string.message,
                        R.string.delete_event_prior_today, deletePastEvent(eventsDataAccess))
                        .show();
                return true;

            case R.id.action_delete_all_events:
                // Check for license version
                if (!LicenseUtils.checkLicense(mActivity)) {
                    alertDialog.createDialog(R.string.title_warning,
                            R.string.canot_delete_in_demomode).show();
                    return true;
                }
                // Display confirmation dialog
                alertDialog.createConfirmDialog(R.string.message, R.string.delete_all_event,
                        deleteAllEvent(eventsDataAccess)).show();
                return true;

            case R.id.action_location:
                // The location item only shows a fixed message and performs no action.
                Toast.makeText(getActivity(), "Reserved for future updates",
                        Toast.LENGTH_SHORT).show();
                return true;

        }

        // Menu ids not handled above go to the superclass, which decides whether the selection is
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results from launched activities are ignored, and the superclass implementation is not
     * called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
