/*
 * Shows a swipeable month calendar of roster events in a child calendar fragment and handles its
 * options menu: print or email the month, and delete today's, past or all events. onCreateView
 * builds the child fragment from the activity's selected month, a string whose first four
 * characters are the year and next two the month. The listener keeps that selection and the action
 * bar title in step as the user swipes. onOptionsItemSelected sets the calendar-account fields
 * that the three delete listeners read, so those listeners rely on it having run first. After each
 * deletion, refesh replaces the child fragment so the grid redraws.
 */
package com.SolriRel.roster.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.MonthViewCellAdapter;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TimeMcc;
import com.SolriRel.roster.common.utils.ViewUtils;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.EventFilter;
import com.SolriRel.roster.tasks.PrintEmailTask;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;

public class MonthViewFragment extends BaseFragment {

	private MenuItem mDeletePastButton;
	private MainActivity mActivity;
	/**
	 * Child calendar fragment. refesh replaces it with a new instance, so any reference to it must
	 * be read again after a deletion.
	 */
	private MonthViewContentFragment caldroidFragment;
	private MenuItem mDeleteTodayButton;
	private MenuItem mDeleteAllButton;
	private MenuItem mEmailRoster;
	private MenuItem mPrintRoster;
	private String calendarName;
	private int calendarId;
	/**
	 * Read from shared preferences and Utils.verifyCalendarAccount on every menu selection. The
	 * status decides how deletions touch the device calendar: 0 skips it, 1 shows a warning, and 2
	 * deletes the matching entries.
	 */
	private int calendarStatus;
	private AlertDialog alertDialog;
	private CalendarDataAccess calendarDataAccess;
	private EventsDataAccess eventsDataAccess;
	/**
	 * UTC calendar set in onOptionsItemSelected. deletePastEvent truncates it to midnight to mark
	 * where the past ends in the device calendar.
	 */
	private Calendar calendar;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Title made of a month name and year, built in onChangeMonth and applied again when the menu
	 * is created.
	 */
	private String mCurrentSelectedMonth;

	/**
	 * Builds the confirm action for deleting past events. It uses the shared fields set by
	 * onOptionsItemSelected. When the status is 2 it removes device-calendar entries before
	 * today's UTC midnight, then deletes past rows locally using a cutoff computed by TimeMcc.
	 */
	private DialogInterface.OnClickListener deletePastEvent(final EventsDataAccess eventsDataAccess) {
		DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// check actual time
				ArrayList<Event> listEventTheDayBefore = eventsDataAccess.getAllEventTheDayBefore(mIsBaseTimeMode);
				// The local cutoff is computed by TimeMcc from the previous day's events in the
				// current time mode. It does not depend on the midnight value used for the device
				// calendar.
				int actualTime = TimeMcc.getActualTime(listEventTheDayBefore, mIsBaseTimeMode, eventsDataAccess);
				// Truncation example: 15:42:10.500 becomes 00:00:00.000 of the same UTC day, so
				// every device entry before the start of today counts as past.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				// Status 0 skips the device calendar. The warning shown for status 1 does not stop
				// the local deletion below.
				if (calendarStatus != 0) {
					if (calendarStatus == 1) {
						alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
					} else if (calendarStatus == 2) {
						ArrayList<Long> listPastId = calendarDataAccess.getPastEventCalendar(calendarId, calendar.getTimeInMillis());
						CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listPastId);
					}
				}

				eventsDataAccess.deletePastEvents(mIsBaseTimeMode, actualTime);
				// refreshView updates the current grid, then refesh swaps in a fresh child
				// fragment for the selected month.
				caldroidFragment.refreshView();
				refesh();
				Toast.makeText(mActivity, R.string.events_past_deleted, Toast.LENGTH_SHORT).show();
			}
		};
		return list;
	}

	/**
	 * Builds the confirm action for deleting all events. The work runs on a new thread with its
	 * own Looper, which keeps device-calendar deletion off the UI thread. Each toast update and
	 * view refresh is sent back with runOnUiThread.
	 */
	private DialogInterface.OnClickListener deleteAllEvent(final EventsDataAccess eventsDataAccess) {
		DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Toast toast = Toast.makeText(mActivity, R.string.events_all_from_os_calendar, Toast.LENGTH_SHORT);
				// The thread runs its own Looper, so the no-argument Handler created inside posts
				// the delayed steps to it, off the UI thread.
				final Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare must come before new Handler, which binds to this
						// thread's Looper. Looper.loop at the end keeps the thread alive to run
						// the delayed steps.
						Looper.prepare();
						final Handler handler = new Handler();
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toast.setText(R.string.events_all_from_os_calendar);
								toast.show();
							}
						});

						// Runs on the background thread before any delay, so the app's
						// device-calendar entries are removed before the local table is cleared.
						if (calendarStatus != 0) {
							if (calendarStatus == 1) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
									}
								});
							} else if (calendarStatus == 2) {
								ArrayList<Long> listId = calendarDataAccess.getEventCalendarContaintCrewConnect(calendarId);
								CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listId);
							}
						}

						// Timeline: 500 ms after start, the local table is cleared and the view
						// refreshed. Another 200 ms plus 200 ms later, the final toast shows and
						// the Looper quits.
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
								// deleteAllEvents runs on the background thread; only the refresh
								// that follows is posted to the UI thread.
								eventsDataAccess.deleteAllEvents();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										caldroidFragment.refreshView();
										refesh();
									}
								});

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
													}
												});
												// Quitting the Looper lets Looper.loop return, which
												// ends the thread.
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
				thread.start();
			}
		};
		return list;
	}

	/**
	 * Builds the confirm action for deleting today's events. TimeMcc derives today's start and end
	 * times from today's events. If it returns null, nothing is deleted locally or in the device
	 * calendar, and no toast appears.
	 */
	private DialogInterface.OnClickListener deleteTodayEvent(final EventsDataAccess eventsDataAccess) {
		DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// get start end time
				ArrayList<Event> listAllEventToday = eventsDataAccess.getAllEventToday(mIsBaseTimeMode);
				EventFilter eventFilter = TimeMcc.assignedValueStartEndTime(listAllEventToday, mIsBaseTimeMode);
				if (eventFilter != null) {
					int startTime = eventFilter.getStartTime();
					int endTime = eventFilter.getEndTime();
					if (calendarStatus != 0) {
						if (calendarStatus == 1) {
							alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
						} else if (calendarStatus == 2) {
							ArrayList<Long> listTodayId = calendarDataAccess.getTodayEventCalendar(calendarId);
							CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listTodayId);
						}
					}
					eventsDataAccess.deleteTodayEvents(mIsBaseTimeMode, startTime, endTime);
					caldroidFragment.refreshView();
					refesh();
					Toast.makeText(mActivity, R.string.events_today_deleted, Toast.LENGTH_SHORT).show();
				}

			}
		};
		return list;
	}

	@Override
	public View onCreateView(org.holoeverywhere.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		// ScreenUtils measures the screen and action bar before the grid is built.
		final View view = inflater.inflate(R.layout.fragment_main);
		mActivity = (MainActivity) getSupportActivity();
		eventsDataAccess = new EventsDataAccess(mActivity);
		ScreenUtils.getScreenDimension(mActivity);
		ScreenUtils.getActionBarHeight(mActivity);
		// The first six characters of the current date string become the selected month, so a new
		// view starts on the current month.
		final String currentMonth = eventsDataAccess.getStringCurrentDate(mIsBaseTimeMode).substring(0, 6);
		mActivity.setSelectedMonth(currentMonth);
		caldroidFragment = new MonthViewContentFragment(mActivity, this);
		// On recreation, the child restores its state from the key written in onSaveInstanceState,
		// and the argument bundle is skipped.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			final Calendar cal = Calendar.getInstance();
			String selectedMonth = mActivity.getSelectedMonth();
			// Falls back to the device's current month when the selection is empty or shorter than
			// six characters. Calendar.MONTH is zero-based, hence the +1. Otherwise "201403"
			// yields month 3 and year 2014.
			if (TextUtils.isEmpty(selectedMonth) ||
					selectedMonth.length() < 6) {
				args.putInt("month", cal.get(Calendar.MONTH) + 1);
				args.putInt("year", cal.get(Calendar.YEAR));
			} else {
				args.putInt("month", Integer.parseInt(selectedMonth.substring(4, 6)));
				args.putInt("year", Integer.parseInt(selectedMonth.substring(0, 4)));
			}
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			// The preference is stored as a string. "true", which is also the default, starts
			// weeks on Monday; any other value starts them on Sunday.
			if (Boolean.valueOf(StorageUtils.getStringFromSharedPref(mActivity, "pref_first_weekday_new", "true"))) {
				args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
			} else {
				args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
			}

			caldroidFragment.setArguments(args);
		}
		getChildFragmentManager().beginTransaction()
				.replace(R.id.calendar1, caldroidFragment).commit();

		// The listener set after the commit hides the child's arrows and title once its view
		// exists.
		caldroidFragment.setCaldroidListener(caldroidListener);

		return view;
	}

	/**
	 * Links the child calendar to this fragment. Swipes update the selected month and the title,
	 * and the child's own navigation widgets are hidden because the action bar shows the month.
	 */
	private CaldroidListener caldroidListener = new CaldroidListener() {

		@Override
		public void onSelectDate(Date date, View view) {
		}

		/**
		 * Handle on month change
		 */
		@Override
		public void onChangeMonth(final int month, final int year) {
			mCurrentSelectedMonth = DateUtils.getMonthString(month-1, 10) + " " + year;
			// Caldroid months are 1-based, while Date months are 0-based and its years are offset
			// by 1900. Month 3 and year 2014 become new Date(114, 2, 1), the first of March 2014,
			// which is then formatted into the activity's selected month.
			mActivity.setSelectedMonth(DateFormat.VIEW_MONTH_FORMAT.format(new Date(year - 1900, month - 1, 1)));
			getSupportActionBar().setTitle(mCurrentSelectedMonth);
		}

		@Override
		public void onLongClickDate(final Date date, final View view) {
		}

		@Override
		public void onCaldroidViewCreated() {
			leftButton = caldroidFragment.getLeftArrowButton();
			rightButton = caldroidFragment.getRightArrowButton();

			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			caldroidFragment.getMonthTitleTextView().setVisibility(View.GONE);
		}

	};

	/**
	 * Rebuilds the child calendar from scratch with the same arguments onCreateView uses when
	 * there is no saved state. Deleted events disappear from the grid, and the view stays on the
	 * activity's selected month.
	 */
	private void refesh() {
		caldroidFragment = new MonthViewContentFragment(mActivity, this);
		Bundle args = new Bundle();
		final Calendar cal = Calendar.getInstance();
		String selectedMonth = mActivity.getSelectedMonth();
		if (TextUtils.isEmpty(selectedMonth) ||
				selectedMonth.length() < 6) {
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
		} else {
			args.putInt("month", Integer.parseInt(selectedMonth.substring(4, 6)));
			args.putInt("year", Integer.parseInt(selectedMonth.substring(0, 4)));
		}
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		if (Boolean.valueOf(StorageUtils.getStringFromSharedPref(mActivity, "pref_first_weekday_new", "true"))) {
			args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
		} else {
			args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
		}
		caldroidFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.calendar1, caldroidFragment).commit();
		caldroidFragment.setCaldroidListener(caldroidListener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the event-info screen returns OK with a non-empty event id, the grid jumps to that
		// event's start date. It uses the base start or the UTC start according to the time mode.
		if (requestCode == MonthViewCellAdapter.EVENT_INFO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				String selectedEventId = data.getStringExtra(EventInfoActivity.KEY_EVENT_ID);
				if (selectedEventId != null && !selectedEventId.equals("")) {
					data.getBooleanExtra(EventInfoActivity.KEY_NEED_TO_UPDATE, false);
					eventsDataAccess = new EventsDataAccess(mActivity);
					Event event = eventsDataAccess.getEventById(selectedEventId);
					if (mIsBaseTimeMode) {
						caldroidFragment.moveToDateTime(new DateTime(DateFormat.MONTH_VIEW_DISPLAY_DATE_FORMAT.format(getDate(event.getStartBase()))));
					} else {
						caldroidFragment.moveToDateTime(new DateTime(DateFormat.MONTH_VIEW_DISPLAY_DATE_FORMAT.format(getDate(event.getStartUTC()))));
					}
				}

			}
		}
	}

	/**
	 * Takes seconds since the epoch; 1,400,000,000 becomes 1,400,000,000,000 ms before conversion
	 * to a Date.
	 */
	private Date getDate(long time) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time * 1000);
		return cal.getTime();
	}

	/**
	 * Save current states of the Caldroid here
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Measures the screen and action bar again after rotation or resize, as onCreateView does
		// on creation.
		ScreenUtils.getScreenDimension(mActivity);
		ScreenUtils.getActionBarHeight(mActivity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getMenuInflater().inflate(R.menu.list, menu);
		getSupportActionBar().setTitle(mCurrentSelectedMonth);

		// Menu items are kept in fields so onOptionsItemSelected can enable or disable them. The
		// location item stays visible only when the portrait_only resource is true.
		MenuItem item = menu.findItem(R.id.action_location);
		mDeletePastButton = menu.findItem(R.id.action_delete_past_events);
		mDeleteTodayButton = menu.findItem(R.id.action_delete_today_events);
		mDeleteAllButton = menu.findItem(R.id.action_delete_all_events);
		mEmailRoster = menu.findItem(R.id.action_email_pdf);
		mPrintRoster = menu.findItem(R.id.action_print_pdf);

		if (!getResources().getBoolean(R.bool.portrait_only)) {
			item.setVisible(false);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each selection recomputes the menu state and reloads calendar settings before
		// dispatching. The delete listeners built below therefore see the account status from the
		// moment of the tap.
		getModeShow();
		EventsDataAccess dda = new EventsDataAccess(mActivity);
		// With no stored events, the three delete items are disabled; this affects the menu after
		// the current tap.
		if (dda.getEvents().size() == 0) {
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

		// For PrintEmailTask, the month is everything after the four-character year, and the year
		// is the first four characters.
		int selectedMonth = Integer.parseInt(mActivity.getSelectedMonth().substring(4));
		int selectedYear = Integer.parseInt(mActivity.getSelectedMonth().substring(0, 4));

		calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
		calendarId = Integer.parseInt(StorageUtils.getStringFromSharedPref(mActivity, "pref_default_calendar", "1"));
		alertDialog = new AlertDialog(mActivity);
		calendarDataAccess = new CalendarDataAccess(getSupportActivity());
		calendarStatus = Utils.verifyCalendarAccount(mActivity, calendarName, calendarId);
		calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		switch (item.getItemId()) {
		case R.id.action_overflow:
			showPopupOverflow(item.getItemId());
			return true;
		case R.id.action_email_pdf:
			PrintEmailTask printEmailTask = new PrintEmailTask(mActivity, "fridge", Constants.PRINT_CREATE_SEND, selectedMonth, selectedYear);
			printEmailTask.execute();
			break;
		case R.id.action_print_pdf:
			PrintEmailTask printTask = new PrintEmailTask(mActivity, "fridge", Constants.PRINT_CREATE_PREVIEW, selectedMonth, selectedYear);
			printTask.execute();
			break;
		case R.id.action_delete_today_events:
			// Each delete first checks the license. Without one, only a warning is shown;
			// otherwise a confirm dialog runs the matching listener.
			if (!LicenseUtils.checkLicense(mActivity)) {
				alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
			} else {
				alertDialog.createConfirmDialog(R.string.message, R.string.delete_event_today, deleteTodayEvent(eventsDataAccess)).show();
			}
			return true;
		case R.id.action_delete_past_events:
			if (!LicenseUtils.checkLicense(mActivity)) {
				alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
			} else {
				alertDialog.createConfirmDialog(R.string.message, R.string.delete_event_prior_today, deletePastEvent(eventsDataAccess)).show();
			}
			return true;
		case R.id.action_delete_all_events:
			if (!LicenseUtils.checkLicense(mActivity)) {
				alertDialog.createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
			} else {
				alertDialog.createConfirmDialog(R.string.message, R.string.delete_all_event, deleteAllEvent(eventsDataAccess)).show();
			}
			return true;
		case R.id.action_location:
			Toast.makeText(getActivity(), "Reserved for future updates", Toast.LENGTH_SHORT).show();
			break;
		}

		// Email, print and location fall through to the base handler, while the overflow and
		// delete items return true directly.
		return super.onOptionsItemSelected(item);
	}
}
