/*
 * Builds 2001 weekly date strings on a background thread, then on the UI thread hands them to the
 * week pager and ties page changes to the action-bar title and the activity's selected month.
 * doInBackground steps through the Calendar it was given, so the caller's instance is changed.
 * onPostExecute either creates the adapter or swaps the new dates into an existing one. It sets
 * the adapter on the pager only if the pager has none, then moves to the requested page or to the
 * middle week.
 */
package com.SolriRel.roster.tasks;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.WeekViewPagerAdapter;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.fragments.WeekViewFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.holoeverywhere.app.Activity;

public class WeekViewTask extends AsyncTask<String, Integer, Void> {

	private Activity mActivity;
	private WeekViewFragment mFragment;
	private WeekViewPagerAdapter mAdapter;
	private ViewPager mPager;
	private Calendar mCalendar;
	private int mCurrentPage;
	private ArrayList<String> mDateList;

	public WeekViewTask(Activity activity, WeekViewFragment fragment, WeekViewPagerAdapter adapter, ViewPager pager, Calendar calendar,
			int page) {
		mActivity = activity;
		mFragment = fragment;
		mAdapter = adapter;
		mPager = pager;
		mCalendar = calendar;
		mCurrentPage = page;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		// Start 1000 weeks back and collect the start dates of 2001 consecutive weeks
		mCalendar.add(Calendar.DAY_OF_MONTH, -7000);
		// The shared format is cloned so that setting UTC here neither alters the constant nor
		// shares a non-thread-safe formatter across threads.
		SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		ArrayList<String> dateList = new ArrayList<String>();
		// Index 1000 holds the starting date itself, since 1000 steps of 7 days undo the 7000-day
		// offset.
		for (int i = 0; i < 2001; i++) {
			dateList.add(dateFormat.format(mCalendar.getTime()));
			// After the loop the calendar sits 7007 days after its original value: minus 7000,
			// plus 2001 times 7.
			mCalendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		mDateList = dateList;
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The adapter needs the fragment's child fragment manager, so it is made here on the UI
		// thread, and not when the tab was left before the weeks were ready.
		if (!mFragment.isAdded()) {
			return;
		}
		if (mAdapter == null) {
			mAdapter = new WeekViewPagerAdapter(mActivity, mFragment.getChildFragmentManager(), mDateList);
			mFragment.setAdapter(mAdapter);
		} else {
			mAdapter.swapWeek(mDateList);
		}
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The cast requires the hosting activity to be a MainActivity.
				mActivity.getSupportActionBar().setTitle(mAdapter.getPageTitle(position));
				((MainActivity)mActivity).setSelectedMonth(mAdapter.getCurrentMonth());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// An existing pager adapter is kept, so a swapped adapter takes effect only through
		// swapWeek.
		if (mPager.getAdapter() == null && mAdapter != null) {
			try {
				mPager.setAdapter(mAdapter);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		// Zero means no page was requested, so the first week, index 0, can never be selected
		// directly.
		if (mCurrentPage == 0) {
			// Middle page is the week of the given date
			mCurrentPage = 1000;
		}
		mPager.setCurrentItem(mCurrentPage);
	}
}
