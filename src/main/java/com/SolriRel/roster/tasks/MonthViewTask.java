/*
 * Places the given MonthViewContentFragment into the calendar1 container by committing a replace
 * transaction from doInBackground. The remaining hooks only call through to AsyncTask.
 */
package com.SolriRel.roster.tasks;

import android.os.AsyncTask;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.MonthViewContentFragment;

import org.holoeverywhere.app.Activity;

public class MonthViewTask extends AsyncTask<String, Integer, Void> {
	private Activity mActivity;
	private MonthViewContentFragment mFragment;

	public MonthViewTask(Activity activity, MonthViewContentFragment fragment) {
		mActivity = activity;
		mFragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... arg0) {
		// The string arguments passed to execute are ignored; the fragment comes from the
		// constructor.
		mActivity
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.calendar1, mFragment).commit();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
