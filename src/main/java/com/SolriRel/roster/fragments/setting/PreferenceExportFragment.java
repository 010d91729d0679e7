/*
 * Settings screen for exporting roster events to the device calendar, plus a menu action that
 * clears exported events from it. onCreate loads the preference XML, fills the default-calendar
 * list from a calendar cursor and binds summaries; later changes arrive in onItemPrefenceChange,
 * which enables or disables dependent switches and stores the chosen calendar's account name.
 * Clearing runs in a fixed order: showPopupCalendarClear captures the time, calendar name, id and
 * account status; a popup item sets deleteType; showPopupDelete opens a confirm dialog; and
 * onClick passes deleteType to deleteFromCal. The back action checks the stored settings before
 * finishing the activity.
 */
package com.SolriRel.roster.fragments.setting;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.ListPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.SwitchPreference;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

/**
 * Acts as the click listener for the three buttons of the delete confirmation dialog built in
 * findViewDialog.
 */
public class PreferenceExportFragment extends PreferenceSettingsBaseFragment implements View.OnClickListener {
	private Activity mActivity;
	private AlertDialog alertDialog;

	private EventsDataAccess eventsDataAccess;

	private CalendarDataAccess calendarDataAccess;
	private Calendar calendar;
	/**
	 * Parallel to mListValueEntries: index i in both lists comes from the same cursor row, column
	 * 1 here and column 0 there.
	 */
	private ArrayList<String> mListAccountName;
	private ArrayList<String> mListValueEntries;

	/**
	 * Read from the fragment arguments in onCreate and passed to the today and past event queries
	 * of EventsDataAccess.
	 */
	private boolean isBaseTime;
	/**
	 * Set by the clear popup and read later by onClick. It starts at 0, which matches no case in
	 * findViewDialog or deleteFromCal.
	 */
	private int deleteType;
	/**
	 * calendarId, calendarStatus and calendarName are captured when the clear popup opens and
	 * reused when a delete is confirmed.
	 */
	private int calendarId;
	private int calendarStatus;
	private String calendarName;

	/**
	 * Kept in a field so that onClick can dismiss the dialog opened by showPopupDelete.
	 */
	private Dialog dialog;

	private TextView tvAllCalendar;
	private TextView tvYes;
	private TextView tvContent;
	private TextView tvNo;

	/**
	 * Delete scopes: each one picks a branch in deleteFromCal and, through the matching STR_ word,
	 * the message text in findViewDialog.
	 */
	private static final int ALL = 1;
	private static final int FUTURE = 2;
	private static final int TODAY = 3;
	private static final int PAST = 4;

	private static final String STR_ALL = "All";
	private static final String STR_FUTURE = "Future";
	private static final String STR_TODAY = "Today";
	private static final String STR_PAST = "Past";
	
	/**
	 * isBaseTime is passed to the today and past event queries. It is kept in the arguments, so it
	 * outlives recreation; the no-argument constructor leaves it false.
	 */
	public PreferenceExportFragment(Boolean isBaseTime) {
		Bundle args = new Bundle();
		args.putBoolean("isBaseTime", isBaseTime);
		setArguments(args);
	}

	public PreferenceExportFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the no-argument constructor was used, so isBaseTime stays
		// false.
		isBaseTime = getArguments() != null && getArguments().getBoolean("isBaseTime");

		setHasOptionsMenu(true);

		addPreferencesFromResource(R.xml.pref_export_settings);
		// mActivity must be set before bindCalendars runs, because it builds the data access
		// object and writes shared preferences with it.
		mActivity = getSupportActivity();
		alertDialog = new AlertDialog(mActivity);

		// Both lists must exist before bindCalendars appends to them; they are created only here,
		// so each fragment instance starts empty.
		mListAccountName = new ArrayList<String>();
		mListValueEntries = new ArrayList<String>();
		// get exist account
		bindCalendars();

		// bind export with color
		bindPreferenceSummaryToValue(findPreference("pref_system_export_with_color"));
		// bind export to system calendar
		bindPreferenceSummaryToValue(findPreference("pref_system_calendar"));
		// bind default calendar
		bindPreferenceSummaryToValue(findPreference("pref_default_calendar"));
		// bind group event
		bindPreferenceSummaryToValue(findPreference("pref_group_event"));
		// bind sign in/out event
		bindPreferenceSummaryToValue(findPreference("pref_sign_in_out"));

		// bind off day
		bindPreferenceSummaryToValue(findPreference("pref_off_day"));

		// bind wakeUp event
		bindPreferenceSummaryToValue(findPreference("pref_wake_up_alert"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			// Pads the list 20 pixels on the left and top; the cast assumes the base view contains
			// a ListView with the id android.R.id.list.
			lv.setPadding(20, 20, 0, 0);
		}
		return v;
	}

	/**
	 * value is the new state of the system-calendar switch and sets four of the dependent
	 * preferences directly; the sign in/out switch is decided by the switches' checked state
	 * instead.
	 */
	private void toggleExport(boolean value) {
		SwitchPreference switchGroup = (SwitchPreference) findPreference("pref_group_event");
		SwitchPreference switchSignInOut = (SwitchPreference) findPreference("pref_sign_in_out");
		SwitchPreference sysCal = (SwitchPreference) findPreference("pref_system_calendar");

		switchGroup.setEnabled(value);
		// Sign in/out stays disabled while the system-calendar switch or the group switch is
		// checked, and is enabled only when neither is checked.
		if (sysCal.isChecked()) {
			switchSignInOut.setEnabled(false);
		} else if (switchGroup.isChecked()) {
			switchSignInOut.setEnabled(false);
		} else {
			switchSignInOut.setEnabled(true);
		}

		findPreference("pref_system_export_with_color").setEnabled(value);
		findPreference("pref_off_day").setEnabled(value);
		findPreference("pref_default_calendar").setEnabled(value);
		findPreference("pref_wake_up_alert").setEnabled(value);

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void bindCalendars() {
		Cursor cur = null;
		try {
			ListPreference prefDefaultCalendar = (ListPreference) findPreference("pref_default_calendar");
			calendarDataAccess = new CalendarDataAccess(mActivity);
			cur = calendarDataAccess.getCursorCalendars();

			ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
			ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
			while (cur.moveToNext()) {
				entryValues.add(cur.getString(0)); // Value
				entries.add(cur.getString(2)); // Summary of entry
				mListAccountName.add(cur.getString(1));
				mListValueEntries.add(cur.getString(0));
			}

			// With no calendars on the device, the stored calendar name and id are both cleared so
			// that no old selection survives.
			if (entries.size() == 0) {
				StorageUtils.writeStringToSharedPref(mActivity, "pref_name_calendar", null);
				StorageUtils.writeStringToSharedPref(mActivity, "pref_default_calendar", null);
			}

			prefDefaultCalendar.setEntries(entries.toArray(new CharSequence[entries.size()]));
			prefDefaultCalendar.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

			// A missing value or "0" falls back to the first listed calendar.
			if (prefDefaultCalendar.getValue() == null || "0".equals(prefDefaultCalendar.getValue())) {
				prefDefaultCalendar.setValueIndex(0);
			}

		} catch (Exception ex) {
			// Any failure is only printed; the screen still opens with whatever entries were set
			// before the error.
			ex.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cur != null) {
				cur.close();
			}
		}

	}

	@Override
	protected void onItemPrefenceChange(Preference preference, Object value) {

		// The same string is parsed as a boolean for the group switch and used as a calendar id
		// for the default calendar.
		String stringValue = value.toString();
		String key = preference.getKey();
		if ("pref_system_calendar".equals(key)) {
			toggleExport((Boolean) value);

		} else if ("pref_group_event".equals(key)) {
			SwitchPreference switchCalendar = (SwitchPreference) findPreference("pref_system_calendar");
			if (switchCalendar.isChecked()) {
				SwitchPreference switchPreference = (SwitchPreference) findPreference("pref_sign_in_out");
				if (Boolean.valueOf(stringValue)) {
					switchPreference.setEnabled(false);
					switchPreference.setChecked(false);
				} else {
					switchPreference.setEnabled(true);
				}
			}
		} else if ("pref_default_calendar".equals(key)) {
			int size = mListAccountName.size();
			if (!TextUtils.isEmpty(stringValue)) {
				int index = findIndexValueInArray(stringValue, mListValueEntries);
				if (size > 0 && index != -1)
					StorageUtils.writeStringToSharedPref(mActivity, "pref_name_calendar", mListAccountName.get(index));

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Linear search that returns the first index whose element equals value, or -1; the labelled
	 * continue behaves like a plain loop.
	 */
	private int findIndexValueInArray(String value, ArrayList<String> entryValue) {
		int size = entryValue.size();
		period: for (int i = 0; i < size; i++) {
			if (value.equals(entryValue.get(i)))
				return i;
			else
				continue period;
		}
		return -1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds the settings menu, which holds the clear action, and shows the up arrow with the
		// export title.
		getMenuInflater().inflate(R.menu.settings, menu);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_fragment_settings_export);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home runs the back checks instead of finishing at once; the clear action anchors its
		// popup to the action's view; other items return false so they are handled elsewhere.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackClick();
			return true;
		case R.id.action_calendar_clear:
			showPopupCalendarClear(R.id.action_calendar_clear);
			return true;
		}
		return false;
	}

	public void onBackClick() {
		Boolean prefGrouptEvent = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_group_event", true);
		Boolean prefSignInOut = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_sign_in_out", false);

		String wakeUpAlert = StorageUtils.getStringFromSharedPref(mActivity, "pref_wake_up_alert");
		// The wake-up alert is stored as a string and compared as an int, with -1 treated as a
		// separate case in the check below.
		int prefWakeUp = Integer.parseInt(wakeUpAlert);

		boolean exportEvent = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_system_calendar", false);

		calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");

		// Example: export on, grouping off, sign in/out off and wake-up 15 show the warning, and
		// the activity finishes only when OK is pressed. With wake-up -1 the checks go on to the
		// calendar name.
		if (exportEvent && (!prefGrouptEvent && !prefSignInOut && prefWakeUp != -1)) {
			new AlertDialog(mActivity).createDialog(R.string.title_warning, R.string.warning_export).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mActivity.finish();
				}
			}).show();
		} else if (exportEvent && TextUtils.isEmpty(calendarName)) {
			alertTurnOffCalendarOrSelect();
		} else {
			mActivity.finish();
		}
	}

	/**
	 * Shows a dialog only when the device has no calendars at all; if calendars exist, nothing is
	 * shown and the screen stays open. It uses its own local data access and dialog, not the
	 * fields.
	 */
	private void alertTurnOffCalendarOrSelect() {
		CalendarDataAccess calendarDataAccess = new CalendarDataAccess(mActivity);
		Cursor cur = calendarDataAccess.getCursorCalendars();
		boolean empty = !cur.moveToNext();
		cur.close();
		if (empty) {
			AlertDialog alertDialog = new AlertDialog(mActivity);
			alertDialog.createDialog(R.string.title_warning, mActivity.getResources().getString(R.string.calendar_list_empty)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * A new dialog is built on each call and replaces the field, so onClick always dismisses the
	 * latest one.
	 */
	private void showPopupDelete(int type) {
		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the default window background so that only the inflated layout is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.delete_event_dialog_layout);
		findViewDialog(dialog, type);
		dialog.show();
	}

	private void findViewDialog(final Dialog dialog, int type) {
		// The view fields are rebound to the new dialog on every call.
		tvContent = (TextView) dialog.findViewById(R.id.tv_content);
		tvYes = (TextView) dialog.findViewById(R.id.tv_yes);
		tvAllCalendar = (TextView) dialog.findViewById(R.id.tv_all_calendar);
		tvNo = (TextView) dialog.findViewById(R.id.tv_no);

		// The message is built from the scope word and calendarName, for example
		// format(dialog_from_calendar, "Future", calendarName) for FUTURE.
		switch (type) {
		case ALL:
			tvContent.setText(String.format(getString(R.string.dialog_from_calendar), STR_ALL, calendarName));
			break;
		case FUTURE:
			tvContent.setText(String.format(getString(R.string.dialog_from_calendar), STR_FUTURE, calendarName));
			break;
		case TODAY:
			tvContent.setText(String.format(getString(R.string.dialog_from_calendar), STR_TODAY, calendarName));
			break;
		case PAST:
			tvContent.setText(String.format(getString(R.string.dialog_from_calendar), STR_PAST, calendarName));
			break;
		}
		tvYes.setOnClickListener(this);
		tvNo.setOnClickListener(this);
		tvAllCalendar.setOnClickListener(this);
	}

	private void showPopupCalendarClear(int id) {
		// Reset to the current time in UTC each time the popup opens; deleteFromCal later
		// truncates it in place for the future and past scopes.
		calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
		
		// Falls back to "1" when no default calendar id is stored.
		calendarId = Integer.parseInt(StorageUtils.getStringFromSharedPref(mActivity, "pref_default_calendar", "1"));
		
		// The account status is computed once here and is not rechecked when the delete is
		// confirmed.
		calendarStatus = Utils.verifyCalendarAccount(mActivity, calendarName, calendarId);
		
		PopupMenu popupMenu = new PopupMenu(getActivity(), mActivity.findViewById(id));
		popupMenu.getMenuInflater().inflate(R.menu.popup_calendar_clear, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Created on every item click, so it exists before any delete that the dialog
				// triggers.
				eventsDataAccess = new EventsDataAccess(mActivity);
				
				switch (item.getItemId()) {
				case R.id.action_clear_all_events:
					deleteType = ALL;
					break;
				case R.id.action_clear_future_events:
					deleteType = FUTURE;
					break;
					
				case R.id.action_clear_today_events:
					deleteType = TODAY;
					break;
				case R.id.action_clear_past_events:
					deleteType = PAST;
					break;
				// An unknown item leaves deleteType at its previous value, and the dialog still
				// opens for that value.
				default:
					break;
				}
				
				showPopupDelete(deleteType);
				return true;
			}

		});
		popupMenu.show();
	}

	@Override
	public void onClick(View view) {
		// Yes limits the delete to the selected calendar, while the all-calendar button passes
		// isAllCal true; in both cases the delete runs before the dialog is dismissed.
		switch (view.getId()) {
		case R.id.tv_yes:
			deleteFromCal(deleteType, false);
			dialog.dismiss();
			break;
		case R.id.tv_all_calendar:
			deleteFromCal(deleteType, true);
			dialog.dismiss();
			break;
		case R.id.tv_no:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Each scope checks calendarStatus the same way: 0 and 1 show a warning and return, 2 deletes,
	 * and any other value does nothing. With isAllCal, ids from the app database are deleted
	 * first, followed by calendar events not limited to calendarId; otherwise only events found in
	 * calendarId are deleted.
	 */
	private void deleteFromCal(int deleteType, boolean isAllCal) {
		switch (deleteType) {
		case ALL:
			if (calendarStatus == 0) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_no_longer_exist).show();
				return;
			} else if (calendarStatus == 1) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
				return;
			} else if (calendarStatus == 2) {

				if (isAllCal) {
					// delete event from database, don't check event calendar
					// contain crew connect
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, eventsDataAccess.getAllEventByCalendarIds());
				
					// delete event calendar of crew connect not in database
					ArrayList<Long> listId = calendarDataAccess.getEventCalendarContaintCrewConnect();
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listId);
					
					Toast.makeText(mActivity, R.string.dialog_clear_all_events_all_calendar, Toast.LENGTH_SHORT).show();
							
				} else {

					// delete event calendar of crew connect not in database
					ArrayList<Long> listId = calendarDataAccess.getEventCalendarContaintCrewConnect(calendarId);
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listId);
					
					Toast.makeText(mActivity, R.string.dialog_clear_all_events, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case FUTURE:
			// Truncates to midnight of the current UTC day, so 15:42:10.500 becomes 00:00:00.000.
			// Both the database date string and the calendar query start from that instant.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			SimpleDateFormat simpleDateFormat = DateFormat.DB_DATE_FORMAT;
			String date = simpleDateFormat.format(calendar.getTime());

			if (calendarStatus == 0) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_no_longer_exist).show();
				return;
			} else if (calendarStatus == 1) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
				return;
			} else if (calendarStatus == 2) {

				if (isAllCal) {
					// delete event from database, don't check event calendar
					// contain
					// crew connect
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, eventsDataAccess.getFutureEventIds(date));

					// delete event calendar of crew connect not in database
					ArrayList<Long> listFutureId = calendarDataAccess.getEventCalendarContaintCrewConnectFrom(calendar.getTimeInMillis());
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listFutureId);
					
					Toast.makeText(mActivity, R.string.dialog_clear_future_events_all_cal, Toast.LENGTH_SHORT).show();
						
				} else {
					// delete event calendar of crew connect not in database
					ArrayList<Long> listFutureId = calendarDataAccess.getEventCalendarContaintCrewConnectFrom(calendarId, calendar.getTimeInMillis());
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listFutureId);
					Toast.makeText(mActivity, R.string.dialog_clear_future_events, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case TODAY:
			if (calendarStatus == 0) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_no_longer_exist).show();
				return;
			} else if (calendarStatus == 1) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
				return;
			} else if (calendarStatus == 2) {

				if (isAllCal) {
					// delete event from database, don't check event calendar
					// contain
					// crew connect
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, eventsDataAccess.getTodayEventIds(isBaseTime));

					// delete event calendar of crew connect not in database
					ArrayList<Long> listTodayId = calendarDataAccess.getTodayEventCalendar();
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listTodayId);

					Toast.makeText(mActivity, R.string.dialog_clear_today_events_all_cal, Toast.LENGTH_SHORT).show();	
				} else {

					// delete event calendar of crew connect not in database
					ArrayList<Long> listTodayId = calendarDataAccess.getTodayEventCalendar(calendarId);
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listTodayId);
					Toast.makeText(mActivity, R.string.dialog_clear_today_events, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case PAST:
			// Truncated to UTC midnight as in the future scope, so "past" ends at the start of the
			// current UTC day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (calendarStatus == 0) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_no_longer_exist).show();
				return;
			} else if (calendarStatus == 1) {
				alertDialog.createDialog(R.string.title_warning, R.string.calendar_account_cannot_access).show();
				return;
			} else if (calendarStatus == 2) {

				if (isAllCal) {
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity,
							eventsDataAccess.getPastEventIds(isBaseTime, (int) (calendar.getTimeInMillis() / 1000l)));

					// delete event calendar of crew connect not in database
					ArrayList<Long> listPastId = calendarDataAccess.getPastEventCalendar(calendar.getTimeInMillis());
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listPastId);
					Toast.makeText(mActivity, R.string.dialog_clear_past_events_all_cal, Toast.LENGTH_SHORT).show();
					
				} else {

					// delete event calendar of crew connect not in database
					ArrayList<Long> listPastId = calendarDataAccess.getPastEventCalendar(calendarId, calendar.getTimeInMillis());
					CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listPastId);
					Toast.makeText(mActivity, R.string.dialog_clear_past_events, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
