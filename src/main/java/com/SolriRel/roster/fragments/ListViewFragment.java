/*
 * Shows roster events as a pager with one page per month and an underline indicator, and offers
 * print, email and delete actions from the options menu. prepareData runs a ListviewTask whose
 * onFinish builds or refreshes the pager adapter from the returned month list. It then places the
 * pager on the selected month kept in MainActivity and, where a stored position exists, on the
 * event nearest today. The selected month is shared state: onCreateView seeds it, page changes and
 * event lookups update it, and the print and email actions read it. Each menu selection also
 * refreshes the calendar fields that the delete confirmation listeners read, so those listeners
 * rely on onOptionsItemSelected having run first.
 */
package com.SolriRel.roster.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.ListViewPagerAdapter;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TimeMcc;
import com.SolriRel.roster.common.utils.ViewUtils;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.EventFilter;
import com.SolriRel.roster.models.Position;
import com.SolriRel.roster.tasks.ListviewTask;
import com.SolriRel.roster.tasks.PrintEmailTask;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;

/**
 * Page changes arrive through the indicator's listener, and only onPageSelected does any work.
 */
public class ListViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Host activity, which holds the selected month string that this fragment reads and writes.
     */
    private MainActivity mActivity;
    private ViewPager mPager;
    private TextView mTvEmpty;
    private UnderlinePageIndicator mIndicator;
    /**
     * Null until the first non-empty task result; after that the same adapter is reused and
     * refreshed through swapMonth.
     */
    private ListViewPagerAdapter mAdapter;
    private EventsDataAccess eventsDataAccess;
    private PrintEmailTask printEmailTask;
    private MenuItem mPrintRoster, mEmailRoster, mDeleteTodayButton, mDeletePastButton, mDeleteAllButton;
    /**
     * calendarName through calendar are reset on every options-item selection and read later, when
     * the user confirms a delete dialog.
     */
    private String calendarName;
    private AlertDialog alertDialog;
    private CalendarDataAccess calendarDataAccess;
    /**
     * calendarStatus drives every delete listener: 1 shows an access warning, 2 also deletes
     * matching events from the device calendar, and 0 or any other value skips the device
     * calendar.
     */
    private int calendarStatus, calendarId;
    private Calendar calendar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (MainActivity) getSupportActivity();

        // This local shadows the calendar field, which is used only by the delete actions.
        Calendar calendar = Calendar.getInstance();
        // Seeded before prepareData so that onFinish searches the result for the current month.
        mActivity.setSelectedMonth(DateFormat.MONTH_FORMAT.format(calendar.getTime()));

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mIndicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);

        // The indicator is attached to the pager only inside onFinish, so page events start after
        // the first non-empty result.
        mIndicator.setOnPageChangeListener(this);

        // mAdapter is still null on this first call, so the task receives a null adapter.
        prepareData();

        mIndicator.setFades(false);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ListViewContentFragment.EVENT_INFO_REQUEST
                && resultCode == Activity.RESULT_OK) {

            String selectedEventId = data.getStringExtra(EventInfoActivity.KEY_EVENT_ID);
            if (!TextUtils.isEmpty(selectedEventId)) {
                boolean isNeedToUpdate = data
                        .getBooleanExtra(EventInfoActivity.KEY_NEED_TO_UPDATE, false);
                if (isNeedToUpdate) {
                    // Reloads the month list only when the event screen reports a change; the
                    // position lookup below runs either way.
                    prepareData();
                }

                eventsDataAccess = new EventsDataAccess(mActivity);
                Position pos = eventsDataAccess.getPositionById(selectedEventId);
                eventsDataAccess.close();

                // When the event has no stored position, the pager and selected month stay as they
                // are.
                if (pos != null) {
                    mPager.setCurrentItem(pos.getPageNo());
                    mActivity.setSelectedMonth(mAdapter.getPageTitle(pos.getPageNo()));

                    ListViewContentFragment fragment = mAdapter.getRegisteredFragment(pos
                            .getPageNo());
                    if (fragment != null) {
                        // Group numbers of 1 or more become zero-based (3 gives 2), while 0 or
                        // lower is passed unchanged, so 0 selects group 0.
                        int i = pos.getGroupNo() - 1 < 0 ? pos.getGroupNo() : pos.getGroupNo() - 1;
                        fragment.getListView().setSelectedChild(i, 0, true);
                    }
                }

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getMenuInflater().inflate(R.menu.list, menu);

        MenuItem item = menu.findItem(R.id.action_location);

        mDeletePastButton = menu.findItem(R.id.action_delete_past_events);
        mDeleteTodayButton = menu.findItem(R.id.action_delete_today_events);
        mDeleteAllButton = menu.findItem(R.id.action_delete_all_events);
        mEmailRoster = menu.findItem(R.id.action_email_pdf);
        mPrintRoster = menu.findItem(R.id.action_print_pdf);

        // The location item is hidden unless the portrait-only resource flag is true.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            item.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        getModeShow();

        boolean handled = false;
        // Enable states are recomputed on every selection from the total event count, so they
        // reflect the state before this action runs.
        EventsDataAccess dda = new EventsDataAccess(mActivity);

        if (dda.getEvents().size() == 0) {
            // if there are no events then disable all delete buttons
            ViewUtils.setEnableMenuItem(mDeleteAllButton, false);
            ViewUtils.setEnableMenuItem(mDeletePastButton, false);
            ViewUtils.setEnableMenuItem(mDeleteTodayButton, false);
        } else {
            ViewUtils.setEnableMenuItem(mDeleteAllButton, true);
            ViewUtils.setEnableMenuItem(mDeletePastButton, true);
            ViewUtils.setEnableMenuItem(mDeleteTodayButton, true);
        }
        dda.close();

        // Print and email stay enabled even when there are no events.
        ViewUtils.setEnableMenuItem(mEmailRoster, true);
        ViewUtils.setEnableMenuItem(mPrintRoster, true);

        // The selected month is read as four year characters followed by the month, so a value of
        // four year digits followed by "07" gives month 7. Integer.parseInt throws
        // NumberFormatException on anything else.
        int selectedMonth = Integer.parseInt(mActivity.getSelectedMonth().substring(4));
        int selectedYear = Integer.parseInt(mActivity.getSelectedMonth().substring(0, 4));

        EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
        calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
        // The stored calendar id defaults to "1", and a non-numeric stored value makes parseInt
        // throw NumberFormatException.
        calendarId = Integer.parseInt(StorageUtils.getStringFromSharedPref(mActivity, "pref_default_calendar", "1"));
        alertDialog = new AlertDialog(mActivity);
        calendarDataAccess = new CalendarDataAccess(getSupportActivity());
        // The status is computed now, when a menu item is chosen, and is not rechecked when the
        // confirm dialog is accepted.
        calendarStatus = Utils.verifyCalendarAccount(mActivity, calendarName, calendarId);
        // A UTC instance taken at selection time; deletePastEvent truncates it to midnight to form
        // the device-calendar cutoff.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        switch (item.getItemId()) {
            case R.id.action_overflow:
                showPopupOverflow(R.id.action_overflow);
                handled = true;
                break;
            case R.id.action_email_pdf:
                printEmailTask = new PrintEmailTask(mActivity, "list", Constants.PRINT_CREATE_SEND,
                        selectedMonth, selectedYear);
                printEmailTask.execute();
                handled = true;
                break;
            case R.id.action_print_pdf:
                printEmailTask = new PrintEmailTask(mActivity, "list", Constants.PRINT_CREATE_PREVIEW,
                        selectedMonth, selectedYear);
                printEmailTask.execute();
                handled = true;
                break;
            case R.id.action_delete_today_events:
                // Without a valid license only a warning is shown and true is returned early, so
                // no confirm dialog is built.
                if (!LicenseUtils.checkLicense(mActivity)) {
                    alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
                    return true;
                }
                // The listener is created now and captures this EventsDataAccess instance, but it
                // only runs when the user confirms.
                alertDialog.createConfirmDialog(R.string.message, R.string.delete_event_today, deleteTodayEvent(eventsDataAccess)).show();
                handled = true;
                break;
            case R.id.action_delete_past_events:
                if (!LicenseUtils.checkLicense(mActivity)) {
                    alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
                    return true;
                }
                alertDialog.createConfirmDialog(R.string.message, R.string.delete_event_prior_today, deletePastEvent(eventsDataAccess)).show();
                handled = true;
                break;
            case R.id.action_delete_all_events:
                if (!LicenseUtils.checkLicense(mActivity)) {
                    alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
                    return true;
                }
                alertDialog.createConfirmDialog(R.string.message, R.string.delete_all_event, deleteAllEvent(eventsDataAccess)).show();
                handled = true;
                break;
            // handled stays false here, so the item is still passed on to the superclass.
            case R.id.action_location:
                Toast.makeText(getActivity(), "Reserved for future updates", Toast.LENGTH_SHORT).show();
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // The page title is the month key in MONTH_FORMAT, the same form stored as the selected
        // month.
        String selectedMonth = mAdapter.getPageTitle(position).toString();
        mActivity.setSelectedMonth(selectedMonth);
        // If the title cannot be parsed, the error is logged and the action bar title is left
        // unchanged.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar()
                        .setTitle(
                                DateFormat.LIST_VIEW_TITLE_FORMAT.format(DateFormat.MONTH_FORMAT
                                        .parse(selectedMonth)));
            }

        } catch (Exception ex) {
            Log.e(getClass().getName(), "onPageSelected() exception", ex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On devices flagged portrait-only, the activity is locked back to portrait when this
        // fragment is destroyed.
        if (getActivity().getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private void prepareData() {

        // mAdapter is passed as it stands at call time, which is null on the first load.
        ListviewTask listviewTask = new ListviewTask(mActivity, mAdapter, this, mIsBaseTimeMode) {

            @Override
            public void onFinish(final ArrayList result) {

                // An empty or null month list hides the pager, shows the empty text and sets the
                // generic list title.
                if (result == null || result.size() == 0) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                    mPager.setVisibility(View.GONE);
                    try {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(R.string.title_fragment_list_view);
                        }

                    } catch (Exception ex) {
                        Log.e(getClass().getName(), "prepareData() exception", ex);
                    }

                } else {
                    // The adapter is created once; later loads swap in the new month list so the
                    // registered child fragments are reused.
                    if (mAdapter == null) {
                        mAdapter = new ListViewPagerAdapter(mActivity, getChildFragmentManager(),
                                result);
                    } else {
                        mAdapter.swapMonth(result);
                    }

                    // The adapter is set on the pager only once; later refreshes change the data
                    // through swapMonth.
                    if (mPager.getAdapter() == null) {
                        mPager.setAdapter(mAdapter);
                    }

                    mTvEmpty.setVisibility(View.GONE);
                    mPager.setVisibility(View.VISIBLE);

                    boolean isHaveThatMonthInDb = false;
                    // Guards the later equals call when the selected month was never set, for
                    // example when a reload comes before any page change.
                    if (TextUtils.isEmpty(mActivity.getSelectedMonth())) {
                        Calendar calendar = Calendar.getInstance();
                        mActivity.setSelectedMonth(DateFormat.MONTH_FORMAT.format(calendar
                                .getTime()));
                    }

                    final String selectedMonth = mActivity.getSelectedMonth();
                    // This is a linear search for the selected month key; it stops at the first
                    // match.
                    for (int i = 0; i < result.size(); i++) {
                        if (selectedMonth.equals(result.get(i))) {
                            // set current item to current month
                            mPager.setCurrentItem(i, true);

                            // set current item to near today's event
                            eventsDataAccess = new EventsDataAccess(mActivity);
                            // After jumping to the month, the list tries to move on to the first
                            // event nearest today, which may sit on a different page.
                            ArrayList<Event> eventLst = eventsDataAccess.getAllEventNearToday(mIsBaseTimeMode);
                            // With no events near today, the pager stays on the selected month.
                            if (eventLst.size() > 0) {
                                Position pos = eventsDataAccess.getPositionById(eventLst.get(0).getId());
                                // Without a stored position the pager stays on the selected month.
                                if (pos != null) {
                                    mPager.setCurrentItem(pos.getPageNo());
                                    mActivity.setSelectedMonth(mAdapter.getPageTitle(pos.getPageNo()));

                                    ListViewContentFragment fragment = mAdapter.getRegisteredFragment(pos.getPageNo());
                                    if (fragment != null) {
                                        // Uses the same mapping as onActivityResult: group 1 and
                                        // up become zero-based, and 0 stays 0.
                                        int groupIdx = pos.getGroupNo() - 1 < 0 ? pos.getGroupNo() : pos.getGroupNo() - 1;
                                        fragment.getListView().setSelectedChild(groupIdx, 0, true);
                                    }
                                }
                            }
                            eventsDataAccess.close();

                            try {
                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setTitle(DateFormat.LIST_VIEW_TITLE_FORMAT.format(DateFormat.MONTH_FORMAT.parse(selectedMonth)));
                                }
                            } catch (Exception ex) {
                                Log.e(getClass().getName(), "prepareData() exception", ex);
                            }

                            // The flag stops the fallback below from overwriting the title.
                            isHaveThatMonthInDb = true;
                            break;
                        }
                    }

                    try {
                        // When the selected month is not in the result, only the title switches to
                        // the first month; the pager position is not changed.
                        if (!isHaveThatMonthInDb) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar()
                                        .setTitle(
                                                DateFormat.LIST_VIEW_TITLE_FORMAT.format(DateFormat.MONTH_FORMAT.parse((String) result.get(0))));
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(getClass().getName(), "prepareData() exception", ex);
                    }

                    // The indicator is re-attached on every non-empty load, after the adapter is
                    // in place.
                    mIndicator.setViewPager(mPager);

                }
            }
        };

        listviewTask.execute();
    }

    private DialogInterface.OnClickListener deletePastEvent(final EventsDataAccess eventsDataAccess) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<Event> eventsList = eventsDataAccess.getAllEventTheDayBefore(mIsBaseTimeMode);
                // The returned value is passed unchanged to deletePastEvents below.
                int actualMinus1Day = TimeMcc.getActualTime(eventsList, mIsBaseTimeMode, eventsDataAccess);

                // Truncates the UTC calendar from the menu selection to midnight, so
                // device-calendar events before the start of that UTC day are targeted.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // Status 1 only shows a warning; the database deletion below still runs in every
                // status.
                if (calendarStatus != 0) {
                    if (calendarStatus == 1) { //calendar account cannot access
                        alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
                    } else if (calendarStatus == 2) {
                        // get past events from O.S calendar
                        ArrayList<Long> calendarEventsLst = calendarDataAccess.getPastEventCalendar(calendarId, calendar.getTimeInMillis());
                        // delete those event from O.S calendar.
                        CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, calendarEventsLst);
                    }
                }

                // delete from database
                eventsDataAccess.deletePastEvents(mIsBaseTimeMode, actualMinus1Day);
                // Reloads the pager so the deleted months and events disappear.
                prepareData();
                Toast.makeText(mActivity, R.string.events_past_deleted, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private DialogInterface.OnClickListener deleteAllEvent(final EventsDataAccess eventsDataAccess) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Toast toast = Toast.makeText(mActivity, R.string.events_all_from_os_calendar, Toast.LENGTH_SHORT);
                // The whole sequence runs on a new worker thread, so every UI change inside is
                // posted back with runOnUiThread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // new Handler() needs a Looper on the current thread, so one is prepared
                        // first; this gives the worker a queue for the delayed steps.
                        Looper.prepare();
                        final Handler handler = new Handler();
                        // The toast is created on the UI thread and is shown from there, because
                        // this code runs on the worker thread.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                toast.setText(R.string.events_all_from_os_calendar);
                                toast.show();
                            }
                        });

                        // The device-calendar lookup and deletion run synchronously on the worker,
                        // before any delayed step starts.
                        if (calendarStatus != 0) {
                            if (calendarStatus == 1) { //calendar account cannot access
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
                                    }
                                });
                            } else if (calendarStatus == 2) {
                                // get all event from O.S calendar
                                ArrayList<Long> calendarEventsLst = calendarDataAccess.getEventCalendarContaintCrewConnect(calendarId);
                                // delete those event from O.S calendar.
                                CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, calendarEventsLst);
                            }
                        }

                        // After 500 ms the worker's own looper runs the database deletion, so
                        // deleteAllEvents also runs off the UI thread.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        toast.setText(R.string.events_all_from_database);
                                        toast.show();
                                    }
                                });
                                eventsDataAccess.deleteAllEvents();

                                // prepareData is posted to the UI thread because its result
                                // handler touches views.
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        prepareData();
                                    }
                                });

                                // Two nested 200 ms delays put the final toast about 400 ms after
                                // the database step.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        toast.setText(R.string.events_all_deleted);
                                                        toast.show();

                                                    }
                                                });
                                                // Quitting the worker's looper makes Looper.loop
                                                // return, which ends the thread.
                                                handler.getLooper().quit();
                                            }
                                        }, 200);
                                    }
                                }, 200);
                            }
                        }, 500);
                        // Blocks the worker and processes the posted steps until the looper is
                        // quit above.
                        Looper.loop();
                    }
                });
                t.start();

            }
        };
    }

    private DialogInterface.OnClickListener deleteTodayEvent(final EventsDataAccess eventsDataAccess) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The start and end bounds for the database deletion are derived from today's
                // events.
                ArrayList<Event> evenLst = eventsDataAccess.getAllEventToday(mIsBaseTimeMode);
                EventFilter ef = TimeMcc.assignedValueStartEndTime(evenLst,
                        mIsBaseTimeMode);
                // If no bounds can be derived, nothing is deleted and no reload or toast follows.
                if (ef != null) {
                    int startTime = ef.getStartTime();
                    int endTime = ef.getEndTime();

                    // delete today's events
                    if (calendarStatus != 0) {
                        // As with past events, status 1 only warns, and the database deletion
                        // below still runs.
                        if (calendarStatus == 1) {
                            alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
                        } else if (calendarStatus == 2) {
                            // get list of today's event ids from calendar
                            ArrayList<Long> eventIdLstFromCalendar = calendarDataAccess.getTodayEventCalendar(calendarId);
                            // delete all event in calendar which has id is same with eventIdLstFromCalendar
                            CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, eventIdLstFromCalendar);
                        }
                    }

                    // delete from database
                    eventsDataAccess.deleteTodayEvents(mIsBaseTimeMode, startTime, endTime);

                    // Reloads the pager after the database deletion so today's removed events
                    // disappear.
                    prepareData();

                    Toast.makeText(mActivity, R.string.events_today_deleted, Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

}
