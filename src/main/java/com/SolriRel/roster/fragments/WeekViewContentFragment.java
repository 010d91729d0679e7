/*
 * Draws one week of roster duties as a seven-column hour grid with an all-day strip above each
 * column. onCreateView reads the start date from the arguments and derives the seven dates from
 * it. It then labels and shades the columns, sizes the hour rows from the screen height, and calls
 * prepareWeekData. prepareWeekData asks getEventInWeek for the duties grouped by day, and each
 * duty becomes a Button from getEventShape. addEventsToLayout places the Button in the timed
 * column or the all-day strip. The order matters: findDates must run before the labels and the
 * query, and mHourHeight must be set before any sizing or placement.
 */
package com.SolriRel.roster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TimeMcc;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;

public final class WeekViewContentFragment extends Fragment {

	/**
	 * Argument key for the week's first day, as a string that DB_DATE_FORMAT parses.
	 */
	public static final String KEY_START_DATE = "roster.listviewcontentfragment.key.START_DATE";
	/**
	 * Passed to Button.setTextSize(float), which takes scaled pixels.
	 */
	private static final float TEXT_SIZE = 14f;
	/**
	 * Used whole (24) for the pixel height of a full day, and halved (12) when fitting hour rows
	 * to the screen, so twelve hours fill the usable height.
	 */
	private static final int ALL_HOUR_IN_DAY = 24;
	/**
	 * Request code for EventInfoActivity, started through the parent fragment when an event button
	 * is tapped.
	 */
	public static final int EVENT_INFO_REQUEST = 1;
	
	/**
	 * Line put before the start time on FDP buttons; STR_SIGN_OUT is put before the end time.
	 */
	private static String STR_SIGN_IN = "S/in";
	private static String STR_SIGN_OUT = "S/out";
	
	/**
	 * Timed columns. Event buttons are placed in them by top margin and height in pixels.
	 */
	private RelativeLayout mRlDay1;
	private RelativeLayout mRlDay2;
	private RelativeLayout mRlDay3;
	private RelativeLayout mRlDay4;
	private RelativeLayout mRlDay5;
	private RelativeLayout mRlDay6;
	private RelativeLayout mRlDay7;
	/**
	 * All-day strips, one above each timed column, holding all-day, day-off and hotel buttons.
	 */
	private RelativeLayout mRlAllDay1;
	private RelativeLayout mRlAllDay2;
	private RelativeLayout mRlAllDay3;
	private RelativeLayout mRlAllDay4;
	private RelativeLayout mRlAllDay5;
	private RelativeLayout mRlAllDay6;
	private RelativeLayout mRlAllDay7;
	/**
	 * Set at the start of onCreateView; every helper below uses it, so none may run before that.
	 */
	private Activity mActivity;
	/**
	 * Uses the device's default time zone. findDates moves it, so after that call it no longer
	 * points at the week's first day.
	 */
	private Calendar mStartCalendar;
	/**
	 * Seven consecutive days in the default zone; each keeps the time of day of mStartCalendar.
	 */
	private Date mDate1;
	private Date mDate2;
	private Date mDate3;
	private Date mDate4;
	private Date mDate5;
	private Date mDate6;
	private Date mDate7;
	/**
	 * The day before mDate1 and the day after mDate7, set by findDates.
	 */
	private Date mLastDatePreviousWeek;
	private Date mFirstDateNextWeek;
	/**
	 * Built in prepareWeekData with matching indices 0..6, so index i always means the same day in
	 * all three arrays.
	 */
	private Date[] mArrDate;
	private RelativeLayout[] mArrRlDay;
	private RelativeLayout[] mArrRlAllDay;

	/**
	 * Pixel height of one hour. It is without the extra 1dp when the hour labels are sized, and
	 * with it when events are placed.
	 */
	private int mHourHeight;
	private int mOffset = 0;
	/**
	 * Chooses the base-time or the UTC fields of each Event, both for the query and for placing
	 * the buttons.
	 */
	private boolean mIsBaseTimeMode = false;

	/**
	 * The bundle should carry KEY_START_DATE. With no arguments the week starts at the current
	 * moment (see onCreateView).
	 */
	public static WeekViewContentFragment newInstance(Bundle bundle) {
		WeekViewContentFragment weekViewContentFragment = new WeekViewContentFragment();
		weekViewContentFragment.setArguments(bundle);
		return weekViewContentFragment;
	}

	/**
	 * Walks mStartCalendar one day at a time: back one day, then forward eight. For a start of the
	 * 10th it gives a previous day of the 9th, dates of the 10th to the 16th and a next day of the
	 * 17th. Calendar.add rolls over months, so the 30th of January plus two days is the 1st of
	 * February. The calendar is left seven days past the start, so a second call would shift the
	 * whole week.
	 */
	private void findDates() {
		mStartCalendar.add(Calendar.DATE, -1);
		mLastDatePreviousWeek = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate1 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate2 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate3 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate4 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate5 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate6 = mStartCalendar.getTime();
		mStartCalendar.add(Calendar.DATE, 1);
		mDate7 = mStartCalendar.getTime();

		// Moves one past mDate7, which leaves mStartCalendar on start + 7.
		mStartCalendar.add(Calendar.DATE, 1);
		mFirstDateNextWeek = mStartCalendar.getTime();
	}

	/**
	 * Shades exactly one column, its all-day strip and its 24 hour cells, with the weekend colour.
	 * Which column depends on a preference stored as a string. It must run after mRlAllDay1 and
	 * mRlAllDay6 are assigned.
	 */
	private void setOffDayBackground(View view) {
		
		// Day 1 cells
		LinearLayout llDay1Hour0 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_0);
		LinearLayout llDay1Hour1 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_1);
		LinearLayout llDay1Hour2 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_2);
		LinearLayout llDay1Hour3 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_3);
		LinearLayout llDay1Hour4 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_4);
		LinearLayout llDay1Hour5 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_5);
		LinearLayout llDay1Hour6 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_6);
		LinearLayout llDay1Hour7 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_7);
		LinearLayout llDay1Hour8 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_8);
		LinearLayout llDay1Hour9 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_9);
		LinearLayout llDay1Hour10 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_10);
		LinearLayout llDay1Hour11 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_11);
		LinearLayout llDay1Hour12 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_12);
		LinearLayout llDay1Hour13 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_13);
		LinearLayout llDay1Hour14 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_14);
		LinearLayout llDay1Hour15 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_15);
		LinearLayout llDay1Hour16 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_16);
		LinearLayout llDay1Hour17 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_17);
		LinearLayout llDay1Hour18 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_18);
		LinearLayout llDay1Hour19 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_19);
		LinearLayout llDay1Hour20 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_20);
		LinearLayout llDay1Hour21 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_21);
		LinearLayout llDay1Hour22 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_22);
		LinearLayout llDay1Hour23 = (LinearLayout) view.findViewById(R.id.ll_day_1_hour_23);
		
		// Day 6 cells
		LinearLayout llDay6Hour0 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_0);
		LinearLayout llDay6Hour1 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_1);
		LinearLayout llDay6Hour2 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_2);
		LinearLayout llDay6Hour3 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_3);
		LinearLayout llDay6Hour4 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_4);
		LinearLayout llDay6Hour5 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_5);
		LinearLayout llDay6Hour6 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_6);
		LinearLayout llDay6Hour7 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_7);
		LinearLayout llDay6Hour8 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_8);
		LinearLayout llDay6Hour9 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_9);
		LinearLayout llDay6Hour10 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_10);
		LinearLayout llDay6Hour11 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_11);
		LinearLayout llDay6Hour12 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_12);
		LinearLayout llDay6Hour13 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_13);
		LinearLayout llDay6Hour14 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_14);
		LinearLayout llDay6Hour15 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_15);
		LinearLayout llDay6Hour16 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_16);
		LinearLayout llDay6Hour17 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_17);
		LinearLayout llDay6Hour18 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_18);
		LinearLayout llDay6Hour19 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_19);
		LinearLayout llDay6Hour20 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_20);
		LinearLayout llDay6Hour21 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_21);
		LinearLayout llDay6Hour22 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_22);
		LinearLayout llDay6Hour23 = (LinearLayout) view.findViewById(R.id.ll_day_6_hour_23);
		
		// Boolean.valueOf is true only for "true" (case ignored). A missing preference falls back
		// to "true" and shades column 6; any other stored text shades column 1.
		if(Boolean.valueOf(StorageUtils.getStringFromSharedPref(mActivity, "pref_first_weekday_new", "true"))){
			mRlAllDay6.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour0.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour1.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour2.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour3.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour4.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour5.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour6.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour7.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour8.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour9.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour10.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour11.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour12.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour13.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour14.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour15.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour16.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour17.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour18.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour19.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour20.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour21.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour22.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay6Hour23.setBackgroundResource(R.color.month_weekend_day_bg);
		}else{
			// Preference is not "true": column 1 is shaded instead of column 6.
			mRlAllDay1.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour0.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour1.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour2.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour3.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour4.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour5.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour6.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour7.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour8.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour9.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour10.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour11.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour12.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour13.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour14.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour15.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour16.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour17.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour18.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour19.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour20.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour21.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour22.setBackgroundResource(R.color.month_weekend_day_bg);
			llDay1Hour23.setBackgroundResource(R.color.month_weekend_day_bg);
		}
	}

	/**
	 * Rewrites the hour labels as "HH:00" only when the system uses 24-hour time; otherwise the
	 * layout's own label text stays. It then sets each label's height to mHourHeight. The layout
	 * params are changed in place without setLayoutParams, which depends on this running inside
	 * onCreateView before the view is first laid out.
	 */
	private void set24HoursFormatAndWeekCellHeight(View view) {

		// Set hours format is displayed
		TextView tvTime0 = (TextView) view.findViewById(R.id.tv_time_0);
		TextView tvTime1 = (TextView) view.findViewById(R.id.tv_time_1);
		TextView tvTime2 = (TextView) view.findViewById(R.id.tv_time_2);
		TextView tvTime3 = (TextView) view.findViewById(R.id.tv_time_3);
		TextView tvTime4 = (TextView) view.findViewById(R.id.tv_time_4);
		TextView tvTime5 = (TextView) view.findViewById(R.id.tv_time_5);
		TextView tvTime6 = (TextView) view.findViewById(R.id.tv_time_6);
		TextView tvTime7 = (TextView) view.findViewById(R.id.tv_time_7);
		TextView tvTime8 = (TextView) view.findViewById(R.id.tv_time_8);
		TextView tvTime9 = (TextView) view.findViewById(R.id.tv_time_9);
		TextView tvTime10 = (TextView) view.findViewById(R.id.tv_time_10);
		TextView tvTime11 = (TextView) view.findViewById(R.id.tv_time_11);
		TextView tvTime12 = (TextView) view.findViewById(R.id.tv_time_12);
		TextView tvTime13 = (TextView) view.findViewById(R.id.tv_time_13);
		TextView tvTime14 = (TextView) view.findViewById(R.id.tv_time_14);
		TextView tvTime15 = (TextView) view.findViewById(R.id.tv_time_15);
		TextView tvTime16 = (TextView) view.findViewById(R.id.tv_time_16);
		TextView tvTime17 = (TextView) view.findViewById(R.id.tv_time_17);
		TextView tvTime18 = (TextView) view.findViewById(R.id.tv_time_18);
		TextView tvTime19 = (TextView) view.findViewById(R.id.tv_time_19);
		TextView tvTime20 = (TextView) view.findViewById(R.id.tv_time_20);
		TextView tvTime21 = (TextView) view.findViewById(R.id.tv_time_21);
		TextView tvTime22 = (TextView) view.findViewById(R.id.tv_time_22);
		TextView tvTime23 = (TextView) view.findViewById(R.id.tv_time_23);

		// Reads the device's 12/24-hour setting.
		if (DateFormat.is24HourFormat(mActivity)) {

			tvTime0.setText("00:00");
			tvTime1.setText("01:00");
			tvTime2.setText("02:00");
			tvTime3.setText("03:00");
			tvTime4.setText("04:00");
			tvTime5.setText("05:00");
			tvTime6.setText("06:00");
			tvTime7.setText("07:00");
			tvTime8.setText("08:00");
			tvTime9.setText("09:00");
			tvTime10.setText("10:00");
			tvTime11.setText("11:00");
			tvTime12.setText("12:00");
			tvTime13.setText("13:00");
			tvTime14.setText("14:00");
			tvTime15.setText("15:00");
			tvTime16.setText("16:00");
			tvTime17.setText("17:00");
			tvTime18.setText("18:00");
			tvTime19.setText("19:00");
			tvTime20.setText("20:00");
			tvTime21.setText("21:00");
			tvTime22.setText("22:00");
			tvTime23.setText("23:00");
		}

		// Set cell height
		ViewGroup.LayoutParams params = tvTime0.getLayoutParams();
		// This is mHourHeight before onCreateView adds 1dp, so the label rows are slightly shorter
		// than the hour unit used for events.
		params.height = mHourHeight;

		params = tvTime1.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime2.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime3.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime4.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime5.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime6.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime7.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime8.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime9.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime10.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime11.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime12.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime13.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime14.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime15.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime16.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime17.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime18.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime19.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime20.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime21.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime22.getLayoutParams();
		params.height = mHourHeight;

		params = tvTime23.getLayoutParams();
		params.height = mHourHeight;
	}

	/**
	 * Converts an instant to a vertical pixel offset, using its hour and minute in UTC and
	 * ignoring seconds. Base and UTC values both go through UTC calendars, so the stored hour is
	 * used without any device-zone shift. Example: 09:30 with mHourHeight 118 gives (9 + 30/60) *
	 * 118 = 1121.
	 */
	private int convertStartTimeToPixels(long timeInMinliseconds) {

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(timeInMinliseconds);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Multiplies in float and truncates to int, so part-hours are rounded down to whole
		// pixels.
		return (int) ((hour + ((float) minute / 60)) * mHourHeight);
	}
	
	/**
	 * Builds the whole week view in a fixed order: views, preference mode, start date, dates,
	 * labels, shading, hour height, then events. Each step depends on fields set by the step
	 * before.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		// Init view
		View view = inflater.inflate(R.layout.fragment_week_view_content);
		// Stored first because the preference reads, data access and Button creation below all
		// need it.
		mActivity = getSupportActivity();
		
		// Get base time mode
		String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity,
				"pref_display_hours_in", "0");
		// Only index 1 of pref_display_hours_in_values is compared, so the array must have at
		// least two entries. The default "0" means UTC mode unless it equals that entry.
		String[] arrSaveRosterIn = getResources().getStringArray(R.array.pref_display_hours_in_values);
		mOffset = 0;
		// Base-time mode is on only when the saved value equals the second entry of
		// pref_display_hours_in_values.
		mIsBaseTimeMode = saveRosterIn.equals(arrSaveRosterIn[1]);

		TextView tvWeekday1 = (TextView) view.findViewById(R.id.tv_weekday_1);
		TextView tvWeekday2 = (TextView) view.findViewById(R.id.tv_weekday_2);
		TextView tvWeekday3 = (TextView) view.findViewById(R.id.tv_weekday_3);
		TextView tvWeekday4 = (TextView) view.findViewById(R.id.tv_weekday_4);
		TextView tvWeekday5 = (TextView) view.findViewById(R.id.tv_weekday_5);
		TextView tvWeekday6 = (TextView) view.findViewById(R.id.tv_weekday_6);
		TextView tvWeekday7 = (TextView) view.findViewById(R.id.tv_weekday_7);

		// Init view
		mRlDay1 = (RelativeLayout) view.findViewById(R.id.rl_day_1);
		mRlDay2 = (RelativeLayout) view.findViewById(R.id.rl_day_2);
		mRlDay3 = (RelativeLayout) view.findViewById(R.id.rl_day_3);
		mRlDay4 = (RelativeLayout) view.findViewById(R.id.rl_day_4);
		mRlDay5 = (RelativeLayout) view.findViewById(R.id.rl_day_5);
		mRlDay6 = (RelativeLayout) view.findViewById(R.id.rl_day_6);
		mRlDay7 = (RelativeLayout) view.findViewById(R.id.rl_day_7);

		mRlAllDay1 = (RelativeLayout) view.findViewById(R.id.rl_all_day_1);
		mRlAllDay2 = (RelativeLayout) view.findViewById(R.id.rl_all_day_2);
		mRlAllDay3 = (RelativeLayout) view.findViewById(R.id.rl_all_day_3);
		mRlAllDay4 = (RelativeLayout) view.findViewById(R.id.rl_all_day_4);
		mRlAllDay5 = (RelativeLayout) view.findViewById(R.id.rl_all_day_5);
		mRlAllDay6 = (RelativeLayout) view.findViewById(R.id.rl_all_day_6);
		mRlAllDay7 = (RelativeLayout) view.findViewById(R.id.rl_all_day_7);

		// Get the param from argument
		mStartCalendar = Calendar.getInstance();
		// With no arguments, or a parse failure (which is only printed), mStartCalendar stays at
		// the current moment, and the week starts today at the present time of day.
		if (getArguments() != null) {
			try {
				mStartCalendar.setTime(com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT
						.parse(getArguments().getString(KEY_START_DATE)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Must come before the weekday labels and prepareWeekData, which both read mDate1..mDate7.
		findDates();

		// The portrait_only resource chooses between the two weekday formats. toUpperCase uses the
		// default locale.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			tvWeekday1.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate1).toUpperCase());
			tvWeekday2.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate2).toUpperCase());
			tvWeekday3.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate3).toUpperCase());
			tvWeekday4.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate4).toUpperCase());
			tvWeekday5.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate5).toUpperCase());
			tvWeekday6.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate6).toUpperCase());
			tvWeekday7.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT
					.format(mDate7).toUpperCase());
		} else {
			tvWeekday1.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate1).toUpperCase());
			tvWeekday2.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate2).toUpperCase());
			tvWeekday3.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate3).toUpperCase());
			tvWeekday4.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate4).toUpperCase());
			tvWeekday5.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate5).toUpperCase());
			tvWeekday6.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate6).toUpperCase());
			tvWeekday7.setText(com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_WEEKDAY_FORMAT_TABLET
					.format(mDate7).toUpperCase());
		}
		
		// Set weekend background
		setOffDayBackground(view);

		// ScreenUtils keeps measurements in static fields; a SCREEN_HEIGHT of 0 means they were
		// never filled, so they are measured now, before the formula below reads them.
		if (ScreenUtils.SCREEN_HEIGHT == 0) {
			Log.d(getClass().getName(),
					"SCREEN HEIGHT STILL IS 0, GET SCREEN HEIGHT!");
			ScreenUtils.getNavigationBarHeight(mActivity);
			ScreenUtils.getScreenDimension(mActivity);
		}
		// Usable height: screen height minus the navigation, status and action bars and
		// dipToPixels of 65, divided by 12 in integer division. Example: 1920 - 96 - 72 - 168 -
		// 195 = 1389, and 1389 / 12 = 115.
		mHourHeight = (ScreenUtils.SCREEN_HEIGHT - ScreenUtils.NAVIGATION_BAR_HEIGHT
				- ScreenUtils.STATUS_BAR_HEIGHT
				- ScreenUtils.ACTION_BAR_HEIGHT - ScreenUtils.dipToPixels(
				mActivity, 65))
				/ (ALL_HOUR_IN_DAY / 2);

		// Set cell height for hour cell
		set24HoursFormatAndWeekCellHeight(view);
		// Added after the labels are sized, so only event placement uses the bigger unit. With 1dp
		// = 3px, 115 becomes 118 and a 10:00 start sits at 1180px. Moving this line above
		// set24HoursFormatAndWeekCellHeight would also make the label rows taller.
		mHourHeight = mHourHeight + ScreenUtils.dipToPixels(mActivity, 1);

		// Runs last, because getEventShape needs mActivity, mIsBaseTimeMode, the dates and the
		// final mHourHeight.
		prepareWeekData();

		return view;
	}

	/**
	 * Pairs each day's event list with its date and its two containers, and adds one button per
	 * event. The day number passed on is the day of the month of mArrDate[i] in the default zone.
	 */
	private void prepareWeekData() {

		// Draw all event
		ArrayList<ArrayList<Event>> listEventEachDayInWeek = new ArrayList<ArrayList<Event>>();
		// Default-zone calendar, used only to read each column's day of the month.
		Calendar calendar = Calendar.getInstance();

		// Init data
		mArrDate = new Date[] { mDate1, mDate2, mDate3, mDate4, mDate5, mDate6,
				mDate7 };

		mArrRlDay = new RelativeLayout[] { mRlDay1, mRlDay2, mRlDay3, mRlDay4,
				mRlDay5, mRlDay6, mRlDay7 };

		mArrRlAllDay = new RelativeLayout[] { mRlAllDay1, mRlAllDay2,
				mRlAllDay3, mRlAllDay4, mRlAllDay5, mRlAllDay6, mRlAllDay7 };

		// If getEventInWeek throws, the exception is printed and the list stays empty, so the grid
		// shows no events.
		try {
			listEventEachDayInWeek = getEventInWeek();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// getEventInWeek always returns seven lists, so i matches the indices of mArrDate,
		// mArrRlDay and mArrRlAllDay.
		for (int i = 0; i < listEventEachDayInWeek.size(); i++) {
			ArrayList<Event> events = listEventEachDayInWeek.get(i);
			calendar.setTime(mArrDate[i]);

			// An event that spans several days is in several lists, and each column gets its own
			// button for it.
			for (Event event : events) {
				addEventsToLayout(mArrRlDay[i], mArrRlAllDay[i], event,
						calendar.get(Calendar.DATE));
			}
		}
	}

	// Get events in week, grouped per day
	private ArrayList<ArrayList<Event>> getEventInWeek() throws ParseException {

		// Returns seven lists, index 0 being mDate1, and puts each event in every day it overlaps.
		// Day windows are UTC-midnight to UTC-midnight in epoch seconds, compared with the event's
		// base or UTC start and end.
		EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
		ArrayList<ArrayList<Event>> arrayListsEvents = new ArrayList<ArrayList<Event>>();
		// Number of day need to check
		int ALL_DAY_OFF_WEEK = 7;
		// Clones the shared formatter before setting its zone to UTC, so the shared DB_DATE_FORMAT
		// keeps its own zone for the other calls.
		SimpleDateFormat simpleDateFormat = (SimpleDateFormat) com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT
				.clone();

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendarDayOfWeek = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));

		/**
		 * Init array list store events Each list corresponding each day in week
		 */
		for (int i = 0; i < ALL_DAY_OFF_WEEK; i++) {
			// All seven lists exist even for empty days, so callers can index 0..6 without checks.
			arrayListsEvents.add(new ArrayList<Event>());
		}

		// Get duties data in duration
		ArrayList<Event> chainedEvents = new ArrayList<Event>();
		int startTimeWeek, endTimeWeek;
		// The query range is mDate1 and mDate7 formatted with the shared formatter's zone; the
		// per-day split below works in UTC.
		if (mIsBaseTimeMode) {
			chainedEvents = eventsDataAccess.getDutiesInDurationByBaseTime(
					com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.format(mDate1),
					com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.format(mDate7));
		} else {
			chainedEvents = eventsDataAccess.getDutiesInDurationByUtcTime(
					com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.format(mDate1),
					com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.format(mDate7));
		}

		// Loop all event
		int startTimeEvent, endTimeEvent;
		for (int i = 0, size = chainedEvents.size(); i < size; i++) {
			// Below, each event re-parses mDate1's date string in UTC, which resets
			// calendarDayOfWeek to UTC midnight of the first day, since the inner loop moves it
			// forward.
			Event event = chainedEvents.get(i);

			// Same field choice as getEventShape, so bucketing and drawing use the same clock.
			if (mIsBaseTimeMode) {
				startTimeEvent = event.getStartBase();
				endTimeEvent = event.getEndBase();
			} else {
				startTimeEvent = event.getStartUTC();
				endTimeEvent = event.getEndUTC();
			}

			// Set group first day for mapping
			calendarDayOfWeek.setTime(simpleDateFormat
					.parse(com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.format(mDate1)));

			// Each day to check
			for (int j = 0; j < ALL_DAY_OFF_WEEK; j++) {
				// Set start and end time
				startTimeWeek = (int) (calendarDayOfWeek.getTimeInMillis() / 1000);
				// Window for day j is [startTimeWeek, endTimeWeek) in int seconds, the same unit
				// as the Event getters.
				calendarDayOfWeek.add(Calendar.DATE, 1);// add one day
				endTimeWeek = (int) (calendarDayOfWeek.getTimeInMillis() / 1000);

				// If the event falls in this day add it to the day's list,
				// stop checking once the event has ended
				if ((startTimeEvent < startTimeWeek && endTimeEvent > startTimeWeek)
						|| (startTimeEvent >= startTimeWeek && startTimeEvent < endTimeWeek)) {
					// Added when the event begins earlier and runs past the window's start, or
					// when it begins inside the window. Example: Tue 22:00 to Wed 06:00 goes in
					// Tue (starts inside) and Wed (runs over midnight). An event ending exactly at
					// midnight is not added to the next day, because the test is a strict >.
					arrayListsEvents.get(j).add(event);
				} else if (endTimeEvent <= startTimeWeek) {
					// The event ended at or before this window's start, and later windows start
					// even later, so no later day can match.
					break;
				}
			}
		}

		return arrayListsEvents;
	}

	/**
	 * The three all-day types go to the strip above the column; every other type goes to the timed
	 * column. Only timed buttons are brought to the front, so the newest timed button draws over
	 * earlier ones where they overlap.
	 */
	private void addEventsToLayout(RelativeLayout rlDate, RelativeLayout rlAllDay,
			Event event, int currentDate) {

		Button button;

		int thisDutyType = event.getDutyType();

		// getEventShape gives these types no height in pixels, so their buttons fill the strip
		// (see the endPoint == 0 case there).
		if (thisDutyType == DutyType.ALL_DAY_EVENT || thisDutyType == DutyType.ALL_DAY_OFF || thisDutyType == DutyType.HOTEL) {
			// get button based on event
			button = getEventShape(event, currentDate);
			// add button into layout
			rlAllDay.addView(button);
		} else {
			// get button based on event
			button = getEventShape(event, currentDate);
			// add button into layout
			rlDate.addView(button);
			// bring button to front
			button.bringToFront();
		}
	}

	/**
	 * Builds one button for the column whose day of the month is currentDay. For SIMULATOR, OTHER
	 * and FDP it computes continuation flags, background, text and a pixel span; the all-day types
	 * get only a colour and their type text. Example: in column 15, a duty from the 14th 22:00 to
	 * the 15th 06:00 continues from the previous day, so it starts at 0 and ends at 6 *
	 * mHourHeight.
	 */
	@SuppressWarnings("deprecation")
	private Button getEventShape(final Event event, int currentDay) {
		
		Button button;
		Boolean isContinueFromPreviouDay = false, isContinueToNextDay = false;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar calendarStart = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));
		Calendar calendarEnd = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));

		button = new Button(mActivity);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TEXT_SIZE);

		int startPoint = 0, endPoint = 0;

		switch (event.getDutyType()) {
		case DutyType.SIMULATOR:
		case DutyType.OTHER:
		case DutyType.FDP:

			calendar.setTimeInMillis(event.getStartUTC());

			// Get calendar start time
			if (mIsBaseTimeMode) {
				// Event times are in seconds; multiplying by 1000L gives millis in long
				// arithmetic, which avoids int overflow.
				calendarStart.setTimeInMillis(event.getStartBase() * 1000L);
				calendarEnd.setTimeInMillis(event.getEndBase() * 1000L);
			} else {
				calendarStart.setTimeInMillis(event.getStartUTC() * 1000L);
				calendarEnd.setTimeInMillis(event.getEndUTC() * 1000L);
			}
 
			// An earlier day of the month counts as started before. The second test catches a
			// month change: in a column for the 1st, a start on the 31st gives 31 > 1, so it also
			// counts.
			if (calendarStart.get(Calendar.DAY_OF_MONTH) < currentDay || (currentDay == 1 && calendarStart.get(Calendar.DAY_OF_MONTH) > 1)) isContinueFromPreviouDay = true;
			// The mirror case: an end on a later day continues, and so does an end on the 1st seen
			// from the 31st.
			if (calendarEnd.get(Calendar.DAY_OF_MONTH) > currentDay || (calendarEnd.get(Calendar.DAY_OF_MONTH) == 1 && currentDay > 1)) isContinueToNextDay = true;
			setShapeButton(button, event.getDutyType(), isContinueFromPreviouDay, isContinueToNextDay);

			// Top offset comes from the start's clock time. It is replaced by 0 further down when
			// the event started on an earlier day.
			startPoint = convertStartTimeToPixels(calendarStart.getTimeInMillis());
			if (isContinueToNextDay) {
				// A duty that continues runs to the bottom of the 24-hour column.
				endPoint = mHourHeight * ALL_HOUR_IN_DAY;
			} else {
				endPoint = convertStartTimeToPixels(calendarEnd.getTimeInMillis());
			}

			// Set text display for button
			if (event.getDutyType() == DutyType.FDP) {
				// S/in + start time + description + S/out + end time
				button.setText(STR_SIGN_IN + "\n"
						+ TimeMcc.convertTimeStampToString(calendarStart) + "\n\n"
						+ event.getEventDescription().replace("-", "\n")
						+ "\n\n" + STR_SIGN_OUT + "\n"
						+ TimeMcc.convertTimeStampToString(calendarEnd));
			} else {
				// Type + start and end time
				button.setText(event.getType()
						+ "\n\n" + TimeMcc.convertTimeStampToString(calendarStart)
						+ "\n" + TimeMcc.convertTimeStampToString(calendarEnd));
			}
			break;
		// All-day types leave startPoint and endPoint at 0, which the endPoint == 0 check below
		// turns into a full-height button.
		case DutyType.ALL_DAY_EVENT:
			// Get shape for event button
			button.setBackgroundResource(R.drawable.button_orange_solid);
			// Set text display for button
			button.setText(event.getType());
			break;
		case DutyType.ALL_DAY_OFF:
			// Get shape for event button
			button.setBackgroundResource(R.drawable.button_green_solid);
			// Set text display for button
			button.setText(event.getType());
			break;
		case DutyType.HOTEL:
			// Get shape for event button
			button.setBackgroundResource(R.drawable.button_yallow_solid);
			// Set text display for button
			button.setText(event.getType());
			break;
		}

		// Reached by the all-day types, by types outside the switch, and by a timed span ending at
		// 00:00 without continuing. Height becomes -1 - 0 = -1, the value of MATCH_PARENT, with a
		// top margin of 0, so the button fills its container.
		if (endPoint == 0) {
			startPoint = 0;
			endPoint = -1;
		}
		
		// Check week view to show full line
		if (isContinueFromPreviouDay) startPoint = 0;
		// Repeats the full-day end for continuing duties, so the span set in the switch is kept
		// after the zero check.
		if (isContinueToNextDay) endPoint = mHourHeight * ALL_HOUR_IN_DAY;
		// Height is end minus start, placed by top margin. Example: 09:30 to 11:00 with
		// mHourHeight 118 gives a margin of 1121 and a height of 1298 - 1121 = 177.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, endPoint - startPoint);
		params.setMargins(0, startPoint, 0, 0);

		button.setLayoutParams(params);
		// Captures the final event, so each button opens its own event id.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, EventInfoActivity.class);
				i.putExtra(EventInfoActivity.KEY_EVENT_ID, event.getId());
				// Started on the parent fragment, so this fragment must be nested in another
				// fragment, which then gets the result with EVENT_INFO_REQUEST.
				getParentFragment().startActivityForResult(i,
						EVENT_INFO_REQUEST);
			}
		});

		return button;
	}
	
	/**
	 * Picks the background from the two continuation flags; the caller ignores the returned
	 * button. Types other than the three cases keep their current background.
	 */
	private Button setShapeButton(Button button, int eventType, Boolean isContinueFromPreviousDay, Boolean isContinueToNextDay) {
		
		switch (eventType) {
		// Here both flags true falls into the else branch, and gets the same drawable as
		// continue-to-next only.
		case DutyType.SIMULATOR:
			if (!isContinueFromPreviousDay && !isContinueToNextDay) {
				// Corner
				button.setBackgroundResource(R.drawable.button_purple_solid_corner);
			} else if (isContinueFromPreviousDay && !isContinueToNextDay) {
				// Top
				button.setBackgroundResource(R.drawable.button_purple_solid_edge_square_top);
			} else {
				// All or bottom
				button.setBackgroundResource(R.drawable.button_purple_solid_edge_square_bottom);
			}
			break;
		case DutyType.OTHER:
			// OTHER and FDP each have four separate drawables, one for each combination of flags.
			if (isContinueFromPreviousDay && isContinueToNextDay) {
				// All
				button.setBackgroundResource(R.drawable.button_red_solid_edge_square_all);
			} else if (isContinueFromPreviousDay && !isContinueToNextDay) {
				// Top
				button.setBackgroundResource(R.drawable.button_red_solid_edge_square_top);
			} else if (!isContinueFromPreviousDay && isContinueToNextDay) {
				// Bottom
				button.setBackgroundResource(R.drawable.button_red_solid_edge_square_bottom);
			} else {
				// Corner
				button.setBackgroundResource(R.drawable.button_red_solid_corner);
			}
			break;
		case DutyType.FDP:
			if (isContinueFromPreviousDay && isContinueToNextDay) {
				// All
				button.setBackgroundResource(R.drawable.button_blue_solid_square);
			} else if (!isContinueFromPreviousDay && isContinueToNextDay) {
				// Bottom
				button.setBackgroundResource(R.drawable.button_blue_solid_edge_square_bottom);
			} else if (isContinueFromPreviousDay && !isContinueToNextDay) {
				// Top
				button.setBackgroundResource(R.drawable.button_blue_solid_edge_square_top);
			} else {
				// Corner
				button.setBackgroundResource(R.drawable.button_blue_solid_corner);
			}
			break;
		}
		
		return button;
	}

}
