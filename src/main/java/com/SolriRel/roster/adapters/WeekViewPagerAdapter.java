/*
 * Provides a pager of week pages, one fragment per start-date string in mStartDates. getItem
 * passes each fragment its date as an argument. Page titles are built by parsing that date into a
 * range running from the start to six days later. Live fragments are tracked by position between
 * instantiateItem and destroyItem. Because getItemPosition always reports POSITION_NONE, swapping
 * in a new date list rebuilds every page.
 */
package com.SolriRel.roster.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.SolriRel.roster.fragments.WeekViewContentFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.util.SparseArray;

public class WeekViewPagerAdapter extends FragmentStatePagerAdapter {
    public static final int OFFSET = 1000;
    public static final String BEGINNING_DATE = "00000000";
    public static final String FINISHING_DATE = "99999999";
    /**
     * Set as a side effect of getPageTitle, so it holds the month of whichever title was computed
     * last, not necessarily the visible page's.
     */
    private String currentMonth;
    /**
     * Maps position to live fragment. Entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private SparseArray<WeekViewContentFragment> registeredFragments = new SparseArray<WeekViewContentFragment>();
    private ArrayList<String> mStartDates;

    public WeekViewPagerAdapter(Context context, FragmentManager fm, ArrayList<String> startDates) {
        super(fm);

        mStartDates = startDates;
    }

    public ArrayList<String> getStartDates() {
        return mStartDates;
    }

    public void swapWeek(ArrayList<String> startDates) {
        // This compares references only, so changing the same list in place does not trigger a
        // refresh.
        if (mStartDates != startDates) {
            mStartDates = startDates;
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Create new fragment from our own Fragment class
        Bundle args = new Bundle();
        // The page's start date reaches the fragment only through this argument key.
        args.putString("roster.listviewcontentfragment.key.START_DATE", mStartDates.get(position));

        return WeekViewContentFragment.newInstance(args);
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    @Override
    public int getCount() {
        return mStartDates.size();
    }

    @Override
    public String getPageTitle(int position) {
        // Stays null if the start date cannot be parsed, and the parse error is swallowed.
        String pageTitle = null;
        try {
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(com.SolriRel.roster.common.constants.DateFormat.DB_DATE_FORMAT.parse(mStartDates.get(position)));
            pageTitle = com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_TITLE_FORMAT.format(calendarStart.getTime());
            currentMonth = com.SolriRel.roster.common.constants.DateFormat.MONTH_FORMAT.format(calendarStart.getTime());

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(calendarStart.getTime());
            // The end is the start plus six days, so a week beginning on the 3rd ends on the 9th.
            calendarEnd.add(Calendar.DAY_OF_MONTH, 6);
            String endTitle = com.SolriRel.roster.common.constants.DateFormat.WEEK_VIEW_TITLE_FORMAT.format(calendarEnd.getTime());
            // If the start and end format to the same text under WEEK_VIEW_TITLE_FORMAT, the title
            // shows it only once instead of "X - X".
            if (!endTitle.equals(pageTitle)) {
                pageTitle += " - " + endTitle;
            }
        } catch (ParseException e) {

        }
        return pageTitle;
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }

    public void setCount(int count) {
        // The argument is not used; getCount keeps taking the size of mStartDates, and this call
        // only triggers a refresh.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state rather than a new one
        // from getItem. Recording it here covers both cases.
        WeekViewContentFragment fragment = (WeekViewContentFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public WeekViewContentFragment getRegisteredFragment(int position) {
        // Returns null for a position that has not been instantiated or has already been
        // destroyed.
        return registeredFragments.get(position);
    }
}
