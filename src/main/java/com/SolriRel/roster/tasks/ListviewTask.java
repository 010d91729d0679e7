/*
 * Loads the list of month labels from the events database off the UI thread, showing an AlertToast
 * while it runs. The labels reach the subclass's onFinish only if the fragment is still attached.
 * baseTimeMode is passed unchanged to EventsDataAccess.getMonths.
 */
package com.SolriRel.roster.tasks;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.SolriRel.roster.adapters.ListViewPagerAdapter;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.widgets.AlertToast;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

public abstract class ListviewTask extends
		AsyncTask<Void, Void, ArrayList<String>> {
	private AlertToast alertToast;
	private boolean baseTimeMode;
	private Activity mActivity;
	private ListViewPagerAdapter mAdapter;
	private Fragment mFragment;
	private ViewPager mPager;

	public ListviewTask(Activity activity, ListViewPagerAdapter adapter,
			Fragment fragment, boolean baseTimeMode) {
		mActivity = activity;
		mAdapter = adapter;
		mFragment = fragment;
		this.baseTimeMode = baseTimeMode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		alertToast = new AlertToast(mActivity, false);
		alertToast.showToast();
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {

		// A new data-access object is built for each run, on the worker thread, so no database
		// handle is kept in the task's fields.
		EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
		ArrayList<String> mMonths = eventsDataAccess
				.getMonths(baseTimeMode);
		return mMonths;
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		// onPostExecute runs on the UI thread, so onFinish may touch views. A tab left before the
		// months were ready has no child fragment manager for them.
		if (!mFragment.isAdded()) {
			return;
		}
		onFinish(result);
	}

	public abstract void onFinish(ArrayList<String> result);
}
