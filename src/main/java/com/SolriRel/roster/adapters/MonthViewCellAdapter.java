/*
 * Renders each cell of a Caldroid month grid with its day number and up to four of that day's
 * duties. prepareData runs at construction and on every setCaldroidData. It loads one month of
 * events and splits them into dutiesList, which is indexed like datetimeList, and getView reads it
 * by the same position. Duties are bucketed by their UTC or base-time start, depending on a stored
 * display preference. Tapping a cell that has duties opens EventInfoActivity for its first duty
 * through the host fragment, with EVENT_INFO_REQUEST as the request code.
 */
package com.SolriRel.roster.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.holoeverywhere.app.Fragment;

public class MonthViewCellAdapter extends CaldroidGridAdapter {

    /**
     * Request code that reaches the host fragment's onActivityResult when EventInfoActivity
     * returns.
     */
    public final static int EVENT_INFO_REQUEST = 1;

    private org.holoeverywhere.app.Fragment mFragment;

    /**
     * Entry i holds the duties shown in grid cell i: at most four, with FDP duties left out.
     */
    private ArrayList<ArrayList<Event>> dutiesList;

    public MonthViewCellAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData, org.holoeverywhere.app.Fragment fragment) {

        super(context, month, year, caldroidData, extraData);
        mFragment = fragment;

        // Runs after mFragment is set, because prepareData reads the display preference through
        // it.
        prepareData();
    }

    @Override
    public void setCaldroidData(Map<String, Object> caldroidData) {
        super.setCaldroidData(caldroidData);

        // Rebuilds dutiesList so its entries line up with the cells after the grid data changes.
        prepareData();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cellView = convertView;

        // For reuse
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.fragment_month_view_cell, null);
            // Keep the layout's own date colours and background so a reused cell can be reset.
            cellView.setTag(new Object[] { ((TextView) cellView.findViewById(R.id.tv_date)).getTextColors(), cellView.getBackground() });
        }
        // Index 0 is the layout's date colour list and index 1 is its background. Both are taken
        // at first inflation so that a recycled cell can be reset below.
        Object[] cellDefaults = (Object[]) cellView.getTag();

        // Padding is saved because changing the background below can replace the view's padding
        // with the drawable's padding.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        TextView tvDate = (TextView) cellView.findViewById(R.id.tv_date);
        RelativeLayout rlCustomCell = (RelativeLayout) cellView.findViewById(R.id.custom_cell);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        final ArrayList<Event> events = dutiesList.get(position);

        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth().intValue() != this.month) {
            tvDate.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
        } else {
            // Resets to the layout's colours, since a recycled cell may still carry the grey of an
            // adjacent-month date.
            tvDate.setTextColor((ColorStateList) cellDefaults[0]);
        }

        tvDate.setText("" + dateTime.getDay());


        if (dateTime.getWeekDay().intValue() == CaldroidFragment.SUNDAY
                || dateTime.getWeekDay().intValue() == CaldroidFragment.SATURDAY) {
            cellView.setBackgroundResource(R.drawable.weekend_bg);
        } else {
            // Restores the original background on weekdays so that a recycled weekend cell does
            // not keep the weekend look.
            cellView.setBackgroundDrawable((Drawable) cellDefaults[1]);
        }

        TextView tvEvent1 = (TextView) cellView.findViewById(R.id.tv_event_1);
        TextView tvEvent2 = (TextView) cellView.findViewById(R.id.tv_event_2);
        TextView tvEvent3 = (TextView) cellView.findViewById(R.id.tv_event_3);
        TextView tvEvent4 = (TextView) cellView.findViewById(R.id.tv_event_4);

        ImageView ivDutyType1 = (ImageView) cellView.findViewById(R.id.iv_duty_type_1);
        ImageView ivDutyType2 = (ImageView) cellView.findViewById(R.id.iv_duty_type_2);
        ImageView ivDutyType3 = (ImageView) cellView.findViewById(R.id.iv_duty_type_3);
        ImageView ivDutyType4 = (ImageView) cellView.findViewById(R.id.iv_duty_type_4);


        // Only the first slot decides whether the cell is clickable. With no duties the listener
        // is removed, so a recycled cell cannot open a stale event.
        if (events.size() > 0) {
            setEventTextViews(events.get(0), tvEvent1, ivDutyType1);
            rlCustomCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EventInfoActivity.class);
                    // Only the first duty's id is passed, however many duties the cell shows.
                    intent.putExtra(EventInfoActivity.KEY_EVENT_ID, events.get(0).getId());
                    mFragment.startActivityForResult(intent,EVENT_INFO_REQUEST);
                }
            });
        } else {
            clearEventViews(tvEvent1, ivDutyType1);
            rlCustomCell.setOnClickListener(null);
        }

        // The remaining slots are filled or cleared the same way, so a recycled cell never shows
        // leftover duties.
        if (events.size() > 1) {
            setEventTextViews(events.get(1), tvEvent2, ivDutyType2);
        } else {
            clearEventViews(tvEvent2, ivDutyType2);
        }

        if (events.size() > 2) {
            setEventTextViews(events.get(2), tvEvent3, ivDutyType3);
        } else {
            clearEventViews(tvEvent3, ivDutyType3);
        }

        if (events.size() > 3) {
            setEventTextViews(events.get(3), tvEvent4, ivDutyType4);
        } else {
            clearEventViews(tvEvent4, ivDutyType4);
        }

        // Row height is the screen height minus the navigation, status and action bars and 25dp,
        // split over six rows with the remainder dropped. For example, 1920 - 144 - 72 - 168 - 75
        // = 1461 gives 243 px.
        cellView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (ScreenUtils.SCREEN_HEIGHT - ScreenUtils.NAVIGATION_BAR_HEIGHT - ScreenUtils.STATUS_BAR_HEIGHT - ScreenUtils.ACTION_BAR_HEIGHT - ScreenUtils.dipToPixels(context, 25)) / 6));


        // Set padding again to revert the original change to cellView
        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        return cellView;
    }


    /**
     * Loads the displayed month's events once, then walks the grid cells in order, moving each
     * day's matching duties out of the pool into that cell's list. With seven or fewer cells,
     * nothing is built.
     */
    private void prepareData() {

        // Formats event starts as yyyyMMdd in UTC so they compare directly with the cell keys
        // built below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean mIsBaseTimeMode = false;
        String saveRosterIn = StorageUtils.getStringFromSharedPref(mFragment.getSupportActivity(), "pref_display_hours_in", "0");

        // Base-time mode is used only when the stored value equals the second entry of the values
        // array; any other value uses UTC starts.
        if (saveRosterIn.equals(mFragment.getSupportActivity().getResources().getStringArray(R.array.pref_display_hours_in_values)[1])) {
            mIsBaseTimeMode = true;
        }

        dutiesList = new ArrayList<ArrayList<Event>>();
        String dutyDate;
        String date;

        int dateSize = datetimeList.size();

        EventsDataAccess eventsDataAccess = new EventsDataAccess(context);

        if (dateSize > 6) {

            // The seventh cell, the end of the first grid row, names the month whose events are
            // loaded. Cells from adjacent months can only match events from that month.
            String month = datetimeList.get(6).format("YYYYMM");
            ArrayList<Event> orgDuties = eventsDataAccess.getEventsMonth(month, mIsBaseTimeMode);

            for (DateTime D_Date : datetimeList) {

                ArrayList<Event> dayDuties = new ArrayList<Event>();
                date = D_Date.format("YYYYMMDD");

                // The early break below is only correct when orgDuties is ordered by start day,
                // ascending.
                for (Event n : orgDuties) {

                    if (!mIsBaseTimeMode)
                        dutyDate = dateFormat.format(getDate(n.getStartUTC()));
                    else
                        dutyDate = dateFormat.format(getDate(n.getStartBase()));

                    // Four matches fill the four slots that getView offers; further duties on that
                    // day stay in the pool.
                    if (dayDuties.size() >= 4)
                        break;

                    // Both keys are fixed-width digit strings, so string order is day order. An
                    // event on a later day ends the scan for this cell.
                    if (date.compareTo(dutyDate) < 0)
                        break;

                    // Events on earlier days that are still in the pool are passed over, as are
                    // FDP duties on this day.
                    if (date.compareTo(dutyDate) == 0 && n.getDutyType() != DutyType.FDP)
                        dayDuties.add(n);
                }

                // Matched duties leave the pool, so later cells scan a shorter list.
                orgDuties.removeAll(dayDuties);

                dutiesList.add(dayDuties);
            }
            Log.d("prepare", "finish");
        }
    }

    /**
     * Treats the stored start as seconds since the epoch. For example, 86400 becomes 86400000 ms,
     * one day past the epoch.
     */
    private Date getDate(long time) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time * 1000);
        return cal.getTime();
    }

    /**
     * Clears both the image and the background colour so that an empty slot shows nothing left
     * over from a recycled cell.
     */
    private void clearEventViews(TextView tvEvent, ImageView ivDutyType) {
        tvEvent.setText("");
        ivDutyType.setImageDrawable(null);
        ivDutyType.setBackgroundDrawable(null);
    }

    /**
     * Flights show departure and destination, and the other duty types show their type text. Each
     * type sets its own icon, background and text colour; a type without a case leaves the slot as
     * it was.
     */
    private void setEventTextViews(Event nEvent, TextView tvEvent, ImageView ivDutyType) {

        switch (nEvent.getDutyType()) {
            case DutyType.FLIGHT:
                ivDutyType.setImageResource(R.drawable.ic_duty_flight);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_flight);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_flight));
                tvEvent.setText(unescape(nEvent.getDeparture() + " - " + nEvent.getDestination()));
                break;
            case DutyType.SIMULATOR:
                ivDutyType.setImageResource(R.drawable.ic_duty_simulator);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_simulator);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_simulator));
                tvEvent.setText(unescape(nEvent.getType()));
                break;
            case DutyType.OTHER:
                ivDutyType.setImageResource(R.drawable.ic_duty_other);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_other);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_other));
                tvEvent.setText(unescape(nEvent.getType()));
                break;
            case DutyType.ALL_DAY_EVENT:
                ivDutyType.setImageResource(R.drawable.ic_duty_all_day_event);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_all_day_event);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_all_day_event));
                tvEvent.setText(unescape(nEvent.getType()));
                break;
            case DutyType.ALL_DAY_OFF:
                ivDutyType.setImageResource(R.drawable.ic_duty_all_day_off);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_all_day_off);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_all_day_off));
                tvEvent.setText(unescape(nEvent.getType()));
                break;
            case DutyType.HOTEL:
                ivDutyType.setImageResource(R.drawable.ic_duty_hotel);
                ivDutyType.setBackgroundResource(R.color.list_item_duty_hotel);
                tvEvent.setTextColor(context.getResources().getColor(R.color.list_item_duty_hotel));
                tvEvent.setText(unescape(nEvent.getType()));
                break;
        }
    }



    /**
     * Turns literal backslash-n and backslash-t pairs into a newline and a tab. Anything over nine
     * characters is then cut to its first eight plus "...", so an 11-character label becomes 8
     * characters and the dots. Null gives an empty string.
     */
    private  String unescape(String description) {
        String des;
        if (description == null)
            des = "";
        else {
            des = description.replaceAll("\\\\n", "\\\n");
            des = des.replaceAll("\\\\t", "\\\t");
            if(des.length()>9)
                des = des.substring(0,8)+"...";
        }
        return des;
    }
}
