/*
 * Shows one month's events as an expandable list with one group per day, and opens event details
 * when a child row is tapped. The month comes from the KEY_MONTH argument. onCreateView reads it,
 * picks base or UTC times from the display preference, builds the groups in prepareListEventData
 * and only then creates the adapter over them. Consecutive events whose start dates match share a
 * group, and the group for today's UTC date gets its own color.
 */
package com.SolriRel.roster.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.MyExpandableListAdapter;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.Group;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ExpandableListView;

public final class ListViewContentFragment extends Fragment {

	private EventsDataAccess eventsDataAccess;
	private ArrayList<Group> groups = null;
	private ExpandableListView mListView;
	private MyExpandableListAdapter mAdapter;
	private TextView mTvEmpty;
	private boolean mIsBaseTimeMode;
	private MainActivity mActivity;
	private String mTitleMonth;

	private String mSearchMonth;
	/**
	 * Argument key for the month string, which is parsed with VIEW_MONTH_FORMAT.
	 */
	public final static String KEY_MONTH = "roster.listviewcontentfragment.key.MONTH";
	/**
	 * Request code used when the parent fragment starts the event details screen.
	 */
	public final static int EVENT_INFO_REQUEST = 1;

	public ListViewContentFragment() {
	}

	public ExpandableListView getListView() {
		return mListView;
	}

	/**
	 * Callers should put the month under KEY_MONTH in args.
	 */
	public static ListViewContentFragment newInstance(Bundle args) {
		ListViewContentFragment fragment = new ListViewContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_view_content);
		mActivity = (MainActivity) getSupportActivity();
		eventsDataAccess = new EventsDataAccess(mActivity);

		if (getArguments() != null) {
			mSearchMonth = getArguments().getString(KEY_MONTH);
			// On a parse failure the trace is printed and mTitleMonth stays null, but mSearchMonth
			// is still passed to the query.
			try {
				mTitleMonth = DateFormat.LIST_VIEW_TITLE_FORMAT
						.format(DateFormat.VIEW_MONTH_FORMAT.parse(mSearchMonth));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		Resources mResource = mActivity.getResources();

		// Change mIsBaseTimeMode if prefDisplayHoursInStr is base
		String savedRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
		String[] arrSaveRosterIn = mResource.getStringArray(R.array.pref_display_hours_in_values);
		// Base mode is on only when the saved value equals the second entry of
		// pref_display_hours_in_values; the default "0" goes through the same comparison.
		mIsBaseTimeMode = savedRosterIn.equals(arrSaveRosterIn[1]);


		mListView = (ExpandableListView) view.findViewById(R.id.listView);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		mListView.setEmptyView(mTvEmpty);
		mListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Event event = groups.get(groupPosition).items
								.get(childPosition);
						Intent intent = new Intent(mActivity,
								EventInfoActivity.class);
						// FDP events open nothing, yet the click still returns true and counts as
						// handled.
						if (event.getDutyType() != DutyType.FDP) {
							intent.putExtra(
									EventInfoActivity.KEY_EVENT_ID,
									event.getId());
							// Started from the parent fragment, so the result for
							// EVENT_INFO_REQUEST is delivered there rather than to this fragment.
							getParentFragment().startActivityForResult(
									intent, EVENT_INFO_REQUEST);
						}

						return true;
					}
				});
		// Must run before the adapter is built, since groups is null until then.
		prepareListEventData(mSearchMonth);

		// Set up our adapter
		mAdapter = new MyExpandableListAdapter(mActivity, groups);
		mListView.setAdapter(mAdapter);

		// Each group's isExpanded flag decides whether it starts open.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).isExpanded()) {
				mListView.expandGroup(i);
			} else {
				mListView.collapseGroup(i);
			}
		}

		return view;
	}



	@SuppressLint("SimpleDateFormat")
	private void prepareListEventData(String month) {
		groups = new ArrayList<Group>();
		eventsDataAccess = new EventsDataAccess(mActivity);
		Group group;

        ArrayList<Event> events = eventsDataAccess
                .getEventsMonth(month, mIsBaseTimeMode);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Cloned so that setting UTC does not change the shared DB_DATE_FORMAT.
		SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT
				.clone();
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Today's UTC date, compared as text with each event's date to choose the highlight color.
		String currentDate = simpleDateFormat.format(c.getTime());
		int mEventSize = events.size();
		for (int i = 0; i < mEventSize; i++) {
			Event event = events.get(i);
			String eventDate;

			// Base mode groups by the base start time; otherwise events are grouped by the UTC
			// start.
			if (mIsBaseTimeMode) {
				eventDate = DateUtils.convertDbDateTimeToString(event
						.getStartBase());
			} else {
				eventDate = DateUtils.convertDbDateTimeToString(event
						.getStartUTC());
			}
			Group lastGroup;
			// Before the first group exists, the event is compared with a fresh Group that is
			// never added.
			if (groups.size() - 1 < 0) {
				lastGroup = new Group();
			} else {
				lastGroup = groups.get(groups.size() - 1);
			}
			// Only adjacent events merge, so grouping by day relies on getEventsMonth returning
			// events in date order: dates A, A, B give groups A(2) and B(1), but A, B, A give
			// three groups.
			if (eventDate.equals(lastGroup.getDate())) {
				lastGroup.items.add(event);
			} else {
				// A new group for today gets R.color.list_group_current; other groups use Group's
				// default color.
				if (currentDate.equals(eventDate)) {
					if (mIsBaseTimeMode) {
						group = new Group(
								DateUtils
										.convertDbDateTimeToDate(event
												.getStartBase()),
								R.color.list_group_current);

					} else {
						group = new Group(
								DateUtils
										.convertDbDateTimeToDate(event
												.getStartUTC()),
								R.color.list_group_current);
					}
				} else {
					if (mIsBaseTimeMode) {
						group = new Group(
								DateUtils
										.convertDbDateTimeToDate(event
												.getStartBase()));

					} else {
						group = new Group(
								DateUtils
										.convertDbDateTimeToDate(event
												.getStartUTC()));
					}
				}
				group.items.add(event);
				groups.add(group);
			}
		}
	}
}
