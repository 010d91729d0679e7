/*
 * Hosts the preference screen inside this fragment's layout and adds an action bar with an up
 * button and a calendar-clear item. The up button finishes the activity. The clear item opens a
 * popup with four choices. Each choice looks up event ids through EventsDataAccess, deletes those
 * ids from the device calendar with CalendarDataAccess, and shows a toast.
 */
package com.SolriRel.roster.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.fragments.setting.SettingsPreferenceFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

public class SettingsFragment extends BaseFragment {

	private org.holoeverywhere.app.Activity mActivity;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings, container, false);
		// The preference fragment is added through the activity's fragment manager, not the child
		// manager. It replaces the container's content under the tag SettingsPreferenceFragment.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_settings, new SettingsPreferenceFragment(), "SettingsPreferenceFragment")
				.commit();
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getMenuInflater().inflate(R.menu.settings, menu);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_fragment_settings);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.action_calendar_clear:
			showPopupCalendarClear(item.getItemId());
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void showPopupCalendarClear(final int id) {
		final org.holoeverywhere.app.Activity activity = getSupportActivity();
		// The popup is anchored to the view whose id matches the tapped menu item.
		PopupMenu popupMenu = new PopupMenu(getActivity(), activity.findViewById(id));
		popupMenu.getMenuInflater().inflate(R.menu.popup_calendar_clear, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final EventsDataAccess eventsDataAccess = new EventsDataAccess(activity);
				switch (item.getItemId()) {
				case R.id.action_clear_all_events:
					CalendarDataAccess.deleteEventsFromGoogleCalendar(activity, eventsDataAccess.getAllEventByCalendarIds());
					Toast.makeText(activity, R.string.dialog_clear_all_events, Toast.LENGTH_SHORT).show();
					break;
				case R.id.action_clear_today_events:
					CalendarDataAccess.deleteEventsFromGoogleCalendar(activity, eventsDataAccess.getTodayEventIds(mIsBaseTimeMode));
					Toast.makeText(activity, R.string.dialog_clear_today_events, Toast.LENGTH_SHORT).show();
					break;
				case R.id.action_clear_past_events:
					// Past means before today's midnight UTC. The milliseconds are divided by 1000
					// to give seconds and narrowed to int before being passed on.
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					CalendarDataAccess.deleteEventsFromGoogleCalendar(activity, eventsDataAccess.getPastEventIds(mIsBaseTimeMode, (int) (calendar.getTimeInMillis()/1000)));
					Toast.makeText(activity, R.string.dialog_clear_past_events, Toast.LENGTH_SHORT).show();
					break;
				case R.id.action_clear_future_events:
					calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// Future events are selected by the current UTC moment formatted with the
					// database date format, a string rather than a count of seconds.
					SimpleDateFormat dateFormat = DateFormat.DB_DATE_FORMAT;
					String now = dateFormat.format(calendar.getTime());
					CalendarDataAccess.deleteEventsFromGoogleCalendar(activity, eventsDataAccess.getFutureEventIds(now));
					Toast.makeText(activity, R.string.dialog_clear_future_events, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;	
				}
				
				return true;
			}
		});
		popupMenu.show();
	}
}
