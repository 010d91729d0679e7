/*
 * Fills a detail screen for one roster event from string values in the fragment's arguments, and
 * lets the user open airfield pages for a flight's departure and arrival. onCreateView binds the
 * views. onActivityCreated reads the display-hours preference, turns stored time values into clock
 * text through one UTC calendar, and shows or hides rows by duty type. onCreateOptionsMenu then
 * uses that same duty type to fill or hide the airfield menu items and set the action bar title.
 * Picking a departure or arrival item records that code, and the service items that follow open an
 * activity for the recorded code.
 */
package com.SolriRel.roster.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.AirfieldGoogleEarthActivity;
import com.SolriRel.roster.activity.AirfieldLocalTimeActivity;
import com.SolriRel.roster.activity.AirfieldSkyVectorActivity;
import com.SolriRel.roster.activity.AirfieldTripAdvisorActivity;
import com.SolriRel.roster.activity.AirfieldWeatherMetarActivity;
import com.SolriRel.roster.activity.AirfieldWeatherYahooActivity;
import com.SolriRel.roster.activity.AirfieldWikipediaActivity;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.RouteAirfieldGoogleEarthActivity;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

/**
 * Every argument value arrives as a String and is parsed here, numbers and times included. The
 * keys read are dutyType, totalTime, startUTC/endUTC, startBase/endBase, startLocal/endLocal,
 * eventDescription, eventCode, notes, crew, distance, departure, destination and eventID.
 */
public class EventInfoFragment extends Fragment {
	/**
	 * Set in onCreateView by a cast to EventInfoActivity, so the hosting activity must be of that
	 * type or the cast throws.
	 */
	private EventInfoActivity mActivity;
	private ImageView ivDutyType;
    private TextView mTvSubject,
                     tvFrom,
                     tvFromLocal,
                     tvUntil,
                     tvUntilLocal,
                     tvDescriptionCrew,
                     tvDescriptionNote,
                     tvDuration,
                     tvDurationType,
                     tvTitleCrew,
                     tvTitleNote,
                     tvTitleDistance,
                     tvDistanceInKm,
                     tvDistanceInMile,
                     tvSignIn,
                     tvSignInLocal,
                     tvSignOut,
                     tvSignOutLocal;

    private TextView mTvDate, mTvDayInWeek;

    private ImageView googleEarthRouteButton;

    /**
     * One UTC calendar is reused for every time shown on the screen. Each use sets it and formats
     * it straight away, so each set must stay paired with its format call.
     */
    private Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private View vSubjectUnderline;
    private LinearLayout llDistance,
            llSignIn,
            llSignOut,
            llFrom,
            llUntil,
            llInfo,
            llDuration;
    private View ll_info_line2;
    /**
     * Parsed from the dutyType argument in onActivityCreated and read again in
     * onCreateOptionsMenu, so the menu relies on that method having run first.
     */
    private int mDutyType;
    /**
     * Stays null for duty types without airfields, and a null code hides its menu item.
     */
    private String mDepAirfield = null;
    private String mArrAirfield = null;
    /**
     * Holds whichever of departure or arrival the user picked last, and the service menu items
     * pass it on. It is null until one is picked.
     */
    private String mSelectedAirfield = null;
    /**
     * True when the display preference equals the second entry of the values array. In that case
     * base times replace UTC times for From, Until, sign-in, sign-out and the date header.
     */
    private boolean isBaseTime = false;
    private Resources mResource;

    /**
     * Called at the end of onCreateOptionsMenu. It tells the activity which event is selected and
     * sets the action bar title from the duty type. A duty type not listed in the switch leaves
     * the title unchanged. The subtitle is cleared every time, so one left by another screen does
     * not stay.
     */
    private void onShowing() {
        ActionBar mActionBar = getSupportActionBar();

        // Falls back to the hosting activity if onCreateView has not stored it yet.
        if(mActivity == null)
            mActivity = (EventInfoActivity) getSupportActivity();

        mActivity.setSelectedEventId(getArguments().getString("eventID"));

        mActionBar.setSubtitle(null);

        switch (mDutyType){
            case DutyType.FLIGHT: // flight
                mActionBar.setTitle(R.string.activity_event_info_flight);
                break;
            case DutyType.SIMULATOR: // simulator
                mActionBar.setTitle(R.string.activity_event_info_simulator);
                break;
            case DutyType.OTHER: // other event
                mActionBar.setTitle(R.string.activity_event_info_other);
                break;
            case DutyType.ALL_DAY_EVENT: // all day event
                mActionBar.setTitle(R.string.activity_event_info_all_day_event);
                break;
            case DutyType.ALL_DAY_OFF: // all day off
                mActionBar.setTitle(R.string.activity_event_info_all_day_off);
                break;
            case DutyType.HOTEL: // hotel
                mActionBar.setTitle(R.string.activity_event_info_hotel);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, so the airfield items and the
        // title would not be set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holoeverywhere inflater takes only the layout id here, and the view it returns
        // becomes the fragment's view.
        View view = inflater.inflate(R.layout.fragment_event_info);

        mActivity = (EventInfoActivity) getSupportActivity();

        // Kept for the colors, string arrays and format strings that onActivityCreated uses.
        mResource = mActivity.getResources();

		ivDutyType = (ImageView) view.findViewById(R.id.iv_duty_type);
        vSubjectUnderline = view.findViewById(R.id.v_subject_underline);

		mTvSubject = (TextView) view.findViewById(R.id.tv_flight_number);
		mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mTvDayInWeek = (TextView) view.findViewById(R.id.tv_day_in_week);
		tvSignIn =  (TextView) view.findViewById(R.id.tv_sign_in);
		tvSignOut =  (TextView) view.findViewById(R.id.tv_sign_out);
		tvFrom = (TextView) view.findViewById(R.id.tv_from);
		tvUntil = (TextView) view.findViewById(R.id.tv_until);
		tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        tvDurationType  = (TextView) view.findViewById(R.id.tv_duration_type);

		tvSignInLocal  =  (TextView) view.findViewById(R.id.tv_sign_in_local);
		tvSignOutLocal = (TextView) view.findViewById(R.id.tv_sign_out_local);
		tvFromLocal = (TextView) view.findViewById(R.id.tv_from_local);
		tvUntilLocal = (TextView) view.findViewById(R.id.tv_until_local);

		tvDescriptionCrew = (TextView) view.findViewById(R.id.tv_description_crew);
		tvDescriptionNote = (TextView) view.findViewById(R.id.tv_description_note);
		tvTitleCrew = (TextView) view.findViewById(R.id.tv_crew_title);
		tvTitleNote = (TextView) view.findViewById(R.id.tv_note_title);
        ll_info_line2 = view.findViewById(R.id.ll_info_line2);
        llDistance = (LinearLayout) view.findViewById(R.id.ll_distance);
        tvTitleDistance = (TextView) view.findViewById(R.id.tv_distance_title);
        tvDistanceInKm = (TextView) view.findViewById(R.id.tv_distance_in_km);
        tvDistanceInMile = (TextView) view.findViewById(R.id.tv_distance_in_miles);
        googleEarthRouteButton = (ImageView)view.findViewById(R.id.google_earth_route);

        llSignIn = (LinearLayout) view.findViewById(R.id.ll_sign_in);
        llSignOut = (LinearLayout) view.findViewById(R.id.ll_sign_out);
        llFrom = (LinearLayout) view.findViewById(R.id.ll_from);
        llUntil = (LinearLayout) view.findViewById(R.id.ll_until);
        llInfo = (LinearLayout) view.findViewById(R.id.ll_info);
        llDuration = (LinearLayout) view.findViewById(R.id.ll_duration);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// With no arguments nothing is filled in, and the layout keeps its default content.
		if (getArguments() != null) {

            // The stored preference defaults to "0" when it has never been set.
            String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
            isBaseTime = saveRosterIn.equals(mResource.getStringArray(R.array.pref_display_hours_in_values)[1]);

            // The duty type and the total time in seconds both come as strings, and a missing or
            // non-numeric value makes parseInt throw. For example, a totalTime of "5400" becomes
            // "1:30".
            mDutyType = Integer.parseInt(getArguments().getString("dutyType"));
            String mDuration =  convertSecondToHourDuration(Integer.parseInt(getArguments()
                    .getString("totalTime")));

            String strFrom;
            String strUntil;

            // From and Until use base or UTC values depending on the preference, and the local
            // times are shown beside them in either mode.
            if(isBaseTime){
                strFrom = getArguments().getString("startBase");
                strUntil = getArguments().getString("endBase");
            } else {
                strFrom = getArguments().getString("startUTC");
                strUntil = getArguments().getString("endUTC");
            }

            // The formatter uses UTC, matching mCal's zone, so each converted Date is shown as its
            // UTC clock time with no shift to the device's zone. The zone is set on the formatter
            // object held by DateFormat itself, so it stays UTC after this method returns.
            DateFormat.TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A missing start hides the whole From row. When the start is present, startLocal must
            // also be present, because it is parsed without a check.
            if(strFrom == null){
                llFrom.setVisibility(View.GONE);
            } else {
                // Each stored value is parsed as a long and turned into a Date by DateUtils before
                // it is set on mCal.
                mCal.setTime(DateUtils.convertDbDateTimeToDate(Long.valueOf(strFrom)));
                tvFrom.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                String strFromLocal = getArguments().getString("startLocal");
                mCal.setTime(DateUtils.convertDbDateTimeToDate(Long.valueOf(strFromLocal)));
                // The local time is inserted into the activity_event_info_local format string.
                tvFromLocal.setText(String.format(mResource.getString(R.string.activity_event_info_local),
                        DateFormat.TIME_FORMAT.format(mCal.getTime())));
            }

            // Until works the same way as From, using endLocal for the local time.
            if(strUntil == null){
                llUntil.setVisibility(View.GONE);
            } else {
                mCal.setTime(DateUtils.convertDbDateTimeToDate(Long.valueOf(strUntil)));
                tvUntil.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                String strUntilLocal = getArguments().getString("endLocal");
                mCal.setTime(DateUtils.convertDbDateTimeToDate(Long.valueOf(strUntilLocal)));
                tvUntilLocal.setText(String.format(mResource.getString(R.string.activity_event_info_local),
                        DateFormat.TIME_FORMAT.format(mCal.getTime())));
            }

            SimpleDateFormat displayFormat = DateFormat.AIMS_DATE_FORMAT;
            SimpleDateFormat displayDay = DateFormat.MONTH_VIEW_DISPLAY_DAY_FORMAT;

            Date date;

            // The date header makes the same base-or-UTC choice as From and parses the start value
            // directly, so it needs a start value even when the From row was hidden.
            if (isBaseTime)
                date = DateUtils.convertDbDateTimeToDate(Long.valueOf(getArguments().getString("startBase")));
            else
                date = DateUtils.convertDbDateTimeToDate(Long.valueOf(getArguments().getString("startUTC")));

            // Both header formatters are set to UTC so the date agrees with the times above it.
            // These are shared DateFormat objects, so the zone stays set on them afterwards.
            displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            displayDay.setTimeZone(TimeZone.getTimeZone("UTC"));
            mTvDate.setText(displayFormat.format(date));
            mTvDayInWeek.setText(displayDay.format(date));

			// Each case sets the icon, the accent color and the subject, then hides the rows that
			// do not apply to that duty type. A duty type not listed here leaves every row as the
			// layout has it.
			switch (mDutyType) {
			case DutyType.FLIGHT: // flight
				ivDutyType.setImageResource(R.drawable.ic_duty_flight);
				ivDutyType.setBackgroundResource(R.color.list_item_duty_flight);
				mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_flight));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_flight);

				// The part after the first colon follows the flight number. For example "123:ABC-DEF"
				// shows as "123    ABC-DEF", and "123" alone as "123".
				String[] flightNumberAndDepArrCode = getArguments().getString("eventDescription").split(":");
                mTvSubject.setText(flightNumberAndDepArrCode.length > 1
                        ? flightNumberAndDepArrCode[0] + "    " + flightNumberAndDepArrCode[1] : flightNumberAndDepArrCode[0]);

                tvDuration.setText(mDuration);
                tvDurationType.setText("Flight Time");

                // Missing or empty notes hide both the Note title and its text.
                if(getArguments().getString("notes") == null || getArguments().getString("notes").length() == 0){
                    tvTitleNote.setVisibility(View.GONE);
                    tvDescriptionNote.setVisibility(View.GONE);
                } else {
                    tvDescriptionNote.setText(getArguments().getString("notes"));
                }

                // Crew is hidden the same way when it is missing or empty.
                if(getArguments().getString("crew") == null || getArguments().getString("crew").length() == 0){
                    tvTitleCrew.setVisibility(View.GONE);
                    tvDescriptionCrew.setVisibility(View.GONE);
                } else {
                    tvDescriptionCrew.setText(getArguments().getString("crew"));
                }

                // Any exception from the lookup or from using its result is printed and skipped.
                // In that case the sign-in and sign-out rows keep the layout's text, and distance
                // and the route button are still filled in.
                try{
                    EventsDataAccess mEventsDataAccess = new EventsDataAccess(getActivity());
                    // duty period (dutyType 7) that encloses this flight
                    Event dutyFDP = mEventsDataAccess.getDutyFDP("startUTC <= " + getArguments().getString("startUTC") +
                            " AND endUTC >= " + getArguments().getString("endUTC") + " AND dutyType = 7");
                    // The filter compares UTC values even when base times are displayed. The
                    // sign-in and sign-out shown here follow the same base-or-UTC choice as From
                    // and Until.
                    if(isBaseTime){
                        mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getStartBase()));
                        tvSignIn.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                        mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getEndBase()));
                        tvSignOut.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                    } else {
                        mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getStartUTC()));
                        tvSignIn.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                        mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getEndUTC()));
                        tvSignOut.setText(DateFormat.TIME_FORMAT.format(mCal.getTime()));
                    }

                    // Local sign-in and sign-out are shown whatever the preference is.
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getStartLocal()));
                    tvSignInLocal.setText(String.format(mResource.getString(R.string.activity_event_info_local), DateFormat.TIME_FORMAT.format(mCal.getTime())));
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(dutyFDP.getEndLocal()));
                    tvSignOutLocal.setText(String.format(mResource.getString(R.string.activity_event_info_local), DateFormat.TIME_FORMAT.format(mCal.getTime())));

                } catch (Exception e){
                    e.printStackTrace();
                }

                // The distance argument is divided by 1000 with integer division, and miles are
                // computed from the already truncated kilometres. For example, "1234567" gives
                // 1234 km, and 1234 / 1.609 = 766.9 truncates to 766 sm.
                int distanceInKm = Integer.parseInt(getArguments().getString("distance")) / 1000;
                int distanceInMile = (int) (distanceInKm / 1.609);

                // The pattern groups digits in threes, using the grouping separator from the en-DE
                // symbols, and shows no decimals.
                DecimalFormat df = new DecimalFormat("##,###", new DecimalFormatSymbols(new Locale("en","DE")));
                tvDistanceInKm.setText(df.format(distanceInKm) + " km");
                tvDistanceInMile.setText(df.format(distanceInMile) + " sm");

                // The route button gets a listener only for flights. Without a network it shows a
                // toast instead of opening the route view.
                googleEarthRouteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NetworkUtils.isHavingNetwork(mActivity)){
                            Intent i = new Intent(mActivity, RouteAirfieldGoogleEarthActivity.class);
                            Bundle b = new Bundle();
                            // The departure and destination codes are read from the arguments when
                            // the button is clicked, not taken from mDepAirfield or mArrAirfield.
                            b.putString("roster.airfieldgoogleearthactivity.key.AIRFIELD_FROM_CODE", getArguments().getString("departure"));
                            b.putString("roster.airfieldgoogleearthactivity.key.AIRFIELD_TO_CODE", getArguments().getString("destination"));
                            i.putExtras(b);
                            startActivity(i);
                        }
                        else{
                            Toast.makeText(mActivity, getString(R.string.no_network_for_google_earth_route), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

				break;
			case DutyType.SIMULATOR: // simulator
				ivDutyType.setImageResource(R.drawable.ic_duty_simulator);
				ivDutyType.setBackgroundResource(R.color.list_item_duty_simulator);
                mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_simulator));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_simulator);

                // Simulator sessions hide the crew title, the info block and the sign-in/sign-out
                // rows, while From, Until and the duration stay visible.
                mTvSubject.setText("SIMULATOR");
                tvTitleCrew.setVisibility(View.GONE);
                llInfo.setVisibility(View.GONE);

                tvDuration.setText(mDuration);
                tvDurationType.setText("Session");


                tvSignIn.setVisibility(View.GONE);
                tvSignOut.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);

				break;
			case DutyType.OTHER: // other event
				ivDutyType.setImageResource(R.drawable.ic_duty_other);
				ivDutyType.setBackgroundResource(R.color.list_item_duty_other);
				mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_other));

                // Other events show their code as the subject. The note area is reused for the
                // description under a "Duty" title, and the crew area for the notes under an
                // "Info" title.
                mTvSubject.setText(getArguments().getString("eventCode"));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_other);

                tvDuration.setText(mDuration);
                tvDurationType.setText("Event");

                // Other events have no sign-in, sign-out or distance rows, but From, Until and the
                // duration remain visible.
                llSignIn.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);
                tvTitleDistance.setVisibility(View.GONE);
                llDistance.setVisibility(View.GONE);

                if(getArguments().getString("eventDescription") == null || getArguments().getString("eventDescription").length() == 0 ){
                    tvTitleNote.setVisibility(View.GONE);
                    tvDescriptionNote.setVisibility(View.GONE);
                } else {
                    tvTitleNote.setText("Duty");
                    tvDescriptionNote.setText(getArguments().getString("eventDescription"));
                }
                if(getArguments().getString("notes") == null || getArguments().getString("notes").length() == 0){
                    tvTitleCrew.setVisibility(View.GONE);
                    tvDescriptionCrew.setVisibility(View.GONE);
                } else {
                    tvTitleCrew.setText("Info");
                    tvDescriptionCrew.setText(getArguments().getString("notes"));
                }

                // The second info line is hidden here and in the hotel and all-day cases.
                ll_info_line2.setVisibility(View.GONE);

				break;
			// Hotels also hide the From, Until and duration rows, even though their values were
			// filled in above. Only the code, the description and the notes are left.
			case DutyType.HOTEL: // hotel
				ivDutyType.setImageResource(R.drawable.ic_duty_hotel);
				ivDutyType.setBackgroundResource(R.color.list_item_duty_hotel);
				mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_hotel));

                mTvSubject.setText(getArguments().getString("eventCode"));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_hotel);

                tvDuration.setText(mDuration);

                llSignIn.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);
                llFrom.setVisibility(View.GONE);
                llUntil.setVisibility(View.GONE);
                llDuration.setVisibility(View.GONE);
                tvTitleDistance.setVisibility(View.GONE);
                llDistance.setVisibility(View.GONE);

                if(getArguments().getString("eventDescription") == null || getArguments().getString("eventDescription").length() == 0 ){
                    tvTitleNote.setVisibility(View.GONE);
                    tvDescriptionNote.setVisibility(View.GONE);
                } else {
                    tvTitleNote.setText("Duty");
                    tvDescriptionNote.setText(getArguments().getString("eventDescription"));
                }
                if(getArguments().getString("notes") == null || getArguments().getString("notes").length() == 0){
                    tvTitleCrew.setVisibility(View.GONE);
                    tvDescriptionCrew.setVisibility(View.GONE);
                } else {
                    tvTitleCrew.setText("Info");
                    tvDescriptionCrew.setText(getArguments().getString("notes"));
                }

                ll_info_line2.setVisibility(View.GONE);

				break;
			// All-day events have the same layout as hotels: code, description and notes only. No
			// duration text is set in this case.
			case DutyType.ALL_DAY_EVENT: // all day event
				ivDutyType.setImageResource(R.drawable.ic_duty_all_day_event);
				ivDutyType.setBackgroundResource(R.color.list_item_duty_all_day_event);
				mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_all_day_event));

                mTvSubject.setText(getArguments().getString("eventCode"));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_all_day_event);

                llFrom.setVisibility(View.GONE);
                llUntil.setVisibility(View.GONE);
                llDuration.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);
                tvTitleDistance.setVisibility(View.GONE);
                llDistance.setVisibility(View.GONE);

                if(getArguments().getString("eventDescription") == null || getArguments().getString("eventDescription").length() == 0 ){
                    tvTitleNote.setVisibility(View.GONE);
                    tvDescriptionNote.setVisibility(View.GONE);
                } else {
                    tvTitleNote.setText("Duty");
                    tvDescriptionNote.setText(getArguments().getString("eventDescription"));
                }
                if(getArguments().getString("notes") == null || getArguments().getString("notes").length() == 0){
                    tvTitleCrew.setVisibility(View.GONE);
                    tvDescriptionCrew.setVisibility(View.GONE);
                } else {
                    tvTitleCrew.setText("Info");
                    tvDescriptionCrew.setText(getArguments().getString("notes"));
                }

                ll_info_line2.setVisibility(View.GONE);
				break;
			// Days off are handled exactly like all-day events, with only the icon and color
			// changed.
			case DutyType.ALL_DAY_OFF: // all day off
				ivDutyType.setImageResource(R.drawable.ic_duty_all_day_off);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_all_day_off);
				mTvSubject.setTextColor(mResource.getColor(R.color.list_item_duty_all_day_off));

                mTvSubject.setText(getArguments().getString("eventCode"));
                vSubjectUnderline.setBackgroundResource(R.color.list_item_duty_all_day_off);

                llFrom.setVisibility(View.GONE);
                llUntil.setVisibility(View.GONE);
                llDuration.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);
                tvTitleDistance.setVisibility(View.GONE);
                llDistance.setVisibility(View.GONE);

                if(getArguments().getString("eventDescription") == null || getArguments().getString("eventDescription").length() == 0 ){
                    tvTitleNote.setVisibility(View.GONE);
                    tvDescriptionNote.setVisibility(View.GONE);
                } else {
                    tvTitleNote.setText("Duty");
                    tvDescriptionNote.setText(getArguments().getString("eventDescription"));
                }
                if(getArguments().getString("notes") == null || getArguments().getString("notes").length() == 0){
                    tvTitleCrew.setVisibility(View.GONE);
                    tvDescriptionCrew.setVisibility(View.GONE);
                } else {
                    tvTitleCrew.setText("Info");
                    tvDescriptionCrew.setText(getArguments().getString("notes"));
                }

                ll_info_line2.setVisibility(View.GONE);

				break;
			}
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem miDepAirfield = menu.findItem(R.id.action_dep_airfield);
        MenuItem miArrAirfield = menu.findItem(R.id.action_arr_airfield);
        // other event, all day event, all day off and hotel have no airfields
        if(mDutyType == DutyType.OTHER || mDutyType == DutyType.ALL_DAY_EVENT ||
            mDutyType == DutyType.ALL_DAY_OFF || mDutyType == DutyType.HOTEL ){
            miDepAirfield.setVisible(false);
            miArrAirfield.setVisible(false);
        } else {
            mDepAirfield = getArguments().getString("departure");
            mArrAirfield = getArguments().getString("destination");
        }

        // For the hidden duty types the codes stay null, so those items go down the hide path a
        // second time.
        if(miDepAirfield != null) {
            if (mDepAirfield != null) {
                miDepAirfield.setTitle(mDepAirfield);
            } else {
                miDepAirfield.setVisible(false);
            }
        }

        if(miArrAirfield != null){
            if(mArrAirfield != null){
                miArrAirfield.setTitle(mArrAirfield);
            } else {
                miArrAirfield.setVisible(false);
            }
        }

        onShowing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Activity activity=getSupportActivity();

        switch (item.getItemId()){
            case R.id.action_dep_airfield:
                mSelectedAirfield = mDepAirfield;
                break;
            case R.id.action_arr_airfield:
                mSelectedAirfield = mArrAirfield;
                break;
            case R.id.action_def_local_time:
            case R.id.action_local_time:
                Intent airfieldLocalTimeIntent = new Intent(activity, AirfieldLocalTimeActivity.class);
                airfieldLocalTimeIntent.putExtra("roster.airfieldlocaltimeactivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(airfieldLocalTimeIntent);
                break;
            case R.id.action_def_weather_yahoo:
            case R.id.action_weather_yahoo:
                Intent airfieldWeatherYahooIntent = new Intent(activity, AirfieldWeatherYahooActivity.class);
                airfieldWeatherYahooIntent.putExtra("roster.airfieldweatheryahooactivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(airfieldWeatherYahooIntent);
                break;
            case R.id.action_def_weather_metar:
            case R.id.action_weather_metar:
                Intent airfieldWeatherMetarIntent = new Intent(activity, AirfieldWeatherMetarActivity.class);
                airfieldWeatherMetarIntent.putExtra("roster.airfieldweathermetaractivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(airfieldWeatherMetarIntent);
                break;
            case R.id.action_def_google_earth:
            case R.id.action_google_earth:
                Intent googleEarthIntent = new Intent(activity, AirfieldGoogleEarthActivity.class);
                googleEarthIntent.putExtra("roster.airfieldgoogleearthactivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(googleEarthIntent);
                break;
            case R.id.action_def_sky_vector:
            case R.id.action_sky_vector:
                Intent airfieldSkyVectorIntent = new Intent(activity, AirfieldSkyVectorActivity.class);
                airfieldSkyVectorIntent.putExtra("roster.airfieldskyvectoractivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(airfieldSkyVectorIntent);
                break;
            case R.id.action_def_wikipedia:
            case R.id.action_wikipedia:
                Intent airfieldWikiIntent = new Intent(activity, AirfieldWikipediaActivity.class);
                airfieldWikiIntent.putExtra("roster.airfieldwikipediaactivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(airfieldWikiIntent);
                break;
            case R.id.action_def_trip_advisor:
            case R.id.action_trip_advisor:
                Intent tripAdvisorIntent = new Intent(activity, AirfieldTripAdvisorActivity.class);
                tripAdvisorIntent.putExtra("roster.airfieldtripadvisoractivity.key.AIRFIELD_CODE", mSelectedAirfield);
                startActivity(tripAdvisorIntent);
                break;
            default:
                handled=super.onOptionsItemSelected(item);

        }

        return handled;
    }

	/**
	 * Splits seconds into whole hours and minutes and drops any leftover seconds. Minutes are
	 * padded to two digits and hours are not. For example, 45296 gives 12 hours with 2096 seconds
	 * left, which is 34 minutes, so "12:34"; 59 gives "0:00".
	 */
	private String convertSecondToHourDuration(int numberSecond) {
		int hour = numberSecond / 3600;
		int minute = (numberSecond % 3600) / 60;

		return hour + ":" + String.format("%02d",minute);
	}
}
